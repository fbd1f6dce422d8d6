/*
 * The constructor must consume the setup bits in stream order: the partition classes, then each
 * class's dimensions, subclasses, masterbook and books, then the multiplier, the range bits and
 * the x positions. Each packet then calls readNonZero, which fills yList with raw values. decode
 * reads that yList, so readNonZero must come first. decode turns raw values into absolute heights
 * by predicting each point from its nearest already-placed neighbours. It then draws straight
 * segments between the points still in use and scales each spectrum bin by inverseDbTable at that
 * height.
 */
package unnamed;

/**
 * A Vorbis floor of type 1: the constructor reads its setup from the BlockAudioDecoder bit stream,
 * readNonZero reads one packet's points, and decode multiplies the spectrum by the curve they give.
 */
public class Codebook {
    /**
     * Indexed by multiplier - 1. Each range times its multiplier stays near 256 (256, 256, 258,
     * 256), so scaled heights land close to the 0..255 table before clampY.
     */
    static final int[] RANGES = {256, 128, 86, 64};
    static float[] inverseDbTable;
    /**
     * Field initializers run before the constructor body, so these 16 bits are read ahead of the
     * partition count.
     */
    int type = BlockAudioDecoder.readBits(16);
    int[] partitionClasses;
    int[] classDimensions;
    int[] classSubclasses;
    int[] classMasterbooks;
    int[][] subclassBooks;
    int multiplier;
    int[] xList;
    int[] yList;
    int[] finalY;
    boolean[] used;

    static {
        // Index 0 holds 1.0649863E-7 and each entry is a fixed ratio above the last, reaching 1.0
        // at index 255.
        inverseDbTable = new float[256];
        for (int i = 0; i < 256; ++i) {
            inverseDbTable[i] = (float) (1.0649863E-7D * Math.pow(1.0D / 1.0649863E-7D, i / 255.0D));
        }
    }

    Codebook() {
        // Five bits allow up to 31 partitions; with none, maxClass stays -1 and every class array
        // has length 0.
        int partitions = BlockAudioDecoder.readBits(5);
        int maxClass = -1;
        this.partitionClasses = new int[partitions];
        for (int i = 0; i < partitions; ++i) {
            this.partitionClasses[i] = BlockAudioDecoder.readBits(4);
            if (this.partitionClasses[i] > maxClass) {
                maxClass = this.partitionClasses[i];
            }
        }

        // Class arrays are sized by the highest class id used, not by how many distinct classes
        // appear.
        this.classDimensions = new int[maxClass + 1];
        this.classSubclasses = new int[maxClass + 1];
        this.classMasterbooks = new int[maxClass + 1];
        this.subclassBooks = new int[maxClass + 1][];
        for (int c = 0; c <= maxClass; ++c) {
            this.classDimensions[c] = BlockAudioDecoder.readBits(3) + 1;
            this.classSubclasses[c] = BlockAudioDecoder.readBits(2);
            if (this.classSubclasses[c] != 0) {
                this.classMasterbooks[c] = BlockAudioDecoder.readBits(8);
            }

            // A class with s subclass bits has 2^s books, e.g. 2 bits give 4.
            this.subclassBooks[c] = new int[1 << this.classSubclasses[c]];
            for (int j = 0; j < this.subclassBooks[c].length; ++j) {
                // A stored 0 becomes -1, which readNonZero treats as no book, giving a raw value
                // of 0.
                this.subclassBooks[c][j] = BlockAudioDecoder.readBits(8) - 1;
            }
        }

        this.multiplier = BlockAudioDecoder.readBits(2) + 1;
        int rangeBits = BlockAudioDecoder.readBits(4);
        // Starts with the two fixed end points; e.g. two partitions whose classes have dimensions
        // 3 and 2 give 7 points.
        int count = 2;
        for (int i = 0; i < partitions; ++i) {
            count += this.classDimensions[this.partitionClasses[i]];
        }

        this.xList = new int[count];
        this.xList[0] = 0;
        // Point 1 sits at the right edge, e.g. rangeBits 7 puts it at 128, and every x read below
        // is less than that.
        this.xList[1] = 1 << rangeBits;
        int index = 2;
        for (int i = 0; i < partitions; ++i) {
            for (int j = 0; j < this.classDimensions[this.partitionClasses[i]]; ++j) {
                this.xList[index++] = BlockAudioDecoder.readBits(rangeBits);
            }
        }

        this.yList = new int[count];
        this.finalY = new int[count];
        this.used = new boolean[count];
    }

    /**
     * Reads this packet's points. False means the floor is unused, so the channel is silent.
     */
    final boolean readNonZero() {
        // When the flag bit is clear, nothing more is read for this floor in this packet.
        if (BlockAudioDecoder.readBit() == 0) {
            return false;
        }

        // The two end heights are read as plain numbers, with a width from ilog of range - 1, not
        // through a codebook.
        int bits = AnimationSet2.ilog(RANGES[this.multiplier - 1] - 1, -1369747861);
        this.yList[0] = BlockAudioDecoder.readBits(bits);
        this.yList[1] = BlockAudioDecoder.readBits(bits);
        int index = 2;
        for (int i = 0; i < this.partitionClasses.length; ++i) {
            int cls = this.partitionClasses[i];
            int subBits = this.classSubclasses[cls];
            int subMask = (1 << subBits) - 1;
            int value = 0;
            if (subBits > 0) {
                // One masterbook code packs the subclass choice for every dimension of the
                // partition, subBits bits each, lowest first.
                value = BlockAudioDecoder.modes[this.classMasterbooks[cls]].readCode();
            }

            for (int j = 0; j < this.classDimensions[cls]; ++j) {
                // Example: with subBits 2 and value 0b1101, the first dimension uses subclass 1
                // and the second uses subclass 3.
                int book = this.subclassBooks[cls][value & subMask];
                value >>>= subBits;
                this.yList[index++] = book >= 0 ? BlockAudioDecoder.modes[book].readCode() : 0;
            }
        }

        return true;
    }

