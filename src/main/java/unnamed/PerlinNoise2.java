/*
 * Generates fixed-point 3D gradient noise over several octaves and passes every value to a
 * subclass. The constructor builds per-octave scales of 2^i and a seeded, mirrored permutation
 * table. generate then walks an evenly spaced grid over the unit cube. For each point and octave
 * it hashes the eight surrounding lattice corners, takes the gradient values, blends them with the
 * precomputed fade table and calls writeSample. beginSlice runs once before the walk and endSlice
 * once after all octaves of each point, and all arithmetic uses 12 fractional bits, so 4096 stands
 * for 1.0.
 */
package unnamed;

import java.util.Random;

public abstract class PerlinNoise2 {

    /**
     * 512 entries; each shuffle step writes the same value at i and i+256, so a hash plus a
     * coordinate needs no second mask.
     */
    short[] permutation;
    static int fractionMask;
    /**
     * Per-octave scale, amplitudes[i] = 2^i; tableSize 3 gives 1, 2, 4, so each octave packs twice
     * as many lattice cells into the unit range.
     */
    short[] amplitudes;
    static int fractionBits;
    int periodY;
    int seed;
    /**
     * Lattice cells across the unit range at octave 0; generate wraps the far corner once it
     * reaches this value times the octave's scale, so the output repeats.
     */
    int periodX;
    static int fractionOne;
    int periodZ;
    int tableSize;
    public static int[] smoothTable;

    static {
        // 0xffff >> 4 = 4095, so fractionOne becomes 4096, matching fractionBits 12.
        fractionMask = '\uffff' >> 4;
        fractionOne = fractionMask + 1;
        fractionBits = 12;
    }

    final void generate(int xCount, int yCount, int zCount) {
        int[] xSteps = new int[xCount];
        int[] ySteps = new int[yCount];
        int[] zSteps = new int[zCount];

        for (int x = 0; x < xCount; x++) {
            // Evenly spaced fractions of 4096: xCount 4 gives 0, 1024, 2048, 3072, so the last
            // point stops one step short of 1.0.
            xSteps[x] = (x << fractionBits) / xCount;
        }
        for (int y = 0; y < yCount; y++) {
            ySteps[y] = (y << fractionBits) / yCount;
        }
        for (int z = 0; z < zCount; z++) {
            zSteps[z] = (z << fractionBits) / zCount;
        }

        beginSlice();

        for(int z = 0; z < zCount; ++z) {
            for (int y = 0; y < yCount; ++y) {
                for (int x = 0; x < xCount; ++x) {
                    for (int i = 0; i < this.tableSize; ++i) {
                        // The multiply and shift below cancel, so each local period equals the
                        // field period times amplitudes[i].
                        int amplitude = this.amplitudes[i] << fractionBits;

                        int periodX = ((this.periodX * amplitude) >> fractionBits);
                        int periodY = ((this.periodY * amplitude) >> fractionBits);
                        int periodZ = ((this.periodZ * amplitude) >> fractionBits);

                        int xScaled = (xSteps[x] * amplitude) >> fractionBits;
                        int yScaled = (ySteps[y] * amplitude) >> fractionBits;
                        int zScaled = (zSteps[z] * amplitude) >> fractionBits;

                        // Position in lattice units, built with the field period: periodX 4, scale
                        // 1 and step 3072 give 12288, so xLow is 3 and the fraction is 0.
                        int xQuotient = xScaled * this.periodX;
                        int yQuotient = yScaled * this.periodY;
                        int zQuotient = zScaled * this.periodZ;

                        int xLow = xQuotient >> fractionBits;
                        int xHigh = xLow + 1;
                        int xFilt = xLow & 255;

                        int yLow = yQuotient >> fractionBits;
                        int yHigh = yLow + 1;
                        int yFilt = yLow & 255;

                        int zLow = zQuotient >> fractionBits;
                        int zHigh = zLow + 1;
                        int zFilt = zLow & 255;

                        // Wrap at the octave's period: in that example xHigh is 4, meets periodX 4
                        // and becomes 0, reusing column 0's hash.
                        if (xHigh >= periodX) {
                            xHigh = 0;
                        } else {
                            xHigh &= 255;
                        }

                        if (yHigh >= periodY) {
                            yHigh = 0;
                        } else {
                            yHigh &= 255;
                        }

                        if (zHigh >= periodZ) {
                            zHigh = 0;
                        } else {
                            zHigh &= 255;
                        }

                        int xRemainder = xQuotient & fractionMask;
                        int yRemainder = yQuotient & fractionMask;
                        int zRemainder = zQuotient & fractionMask;

                        // Remainders are masked to 0..4095, so the lookup always fits the
                        // 4096-entry table.
                        int xRemainder2 = smoothTable[xRemainder];
                        int yRemainder2 = smoothTable[yRemainder];
                        int zRemainder2 = smoothTable[zRemainder];

                        // Offsets measured from the far corner, in -4096..-1, used for the
                        // high-corner gradients.
                        int xRemainder3 = xRemainder - fractionOne;
                        int yRemainder3 = yRemainder - fractionOne;
                        int zRemainder3 = zRemainder - fractionOne;

                        short permutation1 = this.permutation[zFilt];
                        short permutation2 = this.permutation[zHigh];
                        short permutation3 = this.permutation[permutation1 + yFilt];
                        short permutation4 = this.permutation[permutation1 + yHigh];
                        short permutation5 = this.permutation[permutation2 + yFilt];
                        short permutation6 = this.permutation[permutation2 + yHigh];

                        int gradient1 = gradient(this.permutation[permutation3 + xFilt], xRemainder, yRemainder, zRemainder);
                        int gradient2 = gradient(this.permutation[permutation3 + xHigh], xRemainder3, yRemainder, zRemainder);
                        int gradient3 = gradient(this.permutation[permutation4 + xFilt], xRemainder, yRemainder3, zRemainder);
                        int gradient4 = gradient(this.permutation[permutation4 + xHigh], xRemainder3, yRemainder3, zRemainder);
                        int gradient5 = gradient(this.permutation[permutation5 + xFilt], xRemainder, yRemainder, zRemainder3);
                        int gradient6 = gradient(this.permutation[permutation5 + xHigh], xRemainder3, yRemainder, zRemainder3);
                        int gradient7 = gradient(this.permutation[permutation6 + xFilt], xRemainder, yRemainder3, zRemainder3);
                        int gradient8 = gradient(this.permutation[permutation6 + xHigh], xRemainder3, yRemainder3, zRemainder3);

                        // Trilinear blend, x first, then y, then z; each step is a + (w*(b-a) >>
                        // 12), so weight 0 keeps the low corner.
                        int v0 = gradient1 + ((xRemainder2 * ((gradient2 - gradient1))) >> fractionBits);
                        int v1 = gradient3 + ((xRemainder2 * ((gradient4 - gradient3))) >> fractionBits);
                        int v2 = gradient5 + ((xRemainder2 * ((gradient6 - gradient5))) >> fractionBits);
                        int v3 = gradient7 + ((xRemainder2 * ((gradient8 - gradient7))) >> fractionBits);

                        int v01 = v0 + ((yRemainder2 * ((v1 - v0))) >> fractionBits);
                        int v23 = v2 + ((yRemainder2 * ((v3 - v2))) >> fractionBits);

                        int noiseValue = v01 + ((zRemainder2 * ((v23 - v01))) >> fractionBits);

                        // Octaves are delivered separately, not summed here.
                        this.writeSample(i, noiseValue);
                    }

                    // Runs after every octave of the current x point, so once per grid point, not
                    // once per row.
                    this.endSlice();
                }
            }
        }

    }

