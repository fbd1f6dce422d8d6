/*
 * Fills a byte volume of width by height by depth. For each z slice it asks the noise renderer for
 * every octave, sums the octaves in floats and packs the sum to bytes in slice order.
 */
package unnamed;

/**
 * Builds a tileable volume of fractal noise as one unsigned byte per texel, slice after slice.
 */
public class TerrainNoise {

    /**
     * Sums octaves of noise: octave 0 has xCells by yCells by zCells cells over the volume and the
     * given amplitude; each further octave doubles the cell counts and multiplies the amplitude by
     * persistence. A sum of -1 maps to byte 0, 0 to 127 and 1 to 255; values beyond are clamped.
     * Cell counts that are whole numbers keep the volume tileable on every axis. Guessed: the
     * caller shows only the arguments and PerlinNoise.render one slice of one octave.
     */
    static final byte[] generate(int width, int height, int depth, int octaves, Renderer4 noise, float xCells, float yCells, float zCells, float persistence, float amplitude) {
        int sliceSize = width * height;
        // Slice z starts at byte z * width * height, which matches the order in which out
        // advances.
        byte[] volume = new byte[sliceSize * depth];
        float[] octave = new float[sliceSize];
        float[] sum = new float[sliceSize];
        int out = 0;
        for (int z = 0; z < depth; ++z) {
            // The sum is cleared for each slice, because the float buffers are reused.
            for (int i = 0; i < sliceSize; ++i) {
                sum[i] = 0.0F;
            }
            float scale = amplitude;
            float cellFactor = 1.0F;
            for (int o = 0; o < octaves; ++o) {
                // Frequencies are given as cells per texel: 4 cells over a width of 64 give
                // 0.0625, and the next octave doubles that.
                noise.render(z, width, height, depth, xCells * cellFactor / width, yCells * cellFactor / height, zCells * cellFactor / depth, scale, octave, 0);
                for (int i = 0; i < sliceSize; ++i) {
                    sum[i] += octave[i];
                }
                scale *= persistence;
                cellFactor *= 2.0F;
            }
            for (int i = 0; i < sliceSize; ++i) {
                // A sum of 0.5 gives 1.5 * 127.5 = 191.25, which becomes 191.
                int value = (int) ((sum[i] + 1.0F) * 127.5F);
                // Sums below -1 or above about 1 would leave 0..255, so they are clamped here
                // before the byte cast, which would otherwise wrap.
                if (value < 0) {
                    value = 0;
                } else if (value > 255) {
                    value = 255;
                }
                volume[out++] = (byte) value;
            }
        }
        return volume;
    }
}
