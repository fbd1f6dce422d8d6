/*
 * Cache node that holds an int array and a byte array from its constructor.
 */
package unnamed;

public class DualBuffer extends CacheNode {
    byte[] byteData;
    int[] intData;
    DualBuffer(final int[] intData, final byte[] byteData) {
        this.intData = intData;
        this.byteData = byteData;
    }
}
