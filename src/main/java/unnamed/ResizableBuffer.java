/*
 * A buffer subclass with a per-instance frame counter and a capacity field starting at 4096. It
 * also holds two static helpers: one pushes DetailSettings.enabled onto a script stack as 1 or 0,
 * and one sorts parallel arrays.
 */
package unnamed;

public class ResizableBuffer extends AbstractBuffer {

	int frameCounter = 0;
	static int globalCounter = 0;
	static int maxBufferSize = 4096;
	int bufferCapacity = 4096;

   public ResizableBuffer() {
      super(1, true);
   }
   
   static final void pushHighDetailFlag(ScriptVm vm, byte dummy) {
      try {
         vm.intStack[vm.intSp++] = DetailSettings.enabled?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21809) + ')');
      }
   }
   
   public static final void sortByKeys(String[] keys, int[] ids, int dummy) {
      try {
         // Passes the whole inclusive range 0..length-1; an empty keys array gives the range
         // 0..-1.
         ColorPalette.sortRange(keys, ids, 0, keys.length - 1, 31286072);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(14248) + ')');
      }
   }
}
