/*
 * Static helpers, mostly script-VM operations that pop arguments from a ScriptVm's stacks and push
 * results back. Every one except the empty reserved wraps any RuntimeException through
 * ErrorHelper. runScript borrows a frame and attaches the event sink for one script call, then
 * detaches it. resetState saves reused value lists and then clears the shared ScriptState caches
 * and counters.
 */
package unnamed;

public class GameScripts extends MenuHelper {

    static int frameCounter;
    static Sprite eventLog;

    static final ChannelDecoder loadArchiveEntry(ResourceCache3 cache, int id, int unused) {
        try {
            byte[] data = cache.readEntry(id, (byte) 120);
            // A missing entry yields null instead of a decoder over no data.
            return data == null ? null : new ChannelDecoder(data);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13863) + ')');
        }
    }

    static final void reserved(int unused) {
    }

    static final void sendIntMessage(ScriptVm frame, int unused) {
        try {
            // The popped int is written with writeByte into a type83 packet queued on the current
            // connection.
            int value = frame.intStack[--frame.intSp];
            StreamBuffer connection = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.type83, connection.outputQueue, (byte) 56);
            packet.renderer.writeByte(value);
            connection.enqueue(packet, (byte) -69);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12195) + ')');
        }
    }

    static final void pushEqualsIgnoreCase(ScriptVm frame, byte unused) {
        try {
            String text = (String) frame.objectStack[--frame.objectSp];
            // A null Codec.label always pushes 0, so no text matches when no label is set.
            if (Codec.label != null && Codec.label.equalsIgnoreCase(text)) {
                frame.intStack[frame.intSp++] = 1;
            } else {
                frame.intStack[frame.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14304) + ')');
        }
    }

    public static final void runScript(ClientType type, int first, int second, LocationResolver resolver, SceneObject4 eventSink, int unused) {
        try {
            ScriptVm frame = OpCode.obtainFrame(1868919888);
            frame.eventSink = eventSink;
            ClientStateType.invokeScript(type, first, second, frame, 536465062);
            // Cleared after the call so the borrowed frame does not keep the sink.
            frame.eventSink = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11008) + ')');
        }
    }

    static final void resetState(byte unused) {
        try {
            // Walks valueList before it is cleared below. Any list with refCount above 1 is reset
            // to 0, stored in stateTable under the groupKey of the entry before its sentinel (the
            // last entry), and then emptied.
            for (CountedEntryList list = (CountedEntryList) ScriptState.valueList.advanceCursor(-431286975); list != null; list = (CountedEntryList) ScriptState.valueList.takeCursor(-2120194897)) {
                if (list.refCount > 1) {
                    list.refCount = 0;
                    ScriptState.stateTable.put(list, ((TextEntry) list.entries.sentinel.previous).groupKey);
                    list.entries.clear(2132471610);
                }
            }
            ScriptState.frameCounter = 0;
            ScriptState.currentDisplay = 0;
            ScriptState.primaryList.clear((byte) 1);
            ScriptState.byteCache.clear((byte) -19);
            ScriptState.valueList.clear(-116656816);
            BlendMode2.cacheEntry(ScriptState.currentBuffer, 1921095656);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10910) + ')');
        }
    }

    static final void pushSetting(ScriptVm frame, byte unused) {
        try {
            // Pushes the current ScriptOp2.mode without popping anything.
            frame.intStack[frame.intSp++] = ScriptOp2.mode;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18941) + ')');
        }
    }
}
