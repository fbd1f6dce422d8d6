/*
 * Decodes a per-note table for 128 notes from a byte array, then resolves each note's sound entry
 * through a cache. The constructor reads run-length-coded sections in a fixed stream order, giving
 * each note a code, a phase, a pattern value, a level, an envelope and a volume. It then reads
 * envelope points and two optional piecewise-linear curves, one that rescales volumes and one that
 * shifts levels. linkSegments turns the codes left in pending into segments and can be repeated
 * until it returns true. clearPending drops pending and belongs after linking is done.
 */
package unnamed;

public class ChannelDecoder extends CacheNode {


	/**
	 * Resolved sound entry per note, filled by linkSegments; a note's slot stays null until its
	 * code is found.
	 */
	IntervalEntry[] segments = new IntervalEntry[128];
	byte[] pattern = new byte[128];
	byte[] volumes = new byte[128];
	int outputScale;
	/**
	 * Per-note phase: the low-byte and high-byte running sums, plus 0x8000 when bit 1 of (code -
	 * 1) is set; the short wraps on overflow.
	 */
	short[] phases = new short[128];
	/**
	 * Per-note level as a byte; it is read back unsigned, and after a level curve it lies in
	 * 0..128.
	 */
	byte[] levels = new byte[128];
	/**
	 * Notes in the same run point to the same Anim object, so a change to one envelope affects
	 * every note that shares it.
	 */
	Anim[] envelopes = new Anim[128];
	/**
	 * Per-note sound code, where 0 means no sound or already linked; code - 1 has a low bit that
	 * picks the lookup kind and bits from bit 2 up that give the id.
	 */
	int[] pending = new int[128];

