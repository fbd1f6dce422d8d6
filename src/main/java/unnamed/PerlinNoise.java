/*
 * Builds seeded three-dimensional gradient noise and writes one z-slice of it into a float array.
 * The constructor fills a 512-entry permutation table from a java.util.Random seed, so the same
 * seed always gives the same table. render turns each grid point into lattice cells, hashes the
 * cell corners through that table to pick one of eight diagonal gradients, and blends the corner
 * dot products with the fade curve. lerp, gradDot and fade are the static helpers that blend step
 * uses.
 */
package unnamed;

import java.util.Random;

public class PerlinNoise extends Renderer4 {
    /**
     * Holds 256 shuffled values followed by an identical copy. A lookup such as permutation[a +
     * permutation[b]] can then reach index 510 without wrapping.
     */
    int[] permutation;
    /**
     * These are the eight cube-diagonal directions, with each component scaled to one third. An
     * index of 0..7 selects one of them.
     */
    static float[][] gradients = new float[][]{{-0.333333F, -0.333333F, -0.333333F}, {0.333333F, -0.333333F, -0.333333F}, {-0.333333F, 0.333333F, -0.333333F}, {0.333333F, 0.333333F, -0.333333F}, {-0.333333F, -0.333333F, 0.333333F}, {0.333333F, -0.333333F, 0.333333F}, {-0.333333F, 0.333333F, 0.333333F}, {0.333333F, 0.333333F, 0.333333F}};

    @Override
    final void render(int zOffset, int width, int height, int depth, float xFrequency, float yFrequency, float zFrequency, float amplitude, float[] output, int outputOffset) {
        // Cell indices are ANDed with these masks. For example, width 64 and xFrequency 0.25 give
        // (int)(16 - 1) & 255 = 15, so x cells run 0..15 and cell 16 wraps back to 0.
        int maskX = (int) (width * xFrequency - 1.0F) & 255;
        int maskY = (int) (height * yFrequency - 1.0F) & 255;
        int maskZ = (int) (depth * zFrequency - 1.0F) & 255;
        // The z slice is fixed for the whole call, so its cell hashes are computed once, outside
        // both loops.
        float z = zOffset * zFrequency;
        int z0 = (int) z;
        int z1 = z0 + 1;
        float fracZ = z - z0;
        float invFracZ = 1.0F - fracZ;
        float fadeZ = fade(fracZ);
        int cellZ0 = z0 & maskZ;
        int cellZ1 = z1 & maskZ;
        int hashZ0 = this.permutation[cellZ0];
        int hashZ1 = this.permutation[cellZ1];

        for (int y = 0; y < height; ++y) {
            float yCoord = y * yFrequency;
            int y0 = (int) yCoord;
            int y1 = y0 + 1;
            float fracY = yCoord - y0;
            float invFracY = 1.0F - fracY;
            float fadeY = fade(fracY);
            int cellY0 = y0 & maskY;
            int cellY1 = y1 & maskY;
            // cellY0 or cellY1 (at most 255) plus a z hash (at most 255) stays below 512, the
            // table length.
            int hash00 = this.permutation[cellY0 + hashZ0];
            int hash10 = this.permutation[cellY1 + hashZ0];
            int hash01 = this.permutation[cellY0 + hashZ1];
            int hash11 = this.permutation[cellY1 + hashZ1];

            // outputOffset advances once per sample, so width * height floats are written in
            // row-major order starting at the caller's offset.
            for (int x = 0; x < width; ++x) {
                float xCoord = x * xFrequency;
                int x0 = (int) xCoord;
                int x1 = x0 + 1;
                float fracX = xCoord - x0;
                float invFracX = 1.0F - fracX;
                float fadeX = fade(fracX);
                int cellX0 = x0 & maskX;
                // The corner hashes below are ANDed with 7 so each one indexes a valid gradient.
                int cellX1 = x1 & maskX;
                // trilinear blend of the eight corner gradients
                output[outputOffset++] = amplitude * lerp(lerp(lerp(gradDot(permutation[cellX0 + hash00] & 7, invFracX, invFracY, invFracZ),
                        gradDot(permutation[cellX1 + hash00] & 7, fracX, invFracY, invFracZ), fadeX),
                        lerp(gradDot(permutation[cellX0 + hash10] & 7, invFracX, fracY, invFracZ), gradDot(permutation[cellX1 + hash10] & 7, fracX, fracY, invFracZ), fadeX), fadeY),
                        lerp(lerp(gradDot(permutation[cellX0 + hash01] & 7, invFracX, invFracY, fracZ), gradDot(permutation[cellX1 + hash01] & 7, fracX, invFracY, fracZ), fadeX),
                        lerp(gradDot(permutation[cellX0 + hash11] & 7, invFracX, fracY, fracZ), gradDot(permutation[cellX1 + hash11] & 7, fracX, fracY, fracZ), fadeX), fadeY), fadeZ);
            }
        }

    }

    /**
     * Gives a when t is 0 and b when t is 1. For example, lerp(2, 6, 0.25) = 3.
     */
    static final float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * index must be 0..7. The result is the dot product of that gradient with the corner offset
     * (x, y, z).
     */
    static final float gradDot(int index, float x, float y, float z) {
        float[] g = gradients[index];
        return g[0] * x + g[1] * y + g[2] * z;
    }

    /**
     * First fills both halves with the identity. Then each index 0..255 swaps with a random slot
     * in 0..255, and every write is mirrored into the upper half so that permutation[i + 256] ==
     * permutation[i] still holds.
     */
    public PerlinNoise(int seed) {
        permutation = new int[512];
        Random random = new Random(seed);

        int index;
        int temp;
        for (index = 0; index < 256; ++index) {
            this.permutation[index + 256] = index;
            this.permutation[index] = index;
        }

        for (index = 0; index < 256; ++index) {
            temp = random.nextInt() & 255;
            int swapped = this.permutation[temp];
            this.permutation[temp + 256] = this.permutation[index];
            this.permutation[temp] = this.permutation[index];
            this.permutation[index + 256] = swapped;
            this.permutation[index] = swapped;
        }

    }

    /**
     * Evaluates 6t^5 - 15t^4 + 10t^3. It gives 0 at t = 0, 1 at t = 1 and 0.5 at t = 0.5, with
     * flat slopes at both ends so blends meet smoothly across cells.
     */
    static final float fade(float t) {
        return t * t * t * (t * (6.0F * t - 15.0F) + 10.0F);
    }

}
