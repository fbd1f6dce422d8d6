/*
 * Caches decoded FrameSet objects by id on top of a data store, using two NodeCache instances of
 * capacity 64 and 60, each guarded by locking on itself. A lookup first checks the model cache,
 * then reads the entry from the data store under that store's lock, decodes it and caches it.
 * Flush, clear and remove act on both caches, while setting the cache level empties only the
 * temporary one. Static script operations alongside pop operands from, and push results onto, a
 * ScriptVm's int stack.
 */
package unnamed;

public class ModelCache6 {

   ResourceCache3 dataStore;
   ResourceCache3 indexStore;
   NodeCache modelCache;
   NodeCache tempCache;
   int cacheLevel;
   protected static SharedCache sharedCache;
  public static EntityGroup[] sharedSlots;
   static int sharedCount;

    {
      // Runs before any constructor body, so both caches exist before the stores are assigned.
      this.modelCache = new NodeCache(64);
      this.tempCache = new NodeCache(60);
   }

    public final void flushCaches(int unused) { try {
      synchronized(this.modelCache) {
         this.modelCache.evictUnused();
      }

      synchronized(this.tempCache) {
         this.tempCache.evictUnused();
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10666) + ')');
   }
 }

    // Serves a cached entry first, otherwise decodes it from the data store and caches it
    public final FrameSet loadModelById(int id, int unused) { try {
   FrameSet frames;
   synchronized(this.modelCache) {
      frames = (FrameSet)this.modelCache.get((long)id);
   }

   if(frames != null) {
      return frames;
   } else {
      byte[] data;
      synchronized(this.dataStore) {
         // The store file and child indices are both derived from id through FieldFormat. The
         // cache lock is not held here, so two threads that miss together may each decode the same
         // id.
         data = this.dataStore.readChildFile(FieldFormat.instance.shiftValue(id, -880627246), FieldFormat.instance.maskValue(id, -2138953670));
      }

      frames = new FrameSet();
      frames.owner = this;
      frames.id = id;
      // Missing data still yields an undecoded FrameSet, which is cached and returned like any
      // other.
      if(data != null) {
         frames.decode(new PacketBuffer(data), (byte) -38);
      }

      synchronized(this.modelCache) {
         this.modelCache.put(frames, id);
         return frames;
      }
   }
    } catch (RuntimeException e) {
       throw ErrorHelper.wrapException(e, StringTable.instance.getString(24665) + ')');
    }
}

    public final void clearCaches(int unused) { try {
   synchronized(this.modelCache) {
      this.modelCache.clear();
   }

   synchronized(this.tempCache) {
      this.tempCache.clear();
   }
    } catch (RuntimeException e) {
       throw ErrorHelper.wrapException(e, StringTable.instance.getString(25316) + ')');
    }
  }

    public final void removeCached(int id, int unused) { try {
      synchronized(this.modelCache) {
         this.modelCache.expire(id, -465863614);
      }

      synchronized(this.tempCache) {
         this.tempCache.expire(id, -1017728103);
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16609) + ')');
   }
 }

    public final void setCacheLevel(int level, int unused) { try {
      this.cacheLevel = level;
      synchronized(this.tempCache) {
         this.tempCache.clear();
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1535) + ')');
   }
 }

    public static final AppState getSharedIndex(byte unused) { try {
      return GameApplet.currentState;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23341) + ')');
   }
 }
    public ModelCache6(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 dataStore, ResourceCache3 indexStore) {
      this.dataStore = dataStore;
      this.indexStore = indexStore;
      // If the store reports no sub entries, lastIndex is -1.
      int lastIndex = this.dataStore.getSubCount(1921321046) - 1;
      FieldFormat.instance.rangeSize((short)3745);
      this.dataStore.getChildCountOf(lastIndex, -1103317672);
   }

   static final void runScript(ScriptVm state, int unused) { try {
      ModelLookup frame = state.useAlternate ? state.alternateScope : state.defaultScope;
      ScriptWidgetOps.opSetText(frame.entry, frame.owner, state, (byte) -85);
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(17218) + ')');
   }
 }

   static final void setBoolOperand(ObjectDefinition5 definition, EntityGroup group, ScriptVm state, int unused) { try {
      // Only a popped value of exactly 1 enables; 0, 2 or -1 all disable.
      definition.enabled = state.intStack[--state.intSp] == 1;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(18164) + ')');
   }
 }

   static final void pushSetting(ScriptVm state, int unused) { try {
      state.intStack[state.intSp++] = IntState.owner2.tierSlot.getLevel(-369768513);
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(13137) + ')');
   }
 }

   static final void pushArrayElement(ScriptVm state, int unused) { try {
      // Pops two operands: the lower slot holds the entry index and the upper one the element
      // position. With [..., 5, 3] on top, index is 5 and element is 3, and values[3] of entry 5
      // replaces the 5.
      state.intSp -= 2;
      int index = state.intStack[state.intSp];
      int element = state.intStack[state.intSp + 1];
      state.intStack[state.intSp++] = RasterContext.sharedStore.get(index, 2021332528).values[element];
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19200) + ')');
   }
 }


}
