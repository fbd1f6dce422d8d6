/*
 * Callback that decides whether the entry at an index of a TileRegion is accepted.
 */
package unnamed;

public interface ObjectFilter {

    boolean accepts(TileRegion region, int index);

}
