/*
 * Reads one codebook from BlockAudioDecoder's shared bit stream, so construction consumes bits and
 * must happen at the matching stream position. The constructor reads per-entry code lengths, and
 * buildTree turns them into prefix codes held in a flat int array. readCode walks that array one
 * bit at a time to return an entry number. getVector maps that entry to one of the float vectors
 * the constructor builds when the header asks for a lookup.
 */
package unnamed;

public class VectorCodebook {
    int[] tree;
    int dimension;
    int[] codeLengths;
    int[] indices;
    float[][] vectors;
    int entryCount;

    final int readCode() {
        int nodeIndex = 0;

        // Follow one bit per step until a leaf (negative entry) is reached
        while (0 <= this.tree[nodeIndex]) {
            int next;
            if (BlockAudioDecoder.readBit() != 0) {
                next = this.tree[nodeIndex];
            } else {
                next = nodeIndex + 1;
            }

            nodeIndex = next;
        }

        return ~this.tree[nodeIndex];
    }

    VectorCodebook() {
        BlockAudioDecoder.readBits(24);
        this.dimension = BlockAudioDecoder.readBits(16);
        this.entryCount = BlockAudioDecoder.readBits(24);
        this.codeLengths = new int[this.entryCount];
        boolean ordered = BlockAudioDecoder.readBit() != 0;
        int i;
        int k;

        // Ordered lengths come in runs of increasing length, and each run count is read with as
        // many bits as ilog gives for the entries left. For example, a start length of 2 with runs
        // of 2 and then 3 gives lengths 2, 2, 3, 3, 3.
        if (ordered) {
            i = 0;
            int codeLength = BlockAudioDecoder.readBits(5) + 1;

            while (i < this.entryCount) {
                int runLength = BlockAudioDecoder.readBits(AnimationSet2.ilog(this.entryCount - i, -187995264));

                int run;

                for (run = 0; run < runLength; ++run) {
                    this.codeLengths[i++] = codeLength;
                }

                ++codeLength;
            }
        } else {
            // With the sparse flag set, a 0 bit marks an entry unused with length 0, which
            // buildTree skips.
            i = BlockAudioDecoder.readBit() != 0 ? 1 : 0;

            for (k = 0; k < this.entryCount; ++k) {
                if (i != 0 && BlockAudioDecoder.readBit() == 0) {
                    this.codeLengths[k] = 0;
                } else {
                    this.codeLengths[k] = BlockAudioDecoder.readBits(5) + 1;
                }
            }
        }

        this.buildTree();
        k = BlockAudioDecoder.readBits(4);
        // Type 0 reads nothing more and leaves vectors unset. Type 1 shares one value list across
        // entries, and any other type reads dimension values for each entry.
        if (k > 0) {
            float minValue = BlockAudioDecoder
                    .unpackFloat32(BlockAudioDecoder.readBits(32));
            float deltaValue = BlockAudioDecoder
                    .unpackFloat32(BlockAudioDecoder.readBits(32));
            int stride = BlockAudioDecoder.readBits(4) + 1;
            boolean sequenceP = BlockAudioDecoder.readBit() != 0;
            float previous;

            int index;

            if (k == 1) {
                index = computeCeilRoot(this.entryCount, this.dimension);
            } else {
                index = this.entryCount * this.dimension;
            }

            this.indices = new int[index];

            for (int j = 0; j < index; ++j) {
                this.indices[j] = BlockAudioDecoder.readBits(stride);
            }

            this.vectors = new float[this.entryCount][this.dimension];
            int div;
            int col;

            if (k == 1) {
                for (div = 0; div < this.entryCount; ++div) {
                    previous = 0.0F;
                    int product = 1;

                    for (col = 0; col < this.dimension; ++col) {
                        // Column col takes the col-th base-index digit of the entry number. For
                        // example, with index 3, entry 5 uses value 5 % 3 = 2 for column 0 and 5 /
                        // 3 % 3 = 1 for column 1.
                        int idx = div / product % index;


                        float value = (float) this.indices[idx] * deltaValue + minValue + previous;
                        this.vectors[div][col] = value;
                        // With the sequence flag, each element adds the one before it, so the
                        // vector becomes a running sum.
                        if (sequenceP) {
                            previous = value;
                        }

                        product *= index;
                    }
                }
            } else {
                for (div = 0; div < this.entryCount; ++div) {
                    previous = 0.0F;
                    index = div * this.dimension;

                    for (col = 0; col < this.dimension; ++col) {
                        float value = (float) this.indices[index] * deltaValue + minValue + previous;
                        this.vectors[div][col] = value;
                        if (sequenceP) {
                            previous = value;
                        }

                        ++index;
                    }
                }
            }
        }
    }

