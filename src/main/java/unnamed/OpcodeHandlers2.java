/*
 * Holds static handlers for script VM instructions on ScriptVm's int stack, plus a helper that
 * resets a loader's index arrays. Handlers pop by lowering intSp before reading and push by
 * writing at intSp, then raising it. A branch adds the constant-pool entry at pc to pc. The
 * constructor throws, so the class is never instantiated.
 */
package unnamed;

public class OpcodeHandlers2 {
   OpcodeHandlers2() {
      throw new Error();
   }

   static final void jumpIfGreater(ScriptVm vm, byte unused) {
      try {
         // Pops two ints, and the jump is taken only when the earlier-pushed value is greater.
         // Example: push 5 then 3; 5 > 3, so pc grows by constantPool[pc].
         vm.intSp -= 2;
         if(vm.intStack[vm.intSp] > vm.intStack[vm.intSp + 1]) {
            vm.pc += vm.constantPool[vm.pc];
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19516) + ')');
      }
   }

   static final void pushCompare(ScriptVm vm, int x) {
      try {
         vm.intSp -= 2;
         int left = vm.intStack[vm.intSp];
         int right = vm.intStack[vm.intSp + 1];
         // Two values are popped and one result is pushed, a net drop of one.
         vm.intStack[vm.intSp++] = NodeCache.sumCounts(left, right, true, (byte)12);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12861) + ')');
      }
   }

   static final void pushConstant(ScriptVm vm, int x) {
      try {
         vm.intStack[vm.intSp++] = IntCache.counter;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18508) + ')');
      }
   }

   static final void pushField(ScriptVm vm, int x) {
      try {
         vm.intStack[vm.intSp++] = vm.submission.argument;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10688) + ')');
      }
   }

   static final void pushLookup(ScriptVm vm, int x) {
      try {
         --vm.intSp;
         int key = vm.intStack[vm.intSp];
         // Replaces the top value with its result from computeMode, so the stack depth is
         // unchanged.
         vm.intStack[vm.intSp++] = IntState.owner2.table.computeMode(key, 1352882135);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17002) + ')');
      }
   }

   static final void clearArrays(int id, boolean x, byte unused) {
      try {
         // Does nothing when no loader is found. scratchIndexes is indexed by defaultIndexes'
         // length, so it must be at least that long.
         ModelLoader loader = ResourceLoader2.lookupCache(id, x, 1122460657);
         if(loader != null) {
            for(int i = 0; i < loader.defaultIndexes.length; ++i) {
               loader.defaultIndexes[i] = -1;
               loader.scratchIndexes[i] = 0;
            }

         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11401) + ')');
      }
   }
}
