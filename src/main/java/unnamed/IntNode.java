/*
 * A cache node holding one int, plus a script operation that pops a component id and runs that
 * component's scripts with the slot picked by the id's upper 16 bits.
 */
package unnamed;

public class IntNode extends CacheNode {
    public int value;
    public static long sequence;

    public IntNode(int value) {
        this.value = value;
    }

    static final void pushObjectField(ScriptVm vm, byte unused) {
		try {
			int componentId = vm.intStack[--vm.intSp];
			ComponentScripts.invoke(ScriptOps6.lookupComponent(componentId, (byte)29), ModelCache6.sharedSlots[componentId >> 16], vm, -364145193);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(21666) + ')');
		}
    }
}
