package unnamed;

public class ScriptOps13
{
    ScriptOps13() {
        throw new Error();
    }
    
    static final void pushEntityIndex(final ScriptVm scriptVm, final int n) {
        try {
            // The popped id goes straight to the lookup. A null component throws and is wrapped.
            final ObjectDefinition5 component = ScriptOps6.lookupComponent(scriptVm.intStack[--scriptVm.intSp], (byte)(-18));
            scriptVm.intStack[scriptVm.intSp++] = component.entityIndex;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21928) + ')');
        }
    }
    
    static final void applySetting(final ScriptVm scriptVm, final int n) {
        try {
            // Any popped value other than 1 is stored as 0. The table reset and reload run before
            // ready is cleared.
            IntState.owner2.process(IntState.owner2.current, (scriptVm.intStack[--scriptVm.intSp] == 1) ? 1 : 0, 869927846);
            LocDefTable.reset(-1216722495);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9116) + ')');
        }
    }
    
    /**
     * Pops an int and a string from separate stacks. Both are always consumed, but a connection is
     * attempted only in game state 14 when isNotPaused is false. Otherwise 0 is pushed.
     */
    static final void pushStringCheck(final ScriptVm scriptVm, final int n) {
        try {
            final int port = scriptVm.intStack[--scriptVm.intSp];
            final String host = (String)scriptVm.objectStack[--scriptVm.objectSp];
            if (Client2.gameState == 14 && !MapLoader2.isNotPaused((byte)(-13))) {
                scriptVm.intStack[scriptVm.intSp++] = (ClientHelpers.initConnection(port, host, 955770805) ? 1 : 0);
            }
            else {
                scriptVm.intStack[scriptVm.intSp++] = 0;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13898) + ')');
        }
    }
}
