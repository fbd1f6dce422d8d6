/*
 * Keeps the host renderer given to the constructor; texture and mode are left for subclasses to
 * set, and each pipeline allocates its own matrix.
 */
package unnamed;

/**
 * Base of a particle draw pipeline on a renderer: holds the texture, texture matrix and colour that a draw uses.
 */
public abstract class RenderPipeline {

	AbstractRenderer2 host;
	TextureBinding texture;
	Matrix4 matrix = new Matrix4();
	int mode;

	RenderPipeline(AbstractRenderer2 host) {
		this.host = host;
	}

	public abstract void setMatrix(Matrix4 transform);

	public abstract void setVisible(boolean visible);

	public abstract void setLayer(int count);
}
