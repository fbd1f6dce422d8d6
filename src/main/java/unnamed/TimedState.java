/*
 * Holds timing fields and static script-VM handlers; the constructor throws, so the class is never
 * instantiated.
 */
package unnamed;

public final class TimedState {
   static long lastTimestamp;
   static long nextTimestamp;
   static ObjectDefinition5[] scripts;
   static String label;

   TimedState() {
      throw new Error();
   }

   static final void dispatchFromStack(ScriptVm vm, byte unused) {
      try {
         // The chosen scope's entry and owner are passed with the VM to SoundController.dispatch.
         ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
         SoundController.dispatch(scope.entry, scope.owner, vm, -1057885619);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21687) + ')');
      }
   }

   static final void pushSeed(ScriptVm vm, int x) {
      try {
         // updateTime is the client tick at which the submission was last built or reset.
         vm.intStack[vm.intSp++] = vm.submission.updateTime;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16340) + ')');
      }
   }

   public static final void resetCameraState(int width, int x) {
      try {
         // Only static state is written, and width is stored without any check.
         GameState.hoverSlot = -1;
         GameState.lastSize = width;
         ModelRenderer.frameSelection = 3;
         ActionRouter.highlightFadeCounter = 100;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22319) + ')');
      }
   }
}
