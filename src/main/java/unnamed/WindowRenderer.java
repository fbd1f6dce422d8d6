/*
 * Draws a boxed text panel (name, label, value) for an entry taken from source, laid out from
 * config, as a ChannelListener. isReady reports whether source has finished loading. The static
 * resizeWindow recomputes the window and canvas size and position for a display mode and flags
 * everything for redraw. The other static members are ScriptVm opcode helpers and a grid noise
 * hash.
 */
package unnamed;

import java.awt.Container;
import java.awt.Insets;

public class WindowRenderer implements ChannelListener {

    SpawnDefinition config;

    EntityLookup source;

    WindowRenderer(EntityLookup source, SpawnDefinition config) {
        this.config = config;
        this.source = source;
    }

    @Override
    public final boolean isReady(int unused) {
        try {
            return this.source.ensureLoaded(2031023614);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9978) + ')');
        }
    }

    static int instanceCount;

    @Override
    public final void onToggle(boolean flag, byte unused) {
        try {
            // The flag argument is ignored. An entry that is not loaded draws nothing.
            SceneRenderer2 entry = this.source.getEntry(this.config.id, -257545820);
            if (null != entry) {
                // The panel origin is a computed span from config plus fixed offsets. After this,
                // y only grows as each block is drawn.
                int x = this.config.model.computeSpanRank(this.config.rotation, Client2.fixedWidth, -2108328767) + this.config.widthTiles;
                int y = this.config.animation.distanceTo(this.config.scale, Client2.fixedHeight, -1943367798) + this.config.baseX;
                if (this.config.solid) {
                    LocDefinition.caches.drawBox(x, y, this.config.rotation, this.config.scale, this.config.sequenceId, 0);
                }
                // drawLabel returns the wrapped line count, and each line takes 12 pixels. A name
                // that wraps to 2 lines moves y down by 24, then by 8 more before the divider.
                y += this.drawLabel(ByteReader.cache, entry.name, x, y, 5, 1663137711) * 12;
                y += 8;
                if (this.config.solid) {
                    // The divider runs from x to x+rotation-1, matching the box width that drawBox
                    // receives.
                    LocDefinition.caches.drawLine(x, y, -1 + (x + this.config.rotation), y, this.config.sequenceId, 0);
                }
                y++;
                y += this.drawLabel(ByteReader.cache, entry.label, x, y, 5, 1663137711) * 12;
                y += 5;
                y += this.drawLabel(ByteReader.cache, entry.value, x, y, 5, 1663137711) * 12;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20602) + ')');
        }
    }

    private final int drawLabel(AbstractTextRenderer font, String text, int x, int y, int padding, int unused) {
        try {
            // Insets the text by padding on every side. With padding 5 and rotation 200, the wrap
            // width is 190, and the height is scale minus 10.
            return font.drawWrappedText(text, x + padding, padding + y, this.config.rotation - 2 * padding, -padding * 2 + this.config.scale, this.config.height, this.config.heightTiles, 0, 0, 0, null, null, null, 0, 0, -45995166);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20608) + ')');
        }
    }

    @Override
    public final void onChannel(int unused) {
    }

    static final void executeScript(ScriptVm vm, byte unused) {
        try {
            // useAlternate picks the scope whose entry and owner are handed to ScriptRunner2.run.
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ScriptRunner2.run(scope.entry, scope.owner, vm, -352941486);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9010) + ')');
        }
    }

    static final void pushFlag(ScriptVm vm, int unused) {
        try {
            // Pushes 1 when the client has focus and 0 otherwise.
            vm.intStack[vm.intSp++] = Client2.hasFocus ? 1 : 0;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14213) + ')');
        }
    }

    /**
     * Mode 3 uses a separate full-screen window, and only when DebugFlags is enabled. Other modes
     * size the canvas inside the current container. width and height are used only for the
     * full-screen window.
     */
    final static void resizeWindow(int origin, int mode, int width, int height, boolean skipCanvas, byte unused) {
        try {
            // An existing full-screen window is released whenever the request is not mode 3 at the
            // same width and height. The block below may then create a new one.
            if (DebugFlags.enabled && null != AppWindow.window && (3 != mode || GameStateController.instanceCount != width || height != EntryTable.counter)) {
                FeatureFlags.release(ModelCache6.sharedCache, AppWindow.window, 1593156326);
                AppWindow.window = null;
            }
            if (DebugFlags.enabled && 3 == mode && AppWindow.window == null) {
                AppWindow.window = MapObjectLookup.createFrame(ModelCache6.sharedCache, width, height, 0, 0, -1107425870);
                if (null != AppWindow.window) {
                    // The size is recorded and options are saved only after the frame is actually
                    // created.
                    GameStateController.instanceCount = width;
                    EntryTable.counter = height;
                    ScriptRuntime.saveOptions(656179282);
                }
            }
            if (mode == 3 && (!DebugFlags.enabled || null == AppWindow.window)) {
                // Full-screen mode could not be entered; retry with the preferred window mode.
                DisplayPreferences prefs = IntState.owner2.owner;
                resizeWindow(origin, prefs.getWindowMode((byte) 118), -1, -1, true, (byte) 24);
            } else {
                Container container = AbstractStream.getActiveContainer((byte) 31);
                // The window size comes from the full-screen window, from the main frame minus its
                // insets, or from the container. Window decorations are therefore not counted as
                // drawable area.
                if (null != AppWindow.window) {
                    IntBounds.windowWidth = width;
                    Client2.windowHeight = height;
                } else if (null != ViewLayout.mainFrame) {
                    Insets insets = ViewLayout.mainFrame.getInsets();
                    IntBounds.windowWidth = ViewLayout.mainFrame.getSize().width - (insets.left + insets.right);
                    Client2.windowHeight = ViewLayout.mainFrame.getSize().height - (insets.bottom + insets.top);
                } else {
                    IntBounds.windowWidth = container.getSize().width;
                    Client2.windowHeight = container.getSize().height;
                }
                // Clamping to at least 1 keeps later size and offset math positive even for a
                // collapsed window.
                if (IntBounds.windowWidth <= 0) {
                    IntBounds.windowWidth = 1;
                }
                if (Client2.windowHeight <= 0) {
                    Client2.windowHeight = 1;
                }
                if (1 != mode) {
                    CachedArchive.updateLayout((byte) 3);
                } else {
                    MiscUtil.canvasWidth = Client2.fixedWidth;
                    // Mode 1 keeps the fixed canvas size and centres it horizontally. A 1000-pixel
                    // window with a fixed width of 800 gives offsetX 100.
                    Client2.offsetX = (IntBounds.windowWidth - Client2.fixedWidth) / 2;
                    ParameterNode.canvasHeight = Client2.fixedHeight;
                    Client2.offsetY = 0;
                }
                if (ScriptExecutor.sharedCache != DisplayMode.none && MiscUtil.canvasWidth < 1024) {
                    if (ParameterNode.canvasHeight < 1024) {
                    }
                }
                // skipCanvas leaves the canvas size and location alone and only refreshes the
                // display.
                if (!skipCanvas) {
                    RenderSurfaceBase.sharedCanvas.setSize(MiscUtil.canvasWidth, ParameterNode.canvasHeight);
                    LocDefinition.caches.moveTarget(RenderSurfaceBase.sharedCanvas, MiscUtil.canvasWidth, ParameterNode.canvasHeight, (byte) 20);
                    // A canvas placed directly in the main frame must be shifted by the frame
                    // insets, because its location is measured from the frame's outer corner.
                    if (ViewLayout.mainFrame == container) {
                        Insets insets = ViewLayout.mainFrame.getInsets();
                        RenderSurfaceBase.sharedCanvas.setLocation(insets.left + Client2.offsetX, Client2.offsetY + insets.top);
                    } else {
                        RenderSurfaceBase.sharedCanvas.setLocation(Client2.offsetX, Client2.offsetY);
                    }
                } else {
                    SceneRenderer.refreshDisplay(1305054317);
                }
                if (mode >= 2) {
                    // resizePending is set for modes 2 and above and cleared for lower modes.
                    Client2.resizePending = true;
                } else {
                    Client2.resizePending = false;
                }
                ClientType.reportClientStats(-375091038);
                if (-1 != Client2.rootInterface) {
                    SoundController.refresh(true, (byte) 8);
                }
                if (null != Client2.connection.getStream(537308016) && AnimationData.isSpecialCode(Client2.gameState, (byte) 76)) {
                    UiComponent.buildInterface(-2137735375);
                }
                // Marks all 113 redraw flags so the next frame repaints every region.
                for(int i = 0; i < 113; i++) {
                    Client2.redrawFlags[i] = true;
                }
                Client2.ready = true;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7186) + ')');
        }
    }

    // Integer noise hash of a grid coordinate, reduced to 0..255.
    static final int mixHash(int x, int y, int unused) {
        // Folds the two coordinates into one integer; for example, (1, 2) gives 115.
        int n = x + y * 57;
        n ^= n << 13;
        // Masking with 2147483647 clears the sign bit. The shift by 19 keeps the top 12 bits, and
        // & 255 keeps the low 8 of those.
        return (n * (n * n * 15731 + 789221) + 1376312589 & 2147483647) >> 19 & 255;
    }
}
