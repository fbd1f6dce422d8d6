/*
 * Extends GameApplet with the client's lifecycle hooks and holds the running game's state in
 * static fields. prepare starts the shell. prepareGame builds input, clipboard, loader, event pump
 * and world, then runs the pump on a daemon thread. updateLogic runs each tick: it advances the
 * tick, cycles mouse clicks, drives the state machines and network, and updates actors when
 * gameState is 0. renderFrame draws the progress bar in state 7 and otherwise presents the scene;
 * stepGame closes both connections. Three static helpers test rectangle overlap, hidden components
 * and per-slot settings.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Random;

/**
 * The client itself: the game shell's concrete class, holding the state of the running client.
 */
public class Client2 extends GameApplet {

    static boolean accountFlag;
    static String accountSubtext;
    static String accountText;
    static int accountType;
    static int activeCount;
    static int activeMode;
    /**
     * Fixed at 1024 slots at class load, the same capacity as activeNpcIndices, removedIds and
     * updateIds.
     */
    static ConstantValue[] activeList = new ConstantValue[1024];
    static int activeNpcCount;
    static int[] activeNpcIndices = new int[1024];
    static String additionalInfo;
    static int affiliateId;
    static int angleBase;
    static double animationTime;
    static MapSceneLoader backgroundLoader;
    static java.awt.Color[] barBorderColors;
    static java.awt.Color[] barFillColors;
    static java.awt.Color[] barTextColors;
    static int bgAlpha;
    static int bgBlue;
    static int bgGreen;
    static int bgRed;
    static int boundsHeight;
    static int boundsLeft;
    static int boundsTop;
    static int boundsWidth;
    static int buildInfo;
    static String buildName;
    static ResourceCache3 cacheArchive;
    /**
     * camera, cameraTransform, tmpTransform and transform are four separate matrices, so changing
     * one never alters the others.
     */
    static AffineMatrix camera = new AffineMatrix();
    static float cameraAngle;
    static boolean cameraChanged;
    static boolean cameraDirty;
    static int cameraDistance;
    static int cameraPitch;
    /**
     * Five slots, the same length as shakeAmplitude, shakeFrequency, shakeJitter and shakeSpeed.
     */
    static boolean[] cameraShaking = new boolean[5];
    static AffineMatrix cameraTransform = new AffineMatrix();
    static int cameraX;
    static int cameraY;
    static float cameraTilt;
    static boolean canShowDocument;
    static int changedClientVarCount;
    /**
     * Thirty-two slots each, the same as changedInventories, changedSkills, dirtyIds, dirtyQueue
     * and labelQueue.
     */
    static int[] changedClientVars = new int[32];
    static int[] changedInventories = new int[32];
    static int changedInventoryCount;
    static int changedSkillCount;
    static int[] changedSkills = new int[32];
    static int channelInfoCycle;
    static int channelSettingsCycle;
    static boolean chatEnabled;
    static boolean chatHidden;
    static boolean chatMuted;
    static int clanCycle;
    static String clanName;
    static String clanOwner;
    /** Ticks by which interface model animations advance (DisplayMode2.removeLinked); no writer in the tree. */
    static int clientFlags;
    static int clientMode;
    static int clientToken;
    static int clipCount;
    static int clipMaxX;
    static int clipMaxY;
    static int clipMinX;
    static int clipMinY;
    /**
     * Every slot is filled in the static block, so no entry is ever null; prevFlags and
     * redrawFlags have the same length of 113.
     */
    static Rectangle[] clipRects = new Rectangle[113];
    static int clockNow;
    static int colorScheme;
    static int[] comparisonMode;
    /**
     * Keyed by component id in the upper 32 bits plus slot; getComponentSettings builds the same
     * key.
     */
    static NodeHashTable2 componentSettings = new NodeHashTable2(8);
    static StreamBuffer connection = new StreamBuffer();
    static int currentIndex;
    /**
     * -1 means no region until one is set, as it does for targetRegion.
     */
    static int currentRegion = -1;
    static int currentTick;
    static int currentValue;
    static int[][][] curveTable = new int[2][][];
    static boolean debugOutline;
    static boolean debugOverlay;
    static boolean debugOverlayEnabled;
    static float decayOffset;
    static boolean decayPending;
    static boolean decayStarted;
    /**
     * -1 until assigned, like lastLabel, pendingTarget and rootInterface.
     */
    static int defaultColour = -1;
    static int defaultConstant;
    static int defaultName;
    static int defaultTarget;
    static int defaultValue;
    static int depth;
    static int[] directionTable;
    static boolean dirtyFlag;
    static int dirtyHead;
    static int[] dirtyIds = new int[32];
    static int[] dirtyQueue = new int[32];
    static int dirtyTail;
    static int displayFlags;
    static DisplayMode2 displayMode;
    static int displayState;
    static boolean dragActive;
    static ObjectDefinition5 draggedComponent;
    static boolean dragMode;
    static int dragStartX;
    static int dragStartY;
    static int elapsedTicks;
    static int emptyValue;
    /**
     * Hash tables are sized at creation: 128 buckets here, 16 for groundItems and objectBuffer, 8
     * for openGroups and componentSettings.
     */
    static NodeHashTable2 entityTable = new NodeHashTable2(128);
    static NodeRing2 entryCache = new NodeRing2();
    static int entryCount;
    static int errorCode;
    static int errorsA;
    static int eventCount;
    static EventPump eventPump;
    // Guessed: the key buffer's size.
    static RouteStep[] events = new RouteStep[128];
    static String extraInfo;
    static boolean fadeDirty;
    static boolean fadeEnabled;
    static int fadeEnd;
    static float fadeLevel;
    static int fadeStart;
    static int fallbackIndex;
    static String feedbackText;
    static boolean filterEnabled;
    static boolean filterExempt;
    static boolean filterForced;
    static int fixedHeight;
    static int fixedWidth;
    static NodeRing floatingTexts = new NodeRing();
    static ObjectDefinition5 focusedComponent;
    static int fogMode;
    static ByteDecoder fontLoader = new BytesDecoder();
    static int frameCount;
    static int frameCounter;
    static int frameIndex;
    static int frameTick;
    static int friendCount;
    /**
     * Every friend array has 200 slots, so an index below 200 is valid in all of them.
     */
    static String[] friendNames = new String[200];
    static String[] friendPreviousNames = new String[200];
    static int[] friendRanks = new int[200];
    static boolean[] friendReferred = new boolean[200];
    static int friendsCycle;
    static int friendServerState;
    static boolean[] friendWorldFlags = new boolean[200];
    static NodeRing friendNotices = new NodeRing();
    static String[] friendWorldNames = new String[200];
    static int[] friendWorlds = new int[200];
    static String gameName;
    /**
     * Starts at 7, the state in which updateLogic runs StateUpdater and renderFrame draws the
     * progress bar.
     */
    static int gameState = 7;
    static NodeHashTable2 groundItems = new NodeHashTable2(16);
    static boolean hasFocus;
    static HintArrow[] hintArrows = new HintArrow[8];
    static String hoverText;
    static int idleFlag;
    static int ignoreCount;
    static String[] ignoreDisplayNames;
    static String[] ignoreNames;
    static String[] ignorePreviousDisplayNames;
    static String[] ignorePreviousNames;
    static boolean[] ignoreTemporary;
    static IndexEntry[] indexEntries = new IndexEntry[6];
    static int inputCount;
    static boolean inputReset;
    static int inputState;
    static boolean introDone;
    static int jitterX;
    static int jitterY;
    static int jitterZ;
    static boolean jsEnabled;
    static boolean keyboardFocus;
    static int[] labelQueue = new int[32];
    static int labelTail;
    static int lastConstant;
    /** The walk-here option's cursor; -1 is none, as the status-message packet sets it when it sends no cursor or 65535. */
    static int lastLabel = -1;
    static long lastRenderTime;
    static long lastWriteTime;
    static boolean launcherFlag;
    static int layoutMode;
    static boolean legacyNames;
    static boolean linkOptionA;
    static boolean linkOptionB;
    /**
     * Final and created once, so every block that synchronizes on it uses the same monitor;
     * resumeLock is the same.
     */
    static final Object loadLock = new Object();
    static int loadStage;
    static boolean loadWaiting;
    static StreamBuffer lobbyConnection = new StreamBuffer();
    static boolean lobbyReady;
    static Npc localPlayer;
    static int localPlayerIndex;
    /**
     * The scene layer of each location shape, indexed by the shape (MapLoader2, PacketHandler): the
     * stackSize of the ValueType2 whose opcode is that shape, as Connector and ModelDrawable pass
     * valueType.stackSize as the layer and valueType.opcode as the shape to the same
     * LocationRegistry.addOrUpdateEntry and LocalizedText.applyTileAction. Shapes 0-3 give 0, 4-8
     * give 1, 9-21 give 2 and 22 gives 3.
     */
    static int[] locLayers = layersByShape();
    static int loginOption;
    static int loginSeed;
    static boolean loginSent;
    static int loginStamp;
    static int loginValue;
    static int mapLoadStage;
    static int mapLoadTimer;
    static boolean mapReady;
    static int mapState;
    static short maxRatio;
    static int[] maxX = new int[2];
    static int[] maxY = new int[2];
    static int maxZoom;
    static boolean member;
    static boolean membersWorld;
    static int menuCooldown;
    static int menuFlag;
    static int menuType;
    static int messageMode;
    static int minimapAngleOffset;
    static int minimapZoom;
    static short minRatio;
    static int[] minX = new int[2];
    static int[] minY = new int[2];
    static int minZoom;
    static int mode;
    static boolean mouseInside;
    static int mouseX;
    static int mouseY;
    static MovementPath[] movementPaths = new MovementPath[256];
    static boolean multiPlane;
    static int nameCount;
    static boolean nameFilter;
    static int nameFilterMode;
    static int nameLimit;
    static String[] nameKeys;
    static String[] nameValues;
    static String[] names;
    static boolean needsRelogin;
    static NodeHashTable2 objectBuffer = new NodeHashTable2(16);
    static ObjectFilter objectFilter = new GameUtils2();
    static int opCount;
    static NodeHashTable2 openGroups = new NodeHashTable2(8);
    static int pathCount;
    static int[] pathHits = new int[2];
    // Guessed: the walk path buffers' size, as the route search's waypoint buffers.
    static int[] pathX = new int[4096];
    static int[] pathY = new int[4096];
    static int pendingAction;
    static int pendingCode;
    static ObjectDefinition5 pendingComponent;
    static int pendingFlags;
    static int pendingId;
    static int pendingItem;
    static boolean pendingReset;
    static int pendingScene;
    static int pendingSceneId;
    static int pendingSlot;
    static int pendingStage;
    static int pendingTarget = -1;
    static boolean persistent;
    static int platform;
    static int platformCode;
    static int playerId;
    static int[] playerOptionCursors = new int[8];
    static boolean[] playerOptionPriority = new boolean[8];
    static String[] playerOptions = new String[8];
    static float[] playerPos = new float[3];
    static int playerRights;
    /**
     * 2048 player slots, against 256 movementPaths and 8 hintArrows.
     */
    static Npc[] players = new Npc[2048];
    static boolean[] prevFlags = new boolean[113];
    static int primaryId;
    /**
     * The menu action of each player option slot (ChatLogger): slot i is option i + 1, whose
     * action DisplayMode dispatches as 43 + option (44 sends option 1's packet, as
     * GameUtils.sendPlayerAction does for option 1).
     */
    static int[] priorities = new int[]{44, 45, 46, 47, 48, 49, 50, 51};
    static Random random = new Random();
    static boolean ready;
    static long[] recentMessageIds = new long[100];
    static int recentMessageIndex;
    static boolean[] redrawFlags = new boolean[113];
    static boolean redrawRequired;
    static int regionId;
    static int regionIdCount;
    static int[] regionIds;
    static int regionState;
    static boolean reloadRequested;
    static int removedCount;
    static int[] removedIds = new int[1024];
    static int renderFlag;
    static int renderMode;
    static long renderTime;
    static int reservedBlocks;
    static boolean resizePending;
    static final Object resumeLock = new Object();
    static int rootInterface = -1;
    static long rotationSpeedX;
    static long rotationSpeedY;
    static float rotationX;
    static float rotationY;
    static int[] savedValues;
    /**
     * sceneCache, sceneState and timers are three separate caches of 64 entries each.
     */
    static NodeCache sceneCache = new NodeCache(64);
    static int sceneIndex;
    static int sceneMode;
    static boolean sceneReady;
    static NodeCache sceneState = new NodeCache(64);
    static int screenHeight;
    static int screenWidth;
    static int scrollDelta;
    static int secondaryId;
    static int selectedId;
    static int selectedItem;
    static boolean selectionLocked;
    static int selectionMode;
    static int serverState;
    static boolean serverStateChanged;
    static byte[] sessionBlob;
    static byte[] sessionData;
    static long sessionKey;
    static String sessionName;
    static int sessionSlot;
    static String sessionString;
    static long sessionTime;
    static boolean settingEnabled;
    static String settingsString;
    static int[] settingValues;
    static int[] shakeAmplitude = new int[5];
    static int[] shakeFrequency = new int[5];
    static int[] shakeJitter = new int[5];
    static int[] shakeSpeed = new int[5];
    static int shakeX;
    static int shakeY;
    static boolean showHidden;
    static boolean showNotice;
    static int[] skillBaseLevels = new int[25];
    static int[] skillExperience = new int[25];
    static int[] skillLevels = new int[25];
    static int[] slots;
    static NodeRing2 spawnedObjects = new NodeRing2();
    static int specialValue;
    static int startValue;
    static int stateA;
    static int stateB;
    static int stateCode;
    static int statusByte;
    static int statusCycle;
    static int statusValue;
    static String[] stringValues;
    static String subName;
    static boolean subscribed;
    static int suffixId;
    static int systemUpdateTimer;
    static int[] tableValues;
    static int targetIndex;
    static int targetRegion = -1;
    static int taskCycle;
    static int[] textBounds = new int[4];
    static int tickCount;
    static int ticks;
    static int tileCounter;
    static NodeCache timers = new NodeCache(64);
    static long timestamp;
    static AffineMatrix tmpTransform = new AffineMatrix();
    static boolean toggleFlag;
    static boolean toolkitChanging;
    static String tooltip;
    static long trackingId;
    static boolean tradeRestricted;
    static AffineMatrix transform = new AffineMatrix();
    static boolean transitionAtMax;
    static boolean transitionJustReached;
    static int transitionProgress;
    static int transitionSpeed;
    static int updateCount;
    static int[] updateIds = new int[1024];
    static int valueA;
    static int valueB;
    static int version;
    static int viewHeight;
    static boolean viewportSet;
    static int viewScale;
    static int viewWidth;
    static int viewX;
    static int viewY;
    static int windowMode;
    static MapSceneLoader world;
    static int worldId;
    static boolean worldLoaded;
    static boolean writePending;
    static int zoomCeiling;
    static int zoomFloor;

