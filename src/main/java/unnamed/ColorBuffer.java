/*
 * Builds a buffer of two bytes per sample, width*height*depth*2 long, by running the inherited
 * generate pass.
 */
package unnamed;

public class ColorBuffer extends EnvelopeFilter {

    byte[] data;

    ColorBuffer() {
        super(8, 5, 8, 8, 2, 0.1F, 0.55F, 3.0F);
    }

    @Override
    final void writeSample(int index, byte value) {
        index *= 2;
        int sample = value & 255;
        // Index i fills bytes 2i and 2i+1 with the same value, scaled from 0..255 down to 0..23,
        // e.g. 255 gives 765 >> 5 = 23.
        data[index++] = (byte) (3 * sample >> 5);
        data[index] = (byte) (3 * sample >> 5);
    }

    final byte[] renderBuffer(int width, int height, int depth) {
        data = new byte[width * height * depth * 2];
        generate(width, height, depth);
        return data;
    }

}
