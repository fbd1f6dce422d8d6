/*
 * Builds terrain textures from two procedurally generated 128×128×16 sources. With hardware
 * acceleration and render-target support, each source becomes one volume texture; with only format
 * support, it is split into 16 separate 2D textures. When neither is supported, no textures are
 * built. The raw sources and the heightmap live in static fields, so they are generated once and
 * reused by every instance. ensureShaded lazily builds a third volume texture that packs normals
 * and heights derived from a noise heightmap.
 */
package unnamed;

public class TerrainTextureSet {

    static int gridSize = 128;
    AbstractRenderer2 loader;
    static int sampleSize = 128;
    Texture2DSurface[] tilesPrimary = null;
    public boolean fastPath;
    static Object rawPrimary;
    FileLoader primaryTex = null;
    public Texture2DSurface[] tilesSecondary = null;
    public FileLoader secondaryTex = null;
    public FileLoader shadedTex = null;
    public static int tileCount = 16;
    static Object rawSecondary;
    static Object rawHeightmap;

    TerrainTextureSet(AbstractRenderer2 buffer) {
        loader = buffer;
        fastPath = loader.hardwareAccel;
        // The fast path needs hardware acceleration and render-target support for this format;
        // either one missing selects the 2D-tile path or no textures.
        if (fastPath && !loader.isRenderTargetFormatSupported(ScriptOpcode.POP_OP, Flags.BYTE)) {
            fastPath = false;
        }
        // When neither check passes, all texture fields stay null and isReady returns false.
        if (fastPath || loader.isFormatSupported(ScriptOpcode.POP_OP, Flags.BYTE)) {
            loadRawTextures();
            if (!fastPath) {
                tilesPrimary = new Texture2DSurface[16];
                for (int i = 0; i < 16; i++) {
                    // Each of the 16 slices is 32768 bytes, twice 128 × 128, taken at offset i ×
                    // 32768 in the raw buffer.
                    byte[] bytes = DataUtil.toBytes(rawPrimary, i * 32768, 32768, (byte) 1);
                    tilesPrimary[i] = loader.createByteTexture(ScriptOpcode.POP_OP, 128, 128, true, bytes);
                }
                tilesSecondary = new Texture2DSurface[16];
                for (int i = 0; i < 16; i++) {
                    byte[] bytes = DataUtil.toBytes(rawSecondary, i * 32768, 32768, (byte) 1);
                    tilesSecondary[i] = loader.createByteTexture(ScriptOpcode.POP_OP, 128, 128, true, bytes);
                }
            } else {
                byte[] bytes = ByteUnpacker.unpack(rawPrimary, false, 1565550558);
                primaryTex = loader.createVolumeTexture(ScriptOpcode.POP_OP, 128, 128, 16, true, bytes);
                byte[] secondaryBytes = ByteUnpacker.unpack(rawSecondary, false, -1292209598);
                secondaryTex = loader.createVolumeTexture(ScriptOpcode.POP_OP, 128, 128, 16, true, secondaryBytes);
            }
        }
    }

    public final boolean isReady() {
        // Only the primary texture is checked; the secondary one is built on the same path.
        return fastPath ? primaryTex != null : tilesPrimary != null;
    }

    public final boolean ensureShaded() {
        // Without hardware acceleration, nothing is built and false is returned.
        if (!loader.hardwareAccel) {
            return false;
        }
        if (shadedTex == null) {
            if (rawHeightmap == null) {
                // The heightmap is generated once, with a fixed noise seed, and shared across
                // instances.
                rawHeightmap = ScriptWidgetOps.toDirectBuffer(TerrainNoise.generate(128, 128, 16, 8, new PerlinNoise(419684), 4.0F, 4.0F, 16.0F, 0.5F, 0.6F), false, (short) 13525);
            }
            byte[] heights = ByteUnpacker.unpack(rawHeightmap, false, 466014049);
            // Four output bytes are written for each height sample.
            byte[] normals = new byte[heights.length * 4];
            int out = 0;
            // Derives a normal per texel from the wrapped height differences; the height itself goes into the fourth byte.
            for (int tile = 0; tile < 16; tile++) {
                int tileBase = tile * 16384;
                int rowBase = tileBase;
                for (int row = 0; row < 128; row++) {
                    int rowIndex = rowBase + row * 128;
                    // Masking with 0x7F wraps neighbor rows and columns, so the row above row 0 is
                    // row 127 and each tile tiles seamlessly.
                    int upIndex = rowBase + (row - 1 & 0x7F) * 128;
                    int downIndex = rowBase + (row + 1 & 0x7F) * 128;
                    for (int col = 0; col < 128; col++) {
                        float dy = (heights[upIndex + col] & 0xFF) - (heights[downIndex + col] & 0xFF);
                        float dx = (heights[rowIndex + (col - 1 & 0x7F)] & 0xFF) - (heights[rowIndex + (col + 1 & 0x7F)] & 0xFF);
                        // On flat ground dx and dy are 0, the scale is 128/128 = 1, and the bytes
                        // come out as 127, 255 and 127.
                        float scale = (float) (128.0 / Math.sqrt(dx * dx + 16384.0F + dy * dy));
                        normals[out++] = (byte) (int) (dx * scale + 127.0F);
                        normals[out++] = (byte) (int) (128.0F * scale + 127.0F);
                        normals[out++] = (byte) (int) (dy * scale + 127.0F);
                        // tileBase advances by one per texel, so it always equals rowIndex + col
                        // and copies the heights in order.
                        normals[out++] = heights[tileBase++];
                    }
                }
            }
            shadedTex = loader.createVolumeTexture(ScriptOpcode.LOAD_OP, 128, 128, 16, true, normals);
        }
        // Returns true once the texture exists, and false when createVolumeTexture gave null.
        if (shadedTex != null) {
            return true;
        }
        return false;
    }

    private static final void loadRawTextures() {
        // Each raw source is generated only when its static field is still null.
        if (rawPrimary == null) {
            rawPrimary = ScriptWidgetOps.toDirectBuffer(new ShadowBuffer().createPixels(128, 128, 16), false, (short) 5197);
        }
        if (rawSecondary == null) {
            rawSecondary = ScriptWidgetOps.toDirectBuffer(new ColorBuffer().renderBuffer(128, 128, 16), false, (short) 9144);
        }
    }

}