    private static int[] layersByShape() {
        // The table is sized by the number of shapes, so every opcode must be below that count or
        // the store throws; with a duplicate opcode, the last entry's stackSize wins.
        ValueType2[] shapes = KeyFactory.create(0);
        int[] layers = new int[shapes.length];
        for (ValueType2 shape : shapes) {
            layers[shape.opcode] = shape.stackSize;
        }
        return layers;
    }

    static {
        for (int i = 0; i < clipRects.length; i++) {
            clipRects[i] = new Rectangle();
        }
    }

    /**
     * Starts the shell in the stub applet, which the loader has already placed in its own frame or page, and opens one
     * index file for each archive type. Guessed: the fixed-mode size and the height argument are taken from the applet's
     * size. The game name, sub name, store suffix and world id (gameName, subName, suffixId, worldId) have no writer in
     * the tree, so they pass null and 0.
     */
    final void prepare() {
        // Set before initialize, so it is already in place while the shell starts.
        Keyframe.game = this;
        // Taken from the hosting applet; an applet not yet laid out gives a fixed width and height
        // of 0.
        Dimension size = ResourceEntry.applet.getSize();
        fixedWidth = size.width;
        fixedHeight = size.height;
        initialize(new WidgetInfo(size.width, size.height, 0, 0, null), gameName, subName, suffixId,
                ScriptOpcodes2.getMaxLevel(1608416895), size.height, worldId, false, (byte) 0);
    }

