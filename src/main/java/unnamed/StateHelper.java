/*
 * Static helpers for script state: advancing the current animation type, a fixed four-state list,
 * setting a definition's model from the stack, a debug flush, and a default definition lookup. The
 * constructor throws, so the class is never instantiated.
 */
package unnamed;

public class StateHelper {
  static AbstractTextRenderer sharedMap;
  static RasterContext sharedNode;
  static NodeRing2 sharedList = new NodeRing2();

  StateHelper() {
    throw new Error();
  }

  /**
   * Advances currentState to the next animation type by index and stays on the last one: with 4
   * types, index 2 moves to 3 and index 3 stays. It returns 100 whenever it does not throw.
   */
  static final int advanceCounter(int b) {
    try {
      int i;

      i = TileRenderer3.currentState.index;
      if (i < ScriptState2.animationTypes.length - 1) {
        TileRenderer3.currentState = ScriptState2.animationTypes[i + 1];
      }

      return 100;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9946) + ')');
    }
  }

  /**
   * Returns a new four-element array on each call; TileRenderer3 sizes its values array from this
   * length.
   */
  public static final BlendMode2[] buildToggleStates(byte b) {
    try {
      return new BlendMode2[]{BlendMode2.ALTERNATE, BlendMode2.UNSET, BlendMode2.ENABLED, BlendMode2.DISABLED};
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(6947) + ')');
    }
  }

  /**
   * Pops the model id and sets model type 6, dropping any previous modelData.
   */
  static final void applyState(ObjectDefinition5 def, EntityGroup group, ScriptVm vm, int i) {
    try {
      def.modelType = 6;
      def.modelData = null;
      def.modelId = vm.intStack[--vm.intSp];
      // The animation loads only when slot is -1 and the group is not shared.
      if (-1 == def.slot && group.isShared == false) {
        ScriptOperand.loadAnimation(def.id, 1613777968);
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(13476) + ')');
    }
  }

  /**
   * Does nothing unless the debug overlay flag is set.
   */
  static final void runDebugHook(ScriptVm vm, int i) {
    try {
      {
        if (Client2.debugOverlayEnabled) {
          DebugOverlay.instance.flush(-1732158505);
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(21802) + ')');
    }
  }

  public static final EntityDefinition2 getDefaultDefinition(byte b) {
    try {
      return PackedIndex.lookupPending(WorldInfo.defaultServer.id, (byte) 52);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19841) + ')');
    }
  }
}
