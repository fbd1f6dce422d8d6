/*
 * Keeps four shared byte-valued modes (-1 to 2) and a set of static helpers that share no state
 * with them. Some helpers are script VM operations: they pop arguments from the VM's int or long
 * stack and push results onto its int or object stack. Others file a text entry into a grouped
 * list, evict four caches, return a context that is never null, or start a session. Every method
 * except the constructor catches any RuntimeException and rethrows it through
 * ErrorHelper.wrapException, with a StringTable message followed by ')'.
 */
package unnamed;

public class BlendMode2 implements Directional {

	public static BlendMode2 UNSET = new BlendMode2((byte)-1);
	public static int STATE_COUNT = 4;
	public static BlendMode2 DISABLED = new BlendMode2((byte)0);
	public static BlendMode2 ALTERNATE = new BlendMode2((byte)1);
	public static BlendMode2 ENABLED = new BlendMode2((byte)2);
	
	public byte value;
   static SincResampler resampler;

   /**
    * Returns value plus one, so UNSET (-1) gives 0 and ENABLED (2) gives 3; the argument is
    * ignored.
    */
   public final int nextValue(byte dummy) {
      try {
         return 1 + this.value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12958) + ')');
      }
   }

   @Override
   public final int getId(int dummy) {
      try {
         return this.value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(6959) + ')');
      }
   }

	BlendMode2(byte value) {
      this.value = value;
   }
	
	/**
	 * A null entry does nothing. Otherwise the entry is appended to primaryList and counted in
	 * currentDisplay. It is then added to a CountedEntryList for its label, and that list is
	 * registered with Bookmark when addEntry returns true.
	 */
	static final void cacheEntry(TextEntry entry, int guard) {
      try {
         if(entry != null) {
            ScriptState.primaryList.addLast(entry);
            ScriptState.currentDisplay++;
            CountedEntryList list = null;
            if(!entry.locked && !"".equals(entry.label)) {
               long key = entry.groupKey;
               // Walks the lists that byteCache returns for groupKey through find and then
               // findCurrent, and stops at the first whose groupName equals the label. If nothing
               // matches, list is null when the loop ends.
               for (list = (CountedEntryList)ScriptState.byteCache.find(key); list != null; list
                       = (CountedEntryList)ScriptState.byteCache.findCurrent(-1492262664)) {
                  if (list.groupName.equals(entry.label)) {
                     // A matching list throws here unless guard is above 1583252452, so callers
                     // must pass a large guard.
                     if (guard <= 1583252452) {
                        throw new IllegalStateException();
                     }
                     break;
                  }
               }

               // On a miss, a stateTable list under the same key is reused only if its groupName
               // matches the label; otherwise a new list is made. Either way the list is stored in
               // byteCache under the key and frameCounter is incremented.
               if(list == null) {
                  list = (CountedEntryList)ScriptState.stateTable.get(key);
                  if(list != null && !list.groupName.equals(entry.label)) {
                     list = null;
                  }

                  if(list == null) {
                     list = new CountedEntryList(entry.label);
                  }

                  ScriptState.byteCache.put(list, key);
                  ++ScriptState.frameCounter;
               }
            } else {
               // A locked entry, or one with an empty label, always gets a fresh list that is
               // never stored in byteCache.
               list = new CountedEntryList(entry.label);
               ++ScriptState.frameCounter;
            }

            if(list.addEntry(entry, -1961303764)) {
               Bookmark.register(list, 70180712);
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10917) + ')');
      }
   }
	
	static final void pushArrayLength(ScriptVm vm, byte dummy) {
      try {
         int encoded = vm.intStack[--vm.intSp];
         ObjectDefinition6 arrayHolder = BufferedStreamReader.sharedLog.getEntry(encoded, 245040087);
         // Pushes 0 when the holder has no varIds array, so a missing array and an empty one look
         // the same to the script.
         vm.intStack[vm.intSp++] = arrayHolder.varIds == null?0:arrayHolder.varIds.length;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19021) + ')');
      }
   }
	
	static final void pushLabel(ScriptVm vm, int dummy) {
      try {
         // The constant-pool value at the current pc is used as an index into NameTable.names. A
         // null name is pushed as "", so this op never puts null on the object stack.
         String value = NameTable.names[vm.constantPool[vm.pc]];
         if(value == null) {
            value = "";
         }

         vm.objectStack[vm.objectSp++] = value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11164) + ')');
      }
   }
	
	public static final void resetCaches(int dummy) {
      try {
         ObjectDefinition5.modelCache.evictUnused();
         ObjectDefinition5.smallCache.evictUnused();
         ObjectDefinition5.sceneCache.evictUnused();
         ObjectDefinition5.miscCache.evictUnused();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10768) + ')');
      }
   }

	public static final LocShape getCurrentContext(int dummy) {
      try {
         // Falls back to SHAPE_MINUS_2 when no context is set, so callers never receive null.
         return ClientUtil.context == null?LocShape.SHAPE_MINUS_2:ClientUtil.context;

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17353) + ')');
      }
   }

	static final void resetSoundState(int dummy) {
      try {
         ScriptOpcodes5.zeroCounter = 471358088;
         ScriptOpcodes5.activeScript = Client2.connection;
         // The first argument is true only when frameTimestamp holds the sentinel -1L.
         NodeIterator.startSession(ScriptOpcodes5.frameTimestamp == -1L, true, "", "", ScriptOpcodes5.frameTimestamp);

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23281) + ')');
      }
   }
   
   static final void invokeDialog(ScriptVm vm, int dummy) {
      try {
         int encoded = vm.intStack[--vm.intSp];
         ObjectDefinition5 entry = ScriptOps6.lookupComponent(encoded, (byte)-41);
         // The whole encoded value selects the component, and its upper 16 bits, by arithmetic
         // shift, index sharedSlots; for example 0x00050003 gives slot 5.
         int id = encoded >> 16;
         DefinitionReader.opSetText(entry, ModelCache6.sharedSlots[id], vm, -1887827595);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8996) + ')');
      }
   }
}
