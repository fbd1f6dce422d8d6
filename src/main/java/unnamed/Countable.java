/*
 * Lets an implementer report a size as an int through one method.
 */
package unnamed;

public interface Countable {
    public int getSize();
}
