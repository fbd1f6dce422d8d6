/*
 * Subclasses share one Transform and a private AffineMatrix that getMatrix rebuilds from the
 * transform on every call. The returned matrix is the same object each time, so it is overwritten
 * by the next call.
 */
package unnamed;

/**
 * Base of everything placed in the scene: its transform (position and rotation) and the matrix built from it.
 */
public abstract class Placement {

    final Transform transform = new Transform();

    private final AffineMatrix matrix = new AffineMatrix();

    public final Transform getTransform() {
        return this.transform;
    }

    public final AffineMatrix getMatrix() {
        this.matrix.setFromTransform(this.transform);
        return this.matrix;
    }

    public final void setPosition(Vector32 position) {
        // The position lives in the Transform's own field named transform.
        this.transform.transform.set(position);
    }

    public final void setPosition(float x, float y, float z) {
        this.transform.transform.set(x, y, z);
    }
}
