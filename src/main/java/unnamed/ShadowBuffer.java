/*
 * Stores two bytes per sample: 0xFF, then 3*sample>>5, so sample 255 maps to 23. createPixels
 * sizes the array for width*height*depth samples before running the inherited generate.
 */
package unnamed;

public class ShadowBuffer extends EnvelopeFilter {

  byte[] pixels;

  final byte[] createPixels(int width, int height, int depth) {
    pixels = new byte[width * height * depth * 2];
    this.generate(width, height, depth);
    return pixels;
  }

  @Override
  final void writeSample(int index, byte sample) {
    int pos = index * 2;
    int value = sample & 0xFF;
    pixels[pos++] = -1;
    pixels[pos] = (byte)(3 * value >> 5);
  }

  ShadowBuffer() {
    super(8, 5, 8, 8, 2, 0.1F, 0.55F, 3.0F);
  }
}
