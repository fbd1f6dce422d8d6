// Stand-in for the fixed-function OpenGL renderer's pass of type 1, which the tree does not hold: a
// slot of ChannelMixer2's pass table. Nothing is drawn and no GL state is set. It reports ready, as
// the mixer has no fallback for this slot.
package unnamed;

public class BasicPass extends StandInPass {

	BasicPass(GLContext context) {
		super(context, true);
	}
}