    abstract void beginSlice();

    abstract void writeSample(int i, int noiseValue);

    private final void initAmplitudes() {
        this.amplitudes = new short[this.tableSize];

        for(int i = 0; i < this.tableSize; ++i) {
            this.amplitudes[i] = (short)((int)Math.pow(2.0D, (double)i));
        }

    }

    // Fixed-point smoothstep 6t^5 - 15t^4 + 10t^3 with 12 fractional bits.
    static final int fade(int t) {
        // fade(0) is 0 and fade(2048) works out to 2048, so the midpoint is kept while both ends
        // flatten.
        return (40960 + ((t * 6 - 61440) * t >> 12)) * (t * (t * t >> 12) >> 12) >> 12;
    }

    /**
     * Seeding java.util.Random with seed makes equal seeds give equal tables; fills 0..254, then
     * swaps from index 255 down, drawing j through SoundChannel.nextBoundedInt with bound i.
     */
    private final void shufflePermutation() {
        Random random = new Random(seed);

        for(int index = 0; index < 255; ++index) {
            this.permutation[index] = (short)index;
        }

        for(int step = 0; step < 255; ++step) {
            int i = 255 - step;
            int j = SoundChannel.nextBoundedInt(random, i, (byte)-33);
            short k = this.permutation[j];
            this.permutation[j] = this.permutation[i];
            this.permutation[i + 256] = this.permutation[i] = k;
        }

    }

    /**
     * Picks two of the three offsets from the low four hash bits and negates them by bits 0 and 1:
     * direction 5 gives -x + z, direction 12 gives y + x.
     */
    private static final int gradient(int hash, int xFraction, int yFraction, int zFraction) {
        int direction = hash & 15;
        int first = direction < 8?xFraction:yFraction;
        int second = direction < 4?yFraction:(direction != 12 && direction != 14?zFraction:xFraction);
        return ((direction & 1) == 0?first:-first) + ((direction & 2) == 0?second:-second);
    }

    /**
     * Order matters: tableSize must be set before initAmplitudes sizes its array, and seed and the
     * 512-entry array before the shuffle fills it.
     */
    PerlinNoise2(int seed, int tableSize, int periodX, int periodY, int periodZ) {
        this.seed = seed;
        this.permutation = new short[512];
        this.periodX = periodX;
        this.periodY = periodY;
        this.periodZ = periodZ;
        this.tableSize = tableSize;
        this.initAmplitudes();
        this.shufflePermutation();
    }

    static {
        // Runs after the first static block in textual order, so fractionOne is already 4096;
        // earlier it would be 0 and the table empty.
        smoothTable = new int[fractionOne];

        for(int i = 0; i < smoothTable.length; ++i) {
            smoothTable[i] = fade(i);
        }

    }

    abstract void endSlice();
}
