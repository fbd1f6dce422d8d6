/*
 * Interface that joins Accumulator and Callback and adds a level setter and a Flags accessor.
 */
package unnamed;

public interface Lifecycle extends Accumulator, Callback {
    @Override
    void execute();

    void setLevel(int level);

    Flags getBuffer();
}
