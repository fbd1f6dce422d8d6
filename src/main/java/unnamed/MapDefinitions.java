/*
 * Static-only holder, since the constructor throws an Error. Its main job is loadMapDefinitions,
 * which decodes a buffer into the global ValueRegistry values, the ModelCache3 definition pool and
 * several counters, and then sets ByteUnpacker.loaded. The other methods return a fixed
 * opcode-type order or the cache directory, or act as ScriptVm handlers on widgets and the int
 * stack.
 */
package unnamed;

import java.io.File;

public class MapDefinitions {

    public static short[][][] overlayData;

    MapDefinitions() {
        throw new Error();
    }

    static final OpcodeType[] getDefaultTypes(int dummy) {
        try {
            // A new array is built on each call, so a caller that changes it cannot affect later
            // callers.
            return new OpcodeType[] { OpcodeType.THREE, OpcodeType.ONE, OpcodeType.FOUR, OpcodeType.TWO, OpcodeType.ZERO };
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17684) + ')');
        }
    }

    public static final File getCacheDirectory(int dummy) {
        try {
            return GameApplet.cacheDir;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21796) + ')');
        }
    }

    static final void loadMapDefinitions(PacketBuffer buffer, int dummy) {
        try {
            ValueRegistry.values = new ScriptValue[buffer.readSmart(1723054621)];
            for (int i = 0; i < ValueRegistry.values.length; i++) {
                ValueRegistry.values[i] = new ScriptValue();
                ValueRegistry.values[i].number = buffer.readSmart(1723054621);
                ValueRegistry.values[i].text = buffer.readStringMarked(681479919);
            }
            DefinitionCache.instanceCount = buffer.readSmart(1723054621);
            ByteUnpacker.lastId = buffer.readSmart(1723054621);
            SizedRegion.instanceCount = buffer.readSmart(1723054621);
            // The pool spans ids from instanceCount to lastId inclusive: with 100 and 104 it has 5
            // slots, and a stored index of 2 yields a definition whose value is 102. Indices
            // outside that span are not checked and throw, and the catch wraps the failure.
            ModelCache3.pools = new EntityDefinition2[ByteUnpacker.lastId - DefinitionCache.instanceCount + 1];
            for (int i = 0; i < SizedRegion.instanceCount; i++) {
                int index = buffer.readSmart(1723054621);
                EntityDefinition2 definition = ModelCache3.pools[index] = new EntityDefinition2();
                definition.slotNumber = buffer.readUnsignedByte();
                definition.flags = buffer.readInt(66);
                definition.value = DefinitionCache.instanceCount + index;
                definition.description = buffer.readStringMarked(681479919);
                definition.label = buffer.readStringMarked(681479919);
            }
            SessionState.requestId = buffer.readInt(56);
            // This flag is set only after every field has been read, so a decode that throws
            // part-way leaves loaded unchanged.
            ByteUnpacker.loaded = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11280) + ')');
        }
    }

    static final void clearTarget(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, int dummy) {
        try {
            widget.target = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20034) + ')');
        }
    }

    static final void pushIsMembers(ScriptVm vm, int dummy) {
        try {
            // Pushes 1 only when the option value is exactly 1, and 0 for any other value.
            vm.intStack[vm.intSp++] = IntState.owner2.primaryOption.getValue(-863865720) == 1 ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13757) + ')');
        }
    }
}
