/*
 * Holds lighting and fog settings as Keyframe objects, one per grid cell, and eases the renderer
 * from one setting to the next over time. updateScene picks a cell, usually the local player's,
 * and updateTile starts a transition when that cell's keyframe differs from the current target.
 * advanceTimer then interpolates currentTile from pendingTile, the start, toward lastTile, the
 * target, by elapsed Clock time. renderCurrentTile, drawCurrentTile and drawMinimap push the
 * result into the RasterContext, and two NodeCaches memoise models. The static methods at the end
 * use none of this state.
 */
package unnamed;

public class RenderWorld {
    /**
     * Start point of a running transition, copied from currentTile when the transition begins.
     */
    Keyframe pendingTile;
    RasterContext renderer;
    /**
     * Per-cell keyframes indexed by cell x, then y; a null cell falls back to emptyTile in
     * updateTile.
     */
    Keyframe[][] tiles;
    /**
     * Clock time of the last transition start or timer step, so elapsed time is counted from
     * there.
     */
    long lastTick;
    static float scaleA;
    static float scaleB;
    /**
     * Transition length as a plain value, equal to the level passed to updateTile; the
     * interpolation factor divides by it.
     */
    int timerTarget = 0;
    // kept multiplied by 1117911945; multiplying by -1051268423 gives the real value
    int timerValue = -1117911945;
    /**
     * When set before construction, its first six entries build the model drawn by drawBackdrop,
     * through getLocModel.
     */
    public static int[] configValues;
    Vector32 cameraPos;
    static int offsetX;
    static int offsetY;
    static int offsetZ;
    Keyframe emptyTile;
    Keyframe currentTile;
    Keyframe lastTile;
    static int sceneIndex;
    /**
     * 16777215 is 0xFFFFFF, white, used as drawBackdrop's sun colour; backdropColor is its fog
     * colour.
     */
    static int colorWhite;
    static int backdropColor;
    static float zoomFactor;
    /**
     * Transition length updateScene passes when it has a target cell, in the time units of
     * Clock.now.
     */
    static int planeDepth;
    /**
     * modelCache holds LocModels keyed by id alone, while locCache holds CachedModels keyed by a
     * packed id and position.
     */
    NodeCache modelCache;
    /**
     * Set by requestRedraw; the next updateTile then uses a zero-length transition, so a change
     * shows at once.
     */
    boolean redrawPending;
    NodeCache locCache;

    static {
        sceneIndex = 0;
        scaleA = 0.69921875F;
        scaleB = 1.2F;
        offsetX = -50;
        offsetY = -60;
        offsetZ = -50;
        colorWhite = 16777215;
        backdropColor = 13156520;
        zoomFactor = 1.1523438F;
        planeDepth = 5103;
    }

    public RenderWorld(RasterContext renderer, int width, int height) {
        this.lastTick = 0L;
        this.redrawPending = false;
        this.cameraPos = new Vector32(-50.0F, -60.0F, -50.0F);
        this.modelCache = new NodeCache(8);
        this.locCache = new NodeCache(8);
        this.renderer = renderer;
        this.tiles = new Keyframe[width][height];
        // Runs after renderer and modelCache are set, since getLocModel needs both.
        if (configValues != null) {
            SceneState.sceneState = this.getLocModel(configValues[0], configValues[1], configValues[2], configValues[3], configValues[4], configValues[5], 2001255265);
        }

        MarkerState.handlerRef = null;
        this.emptyTile = new Keyframe();
        this.currentTile = new Keyframe();
        this.pendingTile = new Keyframe();
        this.lastTile = new Keyframe();
        this.requestRedraw(-1545496874);
    }

