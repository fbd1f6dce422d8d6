/*
 * Builds a bit set of flags for one or two tiles picked from packed ids, with static helpers for
 * script ops and number formatting. addStep resolves each tile's definition through a
 * DefinitionCache, ORs in flags from the builder and tile tests, and latches ready; reset clears
 * the latch, flags and both zones so the next addStep reads again. formatNumber groups digits and
 * wraps them in color and suffix markup.
 */
package unnamed;

public class PathFlagger {

  PackedCache zone;
  int tileIndex;
  boolean ready = false;
  int tileIndex2;
  PackedCache zone2;
  int flags;
  static int counter;
  static boolean[] flagSet;

  /**
   * Once ready is set this returns true without reading anything, until reset clears it. It
   * returns false when index is past the end of packedIds or no definition exists for the upper
   * bits.
   * Flags are only ever ORed in.
   */
  final boolean addStep(DefinitionCache source, LocationDefinition builder, int index, int nextIndex, int[] packedIds, byte i) {
    try {
      if (ready) {
        return true;
      }
      if (index >= packedIds.length) {
        return false;
      }
      // Upper 16 bits select the definition, lower 16 bits the tile within it
      tileIndex = packedIds[index];
      zone = source.getModel(tileIndex >> 16, -2028006412);
      tileIndex &= 65535;
      // tileIndex and zone are already overwritten when this returns false, so a failed step
      // leaves them set.
      if (zone == null) {
        return false;
      }
      // The second tile is read only for low-priority builders. A nextIndex of -1 means there is no
      // second tile.
      if (builder.lowPriority && nextIndex != -1 && nextIndex < packedIds.length) {
        // If this branch is skipped, zone2 keeps any value from an earlier step; only reset clears
        // it.
        tileIndex2 = packedIds[nextIndex];
        zone2 = source.getModel(tileIndex2 >> 16, -1623469578);
        tileIndex2 &= 65535;
      }
      if (builder.isObstruct) {
        // Flag 512 comes from the builder alone, 128, 256 and 1024 from the tile tests; an
        // obstructing builder with a self-shaded tile ends at 512 | 128 | 32 = 672.
        this.flags |= 512;
      }
      if (zone.hasSelfShaded(tileIndex, (byte) -4)) {
        this.flags |= 128;
      }
      if (zone.hasTextured(tileIndex, -460356399)) {
        this.flags |= 256;
      }
      if (zone.hasShadowed(tileIndex, (byte) -54)) {
        this.flags |= 1024;
      }
      if (zone2 != null) {
        if (zone2.hasSelfShaded(tileIndex2, (byte) 9)) {
          this.flags |= 128;
        }
        if (zone2.hasTextured(tileIndex2, -460356399)) {
          this.flags |= 256;
        }
        if (zone2.hasShadowed(tileIndex2, (byte) 7)) {
          this.flags |= 1024;
        }
      }
      // Set on each successful step, so a ready flagger never has flags of 0.
      this.flags |= 32;
      ready = true;
      return true;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16119) + ')');
    }
  }

  final void reset(int i) {
    try {
      ready = false;
      // tileIndex and tileIndex2 are left as they were; they are rewritten before use on the next
      // addStep.
      this.flags = 0;
      zone2 = null;
      zone = null;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(12162) + ')');
    }
  }

  PathFlagger() {
  }

  static final void setStringField(ObjectDefinition5 widget, ScriptContext context, ScriptVm state, int i) {
    try {
      // When readIntArray returns non-null for the popped string, its last character is dropped
      // before formatting.
      String text = (String)state.objectStack[--state.objectSp];
      if (BoundingBox.readIntArray(text, state, -1912889290) != null) {
        text = text.substring(0, text.length() - 1);
      }

      widget.scriptText = TextFormatter.format(text, state, -2046058202);
      widget.dirty = true;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(18143) + ')');
    }
  }

  static final String formatNumber(int value, int j) {
    try {
      String formatted = Integer.toString(value);
      // Separators go in every three digits from the right; 1234567 with a one-character separator
      // becomes 1,234,567 after insertions at 4 and 1.
      int insertAt = formatted.length() - 3;

      while (insertAt > 0) {
        formatted = formatted.substring(0, insertAt) + NumberSeparators.separator + formatted.substring(insertAt);
        insertAt -= 3;
      }

      // With one-character separators, over nine characters means ten million or more: 12,345,678
      // keeps its first two digits before the millions suffix.
      if (formatted.length() > 9) {
        return StringTable.instance.getString(2964) + ColorTables.toHexString(65408, -2039864554) + formatted.substring(0, formatted.length() - 8) + LocalizedText.millionsSuffix.getText(SynthTone.sharedPatch, -875414210) + StringTable.instance.getString(20620) + formatted + StringTable.instance.getString(20623) + NumberSeparators.stringValueS;
      }

      // 1,234,567 (nine characters) keeps 1,234 and 999,999 keeps 999 before the thousands suffix;
      // each band uses its own color code.
      if (formatted.length() > 6) {
        return StringTable.instance.getString(2964) + ColorTables.toHexString(16777215, -1284566910) + formatted.substring(0, formatted.length() - 4) + LocalizedText.thousandsSuffix.getText(SynthTone.sharedPatch, -875414210) + StringTable.instance.getString(20620) + formatted + StringTable.instance.getString(20623) + NumberSeparators.stringValueS;
      }

      // Six characters or fewer, up to 99,999, appear whole with no suffix.
      return StringTable.instance.getString(2964) + ColorTables.toHexString(16776960, -1902529284) + formatted + NumberSeparators.stringValueS;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15814) + ')');
    }
  }

  static final void pushLookup(ScriptVm state, byte i) {
    try {
      int id = state.intStack[--state.intSp];
      ObjectDefinition4 entry = TileKey.keyCache.get(id, -1551283008);
      // The popped id is replaced by the entry's animId, so stack depth is unchanged.
      state.intStack[state.intSp++] = entry.animId;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(22687) + ')');
    }
  }
}
