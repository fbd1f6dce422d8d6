// Stand-in base of the fixed-function OpenGL renderer's passes that the tree does not hold (slots
// of ChannelMixer2's pass table): nothing is drawn and no GL state is set; each pass reports
// whether it is ready.
package unnamed;

abstract class StandInPass extends Widget {
	final boolean ready;

	StandInPass(GLContext context, boolean ready) {
		super(context);
		this.ready = ready;
	}

	@Override
	final boolean isReady() {
		return this.ready;
	}

	@Override
	final void setVisible(boolean visible) {
	}

	@Override
	final void setEnabled(boolean enabled) {
	}

	@Override
	final void setSize(int flags, int value) {
	}

	@Override
	final void draw(RenderCommand command, int value) {
	}

	@Override
	final void reset() {
	}
}
