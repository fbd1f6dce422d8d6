/*
 * Holds static size constants plus two script helpers. sendFocusUpdate queues an outgoing packet
 * carrying the registry's soundId when the registry is still active, and pushCacheCount pushes
 * CacheNode.count onto a script's int stack.
 */
package unnamed;

public class ScriptOpcodes4 {

    public static int chunkSize = 32768;
    public static int defaultCapacity = 15;
    public static int maxDepth = 15;

    ScriptOpcodes4() {
        // The constructor always throws Error, so no instance is created through it.
        throw new Error();
    }

    static final void sendFocusUpdate(int depth) {
        try {
            // The focus packet is sent only when the registry exists, is not done and still pumps samples.
            if (IntPairReader.typeRegistry != null && !IntPairReader.typeRegistry.isDone((byte) 47) && IntPairReader.typeRegistry.pumpSamples((byte) 1)) {
                // Builds a packet of type28 on the connection's output queue, writes the sound id
                // as an int, and then enqueues it.
                ViewLayout window = Transform2.createBuffer(EntityType.type28, Client2.connection.outputQueue, (byte) 88);
                window.renderer.writeInt(IntPairReader.typeRegistry.soundId, 938750212);
                Client2.connection.enqueue(window, (byte) -4);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12266) + ')');
        }
    }

    static final void pushCacheCount(ScriptVm vm, int dummy) {
        try {
            // Pushes one int and pops nothing.
            vm.intStack[vm.intSp++] = CacheNode.count;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7862) + ')');
        }
    }

}
