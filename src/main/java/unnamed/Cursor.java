/*
 * Adds a position getter to SlotTarget and redeclares the inherited close method.
 */
package unnamed;

public interface Cursor extends SlotTarget {

    @Override
    void close();

    long getPosition();
}
