/*
 * Builds and tears down the placed objects and terrain data of a scene region on top of
 * TerrainBuilder's shared grids. Landscape byte streams come in two kinds: tile data, which fills
 * a Keyframe, placed tones and the per-level overlayFlags, and location lists, which decode an id,
 * packed position, type and rotation and hand each one to addLocation. addLocation works out the
 * rotated footprint, the ground height and the world position, then routes by type to
 * ground-decoration, wall, wall-decoration or scenery code that builds a renderable, registers it
 * with the region and updates shading, tile edges and collision. removeLocation undoes these per
 * kind, and finalizeScene merges the tiles marked in tileFlags into floor segments and then drops
 * tileFlags, so every addLocation call that can mark tileFlags must come before it. Three static
 * helpers read and write a ScriptVm's stacks.
 */
package unnamed;

/**
 * Adds location placement and removal to TerrainBuilder and relies on inherited state from it:
 * region, collision, tileHeights, tileFlags, overlayFlags, sizeX, sizeY, overlay, shadeEnabled and
 * planeCount.
 */
public class LocationRenderer extends TerrainBuilder
{

    /**
     * Every add, remove and decode path turns a location id into its definition (sizes, block
     * flags, decor type and offset, lighting) by calling loadModel on this.
     */
    ResourceCache2 locDefs;
    /**
     * Passed into each Keyframe that the tile-data decoders build, and receives the finished
     * Keyframe for each 8x8-tile chunk through setTile.
     */
    RenderWorld tileLayer;

    /**
     * Only addLocation writes this, and only to lower it. Starting at 99 means the first call with
     * any smaller level replaces it, and nothing shown here raises it again.
     */
    int minLevel = 99; // lowest level a location has been added on so far

    /**
     * Read only in addWall, by the NOOP and PUSH_STRING branches, where it decides whether the
     * tile-edge entries are added.
     */
    static boolean wildcardFlag = false; // lets decor type -1 count as decor type 1
    /**
     * Indexed by rotation 0 to 3 and used with dirDy by the SUB_INT branch of addWallDecoration to
     * push a decoration off its tile: rotation 0 gives (1,0), 1 gives (0,-1), 2 gives (-1,0) and 3
     * gives (0,1), each scaled by the offset.
     */
    static int[] dirDx = new int[]{1, 0, -1, 0}; // directional offsets
    static int[] dirDy = new int[]{0, -1, 0, 1};
    /**
     * Diagonal unit steps indexed by rotation and used with cornerDy by the MUL_INT and MOD_INT
     * branches: rotation 0 gives (1,-1), 1 gives (-1,-1), 2 gives (-1,1) and 3 gives (1,1), each
     * scaled by the offset.
     */
    static int[] cornerDx = new int[]{1, -1, -1, 1}; // corner offsets
    static int[] cornerDy = new int[]{-1, -1, 1, 1};
    static int ROTATION_0 = 0;
    static int ROTATION_1 = 1;
    static int ROTATION_2 = 2;
    static int ROTATION_3 = 3;
    /**
     * Tested at the head of addLocation's type filter, before any renderable is made.
     */
    static boolean hideOutlines = false; // when set, skips locations whose type doesn't fit their decor type


    /**
     * The sound pool and entity cache handed to the superclass are static shared instances, so
     * every renderer built here uses the same two.
     */
    public LocationRenderer(CollisionGrid grid, ResourceCache2 locDefs, int levels, int sizeX, int sizeY, boolean overlay, CollisionMap collisionMap, RenderWorld tileLayer)
    {
        super(grid, levels, sizeX, sizeY, overlay, SoundCache.sharedPool, EntityDefinition3.sharedCache, collisionMap);
        this.locDefs = locDefs; // loc type provider
        this.tileLayer = tileLayer;
    }


