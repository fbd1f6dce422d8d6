// Stand-in for the fixed-function OpenGL renderer's pass of type 8, which the tree does not hold: a
// slot of ChannelMixer2's pass table. Nothing is drawn and no GL state is set. It reports not
// ready, so that the mixer puts the pass it falls back on in this slot.
package unnamed;

public class ReflectionPass extends StandInPass {

	ReflectionPass(GLContext context, ChannelCache settings) {
		super(context, false);
	}
}
