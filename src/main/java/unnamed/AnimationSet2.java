/*
 * Static-only holder: the constructor always throws, and ilog depends only on its argument.
 */
package unnamed;

/**
 * Bit-length helper shared by the Vorbis decoder, and the statics of the running cutscene (actors, locs, variables).
 */
public class AnimationSet2 {

    static int scale;
    static int count;
    static int index;
    static int mode;
    static boolean dirty;
    static int id;
    static int sequenceCounter;
    static ValueMapper defaultSet;
    static Connector[] animations;
    static ObjectSpawn[] actors;
    static NodeHashTable2 table;

    AnimationSet2() {
        throw new Error();
    }

    /**
     * Number of bits needed to hold value: 0 gives 0, 7 gives 3 and 8 gives 4. Negative values
     * give 32.
     */
    static final int ilog(int value, int unused) {
        int bits = 0;
        while (value != 0) {
            ++bits;
            // The unsigned shift fills with zeros, so a negative value loses its sign bit and the
            // loop ends after 32 steps. A signed shift would loop forever on -1.
            value >>>= 1;
        }

        return bits;
    }
}