    public final Keyframe getCurrentTile(byte b) {
        try {
            return this.currentTile;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14279) + ')');
        }
    }

    public final void clearCaches(byte b) {
        try {
            this.modelCache.clear();
            this.locCache.clear();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25208) + ')');
        }
    }

    private final void renderCurrentTile(byte b) {
        try {
            // The brightness option, a random offset and the keyframe's scaleX set the gamma:
            // option 3, offset 0 and scaleX 1.0 give (0.7 + 0.3) * 1.0 = 1.0.
            float gamma = (0.7F + IntState.owner2.brightnessOption.getValue(-712203354) * 0.1F + Client2.world.getRandomOffset(2016671740)) * this.currentTile.scaleX;
            this.renderer.setGamma(gamma);
            this.renderer.setSunLight(this.currentTile.colourA,
                    this.currentTile.scaleY, this.currentTile.scaleZ, (int) this.cameraPos.x << 2, (int) this.cameraPos.y << 2, (int) this.cameraPos.z << 2);
            this.renderer.drawLocModel(this.currentTile.blend);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22060) + ')');
        }
    }

    public final void setTile(int x, int y, Keyframe tile, byte b) {
        try {
            this.tiles[x][y] = tile;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21181) + ')');
        }
    }

    public final void resetTiles(byte b) {
        try {
            for (int x = 0; x < this.tiles.length; ++x) {
                for (int y = 0; y < this.tiles[x].length; ++y) {
                    // Every cell then refers to the one emptyTile object, not to separate copies.
                    this.tiles[x][y] = this.emptyTile;
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25108) + ')');
        }
    }

    public final void clearTile(int x, int y, int level) {
        try {
            Keyframe tile = this.tiles[x][y];
            if (tile != null) {
                // The cell's keyframe position becomes the camera position before the current tile
                // is pushed to the renderer; an unset cell keeps the old camera position.
                this.cameraPos.set(tile.position);
            }

            this.renderCurrentTile((byte) -41);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24826) + ')');
        }
    }

    /**
     * level is the transition length; tiles[tileX][tileY] must be in range, which updateScene
     * checks for the player's cell.
     */
    private final void updateTile(int tileX, int tileY, int level, int i) {
        try {
            Keyframe tile = this.tiles[tileX][tileY];
            if (tile == null) {
                tile = this.emptyTile;
            }

            if (this.redrawPending) {
                this.redrawPending = false;
                // A pending redraw forces a zero-length transition and is cleared even when the
                // target has not changed.
                level = 0;
            }

            // Only a new target starts a transition, so calling this every frame with the same
            // cell lets a running transition finish.
            if (!this.lastTile.equalsValue(tile, -759773054)) {
                this.lastTile.copyFrom(tile, (byte) -51);
                this.lastTick = Clock.now((byte) 1);
                // Stores level encoded in timerValue and decoded in timerTarget; a length of 0
                // makes advanceTimer's next step copy lastTile straight in.
                this.timerTarget = (this.timerValue = level * 1117911945) * -1051268423;
                // Only a nonzero length needs a start point, so currentTile is saved into
                // pendingTile.
                if (this.timerTarget != 0) {
                    this.pendingTile.copyFrom(this.currentTile, (byte) -80);
                    if (this.currentTile.texture != null) {
                        if (this.currentTile.texture.resetState((byte) -18)) {
                            this.currentTile.texture = this.pendingTile.texture = this.currentTile.texture.getColourB(1076468319);
                        }

                        if (this.currentTile.texture != null && this.lastTile.texture != this.currentTile.texture) {
                            this.currentTile.texture.equalsValue(this.lastTile.texture, -583959548);
                        }
                    }
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24808) + ')');
        }
    }

    public final void updateScene(MapSceneLoader loader, int sceneIndex) {
        try {
            int tileX;
            int tileY;
            // Outside the two special game states, the target is the 8-unit cell under the local
            // player's first path point.
            if (!LocShape.isStandardShape(Client2.gameState, 2068577506) && !MovementPath.isSpecialType(Client2.gameState, 1765230881)) {
                tileX = -1;
                tileY = -1;
                if (Client2.localPlayer != null) {
                    tileX = Client2.localPlayer.pathX[0] >> 3;
                    tileY = Client2.localPlayer.pathZ[0] >> 3;
                }

                // If that cell is outside the scene, or there is no player, the centre cell is
                // used with no fade: width >> 4 is half of width >> 3, so a scene 104 wide gives
                // 13 cells and centre 6.
                if (tileX >= 0 && tileX < loader.getSceneWidth(-2064159072) >> 3 && tileY >= 0 && tileY < loader.getSceneHeight(-1098820218) >> 3) {
                    this.updateTile(tileX, tileY, planeDepth, -908271345);
                } else {
                    this.updateTile(loader.getSceneWidth(-1944264656) >> 4, loader.getSceneHeight(211843254) >> 4, 0, -1158726222);
                }
            } else {
                this.updateTile(TileType.counter >> 12, BufferType.nextId >> 12, planeDepth, -1055017698);
            }

            // The timer step updates currentTile before the three calls that read it.
            this.advanceTimer(828656850);
            this.renderCurrentTile((byte) 67);
            this.drawCurrentTile(394959545);
            this.drawMinimap((byte) 7);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24759) + ')');
        }
    }

    public final void requestRedraw(int i) {
        try {
            this.redrawPending = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1705) + ')');
        }
    }

    private final void drawCurrentTile(int i) {
        try {
            this.renderer.setOffsetF(this.currentTile.intensity, this.currentTile.alpha, this.currentTile.fogStart, -1795302913);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24765) + ')');
        }
    }

    public final void drawBackdrop(byte b) {
        try {
            float gamma = (0.7F + IntState.owner2.brightnessOption.getValue(-1693044274) * 0.1F + Client2.world.getRandomOffset(1910914073)) * 1.1523438F;
            this.renderer.setGamma(gamma);
            this.renderer.setSunLight(colorWhite, 0.69921875F, 1.2F, -200.0F, -240.0F, -200.0F);
            this.renderer.setFog(backdropColor, -1, 0);
            this.renderer.drawLocModel(SceneState.sceneState);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15955) + ')');
        }
    }

    public final void copyStateFrom(RenderWorld other, int i) {
        try {
            this.currentTile.copyFrom(other.currentTile, (byte) 37);
            this.pendingTile.copyFrom(other.pendingTile, (byte) -76);
            this.lastTile.copyFrom(other.lastTile, (byte) 34);
            this.lastTick = other.lastTick * 1L;
            this.timerTarget = other.timerTarget;
            this.timerValue = other.timerValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23870) + ')');
        }
    }

    final CachedModel getCachedModel(int id, int x, int y, int z, short s) {
        try {
            // Packs the low 16 bits of each argument, with x highest and id lowest. x=1, y=2, z=3,
            // id=4 gives 0x0001000200030004. Values above 16 bits collide.
            long key = (x & 65535L) << 48 | (y & 65535L) << 32 | (z & 65535L) << 16 | id & 65535L;
            CachedModel model = (CachedModel) this.locCache.get(key);
            // On a miss the model is loaded and stored, so later calls with the same key get the
            // same object.
            if (model == null) {
                model = StreamLoader.sharedState.loadModel(id, x, y, z, SpriteRenderer3.instance, (byte) -51);
                this.locCache.put(model, key);
            }

            return model;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24878) + ')');
        }
    }

    final LocModel getLocModel(int id, int arg1, int arg2, int arg3, int arg4, int arg5, int i) {
        try {
            // Keyed by id only, so a later call with the same id but other arguments returns the
            // first model built.
            LocModel model = (LocModel) this.modelCache.get((long) id);
            if (model != null) {
                return model;
            } else {
                model = this.renderer.createLocModel(id, arg1, arg2, arg3, arg4, arg5);

                this.modelCache.put(model, (long) id);
                return model;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1724) + ')');
        }
    }

    private final void advanceTimer(int i) {
        try {
            // A negative decoded value means idle; 0 or more means a transition is running or
            // waiting for its first step.
            if (this.timerValue * -1051268423 >= 0) {
                long now = Clock.now((byte) 1);

                this.timerValue = (int) (this.timerValue - (now - this.lastTick) * 1117911945L);
                if (-1051268423 * this.timerValue > 0) {
                    // Progress is the share of time used: target 5103 with 2000 left gives 3103 /
                    // 5103, about 0.61.
                    this.currentTile.interpolate(this.renderer, this.pendingTile, this.lastTile, (float) (this.timerTarget - this.timerValue * -1051268423) / this.timerTarget, 937279263);
                } else {
                    // Once time runs out, currentTile becomes exactly the target and the timer
                    // returns to the idle value.
                    this.currentTile.copyFrom(this.lastTile, (byte) -42);
                    if (this.currentTile.texture != null) {
                        this.currentTile.texture.clearBlend((byte) -128);
                    }

                    this.timerValue = -1117911945;
                }

                this.lastTick = now;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24784) + ')');
        }
    }

    public final void drawMinimap(byte b) {
        try {
            // Precedence makes this (brightness + 256) << 2, so brightness 0 gives a fog distance
            // of 1024; it is used only when minimapOption is 1, and otherwise -1 is passed.
            int depth = 0 + (this.currentTile.brightness + 256 << 2);
            this.renderer.setFog(this.currentTile.colourB, IntState.owner2.minimapOption.getValue(1323547629) == 1 ? depth : -1, 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23784) + ')');
        }
    }

    static final void sendStringPacket(ScriptVm vm, int i) {
        try {
            String text = (String) vm.objectStack[--vm.objectSp];

            StreamBuffer buf = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.type0, buf.outputQueue, (byte) 109);
            // A placeholder byte; writeBackpatchByte later receives the count of bytes written
            // since startPos.
            packet.renderer.writeByte(0);
            int startPos = packet.renderer.position;
            packet.renderer.writeCString(text, 2120587039);
            packet.renderer.writeInt(vm.context.id, 16711935);
            vm.context.serializer.writeValues(packet.renderer, vm.context.values, 535185989);
            packet.renderer.writeBackpatchByte(packet.renderer.position - startPos, (byte) -99);
            buf.enqueue(packet, (byte) -26);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17922) + ')');
        }
    }

    static final void resetPlayerFlag(ScriptVm vm, int i) {
        try {
            ScriptOp2.resetAll(false, (byte) 38);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10888) + ')');
        }
    }

    public static final boolean isAsciiLetter(char c, int i) {
        try {
            // Only ASCII A-Z and a-z count, so accented and other letters return false.
            return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22060) + ')');
        }
    }

    static final void runScript(ScriptVm vm, byte b) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            StateHelper.applyState(scope.entry, scope.owner, vm, -1905856494);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13469) + ')');
        }
    }

    public static final LevelConstant getSharedRegion(int i) {
        try {
            // Falls back to LevelConstant.LEVEL_N2 when no state record is set.
            return ScriptHelpers3.stateRecord == null ? LevelConstant.LEVEL_N2 : ScriptHelpers3.stateRecord;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21181) + ')');
        }
    }


}
