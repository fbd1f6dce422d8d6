/*
 * Numbered instances carrying an int code, plus helpers that work on script state. Static
 * initialisation first creates DEFAULT and the named instances. It then fills byCode with every
 * instance OpcodeRegistry.getAllTypes returns, indexed by code. obtainFrame hands out ScriptVm
 * objects from a shared list by position.
 */
package unnamed;

public class OpCode {
   static OpCode STEP_SIZE;
   public static OpCode UP;
   public static OpCode DOWN;
   /**
    * 32 slots, so every registry code must be between 0 and 31 for class initialisation to
    * complete.
    */
   static OpCode[] byCode;
   public static OpCode LEFT;
   static OpCode RIGHT;
   public static OpCode BACK;
   static OpCode FRONT;
   public static OpCode TOP;
   public static OpCode DEFAULT = new OpCode(14, 0);
   public static OpCode BOTTOM;
   public int code;
   public static OpCode NORTH;
   static TextMetrics metrics;

   OpCode(int code, int unused) {
      this.code = code;
   }

   static final void arrayLoad(ScriptVm frame, int unused) {
      try {
         // Replaces the top int in place with the entry at that position in the frame's sorted
         // index array; stack depth is unchanged.
         frame.intStack[frame.intSp - 1] = frame.frame.getSortedIndices(-1121517922)[frame.intStack[frame.intSp - 1]];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21863) + ')');
      }
   }

   public static final void checkStateFlag(int unused) {
      try {
         // Moves to state 18 only from state 14, when isNotPaused returns false and the session is
         // not loaded.
         if(Client2.gameState == 14 && !MapLoader2.isNotPaused((byte)46) && !SessionStateCheck.isSessionLoaded(-391880689)) {
            ActionDispatcher.setGameState(18, 2092937740);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18465) + ')');
      }
   }

   static final void charTest(ScriptVm frame, int unused) {
      try {
         int codePoint = frame.intStack[--frame.intSp];
         // Pushes 1 or 0 in place of the popped code point; the char cast keeps only its low 16
         // bits.
         frame.intStack[frame.intSp++] = BaseNetworkHandler.isPrintableChar((char)codePoint, -691475600)?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18267) + ')');
      }
   }

   static final void checkCondition(ScriptVm frame, byte unused) {
      try {
         if(!MapLoader2.isNotPaused((byte)-32)) {
            ObjectFlags.resetState(-20644488);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16970) + ')');
      }
   }

   static final ScriptVm obtainFrame(int unused) {
      try {
         // Frames are reused by position, and a new one is appended only when every existing frame
         // has been handed out. Nothing here clears a reused frame.
         if(ScriptVarOps.position == ScriptVarOps.pendingList.size()) {
            ScriptVarOps.pendingList.add(new ScriptVm());
         }

         ScriptVm result = (ScriptVm)ScriptVarOps.pendingList.get(ScriptVarOps.position);
         ++ScriptVarOps.position;
         return result;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23107) + ')');
      }
   }

   static {
      UP = new OpCode(15, -1);
      DOWN = new OpCode(16, -2);
      LEFT = new OpCode(19, -2);
      STEP_SIZE = new OpCode(23, 4);
      RIGHT = new OpCode(24, -1);
      NORTH = new OpCode(26, 0);
      FRONT = new OpCode(27, 0);
      TOP = new OpCode(28, -2);
      BACK = new OpCode(29, -2);
      BOTTOM = new OpCode(30, -2);
      byCode = new OpCode[32];
      OpCode[] types = OpcodeRegistry.getAllTypes(-2004417351);

      // index every opcode by its code
      for(int i = 0; i < types.length; ++i) {
         // A later type with the same code overwrites an earlier one.
         byCode[types[i].code] = types[i];
      }

   }
}
