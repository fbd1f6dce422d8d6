/*
 * A script operand whose allowed state depends on the number getSourceId gives from the owner's
 * cache. Below 245 only OpcodeType.ZERO's id is kept, and below 500 THREE's id is lowered to
 * TWO's. Any state outside ZERO to FOUR falls back to readValue, which gives ZERO's id. A static
 * helper, setTextSlot, sets a definition's name from a popped script string.
 */
package unnamed;

public class TierSlot extends ScriptOperand {
    public TierSlot(int index, ScriptContext context) {
        super(index, context);
    }

    @Override
    final int readValue(int key){
        try {
            return OpcodeType.ZERO.typeId;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2281) + ')');
        }
    }

    /**
     * Example: id 300 with state THREE becomes TWO, id 600 keeps THREE, and id 100 makes any state
     * ZERO.
     */
    public final void clampLevel(byte b) {
        try {
            int value = this.owner.getCache(539663633).getSourceId(2126951423);
            if (value < 245) {
                this.state = OpcodeType.ZERO.typeId;
            }

            if (this.state == OpcodeType.THREE.typeId && value < 500) {
                this.state = OpcodeType.TWO.typeId;
            }

            // Uses the ids of ZERO and FOUR as inclusive bounds.
            if (this.state < OpcodeType.ZERO.typeId || this.state > OpcodeType.FOUR.typeId) {
                this.state = this.readValue(-234312591);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2274) + ')');
        }
    }

    @Override
    public final int computeMode(int mode, int i){
        try {
            int value = this.owner.getCache(938739195).getSourceId(2050283643);
            if (value < 245) {
                return 3;
            } else {
                // Returns 3 below 245, or when mode is THREE's id and the value is 245 to 499;
                // every other case gives 1.
                return OpcodeType.THREE.typeId == mode && value < 500 ? 3 : 1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2602) + ')');
        }
    }

    @Override
    final void applyState(int value, int i){
        try {
            this.state = value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2476) + ')');
        }
    }

    public TierSlot(ScriptContext context) {
        super(context);
    }

    public final boolean isHighTier(int i) {
        try {
            // Uses the same 245 threshold as clampLevel and computeMode.
            return this.owner.getCache(-1209899111).getSourceId(1838142278) >= 245;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13309) + ')');
        }
    }

    public final int getLevel(int index) {
        try {
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1883) + ')');
        }
    }

    static final void setTextSlot(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int i) {
        try {
            String text = (String) vm.objectStack[--vm.objectSp];
            // When readIntArray gives a non-null result, the string's last character is dropped
            // before TextFormatter.format.
            if (BoundingBox.readIntArray(text, vm, -438595363) != null) {
                text = text.substring(0, text.length() - 1);
            }

            definition.name = TextFormatter.format(text, vm, -2046058202);
            // dirty is set on every call, even when the name is unchanged.
            definition.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13041) + ')');
        }
    }
}
