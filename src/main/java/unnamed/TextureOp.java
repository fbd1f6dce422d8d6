/*
 * Widget that is always ready and ignores size and enabled changes. setVisible shows the renderer
 * whatever its argument, reset hides it, and draw binds a command's texture and then sets the
 * priority.
 */
package unnamed;

public class TextureOp extends Widget {

	@Override
	final boolean isReady() {
		return true;
	}

	@Override
	final void setVisible(boolean visible) {
		this.renderer.setVisible(true);
	}

	TextureOp(GLContext context) {
		super(context);
	}

	@Override
	final void setSize(int width, int height) {
	}

	@Override
	final void setEnabled(boolean enabled) {
	}

	@Override
	final void draw(RenderCommand command, int priority) {
		// The command is bound before the priority is set.
		this.renderer.bindTexture(command);
		this.renderer.setPriority(priority);
	}

	@Override
	final void reset() {
		this.renderer.setVisible(false);
	}
}
