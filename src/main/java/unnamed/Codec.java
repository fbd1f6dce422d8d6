/*
 * Builds an integer hash map once from an array, mapping each value to its position, and looks
 * values up by linear probing. The table stores key and position in adjacent pairs, and a position
 * of -1 marks an empty slot. The static helpers are separate: each wraps one call, such as popping
 * a component id from a script VM, pushing the cache directory path, or marking a cached entry
 * pending.
 */
package unnamed;

public class Codec {
   int[] table;
   public static String label;

   public final int lookup(int key, int unused) {
      try {
         // The table holds two ints per slot, so half its length is the slot count, which is a
         // power of two, and the mask wraps the probe. The constructor always leaves empty slots,
         // so the probe reaches a -1 before it runs out of keys. With a repeated value, the first
         // insertion sits earlier on the probe path, so its position is returned.
         int mask = (this.table.length >> 1) - 1;

         int slot;
         for(slot = key & mask; this.table[slot + slot + 1] != -1; slot = mask & slot + 1) {
            if(key == this.table[slot + slot]) {
               return this.table[slot + slot + 1];
            }
         }

         return -1;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(3132) + ')');
      }
   }

   public Codec(int[] values) {
      // open-addressing table sized to the smallest power of two above 1.5 times the value count
      int size;
      // For 4 values the bound is 4 + 2 = 6, so size doubles 1, 2, 4 and stops at 8, giving 16
      // ints.
      for(size = 1; size <= (values.length >> 1) + values.length; size <<= 1) {
         ;
      }

      this.table = new int[size + size];

      for(int i = 0; i < size + size; ++i) {
         this.table[i] = -1;
      }

      for(int i = 0; i < values.length; ++i) {
         int slot = values[i] & size - 1;

         while(this.table[slot + slot + 1] != -1) {
            slot = slot + 1 & size - 1;
         }

         this.table[slot + slot] = values[i];
         this.table[slot + slot + 1] = i;
      }

   }

   static final int mapTransparent(int color, byte unused) {
      try {
         // Only the single colour value 16711935 maps to -1. Every other colour goes through the
         // HSL conversion.
         return color == 16711935?-1:Connector.rgbToHsl(color, (byte)-114);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(24234) + ')');
      }
   }

   static final void executeComponent(ScriptVm vm, int unused) {
      try {
         int id = vm.intStack[--vm.intSp];
         // The popped id serves twice: whole, it finds the component, and its upper 16 bits select
         // the shared slot.
         ComponentBase.execute(ScriptOps6.lookupComponent(id, (byte)-23), ModelCache6.sharedSlots[id >> 16], vm, 970111404);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17010) + ')');
      }
   }

   static final void pushCacheDirectory(ScriptVm vm, int unused) {
      try {
         vm.objectStack[vm.objectSp++] = MapDefinitions.getCacheDirectory(-1872384633).toString();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21788) + ')');
      }
   }

   public static final void setPool(ResourceCache3 cache, byte unused) {
      try {
         ObjectDefinition2.pool = cache;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(3132) + ')');
      }
   }

   static final void scheduleEntry(int id, int depth, byte unused) {
      try {
         LinkableEntry entry = ScriptOps10.getCachedKey(12, id);
         // The entry is marked pending before its depth is set.
         entry.markPending((byte)78);
         entry.depth = depth;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11642) + ')');
      }
   }
}
