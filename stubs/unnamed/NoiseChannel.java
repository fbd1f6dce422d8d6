// Stand-in for the fixed-function OpenGL renderer's pass of type 3 (ChannelMixer2.noiseGen), which
// the tree does not hold: a slot of ChannelMixer2's pass table. Nothing is drawn and no GL state is
// set. It reports ready, as the mixer has no fallback for this slot.
package unnamed;

public class NoiseChannel extends StandInPass {

	NoiseChannel(GLContext context) {
		super(context, true);
	}
}
