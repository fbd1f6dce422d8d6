/*
 * Holds a label and an index decoded from a packet, which update forwards as a message to
 * Client2.pendingTarget. The static methods reset camera-related client state, draw a text menu,
 * and run a script through ScriptEventRunner. draw lays out either a flat list, drawn bottom-up
 * from ScriptState.primaryList, or a grouped list from ScriptState.valueList with an optional
 * submenu from ScriptState.activeMode. It paints hover highlights first, then frames, then entry
 * text.
 */
package unnamed;

public class WidgetRenderer extends RenderableBase {

    int index;
    String label;
    static DefinitionEntry[] cachedEntries;
    static SpriteRenderer[] widgetPool;


    /**
     * The fields are read in order: a C-string label, then an unsigned short. This must match the
     * byte order of the packet.
     */
    WidgetRenderer(PacketBuffer buf) {
        super(buf);
        label = buf.readCString(919568963);
        index = buf.readUnsignedShort();
    }

    @Override
    public final void update(int unused) {
        try {
            // -1 means there is no target, and nothing is sent.
            if (Client2.pendingTarget != -1) {
                IntCache2.sendMessage(Client2.pendingTarget, label, index, 2017220990);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12510) + ')');
        }
    }

    /**
     * Clears the five camera shake flags, sets the camera path's two curves (Client2.currentRegion and
     * targetRegion, which SceneUtil.updateCameraTransition tests against -1) to -1 and the counts to
     * 0, and sets WidgetNode.state to 4. In gameTick, state 4 routes each tick to ArrayOps.tick.
     */
    public static final void resetClientState(int unused) {
        try {
            for (int i = 0; i < 5; ++i) {
                Client2.cameraShaking[i] = false;
            }

            Client2.currentRegion = -1;
            Client2.targetRegion = -1;
            EntityItem.targetHeight = 0;
            ConfigCache.count = 0;
            WidgetNode.state = 4;
            ScriptHelpers.nextId = -1;
            HintState.hintX = -1;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8588) + ')');
        }
    }

    static final void draw(RasterContext raster, int unused) {
        try {
            int x = ActionRouter.menuX;
            int y = ScriptOps4.counter;
            int width = SpawnDefinition.instanceCount;
            // innerHeight is passed only when drawing flat-list rows.
            int innerHeight = Tooltip.height - 3;
            int height = 20;
            // The font and metrics load lazily. On the call where both first become available, the
            // method resets state, places a tooltip and returns without drawing a menu.
            if (MenuFont.font == null || OpCode.metrics == null) {
                MenuFont.font = (AbstractTextRenderer) Definition.loader.loadObject(Client2.fontLoader, ScriptExecutor.index, true, true, -2063324548);
                OpCode.metrics = Definition.loader.getResource(Client2.fontLoader, ScriptExecutor.index, -203887938);
                if (MenuFont.font != null && OpCode.metrics != null) {
                    ScriptOpcodes9.resetClientState(2025307040);
                    // Centres on x + width / 2, then clamps so the box fits in [0, canvasWidth].
                    // Example: x 100, width 80, canvasWidth 150 gives 140; 140 + 80 > 150, so it
                    // becomes 70.
                    int tooltipX = x + width / 2;
                    if (width + tooltipX > MiscUtil.canvasWidth) {
                        tooltipX = MiscUtil.canvasWidth - width;
                    }

                    if (tooltipX < 0) {
                        tooltipX = 0;
                    }

                    AbstractCanvas.placeTooltip(tooltipX, ScriptOps4.counter, (byte) 34);
                    return;
                }
            }

            AbstractTextRenderer font;
            // If loading failed, the menu still draws using ByteReader.cache as the font.
            if (MenuFont.font != null && OpCode.metrics != null) {
                font = MenuFont.font;
            } else {
                font = ByteReader.cache;
            }

            // Row layout uses the metrics chosen here, not OpCode.metrics.
            TextMetrics metrics = SceneRenderer2.chooseLayout(-2117423030);
            Dispatcher3.drawLabelBox(raster, ActionRouter.menuX, ScriptOps4.counter, SpawnDefinition.instanceCount, Tooltip.height, height, font, metrics, LocalizedText.textTable.getText(SynthTone.sharedPatch, -875414210), 1493499179);
            // For example, an outputCount of 200 and a pendingIndex of 100 give -45, which is
            // clamped to 0. The result becomes the top byte of the highlight colour.
            int alpha = 255 - ScriptState.outputCount - ScriptState.pendingIndex;
            if (alpha < 0) {
                alpha = 0;
            }

            int mouseX = Config.input.countA((byte) -89);
            int mouseY = Config.input.countB((byte) 17);
            // highlight the hovered entry behind the text
            if (!ScriptState.isActive) {
                int index = 0;

                for (TextEntry entry = (TextEntry) ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry) ScriptState.primaryList.next(49146)) {

                    // Flat rows count up from the bottom: with currentDisplay 3, index 0 sits two
                    // row steps down and index 2 sits at the top. The product
                    // ScriptState.defaultSeed * -411680299 serves as both the row step and the
                    // highlight box's height argument.
                    int rowY = 1 + (metrics.baseline + (height + y)) + (ScriptState.currentDisplay - 1 - index) * (-411680299 * ScriptState.defaultSeed);
                    // The hover test uses strict bounds on both axes, and hidden entries are never
                    // highlighted.
                    if (mouseX > ActionRouter.menuX && mouseX < SpawnDefinition.instanceCount + ActionRouter.menuX && mouseY > rowY - metrics.baseline - 1 && mouseY < rowY + metrics.topPadding && entry.visible) {
                        raster.drawBox(ActionRouter.menuX, rowY - metrics.baseline, SpawnDefinition.instanceCount, ScriptState.defaultSeed * -411680299, alpha << 24 | MouseTask.rgb, 1);
                    }

                    ++index;
                }
            } else {
                int index = 0;

                for (CountedEntryList l = (CountedEntryList) ScriptState.valueList.advanceCursor(324606134); l != null; l = (CountedEntryList) ScriptState.valueList.takeCursor(2083970273)) {

                    // Grouped rows are laid out top-down, with index 0 at the first row.
                    int rowY = index * (ScriptState.defaultSeed * -411680299) + (metrics.baseline + (height + y) + 1);
                    // A group is highlighted when it holds more than one entry or when its last
                    // entry is visible.
                    if (mouseX > ActionRouter.menuX && mouseX < SpawnDefinition.instanceCount + ActionRouter.menuX && mouseY > rowY - metrics.baseline - 1 && mouseY < rowY + metrics.topPadding && (l.refCount > 1 || ((TextEntry) l.entries.sentinel.previous).visible)) {
                        raster.drawBox(ActionRouter.menuX, rowY - metrics.baseline, SpawnDefinition.instanceCount, ScriptState.defaultSeed * -411680299, alpha << 24 | MouseTask.rgb, 1);
                    }

                    ++index;
                }

                // The submenu uses its own position and size fields and gets its own label box,
                // highlights and frame.
                if (ScriptState.activeMode != null) {
                    Dispatcher3.drawLabelBox(raster, IntrusiveList.instanceCount, WeakCache.tickCount, LocationRegistry.counter, ModelCache6.sharedCount, height, font, metrics, ScriptState.activeMode.groupName, -1919103988);
                    int subIndex = 0;

                    for (TextEntry entry = (TextEntry) ScriptState.activeMode.entries.advanceCursor(473884533); entry != null; entry = (TextEntry) ScriptState.activeMode.entries.takeCursor(1876214432)) {

                        int subY = 1 + (WeakCache.tickCount + height + metrics.baseline) + -411680299 * ScriptState.defaultSeed * subIndex;
                        if (mouseX > IntrusiveList.instanceCount && mouseX < IntrusiveList.instanceCount + LocationRegistry.counter && mouseY > subY - metrics.baseline - 1 && mouseY < subY + metrics.topPadding && entry.visible) {
                            raster.drawBox(IntrusiveList.instanceCount, subY - metrics.baseline, LocationRegistry.counter, ScriptState.defaultSeed * -411680299, alpha << 24 | MouseTask.rgb, 1);
                        }

                        ++subIndex;
                    }

                    BaseNetworkHandler.drawTiledFrame(raster, IntrusiveList.instanceCount, WeakCache.tickCount, LocationRegistry.counter, ModelCache6.sharedCount, height, 2145329590);
                }
            }

            // The frame and the text below are drawn after the highlight boxes, so the text sits
            // on top of them.
            BaseNetworkHandler.drawTiledFrame(raster, ActionRouter.menuX, ScriptOps4.counter, SpawnDefinition.instanceCount, Tooltip.height, height, 2136796856);
            if (!ScriptState.isActive) {
                int index = 0;

                for (TextEntry entry = (TextEntry) ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry) ScriptState.primaryList.next(49146)) {

                    int rowY = metrics.baseline + (height + y) + 1 + (ScriptState.currentDisplay - 1 - index) * (ScriptState.defaultSeed * -411680299);
                    RasterContext.drawObject(mouseX, mouseY, x, y, width, innerHeight, rowY, entry, font, metrics, ObjectFlags2.counter | 255 << 24, Colors.highlight | 255 << 24, 549127677);

                    ++index;
                }
                return;
            }

            int index = 0;

            for (CountedEntryList l = (CountedEntryList) ScriptState.valueList.advanceCursor(-476899641); l != null; l = (CountedEntryList) ScriptState.valueList.takeCursor(81519453)) {

                int rowY = -411680299 * ScriptState.defaultSeed * index + (1 + (height + ScriptOps4.counter + metrics.baseline));
                // A group with a single entry is drawn as that entry. Larger groups are handed to
                // LocModel.drawEntries.
                if (l.refCount == 1) {
                    RasterContext.drawObject(mouseX, mouseY, ActionRouter.menuX, ScriptOps4.counter, SpawnDefinition.instanceCount, Tooltip.height, rowY, (TextEntry) l.entries.sentinel.previous, font, metrics, ObjectFlags2.counter | 255 << 24, Colors.highlight | 255 << 24, 579895839);
                } else {
                    LocModel.drawEntries(mouseX, mouseY, ActionRouter.menuX, ScriptOps4.counter, SpawnDefinition.instanceCount, Tooltip.height, rowY, l, font, metrics, ObjectFlags2.counter | 255 << 24, Colors.highlight | 255 << 24, (byte) -36);
                }

                ++index;
            }

            if (ScriptState.activeMode != null) {
                int subIndex = 0;

                for (TextEntry entry = (TextEntry) ScriptState.activeMode.entries.advanceCursor(45096692); entry != null; entry = (TextEntry) ScriptState.activeMode.entries.takeCursor(1092020370)) {

                    int rowY = subIndex * (ScriptState.defaultSeed * -411680299) + (1 + (metrics.baseline + (WeakCache.tickCount + height)));
                    RasterContext.drawObject(mouseX, mouseY, IntrusiveList.instanceCount, WeakCache.tickCount, LocationRegistry.counter, ModelCache6.sharedCount, rowY, entry, font, metrics, ObjectFlags2.counter | 255 << 24, Colors.highlight | 255 << 24, -316918375);

                    ++subIndex;
                }
                return;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16308) + ')');
        }
    }

    static final void executeScript(ScriptVm script, byte unused) {
        try {
            // Runs the script against its own eventSink.
            ScriptEventRunner.runScript(script.eventSink, script, -1596344570);

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19049) + ')');
        }
    }
}
