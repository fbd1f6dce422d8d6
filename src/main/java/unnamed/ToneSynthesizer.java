/*
 * Synthesizes one tone into a shared int sample buffer from parameters decoded off a packet
 * stream. readFromStream fills the envelopes, up to five harmonics, echo, timing and a resonance
 * filter. generateSamples mixes the harmonics through oscillate, applying vibrato and tremolo per
 * sample. It then applies pulse gating, echo, the filter and clamping, in that order. All work
 * arrays are static, so each call overwrites the array returned by the previous call.
 */
package unnamed;

import java.util.Random;

public class ToneSynthesizer {
	int echoFeedback;
	int delay;
	int duration;
	Envelope volumeEnvelope;
	Envelope amplitudeEnvelope;
	Envelope vibratoEnvelope;
	Envelope vibratoRate;
	Envelope tremoloEnvelope;
	Envelope tremoloRate;
	int[] harmonicVolume;
	int[] harmonicDetune;
	int[] harmonicDelay;
	int echoDelay;
	Envelope pulseEnvelope;
	Envelope pulseRate;
	Envelope filterEnvelope;
	ResonanceFilter resonantFilter;
	static int[] noiseTable;
	static int[] sineTable;
	static int[] outputBuffer;
	static int[] phases;
	static int[] harmonicOffsets;
	static int[] harmonicAmplitude;
	static int[] harmonicStep;
	static int[] harmonicDecay;
	static double semitoneRatio;

	static {
		// Each harmonic's phase step is multiplied by this ratio raised to its detune, so a detune
		// of 120 roughly doubles the step.
		semitoneRatio = 1.0057929410678534D;
		noiseTable = new int[32768];
		// The fixed seed makes the noise table the same on every run; each entry is -1 or 1
		// because nextInt() & 2 is 0 or 2.
		Random random = new Random(0L);

		for (int i = 0; i < 32768; ++i) {
			noiseTable[i] = (random.nextInt() & 2) - 1;
		}

		sineTable = new int[32768];

		for (int i = 0; i < 32768; ++i) {
			// Dividing by 5215.1903, about 32768 / 2π, makes the 32768 entries span one full sine
			// period, scaled to ±16384.
			sineTable[i] = (int) (Math.sin((double) i / 5215.1903D) * 16384.0D);
		}

		// generateSamples indexes this buffer up to sampleCount - 1, so sampleCount must not
		// exceed 220500.
		outputBuffer = new int[220500];
		phases = new int[5];
		harmonicOffsets = new int[5];
		harmonicAmplitude = new int[5];
		harmonicStep = new int[5];
		harmonicDecay = new int[5];
	}

	/**
	 * Phases wrap at 32768. Waveform 1 is a square wave, 2 a sine, 3 a ramp rising from
	 * -amplitude, 4 noise, and anything else is silence. E.g. phase 20000 with amplitude 100 gives
	 * -100 for waveform 1, and (2000000 >> 14) - 100 = 22 for waveform 3.
	 */
	final int oscillate(int phase, int amplitude, int waveform) {
		if (waveform == 1) {
			return (phase & 32767) < 16384 ? amplitude : -amplitude;
		} else if (waveform == 2) {
			return sineTable[phase & 32767] * amplitude >> 14;
		} else if (waveform == 3) {
			return ((phase & 32767) * amplitude >> 14) - amplitude;
		} else {
			return waveform == 4 ? noiseTable[phase / 2607 & 32767] * amplitude : 0;
		}
	}

