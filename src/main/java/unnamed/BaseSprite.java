/*
 * Stores a sprite's position vector together with zoom, layer and scale values. Every accessor
 * wraps any RuntimeException through ErrorHelper.wrapException, using a StringTable message
 * followed by ')'.
 */
package unnamed;

public class BaseSprite extends CacheNode {

    /**
     * Casts the vector's y to int. If the vector holds fractions, the cast truncates toward zero,
     * so 3.9 reads as 3 and -3.9 as -3. getX and getZ behave the same way.
     */
    public final int getY(int unused) {
        try {
            return (int) this.position.y;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2795) + ')');
        }
    }

    /**
     * The vector is created here and never replaced, because both the constructor and setPosition
     * change it in place through set.
     */
    public Vector32 position = new Vector32();
    public final int getX(int unused) {
        try {
            return (int) this.position.x;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2802) + ')');
        }
    }

    float scale;

    public final void setScale(float scale, byte unused) {
        try {
            this.scale = scale;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14332) + ')');
        }
    }

    int zoom;

    public final int getZ(byte unused) {
        try {
            return (int) this.position.z;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2788) + ')');
        }
    }

    int layer;

    public final int getLayer(int unused) {
        try {
            return this.layer;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2816) + ')');
        }
    }

    static int[] sharedBuffer;

    /**
     * The field initializer has already built position, so set only overwrites its three
     * components. zoom is stored as given, and getType returns it.
     */
    BaseSprite(int x, int y, int z, int zoom, int layer, float scale) {
        this.position.set(x, y, z);
        this.zoom = zoom;
        this.layer = layer;
        this.scale = scale;
    }

    public final void setPosition(int x, int y, int z, byte unused) {
        try {
            this.position.set(x, y, z);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24932) + ')');
        }
    }

    /**
     * Returns the zoom field, which is the fourth constructor argument. No separate type field
     * exists.
     */
    public final int getType(int unused) {
        try {
            return this.zoom;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2781) + ')');
        }
    }

    public final float getScale(int unused) {
        try {
            return this.scale;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2809) + ')');
        }
    }
}
