/*
 * An abstract cache node whose subclasses read themselves from a PacketBuffer and apply to an
 * Environment. It also has a script handler that pushes 1 when the owner's settings value is 2 and
 * 0 otherwise.
 */
package unnamed;

public abstract class ScriptOperation extends CacheNode {

    abstract void readFrom(PacketBuffer buffer, int value);

    abstract void apply(Environment env, int value);

    ScriptOperation() {
        /* empty */
    }

    static final void pushVersionFlag(ScriptVm vm, byte delta) {
        try {
            vm.intStack[vm.intSp++] = (
                    IntState.owner2.settings.getValue(
                            74537724) == 2 ? 1 : 0);
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(
                    StringTable.instance.getString(22104)) + ')');
        }
    }
}