    /**
     * Integer interpolation that truncates toward y0. For (0,10) to (8,2) at x 3: dy is -8, offset
     * is 8*3/8 = 3, and the result is 7.
     */
    private static int renderPoint(int x0, int y0, int x1, int y1, int x) {
        int dy = y1 - y0;
        int offset = Math.abs(dy) * (x - x0) / (x1 - x0);
        return dy < 0 ? y0 - offset : y0 + offset;
    }

    /**
     * Steps y by base, or by step when the error term overflows. For (0,0) to (4,6): base 1, step
     * 2, ady 2, giving y 0, 1, 3, 4 at x 0..3. out[x1] is left for the next segment or the tail
     * loop, and x never reaches length.
     */
    private static void renderLine(int x0, int y0, int x1, int y1, float[] out, int length) {
        int dy = y1 - y0;
        int adx = x1 - x0;
        int base = dy / adx;
        int step = dy < 0 ? base - 1 : base + 1;
        int ady = Math.abs(dy) - Math.abs(base) * adx;
        int y = y0;
        int error = 0;
        int end = x1 < length ? x1 : length;
        if (x0 < end) {
            out[x0] *= inverseDbTable[y];
        }

        for (int x = x0 + 1; x < end; ++x) {
            error += ady;
            if (error >= adx) {
                error -= adx;
                y += step;
            } else {
                y += base;
            }

            out[x] *= inverseDbTable[y];
        }
    }

    /**
     * Multiplies out[0..length) by the curve through the points read by readNonZero.
     */
    final void decode(float[] out, int length) {
        int count = this.xList.length;
        int range = RANGES[this.multiplier - 1];
        this.finalY[0] = this.yList[0];
        this.finalY[1] = this.yList[1];
        this.used[0] = this.used[1] = true;
        // Points are resolved in read order, so each one is predicted only from points already
        // placed.
        for (int i = 2; i < count; ++i) {
            int low = 0;
            int high = 1;
            // low and high start at the two end points and narrow to the nearest earlier x on each
            // side of xList[i].
            for (int j = 0; j < i; ++j) {
                if (this.xList[j] < this.xList[i] && this.xList[j] > this.xList[low]) {
                    low = j;
                }

                if (this.xList[j] > this.xList[i] && this.xList[j] < this.xList[high]) {
                    high = j;
                }
            }

            int predicted = renderPoint(this.xList[low], this.finalY[low], this.xList[high], this.finalY[high], this.xList[i]);
            int value = this.yList[i];
            // room is twice the smaller distance to 0 or to range; within it, raw values alternate
            // below and above the prediction.
            int highRoom = range - predicted;
            int lowRoom = predicted;
            int room = (highRoom < lowRoom ? highRoom : lowRoom) * 2;
            if (value != 0) {
                // A nonzero value keeps this point, and both neighbours that predicted it, in the
                // drawn curve.
                this.used[low] = this.used[high] = this.used[i] = true;
                // Example with range 256 and predicted 100: room is 200, value 5 gives 97, value 6
                // gives 103, and value 210 gives 210, because past room only the wider side is
                // left.
                if (value >= room) {
                    this.finalY[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
                } else if ((value & 1) != 0) {
                    this.finalY[i] = predicted - (value + 1) / 2;
                } else {
                    this.finalY[i] = predicted + value / 2;
                }
            } else {
                // The point is not drawn unless a later point marks it as a neighbour, but its
                // predicted height still feeds later predictions.
                this.used[i] = false;
                this.finalY[i] = predicted;
            }
        }

        // Stable insertion sort of point indices by x. Equal x keep read order, so order[0] is
        // always point 0 at x 0.
        int[] order = new int[count];
        for (int i = 0; i < count; ++i) {
            int j = i;
            while (j > 0 && this.xList[order[j - 1]] > this.xList[i]) {
                order[j] = order[j - 1];
                --j;
            }

            order[j] = i;
        }

        int lastX = 0;
        // Heights are scaled by multiplier and clamped to 0..255 before indexing inverseDbTable,
        // e.g. 70 * 4 = 280 becomes 255.
        int lastY = clampY(this.finalY[order[0]] * this.multiplier);
        for (int k = 1; k < count; ++k) {
            int i = order[k];
            if (this.used[i]) {
                int y = clampY(this.finalY[i] * this.multiplier);
                int x = this.xList[i];
                // A used point at the same x as the last one only replaces the height, with no
                // zero-width segment drawn.
                if (x > lastX) {
                    renderLine(lastX, lastY, x, y, out, length);
                }

                lastX = x;
                lastY = y;
            }
        }

        // Writes out[lastX], which renderLine leaves alone, and every bin after it at the last
        // height; nothing runs when lastX is at or past length.
        for (int x = lastX; x < length; ++x) {
            out[x] *= inverseDbTable[lastY];
        }
    }

    private static int clampY(int y) {
        return y < 0 ? 0 : y > 255 ? 255 : y;
    }
}
