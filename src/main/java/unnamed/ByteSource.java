/*
 * Describes a byte store that can be read at an offset and reports position, capacity and
 * timestamp.
 */
package unnamed;

public interface ByteSource {

    public void readBytes(int offset, byte[] buffer, int length);

    public int getPosition();

    public int getCapacity();

    long getTimestamp();
}
