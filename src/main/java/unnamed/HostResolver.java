/*
 * Turns a packed IPv4 address into a host name on another thread, plus a static height sampler.
 * The constructor splits the int into four address bytes; run, executed by whatever thread is
 * given this Runnable, performs the blocking reverse lookup and stores the result. getHostName
 * returns null until run has finished. interpolate reads the four corner heights of a grid cell
 * and combines them by the position inside the cell.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolver implements Runnable {

    InetAddress address;
    /**
     * Volatile so a name written by the lookup thread is seen by threads calling getHostName.
     */
    volatile String hostName;


    public final String getHostName(int unused) {
        try {
            return hostName;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(20084) + ')');
        }
    }

    HostResolver(int address) throws UnknownHostException {
        // Bytes are taken highest first, so 0x7F000001 becomes 127.0.0.1.
        this.address = InetAddress.getByAddress(new byte[]{(byte)(address >> 24 & 255), (byte)(address >> 16 & 255), (byte)(address >> 8 & 255), (byte)(address & 255)});
    }

    @Override
    public final void run() {
        try {
            // InetAddress.getHostName can block on the network and returns the textual address
            // when no name is found.
            this.hostName = this.address.getHostName();
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(20089) + ')');
        }
    }

    static final int interpolate(int x, int y, int cellSize, int unused) {
        try {
            int cellX = x / cellSize;
            // The mask gives the offset inside the cell only when cellSize is a power of two; with
            // x 300 and cellSize 128, cellX is 2 and fracX is 44.
            int fracX = x & cellSize - 1;
            int cellY = y / cellSize;
            int fracY = y & cellSize - 1;
            int h00 = AlphaSprite.averageHeight(cellX, cellY,(short) -9483);
            int h10 = AlphaSprite.averageHeight(1 + cellX, cellY,(short) -29113);
            int h01 = AlphaSprite.averageHeight(cellX, cellY + 1,(short) -24319);
            int h11 = AlphaSprite.averageHeight(cellX + 1, 1 + cellY,(short) -3168);
            // Rows cellY and cellY+1 are first combined along x, then those two results are
            // combined along y by fracY.
            int bottom = ViewRegion.interpolate(h00, h10, fracX, cellSize,(byte) 105);
            int top = ViewRegion.interpolate(h01, h11, fracX, cellSize,(byte) 123);
            return ViewRegion.interpolate(bottom, top, fracY, cellSize,(byte) 78);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception,StringTable.instance.getString(25011) + ')');
        }
    }
}
