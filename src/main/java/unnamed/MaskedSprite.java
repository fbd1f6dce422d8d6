/*
 * Wraps a renderer texture built from a per-row coverage mask. It picks a byte texture when the
 * renderer supports that format and an ARGB int texture otherwise, and turns wrapping off in both
 * cases.
 */
package unnamed;

public class MaskedSprite extends BlendSource {
    Texture2DSurface sprite;

    MaskedSprite(AbstractRenderer2 renderer, int width, int height, int[] pixels) {
        this.sprite = renderer.createArgbTexture(width, height, false, pixels);
        this.sprite.setWrap(false, false);
    }

    /**
     * Row y covers counts[y] pixels starting at column offsets[y]. For example, width 4 with
     * offsets[1]=1 and counts[1]=2 fills indices 5 and 6. Uncovered entries stay zero, and if
     * offsets[y]+counts[y] exceeds width the writes spill into the next row.
     */
    static final MaskedSprite createSprite(AbstractRenderer2 renderer, int width, int height, int[] offsets, int[] counts) {
        if (renderer.isFormatSupported(ScriptOpcode.INVOKE_OP, Flags.BYTE)) {
            byte[] mask = new byte[width * height];
            for (int y = 0; y < height; y++) {
                int index = y * width + offsets[y];
                for (int x = 0; x < counts[y]; x++) {
                    mask[index++] = -1;
                }
            }
            return new MaskedSprite(renderer, width, height, mask);
        } else {
            // Same row layout as the byte path, but covered pixels get the int constant -16777216.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int index = y * width + offsets[y];
                for (int x = 0; x < counts[y]; x++) {
                    pixels[index++] = -16777216;
                }
            }
            return new MaskedSprite(renderer, width, height, pixels);
        }
    }

    MaskedSprite(AbstractRenderer2 renderer, int width, int height, byte[] mask) {
        // Both constructors apply the same setWrap call right after creating the texture.
        this.sprite = renderer.createByteTexture(ScriptOpcode.INVOKE_OP, width, height, false, mask);
        this.sprite.setWrap(false, false);
    }
}
