package unnamed;

/**
 * Holds two rectangles. One spans x in fromMinX..fromMaxX and y in fromMinY..fromMaxY on a given
 * layer; the other spans x in toMinX..toMaxX and y in toMinY..toMaxY.
 */
public class ClipRegion extends CacheNode
{
	int toMinX;

	int fromMaxY;

	int fromMinX;

	int fromMaxX;

	int toMaxX;

	int fromMinY;

	int toMinY;

	int layer;

	int toMaxY;

final boolean containsLayered(int layer, int x, int y, int guard)
    {
        try
        {
            return this.layer != layer ? false : (x < this.fromMinX ? false : (x > this.fromMaxX ? false : (y < this.fromMinY ? false : y <= this.fromMaxY)));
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
            return x < this.fromMinX ? false : (x > this.fromMaxX ? false : (y < this.fromMinY ? false : y <= this.fromMaxY));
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
            return x < this.toMinX ? false : (x > this.toMaxX ? false : (y < this.toMinY ? false : y <= this.toMaxY));
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17484) + ')');
        }
    }

    /**
     * Inverse of toOffsets. With fromMinX 10 and toMinX 110, x 115 maps back to 15. out needs at least
     * three slots.
     */
    final void toLayeredOffsets(int x, int y, int[] out, int guard)
    {
        try
        {
            out[0] = this.layer;
            out[1] = this.fromMinX - this.toMinX + x;
            out[2] = y + (this.fromMinY - this.toMinY);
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
        this.fromMinX = minY;
        this.fromMinY = maxZ;
        this.fromMaxX = maxX;
        this.fromMaxY = maxY;
        this.toMinX = minX;
        this.toMinY = minLayer;
        this.toMaxX = maxLayer;
        this.toMaxY = minZ;
    }

    /**
     * Maps a point from the first rectangle into the second. With fromMinX 10 and toMinX 110, x 15
     * becomes 115. out[0] is always 0.
     */
    final void toOffsets(int x, int y, int[] out, int guard)
    {
        try
        {
            out[0] = 0;
            out[1] = this.toMinX - this.fromMinX + x;
            out[2] = this.toMinY - this.fromMinY + y;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19285) + ')');
        }
    }
}
