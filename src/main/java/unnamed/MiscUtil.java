/*
 * Static helpers. platformPath wraps a string in text chosen by the prefix of ScriptEventNode.tag,
 * and drawModel, saveState and testBit are ScriptVm handlers working on the int stack. The class
 * cannot be instantiated, and its NodeCache is created once at class load with argument 32.
 */
package unnamed;

public class MiscUtil
{
    static NodeCache cache;
    public static int canvasWidth;
    
    /**
     * Throws, so the class is used only through its static members.
     */
    MiscUtil() {
        throw new Error();
    }
    
    /**
     * The first ScriptEventNode.tag prefix that matches decides the path shape. When no prefix matches
     * the result is null, so callers must handle null.
     */
    static final String platformPath(final String s, final int n) {
        try {
            if (ScriptEventNode.tag.startsWith(StringTable.instance.getString(473))) {
                return s + StringTable.instance.getString(-9511);
            }
            if (ScriptEventNode.tag.startsWith(StringTable.instance.getString(-9871))) {
                return StringTable.instance.getString(-9506) + s + StringTable.instance.getString(-9502);
            }
            if (ScriptEventNode.tag.startsWith(StringTable.instance.getString(477))) {
                return StringTable.instance.getString(-9506) + s + StringTable.instance.getString(-9498);
            }
            return null;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9491) + ')');
        }
    }
    
    static final void drawModel(final ScriptVm scriptVm, final int n) {
        try {
            final int componentId = scriptVm.intStack[--scriptVm.intSp];
            final ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte)(-48));
            // componentId >> 16 selects the shared group, so 0x00020007 picks slot 2, while
            // lookupComponent gets the full id.
            final EntityGroup entityGroup = ModelCache6.sharedSlots[componentId >> 16];
            MapObjectLookup.restoreState(component, entityGroup, scriptVm, (byte)106);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22347) + ')');
        }
    }
    
    /**
     * Pushes pendingCount, selectedIndex and selectedSlot in that order, which leaves selectedSlot
     * on top, then resets them to -2, -1 and -1. Popping in reverse order recovers them.
     */
    static final void saveState(final ScriptVm scriptVm, final byte b) {
        try {
            scriptVm.intStack[scriptVm.intSp++] = ScriptOpcodes5.pendingCount;
            scriptVm.intStack[scriptVm.intSp++] = ScriptOpcodes5.selectedIndex;
            scriptVm.intStack[scriptVm.intSp++] = ScriptOpcodes5.selectedSlot;
            ScriptOpcodes5.pendingCount = -2;
            ScriptOpcodes5.selectedIndex = -1;
            ScriptOpcodes5.selectedSlot = -1;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13049) + ')');
        }
    }
    
    static final void testBit(final ScriptVm scriptVm, final int n) {
        try {
            scriptVm.intSp -= 2;
            final int value = scriptVm.intStack[scriptVm.intSp];
            final int bit = scriptVm.intStack[1 + scriptVm.intSp];
            // Pops value and bit and pushes 1 when that bit is set: value 5 with bit 2 gives 1.
            // Java masks the shift count to 5 bits, so bit 33 tests bit 1.
            scriptVm.intStack[scriptVm.intSp++] = (((value & 1 << bit) != 0x0) ? 1 : 0);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13295) + ')');
        }
    }
    
    static {
        MiscUtil.cache = new NodeCache(32);
    }
}
