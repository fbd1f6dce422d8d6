/*
 * Turns a tile type, an int array and a long value into text.
 */
package unnamed;

public interface Formatter {
   String format(TileType type, int[] values, long value);
}
