/*
 * Abstract base whose subclasses supply release, count, index and entry operations. It also holds
 * three static helpers: two script-VM operations that pass operands on, and a routine that writes
 * flagged values to a cache file. Each helper rethrows a RuntimeException through ErrorHelper with
 * a string-table message.
 */
package unnamed;

public abstract class AbstractNetworkTask extends SurfaceBase {

   public abstract void release();

   public abstract int getCount();

   public abstract int computeIndex(int i, int j);

   abstract void setEntry(int i, int j);

   public static int lastIndex;

   AbstractNetworkTask() {
   }

   static final void dispatchIntOp(ScriptVm vm, short i) {
      try {
         // Pops one int. Its high 16 bits select the shared slot, and the full value goes to the
         // component lookup; for example, 0x00030007 uses sharedSlots[3].
         int packedId = vm.intStack[--vm.intSp];
         ConfigLoader.setFlagFromStack(ScriptOps6.lookupComponent(packedId, (byte) 56),
               ModelCache6.sharedSlots[packedId >> 16],
               vm, (short) 19287);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(10159) + ')'));
      }
   }

   public static final void sendPlayerPositions(int i) {
      try {
         Socket2 socket = null;
         try {
            socket = Connector.openCacheFile(StringTable.instance.getString(22648),
                  Client2.storage.path, true, -1804643872);
            // one byte, a 2-byte count, then 6 bytes per entry
            PacketBuffer packet
                  = new PacketBuffer(Client2.entryCount * 6 + 3);
            packet.writeByte(1);
            packet.writeShort(Client2.entryCount, 16711935);
            // Only indices whose MarkerState flag is set are written, each as a 2-byte index and
            // then a 4-byte value. Both the count written above and the buffer size assume
            // entryCount equals the number of set flags.
            for (int index = 0; index < ArrayTable.values.length; index++) {
               if (MarkerState.flags[index]) {
                  packet.writeShort(index, 16711935);
                  packet.writeInt(ArrayTable.values[index], -679720276);
               }
            }
            socket.write(packet.buffer, 0, packet.position, 840147185);
         } catch (Exception exception) {
         }
         // Closing runs in its own try, so a failed open or write still reaches the timestamp
         // update and clears writePending.
         try {
            if (socket != null) {
               socket.close(746438158);
            }
         } catch (Exception exception) {
         }
         Client2.lastWriteTime = Clock.now((byte) 1);
         Client2.writePending = false;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-17555) + ')'));
      }
   }

   static final void executeScript(ScriptVm vm, int i) {
      try {
         // Picks the scope by vm.useAlternate and passes that scope's entry and owner to
         // IntCache.assignValue.
         ModelLookup lookup = (vm.useAlternate
               ? vm.alternateScope : vm.defaultScope);
         IntCache.assignValue(lookup.entry, lookup.owner,
               vm, (short) 255);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(19057) + ')'));
      }
   }
}
