/*
 * Caches decoded config entries by id, reading and decoding raw bytes from a resource store on a
 * miss. Every cache access holds the cache's monitor, while the store read and the decode run
 * outside it. Static helpers draw a scrolling message panel with an input line, pass a script VM's
 * chosen scope to a string operation, and install shared stream references. Each method wraps any
 * RuntimeException with a message from StringTable.
 */
package unnamed;

public class ArchiveLoader {
    ResourceCache3 store;
    NodeCache cache;

    public final void clearCache(int unused) {
        try {
            synchronized (this.cache) {
                this.cache.evictUnused();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10684) + ')');
        }
    }

    /**
     * Returns the cached decoder for id, or builds and caches one. The lock is dropped between the
     * lookup and the put, so two threads missing the same id together can both read and decode it.
     */
    public final ConfigDecoder loadFile(int id, int unused) {
        try {
            ConfigDecoder decoder;
            synchronized (this.cache) {
                decoder = (ConfigDecoder) this.cache.get(id);
            }

            if (decoder != null) {
                return decoder;
            }

            byte[] data = this.store.readChildFile(FieldFormat.CONFIG.typeId, id);

            ConfigDecoder loaded = new ConfigDecoder();
            // When the store returns no data, an undecoded default decoder is still cached, so
            // later calls for that id return it without reading the store again.
            if (data != null) {
                loaded.decodeAll(new PacketBuffer(data), 905111826);
            }

            synchronized (this.cache) {
                this.cache.put(loaded, id);
            }

            return loaded;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9142) + ')');
        }
    }

    public final void clearEntries(int unused) {
        try {
            synchronized (this.cache) {
                this.cache.clear();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25304) + ')');
        }
    }

    public final void removeEntry(int id, byte unused) {
        try {
            synchronized (this.cache) {
                this.cache.expire(id, 187343477);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16627) + ')');
        }
    }

    /**
     * Only resourceCache is kept; the display mode and char info arguments are ignored. The
     * child-count query runs only when a store was given, and its result is discarded.
     */
    public ArchiveLoader(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 resourceCache) {
        this.cache = new NodeCache(64);
        this.store = resourceCache;
        if (this.store != null) {
            this.store.getChildCountOf(FieldFormat.CONFIG.typeId, 1281975621);
        }

    }

    /**
     * Draws a 350-pixel-high panel across the canvas: buffered lines from stringStack, each split
     * into columns at '\b', a scrollbar on the right, a label, and the input text with an optional
     * blinking cursor. bufferIndex is the line count and depth is the first line shown.
     */
    static final void drawMessageList(RasterContext raster, byte unused) {
        try {
            raster.setBounds(0, 0, MiscUtil.canvasWidth, 350);
            raster.drawBox(0, 0, MiscUtil.canvasWidth, 350, ScriptUtil2.counter << 24 | 0x332277, 1);
            // Lines that fit in the panel are 350 divided by the line step; a step of 14 gives 25
            // lines.
            int visibleLines = 350 / (376067837 * ScriptUtil2.intCounter);
            if (ScriptUtil2.bufferIndex > 0) {
                // scrollbar
                int trackHeight = 346 - 376067837 * ScriptUtil2.intCounter - 4;
                // Thumb height is the share of the track that the visible lines take. Example:
                // track 328, 25 visible and 76 lines gives 328*25/100 = 82.
                int thumbHeight = trackHeight * visibleLines / (visibleLines + ScriptUtil2.bufferIndex - 1);
                int thumbY = 4;
                if (ScriptUtil2.bufferIndex > 1) {
                    thumbY += (ScriptUtil2.bufferIndex - 1 - ScriptUtil2.depth) * (trackHeight - thumbHeight) / (ScriptUtil2.bufferIndex - 1);
                }
                raster.drawBox(MiscUtil.canvasWidth - 16, thumbY, 12, thumbHeight, ScriptUtil2.counter << 24 | 0x332277, 2);

                for (int line = ScriptUtil2.depth; line < ScriptUtil2.depth + visibleLines; ++line) {
                    if (line >= ScriptUtil2.bufferIndex) {
                        break;
                    }

                    String[] columns = SceneObject2.splitString(ScriptUtil2.stringStack[line], '\b', 846052986);
                    // Columns share the width left after an 8-pixel left margin and 16 pixels for
                    // the scrollbar; a 765-wide canvas with 3 columns gives 247 each.
                    int columnWidth = (MiscUtil.canvasWidth - 8 - 16) / columns.length;

                    for (int column = 0; column < columns.length; ++column) {
                        int columnX = 8 + columnWidth * column;
                        raster.setBounds(columnX, 0, columnX + columnWidth - 8, 350);
                        ObjectFlags2.owner.drawText(SpriteFrame.normalizePrefix(columns[column], (byte) 76), columnX, 350 - ScriptUtil2.stackBase * 1194411673 - 2 - TimeWidget.metrics.lineHeight - 376067837 * ScriptUtil2.intCounter * (line - ScriptUtil2.depth), -1, -16777216, 2087345638);
                    }
                }
            }

            Definition2.sharedCache.drawRightAlignedText(StringTable.instance.getString(-16555), MiscUtil.canvasWidth - 25, 330, -1, -16777216, (byte) -63);
            raster.setBounds(0, 0, MiscUtil.canvasWidth, 350);
            raster.fillRect(0, 350 - ScriptUtil2.stackBase * 1194411673, MiscUtil.canvasWidth, -1, -2042566638);
            ByteReader.cache.drawText(StringTable.instance.getString(15769) + SpriteFrame.normalizePrefix(ScriptUtil2.text, (byte) -1), 10, 350 - SpriteTile.tileCache.lineHeight - 1, -1, -16777216, -10016873);
            if (DetailSettings.showClock) {
                // blinking text cursor
                int cursorColor = -1;
                // Is -1 for 16 ticks and 0xFFFFFF for 14 of every 30.
                if (Client2.frameTick % 30 > 15) {
                    cursorColor = 16777215;
                }

                // Cursor x is 10 plus the width of the prompt and the first sequence characters of
                // the normalized text; a sequence beyond that text's length makes substring throw.
                raster.drawPoint(10 + SpriteTile.tileCache.textWidth(StringTable.instance.getString(15769) + SpriteFrame.normalizePrefix(ScriptUtil2.text, (byte) 58).substring(0, ScriptUtil2.sequence), -949897299), 350 - SpriteTile.tileCache.lineHeight - 11, 12, cursorColor, (short) 26562);
            }

            raster.beginFrame();
            GameScripts.reserved(-1132401323);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16549) + ')');
        }
    }

    /**
     * useAlternate picks the scope, whose entry and owner go with the VM to runStringOp.
     */
    static final void executeScript(ScriptVm vm, byte unused) {
        try {
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            MapSceneLoader.runStringOp(lookup.entry, lookup.owner, vm, (byte) 32);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString('\u4c90') + ')');
        }
    }

    /**
     * Stores the five arguments in TimeFormat statics and replaces the shared 16-entry buffer with
     * one filled with 255. Returns true whenever no exception is thrown.
     */
    public static final boolean initStreams(ResourceCache3 layoutCache, ResourceCache3 clockCache, ResourceCache3 dateCache, MidiSynthesizer timeBase, SoundMixer calendarState, byte unused) {
        try {
            TimeFormat.layoutCache = layoutCache;
            TimeFormat.clockCache = clockCache;
            TimeFormat.dateCache = dateCache;
            TimeFormat.musicSynthesizer = timeBase;
            TimeFormat.calendarState = calendarState;
            BaseSprite.sharedBuffer = new int[16];

            for (int i = 0; i < 16; ++i) {
                BaseSprite.sharedBuffer[i] = 255;
            }

            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9142) + ')');
        }
    }
}
