/*
 * Script operand whose state depends on two conditions: the owner's togglePrimary value and the
 * target id reported by the owner's cache. computeMode and updateState both treat a togglePrimary
 * value of 3 or 5, together with a target id of at least 2, as the enabled case. applyState stores
 * a value directly and getState returns it unchanged. The static handlers push values read from
 * global client state onto a ScriptVm int stack.
 */
package unnamed;

public class ScriptConditions extends ScriptOperand {
  static int idleMode = 0;
  public static int defaultMode = 1;
  @Override
  final int computeMode(int modeParam, int lengthParam) {
    try {
      if(modeParam == 0) {
         return 1;
      } else if(owner.getCache(418090537).getTargetId(-1812955720) < 2) {
         return 3;
      } else {
         int mode = owner.togglePrimary.getCurrentValue(-1873124082);
         return (3 == mode || mode == 5) ? 1 : 3;
      }
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2581) + ')');
   }
  }
  public ScriptConditions(int id, ScriptContext context) {
    super(id, context);
  }
  @Override
  final int readValue(int dummy) {
    try {
      int mode = this.owner.togglePrimary.getCurrentValue(-526925738);
      return (3 == mode || mode == 5)?0:0;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2026) + ')');
   }
  }
  public ScriptConditions(ScriptContext context) {
      super(context);
  }
  @Override
  final void applyState(int value, int unused) {
    try {
      this.state = value;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2380) + ')');
   }
  }
  static final void pushSoundFlag(ScriptVm vm, int dummy) {
    try {
      // Converts the setting into a boolean-style int: exactly 1 pushes 1, and any other value
      // pushes 0.
      vm.intStack[vm.intSp++] = IntState.owner2.state.getValue(1918406179) == 1?1:0;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(21002) + ')');
   }
  }
  static final void pushPlayerStats(ScriptVm vm, short dummy) {
    try {
      // Pops one int and applies it to the loader first, then pushes the three player coordinates
      // truncated to int, so the third coordinate ends up on top.
      TimeFormat.applyState((SceneLocation)vm.loader, vm.intStack[--vm.intSp], (byte)14);
      vm.intStack[vm.intSp++] = (int)Client2.playerPos[0];
      vm.intStack[vm.intSp++] = (int)Client2.playerPos[1];
      vm.intStack[vm.intSp++] = (int)Client2.playerPos[2];
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13773) + ')');
   }
  }
  /**
   * Forces state to 0 when either condition fails; after those checks, only a state other than 0
   * or 1 is replaced by readValue's result.
   */
  public final void updateState(int dummy) {
    try {
      int mode = this.owner.togglePrimary.getCurrentValue(-1349986924);
      if(mode != 3 && mode != 5) {
         this.state = 0;
      }

      if(this.owner.getCache(-1562535742).getTargetId(1164174081) < 2) {
         this.state = 0;
      }

      if(this.state != 0 && 1 != this.state) {
         this.state = this.readValue(-1276944402);
      }
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2019) + ')');
   }
  }
  public final int getState(byte unused) {
    try {
      return this.state;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1764) + ')');
   }
  }
  static AbstractStream pendingRenderState;
}
