/*
 * Static script-VM and client-state helpers. They return the current handle, pop an int to set a
 * string argument, reset a group of client statics, queue a request packet for an environment
 * entry, and push a default int. Each helper rethrows runtime errors wrapped with its own context
 * string.
 */
package unnamed;

public abstract class InterpreterOps extends CacheBase {

  public static NotifierLoader sharedState;


  InterpreterOps() {
  }


  public static final TextEntry getHandle(int unused) {
    try {
      return AbstractStream.currentHandle;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(7767) + ')');
    }
  }


  static final void executeOp(ScriptVm vm, int unused) {
    try {
      // The popped value selects a component, and its high 16 bits select the shared slot.
      int value = vm.intStack[--vm.intSp];
      VmStackOps.setStringArgument(ScriptOps6.lookupComponent(value, (byte)-49), ModelCache6.sharedSlots[value >> 16], vm, -866344405);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(14809) + ')');
    }
  }


  public static final void resetState(int unused) {
    try {
      // Clears all five shaking flags, resets region and id markers to -1, and copies several
      // current counters into their saved fields.
      for (int slot = 0; slot < 5; ++slot) {
        Client2.cameraShaking[slot] = false;
      }
      Client2.currentRegion = -1;
      Client2.targetRegion = -1;
      EntityItem.targetHeight = 0;
      ConfigCache.count = 0;
      WidgetNode.state = 5;
      ScriptHelpers.nextId = -1;
      HintState.hintX = -1;
      Client2.activeMode = Client2.clockNow;
      GameState.labelCount = TileType.counter;
      MapObjectLookup.cursor = AbstractCanvas.counter;
      CameraSetup.lastValue = BufferType.nextId;
      EngineUtil.pendingCountC = Client2.cameraPitch;
      ModelLoader.nextRequestId = ActorUtil.frameCount;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(11096) + ')');
    }
  }


  public static final void sendLoadRequest(boolean flag, int index, byte unused) {
    try {
      // The flag picks the environment and is also sent as the packet's second byte.
      Environment env = flag ? ObjectDefinition3.environment : ChannelState.ownChannel;
      // Nothing is sent when the environment is null or the index is outside 0..count-1.
      if (env != null && index >= 0 && index < env.count) {
        ScriptOps14 entry = env.entries[index];
        // Only entries whose kind is -1 are sent.
        if (-1 == entry.kind) {
          String text = entry.text;
          StreamBuffer stream = CharInfo.getConnection((short)512);
          ViewLayout view = Transform2.createBuffer(EntityType.type92, stream.outputQueue, (byte)56);
          // The length byte counts 3 fixed bytes, one for the flag and two for the index, plus the
          // encoded text length.
          view.renderer.writeByte(3 + ColorBlend.encodedLength(text, -175153344));
          view.renderer.writeByte(flag ? 1 : 0);
          view.renderer.writeShort(index, 16711935);
          view.renderer.writeCString(text, 2135659343);
          stream.enqueue(view, (byte)-99);
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(22380) + ')');
    }
  }


  static final void pushDefault(ScriptVm vm, int unused) {
    try {
      // Pushes with no bounds check, so a full stack fails with an array index error that is
      // wrapped below.
      vm.intStack[vm.intSp++] = Client2.defaultValue;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(12456) + ')');
    }
  }
}
