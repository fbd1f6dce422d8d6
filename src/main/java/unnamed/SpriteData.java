/*
 * Holds one sprite's width, pixels and mask together with its offsets and shifts, which are stored
 * as bytes.
 */
package unnamed;

public class SpriteData {

    byte offsetY;

    byte shiftY;

    int width;

    int[] pixels;

    byte[] alphaMask;

    byte offsetX;

    byte shiftX;

    SpriteData(int yOffset, int yShift, int spriteWidth, int xOffset, int xShift, int[] spritePixels, byte[] mask) {
        // Casting to byte keeps only the low 8 bits, so a value of 200 is stored as -56.
        offsetY = (byte) yOffset;
        shiftY = (byte) yShift;
        width = spriteWidth;
        offsetX = (byte) xOffset;
        shiftX = (byte) xShift;
        pixels = spritePixels;
        alphaMask = mask;
    }
}
