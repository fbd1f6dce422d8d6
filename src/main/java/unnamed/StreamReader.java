package unnamed;

/**
 * Implementations supply reads of int, short and byte widths, plus reset and attach.
 */
public interface StreamReader
{
    int readInt(final int p0);
    
    int readShort(final short p0);
    
    void reset(final byte p0);
    
    int readByte(final byte p0);
    
    void attach(final RasterContext p0, final int p1);
    
    boolean hasFlag(final int p0);
}
