/*
 * An abstract effect keeps the renderer given to its constructor, and loadShader fills program
 * through renderer.createProgram before the subclass's loadTextures runs; subclasses then draw in
 * render.
 */
package unnamed;

/**
 * Base of a texture effect: keeps the renderer it draws with.
 */
public abstract class TextureEffect {
	/**
	 * Set once by the constructor; loadShader calls createProgram on it.
	 */
	AbstractRenderer2 renderer;
	/**
	 * The shader program whose items and passes the effect binds; loadShader sets it.
	 */
	ElementList program;

	TextureEffect(AbstractRenderer2 renderer) {
		this.renderer = renderer;
	}

	abstract void render(int dummy);

	abstract boolean loadTextures() throws NamedResource, MessageHolder;

	/**
	 * Loads the effect's shader program by name and looks up its items; a program that is missing or lacks an
	 * item fails the effect's constructor, and the renderer then keeps its fixed-function passes. The order (program,
	 * then items) is forced: both loadTextures read program.
	 */
	final void loadShader(String name) throws LoadException {
		program = renderer.createProgram(name);
		loadTextures();
	}
}
