/*
 * A cache node pairing a 2D short grid with a scale factor, plus a static setter for
 * ClientUtil.context.
 */
package unnamed;

public class ShortGrid extends CacheNode {

    double scale;
    short[][] grid;

    final long packDimensions(int unused) {
        try {
            // Puts the row count in the high 32 bits and the first row's length in the low bits,
            // e.g. 3 rows of 5 give 0x0000000300000005; an empty grid throws on grid[0] and is
            // wrapped.
            return (long) grid.length << 32 | grid[0].length;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9426) + ')');
        }
    }

    ShortGrid(short[][] grid, double scale) {
        this.grid = grid;
        this.scale = scale;
    }

    static final void setCurrentSource(LocShape source, byte unused) {
        try {
            ClientUtil.context = source;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11426) + ')');
        }
    }

}
