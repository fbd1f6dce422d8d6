/*
 * Enum-like set of 26 static kinds, each bound to a ScriptOpcodes8 family, with a mutable level
 * starting at 1 and an optional handler. A handler is accepted only when its entry is the same
 * family object as the kind's. Static script ops pop an id and push a record time, or route a
 * component id to its slot and the component it names.
 */
package unnamed;

public class ValueKind {

  /**
   * Fixed at construction; setHandler compares against it by reference.
   */
  ScriptOpcodes8 family;
  IndexedLookup handler;
  int level;

  ValueKind(ScriptOpcodes8 family) {
    this.family = family;
    this.level = 1;
  }

  public final int getLevel(int b) {
    try {
      return level;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9566) + ')');
    }
  }

  public final IndexedLookup getHandler(int b) {
    try {
      return handler;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9466) + ')');
    }
  }

  /**
   * The IllegalArgumentException is a RuntimeException, so the catch below rethrows it wrapped.
   */
  public final void setHandler(IndexedLookup handler, int b) {
    try {
      if (handler.getEntry(1056235095) != this.family)
        throw new IllegalArgumentException();
      else
        this.handler = handler;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9460) + ')');
    }
  }

  /**
   * Stores any int without range checks.
   */
  public final void setLevel(int level, int b) {
    try {
      this.level = level;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8388) + ')');
    }
  }

  /**
   * Builds a new array on each call, in this order rather than declaration order: kindQ comes
   * right after KIND_Q, though it is declared last.
   */
  public static final ValueKind[] values(int b) {
    try {
      return new ValueKind[]{KIND_R, KIND_Z, KIND_C, KIND_A, KIND_B, KIND_F, KIND_J, KIND_I, KIND_S, KIND_D, KIND_E, KIND_G, KIND_L, KIND_K, KIND_H, KIND_M, KIND_N, KIND_O, KIND_P, KIND_U, KIND_T, KIND_Q, kindQ, KIND_V, KIND_W, KIND_X};
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9560) + ')');
    }
  }

  public static ValueKind KIND_R = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_Z = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_C = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_A = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_B = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_F = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_J = new ValueKind(ScriptOpcodes8.secondaryInstance);
  public static ValueKind KIND_I = new ValueKind(ScriptOpcodes8.instance);

  public static ValueKind KIND_S = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_D = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_E = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_G = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_L = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_K = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_H = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_M = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_N = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_O = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_P = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_U = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_T = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_Q = new ValueKind(ScriptOpcodes8.primaryInstance);
  public static ValueKind KIND_V = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_W = new ValueKind(ScriptOpcodes8.instance);
  public static ValueKind KIND_X = new ValueKind(ScriptOpcodes8.tertiaryInstance);
  public static ValueKind kindQ = new ValueKind(ScriptOpcodes8.instance);

  /**
   * Pushes the found record's updateTime, or -1 when no record exists for the popped id.
   */
  static final void pushKindOrdinal(ScriptVm vm, int i) {
    try {
      Submission record;
      int result;

      int id = vm.intStack[--vm.intSp];
      record = PacketCodec.getRecord(id, 431272670);
      result = -1;
      if (record != null) {
        result = record.updateTime;
      }

      vm.intStack[vm.intSp++] = result;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(17499) + ')');
    }
  }

  static final void invokeKindAction(ScriptVm vm, byte b) {
    try {
      int componentId;

      componentId = vm.intStack[--vm.intSp];

      // The high 16 bits pick the shared slot while the full id finds the component: 327683 >> 16
      // is slot 5.
      NodeTable.invokeNode(ScriptOps6.lookupComponent(componentId, (byte) 57), ModelCache6.sharedSlots[componentId >> 16], vm, (byte) -76);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19314) + ')');
    }
  }

  static final void invokeKindSecondary(ScriptVm vm, int i) {
    try {
      int componentId;

      // Same split as invokeKindAction: componentId >> 16 picks the slot.
      componentId = vm.intStack[--vm.intSp];
      // The same pair goes to the string-param setter instead of the node invoker.
      Bounds2.setStringParam(ScriptOps6.lookupComponent(componentId, (byte) 74), ModelCache6.sharedSlots[componentId >> 16], vm, 39715579);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10534) + ')');
    }
  }
}
