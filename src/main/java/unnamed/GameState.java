package unnamed;

public class GameState extends EntityLookup {
    public static int selectedIndex = 0;
    public static int selectedValue;
    static int focusIndex = -1;
    static int activeMode = -1;
    static boolean pendingFlag = false;
    static int lastSlot = -1;
    static int lastHoverIndex = -1;
    static boolean dirtyFlag = false;
    static String[] labels = new String[5];
    static int hoverSlot = -1;
    static int pendingIndex = -1;
    static int lastSize = -1;
    static int focusedTab;
    public static boolean muted = false;
    static float zoomCurrent;
    static float zoomTarget;
    static int zoomStep;
    static byte[][][] cameraView;
    static int worldMinX;
    static int worldMaxX;
    static int worldMinY;
    static int worldMaxY;
    static int screenMinX;
    static int screenMaxX;
    static int screenMinY;
    static int screenMaxY;
    static int labelCount;
    static int baseX;
    static int baseY;
    static int offsetX;
    static int offsetY;
    static int mapWidth;
    static int mapHeight;
    static NodeRing2 entries;
    public static NodeHashTable2 recentCache = new NodeHashTable2(8);
    public static NodeHashTable2 sessionCache = new NodeHashTable2(8);
    static LinkedNodeIterator messageQueue = new LinkedNodeIterator(new NodeRing2());
    static NodeRing2 lookupKey;

    /**
     * Always throws, so this class is never instantiated and all of its state is static.
     */
    GameState() {
        throw new Error();
    }

    /**
     * Sets the world rectangle shown on the map (top edge at the larger y) and the screen
     * rectangle it is drawn into.
     */
    static final void setBounds(int minX, int maxY, int maxX, int minY, int left, int top, int right, int bottom) {
        worldMinX = minX;
        worldMaxY = maxY;
        worldMaxX = maxX;
        worldMinY = minY;
        screenMinX = left;
        screenMinY = top;
        screenMaxX = right;
        screenMaxY = bottom;
    }

    /**
     * Sets model type 1 with the popped int as model id. As in the other setters, only a top-level
     * entity of a non-shared group reloads its animation.
     */
    static final void assignTypeFromStack(ObjectDefinition5 entity, EntityGroup owner, ScriptVm vm, byte unused) {
        try {
            entity.modelType = 1;
            entity.modelId = vm.intStack[--vm.intSp];
            LocalizedText.markRegionDirty(entity, 648135865);
            if (entity.slot == -1 && !owner.isShared) {
                ScriptOperand.loadAnimation(entity.id, 1575385059);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18354) + ')');
        }
    }

    // Dispatches a menu option on the entity found at ({@code tileX}, {@code tileY}), if any.
    // Submits a Definition2 to the ActionQueue when the entity has an optionCache, and enqueues the matching ViewLayout
    // when the option is allowed and the game state is 0 or 14.
    public static final void dispatchMenuAction(int menuOption, int tileX, int tileY, String actionName, int unused) {
        try {
            ObjectDefinition5 entity = EntityLookup.getChild(tileX, tileY, -156511736);
            if (entity != null) {
                // Submit an action for the entity's optionCache, if it has one
                if (entity.optionCache != null) {
                    Definition2 definition = new Definition2();
                    definition.model = entity;
                    definition.sizeZ = menuOption;
                    definition.name = actionName;
                    definition.extra = entity.optionCache;
                    ActionQueue.submit(definition, (byte)-29);
                }
                // Enqueue the relevant context-menu options.
                if (Client2.getComponentSettings(entity).hasBitAt(menuOption - 1, (byte)-25)) {
                    // The buffer is acquired whenever the option is allowed, even when the mode or
                    // option then leads to nothing being enqueued.
                    StreamBuffer buffer = CharInfo.getConnection((short) 512);
                    if (Client2.gameState == 14 || Client2.gameState == 0) {
                        // first of the core entity options
                        if (menuOption == 1) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type14, buffer.outputQueue, (byte)40);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -1695827903);
                            buffer.enqueue(layout, (byte)-4);
                        }
                        // second of the core entity options
                        if (menuOption == 2) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type67, buffer.outputQueue, (byte)73);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, 1169430348);
                            buffer.enqueue(layout, (byte)-80);
                        }
                        // third of the core entity options
                        if (menuOption == 3) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type5, buffer.outputQueue, (byte)78);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -1266676543);
                            buffer.enqueue(layout, (byte)-9);
                        }
                        // fourth of the core entity options
                        if (4 == menuOption) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type55, buffer.outputQueue, (byte)31);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -603023247);
                            buffer.enqueue(layout, (byte)-119);
                        }
                        // fifth core entity option
                        if (5 == menuOption) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type68, buffer.outputQueue, (byte)30);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -120093158);
                            buffer.enqueue(layout, (byte)-43);
                        }
                        // sixth core entity option
                        if (menuOption == 6) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type27, buffer.outputQueue, (byte)65);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -206334631);
                            buffer.enqueue(layout, (byte)-32);
                        }
                        // seventh core entity option
                        if (menuOption == 7) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type90, buffer.outputQueue, (byte)62);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, 1351893071);
                            buffer.enqueue(layout, (byte)-81);
                        }
                        // eigth core entity option
                        if (menuOption == 8) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type6, buffer.outputQueue, (byte)74);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, 1834394135);
                            buffer.enqueue(layout, (byte)-56);
                        }
                        // nineth core entity option
                        if (9 == menuOption) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type96, buffer.outputQueue, (byte)124);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -1435192522);
                            buffer.enqueue(layout, (byte)-66);
                        }
                        // tenth context menu option
                        if (menuOption == 10) {
                            ViewLayout layout = Transform2.createBuffer(EntityType.type32, buffer.outputQueue, (byte)83);
                            ModelData3.populate(layout, tileX, tileY, entity.variant, -87863525);
                            buffer.enqueue(layout, (byte)-62);
                        }
                    }
                } else {
                    if (Client2.gameState != 14) {
                        int mode = Client2.gameState;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10565) + ')');
        }
    }
}