    private final void buildTree() {
        int[] entryCodes = new int[this.entryCount];
        int[] masks = new int[33];

        int currentCode;
        int codeLength;
        int bit;
        int word;
        for (currentCode = 0; currentCode < this.entryCount; ++currentCode) {
            codeLength = this.codeLengths[currentCode];
            if (0 != codeLength) {
                // masks[n] holds the next free code of length n, left-aligned in 32 bits, and
                // maxShift is that code's last bit. For lengths 1, 2, 2 this yields codes 0, 10
                // and 11 in the top bits.
                int maxShift = 1 << 32 - codeLength;
                int code = masks[codeLength];
                int nodeAvailable;
                entryCodes[currentCode] = code;
                // If the last bit is already set, this code was the right sibling, so length n
                // falls back to the next free code one level up.
                if (0 != (code & maxShift)) {
                    nodeAvailable = masks[codeLength - 1];
                } else {
                    nodeAvailable = code | maxShift;

                    int lengthLevel;

                    // Shorter levels that shared this prefix move on to its sibling, stopping at
                    // the first level that differs or is already a right branch.
                    for (lengthLevel = codeLength - 1; lengthLevel >= 1; --lengthLevel) {
                        bit = masks[lengthLevel];
                        if (bit != code) {
                            break;
                        }

                        word = 1 << 32 - lengthLevel;
                        if (0 != (bit & word)) {
                            masks[lengthLevel] = masks[lengthLevel - 1];
                            break;
                        }

                        masks[lengthLevel] = bit | word;
                    }
                }

                masks[codeLength] = nodeAvailable;
                // Longer levels still pointing at the taken code now branch from the new free
                // code.
                for (bit = codeLength + 1; bit <= 32; ++bit) {
                    if (masks[bit] == code) {
                        masks[bit] = nodeAvailable;
                    }
                }
            }
        }

        this.tree = new int[8];
        currentCode = 0;

        for (codeLength = 0; codeLength < this.entryCount; ++codeLength) {
            bit = this.codeLengths[codeLength];
            if (bit != 0) {
                word = entryCodes[codeLength];
                int currentNode = 0;

                for (int i = 0; i < bit; ++i) {
                    int bitMask = Integer.MIN_VALUE >>> i;
                    if (0 != (word & bitMask)) {
                        // A zero slot on a 1 bit is unallocated and gets the next free index
                        // (currentCode), and the array doubles when the walk reaches its end. For
                        // codes 0, 10 and 11 the array becomes [2, ~0, 4, ~1, ~2].
                        if (this.tree[currentNode] == 0) {
                            this.tree[currentNode] = currentCode;
                        }

                        currentNode = this.tree[currentNode];
                    } else {
                        ++currentNode;
                    }

                    if (currentNode >= this.tree.length) {
                        int[] treeExtended = new int[this.tree.length * 2];

                        for (int i1 = 0; i1 < this.tree.length; ++i1) {
                            treeExtended[i1] = this.tree[i1];
                        }

                        this.tree = treeExtended;
                    }

                    bitMask >>>= 1;
                }

                this.tree[currentNode] = ~codeLength;
                if (currentNode >= currentCode) {
                    currentCode = currentNode + 1;
                }
            }
        }
    }

    final float[] getVector() {
        int code = this.readCode();
        return this.vectors[code];
    }

    private static final int computeCeilRoot(int value, int root) {
        // Starts one above floor(value^(1/root)) and counts down while ViewController.power of the
        // candidate exceeds value, returning the first candidate that passes.
        int result = (int) Math.pow(value, 1.0D / (double) root) + 1;

        while (ViewController.power(result, root, (short) 27381) > value) {
            --result;
        }

        return result;
    }
}
