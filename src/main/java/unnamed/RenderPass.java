/*
 * Base type for passes that RenderBatch runs. passCount gives the steps per frame, depth orders
 * passes and picks the texture format, passes reporting isFull are skipped, and only ready or
 * finished passes can be added.
 */
package unnamed;

public abstract class RenderPass {

	protected AbstractRenderer2 context;
	/**
	 * Set by RenderBatch when the pass is inserted and cleared when it is removed.
	 */
	boolean added;

	int passCount() {
		return 1;
	}

	int depth() {
		return 0;
	}

	final boolean isAdded() {
		return added;
	}

	abstract void dispose();

	abstract boolean isFull();

	abstract boolean isReady();

	abstract boolean isFinished();

	final boolean canUpdate() {
		return isFinished();
	}

	abstract void setRange(int i, int j);

	abstract void update(int i, ClientHandler clienthandler, Texture2DSurface renderer, Refreshable refreshable, Texture2DSurface renderer1, boolean flag);

	abstract void render(int i);

	final void reset() {
	}

	RenderPass(AbstractRenderer2 renderer) {
		context = renderer;
	}
}
