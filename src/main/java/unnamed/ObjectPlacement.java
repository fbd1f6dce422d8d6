/*
 * Holds one placed object's id and placement fields, with next for chaining placements into a
 * list. The instance methods make a copy or look up the definition for id. The static methods
 * reset timing state, push a script value, return the shared ConfigQuery or refresh a cached key.
 */
package unnamed;

public class ObjectPlacement {

   public int worldX;
   public int worldY;
   public int plane;
   public int size;
   public int rotation;
   public ObjectPlacement next;
   public int cacheKey;
   int id;
   public int weight;
   public byte flags;
   public int gridX;
   public int gridY;
   public int layer;
   public int tint;
   public int alpha;


   final ObjectPlacement copyWith(int newPlane, int size, int rotation, int extra) {
      try {
         // Only id and flags come from this object; the copy's world, grid, layer and other fields
         // keep their defaults, and next is null.
         return new ObjectPlacement(this.id, size, newPlane, rotation, extra, this.flags);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(381) + ')');
      }
   }

   public static final ConfigQuery getInstance(int dummy) {
      try {
         if(SharedHolder.sharedData == null) {
            // This IllegalStateException is a RuntimeException, so the catch below wraps it before
            // it leaves the method.
            throw new IllegalStateException("");
         } else {
            return SharedHolder.sharedData;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(381) + ')');
      }
   }

   static final void pushFlags(ScriptVm vm, byte dummy) {
      try {
         // The running script's flagBits value is pushed onto the integer stack.
         vm.intStack[vm.intSp++] = vm.script.flagBits;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20267) + ')');
      }
   }

   ObjectPlacement(int id, int plane, int reserved, int size, int rotation, byte flags) {
      this.id = id;
      this.plane = plane;
      this.size = size;
      this.rotation = rotation;
      this.flags = flags;
   }

   static final void resetCache(int dummy) {
      try {
         ScriptOpcodes5.frameTimestamp = -1L;
         ScriptOpcodes5.elapsedTime = 0L;
         ScriptOpcodes5.pendingSlot = -1;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10297) + ')');
      }
   }

   public final ObjectDefinition2 lookup(int dummy) {
      try {
         return EntityDefinition3.loadCachedFile(this.id, 675004457);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21430) + ')');
      }
   }

   public static final void queueCommand(int low, int high, byte dummy) {
      try {
         // The two ints form one 64-bit key with high in the upper half; for example, high 1 and
         // low 5 give 0x100000005.
         ScriptOps10.getCachedKey(19, (long)high << 32 | low).updateExpiry(-1669117818);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14619) + ')');
      }
   }
}
