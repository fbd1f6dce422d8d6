// Stand-in for the hardware renderers' particle drawer, which the tree does not hold (what
// AbstractRenderer2.applyOption hands a particle system to, as SoftwareRaster draws its own): it
// builds no buffers and draws nothing.
package unnamed;

public class DeviceBinder {

	DeviceBinder(AbstractRenderer2 renderer) {
	}

	final void attach(AbstractRenderer2 renderer) {
	}

	final void bind(AbstractRenderer2 renderer, GameUtils system, CyclingColor setting) {
	}

	final void release() {
	}
}
