/*
 * Turns noise values into byte samples using 12-bit fixed point, where 4096 stands for 1.0. For
 * each sample, octave 0 seeds the accumulator. Each later octave adds a term weighted by a level
 * taken from the previous term and by a gain that grows or shrinks by decayCoeff. endSlice scales
 * the sum into the range 0 to 255, stores it in buffer at the next index, and restores the gain.
 */
package unnamed;

public class EnvelopeFilter extends PerlinNoise2
{

	int sampleIndex;

	int accumulator;

	int delta;

	int level;

	int releaseCoeff;

	int sustainLevel;

	int decayCoeff;

	int decay;

	byte[] buffer;

	EnvelopeFilter(int octaveCount, int inputScale, int weighting, int decreaseOrder, int seed, float frequency, float amplitude,
			float persistence)
	{
		super(octaveCount, inputScale, weighting, decreaseOrder, seed);
		this.releaseCoeff = (int) (persistence * 4096.0F);
		this.sustainLevel = (int) (amplitude * 4096.0F);
		// decayCoeff is 2 to the power frequency in fixed point. For example, frequency 1 gives
		// 8192, so the gain doubles each octave.
		this.decay = this.decayCoeff = (int) (Math.pow(0.5D, -frequency) * 4096.0D);

	}

	@Override
	final void writeSample(int octave, int value)
	{

		if (octave != 0)
		{
			// The level comes from the previous octave's delta times releaseCoeff, clamped to
			// 0..4096.
			this.level = this.delta * this.releaseCoeff >> 12;
			if (this.level < 0)
			{
				this.level = 0;
			}
			else if (this.level > 4096)
			{
				this.level = 4096;
			}

			this.delta = this.sustainLevel - (value < 0 ? -value : value);
			this.delta = this.delta * this.delta >> 12;
			this.delta = this.delta * this.level >> 12;
			this.accumulator += this.delta * this.decay >> 12;
			this.decay = this.decay * this.decayCoeff >> 12;

		}
		else
		{
			this.delta = this.sustainLevel - (value < 0 ? -value : value);
			this.delta = this.delta * this.delta >> 12;
			this.level = 4096;
			this.accumulator = this.delta;
		}

	}

	@Override
	final void beginSlice()
	{
		this.sampleIndex = 0;
		this.accumulator = 0;

	}

	void writeSample(int index, byte value)
	{
		this.buffer[index] = value;

	}

	@Override
	final void endSlice()
	{
		this.decay = this.decayCoeff;
		// The sum is shifted right by 4 and then clamped. For example, 5000 becomes 312, which is
		// clamped to 255.
		this.accumulator >>= 4;
		if (this.accumulator < 0)
		{
			this.accumulator = 0;
		}
		else if (this.accumulator > 255)
		{
			this.accumulator = 255;
		}

		this.writeSample(this.sampleIndex++, (byte) this.accumulator);
		this.accumulator = 0;

	}

}