	final void readFromStream(PacketBuffer buffer) {
		this.volumeEnvelope = new Envelope();
		this.volumeEnvelope.readHeader(buffer);
		this.amplitudeEnvelope = new Envelope();
		this.amplitudeEnvelope.readHeader(buffer);
		// A zero byte marks an absent optional envelope pair and is consumed. A nonzero byte is
		// rewound so that readHeader reads it as part of the envelope. Tremolo and pulse follow
		// the same pattern.
		if (buffer.readUnsignedByte() != 0) {
			--buffer.position;
			this.vibratoEnvelope = new Envelope();
			this.vibratoEnvelope.readHeader(buffer);
			this.vibratoRate = new Envelope();
			this.vibratoRate.readHeader(buffer);
		}

		if (buffer.readUnsignedByte() != 0) {
			--buffer.position;
			this.tremoloEnvelope = new Envelope();
			this.tremoloEnvelope.readHeader(buffer);
			this.tremoloRate = new Envelope();
			this.tremoloRate.readHeader(buffer);
		}

		if (buffer.readUnsignedByte() != 0) {
			--buffer.position;
			this.pulseEnvelope = new Envelope();
			this.pulseEnvelope.readHeader(buffer);
			this.pulseRate = new Envelope();
			this.pulseRate.readHeader(buffer);
		}

		for (int i = 0; i < 10; ++i) {
			int volume = buffer.readSmart(1723054621);
			// A zero volume ends the list early; at most ten entries are read.
			if (volume == 0) {
				break;
			}

			int detune = buffer.readSmartOffset(590991010);
			int harmonicDelayValue = buffer.readSmart(1723054621);
			// Entries beyond the five array slots are still read, which keeps the stream aligned,
			// and are then discarded.
			if (i < this.harmonicVolume.length) {
				this.harmonicVolume[i] = volume;
				this.harmonicDetune[i] = detune;
				this.harmonicDelay[i] = harmonicDelayValue;
			}
		}

		this.echoDelay = buffer.readSmart(1723054621);
		this.echoFeedback = buffer.readSmart(1723054621);
		this.duration = buffer.readUnsignedShort();
		this.delay = buffer.readUnsignedShort();
		this.resonantFilter = new ResonanceFilter();
		this.filterEnvelope = new Envelope();
		this.resonantFilter.decode(buffer, this.filterEnvelope);
	}

