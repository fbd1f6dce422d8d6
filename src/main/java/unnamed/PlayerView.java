/*
 * A scene entity whose model, heights, flags and byte, short and int values all come from one
 * TileRenderer2 built in the constructor. getSlotAt builds a model, places it on the tile under
 * the entity, updates visibility and the cached sprite bounds, and returns a pooled SceneRenderer.
 * removeFrom and tryAddAt build models with other settings for unplacing and picking. The static
 * methods are separate helpers: connectToServer rebuilds the shared canvas view with retry and
 * redraw, some small script stack operations, decodeVisibility reads per-player bit updates in two
 * passes, and nextPending walks ModelRegistry.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;

public class PlayerView extends TileWalker implements StreamReader {

    /**
     * Created on the first getSlotAt call that builds a model and updated in place on later calls;
     * getRenderable returns it and gives null before then.
     */
    Bounds sprite;
    public TileRenderer2 renderer;
    boolean hasOverlay;
    /**
     * Starts true, and each getSlotAt call that builds a model overwrites it.
     */
    boolean visible = true;
    static int[] flagBits = {1, 2, 4, 8};
    static int[] highFlagBits = {16, 32, 64, 128};
    static SharedResource sharedResource;
    public static Clipboard clipboard;

    @Override
    final boolean hasFlagShort(short value) {
        try {
            // Reports visibility as the last successful getSlotAt call left it.
            return visible;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23637) + ')');
        }
    }

    @Override
    public final Bounds getRenderable(RasterContext rc, byte bid) {
        try {
            return sprite;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14399) + ')');
        }
    }

    @Override
    public final int getHeightAt(int bid) {
        try {
            return renderer.getHeight(945802681);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8418) + ')');
        }
    }

    public final void bindLayer(AnimationData fx, int bid) {
        try {
            renderer.applyState(fx, 502075834);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12234) + ')');
        }
    }

    @Override
    final SceneRenderer getSlotAt(RasterContext rc, int bid) {
        try {
            // If no model can be built, the method returns null and leaves visible and sprite
            // unchanged.
            Renderer2 model = renderer.buildModel(rc, 2048, false, true, (byte) -12);
            if (model == null) {
                return null;
            }
            AffineMatrix matrix = getMatrix();
            Transform transform = getTransform();
            // The pooled result is picked by hasOverlay, before the model is placed.
            SceneRenderer result = IntCache.obtainPooled(hasOverlay, 1511204499);
            // A right shift by 9 turns world coordinates into a tile index, so x 1536 gives tile
            // 3. The same tile is passed as both the minimum and the maximum.
            int tileX = (int) transform.transform.x >> 9;
            int tileZ = (int) transform.transform.z >> 9;
            renderer.placeModel(rc, model, matrix, tileX, tileX, tileZ, tileZ, true, 327958726);
            // Binds the first item slot, which the constructor requests through allocateItems.
            model.bindSource(matrix, itemSlots[0], 0);
            if (renderer.emitter != null) {
                rc.applyOption(renderer.emitter.getHandle());
            }
            // Stays visible when the model is loaded or an emitter exists.
            visible = model.isLoaded() || renderer.emitter != null;
            if (sprite == null) {
                sprite = TileKey2.createTileEntry((int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, model, 1999876467);
            } else {
                AlphaSprite.drawModelInfo(sprite, (int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, model, (byte) 127);
            }
            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14687) + ')');
        }
    }

    @Override
    final void removeFrom(RasterContext rc, int bid) {
        try {
            // Builds with other settings than getSlotAt and passes false where getSlotAt passes
            // true to placeModel; when no model can be built, nothing happens.
            Renderer2 model = renderer.buildModel(rc, 262144, true, true, (byte) -57);
            if (model != null) {
                AffineMatrix matrix = getMatrix();
                Transform transform = getTransform();
                int tileX = (int) transform.transform.x >> 9;
                int tileZ = (int) transform.transform.z >> 9;
                renderer.placeModel(rc, model, matrix, tileX, tileX, tileZ, tileZ, false, -2048622161);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14531) + ')');
        }
    }

    @Override
    final void linkNeighbor(RasterContext rc, SceneLocation entity, int i, int j, int k, boolean flag, int bid) {
        try {
            // This entity accepts no neighbor links: the call always throws IllegalStateException,
            // and the catch rewraps it.
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24091) + ')');
        }
    }

    @Override
    public final int getNegHeight(byte bid) {
        try {
            return renderer.getNegHeight(2122093474);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8460) + ')');
        }
    }

    @Override
    public final int readInt(int bid) {
        try {
            return renderer.intValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23426) + ')');
        }
    }

    @Override
    public final int readShort(short id) {
        try {
            return renderer.shortValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23390) + ')');
        }
    }

    @Override
    public final void reset(byte bid) {
    }

    @Override
    public final boolean hasFlag(int bid) {
        try {
            return renderer.isEnabled(-1088806112);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12567) + ')');
        }
    }

    @Override
    public final void attach(RasterContext context, int bid) {
        try {
            renderer.attach(context, -475225909);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12597) + ')');
        }
    }

    @Override
    final boolean isReady(byte bid) {
        // isReady and hasFlagInt always return false for this entity.
        return false;
    }

    @Override
    final boolean hasFlagInt(int bid) {
        return false;
    }

    public PlayerView(CollisionGrid region, RasterContext context, ResourceCache2 cache, CharClassifier definition, int level, int plane, int x, int y, int z, boolean overlay, int shape, int rotation, int animationId, int animationCycle) {
        // The superclass receives a table chosen by shape and rotation.
        super(region, x, y, z, level, plane, ConditionMatcher.selectTable(shape, rotation, (byte) -51));
        // The renderer gets this view as its owner and receives both this.plane, as set by the
        // superclass, and the raw plane argument.
        renderer = new TileRenderer2(context, cache, definition, shape, rotation, this.plane, plane, this, overlay, animationId, animationCycle);
        // An overlay is used only when the definition has a nonzero animationId and the overlay
        // argument is false.
        hasOverlay = definition.animationId != 0 && !overlay;
        // Requests a single item slot, the one that getSlotAt binds as itemSlots[0].
        allocateItems(1, 1122698828);
    }

    @Override
    public final int readByte(byte bid) {
        try {
            return renderer.byteValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23468) + ')');
        }
    }

    @Override
    final boolean tryAddAt(RasterContext rc, int i, int j, byte bid) {
        try {
            // Returns false when no model is available; otherwise the result is a hit test at (i,
            // j) against the current matrix.
            Renderer2 model = renderer.buildModel(rc, 131072, false, false, (byte) 30);
            if (model == null) {
                return false;
            }
            return model.pick(i, j, getMatrix(), false, 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13281) + ')');
        }
    }

    @Override
    final void resetState(byte bid) {
        try {
            // Always throws IllegalStateException, which the catch rewraps.
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23959) + ')');
        }
    }

    /**
     * Replaces LocDefinition.caches with a new canvas view of the kind given by server, optionally
     * drawing msg in a text box while it switches, then resets global render and client state.
     * When building a nonzero kind fails, it falls back to the stored togglePrimary value and
     * calls itself again.
     */
    public static final void connectToServer(int server, String msg, boolean reconnect, short bufFlags) {
        try {
            // Holds a temporary kind 0 view that shows the message during the switch; the finally
            // block disposes it.
            RasterContext surface = null;
            // A nonzero kind draws the message on a temporary view first, because building the
            // real view can fail.
            if (server != 0) {
                if (msg != null) {
                    surface = GameUtils2.createCanvasView(0, RenderSurfaceBase.sharedCanvas, LruCache.materialSource, TileRenderer3.resourceCache, 0, -199455021);
                    surface.setOffset(1, 0);
                    TextMetrics metrics = PoolNode.loadArchive(MapObjectDef.sharedSprite, RenderState.cameraYOffset, 0, (byte) 29);
                    AbstractTextRenderer tb = surface.createTextRenderer(metrics, Sprite.loadAllFromGroup(ScriptWidgetOps.dispatcher, RenderState.cameraYOffset, 0), true);
                    VarpStore.drawBorders((byte) 9);
                    ScriptExecutor2.drawTextBox(msg, true, surface, tb, metrics, (byte) 53);
                }
                try {
                    try {
                        // The view gets twice the stored capacity value.
                        LocDefinition.caches = GameUtils2.createCanvasView(server, RenderSurfaceBase.sharedCanvas, LruCache.materialSource, TileRenderer3.resourceCache, 2 * IntState.owner2.capacity.getValue(-1644099824), 1353555803);
                        if (msg != null) {
                            surface.setOffset(1, 0);
                            TextMetrics metrics = PoolNode.loadArchive(MapObjectDef.sharedSprite, RenderState.cameraYOffset, 0, (byte) 32);
                            AbstractTextRenderer tb = surface.createTextRenderer(metrics, Sprite.loadAllFromGroup(ScriptWidgetOps.dispatcher, RenderState.cameraYOffset, 0), true);
                            VarpStore.drawBorders((byte) 0);
                            ScriptExecutor2.drawTextBox(msg, true, surface, tb, metrics, (byte) -21);
                        }
                        ScriptModeOps mode;
                        // For a dirty view, a surface handle is created and released right away.
                        // Its size is 146800640 when the scene depth z is above 256, or when
                        // reading that depth throws, and 104857600 otherwise.
                        if (LocDefinition.caches.isDirty()) {
                            boolean bigHeap = true;
                            try {
                                bigHeap = SceneSettings.sceneDepth.z > 256;
                            } catch (Throwable e) {
                            }
                            if (bigHeap) {
                                mode = LocDefinition.caches.createSurfaceHandle(146800640);
                            } else {
                                mode = LocDefinition.caches.createSurfaceHandle(104857600);
                            }
                            LocDefinition.caches.releaseSurfaceHandle(mode);
                        }
                    } catch (Throwable t) {
                        // Fall back to the stored mode and retry; the rest of the setup is done by the retry.
                        int mode = IntState.owner2.togglePrimary.getCurrentValue(-1530002941);
                        // A stored value of 2 also marks the client as needing to log in again.
                        if (mode == 2) {
                            Client2.needsRelogin = true;
                        }
                        IntState.owner2.process(IntState.owner2.togglePrimary, 0, -1712068885);
                        // The recursive call does all the remaining setup, so this call returns
                        // straight away; the finally block still disposes the temporary view.
                        connectToServer(mode, msg, reconnect, (short) 256);
                        return;
                    }
                } finally {
                    // Errors from disposal are swallowed so that they cannot hide the result of
                    // the switch.
                    if (surface != null) {
                        try {
                            surface.dispose(1031621435);
                        } catch (Throwable e) {
                        }
                    }
                }
            } else {
                // Kind 0 builds the view directly and draws any message on it, with no temporary
                // surface.
                LocDefinition.caches = GameUtils2.createCanvasView(0, RenderSurfaceBase.sharedCanvas, LruCache.materialSource, TileRenderer3.resourceCache, 2 * IntState.owner2.capacity.getValue(-497177413), -659449737);
                if (msg != null) {
                    LocDefinition.caches.setOffset(1, 0);
                    TextMetrics metrics = PoolNode.loadArchive(MapObjectDef.sharedSprite, RenderState.cameraYOffset, 0, (byte) 84);
                    AbstractTextRenderer tb = LocDefinition.caches.createTextRenderer(metrics, Sprite.loadAllFromGroup(ScriptWidgetOps.dispatcher, RenderState.cameraYOffset, 0), true);
                    VarpStore.drawBorders((byte) 42);
                    ScriptExecutor2.drawTextBox(msg, true, LocDefinition.caches, tb, metrics, (byte) -38);
                }
            }
            // Writes togglePrimary with the new kind between two boolean writes: false is written
            // before the kind when reconnect is true, and true is written after it when reconnect
            // is false.
            if (reconnect) {
                IntState.owner2.process(IntState.owner2.togglePrimary, !reconnect, -1907250649);
            }
            IntState.owner2.process(IntState.owner2.togglePrimary, server, -1004506906);
            if (!reconnect) {
                IntState.owner2.process(IntState.owner2.togglePrimary, !reconnect, -1748771368);
            }
            OptionType.clearMenuState(-707841245);
            LocDefinition.caches.setRenderState(20000);
            LocDefinition.caches.setAlpha(32);
            // The world renderer is detached while the view's render state, alpha and depth test
            // are set, and reattached afterwards.
            Client2.world.detachRenderer(-818859939);
            LocDefinition.caches.setDepthTest(false);
            // Audio is changed only when the view is usable, and it is enabled only when the
            // stored mode value is 1.
            if (LocDefinition.caches.isUsable()) {
                SceneLoc.setAudioEnabled(IntState.owner2.mode.getValue(-1411340111) == 1, -1054485931);
            }
            Client2.world.attachRenderer(526823496);
            Client2.world.getLandscape((byte) 64).requestRedraw(-1897479103);
            Client2.toolkitChanging = false;
            // Flags the toolkit change as finished and forces a full redraw.
            Client2.redrawRequired = true;
            DisplayConfig.overlay = null;
            LocDefinition.caches.translate(0.0F, 1.0F);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1698) + ')');
        }
    }

    static final void pushVisibleFlag(ScriptVm vm, byte bid) {
        try {
            // Pushes the stored flag as 1 or 0.
            vm.intStack[vm.intSp++] = IntState.owner2.flags.getValue(-1981564122) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22073) + ')');
        }
    }

    static final void setFlagEntry(ScriptVm vm, int bid) {
        try {
            // Pops a key and then a value; the value counts as on only when it is exactly 1.
            vm.intSp -= 2;
            int key = vm.intStack[vm.intSp];
            int value = vm.intStack[vm.intSp + 1] == 1 ? 1 : 0;
            if (GameState.recentCache != null) {
                CacheNode node = GameState.recentCache.find((long) key);
                // An off value removes an existing node, an on value inserts an empty node when
                // none exists, and the other two cases change nothing. Nothing happens when
                // recentCache is null.
                if (node != null && value == 0) {
                    node.unlink(-1460969981);
                } else if (node == null && value != 0) {
                    node = new CacheNode();
                    GameState.recentCache.put(node, key);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14837) + ')');
        }
    }

    static final void decodeVisibility(BitReader reader, byte bid) {
        try {
            // updateCount is a skip counter used in both passes. A 0 bit reads how many following
            // entries to skip, and a 1 bit decodes the current entry. For example, the bits 1 then
            // 0 with a decoded 2 decode entry 0, skip entries 2 and 3, and read a new bit at entry
            // 4.
            int updateCount = 0;
            // Bit reading is synced before each pass, and the reader is aligned to a byte after
            // it.
            reader.syncBitPos(1090191163);
            int playerIndex;
            for (int index = 0; index < ConnectionBuffers.counter; index++) {
                playerIndex = ConnectionBuffers.indexBuffer[index];
                if (updateCount > 0) {
                    updateCount--;
                } else {
                    int updateFlag = reader.readBits(1);
                    if (updateFlag == 0) {
                        updateCount = VisibilityCodec.decode(reader, 2074736782);
                    } else {
                        ResourceArchive.decodeMovement(reader, playerIndex, -1265435014);
                    }
                }
            }
            reader.alignToByte((byte) 81);
            // Each pass must use up its skip count exactly; any leftover count throws.
            if (updateCount != 0) {
                throw new RuntimeException();
            }
            reader.syncBitPos(-909299389);
            // The second pass reads the same bit format over the indices in flagBuffer and decodes
            // tiles instead of movement.
            for (int index = 0; index < ConnectionBuffers.index; index++) {
                playerIndex = ConnectionBuffers.flagBuffer[index];
                if (updateCount > 0) {
                    updateCount--;
                } else {
                    int updateFlag = reader.readBits(1);
                    if (updateFlag == 0) {
                        updateCount = VisibilityCodec.decode(reader, 2121776092);
                    } else {
                        WeakCache.decodeTile(reader, playerIndex, -166989889);
                    }
                }
            }
            reader.alignToByte((byte) 92);
            if (updateCount != 0) {
                throw new RuntimeException();
            }
            // Both lists are rebuilt from Client2.players for the next call: slots 1 to 2047 that
            // hold a player go into indexBuffer, and the others go into flagBuffer. Slot 0 is
            // never listed.
            ConnectionBuffers.counter = 0;
            ConnectionBuffers.index = 0;
            for (int index = 1; index < 2048; index++) {
                if (Client2.players[index] != null) {
                    ConnectionBuffers.indexBuffer[ConnectionBuffers.counter++] = index;
                } else {
                    ConnectionBuffers.flagBuffer[ConnectionBuffers.index++] = index;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23390) + ')');
        }
    }

    public static final EntityDefinition2 nextPending(int bid) {
        try {
            // Returns the next definition and advances the cursor, or null once the cursor passes
            // the end; nothing here resets the cursor.
            if (ModelRegistry.nextIndex >= ModelRegistry.definitions.length) {
                return null;
            }
            return ModelRegistry.definitions[ModelRegistry.nextIndex++];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10655) + ')');
        }
    }

}