	/**
	 * Looks up every pending note that is not masked out; a null mask means all notes. Consecutive
	 * pending notes with the same code share one lookup, so a failed lookup is not retried within
	 * that run. Resolved notes get their segment and have their code cleared, so a later call only
	 * retries the failures. Returns false if any lookup in this call came back null.
	 */
	final boolean linkSegments(GlyphFontCache cache, byte[] mask, int[] keys, int dummy) {
		try {
			boolean allLinked = true;
			int lastCode = 0;
			IntervalEntry entry = null;

			for (int note = 0; note < 128; ++note) {
				if (mask == null || mask[note] != 0) {
					int code = pending[note];
					if (code != 0) {
						// lastCode keeps the code from before the decrement below and carries
						// across masked-out and empty notes.
						if (code != lastCode) {
							lastCode = code;
							code -= 1;
							// Example: pending 5 gives code 4, which is even, so
							// getEffectSound(1); pending 6 gives 5, which is odd, so
							// getDecodedSound(1).
							if ((code & 1) == 0) {
								entry = cache.getEffectSound(code >> 2, keys, -1617127101);
							} else {
								entry = cache.getDecodedSound(code >> 2, keys, (byte)92);
							}

							if (entry == null) {
								allLinked = false;
							}
						}

						if (entry != null) {
							segments[note] = entry;
							pending[note] = 0;
						}
					}
				}
			}

			return allLinked;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13894) + ')');
		}
	}

	/**
	 * Each read depends on the stream position left by the one before, so no section can be
	 * reordered or skipped.
	 */
	ChannelDecoder(byte[] data) {
		PacketBuffer in = new PacketBuffer(data);
		int runLen = 0;

		// Run lengths form a zero-terminated byte list; this scan counts them without moving the
		// position, then they are read and the terminator is skipped.
		while (in.buffer[runLen + in.position] != 0) {
			++runLen;
		}

		byte[] patternRuns = new byte[runLen];

		for (int index = 0; index < runLen; ++index) {
			patternRuns[index] = in.readByte();
		}

		in.position++;
		int totalLen = runLen + 1;
		// the pattern values follow their run lengths and are read later
		int patternOffset = in.position;
		// There is one value per listed run plus one for the last run, which lasts to the end of
		// the notes, hence runLen + 1 bytes are skipped.
		in.position += totalLen;

		int levelRunLen;
		for (levelRunLen = 0; in.buffer[levelRunLen + in.position] != 0; ++levelRunLen) {
		}

		byte[] levelRuns = new byte[levelRunLen];

		for (int index = 0; index < levelRunLen; ++index) {
			levelRuns[index] = in.readByte();
		}

		in.position++;
		totalLen = levelRunLen + 1;
		int levelOffset = in.position;
		in.position += totalLen;

		int envelopeRunLen;
		for (envelopeRunLen = 0; in.buffer[envelopeRunLen + in.position] != 0; ++envelopeRunLen) {
		}

		byte[] envelopeRuns = new byte[envelopeRunLen];

		for (int index = 0; index < envelopeRunLen; ++index) {
			envelopeRuns[index] = in.readByte();
		}

		in.position++;
		int anchor = envelopeRunLen + 1;
		// Maps each run to an envelope index; slot 0 stays 0 and slot 1 is 1, so the first two
		// runs get envelopes 0 and 1.
		byte[] envelopeIndices = new byte[anchor];
		int envelopeCount;
		if (anchor > 1) {
			envelopeIndices[1] = 1;
			int current = 1;
			envelopeCount = 2;

			for (int slot = 2; slot < anchor; ++slot) {
				int code = in.readUnsignedByte();
				// A zero code starts a fresh envelope. Any other code names an earlier one, and
				// codes at or below the current index are lowered by one so the current index is
				// skipped. Example: with current 2, code 2 gives 1; with current 1, code 2 stays
				// 2.
				if (code == 0) {
					current = envelopeCount++;
				} else {
					if (code <= current) {
						--code;
					}

					current = code;
				}

				envelopeIndices[slot] = (byte)current;
			}
		} else {
			// With no runs, the count is 1 and every note gets envelope 0.
			envelopeCount = anchor;
		}

		Anim[] envelopeAnims = new Anim[envelopeCount];

		for (int index = 0; index < envelopeAnims.length; ++index) {
			Anim anim = envelopeAnims[index] = new Anim();
			int leftCount = in.readUnsignedByte();
			if (leftCount > 0) {
				// Volume points are (position, value) pairs; only their count is read here, and
				// positions and values come later in the stream.
				anim.volumeEnvelope = new byte[leftCount * 2];
			}

			int rightCount = in.readUnsignedByte();
			if (rightCount > 0) {
				// The pan envelope gets an extra leading pair (0, 64) ahead of the read points.
				anim.panEnvelope = new byte[2 + rightCount * 2];
				anim.panEnvelope[1] = 64;
			}
		}

		// These are the point counts of the volume and level curves; a zero count leaves the curve
		// null and skips its later sections.
		int volumeCount = in.readUnsignedByte();
		byte[] volumeRepeat;
		if (volumeCount > 0) {
			volumeRepeat = new byte[volumeCount * 2];
		} else {
			volumeRepeat = null;
		}

		int levelCount = in.readUnsignedByte();
		byte[] levelRepeat;
		if (levelCount > 0) {
			levelRepeat = new byte[levelCount * 2];
		} else {
			levelRepeat = null;
		}

		int boolRunCount = 0;

		// This run list is used twice, for the note codes and for the volumes.
		while (in.buffer[boolRunCount + in.position] != 0) {
			++boolRunCount;
		}

		byte[] boolRuns = new byte[boolRunCount];

		for (int index = 0; index < boolRunCount; ++index) {
			boolRuns[index] = in.readByte();
		}

		in.position++;

		// low byte of each phase is a running sum
		int phase = 0;
		for (int note = 0; note < 128; ++note) {
			phase += in.readUnsignedByte();
			phases[note] = (short)phase;
		}

		// high byte of each phase is a running sum as well
		int phaseHigh = 0;
		for (int note = 0; note < 128; ++note) {
			phaseHigh += in.readUnsignedByte();
			phases[note] += phaseHigh << 8;
		}

		int run = 0;
		int runIndex = 0;
		int entry = 0;

		// Each run reads one code. Once the listed runs are used up, run becomes -1, which never
		// counts down to 0, so the last code covers all remaining notes.
		for (int note = 0; note < 128; ++note) {
			if (run == 0) {
				if (runIndex < boolRuns.length) {
					run = boolRuns[runIndex++];
				} else {
					run = -1;
				}

				entry = in.readVarInt(1692297361);
			}

			// Example: code 3 gives 2 & 2 = 2, shifted to 32768; code 2 gives 1 & 2 = 0.
			phases[note] += (entry - 1 & 2) << 14;
			pending[note] = entry;
			--run;
		}

		run = 0;
		runIndex = 0;
		int patternValue = 0;

		for (int note = 0; note < 128; ++note) {
			// Pattern, level and envelope runs count only notes with a nonzero code; other notes
			// keep 0 or null.
			if (pending[note] != 0) {
				if (run == 0) {
					if (runIndex < patternRuns.length) {
						run = patternRuns[runIndex++];
					} else {
						run = -1;
					}

					// Values are read straight from the block skipped earlier, as signed bytes
					// minus one.
					patternValue = in.buffer[patternOffset++] - 1;
				}

				pattern[note] = (byte)patternValue;
				--run;
			}
		}

		run = 0;
		runIndex = 0;
		int levelValue = 0;

		for (int note = 0; note < 128; ++note) {
			if (pending[note] != 0) {
				if (run == 0) {
					if (runIndex < levelRuns.length) {
						run = levelRuns[runIndex++];
					} else {
						run = -1;
					}

					// Example: a stored 0 gives (0 + 16) << 2 = 64, and a stored 16 gives 128.
					levelValue = in.buffer[levelOffset++] + 16 << 2;
				}

				levels[note] = (byte)levelValue;
				--run;
			}
		}

		run = 0;
		runIndex = 0;
		Anim envelope = null;

		for (int note = 0; note < 128; ++note) {
			if (pending[note] != 0) {
				if (run == 0) {
					// The envelope is picked before runIndex advances, so run k uses
					// envelopeIndices[k].
					envelope = envelopeAnims[envelopeIndices[runIndex]];
					if (runIndex < envelopeRuns.length) {
						run = envelopeRuns[runIndex++];
					} else {
						run = -1;
					}
				}

				envelopes[note] = envelope;
				--run;
			}
		}

		run = 0;
		runIndex = 0;
		int volume = 0;

		for (int note = 0; note < 128; ++note) {
			if (run == 0) {
				if (runIndex < boolRuns.length) {
					run = boolRuns[runIndex++];
				} else {
					run = -1;
				}

				// A byte is read only when a run's first note has a positive code; otherwise the
				// previous volume carries on through the run.
				if (pending[note] > 0) {
					volume = in.readUnsignedByte() + 1;
				}
			}

			volumes[note] = (byte)volume;
			--run;
		}

		outputScale = in.readUnsignedByte() + 1;

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.volumeEnvelope != null) {
				for (int step = 1; step < anim.volumeEnvelope.length; step += 2) {
					anim.volumeEnvelope[step] = in.readByte();
				}
			}

			if (anim.panEnvelope != null) {
				// Values are read for the points after the fixed (0, 64) pair except the last,
				// whose value keeps 0.
				for (int step = 3; step < anim.panEnvelope.length - 2; step += 2) {
					anim.panEnvelope[step] = in.readByte();
				}
			}
		}

		if (volumeRepeat != null) {
			for (int index = 1; index < volumeRepeat.length; index += 2) {
				volumeRepeat[index] = in.readByte();
			}
		}

		if (levelRepeat != null) {
			for (int index = 1; index < levelRepeat.length; index += 2) {
				levelRepeat[index] = in.readByte();
			}
		}

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.panEnvelope != null) {
				int position = 0;

				for (int step = 2; step < anim.panEnvelope.length; step += 2) {
					// Each step adds at least 1, so positions strictly increase. Example: bytes 0
					// and 4 after index 0 give 1 and 6.
					position = 1 + position + in.readUnsignedByte();
					anim.panEnvelope[step] = (byte)position;
				}
			}
		}

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.volumeEnvelope != null) {
				int position = 0;

				for (int step = 2; step < anim.volumeEnvelope.length; step += 2) {
					position = position + 1 + in.readUnsignedByte();
					anim.volumeEnvelope[step] = (byte)position;
				}
			}
		}

		if (volumeRepeat != null) {
			// The first curve position is taken as read, not offset by one.
			int position = in.readUnsignedByte();
			volumeRepeat[0] = (byte)position;

			for (int index = 2; index < volumeRepeat.length; index += 2) {
				position = position + 1 + in.readUnsignedByte();
				volumeRepeat[index] = (byte)position;
			}

			// scale volumes by a piecewise linear curve of (note, factor) points
			byte start = volumeRepeat[0];
			byte factor = volumeRepeat[1];

			for (int note = 0; note < start; ++note) {
				// Factors are in 1/64 units with rounding: factor 64 keeps a volume, and factor 32
				// turns 100 into (3200 + 32) >> 6 = 50.
				volumes[note] = (byte)(factor * volumes[note] + 32 >> 6);
			}

			for (int index = 2; index < volumeRepeat.length; index += 2) {
				byte end = volumeRepeat[index];
				byte endFactor = volumeRepeat[index + 1];
				// Linear interpolation between two factors, kept as a numerator over end - start
				// with half a step added for rounding. Example: start 0, end 4, factors 64 then 0
				// give numerators 258, 194, 130, 66 over 4.
				int accumulated = (end - start) * factor + (end - start) / 2;

				for (int note = start; note < end; ++note) {
					int scale = CharEntryReader.divideTruncated(accumulated, end - start, -498753873);
					volumes[note] = (byte)(volumes[note] * scale + 32 >> 6);
					accumulated += endFactor - factor;
				}

				start = end;
				factor = endFactor;
			}

			for (int note = start; note < 128; ++note) {
				volumes[note] = (byte)(volumes[note] * factor + 32 >> 6);
			}

			Object cleared = null;
		}

		if (levelRepeat != null) {
			int position = in.readUnsignedByte();
			levelRepeat[0] = (byte)position;

			for (int index = 2; index < levelRepeat.length; index += 2) {
				position = 1 + position + in.readUnsignedByte();
				levelRepeat[index] = (byte)position;
			}

			// shift levels by a piecewise linear curve, clamped to 0..128
			byte start = levelRepeat[0];
			// Level offsets are stored halved and are added, not multiplied. Example: a stored -10
			// gives -20 and moves a level of 64 to 44.
			int offset = levelRepeat[1] << 1;

			for (int note = 0; note < start; ++note) {
				// & 255 reads the level unsigned, since 128 does not fit a signed byte.
				int level = (levels[note] & 255) + offset;
				if (level < 0) {
					level = 0;
				}

				if (level > 128) {
					level = 128;
				}

				levels[note] = (byte)level;
			}

			for (int index = 2; index < levelRepeat.length; index += 2) {
				byte end = levelRepeat[index];
				int endOffset = levelRepeat[index + 1] << 1;
				int accumulated = (end - start) / 2 + (end - start) * offset;

				for (int note = start; note < end; ++note) {
					int level = CharEntryReader.divideTruncated(accumulated, end - start, -1209989239) + (levels[note] & 255);
					if (level < 0) {
						level = 0;
					}

					if (level > 128) {
						level = 128;
					}

					levels[note] = (byte)level;
					accumulated += endOffset - offset;
				}

				start = end;
				offset = endOffset;
			}

			for (int note = start; note < 128; ++note) {
				int level = offset + (levels[note] & 255);
				if (level < 0) {
					level = 0;
				}

				if (level > 128) {
					level = 128;
				}

				levels[note] = (byte)level;
			}

			Object cleared = null;
		}

		// These trailing fields must be read in stream order. decayCurve, vibratoDepth and vibratoDelay are present
		// only when the preceding field is nonzero.
		for (int index = 0; index < envelopeCount; ++index) {
			envelopeAnims[index].decayRate = in.readUnsignedByte();
		}

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.volumeEnvelope != null) {
				anim.volumeCurve = in.readUnsignedByte();
			}

			if (anim.panEnvelope != null) {
				anim.panCurve = in.readUnsignedByte();
			}

			if (anim.decayRate > 0) {
				anim.decayCurve = in.readUnsignedByte();
			}
		}

		for (int index = 0; index < envelopeCount; ++index) {
			envelopeAnims[index].phaseStep = in.readUnsignedByte();
		}

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.phaseStep > 0) {
				anim.vibratoDepth = in.readUnsignedByte();
			}
		}

		for (int index = 0; index < envelopeCount; ++index) {
			Anim anim = envelopeAnims[index];
			if (anim.vibratoDepth > 0) {
				anim.vibratoDelay = in.readUnsignedByte();
			}
		}
	}

	/**
	 * Drops the per-note codes; linkSegments reads pending, so it must not run after this.
	 */
	final void clearPending(byte dummy) {
		try {
			pending = null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13915) + ')');
		}
	}
}