	final int[] generateSamples(int sampleCount, int duration) {
		ArrayCopier.clearRange(outputBuffer, 0, sampleCount);
		// Durations under 10 return the freshly cleared buffer, which holds sampleCount zeros.
		if (duration < 10) {
			return outputBuffer;
		} else {
			// 22050 samples over a duration of 500 gives 44.1. The ratio converts times to sample
			// counts and rates to per-sample steps.
			double samplesPerMs = (double) sampleCount / ((double) duration + 0.0D);
			this.volumeEnvelope.reset();
			this.amplitudeEnvelope.reset();
			int vibratoStep = 0;
			int vibratoBase = 0;
			int vibratoPhase = 0;
			if (this.vibratoEnvelope != null) {
				this.vibratoEnvelope.reset();
				this.vibratoRate.reset();
				vibratoStep = (int) ((double) (this.vibratoEnvelope.endValue - this.vibratoEnvelope.startValue) * 32.768D / samplesPerMs);
				vibratoBase = (int) ((double) this.vibratoEnvelope.startValue * 32.768D / samplesPerMs);
			}

			int tremoloStep = 0;
			int tremoloBase = 0;
			int tremoloPhase = 0;
			if (this.tremoloEnvelope != null) {
				this.tremoloEnvelope.reset();
				this.tremoloRate.reset();
				tremoloStep = (int) ((double) (this.tremoloEnvelope.endValue - this.tremoloEnvelope.startValue) * 32.768D / samplesPerMs);
				tremoloBase = (int) ((double) this.tremoloEnvelope.startValue * 32.768D / samplesPerMs);
			}

			for (int harmonic = 0; harmonic < 5; ++harmonic) {
				if (this.harmonicVolume[harmonic] != 0) {
					phases[harmonic] = 0;
					// Converts the delay to a sample offset: 100 at 44.1 starts the harmonic 4410
					// samples late.
					harmonicOffsets[harmonic] = (int) ((double) this.harmonicDelay[harmonic] * samplesPerMs);
					// Volume is a percentage of 16384: 100 gives 16384, and 50 gives 8192.
					harmonicAmplitude[harmonic] = (this.harmonicVolume[harmonic] << 14) / 100;
					harmonicStep[harmonic] = (int) ((double) (this.volumeEnvelope.endValue - this.volumeEnvelope.startValue) * 32.768D * Math.pow(semitoneRatio, (double) this.harmonicDetune[harmonic]) / samplesPerMs);
					harmonicDecay[harmonic] = (int) ((double) this.volumeEnvelope.startValue * 32.768D / samplesPerMs);
				}
			}

			for (int sample = 0; sample < sampleCount; ++sample) {
				// This sample scales each harmonic's phase step below, so it acts on frequency;
				// volumeEnvelope's headerVersion selects the harmonic waveform.
				int pitch = this.volumeEnvelope.nextSample(sampleCount);
				int amplitude = this.amplitudeEnvelope.nextSample(sampleCount);
				if (this.vibratoEnvelope != null) {
					int vibratoSample = this.vibratoEnvelope.nextSample(sampleCount);
					int vibratoDepth = this.vibratoRate.nextSample(sampleCount);
					int vibratoWaveform = this.vibratoEnvelope.headerVersion;
					int vibrato = this.oscillate(vibratoPhase, vibratoDepth, vibratoWaveform);
					pitch += vibrato >> 1;
					vibratoPhase += (vibratoSample * vibratoStep >> 16) + vibratoBase;
				}

				if (this.tremoloEnvelope != null) {
					int tremoloSample = this.tremoloEnvelope.nextSample(sampleCount);
					int tremoloDepth = this.tremoloRate.nextSample(sampleCount);
					int tremoloWaveform = this.tremoloEnvelope.headerVersion;
					int tremolo = this.oscillate(tremoloPhase, tremoloDepth, tremoloWaveform);
					// Scales amplitude by (tremolo/2 + 32768)/32768: a tremolo of 0 leaves it
					// unchanged, and 16384 raises it by a quarter.
					amplitude = amplitude * ((tremolo >> 1) + 32768) >> 15;
					tremoloPhase += (tremoloSample * tremoloStep >> 16) + tremoloBase;
				}

				for (int harmonic = 0; harmonic < 5; ++harmonic) {
					if (this.harmonicVolume[harmonic] != 0) {
						int position = sample + harmonicOffsets[harmonic];
						// A harmonic whose delayed position falls past the end adds nothing, and
						// its phase stops advancing.
						if (position < sampleCount) {
							int value = this.oscillate(phases[harmonic], amplitude * harmonicAmplitude[harmonic] >> 15, this.volumeEnvelope.headerVersion);
							outputBuffer[position] += value;
							phases[harmonic] += (pitch * harmonicStep[harmonic] >> 16) + harmonicDecay[harmonic];
						}
					}
				}
			}

			if (this.pulseEnvelope != null) {
				this.pulseEnvelope.reset();
				this.pulseRate.reset();
				int counter = 0;
				// Gating starts silenced, so the first stretch of output is zeroed.
				int silenced = 1;

				for (int sample = 0; sample < sampleCount; ++sample) {
					int onSample = this.pulseEnvelope.nextSample(sampleCount);
					int offSample = this.pulseRate.nextSample(sampleCount);
					int threshold;
					if (silenced != 0) {
						threshold = this.pulseEnvelope.startValue + ((this.pulseEnvelope.endValue - this.pulseEnvelope.startValue) * onSample >> 8);
					} else {
						threshold = this.pulseEnvelope.startValue + ((this.pulseEnvelope.endValue - this.pulseEnvelope.startValue) * offSample >> 8);
					}

					// The counter gains 256 per sample and flips the state when it reaches the
					// threshold. A threshold of 256 or less flips the state on every sample.
					counter += 256;
					if (counter >= threshold) {
						counter = 0;
						silenced = silenced != 0 ? 0 : 1;
					}

					if (silenced != 0) {
						outputBuffer[sample] = 0;
					}
				}
			}

			if (this.echoDelay > 0 && this.echoFeedback > 0) {
				int delay = (int) ((double) this.echoDelay * samplesPerMs);

				// Runs forward in place, so samples that already hold an echo feed later ones:
				// delay 4410 adds sample 0 into sample 4410, and that sum into sample 8820.
				for (int sample = delay; sample < sampleCount; ++sample) {
					outputBuffer[sample] += outputBuffer[sample - delay] * this.echoFeedback / 100;
				}
			}

			if (this.resonantFilter.counts[0] > 0 || this.resonantFilter.counts[1] > 0) {
				this.filterEnvelope.reset();
				int cutoff = this.filterEnvelope.nextSample(sampleCount + 1);
				int forwardOrder = this.resonantFilter.computeCoefficients(0, (float) cutoff / 65536.0F);
				int feedbackOrder = this.resonantFilter.computeCoefficients(1, (float) cutoff / 65536.0F);
				// When there are too few samples for both filter orders, the buffer is left
				// unfiltered.
				if (sampleCount >= forwardOrder + feedbackOrder) {
					int sample = 0;
					int limit = feedbackOrder;
					if (feedbackOrder > sampleCount - forwardOrder) {
						limit = sampleCount - forwardOrder;
					}

					int tap;
					int filtered;
					while (sample < limit) {
						// Filtering is in place. The gain and forward taps read indices sample
						// through sample + forwardOrder, which are not yet overwritten. The
						// feedback taps read earlier outputs, which are already filtered.
						filtered = (int) ((long) outputBuffer[sample + forwardOrder] * ResonanceFilter.gainFixed >> 16);

						for (tap = 0; tap < forwardOrder; ++tap) {
							filtered += (int) ((long) outputBuffer[sample + forwardOrder - 1 - tap] * ResonanceFilter.fixedCoefs[0][tap] >> 16);
						}

						// Only the outputs produced so far exist during warm-up, so the feedback
						// taps stop at sample.
						for (tap = 0; tap < sample; ++tap) {
							filtered -= (int) ((long) outputBuffer[sample - 1 - tap] * ResonanceFilter.fixedCoefs[1][tap] >> 16);
						}

						outputBuffer[sample] = filtered;
						cutoff = this.filterEnvelope.nextSample(sampleCount + 1);
						++sample;
					}

					// Coefficients are then recomputed every 128 samples from the latest cutoff;
					// the cutoff read on each sample is used only at these boundaries.
					limit = 128;

					while (true) {
						if (limit > sampleCount - forwardOrder) {
							limit = sampleCount - forwardOrder;
						}

						while (sample < limit) {
							filtered = (int) ((long) outputBuffer[sample + forwardOrder] * ResonanceFilter.gainFixed >> 16);

							for (tap = 0; tap < forwardOrder; ++tap) {
								filtered += (int) ((long) outputBuffer[sample + forwardOrder - 1 - tap] * ResonanceFilter.fixedCoefs[0][tap] >> 16);
							}

							for (tap = 0; tap < feedbackOrder; ++tap) {
								filtered -= (int) ((long) outputBuffer[sample - 1 - tap] * ResonanceFilter.fixedCoefs[1][tap] >> 16);
							}

							outputBuffer[sample] = filtered;
							cutoff = this.filterEnvelope.nextSample(sampleCount + 1);
							++sample;
						}

						if (sample >= sampleCount - forwardOrder) {
							while (sample < sampleCount) {
								filtered = 0;

								// The last forwardOrder samples skip forward taps that would reach
								// past the end, and they drop the gain term.
								for (tap = sample + forwardOrder - sampleCount; tap < forwardOrder; ++tap) {
									filtered += (int) ((long) outputBuffer[sample + forwardOrder - 1 - tap] * ResonanceFilter.fixedCoefs[0][tap] >> 16);
								}

								for (tap = 0; tap < feedbackOrder; ++tap) {
									filtered -= (int) ((long) outputBuffer[sample - 1 - tap] * ResonanceFilter.fixedCoefs[1][tap] >> 16);
								}

								outputBuffer[sample] = filtered;
								cutoff = this.filterEnvelope.nextSample(sampleCount + 1);
								++sample;
							}
							break;
						}

						forwardOrder = this.resonantFilter.computeCoefficients(0, (float) cutoff / 65536.0F);
						feedbackOrder = this.resonantFilter.computeCoefficients(1, (float) cutoff / 65536.0F);
						limit += 128;
					}
				}
			}

			// Clamps every sample to the signed 16-bit range after mixing, echo and filtering.
			for (int sample = 0; sample < sampleCount; ++sample) {
				if (outputBuffer[sample] < -32768) {
					outputBuffer[sample] = -32768;
				}

				if (outputBuffer[sample] > 32767) {
					outputBuffer[sample] = 32767;
				}
			}

			return outputBuffer;
		}
	}

	ToneSynthesizer() {
		// Defaults give five harmonic slots and a duration of 500; echo is off because echoDelay
		// is 0, even though feedback is 100.
		this.harmonicVolume = new int[5];
		this.harmonicDetune = new int[5];
		this.harmonicDelay = new int[5];
		this.echoDelay = 0;
		this.echoFeedback = 100;
		this.duration = 500;
		this.delay = 0;
	}
}
