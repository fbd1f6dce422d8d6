/*
 * ScriptOperand subclass that keeps an int in the inherited state, reports mode 1 and value 0, and
 * offers a linear lookup of Directional by id.
 */
package unnamed;

public class TagSlot extends ScriptOperand {

    @Override
    final int computeMode(int arg, int opaque) {
        return 1;
    }

    public TagSlot(int id, ScriptContext context) {
        super(id, context);
    }

    public final void clearState(int opaque) {
    }

    @Override
    final void applyState(int value, int opaque) {
        try {
            // Stores the raw value into the inherited state, which getCursor returns unchanged.
            this.state = value;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2394) + ')');
        }
    }

    public final int getCursor(int opaque) {
        try {
            return this.state;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1778) + ')');
        }
    }

    public TagSlot(ScriptContext context) {
        super(context);
    }

    @Override
    final int readValue(int opaque) {
        return 0;
    }

    /**
     * Returns the first candidate whose getId matches, or null when none does or the array is
     * empty; a null array or element throws and is rewrapped with a string-table message.
     */
    public static final Directional findById(Directional[] candidates, int id, byte opaque) {
        try {
            for(int index = 0; index < candidates.length; ++index) {
                Directional value = candidates[index];
                if(id == value.getId(694163818)) {
                    return value;
                }
            }

            return null;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6952) + ')');
        }
    }
}
