/*
 * Cache node carrying one int and one string operand. It also holds static helpers that push
 * ScriptHelpers3.isReady onto the script int stack as 1 or 0, and that replace literal text.
 */
package unnamed;

public class ScriptCommands extends CacheNode {
   ScriptCommands() {
   }

   static final void pushDebugFlag(ScriptVm vm, int i) {
      try {
         vm.intStack[vm.intSp++] = ScriptHelpers3.isReady ? 1 : 0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13011) + ')');
      }
   }

   int intOperand;
   String stringOperand;

   static final String replaceAll(String input, String search, String replacement, int i) {
      try {
         int index = input.indexOf(search);

         // Searching resumes after the inserted text, so a replacement containing the search
         // string is not replaced again: "aXbX" with X to XX gives "aXXbXX".
         while (index != -1) {
            input = input.substring(0, index) + replacement + input.substring(index + search.length());
            index = input.indexOf(search, index + replacement.length());
         }

         return input;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1035) + ')');
      }
   }
}
