/*
 * Abstract cache node whose subclasses transform int and byte values and hold a mode. It also
 * carries eight static code constants from -1 to 6, a factory for a fixed list of OpCode
 * constants, and a helper that refreshes a cached key's expiry.
 */
package unnamed;

public abstract class OpcodeRegistry extends CacheNode {

    static int CODE_THREE = 3;
    public static int CODE_ZERO = 0;
    static int CODE_ONE = 1;
    public static int CODE_NEG_ONE = -1;
    public static int CODE_SIX = 6;
    static int CODE_FOUR = 4;
    public static int CODE_TWO = 2;
    static int CODE_FIVE = 5;

    OpcodeRegistry() {
    }

    public abstract int transformInt(int value);

    public abstract int transformByte(byte value);

    public abstract int lookup(int value);

    public abstract void setMode(int value);

    public abstract int getMode(int value);

    static final OpCode[] getAllTypes(int dummy) {
        try {
            // A new array of the 11 constants is built on each call, always in this order.
            return new OpCode[]{OpCode.UP, OpCode.DEFAULT, OpCode.RIGHT, OpCode.STEP_SIZE, OpCode.NORTH, OpCode.FRONT, OpCode.LEFT, OpCode.BOTTOM, OpCode.BACK, OpCode.DOWN, OpCode.TOP};
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1604) + ')');
        }
    }

    public static final void sendCommand(int value, int dummy) {
        try {
            // Refreshes the expiry of the entry that getCachedKey returns for 9 and the given
            // value widened to long.
            ScriptOps10.getCachedKey(9, (long) value).updateExpiry(-1279082519);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10071) + ')');
        }
    }

}
