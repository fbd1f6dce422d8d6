/*
 * Builds three static lookup tables when the class loads: the standard 64-character alphabet, a
 * variant that changes only the last two characters, and a 128-entry reverse table that accepts
 * either variant. Two static helpers build a TileData from scaled coordinates and load three
 * renderer and resource pairs through Definition.loader. Both wrap any runtime failure with a
 * message looked up from StringTable.
 */
package unnamed;

public class Base64Alphabet {
    static char[] encodeTable;
    static char[] standardAlphabet;
    static int[] decodeTable;

    /**
     * Every call throws, so no instance can exist and the members are used statically.
     */
    Base64Alphabet() {
        throw new Error();
    }

    static {
        // Indices 0 to 25 hold 'A' to 'Z', 26 to 51 hold 'a' to 'z', and 52 to 61 hold '0' to '9'.
        // For example, index 27 gives 27 + 97 - 26 = 98, which is 'b'.
        standardAlphabet = new char[64];

        for (int i = 0; i < 26; i++) {
            standardAlphabet[i] = (char) (i + 65);
        }

        for (int i = 26; i < 52; i++) {
            standardAlphabet[i] = (char) (i + 97 - 26);
        }

        for (int i = 52; i < 62; i++) {
            standardAlphabet[i] = (char) (i + 48 - 52);
        }

        standardAlphabet[62] = 43;
        standardAlphabet[63] = 47;

        encodeTable = new char[64];

        for (int i = 0; i < 26; i++) {
            encodeTable[i] = (char) (65 + i);
        }

        for (int i = 26; i < 52; i++) {
            encodeTable[i] = (char) (i + 97 - 26);
        }

        for (int i = 52; i < 62; i++) {
            encodeTable[i] = (char) (48 + i - 52);
        }

        // Same as the standard table except positions 62 and 63, which hold '*' and '-' instead of
        // '+' and '/'.
        encodeTable[62] = 42;
        encodeTable[63] = 45;

        // Covers char codes 0 to 127 only, and every code outside both alphabets maps to -1. A
        // code of 128 or more falls outside the array.
        decodeTable = new int[128];

        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 65; i <= 90; i++) {
            decodeTable[i] = i - 65;
        }

        for (int i = 97; i <= 122; i++) {
            decodeTable[i] = 26 + (i - 97);
        }

        for (int i = 48; i <= 57; i++) {
            decodeTable[i] = i - 48 + 52;
        }

        // Both variants decode alike: '+' and '*' give 62, and '/' and '-' give 63.
        decodeTable[43] = 62;
        decodeTable[42] = 62;

        decodeTable[47] = 63;
        decodeTable[45] = 63;
    }

    public static final void setTileData(int dataLength, int x, int y,
                                         int z, int range, int mapWidth, int mapHeight, int unused) {
        try {
            // ScriptInvoker.run gets the map size before the TileData is stored. The shifts then
            // scale x and y by 512, z by 256 and range by 8, so x = 3 becomes 1536.
            ScriptInvoker.run(mapWidth, mapHeight, 100, 1873797164);
            ObjectTable.tileData = new TileData(dataLength, x << 9, y << 9,
                    z << 8, 8 * range);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e,
                    StringTable.instance.getString(-11999) + ')');
        }
    }

    public static final void loadSpriteDefinitions(RasterContext canvas, int unused) {
        try {
            // Each of the three keys (cameraXOffset, cameraYOffset and frameCounter) yields a
            // renderer from loadObject and a resource from getResource, stored in six static
            // fields; canvas is not used.
            Definition2.sharedCache = (AbstractTextRenderer) Definition.loader.loadObject(
                    Client2.fontLoader, RenderState.cameraXOffset, true, true,
                    -2063324548);
            RenderState.sceneTimer = Definition.loader.getResource(
                    Client2.fontLoader, RenderState.cameraXOffset, 414059625);
            ObjectFlags2.owner = (AbstractTextRenderer) Definition.loader.loadObject(
                    Client2.fontLoader, RenderState.cameraYOffset, true, true,
                    -2063324548);
            TimeWidget.metrics = Definition.loader.getResource(
                    Client2.fontLoader, RenderState.cameraYOffset, 350969034);
            ByteReader.cache = (AbstractTextRenderer) Definition.loader.loadObject(
                    Client2.fontLoader, RenderState.frameCounter, true, true,
                    -2063324548);
            SpriteTile.tileCache = Definition.loader.getResource(
                    Client2.fontLoader, RenderState.frameCounter, -1335234186);
        } catch (RuntimeException e) {
            throw ErrorHelper
                    .wrapException(e, StringTable.instance.getString(1637) + ')');
        }
    }
}
