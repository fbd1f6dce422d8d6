/*
 * Static helpers: a script op that pushes a local object, a null-tolerant copy of a short array,
 * and a loader that fills a shared slot once and records success in a flag array. Each method
 * rethrows runtime failures wrapped with a message from the string table.
 */
package unnamed;

public class ArrayUtil {
   static SlotType cache;
   public static int defaultCount = 6;

   static final void pushLocalVar(ScriptVm vm, byte dummy) {
      try {
         // The local index is read from the constant pool at pc, and pc is not advanced here;
         // objectSp is post-incremented, so it ends one past the pushed value.
         vm.objectStack[vm.objectSp++] = vm.objectLocals[vm.constantPool[vm.pc]];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8846) + ')');
      }
   }

   /**
    * Throws on every call, so the class is used only through its static members.
    */
   ArrayUtil() {
      throw new Error();
   }

   public static final short[] copyShorts(short[] source, int dummy) {
      try {
         if(source == null) {
            return null;
         } else {
            short[] copy = new short[source.length];
            System.arraycopy(source, 0, copy, 0, source.length);
            return copy;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(24010) + ')');
      }
   }

   public static final boolean ensureLoaded(int id, int[] keys, int dummy) {
      try {
         // A set flag short-circuits later calls. On failure the flag stays clear, so the load
         // is retried, and the slot is overwritten with the null result.
         if(PathFlagger.flagSet[id]) {
            return true;
         } else {
            // The slot's current contents are passed to load, and its result replaces them.
            ModelCache6.sharedSlots[id] = ByteUnpacker.load(id, keys, ModelCache6.sharedSlots[id], false, (byte)3);
            if(ModelCache6.sharedSlots[id] == null) {
               return false;
            } else {
               PathFlagger.flagSet[id] = true;
               return true;
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23113) + ')');
      }
   }
}
