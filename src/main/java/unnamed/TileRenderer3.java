/*
 * Renderable step built from a packet that either sets a target path on one actor or applies a
 * single mask to it. The constructor reads fields in packet order; update applies them, and
 * isReady reports whether the scene object for fillValue has loaded all its models. Static helpers
 * build pooled layouts, look up cached default indexes, set bits for scripts and print debug text.
 */
package unnamed;

import java.util.Arrays;

public class TileRenderer3 extends RenderableBase {

  /**
   * Index into AnimationSet2.actors that update resolves.
   */
  int actorIndex;
  /**
   * Nullable smart value read from the packet, copied into every entry of values.
   */
  int fillValue;
  /**
   * Zero selects the path branch in update; any other value is used as a mask.
   */
  int appendValue;
  int[] values;
  /** Group id that ScriptHandlers.loadConfigIds looks up by name: the clan member sprites that ErrorHelper.loadModels loads. */
  static int counterStatic;
  static AnimationType currentState;
  public static ResourceCache3 resourceCache;
  static String labelText;
  public static CommandHandler[] commandHandlers;

  /**
   * With appendValue 0 the actor gets the values path; otherwise it gets one-element mask arrays
   * of fillValue, 0 and appendValue.
   */
  @Override
  public final void update(int b) {
    try {
      {
        Actor actor;
        actor = AnimationSet2.actors[actorIndex].getModel(1714980357);

        if (appendValue == 0) {
          GameStateController.setTargetPath(actor, values, 0, false, (byte) 11);
        } else {
          SkinLoader.applyMasks(actor, new int[]{fillValue}, new int[1], new int[]{appendValue}, 1644064563);
        }

      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12485) + ')');
    }
  }

  @Override
  final boolean isReady(int b) {
    try {
      return WeakCache.activeScene.getObject(fillValue, (byte) 111).allModelsLoaded(1778758091);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1029) + ')');
    }
  }

  /**
   * Fields must be read in this order to match the packet: actorIndex, the fill smart, then the
   * append int. A fill of 7 gives values [7,7,7,7].
   */
  TileRenderer3(PacketBuffer buffer) {
    super(buffer);

    this.actorIndex = buffer.readUnsignedShort();

    values = new int[StateHelper.buildToggleStates((byte) -63).length];

    fillValue = buffer.readSmartNullable(1235052657);
    Arrays.fill(this.values, 0, this.values.length, fillValue);
    appendValue = buffer.readInt(72);

  }

  /**
   * Resets a pooled layout's settings and slot and gives it a new BitReader built with 5000.
   */
  public static final ViewLayout createLayout(int b) {
    try {
      ViewLayout layout;
      layout = ResourceArchive.takeFromPool((byte) -12);
      layout.settings = null;
      layout.slot = 0;
      layout.renderer = new BitReader(5000);
      return layout;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10103) + ')');
    }
  }

  /**
   * Returns -1 when no loader exists or cacheId is outside its default indexes: with 10 entries,
   * cacheId 10 or -1 both give -1.
   */
  public static final int lookupValue(int primaryId, int cacheId, boolean priority, int bid) {
    try {
      ModelLoader loader;

      loader = ResourceLoader2.lookupCache(primaryId, priority, 692761742);

      if (loader == null) {
        return -1;
      } else {
        if (cacheId < 0 || cacheId >= loader.defaultIndexes.length) {
          return -1;
        }

        return loader.defaultIndexes[cacheId];
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(16283) + ')');
    }
  }

  /**
   * Pops value and then bit (bit was pushed last) and pushes value with that bit set: 4 and 0 push
   * 5. Java uses only the low 5 bits of the shift count, so bit 33 acts as bit 1.
   */
  static final void pushBitSet(ScriptVm vm, byte b) {
    try {
      {
        vm.intSp -= 2;
        int value = vm.intStack[vm.intSp];
        int bit = vm.intStack[1 + vm.intSp];
        vm.intStack[vm.intSp++] = value | 1 << bit;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10796) + ')');
    }
  }

  /**
   * Swaps one string-table text for another in the message before printing it with a prefix.
   */
  static final void printDebug(String message, byte b) {
    try {
      message = ScriptCommands.replaceAll(message, StringTable.instance.getString(1023), StringTable.instance.getString(1027), -2025331206);
      System.out.println(StringTable.instance.getString(1015) + message);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1029) + ')');
    }
  }
}
