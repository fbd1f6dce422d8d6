// Stand-in for the fixed-function OpenGL renderer's pass of type 2 (the type that
// ChannelMixer2.configure falls back on), which the tree does not hold: a slot of ChannelMixer2's
// pass table. Nothing is drawn and no GL state is set. It reports ready, as the mixer has no
// fallback for this slot.
package unnamed;

public class LightingPass extends StandInPass {

	LightingPass(GLContext context, ChannelCache settings) {
		super(context, true);
	}
}
