/*
 * Sums inputs weighted by decay^i over each slice and writes one byte per slice. The weights are
 * 12-bit fixed point, and the output bytes are centred in the 127..254 range.
 */
package unnamed;

public class SampleFilter extends PerlinNoise2
{

    byte[] samples;
    int writeIndex;
    int accumulator;
    /**
     * Sized from the inherited tableSize, which the super constructor has set before field
     * initializers run.
     */
    int[] coefficients = new int[tableSize];

    @Override
    final void beginSlice()
    {
        writeIndex = 0;
        accumulator = 0;
    }

    @Override
    final void writeSample(int index, int value)
    {
        accumulator += value * coefficients[index] >> 12;
    }

    void writeSample(int index, byte sample)
    {
        // Maps the unsigned byte 0..255 to 127..254, so 255 gives 254 and 0 gives 127.
        samples[index] = (byte) (127 + ((sample & 0xff) >> 1));
    }

    SampleFilter(int ws, int rs, int wss, int rss, int chunkSize, float decay)
    {
        super(ws, rs, wss, rss, chunkSize);
        // decay^i in 12-bit fixed point
        for (int i = 0; i < tableSize; i++)
            coefficients[i] = (short) (Math.pow(decay, i) * 4096.0D);
    }

    @Override
    final void endSlice()
    {
        // The magnitude is clamped to 0..4095 and shifted right by 4, giving 0..255; 4095 ends as
        // 255.
        accumulator = Math.abs(accumulator);
        if (accumulator >= 4096)
            accumulator = 4095;
        writeSample(writeIndex++, (byte) (accumulator >> 4));
        accumulator = 0;
    }
}
