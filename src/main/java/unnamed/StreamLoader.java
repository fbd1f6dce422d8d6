/*
 * Reads a definition made of opcode records into three int fields, and hosts static helpers for
 * lights, script strings, clipboard text and archive loading. loadArchive keeps its static buffer
 * across calls. Chunks accumulate until a call with finished set rebuilds
 * ModelRegistry.definitions and drops the buffer.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

public class StreamLoader
{

    public int secondValue;
    public int firstValue;
    public int thirdValue;
    static PacketBuffer buffer;
    public static ModelCache4 sharedState;

    final void readRecords(PacketBuffer stream, int c)
    {
        try {
            while (true) {
                // Opcode 0 ends the record list; any other opcode is handed to readRecord.
                int code = stream.readUnsignedByte();
                if (code == 0)
                    return;
                readRecord(stream, code, 1156077382);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7048) + ')');
        }
    }

    private final void readRecord(PacketBuffer stream, int id, int c)
    {
        try {
            // Opcode 1 reads four bytes: an unsigned short into firstValue, then two unsigned
            // bytes; other opcodes read nothing.
            if (1 == id) {
                firstValue = stream.readUnsignedShort();
                secondValue = stream.readUnsignedByte();
                thirdValue = stream.readUnsignedByte();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7054) + ')');
        }
    }

    StreamLoader()
    {

    }

    public static final void updateAll(CollisionGrid grid, RasterContext raster, int c)
    {
        try {
            // The cast expects listCache to hold LightConfig entries; disabled lights are skipped.
            for (LightConfig light : (List<LightConfig>) Engine2.listCache) {
                if (light.enabled)
                    light.apply(grid, raster);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9764) + ')');
        }
    }

    static final void assignString(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int c)
    {
        try {
            String s = (String) vm.objectStack[--vm.objectSp];
            // When readIntArray returns non-null, the last character is dropped before formatting,
            // so "abc" becomes "ab".
            if (BoundingBox.readIntArray(s, vm, -68836416) != null)
                s = s.substring(0, s.length() - 1);
            component.text = TextFormatter.format(s, vm, -2046058202);
            component.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16963) + ')');
        }
    }

    public static final void loadArchive(boolean finished, byte[] data, int c)
    {
        try {
            // The first chunk of a load creates the buffer with size 20000; later chunks append to
            // it.
            if (buffer == null)
                buffer = new PacketBuffer(20000);
            buffer.writeBytes(data, 0, data.length, (short) -3701);
            if (finished) {
                GameStateController.isValidArchive(buffer.buffer, 325303236);
                // The array is sized by SizedRegion.instanceCount, while the loop runs from id
                // DefinitionCache.instanceCount through ByteUnpacker.lastId inclusive.
                ModelRegistry.definitions = new EntityDefinition2[SizedRegion.instanceCount];
                int count = 0;
                for (int id = DefinitionCache.instanceCount; id <= ByteUnpacker.lastId; id++) {
                    EntityDefinition2 definition = PackedIndex.lookupPending(id, (byte) 40);
                    // Null lookups are skipped, so found definitions pack to the front: ids 3 to 5
                    // with 4 missing fill slots 0 and 1.
                    if (definition != null)
                        ModelRegistry.definitions[count++] = definition;
                }
                ModelRegistry.dirty = false;
                ObjectDefinition.counter = Clock.now((byte) 1);
                // Dropping the buffer makes the next call start a new archive.
                buffer = null;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11299) + ')');
        }
    }

    static final boolean isSeparator(char c, int c2)
    {
        try {
            // Separators are no-break space, space, underscore and hyphen; every other character
            // returns false.
            if (c == '\u00a0' || c == ' ' || c == '_' || '-' == c)
                return true;
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9764) + ')');
        }
    }

    static final void pushClipboardText(ScriptVm vm, int c)
    {
        try {
            // Starts empty, so one string is still pushed when there is no clipboard, no contents
            // or a failed read.
            String text = "";
            if (PlayerView.clipboard != null) {
                Transferable contents = PlayerView.clipboard.getContents(null);
                if (contents != null) {
                    try {
                        text = (String) contents.getTransferData(DataFlavor.stringFlavor);
                        if (text == null)
                            text = "";
                    } catch (Exception _ex) {
                    }
                }
            }
            vm.objectStack[vm.objectSp++] = text;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14276) + ')');
        }
    }

    static final void initDefaultEntry(int c)
    {
        try {
            // Replaces ScriptState.currentBuffer with a fresh entry on each call.
            ScriptState.currentBuffer = new TextEntry(LocalizedText.localizer.getText(SynthTone.sharedPatch, -875414210), "", Client2.defaultName,
                    1006, -1, 0L, 0, 0, true, false, 0L, true);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23257) + ')');
        }
    }

    static final void pushHalfLength(ScriptVm vm, int c)
    {
        try {
            // Pops an index into curveTable and pushes half that array's length, rounded down:
            // length 7 gives 3.
            int half = Client2.curveTable[vm.intStack[--vm.intSp]].length >> 1;
            vm.intStack[vm.intSp++] = half;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13260) + ')');
        }
    }
}
