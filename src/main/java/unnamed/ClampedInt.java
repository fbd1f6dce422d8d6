/*
 * Implements a script operand whose valid state lies in 0..127, with readValue supplying 127 as
 * the default that clampValue puts in place of any out-of-range state. Two static predicates sit
 * alongside: whether an object definition may spawn, and whether a byte is a printable character.
 */
package unnamed;

public class ClampedInt extends ScriptOperand {

    static int maxValue = 127;
    static int defaultLimit = 0;

    public ClampedInt(int integerValue, ScriptContext context) {
        super(integerValue, context);
    }

    public ClampedInt(ScriptContext context) {
        super(context);
    }
    
    @Override
    final int readValue(int arbitrary) {
        return 127;
    }

    @Override
    final int computeMode(int i, int mode) {
        return 1;
    }

    @Override
    final void applyState(int integerValue, int i) {
        try {
            this.state = integerValue;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    (StringTable.instance.getString(2373) + ')'));
        }
    }

    public final int getValue(int i) {
        try {
            return this.state;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    (StringTable.instance.getString(1757) + ')'));
        }
    }

    public final void clampValue(byte i) {
        try {
            // Out-of-range values take the default, not the nearest bound, so both 200 and -5
            // become 127.
            if (this.state < 0 || this.state > 127)
                this.state = readValue(-1091362223);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    (StringTable.instance.getString(2012) + ')'));
        }
    }

    /**
     * Rejects a null, non-solid or not-visible definition, and one whose cullDist is found in the
     * recent cache or whose categoryId is found in the session cache; only a definition passing
     * all five checks returns true.
     */
    static final boolean canSpawn(ObjectDefinition4 definition, int i) {
        try {
            if (definition == null)
                return false;
            if (!definition.solidFlag)
                return false;
            if (!definition.checkVisible(ScriptComponent.cache,
                    655699987))
                return false;
            if (GameState.recentCache
                    .find(definition.cullDist) != null)
                return false;
            if (GameState.sessionCache
                    .find(definition.categoryId) != null)
                return false;
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    (StringTable.instance.getString(-15623) + ')'));
        }
    }
    
    public static final boolean isPrintableChar(byte ch, short idontcare) {
        try {
            // The byte is masked to 0..255. Zero is rejected; codes 128 to 159 pass only when
            // printableChars has a non-zero entry at code minus 128, so 130 checks index 2; every
            // other code passes.
            int i = ch & 0xff;
            if (i == 0)
                return false;
            else if (i >= 128 && i < 160) {
                final char thechar = ScriptCaller.printableChars[i - 128];
                if (thechar == 0)
                    return false;
            }
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    (StringTable.instance.getString(-8002) + ')'));
        }
    }
    
}
