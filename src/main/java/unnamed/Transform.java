/*
 * Pairs a Frame2 offset with a Vector32 translation and composes them. combineWith multiplies in
 * the other offset, rotates this translation by the other offset and then adds the other
 * translation; rotating before adding gives a different result from the reverse order. reset
 * clears both and then rotates the translation by the cleared offset.
 */
package unnamed;

public class Transform {
    public Vector32 transform;
    public Frame2 offset;

    public Transform(final Transform transform) {
        this.offset = new Frame2();
        this.transform = new Vector32();
        this.copyFrom(transform);
    }

    /**
     * Reset transform.
     */
    public final void reset() {
        this.offset.reset();
        this.transform.reset();
        this.transform.rotate(this.offset);
    }

    public Transform() {
        this.offset = new Frame2();
        this.transform = new Vector32();
    }

    public final void copyFrom(final Transform transform) {
        this.offset.copyFrom(transform.offset);
        this.transform.set(transform.transform);
    }

    public final void combineWith(final Transform transform) {
        this.offset.multiply(transform.offset);
        this.transform.rotate(transform.offset);
        this.transform.add(transform.transform);
    }
}