    @Override
    public void destroy() {
        // Destroying the applet only stops it; no separate teardown runs here.
        stop();
    }

    @Override
    void prepareGame(byte unused) {
        // The input wrapper is built first, because updateLogic reads Config.input on every tick.
        Config.input = GameApplet.wrapComponent(RenderSurfaceBase.sharedCanvas, true, (short) 0);
        // Clipboard access can throw, for example under a security manager; any failure is ignored
        // and PlayerView.clipboard is left as it was.
        try {
            PlayerView.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (Throwable throwable) {
        }
        // The native loader and the protocol handler are installed before the event pump is
        // created.
        SpriteArchive.setActiveHandler(new NativeLibraryLoader(cacheDir), (byte) 0);
        EventPump.sharedLoader = new ProtocolHandler();
        eventPump = new EventPump();
        world = new MapSceneLoader(false);
        // A daemon thread, so the pump does not keep the JVM alive once the client ends; the pump
        // object exists before the thread that runs it.
        Thread worker = new Thread(eventPump);
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    void updateLogic(byte unused) {
        // The tick advances first, so everything below, including ChannelReset's countdown, sees
        // the new value.
        ++currentTick;
        // The mouse's frame starts: last frame's clicks are released (setMode) and this frame's
        // are queued for WorldUpdater.handleInput.
        Config.input.resetB(0);
        // entryCache is drained completely before it is refilled, so each click is released on the
        // tick after it was queued.
        for (OpcodeRegistry click; (click = (OpcodeRegistry) entryCache.pollFirst(0)) != null;) {
            click.setMode(0);
        }
        for (OpcodeRegistry click; (click = Config.input.getStateK(0)) != null;) {
            entryCache.addLast(click);
        }
        // The same state in which renderFrame draws the progress bar.
        if (gameState == 7) {
            StateUpdater.update(0);
        }
        // The state machine and network polling run on every tick, whatever gameState is.
        NodeIterator.runStateMachine((byte) 0);
        NetworkThread.pollNetworkState(0);
        // Packets are read and flushed only while there is no cacheBuffer and loadCounter is
        // exactly 1.
        if (ScriptHelpers3.cacheBuffer == null && ScriptOpcodes5.loadCounter == 1) {
            // Reads every packet already waiting until tryReadPacket returns false; the empty body
            // is intended.
            while (BaseNetworkHandler.tryReadPacket(connection, 0)) {
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                connection.flushBuffer(-1810127022);
            } catch (IOException ioexception) {
                // A failed flush is recorded by setting ready on the connection, not passed up.
                connection.ready = true;
            }
        }
        // Actors are refreshed and updated before input is handled, so input acts on this tick's
        // actor state.
        if (gameState == 0) {
            DataTable.refreshActors(0);
            SoundChannel.flushCache(0);
            WorldUpdater.updateActors((short) 0);
            WorldUpdater.handleInput(0);
        }
    }

    @Override
    void renderFrame(int unused) {
        // Counts every frame, including frames drawn while loading.
        ++frameCount;
        // Connection statistics update on every frame, whatever the state.
        connection.updateStats((byte) 0);
        if (gameState == 7) {
            ProgressRenderer.drawProgressBar(ScriptState2.percent, Dispatcher4.statusText, null, null, null, (byte) 0);
        } else {
            // gameTick receives renderTime minus lastRenderTime, which this method does not
            // update.
            renderTime = Clock.now((byte) 1);
            PoolNode.gameTick(renderTime - lastRenderTime);
            // The frame drawn on the renderer's canvas surface is shown: getCount presents on every
            // surface (swap, Present, copy), where the OpenGL surfaces' computeIndex does nothing.
            LocDefinition.caches.getBaseTarget(0).getCount();
        }
    }

    @Override
    void stepGame(int unused) {
        // Each connection's output is closed before its worker is stopped, first for the game
        // connection and then for the lobby one.
        connection.closeOutput((byte) 0);
        connection.worker.stop(0);
        lobbyConnection.closeOutput((byte) 0);
        lobbyConnection.worker.stop(0);
    }

    /**
     * Whether the two rectangles share a tile.
     */
    static final boolean checkArea(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight, int unused) {
        // Spans are half-open, so rectangles that only touch do not overlap; for example x 0 width
        // 2 against otherX 2 fails 2 < 2 and gives false.
        return x < otherX + otherWidth && otherX < x + width && y < otherY + otherHeight && otherY < y + height;
    }

    /**
     * Whether the component is hidden, so that drawing and updating skip it and its children.
     */
    static final boolean isCulled(ObjectDefinition5 component) {
        // Reads only the component's own flag; parents are not checked here.
        return component.hidden;
    }

    /**
     * The settings the server set for this component slot, or else the component's own.
     */
    static final ObjectFlags getComponentSettings(ObjectDefinition5 component) {
        // For example id 5 and slot 3 give 5 << 32 plus 3; a negative slot would borrow from the
        // id part of the key.
        ObjectFlags settings = (ObjectFlags) componentSettings.find(((long) component.id << 32) + (long) component.slot);
        // Server-set settings always take precedence; sizeClass is used only when none is stored
        // for this id and slot.
        return settings != null ? settings : component.sizeClass;
    }
}
