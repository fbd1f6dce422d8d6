/*
 * Two ints stored as a CacheNode, with only primary public.
 */
package unnamed;

public class IntPair extends CacheNode {

    int secondary;
    public int primary;

    IntPair(int primary, int secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
