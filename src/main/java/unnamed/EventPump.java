/*
 * Runs a background worker that loads queued loading screens one at a time. enqueue adds a screen
 * under the queue's monitor and notifies. run loops forever on processNext, which waits while the
 * queue is empty, takes one screen and drives the MapSceneLoader until loadScene reports
 * completion. The volatile running flag is true only while a screen is loading, so another thread
 * can poll isRunning. setProcessor swaps the loader and dispatch hands it a texture store. The
 * static members are script VM operations, a tag escaper, and a drawer that projects a
 * definition's outline, model and label onto a raster.
 */
package unnamed;

import java.util.LinkedList;

public class EventPump implements Runnable {
    /**
     * Volatile so that a thread calling isRunning sees the worker's latest write without taking
     * the queue lock.
     */
    volatile boolean running = false;
    /**
     * Shared between enqueue and the worker; every access holds this list's own monitor, which is
     * also the object waited on and notified.
     */
    LinkedList queue;
    MapSceneLoader loader;
    public static BaseNetworkHandler sharedLoader;

    public EventPump() {
        this.queue = new LinkedList();
        // A default loader exists from construction, so processNext can run before setProcessor is
        // ever called.
        this.loader = new MapSceneLoader(true);
    }

    public final void dispatch(ResourceCache2 store, int unused) {
        try{
            loader.setTextureStore(store, -441647750);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(21219) + ')');
        }
    }

    public final boolean isRunning(int unused) {
        try{
            return running;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-13224) + ')');
        }
    }

    final void setProcessor(MapSceneLoader loader, int unused) {
        try{
            this.loader = loader;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(23857) + ')');
        }
    }

    @Override
    public final void run() {
        try{
            while (true) {
                // processNext returns after each screen, or after a wake-up with nothing queued,
                // so this loop keeps the worker alive; it ends only if a runtime exception escapes
                // processNext.
                processNext((byte) 0);
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(1132) + ')');
        }
    }

    private final void processNext(byte unused) {
        try{
            LoadingScreen screen = null;

            // Wait for a notification if the queue is empty, then take one queued screen per call
            synchronized (this.queue) {
                try {
                    // Waits only while nothing is queued, so screens queued during a load are
                    // polled without a further notify.
                    if (this.queue.isEmpty()) {
                        this.queue.wait();
                    }
                } catch (InterruptedException interruptedException) {
                    // An interrupted wait falls through to the poll
                }

                // pollFirst returns null when the wait ended with nothing queued, for example
                // after an interrupt, and a null screen leads to no load.
                screen = (LoadingScreen) this.queue.pollFirst();
            }

            try {
                if (screen != null) {
                    // Set before loading and cleared on both the normal and the exception path, so
                    // it is true only during loadScreen.
                    this.running = true;
                    this.loadScreen(screen, 1924370616);
                }
            } catch (Exception exception) {
                // Any Exception from loading is absorbed here: the screen is dropped and the next
                // call waits for another one.
                this.running = false;
                return;
            }

            this.running = false;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(1140) + ')');
        }
    }

    private final void loadScreen(LoadingScreen screen, int unused) {
        try{
            // Either restore the loader or hand it the new screen
            if (BlendMode.plainMode == screen.screenRoot) {
                this.loader.restoreState(528640146);
            } else {
                this.loader.applySceneUpdate(screen, -1991819579);
            }

            // Poll the loader until it reports completion
            for (boolean loaded = this.loader.loadScene(-1688450979); !loaded; loaded = this.loader.loadScene(-770547477)) {
                ;
            }

            // Loaded state is cleared and the client host's pending work is flushed only after
            // completion, so neither happens if loadScene throws.
            this.loader.clearLoadedState((byte) 119);
            Client2.clientHost.flushPending((byte) 25);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(1146) + ')');
        }
    }

    public final MapSceneLoader getProcessor(short unused) {
        try{
            return this.loader;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(1553) + ')');
        }
    }

    public final void enqueue(LoadingScreen screen, int unused) {
        try{
            // Queue the screen and wake the waiting worker thread
            synchronized (this.queue) {
                // Adding and notifying under the same lock means a worker that found the queue
                // empty is already waiting when the notify arrives, so it cannot miss this screen.
                this.queue.add(screen);
                this.queue.notify();
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-11305) + ')');
        }
    }

    static final void pushChatMessage(ScriptVm vm, int unused) {
        try{
            // The top object is the string pushed last; it is popped first and also written first.
            String top = (String) vm.objectStack[--vm.objectSp];
            String below = (String) vm.objectStack[--vm.objectSp];
            // A buffer for this message type is created on the connection's output queue, filled,
            // and then handed to the connection to send.
            ViewLayout layout = Transform2.createBuffer(EntityType.type75, Client2.connection.outputQueue, (byte) 47);
            // The combined encoded length is written before the raw strings.
            layout.renderer.writeShort(ColorBlend.encodedLength(top, -250227687) + ColorBlend.encodedLength(below, -433489347), 16711935);
            layout.renderer.writeCString(top, 2110683902);
            layout.renderer.writeCString(below, 2142092723);
            Client2.connection.enqueue(layout, (byte) -123);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(9991) + ')');
        }
    }

    static final void popAndDispose(ScriptVm vm, byte unused) {
        try{
            ScriptOps.setZoomLevel(vm.intStack[--vm.intSp], -292908966);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(19299) + ')');
        }
    }

    public static final String escapeTags(String text, int unused) {
        try{
            // The first pass only sizes the builder: each '<' or '>' adds 3 to the capacity, so
            // "a<b" of length 3 gets capacity 7; an empty string gives an empty result.
            int length = text.length();
            int extraLen = 0;

            // If characters need to be escaped, extend string
            for (int index = 0; index < length; ++index) {
                char ch = text.charAt(index);
                if ('<' == ch || '>' == ch) {
                    extraLen += 3;
                }
            }

            StringBuilder builder = new StringBuilder(length + extraLen);

            for (int index = 0; index < length; ++index) {
                char ch = text.charAt(index);
                // Each '<' and '>' is replaced by its table string, and every other character is
                // copied unchanged and in order.
                if ('<' == ch) {
                    builder.append(StringTable.instance.getString(21209));
                } else if ('>' == ch) {
                    builder.append(StringTable.instance.getString(21214));
                } else {
                    builder.append(ch);
                }
            }

            return builder.toString();
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(21219) + ')');
        }
    }

    public static final String escapeHtml(String text, int value) {
        // Delegates directly, so both names give the same result for the same text.
        return EventPump.escapeTags(text, value);
    }

    static final void drawShape(RasterContext raster, BlendSource blend, ObjectDefinition5 target, int baseX, int baseY, int cellX, int cellY, int defId, byte unused) {
        try{
            ObjectDefinition4 def = TileKey.keyCache.get(defId, -405562208);
            // Draws nothing unless the definition exists, is visible and passes checkVisible.
            if (def != null && def.visibleFlag && def.checkVisible(ScriptComponent.cache, 1844230404)) {
                // The outline is built only when boundsPairs exists; the model and label steps
                // below run either way.
                if (def.boundsPairs != null) {
                    int[] points = new int[def.boundsPairs.length];

                    for (int pair = 0; pair < points.length / 2; ++pair) {
                        int angleIndex;
                        // In state 2 the camera angle is used alone; otherwise angleBase is added
                        // first, since + binds tighter than &, and the sum is masked to 0..16383,
                        // so angleBase 16000 and camera angle 1000 give 17000 & 16383 = 616.
                        if (WidgetNode.state == 2) {
                            angleIndex = (int) Client2.cameraAngle & 16383;
                        } else {
                            angleIndex = Client2.angleBase + (int) Client2.cameraAngle & 16383;
                        }

                        int sinValue = TrigTable.sine[angleIndex];
                        int cosValue = TrigTable.cosine[angleIndex];
                        if (WidgetNode.state != 2) {
                            // Outside state 2 the sine and cosine are scaled by 256 / (minimapZoom
                            // + 256), so a zoom of 256 halves them and shrinks the shape toward
                            // its centre.
                            sinValue = sinValue * 256 / (Client2.minimapZoom + 256);
                            cosValue = cosValue * 256 / (256 + Client2.minimapZoom);
                        }

                        // Each bound pair is multiplied by 4 and offset by cellX and cellY,
                        // rotated by the sine and cosine, shifted right by 14 and placed around
                        // the target's centre; y is subtracted from the centre, so positive
                        // rotated offsets move up.
                        points[pair * 2] = ((cellY + def.boundsPairs[pair * 2 + 1] * 4) * sinValue + (cellX + 4 * def.boundsPairs[pair * 2]) * cosValue >> 14) + (baseX + target.width / 2);
                        points[pair * 2 + 1] = baseY + target.height / 2 - (cosValue * (cellY + def.boundsPairs[2 * pair + 1] * 4) - sinValue * (4 * def.boundsPairs[pair * 2] + cellX) >> 14);
                    }

                    SpriteFrame shape = target.getShape(raster, 973176237);
                    // The filled polygon is drawn only when the target returns a shape; the edges
                    // below are drawn regardless.
                    if (shape != null) {
                        ScanlineRasterizer.drawPolygonClipped(raster, points, def.extraValue, shape.starts, shape.lengths);
                    }

                    // Draw each edge, using the extended call when zoneId is positive
                    if (def.zoneId > 0) {
                        // Edge i joins vertex i to vertex i+1 and uses payload[i] masked to 0..255
                        // to pick its frame; the closing edge uses the last payload entry.
                        for (int pair = 0; pair < points.length / 2 - 1; ++pair) {
                            int x1 = points[pair * 2];
                            int y1 = points[pair * 2 + 1];
                            int x2 = points[(pair + 1) * 2];
                            int y2 = points[(pair + 1) * 2 + 1];
                            // Swap point so (x1, y1) is always leftmost
                            if (x2 < x1) {
                                int tmpX = x1;
                                int tmpY = y1;
                                x1 = x2;
                                y1 = y2;
                                x2 = tmpX;
                                y2 = tmpY;
                            } else if (x2 == x1 && y2 < y1) {
                                int tmp = y1;
                                y1 = y2;
                                y2 = tmp;
                            }

                            raster.drawPolygon(x1, y1, x2, y2, def.animFrames[def.payload[pair] & 255], 1, blend, baseX, baseY, def.zoneId, def.extraIndex, def.ambientBlend);
                        }

                        // Closing edge from the last point to the first, ordered the same way
                        int ax = points[points.length - 2];
                        int ay = points[points.length - 1];
                        int bx = points[0];
                        int by = points[1];
                        if (bx < ax) {
                            int tmp = ax;
                            int tmpY = ay;
                            ax = bx;
                            ay = by;
                            bx = tmp;
                            by = tmpY;
                        } else if (bx == ax && by < ay) {
                            int tmp = ay;
                            ay = by;
                            by = tmp;
                        }

                        raster.drawPolygon(ax, ay, bx, by, def.animFrames[def.payload[def.payload.length - 1] & 255], 1, blend, baseX, baseY, def.zoneId, def.extraIndex, def.ambientBlend);
                    } else {
                        for (int pair = 0; pair < points.length / 2 - 1; ++pair) {
                            // Without a positive zoneId, edges go to drawMaskedRect in stored
                            // order, with no endpoint swap.
                            raster.drawMaskedRect(points[2 * pair], points[pair * 2 + 1], points[(pair + 1) * 2], points[1 + 2 * (1 + pair)], def.animFrames[def.payload[pair] & 255], 1, blend, baseX, baseY);
                        }

                        raster.drawMaskedRect(points[points.length - 2], points[points.length - 1], points[0], points[1], def.animFrames[def.payload[def.payload.length - 1] & 255], 1, blend, baseX, baseY);
                    }
                }

                SpriteRenderer model = null;
                // A model is resolved only when animId is not -1; its clip Y then offsets the
                // label below, and the offset stays 0 without a model.
                if (-1 != def.animId) {
                    model = def.resolveModel(raster, false, -98402151);
                    if (model != null) {
                        ScriptRunner2.drawMarker(target, blend, baseX, baseY, cellX, cellY, model, (byte) -86);
                    }
                }

                if (def.modelName != null) {
                    int clipY = 0;
                    if (model != null) {
                        clipY = model.getClipY();
                    }

                    AbstractTextRenderer textRenderer = Definition2.sharedCache;
                    TextMetrics metrics = RenderState.sceneTimer;
                    // An offset of 1 or 2 swaps in another pair of text renderer and metrics; any
                    // other value keeps the defaults.
                    if (def.offset == 1) {
                        textRenderer = ObjectFlags2.owner;
                        metrics = TimeWidget.metrics;
                    }

                    if (def.offset == 2) {
                        textRenderer = ByteReader.cache;
                        metrics = SpriteTile.tileCache;
                    }

                    EntityDefinition.drawProjectedSprite(target, blend, baseX, baseY, cellX, cellY, clipY, def.modelName, textRenderer, metrics, def.width, 1768300509);
                }

            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15214) + ')');
        }
    }
}
