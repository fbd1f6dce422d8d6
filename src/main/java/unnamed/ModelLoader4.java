package unnamed;

/**
 * Looks up materials and gives per-texture sample, level and weight arrays; isCompatible checks
 * one MaterialInfo.
 */
public interface ModelLoader4 {

    boolean isCompatible(MaterialInfo material);

    int[] computeSamples(int size, float maxSize, int bid, int grownSize, boolean collapse, int i);

    int[] computeLevels(int texture, float minSize, int bid, int grownSize, boolean collapse, int i);

    MaterialInfo lookup(int i, int bid);

    void reset(int bid);

    float[] computeWeights(int texture, float minSize, int bid, int grownSize, boolean collapse, byte i);

}
