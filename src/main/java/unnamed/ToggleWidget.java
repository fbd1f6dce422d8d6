/*
 * A script operand whose state is kept to 0 or 1: applyState stores any value, and clamp replaces
 * an out-of-range state with readValue, which is always 1. isActive and computeMode both depend on
 * isWordType applied to the owner's togglePrimary current value. The static renderComponent
 * renders the entry of the script's chosen scope.
 */
package unnamed;

public class ToggleWidget extends ScriptOperand {

    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;

    public ToggleWidget(int id, ScriptContext context) {
        super(id, context);
    }

    public final int getLevel(int extra) {
        try {
            // Returns the raw state, which may lie outside 0 to 1 until clamp runs.
            return this.state;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1820) + ')');
        }
    }

    @Override
    final int readValue(int extra) {
        return 1;
    }

    public final boolean isActive(int extra) {
        try {
            return SortableEntry.isWordType(this.owner.togglePrimary.getCurrentValue(-1041215781), 87726328) ? true : false;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22825) + ')');
        }
    }

    public final void clamp(short extra) {
        try {
            // E.g. a state of 5 or -1 becomes 1, while 0 and 1 are kept.
            if (this.state < 0 || this.state > 1) {
                this.state = this.readValue(-1919358116);
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2143) + ')');
        }
    }

    /**
     * Gives 1 when the isWordType check passes and 3 otherwise. Both arguments are ignored.
     */
    @Override
    public final int computeMode(int value, int extra) {
        try {
            return SortableEntry.isWordType(this.owner.togglePrimary.getCurrentValue(-1171194348), -1627100778) ? 1 : 3;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2588) + ')');
        }
    }

    @Override
    final void applyState(int value, int extra) {
        try {
            // No range check here; clamp later brings a stray value back to 1.
            this.state = value;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2436) + ')');
        }
    }

    public ToggleWidget(ScriptContext context) {
        super(context);
    }

    static final void renderComponent(ScriptVm vm, int extra) {
        try {
            // useAlternate picks alternateScope, otherwise defaultScope, and that scope's entry
            // and owner go to Overlay.render with the VM.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            Overlay.render(lookup.entry, lookup.owner, vm, 424095579);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13805) + ')');
        }
    }

}
