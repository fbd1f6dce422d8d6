/*
 * Loads and caches decoded sprite entries from two archives, splitting ids at 32768, and turns ids
 * into text through an optional Formatter. It also holds a bit-reversal helper and drawProgress,
 * which draws either a loading bar or the scene viewport with a countdown and an optional debug
 * overlay.
 */
package unnamed;

public class SpriteCache {

  static int maxChunk = 32768;
  static int chunkShift = 1;
  /** Edge arrows that SceneUtil.drawMinimapMarker rotates for a marker outside the map; no writer in the tree. */
  static SpriteRenderer[] sprites;
  public int appendLength = 0;
  ResourceCache3 dataStore;
  public int dataLength = 0;
  ResourceCache3 archive;
  /**
   * Decoded entries keyed by id; loadSprite checks it before reading any archive.
   */
  NodeCache cache = new NodeCache(64);
  Formatter formatter = null;

  public SpriteCache(ArchiveProvider provider, ResourceCache3 archive, ResourceCache3 dataStore, Formatter formatter) {
    this.archive = archive;
    this.dataStore = dataStore;
    this.formatter = formatter;
    if (this.archive != null) {
      // Child counts of group 1; a null archive leaves its count at 0.
      this.appendLength = this.archive.getChildCountOf(1, -331738803);
    }

    if (this.dataStore != null) {
      this.dataLength = this.dataStore.getChildCountOf(1, 1090973479);
    }

  }

  final String describe(TileType type, int[] args, long id) {
    try {
      // A null result from the formatter falls back, as with no formatter, to the decimal id.
      if (this.formatter != null) {
        String s = this.formatter.format(type, args, id);
        if (s != null) {
          return s;
        }
      }

      return Long.toString(id);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11086) + ')');
    }
  }

  public final ModelData2 loadSprite(int id, short s) {
    ModelData2 entry;
    try {
      entry = (ModelData2)this.cache.get(id);
      if (entry != null) {
        return entry;
      }

      // Ids from 32768 upwards live in the second archive
      byte[] data;
      if (id >= 32768) {
        // The top bit is masked off, so id 32770 reads child 2 of group 1 in dataStore.
        data = this.dataStore.readChildFile(1, id & 32767);
      } else {
        data = this.archive.readChildFile(1, id);
      }

      entry = new ModelData2();
      entry.decoder = this;
      // A missing file still yields an empty entry, which is cached so later lookups return it
      // without reading again.
      if (data != null) {
        entry.readOpcodes(new PacketBuffer(data), 1219453152);
      }

      if (id >= 32768) {
        // Only second-archive entries get markFlags, after their opcodes are decoded.
        entry.markFlags(-877048074);
      }

      this.cache.put(entry, id);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(6737) + ')');
    }

    return entry;
  }

  public static final int reverseBits(int value, int numBits, byte p1) {
    try {
      int reversed;
      // Bits leave value from the low end and enter reversed from the low end, so value 1 with 3
      // bits gives 4; numBits of 0 or less returns 0.
      for (reversed = 0; numBits > 0; --numBits) {
        reversed = reversed << 1 | value & 1;
        value >>>= 1;
      }

      return reversed;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16454) + ')');
    }
  }

  static final void drawProgress(RasterContext canvas, Frame2 frame, int x, int y, int w, int h, int padding) {
    try {
      // Below 100 the loading screen and bar are drawn; at 100 or more the scene is drawn instead.
      if (GameState.selectedIndex < 100) {
        ArchiveProvider.drawLoading(canvas, frame, (byte) -95);
      }

      // The clip's right and bottom are x + w and y + h, so all later drawing stays in the given
      // box.
      canvas.setClipRect(x, y, x + w, h + y);
      if (GameState.selectedIndex < 100) {
        // The bar's top sits 38 px above the vertical center (18 + 20). A fill of selectedIndex *
        // 3 reaches 297 px at 99, inside the 304 px border with a 2 px inset.
        int barHeight = 20;
        int barX = x + w / 2;
        int barY = h / 2 + y - 18 - barHeight;
        canvas.drawBox(x, y, w, h, -16777216, 0);
        canvas.strokeBorder(barX - 152, barY, 304, 34, Client2.barBorderColors[Client2.colorScheme].getRGB(), 0);
        canvas.drawBox(barX - 150, barY + 2, GameState.selectedIndex * 3, 30, Client2.barFillColors[Client2.colorScheme].getRGB(), 0);
        FontRenderer.instance.drawCenteredText(ComponentRefresher.loadingLabel.getText(SynthTone.sharedPatch, -875414210), barX, barY + barHeight, Client2.barTextColors[Client2.colorScheme].getRGB(), -1, -863370132);
      } else {

        // w / zoomCurrent is the half-span in world units: w 800 at zoom 2.0 puts minX at
        // totalCount - 400 and maxX at totalCount + 400.
        int minX = ChatCommand.totalCount - (int)(w / GameState.zoomCurrent);
        int maxY = ConfigDefinition.currentMode + (int)(h / GameState.zoomCurrent);
        int maxX = (int)(w / GameState.zoomCurrent) + ChatCommand.totalCount;
        int minY = ConfigDefinition.currentMode - (int)(h / GameState.zoomCurrent);
        ViewportX.minX = ChatCommand.totalCount - (int)(w / GameState.zoomCurrent);
        ViewportY.minY = ConfigDefinition.currentMode - (int)(h / GameState.zoomCurrent);
        // These hold the full span, twice the half-span: 800 for the same example.
        GameState.selectedValue = (int)(2 * w / GameState.zoomCurrent);
        LocShape.loadedCount = (int)(h * 2 / GameState.zoomCurrent);
        // Arguments run minX, maxY, maxX, minY, each shifted by the offsets; the screen box ends
        // one pixel below y + h.
        GameState.setBounds(minX + GameState.offsetX, maxY + GameState.offsetY, GameState.offsetX + maxX, minY + GameState.offsetY, x, y, w + x, 1 + (y + h));
        GameState.drawScene(canvas);
        BlendMode.processEntities(canvas, GameState.sceneBuffer(canvas), 0, 0, 1029726200);

        // countdown ticks on every scene draw and reloads 20 at zero, so remaining drops once per
        // 20 draws after the first reload.
        if (GameTimer.remaining > 0) {
          ActionRouter.countdown--;
          if (ActionRouter.countdown == 0) {
            GameTimer.remaining--;
            ActionRouter.countdown = 20;
          }
        }

        if (Client2.debugOverlay) {
          int textX = x + w - 5;
          int textY = h + y - 8;
          // Each overlay line is right-aligned 5 px from the right edge and sits 15 px above the
          // previous one.
          DebugFont.font.drawRightAlignedText(StringTable.instance.getString(-15766) + GameApplet.fps, textX, textY, 16776960, -1, (byte) -35);
          textY -= 15;
          Runtime runtime = Runtime.getRuntime();
          int usedKb = (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
          int color = 16776960;
          // Above 65536 KB (64 MB) in use, the memory line switches to a second color.
          if (usedKb > 65536) {
            color = 16711680;
          }

          DebugFont.font.drawRightAlignedText(StringTable.instance.getString(-15761) + usedKb + StringTable.instance.getString(-15756), textX, textY, color, -1, (byte) -2);
          textY -= 15;
        }

      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15585) + ')');
    }
  }
}
