/*
 * Holds one static step that hands a script VM's chosen scope to a boolean-field setter.
 */
package unnamed;

public class ScriptRunner {
    ScriptRunner() {
        throw new Error();
    }

    static final void executeBlock(ScriptVm vm, int unused) {
        try {
            // useAlternate picks which scope supplies entry and owner.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            LongNode.setBooleanField(lookup.entry, lookup.owner, vm, -1347641509);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString('\u32b0') + ')');
        }
    }
}
