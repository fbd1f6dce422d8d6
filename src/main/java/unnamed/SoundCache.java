/*
 * Hands out Definition entries by id: on a miss it reads and decodes them from a ResourceCache3
 * archive, and it keeps them in a NodeCache created with 64. Cache access locks on nodeCache and
 * archive reads lock on archive; the shown methods never hold both locks at once. The clear,
 * expire and evict methods touch only the cache. popAndRunCommand is a separate script VM
 * operation.
 */
package unnamed;

public class SoundCache {
   public static Owner sharedPool;
   NodeCache nodeCache = new NodeCache(64);
   ResourceCache3 archive;

   public final void clearCache(int unused) {
      try {
         synchronized(this.nodeCache) {
            this.nodeCache.clear();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10726) + ')');
      }
   }

   public SoundCache(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 source) {
      archive = source;
      if (this.archive != null) {
         this.archive.getChildCountOf(FieldFormat.instance.typeId, 1020653544);
      }

   }

   public final void removeCached(int id, byte unused) {
      try {
         synchronized(this.nodeCache) {
            this.nodeCache.expire(id, -2004411058);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16669) + ')');
      }
   }

   public final void resetCache(int unused) {
      try {
         synchronized(this.nodeCache) {
            this.nodeCache.evictUnused();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(25268) + ')');
      }
   }

   /**
    * When the archive returns no data, a default Definition is still built and cached, so later
    * lookups of that id skip the archive. Two threads that miss at the same time may both read and
    * decode the entry.
    */
   public final Definition loadEntry(int id, int unused) {
      try {
         Definition entry;
         synchronized(this.nodeCache) {
            entry = (Definition)this.nodeCache.get((long)id);
         }

         if (entry != null) {
            return entry;
         } else {
            byte[] data;
            synchronized(this.archive) {
               data = this.archive.readChildFile(FieldFormat.instance.typeId, id);
            }

            entry = new Definition();
            if (data != null) {
               entry.readFrom(new PacketBuffer(data), -1070488617);
            }

            synchronized(this.nodeCache) {
               this.nodeCache.put(entry, id);
               return entry;
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7436) + ')');
      }
   }

   /**
    * Pops the int flag first (1 means true), then the string from the object stack, and pushes
    * Engine2.labelIndex after the search runs.
    */
   static final void popAndRunCommand(ScriptVm vm, int unused) {
      try {
         boolean enabled = vm.intStack[--vm.intSp] == 1;
         String text = (String)vm.objectStack[--vm.objectSp];
         WidgetInfo.searchItems(text, enabled, 729356820);
         vm.intStack[vm.intSp++] = Engine2.labelIndex;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16751) + ')');
      }
   }
}
