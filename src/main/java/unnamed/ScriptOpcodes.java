/*
 * Base for a renderable decoded from a buffer as an id, a width and a depth, whose readiness
 * depends on the frame set for that id and the models of its frame. The rest are static script-VM
 * handlers that pop operands, act on widgets, definitions or loaders, and push results. Pops
 * decrement the stack pointer before reading; pushes write before incrementing.
 */
package unnamed;

public abstract class ScriptOpcodes extends RenderableBase {

  int depth;
  int width;
  int id;

  ScriptOpcodes(PacketBuffer buffer) {
    super(buffer);
    // The superclass reads its data first, then two unsigned shorts and one unsigned byte follow
    // in this order.
    this.id = buffer.readUnsignedShort();
    this.width = buffer.readUnsignedShort();
    this.depth = buffer.readUnsignedByte();
  }

  @Override
  final boolean isReady(int packed) {
    try {
      FrameSet frameSet = ScriptNode.scriptRegistry.loadModelById(this.id, -2111155708);
      // The non-short-circuit & fetches the scene object and checks its models even when the frame
      // set is not loaded.
      return frameSet.isLoaded((byte) 51) & WeakCache.activeScene.getObject(frameSet.frameId, (byte) 13).allModelsLoaded(1053460676);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12372) + ')');
    }
  }

  static final void setBooleanField(ObjectDefinition5 widget, EntityGroup context, ScriptVm state, int i) {
    try {
      // Only an exact 1 sets the flag; any other value clears it.
      widget.scriptFlag = state.intStack[--state.intSp] == 1;
      LocalizedText.markRegionDirty(widget, 564764353);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(12181) + ')');
    }
  }

  public static final void closeHandle(int i) {
    try {
      // -1 means nothing pending; the value is loaded once and reset so repeated calls do nothing.
      if (LoadingLayout.sharedFlag != -1) {
        InterfaceLoader.load(LoadingLayout.sharedFlag, -1, -1, false, 225660373);
        LoadingLayout.sharedFlag = -1;
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1255) + ')');
    }
  }

  static final void getArrayLength(ScriptVm state, int i) {
    try {
      int arrayId = state.intStack[--state.intSp];
      String key = (String)state.objectStack[--state.objectSp];
      ResourceEntry resource;
      // An id of -1 and a definition whose type is not 's' both throw, and the catch wraps them
      // like any other failure.
      if (-1 == arrayId) {
        throw new RuntimeException();
      } else {
        resource = SettingDefaults.definitions.get(arrayId, 1528209569);
        if ('s' != resource.type) {
          throw new RuntimeException();
        } else {
          int[] arrayData = resource.lookup(key, (short) 19209);
          int length = 0;
          // A key with no array pushes 0, the same as an empty array.
          if (arrayData != null) {
            length = arrayData.length;
          }

          state.intStack[state.intSp++] = length;
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(7819) + ')');
    }
  }

  static final void runScriptHandler(ScriptVm state, int key) {
    try {
      ModelLookup ctx = state.useAlternate ? state.alternateScope : state.defaultScope;
      ScriptOps12.opCheckFlag(ctx.entry, ctx.owner, state, 845844637);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(11326) + ')');
    }
  }

  static final void pushFieldValue(ScriptVm state, int i) {
    try {
      int value = state.intStack[--state.intSp];
      ObjectDefinition5 widget = ScriptOps6.lookupComponent(value, (byte) -23);
      // The popped component id is replaced by that component's scriptValue.
      state.intStack[state.intSp++] = widget.scriptValue;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(21734) + ')');
    }
  }

  static final void pushCount(ScriptVm state, int i) {
    try {
      // Pushes without popping, so the int stack grows by one.
      state.intStack[state.intSp++] = state.frame.count;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19805) + ')');
    }
  }
}
