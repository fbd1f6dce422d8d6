/*
 * Holds four edges (left, top, right, bottom), with withTop producing an altered copy. Also hosts
 * static helpers: an in-place quicksort of string keys carrying parallel short values, and
 * script-VM operations that pop ints from a ScriptVm, act on components or send packets, and push
 * results. Every method except the constructor rethrows RuntimeException through ErrorHelper.
 */
package unnamed;

public class QuadInts {

    public static ConfigQuery registry;
    public int right;
    public int top;
    public int left;
    public int bottom;

    /**
     * Returns a new instance; this one is left unchanged.
     */
    final QuadInts withTop(int newTop) {
        try {
            return new QuadInts(this.left, newTop, this.right, this.bottom);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24435) + ')');
        }
    }

    QuadInts(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Sorts keys[low..high] inclusive in ascending order, applying every swap to values too so
     * each short stays with its key. The middle element is the pivot, parked at high while
     * partitioning. Example: [b, a, c] over 0..2 picks pivot a; no key passes, so a is swapped
     * into slot 0 and only 1..2 is sorted again.
     */
    static final void sortByKey(String[] keys, short[] values, int low, int high, int unused) {
        try {
            if (low < high) {
                int middle = (low + high) / 2;
                int store = low;
                String pivot = keys[middle];
                keys[middle] = keys[high];
                keys[high] = pivot;
                short pivotValue = values[middle];
                values[middle] = values[high];
                values[high] = pivotValue;
                for (int index = low; index < high; ++index) {
                    // keys equal to the pivot move left only at odd indices
                    if (pivot == null || keys[index] != null && keys[index].compareTo(pivot) < (index & 0x1)) {
                        String key = keys[index];
                        keys[index] = keys[store];
                        keys[store] = key;
                        short value = values[index];
                        values[index] = values[store];
                        values[store++] = value;
                    }
                }
                // Places the pivot at store, its final position, since every key left of store
                // passed the test.
                keys[high] = keys[store];
                keys[store] = pivot;
                values[high] = values[store];
                values[store] = pivotValue;
                sortByKey(keys, values, low, store - 1, 2073959826);
                sortByKey(keys, values, store + 1, high, 2006941575);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8265) + ')');
        }
    }

    static final void runStackOp(ScriptVm frame, int unused) {
        try {
            int componentId = frame.intStack[--frame.intSp];
            // The id's high 16 bits pick the sharedSlots entry, so 0x00050003 uses slot 5.
            MapSceneLoader.runStringOp(ScriptOps6.lookupComponent(componentId, (byte) 26), ModelCache6.sharedSlots[componentId >> 16], frame, (byte) -11);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17107) + ')');
        }
    }

    static final void setColorOp(ScriptVm frame, int unused) {
        try {
            int value = frame.intStack[--frame.intSp];
            ViewLayout packet = Transform2.createBuffer(EntityType.type97, Client2.connection.outputQueue, (byte) 54);
            // Sends the popped int with writeShort in a type97 packet on Client2's connection.
            packet.renderer.writeShort(value, 16711935);
            Client2.connection.enqueue(packet, (byte) -99);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10249) + ')');
        }
    }

    static final void closeHandleOp(ScriptVm frame, int unused) {
        try {
            // The popped int is passed straight to PingThread.setCurrentSlot.
            PingThread.setCurrentSlot(frame.intStack[--frame.intSp], (byte) 2);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7983) + ')');
        }
    }

    static final void pushFieldValue(ScriptVm frame, int unused) {
        try {
            ObjectDefinition5 entry = (frame.useAlternate ? frame.alternateScope : frame.defaultScope).entry;
            frame.intStack[frame.intSp++] = entry.flagValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18129) + ')');
        }
    }

    static final void resetComponent(ScriptVm frame, int unused) {
        try {
            ObjectDefinition5 component = frame.script.group.getEntry(frame.intStack[--frame.intSp], (short) 13294);
            // Clears both texts on the component found by the popped id in the script's group,
            // then passes it to markRegionDirty.
            component.tooltip = null;
            component.examine = null;
            LocalizedText.markRegionDirty(component, -1361442228);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13252) + ')');
        }
    }

    static final int selectTable(int opcode, int index, int unused) {
        try {
            // index & 0x3 picks one of four entries, so 5 and 1 give the same one; PUSH_INT and
            // PUSH_FLOAT opcodes read HIGH_BITS, all others LOW_BITS.
            return ValueType2.PUSH_INT.opcode == opcode || opcode == ValueType2.PUSH_FLOAT.opcode ? SceneLoc.HIGH_BITS[index & 0x3] : SceneLoc.LOW_BITS[index & 0x3];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24517) + ')');
        }
    }
}
