/*
 * Keeps two bounded node caches, one of model entries and one of decoded location definitions, in
 * front of an archive that supplies the raw definition bytes. Callers fetch through getModel or
 * getObject, which build and cache an entry on a miss. clear, flush and removeEntry act on both
 * caches, each under its own lock, so they can run alongside the getters. The static methods are
 * script opcode handlers that pop their operands off a ScriptVm's stacks. Each public method
 * rethrows any RuntimeException wrapped with a message taken from StringTable.
 */
package unnamed;

public class DefinitionCache {

   ResourceCache3 archive;
   public static int instanceCount;
   NodeCache modelCache;
   /**
    * Holds up to 64 location definitions keyed by id, while the constructor gives modelCache a
    * capacity of 100.
    */
   NodeCache objectCache = new NodeCache(64);


   /**
    * Returns the cached entry for id, creating and caching a fresh PackedCache on a miss, but only
    * once its load succeeds.
    */
   public final PackedCache getModel(int id, int token) {
      try {
         synchronized(this.modelCache) {
            PackedCache entry = (PackedCache)this.modelCache.get(id);
            if(entry == null) {
               entry = new PackedCache(id);
               this.modelCache.put(entry, id);
            }

            // A failed load returns null yet leaves the entry cached, so a later call retries load
            // on that same object.
            if(!entry.load((byte)45)) {
               return null;
            } else {
               return entry;
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16099) + ')');
      }
   }

   /**
    * Drops every entry from both caches, taking each cache's lock in turn rather than both at
    * once.
    */
   public final void clear(int token) {
      try {
         synchronized(this.objectCache) {
            this.objectCache.clear();
         }

         synchronized(this.modelCache) {
            this.modelCache.clear();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(25322) + ')');
      }
   }

   /**
    * Asks both caches to evict unused entries, one after the other under each cache's own lock.
    */
   public final void flush(int token) {
      try {
         synchronized(this.objectCache) {
            this.objectCache.evictUnused();
         }

         synchronized(this.modelCache) {
            this.modelCache.evictUnused();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10660) + ')');
      }
   }

   /**
    * When no archive is given, the archive queries are skipped, but setActiveFrames still runs.
    */
   public DefinitionCache(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 archive, ResourceCache3 primary, ResourceCache3 secondary) {
      this.modelCache = new NodeCache(100);
      this.archive = archive;
      if(this.archive != null) {
         int lastIndex = this.archive.getSubCount(1196471561) - 1;
         FieldFormat.format.rangeSize((short)21776);
         this.archive.getChildCountOf(lastIndex, -1829120689);
      }

      InstructionHandlers.setActiveFrames(primary, secondary, 2, (byte)2);
   }

   /**
    * A miss reads the bytes under the archive lock, decodes them into a new LocationDefinition,
    * applies defaults and caches the result.
    */
   public final LocationDefinition getObject(int id, byte flag) {
      try {
         LocationDefinition cached;
         synchronized(this.objectCache) {
            cached = (LocationDefinition)this.objectCache.get(id);
         }

         if(cached != null) {
            return cached;
         } else {
            byte[] data;
            synchronized(this.archive) {
               data = this.archive.readChildFile(
                  FieldFormat.format.shiftValue(id, 180156567),
                  FieldFormat.format.maskValue(id, -1217474734)
               );
            }

            // The id is kept in the definition's width field, and the definition keeps a reference
            // back to this cache.
            LocationDefinition definition = new LocationDefinition();
            definition.width = id;
            definition.archive = this;
            // With no bytes for the id, the definition keeps its field defaults but is still
            // finished and cached like any other.
            if(data != null) {
               definition.decode(new PacketBuffer(data), -795902444);
            }

            definition.applyDefaults((byte)-46);

            synchronized(this.objectCache) {
               this.objectCache.put(definition, id);
            }

            return definition;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17043) + ')');
      }
   }

   public final FlagTable getOverlay(int id) {
      try {
         byte[] subBytes = readEntryBytes(IndexIds.pendingSound, FieldFormat.fileFormat, id);
         FlagTable overlay = new FlagTable();
         if(subBytes != null) {
            overlay.read(new PacketBuffer(subBytes));
         }

         return overlay;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17043) + ')');
      }
   }

   private static final byte[] readEntryBytes(ResourceCache3 cache, FieldFormat format, int id) {
      // When rangeSize reports more than one, the id is split into a group by shiftValue and a
      // child by maskValue; otherwise id is read as a child of the typeId group.
      return format.rangeSize((short)0) > 1?cache.readChildFile(format.shiftValue(id, 0), format.maskValue(id, 0)):cache.readChildFile(format.typeId, id);
   }

   /**
    * Expires the id in both caches so the next lookup rebuilds it.
    */
   public final void removeEntry(int id, byte flag) {
      try {
         synchronized(this.objectCache) {
            this.objectCache.expire(id, -208985286);
         }

         synchronized(this.modelCache) {
            this.modelCache.expire(id, -1704294236);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16603) + ')');
      }
   }

   /**
    * Pops a target id and a param id, then pushes the target's value for that param, as a String
    * on the object stack or as an int on the int stack depending on isSpecialKind.
    */
   static final void opGetParam(ScriptVm vm, int token) {
      try {
         vm.intSp -= 2;
         int targetId = vm.intStack[vm.intSp];
         int paramId = vm.intStack[vm.intSp + 1];
         Definition param = DateFormatter.stateStore.loadEntry(paramId, -1755093541);
         if(param.isSpecialKind(1883696427)) {
            vm.objectStack[vm.objectSp++] = RenderHost.platform.getDefinition(targetId).getStringParam(paramId, param.name, (short) 26472);
         } else {
            vm.intStack[vm.intSp++] = RenderHost.platform.getDefinition(targetId).getIntParam(paramId, param.size, -2143571113);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13765) + ')');
      }
   }

   /**
    * Pops three ints and joins the first two as high << 16 | low, so high 2 and low 5 give 131077,
    * then dispatches menu action 10 with an empty string.
    */
   static final void opSendMessage(ScriptVm vm, int token) {
      try {
         vm.intSp -= 3;
         int high = vm.intStack[vm.intSp];
         int low = vm.intStack[vm.intSp + 1];
         int argument = vm.intStack[vm.intSp + 2];
         String text = "";
         GameState.dispatchMenuAction(10, high << 16 | low, argument, text, -1433549098);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18325) + ')');
      }
   }

   static final boolean isModalId(int id, byte flag) {
      try {
         // Returns true only for ids 2, 3, 4, 5, 6, 1001 and 1002.
         return id != 3 && 4 != id && 5 != id && 6 != id && id != 1001 && 1002 != id?(2 == id?true:false):true;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7416) + ')');
      }
   }

}
