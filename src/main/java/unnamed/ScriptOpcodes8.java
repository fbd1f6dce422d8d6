/*
 * Static script-op and event dispatch helpers, plus shared instances of this class. Two ops take
 * their operands from the VM: one reads entry and owner from the active scope, and the other pops
 * a component id and pairs the component with its shared slot. dispatchEvent chooses between a HUD
 * path, a widget path and a message display from ScriptState flags, and dispatchWidgetEvent maps
 * event codes 1008 to 1012 onto posted client types.
 */
package unnamed;

public class ScriptOpcodes8 {

    public static ScriptOpcodes8 primaryInstance = new ScriptOpcodes8();
    public static ResourceCache3 scriptCache;
    public static ScriptOpcodes8 secondaryInstance = new ScriptOpcodes8();
    public static ResourceCache2 typeRegistry;
    public static ScriptOpcodes8 tertiaryInstance = new ScriptOpcodes8();

    /**
     * Reads the scope from alternateScope when vm.useAlternate is set, else from defaultScope, and
     * hands its entry and owner to OpcodeHandlers.applyStateChange.
     */
    static final void executeBranchOp(ScriptVm vm, byte guard) {
        try {
            ModelLookup scope = (vm.useAlternate ? vm.alternateScope : vm.defaultScope);
            OpcodeHandlers.applyStateChange(scope.entry, scope.owner, vm, (short) -9329);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22695) + ')');
        }
    }

    ScriptOpcodes8() {
    }

    /**
     * Pops the component id and uses its upper 16 bits to index sharedSlots, then hands both to
     * IntCache.assignValue.
     */
    static final void executeSwitchOp(ScriptVm vm, int guard) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            IntCache.assignValue(ScriptOps6.lookupComponent(componentId, (byte) -30), ModelCache6.sharedSlots[componentId >> 16], vm, (short) 255);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18515) + ')');
        }
    }

    /**
     * Reached only from dispatchEvent while debugFlag is set; soundReady then picks WidgetRenderer
     * over HudRenderer.
     */
    private static final void dispatchHudEvent(RasterContext context, int guard) {
        try {
            if (!ScriptState.soundReady) {
                HudRenderer.render(context, -1625873215);
            } else {
                WidgetRenderer.draw(context, -618250178);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16315) + ')');
        }
    }

    /**
     * Outside debug mode neither renderer runs, and CommandHandler shows a message instead.
     */
    static final void dispatchEvent(RasterContext context, byte guard) {
        try {
            if (ScriptState.debugFlag) {
                dispatchHudEvent(context, -2009290337);
            } else {
                CommandHandler.displayMessage(context, 1272900210);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16422) + ')');
        }
    }

    /**
     * Codes 1008 through 1012 post typeTen through typeFourteen with first and second passed
     * along; any other code posts nothing.
     */
    static final void dispatchWidgetEvent(int eventType, int first, int second, int guard) {
        try {
            if (1008 == eventType) {
                EventQueue2.post(ClientType.typeTen, first, second, 67564061);
            } else if (eventType == 1009) {
                EventQueue2.post(ClientType.typeEleven, first, second, -679680198);
            } else if (eventType == 1010) {
                EventQueue2.post(ClientType.typeTwelve, first, second, -1335757742);
            } else if (1011 == eventType) {
                EventQueue2.post(ClientType.typeThirteen, first, second, -1097682484);
            } else if (eventType == 1012) {
                EventQueue2.post(ClientType.typeFourteen, first, second, -1428410660);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13618) + ')');
        }
    }

    public static ScriptOpcodes8 instance = new ScriptOpcodes8();
}
