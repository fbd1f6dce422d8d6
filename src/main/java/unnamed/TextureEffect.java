package unnamed;

/**
 * Base of a texture effect: keeps the renderer it draws with.
 */
public abstract class TextureEffect {
	AbstractRenderer2 renderer;
	/**
	 * The shader program whose items and passes the effect binds; nothing in the tree sets it yet.
	 */
	ElementList program;

	TextureEffect(AbstractRenderer2 renderer) {
		this.renderer = renderer;
	}

	abstract void render(int dummy);

	abstract boolean loadTextures() throws NamedResource, MessageHolder;

	/**
	 * Stops building the effect with the given message.
	 */
	final void fail(String message) throws LoadException {
		throw new LoadException(message);
	}
}
