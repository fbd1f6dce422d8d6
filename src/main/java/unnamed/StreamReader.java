/*
 * Declares reads of ints of several widths, a reset, attachment to a RasterContext and a flag
 * test.
 */
package unnamed;

public interface StreamReader
{
    int readInt(final int dummy);
    
    int readShort(final short dummy);
    
    void reset(final byte dummy);
    
    int readByte(final byte dummy);
    
    void attach(final RasterContext raster, final int dummy);
    
    boolean hasFlag(final int dummy);
}
