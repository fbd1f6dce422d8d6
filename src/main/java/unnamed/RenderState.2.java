package unnamed;

public class RenderState {

    static int cameraYOffset;

    static int cameraXOffset;

    static int zoomLevel;

    static int renderFlags;

    static int sceneDepth;

    static TextMetrics sceneTimer;

    static int viewportWidth;

    static int viewportHeight;

    static int frameCounter;

    static SpriteRenderer[] boundsArray;

    public static SpriteRenderer activeDisplay;

    /**
     * Throws so this static holder is never instantiated.
     */
    RenderState() {
        throw new Error();
    }

    public static final int currentTime(int dummy) {
        try {
            return NetworkThread.sharedQueue.getValue(1397176668);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20386) + ')');
        }
    }

    /**
     * Opcode stream ends at 0. Each opcode 1 allocates a fresh six-entry array of unsigned shorts,
     * each in 0..65535, so the last occurrence wins. Any other opcode reads no payload.
     */
    static final void decodeBounds(byte[] data, int dummy) {
        try {
            PacketBuffer buffer = new PacketBuffer(data);
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    if (dummy == -1819630218) {
                        throw new IllegalStateException();
                    }
                    return;
                }
                if (1 == opcode) {
                    RenderWorld.configValues = new int[6];
                    RenderWorld.configValues[0] = buffer.readUnsignedShort();
                    RenderWorld.configValues[1] = buffer.readUnsignedShort();
                    RenderWorld.configValues[2] = buffer.readUnsignedShort();
                    RenderWorld.configValues[3] = buffer.readUnsignedShort();
                    RenderWorld.configValues[4] = buffer.readUnsignedShort();
                    RenderWorld.configValues[5] = buffer.readUnsignedShort();
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9583) + ')');
        }
    }

    static final TextureLoader[] getRenderModes(int dummy) {
        try {
            return new TextureLoader[] { TextureLoader.DEFAULT, TextureLoader.ALTERNATE };
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24920) + ')');
        }
    }

    static final void executeCameraOp(ScriptVm vm, int dummy) {
        try {
            ModelLookup scope;
            if (vm.useAlternate) {
                scope = vm.alternateScope;
            } else {
                scope = vm.defaultScope;
            }
            Component component = scope.entry;
            GameState.assignTypeFromStack(component, scope.owner, vm, (byte) 5);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18348) + ')');
        }
    }

    static final void pushIsLoggedIn(ScriptVm vm, int dummy) {
        try {
            vm.intStack[vm.intSp++] = IntState.owner2.secondaryOption.isEnabled((byte) 0) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20791) + ')');
        }
    }

    static final void pushIsMuted(ScriptVm vm, int dummy) {
        try {
            vm.intStack[vm.intSp++] = IntState.owner2.primaryOption.isEnabled((byte) -40) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21600) + ')');
        }
    }

    static final void pushRandomSeed(ScriptVm vm, int dummy) {
        try {
            vm.intStack[vm.intSp++] = ArrayReleaser.randomSeed((byte) 89);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12538) + ')');
        }
    }

    /**
     * A nonzero camera option stores its value as pendingIndex and opens the interface; otherwise
     * the queue is cleared. setMode runs last, after the Y, Z and flag fields are stored.
     */
    public static final void setCameraTarget(int absoluteX, int absoluteY, int absoluteZ, boolean isInstance, int dummy) {
        try {
            if (IntState.owner2.cameraOption.getValue(-1456138007) != 0) {
                GameState.pendingIndex = IntState.owner2.cameraOption.getValue(-993679742);
                ModelCache2.openInterface(0, true, 622850291);
            } else {
                LinkedQueue.clear(false, 1336561252);
            }
            GameState.lastSlot = absoluteY;
            GameState.lastHoverIndex = absoluteZ;
            GameState.dirtyFlag = isInstance;
            GameState.setMode(absoluteX);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1262) + ')');
        }
    }

    // Maps a point inside the given box to map coordinates, keeping the map's aspect ratio.
    static final void computeViewport(int x, int y, int width, int height, int dummy) {
        try {
            // Requires nonzero map dimensions and a box large enough that the fitted sides are not
            // zero. The integer divisions below would throw on zero.
            float aspect = (float) GameState.mapHeight / (float) GameState.mapWidth;
            int fittedWidth = width;
            int fittedHeight = height;
            if (aspect < 1.0F) {
                fittedHeight = (int) ((float) width * aspect);
            } else {
                fittedWidth = (int) ((float) height / aspect);
            }
            int localX = x - (width - fittedWidth) / 2;
            int localY = y - (height - fittedHeight) / 2;
            CameraOffsetX.targetX = localX * GameState.mapWidth / fittedWidth;
            // Y is flipped so the top of the box maps to mapHeight. Example: a 200x100 map in a
            // 400x400 box fits to 400x200. Point (200, 200) gives localY 100, targetX 100 and
            // targetY 50.
            ConfigDefinition.targetY = GameState.mapHeight - localY * GameState.mapHeight / fittedHeight;
            GameState.focusIndex = -1;
            GameState.activeMode = -1;
            ClearHelper.refresh(65536);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13446) + ')');
        }
    }

    static final void drawAreaMarkers(int originX, int originY, Widget widget, SpriteFrame sprite, int screenX, int screenY, int dummy) {
        try {
            ScriptSlot[] markers = Client2.hintMarkers;
            int i;
            ScriptSlot marker;
            for (i = 0; i < markers.length; ++i) {
                marker = markers[i];
                // Markers blink: they are drawn on 10 out of every 20 cycles.
                if (null != marker && 0 != marker.flags && Client2.cycle % 20 < 10) {
                    if (1 == marker.flags) {
                        StringParam node = (StringParam) Client2.playerNodes.get((long) marker.left);
                        if (null != node) {
                            Vector32 position = ((ActorRef) node.value).getTransform().translation;
                            // Each coordinate is divided by 128 before subtracting, so the offset
                            // is in whole tile steps. The constant is passed in the slot the type
                            // 2 branch fills with a squared radius.
                            SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, (int) position.x / 128 - originX / 128, (int) position.z / 128 - originY / 128, marker.width,
                                                        360000L);
                        }
                    }
                    if (marker.flags == 2) {
                        int dx = marker.offsetX / 128 - originX / 128;
                        int dy = marker.offsetY / 128 - originY / 128;
                        // Example: top 5 gives a radius of 640, passed squared as 409600.
                        long radius = marker.top << 7;
                        SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, dx, dy, marker.width, radius * radius);
                    }
                    // The index is bounds-checked because it comes straight from marker data.
                    if (10 == marker.flags && marker.left >= 0 && marker.left < Client2.npcs.length) {
                        Npc npc = Client2.npcs[marker.left];
                        if (null != npc) {
                            Vector32 position = npc.getTransform().translation;
                            SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, (int) position.x / 128 - originX / 128, (int) position.z / 128 - originY / 128, marker.width,
                                                        360000L);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15266) + ')');
        }
    }
}
