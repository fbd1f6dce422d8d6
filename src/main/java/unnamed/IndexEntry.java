/*
 * Reads one record from a PacketBuffer: a flag byte, an unsigned short width and four ints.
 * getLayer and isTransparent decode bits of the flag byte. The static members are separate
 * helpers: clearing two model caches, folding Latin letters to ASCII, script handlers that pop
 * ScriptVm operands into client state, and a cursor sprite draw.
 */
package unnamed;

public class IndexEntry {
    byte flags;
    public int width;
    public int offsetX;
    public int offsetY;
    public int boundX;
    public int boundY;
    public static HostResolver sharedOutput;

    public IndexEntry(PacketBuffer dat) {
        // The reads must stay in this order, one byte, one unsigned short and then four ints, to
        // match the stream layout.
        this.flags = dat.readByte();
        this.width = dat.readUnsignedShort();
        this.offsetX = dat.readInt(-69);
        this.offsetY = dat.readInt(31);
        this.boundX = dat.readInt(13);
        this.boundY = dat.readInt(-44);
    }

    public final int getLayer(int check) {
        try {
            // The low three bits give a layer from 0 to 7. Flags 13 give layer 5, and the same
            // byte makes isTransparent return 1, since 13 & 8 is 8.
            return this.flags & 7;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17625) + ')');
        }
    }

    public IndexEntry() {
    }

    public final int isTransparent(byte check) {
        try {
            // Returns 1 or 0 as an int rather than a boolean.
            return 8 == (8 & this.flags) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21782) + ')');
        }
    }

    public static final void flushBuffers(byte check) {
        try {
            // Each cache is cleared under its own lock, one after the other, so for a moment the
            // first is empty while the second still holds entries.
            synchronized (AnimatedModelBuilder.modelCache) {
                AnimatedModelBuilder.modelCache.clear();
            }

            synchronized (AnimatedModelBuilder.mergedModelCache) {
                AnimatedModelBuilder.mergedModelCache.clear();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25232) + ')');
        }
    }

    static final char foldLatinChar(char c, byte check) {
        try {
            // Maps 198 and 0x152 to 'E' (69), and 0xe6 and 339 to 'e' (101), with 0xdf giving 's'.
            // Any other character, plain ASCII included, returns char 0, so callers get a non-zero
            // result only for these five.
            if (198 == c) {
                return 69;
            } else if ('\u00e6' == c) {
                return 'e';
            } else if ('\u00df' == c) {
                return 's';
            } else if ('\u0152' == c) {
                return 69;
            } else {
                return (char) (339 != c ? 0 : 101);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10102) + ')');
        }
    }

    static final void executeWidgetScript(ScriptVm vm, int check) {
        try {
            // Same scope choice as the other script handlers, but the lookup goes to
            // AudioManager.applyField.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            AudioManager.applyField(lookup.entry, lookup.owner, vm, -1060016490);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17267) + ')');
        }
    }

    static final void setupPaletteState(ScriptVm vm, int check) {
        try {
            // Pops all six ints at once. The order is layout, offset, start value, delay, second
            // layout and second offset. A throw below leaves the stack already shortened, and
            // earlier fields may already be set.
            vm.intSp -= 6;
            int layout = vm.intStack[vm.intSp];
            // Only layouts 0 and 1 pass. A negative layout passes here but fails when curveTable
            // is indexed below, which also ends in the wrapped exception.
            if (layout >= 2) {
                throw new RuntimeException();
            } else {
                Client2.currentRegion = layout;
                int offset = vm.intStack[vm.intSp + 1];
                // The offset plus one must be below half the curve table's length. A length of 10
                // allows offsets up to 3.
                if (offset + 1 >= Client2.curveTable[Client2.currentRegion].length >> 1) {
                    throw new RuntimeException();
                } else {
                    Client2.currentIndex = offset * -2146952741;
                    // Progress restarts at 0 each time new transition values are loaded.
                    Client2.transitionProgress = 0;
                    Client2.startValue = vm.intStack[vm.intSp + 2];
                    Client2.transitionSpeed = -546154255 * vm.intStack[3 + vm.intSp];
                    int secondaryLayout = vm.intStack[4 + vm.intSp];
                    if (secondaryLayout >= 2) {
                        throw new RuntimeException();
                    } else {
                        Client2.targetRegion = secondaryLayout;
                        int secondaryOffset = vm.intStack[5 + vm.intSp];
                        if (1 + secondaryOffset >= Client2.curveTable[Client2.targetRegion].length >> 1) {
                            throw new RuntimeException();
                        } else {
                            Client2.targetIndex = secondaryOffset * -274142709;
                            // These three writes happen only when both layouts and both offsets
                            // passed their checks.
                            WidgetNode.state = 1;
                            ScriptHelpers.nextId = -1;
                            HintState.hintX = -1;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13092) + ')');
        }
    }

    static final void renderMinimapSprite(int x, int y, int width, int height, int check) {
        try {
            // The four parameters are not read; placement comes only from the mouse position and
            // menu state.
            int cursorX = Client2.mouseX;
            int cursorY = Client2.mouseY;
            // Draws the pool entry 8 pixels up and left of the cursor. Mode 1 uses menuFlag
            // / 100 and mode 2 adds 4, so menuFlag 250 picks entry 2 or 6. Other modes draw
            // nothing.
            if (1 == Client2.menuType) {
                WidgetRenderer.widgetPool[Client2.menuFlag / 100].drawAt(cursorX - 8, cursorY - 8);
            }

            if (2 == Client2.menuType) {
                WidgetRenderer.widgetPool[4 + Client2.menuFlag / 100].drawAt(cursorX - 8, cursorY - 8);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15148) + ')');
        }
    }

    static final void pushMappedValue(ScriptVm vm, byte check) {
        try {
            int value = vm.intStack[--vm.intSp];
            // Pops one int and pushes one result, so the stack depth does not change.
            vm.intStack[vm.intSp++] = IntState.owner2.peer.computeMode(value, 1352882135);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19920) + ')');
        }
    }

    static final void executeUpdate(ScriptVm vm, int check) {
        try {
            // Pops two ints, passes them in push order as the first two setViewport arguments with
            // 0 as the third, and pushes nothing back.
            vm.intSp -= 2;
            Engine2.setViewport(vm.intStack[vm.intSp], vm.intStack[1 + vm.intSp], 0, -1721946915);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22912) + ')');
        }
    }
}
