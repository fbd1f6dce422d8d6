/*
 * Parses a versioned binary index into a name, two arrays of ItemDefinition groups and an array of
 * ConfigDef tags. Also hosts script-VM operations that push a directory check, a stat level or the
 * packed player location. Parsing runs in the constructor, so an instance only exists for data
 * whose version matches formatVersion.
 */
package unnamed;

import java.io.File;

public class ResourceIndex {

    String name;
    ItemDefinition[] fileGroups;
    ItemDefinition[] tableGroups;
    ConfigDef[] tags;
    static int entryStep = 2;
    static int formatVersion = 4;
    static int maxEntries = 256;

    /**
     * Reads in order: version short, name string, three count shorts, then every file group, every
     * table group and every tag. All three counts come before any body, so the record loops must
     * keep this order to stay aligned with the data.
     */
    private final void parse(byte[] data, int unused) throws ResourceIndexException {
        try {
            ByteReader reader = new ByteReader(data);
            int version = reader.readShort(1157029171);
            // A version other than formatVersion (4) throws before any field is set.
            if (version != formatVersion) {
                throw new ResourceIndexException(this, version, formatVersion);
            } else {
                this.name = reader.readString(1509343502);
                this.fileGroups = new ItemDefinition[reader.readShort(725581167)];
                this.tableGroups = new ItemDefinition[reader.readShort(1366230292)];
                this.tags = new ConfigDef[reader.readShort(594275655)];
                for (int index = 0; index < this.fileGroups.length; index++) {
                    this.fileGroups[index] = new ItemDefinition();
                    this.fileGroups[index].readDefinition(reader, (byte) 107);
                }
                for (int index = 0; index < this.tableGroups.length; index++) {
                    this.tableGroups[index] = new ItemDefinition();
                    this.tableGroups[index].readDefinition(reader, (byte) 107);
                }
                for (int index = 0; index < this.tags.length; index++) {
                    this.tags[index] = new ConfigDef();
                    this.tags[index].readFrom(reader, (byte) -15);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(3081) + ')');
        }
    }

    public ResourceIndex(byte[] data) throws ResourceIndexException {
        this.parse(data, 1575472907);
    }

    static final void pushFileExists(ScriptVm frame, int unused) {
        try {
            String path = (String) frame.objectStack[--frame.objectSp];
            // Pushes 1 if the path popped from the object stack is an empty directory that can be used, else 0.
            boolean exists = Keyframe.game.prepareEmptyDir(new File(path), -714101418);
            frame.intStack[frame.intSp++] = exists ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17674) + ')');
        }
    }

    static final void pushStatValue(ScriptVm frame, byte unused) {
        try {
            // Pushes the level from owner2's toggleWidget; nothing is popped.
            frame.intStack[frame.intSp++] = IntState.owner2.toggleWidget.getLevel(-1741518508);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21855) + ')');
        }
    }

    static final void pushPackedLocation(ScriptVm frame, int unused) {
        try {
            byte plane = Client2.localPlayer.plane;
            Vector32 position = Client2.localPlayer.getTransform().transform;
            Movement origin = Client2.world.getPosition(681479919);
            // Shifting by 9 turns world units into tiles of 512, so 5120 becomes tile 10.
            int tileX = (int) position.x >> 9;
            int tileZ = (int) position.z >> 9;
            // packed as plane in the top bits, then x in bits 14 and up, then y
            frame.intStack[frame.intSp++] = (tileX + origin.x << 14) + (plane << 28) + (tileZ + origin.y);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12631) + ')');
        }
    }
}
