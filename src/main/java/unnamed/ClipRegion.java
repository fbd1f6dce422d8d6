package unnamed;

/**
 * Holds two rectangles. One spans x in minY..maxX and y in maxZ..maxY on a given layer; the other
 * spans x in minX..maxLayer and y in minLayer..minZ.
 */
public class ClipRegion extends CacheNode
{
	int minX;

	int maxY;

	int minY;

	int maxX;

	int maxLayer;

	int maxZ;

	int minLayer;

	int layer;

	int minZ;

final boolean containsLayered(int layer, int x, int y, int guard)
    {
        try
        {
            return this.layer != layer ? false : (x < this.minY ? false : (x > this.maxX ? false : (y < this.maxZ ? false : y <= this.maxY)));
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19292) + ')');
        }
    }

    final boolean contains(int x, int y, int guard)
    {
        try
        {
            // Both bounds are inclusive. containsLayered applies the same test and also requires a
            // layer match.
            return x < this.minY ? false : (x > this.maxX ? false : (y < this.maxZ ? false : y <= this.maxY));
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8495) + ')');
        }
    }

    final boolean containsLayer(int x, int y, byte guard)
    {
        try
        {
            // Tests the second rectangle, with inclusive bounds and no layer check.
            return x < this.minX ? false : (x > this.maxLayer ? false : (y < this.minLayer ? false : y <= this.minZ));
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17484) + ')');
        }
    }

    /**
     * Inverse of toOffsets. With minY 10 and minX 110, x 115 maps back to 15. out needs at least
     * three slots.
     */
    final void toLayeredOffsets(int x, int y, int[] out, int guard)
    {
        try
        {
            out[0] = this.layer;
            out[1] = this.minY - this.minX + x;
            out[2] = y + (this.maxZ - this.minLayer);
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17477) + ')');
        }
    }

    /**
     * Parameter order differs from field order, so pass arguments by position as listed here.
     */
    ClipRegion(int layer, int minY, int maxZ, int maxX, int maxY, int minX, int minLayer, int maxLayer, int minZ)
    {
        this.layer = layer;
        this.minY = minY;
        this.maxZ = maxZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minLayer = minLayer;
        this.maxLayer = maxLayer;
        this.minZ = minZ;
    }

    /**
     * Maps a point from the first rectangle into the second. With minY 10 and minX 110, x 15
     * becomes 115. out[0] is always 0.
     */
    final void toOffsets(int x, int y, int[] out, int guard)
    {
        try
        {
            out[0] = 0;
            out[1] = this.minX - this.minY + x;
            out[2] = this.minLayer - this.maxZ + y;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19285) + ')');
        }
    }
}
