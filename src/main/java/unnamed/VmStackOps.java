/*
 * Script VM operations that push or pop values on the ScriptVm integer and object stacks, plus a
 * routine that draws the scene's tiles into an image and collects map markers. Handlers pop
 * operands with vm.intStack[--vm.intSp] and push results with vm.intStack[vm.intSp++], so intSp
 * moves by the pushes minus the pops. The scope-based handlers take alternateScope or defaultScope
 * according to vm.useAlternate and delegate. renderHighlightedTiles first checks that every tile's
 * objects are ready, then draws the scene chunk by chunk into ScriptOps9.pendingFrame, and finally
 * refills ScriptRuntime's marker arrays and scratch list.
 */
package unnamed;

public class VmStackOps implements EntryLookup {

    /**
     * Ignores the id and always returns BufferType.typeTinyB.
     */
    @Override
    public final BufferType lookup(int id) {
        try {
            return BufferType.typeTinyB;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9095) + ')');
        }
    }

    public int value;

    VmStackOps(int value) {
        this.value = value;
    }

    static final void pushEmptyValue(ScriptVm vm, byte guard) {
        try {
            vm.intStack[vm.intSp++] = Client2.emptyValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8869) + ')');
        }
    }

    /**
     * Pushes -1 while selectionMode is 0 and the current selectedId otherwise; exactly one value
     * is pushed either way.
     */
    static final void pushSelectedId(ScriptVm vm, int guard) {
        try {
            if (Client2.selectionMode == 0) {
                vm.intStack[vm.intSp++] = -1;
            } else {
                vm.intStack[vm.intSp++] = Client2.selectedId;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21965) + ')');
        }
    }

    /**
     * Pops an index into the current frame's entries and pushes that entry's value; an
     * out-of-range index throws and is rewrapped like any other RuntimeException.
     */
    static final void pushFieldValue(ScriptVm vm, int guard) {
        try {
            int index = vm.intStack[--vm.intSp];
            vm.intStack[vm.intSp++] = vm.frame.entries[index].value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16540) + ')');
        }
    }

    /**
     * Pops bound and pushes an integer from 0 to bound inclusive: for bound 3, Math.random()*4
     * truncates to 0, 1, 2 or 3.
     */
    static final void pushRandom(ScriptVm vm, byte guard) {
        try {
            int bound = vm.intStack[--vm.intSp];
            vm.intStack[vm.intSp++] = (int) (Math.random() * (bound + 1));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14823) + ')');
        }
    }

    /**
     * Pops a key, finds the stored object in RasterContext.sharedStore, and pushes the length of
     * its values, or 0 when values is null.
     */
    static final void pushArrayLength(ScriptVm vm, byte guard) {
        try {
            int key = vm.intStack[--vm.intSp];
            StoredObject stored = RasterContext.sharedStore.find(key, 415666693);
            if (stored.values == null) {
                vm.intStack[vm.intSp++] = 0;
            } else {
                vm.intStack[vm.intSp++] = stored.values.length;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22148) + ')');
        }
    }

    /**
     * Chooses the scope the same way as executeLayoutOp and passes entry and owner to
     * LocDefinition.restoreFrame.
     */
    static final void executeWidgetOp(ScriptVm vm, byte guard) {
        try {
            ModelLookup scope = (vm.useAlternate ? vm.alternateScope : vm.defaultScope);
            LocDefinition.restoreFrame(scope.entry, scope.owner, vm, -919451749);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10461) + ')');
        }
    }

    /**
     * Pops a string. When readIntArray yields values, the string's last character is dropped
     * before formatting, so a text of length n keeps its first n-1 characters. dirty is set
     * even when values is null.
     */
    static final void setStringArgument(ObjectDefinition5 target, EntityGroup group, ScriptVm vm, int guard) {
        try {
            String text = (String) vm.objectStack[--vm.objectSp];
            int[] values = BoundingBox.readIntArray(text, vm, -1732377635);
            if (values != null) {
                text = text.substring(0, text.length() - 1);
            }

            target.stringValue = TextFormatter.format(text, vm, -2046058202);
            target.intArray = values;
            target.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14816) + ')');
        }
    }

    static final void executeLayoutOp(ScriptVm vm, int guard) {
        try {
            ModelLookup scope = (vm.useAlternate ? vm.alternateScope : vm.defaultScope);
            LocationRenderer.scriptSetText(scope.entry, scope.owner, vm, (byte) -89);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12868) + ')');
        }
    }

    /**
     * Returns false without drawing when the context is unsupported or any tile's objects are not
     * yet ready. Otherwise it draws the plane into ScriptOps9.pendingFrame, rebuilds the marker
     * arrays and scratch list, and returns true.
     */
    static final boolean renderHighlightedTiles(RasterContext context, int plane, int guard) {
        try {
            Clock.now((byte) 1);
            if (!context.isSupported(2085922748)) {
                return false;
            }
            int width = Client2.world.getSceneWidth(-2086391246);
            int height = Client2.world.getSceneHeight(-867392122);
            CollisionMap collisionMap = Client2.world.getCollision(-202336440);
            CollisionGrid grid = Client2.world.getRenderer(-1611682495);
            // Two chunks per side on the direct path; the offscreen path below widens this to one
            // chunk covering the whole width.
            int chunkSize = width / 2;
            int originX = 0;
            int originY = 0;
            boolean ready = true;

            // Readiness pass over every tile at levels plane through 3. It finishes all tiles
            // rather than stopping at the first miss, and nothing is allocated or drawn until
            // every tile is ready.
            for (int tileX = originX; tileX < originX + width; ++tileX) {
                for (int tileY = originY; tileY < originY + height; ++tileY) {
                    for (int level = plane; level <= 3; ++level) {
                        if (collisionMap.canStep(plane, level, tileX, tileY, (byte) -28)) {
                            int drawLevel = level;
                            // When isWalkable holds, the objects checked come from the level
                            // below; a resulting level of -1 means that tile is skipped.
                            if (collisionMap.isWalkable(tileX, tileY, -481959702)) {
                                drawLevel--;
                            }

                            if (drawLevel >= 0) {
                                ready &= ScriptHelpers4.areTileObjectsReady(drawLevel, tileX, tileY, -1955757694);
                            }
                        }
                    }
                }
            }

            if (!ready) {
                return false;
            }

            // The image is square and sized from width alone: 4 pixels per tile plus a 48-pixel
            // margin on each side, so width 104 gives 104*4+96 = 512.
            int size = width * 4 + 48 + 48;
            int[] pixels = new int[size * size];
            for (int index = 0; index < pixels.length; ++index) {
                pixels[index] = -16777216;
            }

            ClientHandler binding = null;
            int baseX = 0;
            int baseY = 0;
            // When paused, drawing goes into an offscreen binding whose colour attachment is the
            // new image's texture and whose depth attachment is a matching view layer, with the
            // whole width as one chunk offset by the 48-pixel margin. Otherwise the image wraps
            // the pixels array, and finished chunks are copied into it.
            if (ScriptRuntime.paused) {
                ScriptOps9.pendingFrame = context.createImage(size, size, false, true);
                binding = context.createOffscreenTarget();
                binding.sendPacket(0, ScriptOps9.pendingFrame.getTexture());
                binding.handle(context.createViewLayerDefault(size, size));
                context.pushTarget(binding, 38);
                chunkSize = width;
                baseX = 48;
                baseY = 48;
                context.setOffset(1, 0);
            } else {
                ScriptOps9.pendingFrame = context.createAlphaImage(pixels, 0, size, size, size, -1797507809);
            }

            Client2.world.getLandscape((byte) 105).flush((byte) -128);
            // Each of the three channels is 238 plus a random 0..19 minus 10, giving 228..247.
            // highlightColor sets only bits 16 to 23 that way, since + binds tighter than << and
            // << tighter than |, and noiseColor takes each channel from 0..7.
            int objectColor = 0xff000000 | (238 + (int) (Math.random() * 20.0) - 10 << 16)
                    + (238 + (int) (Math.random() * 20.0) - 10 << 8) + (238 + (int) (Math.random() * 20.0) - 10);
            int highlightColor = 0xff000000 | 238 + (int) (Math.random() * 20.0) - 10 << 16;
            int noiseColor = (int) (Math.random() * 8.0) << 16 | (int) (Math.random() * 8.0) << 8
                    | (int) (Math.random() * 8.0);
            // Both dimensions equal chunkSize + 3, enough for the span + 1 entries filled per axis
            // below.
            boolean[][] walkable = new boolean[1 + chunkSize + 2][2 + (chunkSize + 1)];

            // With chunkSize = width/2 a square scene gives four chunks; width 104 gives chunk
            // origins 0 and 52 on each axis.
            for (int chunkX = originX; chunkX < width + originX; chunkX += chunkSize) {
                for (int chunkY = originY; chunkY < height + originY; chunkY += chunkSize) {
                    int drawX = baseX;
                    int drawY = baseY;
                    // Each chunk reaches one tile back into lower neighbours and one tile past its
                    // upper edge where those exist. drawX moves right 4 pixels (one tile) when the
                    // left edge was extended, and drawY moves down 4 when the high-Y edge was
                    // extended, because rows are drawn with Y flipped.
                    int startX = chunkX;
                    if (startX > 0) {
                        startX--;
                        drawX += 4;
                    }

                    int startY = chunkY;
                    if (startY > 0) {
                        startY--;
                    }

                    int endX = chunkSize + chunkX;
                    if (endX < width) {
                        endX++;
                    }

                    int endY = chunkY + chunkSize;
                    if (endY < height) {
                        endY++;
                        drawY += 4;
                    }

                    if (ScriptRuntime.skipping) {
                        context.beginFrame();
                    } else {
                        context.setBounds(0, 0, chunkSize * 4 + drawX, drawY + 4 * chunkSize);
                    }

                    context.setOffset(3, -16777216);
                    // Clamped so the walkable samples stay inside the scene: when chunkSize equals
                    // width, span is width-1 and tiles 0..width-1 are sampled.
                    int span = chunkSize;
                    if (span > width - 1) {
                        span = width - 1;
                    }

                    for (int level = plane; level <= 3; ++level) {
                        for (int dx = 0; dx <= span; ++dx) {
                            for (int dy = 0; dy <= span; ++dy) {
                                walkable[dx][dy] = collisionMap.canStep(plane, level, startX + dx, startY + dy, (byte) -51);
                            }
                        }

                        grid.heightMaps[level].markRegion(baseX, baseY, 1024, startX, startY, endX, endY, walkable);
                        if (!ScriptRuntime.dirty) {
                            // Starting 4 tiles before the chunk on each axis also draws objects
                            // from those neighbouring tiles; scene coordinates below the origin
                            // are excluded by the check below.
                            for (int dx = -4; dx < chunkSize; ++dx) {
                                for (int dy = -4; dy < chunkSize; ++dy) {
                                    int tileX = dx + chunkX;
                                    int tileY = chunkY + dy;
                                    if (tileX >= originX && tileY >= originY && collisionMap.canStep(plane, level, tileX, tileY, (byte) -109)) {
                                        int drawLevel = level;
                                        if (collisionMap.isWalkable(tileX, tileY, 1967187214)) {
                                            drawLevel--;
                                        }

                                        if (drawLevel >= 0) {
                                            // Y is flipped. With chunkSize 52, dy 0 lands at
                                            // drawY+204 and dy 51 at drawY, and each tile is a 4x4
                                            // cell.
                                            IntCache2.drawTileObjects(context, drawLevel, tileX, tileY, dx * 4 + drawX, drawY + (chunkSize - dy) * 4 - 4, objectColor, highlightColor, -2020733164);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // In dirty mode the object pass above is skipped, and each tile instead gets
                    // at most one flag overlay, from the first matching bit test in this chain.
                    if (ScriptRuntime.dirty) {
                        CollisionMap2 blockMap = Client2.world.getSceneLayer(plane);

                        for (int dx = 0; dx < chunkSize; ++dx) {
                            for (int dy = 0; dy < chunkSize; ++dy) {
                                int flags = blockMap.flags[chunkX + dx - blockMap.baseX][chunkY + dy - blockMap.baseY];
                                if ((flags & 0x40240000) != 0) {
                                    context.drawSprite(4 * dx + drawX, drawY + 4 * (chunkSize - dy) - 4, 4, 4, -1713569622, (byte) 7);
                                } else if ((flags & 0x800000) != 0) {
                                    context.fillRect(dx * 4 + drawX, drawY + 4 * (chunkSize - dy) - 4, 4, -1713569622, -1316601626);
                                } else if ((flags & 0x2000000) != 0) {
                                    context.drawPoint(dx * 4 + drawX + 3, drawY + (chunkSize - dy) * 4 - 4, 4, -1713569622, (short) 18813);
                                } else if ((flags & 0x8000000) != 0) {
                                    context.fillRect(4 * dx + drawX, drawY + 4 * (chunkSize - dy) - 4 + 3, 4, -1713569622, -1813788528);
                                } else if ((flags & 0x20000000) != 0) {
                                    context.drawPoint(drawX + 4 * dx, (chunkSize - dy) * 4 + drawY - 4, 4, -1713569622, (short) 29805);
                                }
                            }
                        }
                    }

                    context.drawBox(drawX, drawY, chunkSize * 4, 4 * chunkSize, noiseColor, 2);
                    if (!ScriptRuntime.paused) {
                        // Copies the chunk into the image inside the 48-pixel margin with Y
                        // flipped: with height 104 and chunkSize 52, chunkY 0 goes to y 256 and
                        // chunkY 52 to y 48.
                        ScriptOps9.pendingFrame.drawRegion((chunkX - originX) * 4 + 48, 4 * height + 48 - (chunkY - originY) * 4 - chunkSize * 4, chunkSize * 4, 4 * chunkSize, drawX, drawY);
                        // In skipping mode each finished chunk is shown at (256, 0) and held for
                        // 2000 ms; any exception from the view reset or the sleep is ignored.
                        if (ScriptRuntime.skipping) {
                            ScriptOps9.pendingFrame.drawAt(256, 0);

                            try {
                                context.resetView((byte) -97);
                                LinkNode.sleepQuietly(2000L);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            // The offscreen target pushed earlier is popped only after all chunks are drawn,
            // followed by the same optional preview.
            if (ScriptRuntime.paused) {
                context.popTarget(binding, (byte) 29);
                if (ScriptRuntime.skipping) {
                    ScriptOps9.pendingFrame.drawAt(256, 0);

                    try {
                        context.resetView((byte) 39);
                        LinkNode.sleepQuietly(2000L);
                    } catch (Exception e) {
                    }
                }
            }

            context.beginFrame();
            context.setOffset(1, 1);
            ScriptOpcodes5.markAllRegionsDirty(-1595877635);
            ResourceCache2 locCache = Client2.world.getTextureStore(-106767927);
            // markerLocIds, markerXs and markerYs are parallel arrays holding the loc id, marker X
            // and marker Y at index counter.
            ScriptRuntime.counter = 0;
            ScriptRuntime.scratch.clear((byte) 1);
            // Markers and scratch entries are rebuilt only outside dirty mode; in dirty mode they
            // stay empty after the reset above.
            if (!ScriptRuntime.dirty) {
                for (int tileX = originX; tileX < width + originX; ++tileX) {
                    for (int tileY = originY; tileY < height + originY; ++tileY) {
                        // Only the given plane and the one above it, capped at level 3, are
                        // scanned for markers.
                        for (int level = plane; level <= 1 + plane && level <= 3; ++level) {
                            if (collisionMap.canStep(plane, level, tileX, tileY, (byte) -65)) {
                                // Lookups run detail, filtered, primary, then secondary. The first
                                // non-null entity wins.
                                StreamReader entity = (StreamReader) grid.findDetail(level, tileX, tileY, (byte) 117);
                                if (entity == null) {
                                    entity = (StreamReader) grid.findFiltered(level, tileX, tileY, Client2.objectFilter, -858481229);
                                }

                                if (entity == null) {
                                    entity = (StreamReader) grid.findPrimary(level, tileX, tileY, 2125922883);
                                }

                                if (entity == null) {
                                    entity = (StreamReader) grid.findSecondary(level, tileX, tileY, 1080081135);
                                }

                                if (entity != null) {
                                    // A hidden loc adds no marker unless Client2.showHidden is
                                    // set.
                                    CharClassifier loc = locCache.loadModel(entity.readByte((byte) -27));
                                    if (!loc.isHidden || Client2.showHidden) {
                                        int elementId = loc.objectId;
                                        // Every transform is tried, and the last one with a
                                        // non-negative objectId wins: transforms [-1, 7, 9], where
                                        // loc 7 has objectId 12 and loc 9 has -1, yield 12.
                                        if (loc.transforms != null) {
                                            for (int index = 0; index < loc.transforms.length; ++index) {
                                                if (loc.transforms[index] != -1) {
                                                    CharClassifier alternate = locCache.loadModel(loc.transforms[index]);
                                                    if (alternate.objectId >= 0) {
                                                        elementId = alternate.objectId;
                                                    }
                                                }
                                            }
                                        }

                                        if (elementId >= 0) {
                                            boolean wander = false;
                                            if (elementId >= 0) {
                                                ObjectDefinition4 element = TileKey.keyCache.get(elementId, -718907138);
                                                if (element != null && element.interactable) {
                                                    wander = true;
                                                }
                                            }

                                            int markerX = tileX;
                                            int markerY = tileY;
                                            if (wander) {
                                                // shift the marker a few random steps where the collision flags allow it
                                                int[][] flags = Client2.world.getSceneLayer(level).flags;
                                                int flagBaseX = Client2.world.getSceneLayer(level).baseX;
                                                int flagBaseY = Client2.world.getSceneLayer(level).baseY;

                                                // Ten random steps, each trying one direction. A
                                                // step is taken only if it stays inside the scene
                                                // and within 3 tiles of the source tile, and the
                                                // destination's flags clear that direction's mask,
                                                // so the marker ends at most 3 tiles away on each
                                                // axis.
                                                for (int step = 0; step < 10; ++step) {
                                                    int direction = (int) (Math.random() * 4.0);
                                                    if (direction == 0 && markerX > originX && markerX > tileX - 3
                                                            && (flags[markerX - 1 - flagBaseX][markerY - flagBaseY] & 0x2c0108) == 0) {
                                                        --markerX;
                                                    }

                                                    if (1 == direction && markerX < width + originX - 1 && markerX < tileX + 3
                                                            && (flags[1 + markerX - flagBaseX][markerY - flagBaseY] & 0x2c0180) == 0) {
                                                        ++markerX;
                                                    }

                                                    if (direction == 2 && markerY > originY && markerY > tileY - 3
                                                            && (flags[markerX - flagBaseX][markerY - 1 - flagBaseY] & 0x2c0102) == 0) {
                                                        --markerY;
                                                    }

                                                    if (direction == 3 && markerY < height + originY - 1 && markerY < 3 + tileY
                                                            && (flags[markerX - flagBaseX][1 + markerY - flagBaseY] & 0x2c0120) == 0) {
                                                        ++markerY;
                                                    }
                                                }
                                            }

                                            // The three arrays share the index counter, so counter
                                            // ends equal to the number of markers written.
                                            ScriptRuntime.markerLocIds[ScriptRuntime.counter] = loc.id;
                                            ScriptRuntime.markerXs[ScriptRuntime.counter] = markerX;
                                            ScriptRuntime.markerYs[ScriptRuntime.counter] = markerY;
                                            ScriptRuntime.counter++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Pending targets are added to scratch by index when they lie inside the scene, or
                // when they have bounds whose offset extent reaches into it. keyCache is set to
                // (1024, 64) for this loop and back to (128, 64) afterwards.
                TargetList targets = Client2.world.getPendingTask(1336735501);
                if (targets != null) {
                    TileKey.keyCache.configure(1024, 64, 1140719584);
                    Movement movement = Client2.world.getPosition(681479919);

                    for (int index = 0; index < targets.count; ++index) {
                        // Packed with plane from bit 28 up, X in bits 14-27 and Y in bits 0-13.
                        // (1<<28)|(3210<<14)|3300 gives plane 1, X 3210 and Y 3300, which are then
                        // made scene-relative by subtracting the movement position.
                        int packed = targets.packedPositions[index];
                        if (Client2.localPlayer.plane == packed >> 28) {
                            int localX = (packed >> 14 & 0x3fff) - movement.x;
                            int localY = (packed & 0x3fff) - movement.y;
                            if (localX >= 0 && localX < width && localY >= 0 && localY < height) {
                                ScriptRuntime.scratch.addLast(new IntNode(index));
                            } else {
                                ObjectDefinition4 element = TileKey.keyCache.get(targets.objectIds[index], -1340224758);
                                // A target outside the scene still counts when its element's
                                // offsets, minPX..maxPX and minPY..maxPY, added to its local
                                // position, overlap the scene.
                                if (element.boundsPairs != null && localX + element.maxPX >= 0 && localX + element.minPX < width && localY + element.maxPY >= 0) {
                                    if (localY + element.minPY >= height) {
                                        if (guard != 1177065502) {
                                            throw new IllegalStateException();
                                        }
                                    } else {
                                        ScriptRuntime.scratch.addLast(new IntNode(index));
                                    }
                                }
                            }
                        }
                    }

                    TileKey.keyCache.configure(128, 64, 139589541);
                }
            }

            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12199) + ')');
        }
    }
}
