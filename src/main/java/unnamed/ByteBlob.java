/*
 * Wraps a byte array in a cache entry, keeping the given reference as is.
 */
package unnamed;

public class ByteBlob extends CacheBase {

    byte[] data;

    ByteBlob(byte[] data) {
        this.data = data;
    }
}
