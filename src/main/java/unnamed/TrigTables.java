package unnamed;

/**
 * Precomputed sine and cosine lookup tables for fast trigonometric calculations.
 * The tables cover a full circle divided into 16384 units (i.e., 2π / 16384 per index).
 */
public class TrigTables
{
    /** Table of precomputed sine values. */
    static float[] sinTable = new float[16384];

    /** Table of precomputed cosine values. */
    static float[] cosTable = new float[16384];

    static
    {
        double step = 0.0003834951969714103D; // (2 * π) / 16384

        for (int i = 0; i < 16384; i++)
        {
            // Index 4096 is a quarter turn, so sinTable[4096] is 1 and cosTable[4096] is about 0.
            // Indices must stay within 0..16383.
            double angle = i * step;
            sinTable[i] = (float) Math.sin(angle);
            cosTable[i] = (float) Math.cos(angle);
        }
    }

    /** Not instantiable. */
    TrigTables()
    {
        throw new Error();
    }
}