    /**
     * Removes the location of one kind from a tile: 0 is the wall slot, 1 the wall-decoration
     * slot, 2 filtered scenery and 3 ground decoration, the same mapping getLocation uses. Nothing
     * happens when the slot is empty, and each branch undoes the region, collision and tile-edge
     * changes the matching add path made.
     */
    final void removeLocation(RasterContext toolkit, int level, int kind, int x, int y, CollisionMap2 collisionMap, int guard)
    {
        try
        {
            StreamReader loc = getLocation(level, kind, x, y, 1530247338);
            if (loc != null)
            {
                // The id, type and rotation are read from the found entry before the region drops
                // it, because the collision and tile-edge clean-up below needs them.
                CharClassifier locDef = locDefs.loadModel(loc.readByte((byte) 80));
                int type = loc.readInt(726839210);
                int rotation = loc.readShort((short) 20316);
                // Mirrors addLocation, which calls LocationDefinition.addToScene for definitions
                // that need a model; here the matching sprites at this tile are removed again.
                if (locDef.needsModel(-1167401239))
                {
                    NodeRing2.removeMatchingSprites(level, x, y, locDef, 16515072);
                }

                // Entries with this flag get attach called on the toolkit before they leave the
                // region.
                if (loc.hasFlag(-1865139931))
                {
                    loc.attach(toolkit, -959766431);
                }

                if (kind == 0)
                {
                    // Resetting the offset undoes the setTileOffset call that addWall makes when a
                    // definition's decorOffset is not 64.
                    region.removeWall(level, x, y, -1330802605);
                    region.resetWallOffset(level, x, y, (byte) -1);
                    // Collision is cleared under the same blockType test that addWall used to set
                    // it, so non-blocking walls never touch the map.
                    if (locDef.blockType != 0)
                    {
                        collisionMap.removeWallFlags(x, y, type, rotation, locDef.blockFlags, !locDef.walkable, (byte) 108);
                    }

                    // The edge kind and tile match what addWall's NOOP branch adds for each
                    // rotation: 0 is kind 1 at (x,y), 1 is kind 2 at (x,y+1), 2 is kind 1 at
                    // (x+1,y) and 3 is kind 2 at (x,y).
                    if (locDef.decorType == 1)
                    {
                        if (rotation == 0)
                        {
                            region.checker.removeTileEdge(1, level, x, y);
                        }
                        else if (1 == rotation)
                        {
                            region.checker.removeTileEdge(2, level, x, 1 + y);
                        }
                        else if (2 == rotation)
                        {
                            region.checker.removeTileEdge(1, level, x + 1, y);
                        }
                        else if (rotation == 3)
                        {
                            region.checker.removeTileEdge(2, level, x, y);
                        }
                    }
                }
                else if (1 == kind)
                {
                    region.removeWallDecoration(level, x, y, (byte) 59);
                    region.resetWallDecorationOffset(level, x, y, -391880689);
                }
                else if (2 == kind)
                {
                    // Uses the same Client2.objectFilter that getLocation applied when it found
                    // this entry.
                    region.removeScenery(level, x, y, Client2.objectFilter, (short) -414);
                    // Both unrotated extents are tested against both map limits. On a 104-tile
                    // map, a 2x3 definition at x=102, y=50 fails because 102+2 is not below 104,
                    // so its collision is left in place.
                    if (locDef.blockType != 0 && locDef.sizeX + x < sizeX && locDef.sizeX + y < sizeY && locDef.sizeY + x < sizeX && locDef.sizeY + y < sizeY)
                    {
                        // The unrotated sizes are passed together with the rotation, while
                        // addLocation passed already swapped sizes to addBlockRect.
                        collisionMap.removeBlockFlags(x, y, locDef.sizeX, locDef.sizeY, rotation, locDef.blockFlags, !locDef.walkable, (byte) 38);
                    }

                    // Mirrors the POP_INT branch of addWall, which added edge kind 8 for even
                    // rotations and 16 for odd ones at the anchor tile.
                    if (ValueType2.POP_INT.opcode == type)
                    {
                        if ((rotation & 1) == 0)
                        {
                            region.checker.removeTileEdge(8, level, x, y);
                        }
                        else
                        {
                            region.checker.removeTileEdge(16, level, x, y);
                        }
                    }
                }
                else if (3 == kind)
                {
                    region.removeGroundDecoration(level, x, y, 2008906043);
                    // Matches addLocation, which calls markDecoration only for ground decorations
                    // whose blockType is 1.
                    if (locDef.blockType == 1)
                    {
                        collisionMap.clearDecoration(x, y, -1244104271);
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // Any runtime failure is rethrown through ErrorHelper with a context string ending in
            // ')', so callers see one wrapped exception type from every method here.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12703) + ')');
        }
    }

    /**
     * Does nothing while overlay is set. Otherwise it reads the 8-byte header and then ops until
     * the buffer ends. Only op 129 writes overlay flags; every other op goes to the shared
     * keyframe or to the region.
     */
    public final void loadTerrainData(RasterContext toolkit, PacketBuffer landscape, int baseX, int baseY, byte guard)
    {
        try
        {
            if (!overlay)
            {
                landscape.position += 8; // skip 8 bytes
                boolean overlaySet = false;
                // One Keyframe collects every op 0, 2, 3 and 128 in the buffer. The first of these
                // creates it (op 0 through the decoding constructor, the others empty) and later
                // ones add to the same instance.
                Keyframe terrainTile = null;

                // There is no end marker; decoding stops when position reaches the buffer length,
                // so each op must consume exactly its own bytes or every later op is misread.
                while (landscape.position < landscape.buffer.length)
                {
                    int op = landscape.readUnsignedByte();
                    if (op == 0)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe(landscape, tileLayer);
                        }
                        else
                        {
                            terrainTile.decodeFlags(landscape, tileLayer, (short) 1342);
                        }
                    }
                    else if (1 == op)
                    {
                        // A count of zero reads nothing more and moves on to the next op.
                        int n = landscape.readUnsignedByte();
                        if (n > 0)
                        {
                            for (int j = 0; j < n; ++j)
                            {
                                // The tone reads its own bytes, and preset 31 reads one more short.
                                // Both reads happen whether or not the tone gets placed, so the
                                // stream stays aligned.
                                SynthTone tone = new SynthTone(toolkit, region.tileShift, landscape, 2);
                                if (tone.preset == 31)
                                {
                                    // The extra unsigned short is a ModelCache5 id, and its
                                    // entry's four parameters configure the tone.
                                    LocDefEntry entry = ModelCache5.instance.getModel(landscape.readUnsignedShort(), -1728729634);
                                    tone.configure(entry.paramA, entry.paramB, entry.paramC, entry.paramD, 320507599);
                                }

                                // Tones are only placed when the toolkit reports at least one
                                // light; the bytes were already consumed above either way.
                                if (toolkit.getMaxLights() > 0)
                                {
                                    BaseSprite output = tone.output;
                                    // Tone positions are in fine units of 512 per tile, so baseX
                                    // << 9 moves them to map space: baseX 64 gives 32768, an
                                    // output X of 1000 becomes 33768, and >> 9 puts it on tile 65.
                                    int renderX = output.getX(823958259) + (baseX << 9);
                                    int renderY = output.getZ((byte) 113) + (baseY << 9);
                                    int rx = renderX >> 9;
                                    int ry = renderY >> 9;
                                    // Tones whose tile lies off the map are dropped without being
                                    // added to the region.
                                    if (rx >= 0 && ry >= 0 && rx < sizeX && ry < sizeY)
                                    {
                                        // The Y written is the height of that tile on the tone's
                                        // channelType level minus the output's current Y.
                                        output.setPosition(renderX, tileHeights[tone.channelType][rx][ry] - output.getY(1382635254), renderY, (byte) 37);
                                        region.addEntry(tone, 763639750);
                                    }
                                }
                            }
                        }
                    }
                    else if (op == 2)
                    {
                        if (terrainTile == null)
                        {
                            // Op 2, like ops 3 and 128, can come before any op 0, so it creates an
                            // empty Keyframe to read into.
                            terrainTile = new Keyframe();
                        }

                        terrainTile.readScalars(landscape, -1319879858);
                    }
                    else if (op == 3)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe();
                        }

                        // Op 3 calls skipBlock on the shared Keyframe, which also starts an empty
                        // one if none exists yet.
                        terrainTile.skipBlock(landscape);
                    }
                    else if (128 == op)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe();
                        }

                        // Op 128 passes tileLayer to readTexture, as op 0 does to its decoding
                        // calls.
                        terrainTile.readTexture(landscape, tileLayer, (byte) 11);
                    }
                    else if (129 == op) // overlay flags for all four levels
                    {
                        // Only the outer array of four level slots is made here; each slot is
                        // filled on demand by modes 1 and 2.
                        if (overlayFlags == null)
                        {
                            overlayFlags = new byte[4][][];
                        }

                        // One mode byte is read for every level, 0 to 3, even when a level's data
                        // ends up unused.
                        for (int p = 0; p < 4; ++p)
                        {
                            byte mode = landscape.readByte();
                            if (mode == 0 && overlayFlags[p] != null) // clear this region's flags
                            {
                                // The cleared area is the 64x64-tile square at baseX, baseY,
                                // clamped to the map. With baseX -8 on a 104-wide map, x0 becomes
                                // 0 and x1 becomes 56. A mode-0 byte for a slot that is still null
                                // reads nothing more and clears nothing.
                                int x0 = baseX;
                                int x1 = baseX + 64;
                                int y0 = baseY;
                                int y1 = 64 + baseY;

                                if (x0 < 0)
                                {
                                    x0 = 0;
                                }
                                else if (x0 >= sizeX)
                                {
                                    x0 = sizeX;
                                }

                                if (x1 < 0)
                                {
                                    x1 = 0;
                                }
                                else if (x1 >= sizeX)
                                {
                                    x1 = sizeX;
                                }

                                if (y0 < 0)
                                {
                                    y0 = 0;
                                }
                                else if (y0 >= sizeY)
                                {
                                    y0 = sizeY;
                                }

                                if (y1 < 0)
                                {
                                    y1 = 0;
                                }
                                else if (y1 >= sizeY)
                                {
                                    y1 = sizeY;
                                }

                                // x0 is reused as the loop counter, so it no longer holds the
                                // range start after the loop.
                                for (; x0 < x1; ++x0)
                                {
                                    for (int y = y0; y < y1; ++y)
                                    {
                                        overlayFlags[p][x0][y] = 0;
                                    }
                                }
                            }
                            else if (mode == 1) // one value per 4x4 block
                            {
                                if (overlayFlags[p] == null)
                                {
                                    // Slots are sized one past the map on each axis, sizeX+1 by
                                    // sizeY+1.
                                    overlayFlags[p] = new byte[sizeX + 1][1 + sizeY];
                                }

                                // Sixteen by sixteen blocks means mode 1 always reads 256 bytes
                                // per level. Each byte fills a 4x4 square, for example bx 8 and by
                                // 4 with baseX 64 cover tiles x 72 to 75 and y baseY+4 to baseY+7.
                                // Tiles off the map are skipped, but their byte is still read.
                                for (int bx = 0; bx < 64; bx += 4)
                                {
                                    for (int by = 0; by < 64; by += 4)
                                    {
                                        byte value = landscape.readByte();
                                        for (int tx = bx + baseX; tx < 4 + (bx + baseX); ++tx)
                                        {
                                            for (int ty = by + baseY; ty < 4 + (baseY + by); ++ty)
                                            {
                                                if (tx >= 0 && tx < sizeX && ty >= 0 && ty < sizeY)
                                                {
                                                    overlayFlags[p][tx][ty] = value;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (2 == mode) // copy from the level below
                            {
                                if (overlayFlags[p] == null)
                                {
                                    overlayFlags[p] = new byte[sizeX + 1][sizeY + 1];
                                }

                                // Level 0 has no level below it, so mode 2 there only allocates
                                // the slot and leaves it zero.
                                if (p > 0)
                                {
                                    // The square copied from level p-1 is the same clamped 64x64
                                    // area that mode 0 clears.
                                    int x0 = baseX;
                                    int x1 = 64 + baseX;
                                    int y0 = baseY;
                                    int y1 = 64 + baseY;

                                    if (x0 < 0)
                                    {
                                        x0 = 0;
                                    }
                                    else if (x0 >= sizeX)
                                    {
                                        x0 = sizeX;
                                    }

                                    if (x1 < 0)
                                    {
                                        x1 = 0;
                                    }
                                    else if (x1 >= sizeX)
                                    {
                                        x1 = sizeX;
                                    }

                                    if (y0 < 0)
                                    {
                                        y0 = 0;
                                    }
                                    else if (y0 >= sizeY)
                                    {
                                        y0 = sizeY;
                                    }

                                    if (y1 < 0)
                                    {
                                        y1 = 0;
                                    }
                                    else if (y1 >= sizeY)
                                    {
                                        y1 = sizeY;
                                    }

                                    for (; x0 < x1; ++x0)
                                    {
                                        for (int y = y0; y < y1; ++y)
                                        {
                                            overlayFlags[p][x0][y] = overlayFlags[p - 1][x0][y];
                                        }
                                    }
                                }
                            }
                        }

                        // Any op 129 sets this, whatever its modes were, and that stops the
                        // clearing pass after the loop.
                        overlaySet = true;
                    }
                    else
                    {
                        // Op 130 is accepted with no payload; any other unknown op aborts decoding
                        // with an IllegalStateException.
                        if (op != 130)
                        {
                            throw new IllegalStateException(StringTable.instance.getString(2964));
                        }
                    }
                }

                // The 64-tile region spans 8x8 chunks of 8 tiles, and every in-map chunk gets the
                // same Keyframe. With baseX 128, chunkX runs from 16 to 23. Nothing is set when no
                // Keyframe op was seen.
                for (int cx = 0; cx < 8; ++cx)
                {
                    for (int cy = 0; cy < 8; ++cy)
                    {
                        int chunkX = cx + (baseX >> 3);
                        int chunkY = (baseY >> 3) + cy;
                        if (chunkX >= 0 && chunkX < sizeX >> 3 && chunkY >= 0 && chunkY < sizeY >> 3 && terrainTile != null)
                        {
                            tileLayer.setTile(chunkX, chunkY, terrainTile, (byte) -2);
                        }
                    }
                }

                // When the buffer had no op 129, a 16x16 block of every allocated level starting
                // at (baseX >> 2, baseY >> 2) is zeroed, limited to indices below 26 on both axes.
                if (!overlaySet && overlayFlags != null)
                {
                    for (int p = 0; p < 4; ++p)
                    {
                        if (overlayFlags[p] != null)
                        {
                            for (int dx = 0; dx < 16; ++dx)
                            {
                                for (int dy = 0; dy < 16; ++dy)
                                {
                                    int ox = (baseX >> 2) + dx;
                                    int oy = dy + (baseY >> 2);
                                    if (ox >= 0 && ox < 26 && oy >= 0 && oy < 26)
                                    {
                                        overlayFlags[p][ox][oy] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25054) + ')');
        }
    }

    /**
     * Decodes the same tile-data format for one 8x8 source chunk that is copied to baseX, baseY
     * with rotation renderLocation. Only data from source level `level` and from tiles inside the
     * chunk is kept, and all overlay writes go to the single slot `plane`.
     */
    public final void loadTerrainDataRotated(RasterContext toolkit, PacketBuffer landscape, int plane, int baseX, int baseY, int level, int localX0, int localY0, int renderLocation, int check)
    {
        try
        {
            if (!overlay)
            {
                landscape.position += 8; // skip 8 bytes
                boolean overlaySet = false;
                Keyframe terrainTile = null;

                // localX0 13 gives 13 & 7 = 5, so the chunk covers source tiles 40 to 47 of the
                // 64-tile block.
                int localX2 = 8 * (localX0 & 7); // tile offset of the source chunk within its region
                int localY2 = (localY0 & 7) * 8;

                while (landscape.position < landscape.buffer.length)
                {
                    int op = landscape.readUnsignedByte();
                    if (op == 0)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe(landscape, tileLayer);
                        }
                        else
                        {
                            terrainTile.decodeFlags(landscape, tileLayer, (short) 1534);
                        }
                    }
                    else if (1 == op)
                    {
                        int n = landscape.readUnsignedByte();
                        if (n > 0)
                        {
                            for (int j = 0; j < n; ++j)
                            {
                                SynthTone tone = new SynthTone(toolkit, region.tileShift, landscape, 2);
                                if (31 == tone.preset)
                                {
                                    LocDefEntry entry = ModelCache5.instance.getModel(landscape.readUnsignedShort(), -1427443057);
                                    tone.configure(entry.paramA, entry.paramB, entry.paramC, entry.paramD, -1699648006);
                                }

                                if (toolkit.getMaxLights() > 0)
                                {
                                    BaseSprite output = tone.output;
                                    // The tone's raw position is used first only to pick tones
                                    // inside the source chunk and on the requested level.
                                    int tileX = output.getX(823958259) >> 9;
                                    int tileY = output.getZ((byte) 113) >> 9;
                                    if (level == tone.channelType && tileX >= localX2 && tileX < localX2 + 8 && tileY >= localY2 && tileY < localY2 + 8)
                                    {
                                        // Masking with 0xfff keeps the position within an 8-tile
                                        // span of 4096 fine units, which the rotate helpers turn
                                        // by renderLocation before baseX << 9 places it in the
                                        // map.
                                        int renderX = (baseX << 9) + FineRotationX.rotateFineX(output.getX(823958259) & 0xfff, output.getZ((byte) 107) & 0xfff, renderLocation, (byte) 91);
                                        int renderY = (baseY << 9) + TerrainBuilder.rotateFineY(output.getX(823958259) & 0xfff, output.getZ((byte) 68) & 0xfff, renderLocation, (short) 27107);
                                        int rx = renderX >> 9;
                                        int ry = renderY >> 9;
                                        if (rx >= 0 && ry >= 0 && rx < sizeX && ry < sizeY)
                                        {
                                            // Height comes from tileHeights[level]; the filter
                                            // above has already made channelType equal level.
                                            output.setPosition(renderX, tileHeights[level][rx][ry] - output.getY(-2061162182), renderY, (byte) -72);
                                            region.addEntry(tone, -1995203079);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (2 == op)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe();
                        }

                        terrainTile.readScalars(landscape, -1319879858);
                    }
                    else if (op == 3)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe();
                        }

                        terrainTile.skipBlock(landscape);
                    }
                    else if (op == 128)
                    {
                        if (terrainTile == null)
                        {
                            terrainTile = new Keyframe();
                        }

                        terrainTile.readTexture(landscape, tileLayer, (byte) 53);
                    }
                    else if (op == 129)
                    {
                        if (overlayFlags == null)
                        {
                            overlayFlags = new byte[4][][];
                        }

                        for (int p = 0; p < 4; ++p)
                        {
                            byte mode = landscape.readByte();
                            // Mode 0 clears only for levels up to `level` and only when the
                            // `plane` slot exists. Its range runs from baseX to baseX+6, since x1
                            // is exclusive, with the same clamping as loadTerrainData.
                            if (mode == 0 && overlayFlags[plane] != null)
                            {
                                if (p <= level)
                                {
                                    int x0 = baseX;
                                    int x1 = baseX + 7;
                                    int y0 = baseY;
                                    int y1 = 7 + baseY;

                                    if (x0 < 0)
                                    {
                                        x0 = 0;
                                    }
                                    else if (x0 >= sizeX)
                                    {
                                        x0 = sizeX;
                                    }

                                    if (x1 < 0)
                                    {
                                        x1 = 0;
                                    }
                                    else if (x1 >= sizeX)
                                    {
                                        x1 = sizeX;
                                    }

                                    if (y0 < 0)
                                    {
                                        y0 = 0;
                                    }
                                    else if (y0 >= sizeY)
                                    {
                                        y0 = sizeY;
                                    }

                                    if (y1 < 0)
                                    {
                                        y1 = 0;
                                    }
                                    else if (y1 >= sizeY)
                                    {
                                        y1 = sizeY;
                                    }

                                    for (; x0 < x1; ++x0)
                                    {
                                        for (int y = y0; y < y1; ++y)
                                        {
                                            overlayFlags[plane][x0][y] = 0;
                                        }
                                    }
                                }
                            }
                            else if (mode == 1)
                            {
                                // As in the unrotated version, every mode-1 level reads all 256
                                // bytes to stay aligned. Values are kept only for p <= level, so
                                // when several such levels use mode 1, the last one read
                                // overwrites the others in the plane slot. Modes other than 0 and
                                // 1 read no further bytes here.
                                if (overlayFlags[plane] == null)
                                {
                                    overlayFlags[plane] = new byte[sizeX + 1][1 + sizeY];
                                }

                                for (int bx = 0; bx < 64; bx += 4) // for each block of 4x4
                                {
                                    for (int by = 0; by < 64; by += 4)
                                    {
                                        byte value = landscape.readByte();

                                        if (p <= level)
                                        {
                                            for (int sx = bx; sx < 4 + bx; ++sx)
                                            {
                                                for (int sy = by; sy < by + 4; ++sy)
                                                {
                                                    // Only source tiles inside the chunk are copied.
                                                    // Their in-chunk coordinates (0 to 7) are rotated by
                                                    // renderLocation and offset by baseX, baseY to find
                                                    // the target tile.
                                                    if (sx >= localX2 && sx < 8 + localX2 && sy >= localY2 && sy < 8 + localY2)
                                                    {
                                                        int ox = baseX + TileRotationX.rotateLocalX(sx & 7, sy & 7, renderLocation, -1280307862);
                                                        int oy = baseY + TileKey2.rotateCoordinate(sx & 7, sy & 7, renderLocation, (byte) -51);
                                                        if (ox >= 0 && ox < sizeX && oy >= 0 && oy < sizeY)
                                                        {
                                                            overlayFlags[plane][ox][oy] = value;
                                                            // Unlike loadTerrainData, overlaySet is only raised
                                                            // when a value is actually written, so an op 129
                                                            // that writes nothing still lets the clearing pass
                                                            // below run.
                                                            overlaySet = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if (op != 130)
                        {
                            throw new IllegalStateException("");
                        }
                    }
                }

                // The whole decoded Keyframe goes to the single target chunk baseX >> 3, baseY >>
                // 3.
                if (terrainTile != null)
                {
                    tileLayer.setTile(baseX >> 3, baseY >> 3, terrainTile, (byte) -31);
                }

                if (!overlaySet && overlayFlags != null)
                {
                    // The fallback clears the target square from baseX to baseX+6 and baseY to
                    // baseY+6 in the plane slot, without the clamping used above.
                    if (overlayFlags[plane] != null)
                    {
                        for (int xx = baseX; xx < baseX + 7; ++xx)
                        {
                            for (int yy = baseY; yy < baseY + 7; ++yy)
                            {
                                overlayFlags[plane][xx][yy] = 0;
                            }
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24852) + ')');
        }
    }

    /**
     * Decodes a location list: a big-smart id delta starts each group, then smart position deltas
     * each followed by one byte of type and rotation, and a zero ends the group or the list. Each
     * decoded location that passes the bounds test is handed to addLocation.
     */
    public final void decodeLandscape(RasterContext toolkit, byte[] data, int baseX, int baseY, CollisionMap2[] collisionMaps, int guard)
    {
        try
        {
            PacketBuffer buffer = new PacketBuffer(data);
            int def = -1; // current id being read

            while (true)
            {
                int idDelta = buffer.readBigSmart((short) 255);
                if (idDelta == 0) // end of the data
                {
                    return;
                }

                // Ids start at -1, so a first delta of 1 means id 0, and each later delta adds to
                // the previous id.
                def += idDelta;
                int position = 0;

                while (true)
                {
                    int delta = buffer.readSmart(1723054621);
                    if (delta == 0) // end of this id's positions
                    {
                        break;
                    }

                    // Deltas are stored plus one because 0 ends the group, and positions
                    // accumulate within a group. Position 4162 decodes to localY 2, localX 1 and z
                    // 1 (4096 + 64 + 2).
                    position += delta - 1;
                    int localY = position & 0x3F;
                    int localX = position >> 6 & 0x3F;
                    int z = position >> 12;
                    int miscBits = buffer.readUnsignedByte();
                    // The high six bits are the type and the low two the rotation: byte 41 gives
                    // type 10, rotation 1.
                    int type = miscBits >> 2;
                    int rotation = miscBits & 3;
                    int mapBaseX = localX + baseX;
                    int mapBaseY = localY + baseY;
                    CharClassifier locDef = locDefs.loadModel(def);
                    int sizeX;
                    int sizeY;
                    if ((rotation & 1) == 0) // rotation 0 or 2
                    {
                        sizeX = locDef.sizeX;
                        sizeY = locDef.sizeY;
                    }
                    else
                    {
                        sizeX = locDef.sizeY;
                        sizeY = locDef.sizeX;
                    }

                    // The rotated footprint must overlap the map. Types 10 and 11 may also sit on
                    // the outer ring of tiles, while every other type needs 0 < x < sizeX-1 and
                    // the same for y: at mapBaseX 0, a type 5 is dropped and a type 10 is kept.
                    if (sizeX + mapBaseX > 0 && mapBaseY + sizeY > 0 && mapBaseX < this.sizeX && mapBaseY < this.sizeY && (10 == type || 11 == type || mapBaseX > 0 && mapBaseY > 0 && mapBaseX < this.sizeX - 1 && mapBaseY < this.sizeY - 1))
                    {
                        CollisionMap2 collisionMap = null;
                        // Collision is only looked up when overlay is clear and both coordinates
                        // are above 0; otherwise the location is placed with a null collision map.
                        if (!overlay && mapBaseY > 0 && mapBaseX > 0)
                        {
                            int collisionLevel = z;
                            // When bit 2 of the level-1 collision flags is set, the location takes
                            // the collision map one level down. z 1 then uses map 0, and z 0 falls
                            // to -1 and gets none.
                            if (2 == (collision.flags[1][mapBaseX][mapBaseY] & 2))
                            {
                                --collisionLevel;
                            }

                            if (collisionLevel >= 0 && collisionLevel < collisionMaps.length)
                            {
                                collisionMap = collisionMaps[collisionLevel];
                            }
                        }

                        // The location goes onto level z for both plane and level, with animation
                        // id -1 and cycle 0 marking it as static.
                        addLocation(toolkit, z, z, mapBaseX, mapBaseY, def, rotation, type, collisionMap, -1, 0);
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24709) + ')');
        }
    }

    /**
     * Reads the same location-list format but copies only locations on sourceLevel inside the 8x8
     * chunk at sourceX, sourceY. It rotates them by mapRotation into the chunk at baseX, baseY on
     * `level`.
     */
    public final void decodeLandscapeInstance(RasterContext toolkit, byte[] data, int level, int baseX, int baseY, int sourceLevel, int sourceX, int sourceY, int mapRotation, CollisionMap2[] collisionMaps, int guard)
    {
        try
        {
            PacketBuffer buffer = new PacketBuffer(data);
            int id = -1;

            while (true)
            {
                int idDelta = buffer.readBigSmart((short) 255);
                if (idDelta == 0)
                {
                    return;
                }

                id += idDelta;
                int position = 0;

                while (true)
                {
                    int delta = buffer.readSmart(1723054621);
                    if (delta == 0)
                    {
                        if (guard != -174685332)
                        {
                            throw new IllegalStateException();
                        }
                        break;
                    }

                    position += delta - 1;
                    int localY = position & 0x3F;
                    int localX = position >> 6 & 0x3F;
                    int z = position >> 12;
                    int miscBits = buffer.readUnsignedByte();
                    int type = miscBits >> 2;
                    int rotation = miscBits & 3;
                    // only locations inside the 8x8 source chunk are copied
                    if (sourceLevel == z && localX >= sourceX && localX < 8 + sourceX && localY >= sourceY && localY < 8 + sourceY)
                    {
                        CharClassifier def = locDefs.loadModel(id);
                        // The target tile comes from the in-chunk coordinates (0 to 7), the map
                        // rotation, the definition's unrotated sizes and the location's own
                        // rotation.
                        int renderX = baseX + DataUtil.rotate(localX & 7, localY & 7, mapRotation, def.sizeX, def.sizeY, rotation, 181137699);
                        int renderY = baseY + MapLoader2.transformIndex(localX & 7, localY & 7, mapRotation, def.sizeX, def.sizeY, rotation, 1981614763);
                        // Unlike decodeLandscape there is no exception for types 10 and 11: every
                        // copied location must lie strictly inside the outer ring of tiles.
                        if (renderX > 0 && renderY > 0 && renderX < sizeX - 1 && renderY < sizeY - 1)
                        {
                            CollisionMap2 collisionMap = null;
                            if (!overlay)
                            {
                                // The collision level starts from the target level, not the source
                                // z, and drops by one under the same bit-2 rule as
                                // decodeLandscape.
                                int collisionLevel = level;
                                if (2 == (collision.flags[1][renderX][renderY] & 2))
                                {
                                    --collisionLevel;
                                }

                                if (collisionLevel >= 0)
                                {
                                    collisionMap = collisionMaps[collisionLevel];
                                }
                            }

                            // The stored rotation adds the map rotation, wrapping with & 3 (which
                            // binds after +): mapRotation 3 and rotation 2 give 5 & 3 = 1.
                            addLocation(toolkit, level, level, renderX, renderY, id, mapRotation + rotation & 3, type, collisionMap, -1, 0);
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24337) + ')');
        }
    }

    /**
     * Handles the wall-like types NOOP, PUSH_INT, PUSH_STRING, PUSH_FLOAT and POP_INT, returning
     * true once one is placed and false so addLocation falls through to addWallDecoration. sizeX
     * and sizeY here are the rotated footprint passed by addLocation and hide the fields of the
     * same names. simpleModel picks the lighter SceneLoc or SceneEntity with the shadowless flag
     * over the animated PlayerView or SceneObject3.
     */
    private final boolean addWall(RasterContext toolkit, int type, int rotation, boolean simpleModel, CharClassifier locDef, int animationId, int animationCycle, int renderPlane, int plane, int worldX, int avgHeight, int worldY, int x, int y, boolean shadowless, TerrainHeightMap shading, CollisionMap2 collisionMap, int sizeX, int sizeY, byte dummy)
    {
        try
        {
            // NOOP is a straight wall on one side of the tile. It gets one renderable, shading on
            // both corners of that side, a tile edge, collision and a possible tile offset.
            if (ValueType2.NOOP.opcode == type)
            {
                int decorMode = locDef.decorType;
                if (wildcardFlag && -1 == locDef.decorType)
                {
                    decorMode = 1;
                }

                TileWalker wall;
                if (simpleModel)
                {
                    SceneLoc simple = new SceneLoc(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, shadowless);
                    // A simple wall with this flag has its pending model drawn at once with
                    // renderPendingNoShadow, before it is placed.
                    if (simple.hasFlag(-1364237139))
                    {
                        simple.renderPendingNoShadow(toolkit, -2008903061);
                    }

                    wall = simple;
                }
                else
                {
                    wall = new PlayerView(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, animationId, animationCycle);
                }

                region.placeWall(renderPlane, x, y, wall, null, (byte) 53);
                // Rotation picks the side: 0 raises corners (x,y) and (x,y+1) and adds edge kind 1
                // at x; 1 raises (x,y+1) and (x+1,y+1) with kind 2 at y+1; 2 raises (x+1,y) and
                // (x+1,y+1) with kind 1 at x+1; 3 raises (x,y) and (x+1,y) with kind 2 at y. Each
                // corner is raised by 50.
                if (rotation == 0)
                {
                    if (shadeEnabled && locDef.smooth)
                    {
                        shading.raiseShade(x, y, 50);
                        shading.raiseShade(x, y + 1, 50);
                    }

                    if (decorMode == 1 && !overlay)
                    {
                        region.checker.addTileEdge(1, renderPlane, x, y, locDef.lightA, locDef.lightB);
                    }
                }
                else if (rotation == 1)
                {
                    if (shadeEnabled && locDef.smooth)
                    {
                        shading.raiseShade(x, 1 + y, 50);
                        shading.raiseShade(x + 1, y + 1, 50);
                    }

                    if (decorMode == 1 && !overlay)
                    {
                        // For rotations 1 and 2 the second light value is passed negated, while
                        // rotations 0 and 3 pass it unchanged.
                        region.checker.addTileEdge(2, renderPlane, x, 1 + y, locDef.lightA, -locDef.lightB);
                    }
                }
                else if (rotation == 2)
                {
                    if (shadeEnabled && locDef.smooth)
                    {
                        shading.raiseShade(x + 1, y, 50);
                        shading.raiseShade(1 + x, 1 + y, 50);
                    }

                    if (1 == decorMode && !overlay)
                    {
                        region.checker.addTileEdge(1, renderPlane, 1 + x, y, locDef.lightA, -locDef.lightB);
                    }
                }
                else if (rotation == 3)
                {
                    if (shadeEnabled && locDef.smooth)
                    {
                        shading.raiseShade(x, y, 50);
                        shading.raiseShade(1 + x, y, 50);
                    }

                    if (1 == decorMode && !overlay)
                    {
                        region.checker.addTileEdge(2, renderPlane, x, y, locDef.lightA, locDef.lightB);
                    }
                }

                if (locDef.blockType != 0 && collisionMap != null)
                {
                    collisionMap.addWallFlags(x, y, type, rotation, locDef.blockFlags, !locDef.walkable, (byte) 0);
                }

                // A decorOffset of 64 leaves the tile untouched; any other value is stored so
                // removeLocation's reset and later decorations see it.
                if (locDef.decorOffset != 64)
                {
                    region.setTileOffset(renderPlane, x, y, locDef.decorOffset, (byte) -54);
                }

                return true;
            }

            // PUSH_INT gets one renderable and shades a single corner: (x,y+1) for rotation 0,
            // (x+1,y+1) for 1, (x+1,y) for 2 and (x,y) for 3. It adds no tile edge and no offset.
            if (type == ValueType2.PUSH_INT.opcode)
            {
                TileWalker wall;
                if (simpleModel)
                {
                    SceneLoc simple = new SceneLoc(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, shadowless);
                    if (simple.hasFlag(-1749970817))
                    {
                        simple.renderPendingNoShadow(toolkit, -2130877816);
                    }

                    wall = simple;
                }
                else
                {
                    wall = new PlayerView(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, animationId, animationCycle);
                }

                region.placeWall(renderPlane, x, y, wall, null, (byte) 117);
                if (locDef.smooth && shadeEnabled)
                {
                    if (rotation == 0)
                    {
                        shading.raiseShade(x, y + 1, 50);
                    }
                    else if (1 == rotation)
                    {
                        shading.raiseShade(1 + x, y + 1, 50);
                    }
                    else if (2 == rotation)
                    {
                        shading.raiseShade(x + 1, y, 50);
                    }
                    else if (3 == rotation)
                    {
                        shading.raiseShade(x, y, 50);
                    }
                }

                if (locDef.blockType != 0 && collisionMap != null)
                {
                    collisionMap.addWallFlags(x, y, type, rotation, locDef.blockFlags, !locDef.walkable, (byte) 0);
                }

                return true;
            }

            if (type == ValueType2.PUSH_STRING.opcode)
            {
                // PUSH_STRING places two renderables as one wall pair: the first with rotation+4
                // and the second with the next rotation. Rotation 3 therefore gives 7 and 0.
                int rotation2 = (rotation + 1) & 3;
                TileWalker wall;
                TileWalker wall2;
                if (simpleModel)
                {
                    SceneLoc simple = new SceneLoc(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, 4 + rotation, shadowless);
                    SceneLoc simple2 = new SceneLoc(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation2, shadowless);
                    if (simple.hasFlag(-1679564366))
                    {
                        simple.renderPendingNoShadow(toolkit, -2079126659);
                    }

                    if (simple2.hasFlag(-1782980621))
                    {
                        simple2.renderPendingNoShadow(toolkit, -2050070618);
                    }

                    wall = simple;
                    wall2 = simple2;
                }
                else
                {
                    wall = new PlayerView(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, 4 + rotation, animationId, animationCycle);
                    wall2 = new PlayerView(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation2, animationId, animationCycle);
                }

                region.placeWall(renderPlane, x, y, wall, wall2, (byte) 48);
                // The wildcard test is made inline here, unlike NOOP's decorMode variable. Each
                // rotation adds two edges, one of kind 1 and one of kind 2, at the tiles listed
                // below.
                if ((locDef.decorType == 1 || wildcardFlag && -1 == locDef.decorType) && !overlay)
                {
                    if (rotation == 0)
                    {
                        region.checker.addTileEdge(1, renderPlane, x, y, locDef.lightA, locDef.lightB);
                        region.checker.addTileEdge(2, renderPlane, x, 1 + y, locDef.lightA, locDef.lightB);
                    }
                    else if (rotation == 1)
                    {
                        region.checker.addTileEdge(1, renderPlane, x + 1, y, locDef.lightA, locDef.lightB);
                        region.checker.addTileEdge(2, renderPlane, x, 1 + y, locDef.lightA, locDef.lightB);
                    }
                    else if (rotation == 2)
                    {
                        region.checker.addTileEdge(1, renderPlane, 1 + x, y, locDef.lightA, locDef.lightB);
                        region.checker.addTileEdge(2, renderPlane, x, y, locDef.lightA, locDef.lightB);
                    }
                    else if (3 == rotation)
                    {
                        region.checker.addTileEdge(1, renderPlane, x, y, locDef.lightA, locDef.lightB);
                        region.checker.addTileEdge(2, renderPlane, x, y, locDef.lightA, locDef.lightB);
                    }
                }

                if (locDef.blockType != 0 && collisionMap != null)
                {
                    collisionMap.addWallFlags(x, y, type, rotation, locDef.blockFlags, !locDef.walkable, (byte) 0);
                }

                if (locDef.decorOffset != 64)
                {
                    region.setTileOffset(renderPlane, x, y, locDef.decorOffset, (byte) 12);
                }

                return true;
            }

            // PUSH_FLOAT repeats PUSH_INT's single-corner shading and its collision step, and also
            // adds no edge or offset.
            if (type == ValueType2.PUSH_FLOAT.opcode)
            {
                TileWalker wall;
                if (simpleModel)
                {
                    SceneLoc simple = new SceneLoc(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, shadowless);
                    if (simple.hasFlag(-1956737069))
                    {
                        simple.renderPendingNoShadow(toolkit, -2085613160);
                    }

                    wall = simple;
                }
                else
                {
                    wall = new PlayerView(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, type, rotation, animationId, animationCycle);
                }

                region.placeWall(renderPlane, x, y, wall, null, (byte) 58);
                if (locDef.smooth && shadeEnabled)
                {
                    if (rotation == 0)
                    {
                        shading.raiseShade(x, 1 + y, 50);
                    }
                    else if (rotation == 1)
                    {
                        shading.raiseShade(x + 1, y + 1, 50);
                    }
                    else if (2 == rotation)
                    {
                        shading.raiseShade(x + 1, y, 50);
                    }
                    else if (3 == rotation)
                    {
                        shading.raiseShade(x, y, 50);
                    }
                }

                if (locDef.blockType != 0 && collisionMap != null)
                {
                    collisionMap.addWallFlags(x, y, type, rotation, locDef.blockFlags, !locDef.walkable, (byte) 0);
                }

                return true;
            }

            // POP_INT becomes a region entity rather than a wall slot. The simple model is given
            // the anchor tile as its whole range, while the full model spans x to x+sizeX-1 and y
            // to y+sizeY-1.
            if (type == ValueType2.POP_INT.opcode)
            {
                TileRegion entity;
                if (simpleModel)
                {
                    SceneEntity simple = new SceneEntity(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, x, x, y, y, type, rotation, shadowless);
                    if (simple.hasFlag(-2055372332))
                    {
                        simple.attachDeferredNow(toolkit, -2053499485);
                    }

                    entity = simple;
                }
                else
                {
                    entity = new SceneObject3(region, toolkit, locDefs, locDef, renderPlane, plane, worldX, avgHeight, worldY, overlay, x, sizeX + x - 1, y, y + sizeY - 1, type, rotation, animationId, animationCycle);
                }

                region.addEntity(entity, false, (byte) 0);
                if (1 == locDef.decorType && !overlay)
                {
                    int decorKind;
                    // Even rotations add edge kind 8 and odd ones kind 16. These are the kinds
                    // removeLocation clears for this type.
                    if ((rotation & 1) == 0)
                    {
                        decorKind = 8;
                    }
                    else
                    {
                        decorKind = 16;
                    }

                    region.checker.addTileEdge(decorKind, renderPlane, x, y, locDef.lightA, 0);
                }

                if (locDef.blockType != 0 && collisionMap != null)
                {
                    // Blocking uses the rotated footprint as a rectangle, not the per-side wall
                    // flags used by the other wall types.
                    collisionMap.addBlockRect(x, y, sizeX, sizeY, locDef.blockFlags, !locDef.walkable, (byte) 2);
                }

                if (locDef.decorOffset != 64)
                {
                    region.setTileOffset(renderPlane, x, y, locDef.decorOffset, (byte) 23);
                }

                return true;
            }

            // Any other type leaves the scene unchanged, and the caller then tries the decoration
            // types.
            return false;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24459) + ')');
        }
    }

    /**
     * Handles the wall-decoration types ADD_INT, SUB_INT, MUL_INT, DIV_INT and MOD_INT. Each
     * builds a SceneLocation2 or SceneObject2 with an x/z offset in fine units and a rotation,
     * where +4 marks the diagonal variants, and places it through placeWallDecoration. No shading
     * or collision is changed, and false means the type matched none of them.
     */
    private final boolean addWallDecoration(RasterContext toolkit, int type, int rotation, boolean simpleModel, CharClassifier locDef, int animationId, int animationCycle, int renderLevel, int plane, int worldX, int avgHeight, int worldY, int x, int y, int guard)
    {
        try
        {
            // ADD_INT sits on the tile with no offset and the plain rotation.
            if (type == ValueType2.ADD_INT.opcode)
            {
                Renderer32 decoration;
                if (simpleModel)
                {
                    SceneLocation2 simple = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, rotation);
                    if (simple.hasFlag(-1870688116))
                    {
                        simple.drawLocEffect(toolkit, -2124402842);
                    }

                    decoration = simple;
                }
                else
                {
                    decoration = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, rotation, animationId, animationCycle);
                }

                region.placeWallDecoration(renderLevel, x, y, decoration, null, 861548591);
                return true;
            }

            if (type == ValueType2.SUB_INT.opcode)
            {
                // SUB_INT is pushed outward along dirDx/dirDy. Without a wall on the tile the push
                // is 65, which is the default decorOffset of 64 plus one. With a wall whose
                // decorOffset is 16, the push is 17, so rotation 2 gives an offset of (-17, 0).
                int offset = 65;
                StreamReader wall = (StreamReader) region.findPrimary(renderLevel, x, y, 644917110);
                if (wall != null)
                {
                    offset = locDefs.loadModel(wall.readByte((byte) 27)).decorOffset + 1; // offset by the wall's decor offset
                }

                Renderer32 decoration;
                if (simpleModel)
                {
                    SceneLocation2 simple = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, dirDx[rotation] * offset, dirDy[rotation] * offset, type, rotation);
                    if (simple.hasFlag(-1591018559))
                    {
                        simple.drawLocEffect(toolkit, -2011263790);
                    }

                    decoration = simple;
                }
                else
                {
                    decoration = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, offset * dirDx[rotation], offset * dirDy[rotation], type, rotation, animationId, animationCycle);
                }

                region.placeWallDecoration(renderLevel, x, y, decoration, null, 1859376340);
                return true;
            }

            if (ValueType2.MUL_INT.opcode == type)
            {
                // MUL_INT is pushed diagonally along cornerDx/cornerDy by half the wall's
                // decorOffset plus one; the default 33 matches 64 / 2 + 1. A decorOffset of 20
                // gives 11, so rotation 1 yields (-11, -11).
                int offset = 33;
                StreamReader wall = (StreamReader) region.findPrimary(renderLevel, x, y, 552550945);
                if (wall != null)
                {
                    offset = locDefs.loadModel(wall.readByte((byte) 14)).decorOffset / 2 + 1;
                }

                Renderer32 decoration;
                if (simpleModel)
                {
                    SceneLocation2 simple = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, offset * cornerDx[rotation], offset * cornerDy[rotation], type, rotation + 4);
                    if (simple.hasFlag(-1847078642))
                    {
                        simple.drawLocEffect(toolkit, -2043548826);
                    }

                    decoration = simple;
                }
                else
                {
                    decoration = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, offset * cornerDx[rotation], cornerDy[rotation] * offset, type, rotation + 4, animationId, animationCycle);
                }

                region.placeWallDecoration(renderLevel, x, y, decoration, null, 1431954302);
                return true;
            }

            if (ValueType2.DIV_INT.opcode == type)
            {
                // DIV_INT faces the opposite way with no offset: rotation 3 becomes (3+2)&3 = 1
                // and is passed as 5.
                int rotation2 = rotation + 2 & 3;
                Renderer32 decoration;
                if (simpleModel)
                {
                    SceneLocation2 simple = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, rotation2 + 4);
                    if (simple.hasFlag(-1553150372))
                    {
                        simple.drawLocEffect(toolkit, -2133567145);
                    }

                    decoration = simple;
                }
                else
                {
                    decoration = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, rotation2 + 4, animationId, animationCycle);
                }

                region.placeWallDecoration(renderLevel, x, y, decoration, null, 1921538390);
                return true;
            }

            if (ValueType2.MOD_INT.opcode == type)
            {
                // MOD_INT places a pair: a diagonally pushed decoration as in MUL_INT, and an
                // unpushed one facing the opposite diagonal as in DIV_INT.
                int rotation2 = rotation + 2 & 3;
                int offset = 33;
                StreamReader wall = (StreamReader) region.findPrimary(renderLevel, x, y, 2110046759);
                if (wall != null)
                {
                    offset = locDefs.loadModel(wall.readByte((byte) 14)).decorOffset / 2 + 1;
                }

                Renderer32 decoration;
                Renderer32 decoration2;
                if (simpleModel)
                {
                    SceneLocation2 simple = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, offset * cornerDx[rotation], cornerDy[rotation] * offset, type, rotation + 4);
                    SceneLocation2 simple2 = new SceneLocation2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, rotation2 + 4);
                    if (simple.hasFlag(-1237533744))
                    {
                        simple.drawLocEffect(toolkit, -2074609967);
                    }

                    if (simple2.hasFlag(-1449189890))
                    {
                        simple2.drawLocEffect(toolkit, -2061447636);
                    }

                    decoration = simple;
                    decoration2 = simple2;
                }
                else
                {
                    SceneObject2 full = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, offset * cornerDx[rotation], offset * cornerDy[rotation], type, rotation + 4, animationId, animationCycle);
                    SceneObject2 full2 = new SceneObject2(region, toolkit, locDefs, locDef, renderLevel, plane, worldX, avgHeight, worldY, overlay, 0, 0, type, 4 + rotation2, animationId, animationCycle);
                    decoration = full;
                    decoration2 = full2;
                }

                region.placeWallDecoration(renderLevel, x, y, decoration, decoration2, 1357750473);
                return true;
            }

            return false;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24353) + ')');
        }
    }

    /**
     * Finds the entry in one of four region slots by kind: 0 findPrimary, 1 findSecondary, 2
     * findFiltered with Client2.objectFilter, 3 findDetail. Any other kind returns null. The
     * result is cast to StreamReader for the reads in removeLocation.
     */
    final StreamReader getLocation(int plane, int id, int x, int y, int unused)
    {
        try
        {
            StreamReader reader = null;
            if (id == 0)
            {
                reader = (StreamReader) region.findPrimary(plane, x, y, 212388673);
            }

            if (1 == id)
            {
                reader = (StreamReader) region.findSecondary(plane, x, y, 1080081135);
            }

            if (id == 2)
            {
                reader = (StreamReader) region.findFiltered(plane, x, y, Client2.objectFilter, -1336288750);
            }

            if (id == 3)
            {
                reader = (StreamReader) region.findDetail(plane, x, y, (byte) 50);
            }

            return reader;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12555) + ')');
        }
    }

    /**
     * Ends scene building: clears region overlays, drops tile flags under bit-2 collision tiles,
     * merges runs of tiles marked with bit 4 into floor segments for region.checker and rebuilds
     * it. tileFlags is then set to null, so nothing may mark tileFlags after this.
     */
    public final void finalizeScene(RasterContext toolkit, boolean skipOverlays, int mode)
    {
        try
        {
            region.clearOverlays();
            if (!skipOverlays)
            {
                // With more than one plane, every tile whose level-1 collision flags have bit 2
                // set gets clearTileFlag; this is the same bit the decoders use to shift collision
                // levels.
                if (planeCount > 1)
                {
                    for (int x = 0; x < sizeX; ++x)
                    {
                        for (int y = 0; y < sizeY; ++y)
                        {
                            if ((collision.flags[1][x][y] & 2) == 2)
                            {
                                region.clearTileFlag(x, y, -1135071672);
                            }
                        }
                    }
                }

                for (int z = 0; z < planeCount; ++z)
                {
                    for (int y = 0; y <= sizeY; ++y)
                    {
                        for (int x = 0; x <= sizeX; ++x)
                        {
                            // Bit 4 is set by addLocation on qualifying scenery. Each marked tile
                            // seeds a rectangle, first grown along y and then along x.
                            if ((tileFlags[z][x][y] & 4) != 0)
                            {
                                int xs = x; // x start
                                int xe = x; // x end
                                int ys = y; // y start
                                int ye = y; // y end

                                // grow the flagged rectangle, at most 10 tiles per side
                                for (; ys > 0 && (tileFlags[z][x][ys - 1] & 4) != 0 && ye - ys < 10; --ys)
                                {
                                }
                                // Upward growth also stops once the span reaches 11 tiles (ye - ys
                                // of 10), the same cap as downward growth.
                                for (; ye < sizeY && (tileFlags[z][x][ye + 1] & 4) != 0 && ye - ys < 10; ++ye)
                                {
                                }

                                // A column joins only if every tile from ys to ye in it is marked.
                                // When one is not, growth stops if mode matches the tested value;
                                // with any other mode the method returns at once, skipping the
                                // rest.
                                growLow:
                                while (xs > 0 && xe - xs < 10)
                                {
                                    for (int yy = ys; yy <= ye; ++yy)
                                    {
                                        if ((tileFlags[z][xs - 1][yy] & 4) == 0)
                                        {
                                            if (mode == 1773155741)
                                            {
                                                break growLow;
                                            }
                                            return;
                                        }
                                    }

                                    --xs;
                                }

                                growHigh:
                                while (xe < sizeX && xe - xs < 10)
                                {
                                    for (int yy = ys; yy <= ye; ++yy)
                                    {
                                        if ((tileFlags[z][xe + 1][yy] & 4) == 0)
                                        {
                                            break growHigh;
                                        }
                                    }

                                    ++xe;
                                }

                                // Only rectangles of at least four tiles become segments: 2x2
                                // passes and 1x3 does not. The segment runs from xs << 9 to (xe <<
                                // 9) + 512 in fine units, using the first tile's height for both
                                // height values.
                                if ((1 + (ye - ys)) * (xe - xs + 1) >= 4)
                                {
                                    int h = tileHeights[z][xs][ys];
                                    region.checker.addFloorSegment(4, z, xs << 9, (xe << 9) + 512, ys << 9, 512 + (ye << 9), h, h);

                                    for (int fx = xs; fx <= xe; ++fx) // clear the flag on the covered tiles
                                    {
                                        for (int fy = ys; fy <= ye; ++fy)
                                        {
                                            // -5 is ~4 in two's complement, so only bit 4 is
                                            // cleared and merged tiles do not seed more
                                            // rectangles.
                                            tileFlags[z][fx][fy] &= -5;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The checker is rebuilt once, after all planes have added their segments.
                region.checker.rebuild();
            }

            tileFlags = null;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23894) + ')');
        }
    }

    /**
     * Places one location: tracks minLevel, loads the definition, skips it when the clip setting
     * is 0 and the definition is clipped, and computes the rotated footprint, ground height and
     * world position. It then routes by type to ground decoration, walls and wall decorations,
     * scenery, or the LOAD_LOCAL/STORE_LOCAL entity branch.
     */
    final void addLocation(RasterContext toolkit, int plane, int level, int x, int y, int id, int rotation, int type, CollisionMap2 collisionMap, int animationId, int animationCycle)
    {
        try
        {
            if (level < minLevel)
            {
                minLevel = level;
            }

            CharClassifier def = locDefs.loadModel(id);
            if (IntState.owner2.clipSetting.getSetting(1871358652) != 0 || !def.clipped)
            {
                // size after rotation
                int scaledRotX;
                int scaledRotY;
                // Rotations 1 and 3 swap the two sizes, so a 1x3 definition at rotation 1 covers
                // 3x1 tiles.
                if (1 != rotation && rotation != 3)
                {
                    scaledRotX = def.sizeX;
                    scaledRotY = def.sizeY;
                }
                else
                {
                    scaledRotX = def.sizeY;
                    scaledRotY = def.sizeX;
                }

                int rx0;
                int rx1;
                // Two sample tiles straddle the footprint's middle. At x 10, size 3 gives 11 and
                // 12, size 2 gives 11 and 11, and size 1 gives 10 and 11. A footprint that runs
                // past the map edge samples x and x+1 instead.
                if (scaledRotX + x <= sizeX)
                {
                    rx0 = (scaledRotX >> 1) + x;
                    rx1 = (scaledRotX + 1 >> 1) + x;
                }
                else
                {
                    rx0 = x;
                    rx1 = x + 1;
                }

                int ry0;
                int ry1;
                if (scaledRotY + y <= sizeY)
                {
                    ry0 = y + (scaledRotY >> 1);
                    ry1 = y + (1 + scaledRotY >> 1);
                }
                else
                {
                    ry0 = y;
                    ry1 = 1 + y;
                }

                TerrainHeightMap shading = region.heightMaps[plane];

                // Negative sample coordinates are pulled up to 0 before the height map is read.
                if (rx0 <= -1)
                {
                    rx0 = 0;
                }
                if (rx1 <= -1)
                {
                    rx1 = 0;
                }
                if (ry0 <= -1)
                {
                    ry0 = 0;
                }
                if (ry1 <= -1)
                {
                    ry1 = 0;
                }

                int avgHeight = shading.getHeightAt(rx0, ry0, -48) + shading.getHeightAt(rx1, ry0, -81) + shading.getHeightAt(rx0, ry1, -94) + shading.getHeightAt(rx1, ry1, -87) >> 2; // average of the 4 heights
                // Adding half the footprint (size << 8, since a tile is 512 units) centres the
                // position: x 10 with size 2 gives 5120 + 512 = 5632.
                int worldX = (scaledRotX << 8) + (x << 9);
                int worldY = (scaledRotY << 8) + (y << 9);

                // The occlusion flag reaches only the simple renderables; the animated ones do not
                // take it.
                boolean occludes = shadeEnabled && !overlay && def.occludes;
                if (def.needsModel(-1167401239))
                {
                    // removeLocation undoes this with removeMatchingSprites for the same
                    // definitions.
                    LocationDefinition.addToScene(level, x, y, rotation, def, null, null, (byte) 37);
                }

                // a simple model is used when nothing about the location is animated or special
                boolean simpleModel = -1 == animationId && !def.isAnimated(934270378) && def.animation == null && !def.disableShadow && !def.clipsRoof;

                // With hideOutlines set, a type in the isInWidgetRange range is kept only with decor
                // type 1, and a type in the isInRange range only with a non-zero decor type.
                // Other types always pass, and every type passes while hideOutlines is clear.
                if (!hideOutlines || (!OpcodeHandler.isInWidgetRange(type, (byte) 13) || def.decorType == 1)
                        && (!ValueType.isInRange(type, 1378507148) || def.decorType != 0))
                {
                    if (type == ValueType2.EXTRA_OP.opcode)
                    {
                        // Ground decoration is skipped unless the ground-decoration setting is
                        // non-zero or the definition has loopFlag, blockType 1 or forceDraw, so
                        // blocking decor is still placed when the setting is 0.
                        if (IntState.owner2.groundDecorSetting.getValue(-807116560) != 0 || def.loopFlag != 0 || def.blockType == 1 || def.forceDraw)
                        {
                            SceneObject renderable;
                            if (simpleModel)
                            {
                                SceneModel simple = new SceneModel(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, rotation, occludes);
                                if (simple.hasFlag(-1997643666))
                                {
                                    // A simple model with this flag has flushModel called at once,
                                    // before it is placed.
                                    simple.flushModel(toolkit, -2091324745);
                                }

                                renderable = simple;
                            }
                            else
                            {
                                renderable = new LandTile(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, rotation, animationId, animationCycle);
                            }

                            region.placeEntity(level, x, y, renderable, 1853221006);
                            if (1 == def.blockType && collisionMap != null)
                            {
                                // Ground decoration only marks collision for blockType 1; other
                                // non-zero block types leave the map unchanged here.
                                collisionMap.markDecoration(x, y, (byte) 2);
                            }
                        }
                    }
                    else if (ValueType2.LOAD_LOCAL.opcode != type && type != ValueType2.STORE_LOCAL.opcode)
                    {
                        // Types outside both ranges go first to addWall and, if it declines, to
                        // addWallDecoration; a type neither accepts is silently not placed.
                        if (!ValueType.isInRange(type, -865214392) && !DecorTypes.isDecorType(type, (byte) -21))
                        {
                            if (!addWall(toolkit, type, rotation, simpleModel, def, animationId, animationCycle, level, plane, worldX, avgHeight, worldY, x, y, occludes, shading, collisionMap, scaledRotX, scaledRotY, (byte) -37))
                            {
                                addWallDecoration(toolkit, type, rotation, simpleModel, def, animationId, animationCycle, level, plane, worldX, avgHeight, worldY, x, y, -1189422227);
                            }
                        }
                        else
                        {
                            TileRegion entity;
                            if (simpleModel)
                            {
                                // Scenery spans the full rotated footprint, from x to
                                // x+scaledRotX-1 and y to y+scaledRotY-1.
                                SceneEntity simple = new SceneEntity(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, x, scaledRotX + x - 1, y, scaledRotY + y - 1, type, rotation, occludes);
                                if (simple.hasFlag(-1419053588))
                                {
                                    simple.attachDeferredNow(toolkit, -2081421218);
                                }

                                entity = simple;
                            }
                            else
                            {
                                entity = new SceneObject3(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, x, x + scaledRotX - 1, y, y + scaledRotY - 1, type, rotation, animationId, animationCycle);
                            }

                            region.addEntity(entity, false, (byte) 0);
                            // Marks the anchor tile for floor-segment merging in finalizeScene.
                            // Marking needs shading on, overlay off, a type in range other than
                            // BIT_AND, a level above 0 and a non-zero decor type.
                            if (shadeEnabled && !overlay && ValueType.isInRange(type, 1932287279) && ValueType2.BIT_AND.opcode != type && level > 0 && def.decorType != 0)
                            {
                                tileFlags[level][x][y] |= 4;
                            }

                            if (def.blockType != 0 && collisionMap != null)
                            {
                                collisionMap.addBlockRect(x, y, scaledRotX, scaledRotY, def.blockFlags, !def.walkable, (byte) 4);
                            }
                        }
                    }
                    else
                    {
                        SceneEntity boundary = null;
                        int heightUnits;
                        TileRegion entity;
                        if (simpleModel)
                        {
                            SceneEntity simple = new SceneEntity(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, x, x + scaledRotX - 1, y, scaledRotY + y - 1, type, rotation, occludes);
                            // The simple model supplies its own shading height, while the animated
                            // model uses a fixed 15.
                            heightUnits = simple.getHeightUnits((short) 230);
                            entity = simple;
                            boundary = simple;
                        }
                        else
                        {
                            entity = new SceneObject3(region, toolkit, locDefs, def, level, plane, worldX, avgHeight, worldY, overlay, x, x + scaledRotX - 1, y, y + scaledRotY - 1, type, rotation, animationId, animationCycle);
                            heightUnits = 15;
                        }

                        // Shading and the deferred attach only happen when the region accepted the
                        // entity, but collision below is added either way.
                        if (region.addEntity(entity, false, (byte) 0))
                        {
                            if (boundary != null && boundary.hasFlag(-2136957466))
                            {
                                boundary.attachDeferredNow(toolkit, -2130479152);
                            }

                            if (def.smooth && shadeEnabled)
                            {
                                if (heightUnits > 30) // cap at 30
                                {
                                    heightUnits = 30;
                                }

                                // Corners from 0 to the size inclusive are raised, so a 2x1
                                // footprint shades 3x2 = 6 corners.
                                for (int dx = 0; dx <= scaledRotX; ++dx)
                                {
                                    for (int dy = 0; dy <= scaledRotY; ++dy)
                                    {
                                        shading.raiseShade(x + dx, dy + y, heightUnits);
                                    }
                                }
                            }
                        }

                        if (def.blockType != 0 && collisionMap != null)
                        {
                            collisionMap.addBlockRect(x, y, scaledRotX, scaledRotY, def.blockFlags, !def.walkable, (byte) 15);
                        }
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24345) + ')');
        }
    }

    /**
     * Pops one string from the object stack and lets BoundingBox.readIntArray pull an int array
     * from the VM. When that array is present, the string's last character is dropped before
     * TextFormatter formats it. The text and array are stored on objectDef, which is marked dirty.
     */
    static final void scriptSetText(ObjectDefinition5 objectDef, EntityGroup entity, ScriptVm vm, byte guard)
    {
        try
        {
            String text = (String) vm.objectStack[--vm.objectSp];
            int[] args = BoundingBox.readIntArray(text, vm, -247465484);
            if (args != null)
            {
                text = text.substring(0, text.length() - 1);
            }

            objectDef.stringValue = TextFormatter.format(text, vm, -2046058202);
            objectDef.intArray = args;
            objectDef.dirty = true;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12875) + ')');
        }
    }

    static final void scriptGetArrayValue(ScriptVm vm, int guard)
    {
        try
        {
            // All five ints are popped at once and read upward from the new top, so typeId is the
            // one pushed first and index the one pushed last.
            vm.intSp -= 5;
            int typeId = vm.intStack[vm.intSp];
            int group = vm.intStack[vm.intSp + 1];
            int entryId = vm.intStack[vm.intSp + 2];
            int key = vm.intStack[3 + vm.intSp];
            int index = vm.intStack[4 + vm.intSp];
            // Each failed check throws a plain RuntimeException, which the catch below wraps, so a
            // bad entry id, group, type, missing array or index all end the same way.
            if (-1 == entryId)
            {
                throw new RuntimeException();
            }
            else
            {
                ResourceEntry info = SettingDefaults.entries.getEntry(entryId, 1528209569);
                if (group != info.group)
                {
                    throw new RuntimeException();
                }
                else if (info.typeId != typeId)
                {
                    throw new RuntimeException();
                }
                else
                {
                    // The key is boxed with Integer.valueOf to look up the entry's array; a null
                    // array counts as a bad index.
                    int[] values = info.getArray(Integer.valueOf(key), (short) 3608);
                    if (index < 0 || values == null || values.length <= index)
                    {
                        throw new RuntimeException();
                    }
                    else
                    {
                        // The result goes into the slot that held typeId, so the stack ends four
                        // entries shorter than it began.
                        vm.intStack[vm.intSp++] = values[index];
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10825) + ')');
        }
    }

    /**
     * Pushes the entity's value only when its modelType is 1, and -1 otherwise. useAlternate picks
     * which scope's entity is read.
     */
    static final void scriptGetValue(ScriptVm vm, int guard)
    {
        try
        {
            ObjectDefinition5 objectDef = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
            // Nothing is popped; the stack always grows by exactly one entry.
            vm.intStack[vm.intSp++] = objectDef.modelType == 1 ? objectDef.modelId : -1;
        }
        catch (RuntimeException e)
        {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17181) + ')');
        }
    }

}
