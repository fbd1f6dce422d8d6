/*
 * Describes a named map area made of ClipRegion entries kept in a NodeRing2. The point queries
 * walk the ring from its first entry and stop at the first region that matches, so region order
 * decides which region fills the output array. recomputeBounds folds every region's target extents
 * into minX, maxX, minY and maxY. sendUseOpcode is a separate static helper that queues a packet
 * carrying an environment entry's index and text.
 */
package unnamed;

public class Zone extends CacheBase {

    int overlayId;

    public String title;

    public String description;

    NodeRing2 entries;

    public int id;

    public int mapLevel;

    public int typeId;

    public int maxY;

    public int maxX;

    boolean members;

    public int minY;

    public int minX;

    final boolean containsPoint(int x, int y, byte dummy) {
        try {
            // Returns true at the first region that contains the point, and false for an empty
            // ring.
            for (var region = (ClipRegion) this.entries.peekFirst(1766612795); region != null; region = (ClipRegion) this.entries.next(49146)) {
                if (region.contains(x, y, 2010350354)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8488) + ')');
        }
    }

    public final boolean collectPoint(int x, int y, int[] out, int dummy) {
        try {
            for (var region = (ClipRegion) this.entries.peekFirst(1766612795); region != null; region = (ClipRegion) this.entries.next(49146)) {
                // Uses the layered containment test and layered offsets; out is written only by
                // the first matching region and is left untouched when false is returned.
                if (region.containsLayer(x, y, (byte) -59)) {
                    region.toLayeredOffsets(x, y, out, 798889931);
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17470) + ')');
        }
    }

    public final boolean fillFirst(int x, int y, int[] out, int dummy) {
        try {
            for (var region = (ClipRegion) this.entries.peekFirst(1766612795); region != null; region = (ClipRegion) this.entries.next(49146)) {
                if (region.contains(x, y, 1017053502)) {
                    region.toOffsets(x, y, out, -1549696053);
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15320) + ')');
        }
    }

    public final boolean findAndFill(int level, int x, int y, int[] out, int dummy) {
        try {
            for (var region = (ClipRegion) this.entries.peekFirst(1766612795); region != null; region = (ClipRegion) this.entries.next(49146)) {
                // Differs from fillFirst only in that the containment test also takes the level;
                // the offsets are still computed from x and y alone.
                if (region.containsLayered(level, x, y, 985092463)) {
                    region.toOffsets(x, y, out, -2077374034);
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19278) + ')');
        }
    }

    final void recomputeBounds(int dummy) {
        try {
            // Starting with min 12800 and max 0 lets any region narrow the box; with no regions
            // the zone keeps minX 12800 above maxX 0, an empty box.
            this.minX = 12800;
            this.maxX = 0;
            this.minY = 12800;
            this.maxY = 0;
            for (var region = (ClipRegion) this.entries.peekFirst(1766612795); region != null; region = (ClipRegion) this.entries.next(49146)) {
                if (region.toMinX < this.minX) {
                    this.minX = region.toMinX;
                }
                if (region.toMaxX > this.maxX) {
                    this.maxX = region.toMaxX;
                }
                if (region.toMinY < this.minY) {
                    this.minY = region.toMinY;
                }
                if (region.toMaxY > this.maxY) {
                    this.maxY = region.toMaxY;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9891) + ')');
        }
    }

    Zone(int id, String title, String description, int mapLevel, int overlayId, boolean members, int typeId, int spawnId) {
        // overlayId and typeId are given -1 first and then overwritten from the arguments.
        this.overlayId = -1;
        this.minX = 12800;
        this.maxX = 0;
        this.minY = 12800;
        this.maxY = 0;
        this.typeId = -1;
        this.id = id;
        this.title = title;
        this.description = description;
        this.mapLevel = mapLevel;
        this.overlayId = overlayId;
        this.members = members;
        this.typeId = typeId;
        if (this.typeId == 255) {
            this.typeId = 0;
        }
        ObjectSpawn.findType(spawnId, 1337257918);
        // entries starts empty, so the sentinel bounds set above describe a zone with no regions.
        this.entries = new NodeRing2();
    }

    public static final void sendUseOpcode(int index, int dummy) {
        try {
            // Does nothing without an environment, for an index outside 0 to count - 1, or for an
            // entry whose kind is not -1.
            if (null != ObjectDefinition3.environment && index >= 0 && index < ObjectDefinition3.environment.count) {
                ScriptOps14 entry = ObjectDefinition3.environment.entries[index];
                if (-1 == entry.kind) {
                    StreamBuffer stream = CharInfo.getConnection((short) 512);
                    ViewLayout packet = Transform2.createBuffer(EntityType.type52, stream.outputQueue, (byte) 120);
                    // The length byte covers the two-byte index plus the encoded text, e.g. 8 for
                    // text that encodes to 6 bytes.
                    packet.renderer.writeByte(2 + ColorBlend.encodedLength(entry.text, 1064865624));
                    packet.renderer.writeShort(index, 16711935);
                    packet.renderer.writeCString(entry.text, 2115033353);
                    stream.enqueue(packet, (byte) -90);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19592) + ')');
        }
    }
}
