/*
 * Holds one Object value as a cache node, and adds a script handler that pushes Client2.idleFlag
 * onto the VM int stack.
 */
package unnamed;

public class ConstantValue extends CacheNode {

    public Object value;

    public ConstantValue(Object value) {
        this.value = value;
    }

    static final void pushGlobal(ScriptVm vm, byte i) {
        try {
            vm.intStack[vm.intSp++] = Client2.idleFlag;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13593) + ')');
        }
    }
}
