/*
 * Builds a definition from a tag stream: the constructor reads one archive entry and wraps it in a
 * PacketBuffer, and readTags reads records until a 0 tag, each tag filling or skipping one field.
 * The static createGrid works on its own and fills a rowCount by innerLength int grid one row at a
 * time through a GridBuilder. Both wrap any RuntimeException with a message from StringTable.
 */
package unnamed;

public class MapDefinition {

    public SpanChecker colorMap;
    public int width;
    public SpanChecker textureMap;
    public SpanChecker normalMap;
    public SpanChecker diffuseMap;
    public ConditionMatcher ambientMap;
    public ConditionMatcher specularMap;
    public ConditionMatcher emissiveMap;
    public int height;
    public boolean translucent;
    static GlyphFont sharedBuffer;

    private final void readTags(PacketBuffer buffer, int hash) {
        try {
            for (;;) {
                // Each record opens with an unsigned tag byte. A tag with no branch below consumes
                // nothing more, so the byte after it is read as the next tag.
                int tag = buffer.readUnsignedByte();
                if (tag == 0) {
                    if (hash <= -440872681) {
                        throw new IllegalStateException();
                    }
                    return;
                }
                if (1 == tag) {
                    this.diffuseMap = CharClassifier.decode(buffer, (byte) -24);
                } else if (tag == 2) {
                    this.colorMap = CharClassifier.decode(buffer, (byte) 2);
                } else if (3 == tag) {
                    this.textureMap = CharClassifier.decode(buffer, (byte) -93);
                } else if (4 == tag) {
                    this.normalMap = CharClassifier.decode(buffer, (byte) -56);
                } else if (tag == 5) {
                    this.emissiveMap = DetailSettings.decode(buffer, (byte) -80);
                } else if (tag == 6) {
                    this.ambientMap = DetailSettings.decode(buffer, (byte) 68);
                } else if (tag == 7) {
                    this.specularMap = DetailSettings.decode(buffer, (byte) 9);
                } else if (8 == tag) {
                    // Tags 8 to 10 are decoded and discarded, which only moves the buffer past
                    // their bytes.
                    CharClassifier.decode(buffer, (byte) -104);
                } else if (tag == 9) {
                    CharClassifier.decode(buffer, (byte) -11);
                } else if (tag == 10) {
                    CharClassifier.decode(buffer, (byte) -108);
                } else if (11 == tag) {
                    // Tag 11 has no payload; its presence alone sets translucent.
                    this.translucent = true;
                } else if (tag == 12) {
                    this.width = buffer.readInt(-25);
                } else if (13 == tag) {
                    this.height = buffer.readInt(-10);
                }
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-9609) + ')');
        }
    }

    public MapDefinition(ResourceCache3 archive) {
        byte[] data = archive.readEntry(Resources.LEVEL_7.level, (byte) 29);
        this.readTags(new PacketBuffer(data), 1436577561);
    }

    public static final int[][] createGrid(int innerLength, int rowCount, int extra, int offsetX, int offsetY, int scaleLevel, float scale, boolean wrapEdges, byte flag) {
        try {
            int[][] grid = new int[rowCount][innerLength];
            GridBuilder builder = new GridBuilder();
            builder.wrapEdges = wrapEdges;
            builder.offsetX = offsetX;
            builder.offsetY = offsetY;
            builder.scaleLevel = scaleLevel;
            // Scale becomes fixed point with 4096 as 1.0, truncated toward zero, e.g. 0.5 gives
            // 2048.
            builder.scaleFixed = (int) (scale * 4096.0F);
            builder.start(-786844466);
            GridSetup.prepare(innerLength, rowCount, (byte) 24);
            // Each row array is filled in place, in row order, after start and prepare have both
            // run.
            for (int row = 0; row < rowCount; row++) {
                builder.fillRow(row, grid[row], -1995149862);
            }
            return grid;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(5461) + ')');
        }
    }

}
