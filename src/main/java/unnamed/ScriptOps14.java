/*
 * Static script operations that push onto a ScriptVm int stack, map a character through
 * Base64Alphabet.decodeTable, wrap bytes in a ParameterBlock, and apply a component update. Each
 * stack-pushing operation pushes exactly one int and pops nothing.
 */
package unnamed;

public class ScriptOps14
{

    public String text;
    public int index;
    public byte kind;
    static int cursor;
    public static int limit;

    ScriptOps14()
    {

    }

    static final int lookupCharCode(char c, int c2)
    {
        try {
            // Characters past the end of the decode table return -1 instead of indexing out of
            // range; in-range entries are returned as stored.
            if (c < '\0' || c >= Base64Alphabet.decodeTable.length)
                return -1;
            return Base64Alphabet.decodeTable[c];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8014) + ')');
        }
    }

    static final void pushConstant(ScriptVm vm, int c)
    {
        try {
            // Pushes without popping, raising intSp by one.
            vm.intStack[vm.intSp++] = Client2.defaultConstant;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18800) + ')');
        }
    }

    static final ParameterBlock createReader(byte[] data, byte c)
    {
        try {
            return new ParameterBlock(new PacketBuffer(data));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13654) + ')');
        }
    }

    static final void drawBuffer(boolean activeScript, ScriptVm vm, byte c)
    {
        try {
            // useAlternate selects which scope supplies both the component and its owning group.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ObjectDefinition5 component = lookup.entry;
            EntityGroup group = lookup.owner;
            // An active script updates links; otherwise the material is applied to the same group
            // and component.
            if (activeScript)
                ModelCache3.updateLinks(group, component, -1270501871);
            else
                Material.applyMaterial(group, component, (byte) -3);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16105) + ')');
        }
    }

    static final void pushDefault(ScriptVm vm, int c)
    {
        try {
            // Pushes whatever ModelLookup.benchmark returns.
            vm.intStack[vm.intSp++] = ModelLookup.benchmark((byte) 30);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16432) + ')');
        }
    }
}
