package unnamed;

/**
 * A releasable handle that also reports a position as a long.
 */
public interface Cursor extends Releasable {

    @Override
    void close();

    long getPosition();
}
