/*
 * Reads a list of waypoints from a packet and turns them into per-tile model entities placed on a
 * collision grid. The constructor stores absolute tile coordinates as a base plus one-byte
 * offsets, then loads the model. drawNodes rebuilds the node list by stepping between waypoints
 * and adds each node to the grid, and drawOverlay adds a marker for each node. drawOverlay does
 * nothing until drawNodes has built nodes at least once. Static helpers supply a direction list, a
 * script handler and a type check.
 */
package unnamed;

import java.util.LinkedList;

public class MovementPath {

    int count;
    int[] tileX;
    int modelId;
    int[] tileY;
    static int sceneFlags = 0;
    LinkedList nodes;
    public static ModelCache2 regionStore;

    public MovementPath(RasterContext context, PacketBuffer buffer, int modelId) {
        this.modelId = modelId;
        // count may be 0; the arrays are then empty and drawNodes skips the path.
        count = buffer.readSmartOffset(590991010);
        tileX = new int[count];
        tileY = new int[count];
        int baseX = buffer.readUnsignedShort();
        int baseY = buffer.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Each waypoint is the shared base plus a one-byte offset; for example base 3200 with
            // offset 5 gives tile 3205.
            tileX[i] = baseX + buffer.readByte();
            tileY[i] = baseY + buffer.readByte();
        }
        loadSprite(context, 1723870683);
    }

    public final void drawNodes(CollisionGrid grid, int i) {
        try {
            if (grid != null && count > 0) {
                // buildPath replaces nodes on every call, so entities are created afresh each time
                // this runs.
                buildPath(grid, 1331512364);
                for (ModelEntity node : (LinkedList<ModelEntity>) nodes) {
                    grid.addEntity(node, false, (byte) 0);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(23574) + ')');
        }
    }

    public final void drawOverlay(CollisionGrid grid, int i) {
        try {
            if (grid != null && nodes != null) {
                for (ModelEntity node : (LinkedList<ModelEntity>) nodes) {
                    grid.addMarker(node.plane, node.sceneX, node.sceneY, new EntityMarker(node), (short) -25645);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10975) + ')');
        }
    }

    // Steps tile by tile between consecutive waypoints, adding a node for each tile inside the grid
    private final void buildPath(CollisionGrid grid, int i) {
        try {
            nodes = new LinkedList<>();
            CollisionMap collisionMap = Client2.world.getCollision(1102233653);
            Movement origin = Client2.world.getPosition(681479919);
            // Walking starts at the first waypoint, which never gets a node itself; only tiles
            // reached by a step do.
            Movement current = new Movement(Viewport.plane, tileX[0], tileY[0]);
            for (int index = 1; index < count; index++) {
                Movement next = new Movement(Viewport.plane, tileX[index], tileY[index]);
                // x and y move together while both differ, and once one axis matches only the
                // other moves. From (0,0) to (2,1) the steps are (1,1), then (2,1).
                while (current.x != next.x || next.y != current.y) {
                    if (current.x < next.x)
                        current.x++;
                    else if (current.x > next.x)
                        current.x--;
                    if (current.y < next.y)
                        current.y++;
                    else if (current.y > next.y)
                        current.y--;
                    int level = Viewport.plane;
                    // Tiles are made relative to the world origin. Tiles outside the grid get no
                    // node but are still stepped through.
                    int localX = current.x - origin.x;
                    int localY = current.y - origin.y;
                    if (localX >= 0 && localX < grid.width && localY >= 0 && localY < grid.length) {
                        // Local tiles map to 512 scene units each, offset by 256; local tile 2
                        // gives 256 + 1024 = 1280.
                        int sceneX = 256 + (localX << 9);
                        int sceneY = 256 + (localY << 9);
                        // A walkable tile raises the entity's level one above the viewport plane.
                        if (collisionMap.isWalkable(localX, localY, 1621681169))
                            level++;
                        nodes.add(new ModelEntity(grid, this, Viewport.plane, level, sceneX, ScriptOpcodes2.getTileFlags(sceneX, sceneY, Viewport.plane, -969266952), sceneY));
                    }
                }
                // The next segment starts from the waypoint just reached.
                current = next;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(23716) + ')');
        }
    }

    final Renderer2 loadSprite(RasterContext context, int i) {
        try {
            Model2 model = Model2.load(ChecksumKey.logger, modelId, 0);
            // Null is returned when the model is not available.
            if (model == null)
                return null;
            // shiftCoordinates is called with 2 for models below version 13, before the mesh is
            // made.
            if (model.version < 13)
                model.shiftCoordinates(2);
            return context.createMeshInstance(model, 2048, sceneFlags, 64, 768);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(7019) + ')');
        }
    }

    public static final Direction[] allTypes(int i) {
        try {
            // A new array is built on every call, so a caller may change it without affecting
            // later calls.
            return (new Direction[] { Direction.WEST, Direction.ORIGIN, Direction.UP, Direction.EAST, Direction.NORTH, Direction.NONE, Direction.SOUTH, Direction.DOWN });
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(7019) + ')');
        }
    }

    static final void executeDraw(ScriptVm vm, int i) {
        try {
            int arg = vm.intStack[--vm.intSp];
            // The upper 16 bits of arg pick the sharedSlots entry; arg 0x00020001 uses slot 2.
            ChatTypes.processStack(ScriptOps6.lookupComponent(arg, (byte) 16), ModelCache6.sharedSlots[arg >> 16], vm, -1468199503);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10661) + ')');
        }
    }

    public static final boolean isSpecialType(int type, int i) {
        try {
            // Returns true only for types 14, 15, 16 and 18.
            if (14 != type && 15 != type && type != 18 && type != 16)
                return false;
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6561) + ')');
        }
    }
}
