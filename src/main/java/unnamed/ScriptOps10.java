/*
 * Static script-VM handlers that set fields on an ObjectDefinition5 from popped values or push
 * client state, plus a lookup that finds or creates a LinkableEntry in a shared cache. The
 * instance fields are counters and flags that none of these static methods read or write.
 */
package unnamed;

public class ScriptOps10 {
  int pendingFrames;
  int scrollOffset;
  boolean dirty;
  ScriptOps10() {
  }
  int frameTimer;
  boolean hidden;
  static final void flushQueue(ScriptVm vm, byte dummy) {
    try {
      EntityDefinition3.fadeBrightness(-283526771);
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(12259) + ')');
   }
  }
  /**
   * Pops one int into definition.colour. The slot is reset only for a definition with slot -1
   * whose group is not shared.
   */
  static final void popTarget(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte dummy) {
    try {
      definition.colour = vm.intStack[--vm.intSp];
      LocalizedText.markRegionDirty(definition, 230725327);
      if(definition.slot == -1 && !group.isShared) {
         ConfigSlot.refresh(definition.id, (byte)-11);
      }
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18398) + ')');
   }
  }
  static final void pushCurrentItem(ScriptVm vm, short dummy) {
    try {
      // Pushes -1 when no resources object exists, and otherwise pushes its state.
      if(AbstractCanvas.resources == null) {
         vm.intStack[vm.intSp++] = -1;
      } else {
         vm.intStack[vm.intSp++] = AbstractCanvas.resources.state;
      }
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13346) + ')');
   }
  }
  static final void popAndDispatch(ScriptVm vm, int dummy) {
    try {
      TimedState.resetCameraState(vm.intStack[--vm.intSp], -1700743284);
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22312) + ')');
   }
  }
  /**
   * Follows the same pop, trim and format sequence as the other string setters but stores the
   * result in text; the string loses one character only when BoundingBox.readIntArray returns
   * non-null.
   */
  static final void storeStringValue(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte dummy) {
    try {
      String text = (String)vm.objectStack[--vm.objectSp];
      if(BoundingBox.readIntArray(text, vm, -1037591394) != null) {
         text = text.substring(0, text.length() - 1);
      }

      definition.text = TextFormatter.format(text, vm, -2046058202);
      definition.dirty = true;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10039) + ')');
   }
  }
  static int lastIndex;
  /**
   * The lookup key places type in the top 8 bits above key, so type 2 and key 5 give
   * 0x0200000000000005; any key bits at position 56 or above are ORed with the type bits. On a
   * miss a new entry is created and stored under node.key, so a later find hits only if that key
   * equals the composite one.
   */
  static final LinkableEntry getCachedKey(int type, long key) {
    try {
      LinkableEntry node = (LinkableEntry) LinkableEntry.nodeCache.find((long) type << 56 | key);
      if (node == null) {
         node = new LinkableEntry(type, key);
         LinkableEntry.nodeCache.put(node, node.key);
      }

      return node;
   } catch (RuntimeException exception) {
      throw ErrorHelper.wrapException(exception, StringTable.instance.getString(8971) + ')');
   }
  }
}
