/*
 * Cache node holding a single long, plus a script helper that sets a component's boolean flag from
 * the int stack.
 */
package unnamed;

public class LongNode extends CacheNode
{

    public long value;

    public LongNode(long v)
    {
        value = v;
    }

    static final void setBooleanField(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int c)
    {
        try {
            // Pops one int; only the value 1 sets the flag, so 2 or -1 both clear it.
            component.booleanFlag = vm.intStack[--vm.intSp] == 1;
            LocalizedText.markRegionDirty(component, 1442702884);
            // A command is sent only for a component whose slot is -1 in a group that is not
            // shared.
            if (component.slot == -1 && !group.isShared)
                Opcodes2.sendCommand(component.id, 475870643);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12983) + ')');
        }
    }
}
