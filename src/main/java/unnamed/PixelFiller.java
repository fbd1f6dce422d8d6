/*
 * SampleFilter subclass that fills a byte buffer of width·height·depth·2 entries, writing each
 * sample s twice as 127 + (unsigned s >> 1), so 255 gives 254.
 */
package unnamed;

public class PixelFiller extends SampleFilter {
    byte[] pixelBuffer;

    final byte[] createBuffer(int width, int height, int depth) {
        this.pixelBuffer = new byte[width * height * depth * 2];
        this.generate(width, height, depth);
        return this.pixelBuffer;
    }

    @Override
    final void writeSample(int index, byte sample) {
        index *= 2;
        final byte n = (byte)(0x7F + ((sample & 0xFF) >> 1));
        this.pixelBuffer[index++] = n;
        this.pixelBuffer[index] = n;
    }

    PixelFiller() {
        super(12, 5, 16, 2, 2, 0.45f);
    }
}
