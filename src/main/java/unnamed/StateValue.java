/*
 * A ScriptOperand whose computeMode and readValue both return 1. applyState stores the state and
 * getState returns it, while normalizeState replaces any value other than 0 or 1 with readValue's
 * result.
 */
package unnamed;

public class StateValue extends ScriptOperand {
   /**
    * activeState and idleState hold 1 and 0, the two values normalizeState leaves unchanged.
    */
   public static int activeState = 1;
   public static int idleState = 0;

   @Override
   final void applyState(int state, int dummy) {
      try {
         this.state = state;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2525) + ')');
      }
   }

   public StateValue(ScriptContext context) {
      super(context);
   }

   @Override
   final int computeMode(int arg, int dummy) {
      return 1;
   }

   public StateValue(int value, ScriptContext context) {
      super(value, context);
   }

   public final void normalizeState(int dummy) {
      try {
         // Example: state 5 becomes 1, while 0 and 1 are kept.
         if(this.state != 1 && this.state != 0) {
            this.state = this.readValue(-325765278);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2218) + ')');
      }
   }

   public final int getState(int dummy) {
      try {
         return this.state;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(25075) + ')');
      }
   }

   @Override
   final int readValue(int dummy) {
      return 1;
   }
}
