/*
 * Decodes a definition record from a ByteReader into a type, an optional sub-type and variant, two
 * strings, and parallel key and value arrays. Static helpers clear two model caches and act as
 * script handlers on a widget. That widget is chosen either from a popped argument or from the
 * VM's current scope.
 */
package unnamed;

public class ItemDefinition {

    int variantId = -1;
    DisplayConfig type;
    DisplayConfig subType;
    String name;
    String description;
    public int[] keys;
    public int[] values;
    public static ResourceCache3 sharedTable;

    /**
     * The sub-type and variant fields are present only for FLOAT_ARRAY. For other types, subType
     * stays null and variantId stays -1.
     */
    final void readDefinition(ByteReader reader, byte i) {
        try {
            int slotTypeId = reader.readShort(2085203042);
            // The id indexes the array from getSlotTypes directly, so an id outside it throws and
            // the catch wraps the exception.
            type = ResourceCache2.getSlotTypes(-1585817819)[slotTypeId];
            if (type == DisplayConfig.FLOAT_ARRAY) {
                int subTypeId = reader.readShort(656081273);
                subType = ResourceCache2.getSlotTypes(-12226797)[subTypeId];
                variantId = reader.readShort(1114947725);
            }
            name = reader.readString(1509343502);
            description = reader.readString(1509343502);
            // keys and values are rebuilt with propCount slots and filled in pairs, key first; a
            // count of 0 leaves both arrays empty.
            int propCount = reader.readShort(1761622063);
            keys = new int[propCount];
            values = new int[propCount];
            for (int idx = 0; idx < propCount; idx++) {
                keys[idx] = reader.readShort(-781974415);
                values[idx] = reader.readShort(372809823);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(3099) + ')');
        }
    }

    ItemDefinition() {
    }

    public static final void flushCaches(int i) {
        try {
            // Each cache is cleared while its own lock is held, so threads that synchronize on the
            // same cache object never see it mid-clear.
            synchronized (AnimatedModelBuilder.modelCache) {
                AnimatedModelBuilder.modelCache.clear();
            }
            synchronized (AnimatedModelBuilder.mergedModelCache) {
                AnimatedModelBuilder.mergedModelCache.clear();
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10762) + ')');
        }
    }

    static final void executeSwitch(ScriptVm vm, byte i) {
        try {
            int arg = vm.intStack[--vm.intSp];
            // The upper 16 bits of arg select the sharedSlots entry, while the full value goes to
            // lookupComponent; for example arg 0x00030007 uses slot 3.
            SortableEntry.popStringInto(ScriptOps6.lookupComponent(arg, (byte) -7), ModelCache6.sharedSlots[arg >> 16], vm, (byte) -113);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21892) + ')');
        }
    }

    static final void executeTrigger(ScriptVm vm, int i) {
        try {
            // useAlternate picks which of the VM's two scopes supplies the entry and owner that
            // are passed on.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            SceneObject2.processRequest(lookup.entry, lookup.owner, vm, (byte) -50);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10202) + ')');
        }
    }
}
