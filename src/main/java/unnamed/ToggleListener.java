/*
 * Single-method interface that hands one boolean to its implementer.
 */
package unnamed;

public interface ToggleListener {
    void setEnabled(final boolean p0);
}
