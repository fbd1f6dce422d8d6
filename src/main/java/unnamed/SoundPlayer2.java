/*
 * Plays back a LocationDefinition as a timed sequence. modelPackedIds lists the entries,
 * modelRawIds gives each entry's duration, and the last sizeX entries form a loop section. play
 * and its wrappers choose the definition and reset the position. advance consumes elapsed time,
 * moving sampleIndex and nextIndex through the sequence and counting loop passes until loopCount
 * reaches ambientBrightness. updateChannels feeds the current and next index to the left channel,
 * and to the right one when stereo and modelOffsets exist; the channels are reset whenever the
 * position changes, and the render methods hand their data to a Renderer2.
 */
package unnamed;

public class SoundPlayer2 {
	/**
	 * In loop mode 0 each pass counts toward ambientBrightness. Mode 1 wraps back without
	 * counting. Mode 2 never jumps back into the loop section, so playback finishes at the end.
	 */
	public static int stopLoopMode = 2;
	public static int repeatLoopMode = 1;
	public static int countLoopMode = 0;
	LocationDefinition sound;
	/**
	 * Time already spent in the entry at sampleIndex.
	 */
	int sampleOffset;
	int loopCount;
	int sampleIndex;
	/**
	 * Time still to wait before playback begins.
	 */
	int delay;
	/**
	 * Index of the entry after sampleIndex, or -1 when there is none.
	 */
	int nextIndex;
	boolean finished = false;
	boolean stereo = false;
	int loopMode = 0;
	/**
	 * Only affects nextIndex: with sizeX -1, the per-entry step of advance makes the entry after
	 * the last one 0.
	 */
	boolean wrapAround = false;
	PathFlagger leftChannel;
	PathFlagger rightChannel;

	public final boolean hasSound(byte unused) {
		try {
			return sound != null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17085) + ')');
		}
	}

	public final LocationDefinition getSound(int unused) {
		try {
			return sound;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17079) + ')');
		}
	}

	/**
	 * Plays with no delay, loop mode 0, a fixed start and no wrap.
	 */
	public final void playSoundId(int id, int unused) {
		try {
			this.playWithFlags(id, 0, 0, false, (byte) 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18535) + ')');
		}
	}

	/**
	 * Returns whether the position changed, and resets the channels when it did.
	 */
	public final boolean advance(int elapsed, int unused) {
		try {
			if (sound == null || elapsed == 0) {
				return false;
			} else {
				// Delay is spent first. With delay 5 and elapsed 8, 3 is left to apply and the
				// hook fires for the starting entry.
				if (delay > 0) {
					if (delay >= elapsed) {
						delay -= elapsed;
						return false;
					}

					elapsed -= delay;
					delay = 0;
					this.onSoundSelected(sound, sampleIndex, (byte) 71);
				}

				// Adding the stored offset measures elapsed from the start of the current entry.
				elapsed += sampleOffset;
				// lowPriority or the shared flag forces a refresh even when no entry boundary is
				// crossed.
				boolean changed = sound.lowPriority | LocationDefinition.sharedFlag;
				// large steps skip over whole loop passes at once
				if (elapsed > 100 && sound.sizeX > 0) {
					// With 10 entries and sizeX 4, loopStart is 6. If entries 6..9 last 40 in
					// total and 130 remains, mode 0 adds 3 passes and 10 is left over.
					int loopStart = sound.modelPackedIds.length - sound.sizeX;

					while (sampleIndex < loopStart && elapsed > sound.modelRawIds[sampleIndex]) {
						elapsed -= sound.modelRawIds[sampleIndex];
						++sampleIndex;
					}

					if (sampleIndex >= loopStart) {
						int loopLength = 0;

						int index;
						for (index = loopStart; index < sound.modelPackedIds.length; ++index) {
							loopLength += sound.modelRawIds[index];
						}

						if (loopMode == 0) {
							loopCount += elapsed / loopLength;
						}

						elapsed %= loopLength;
					}

					// Rebuilds nextIndex by stepping back sizeX past the end, or sets -1 if that
					// leaves the array.
					nextIndex = sampleIndex + 1;
					if (nextIndex >= sound.modelPackedIds.length) {
						if (sound.sizeX != -1 || !wrapAround) {
							nextIndex -= sound.sizeX;
						}

						if (nextIndex < 0 || nextIndex >= sound.modelPackedIds.length) {
							nextIndex = -1;
						}
					}

					changed = true;
				}

				// Each crossed boundary fires the hook. Past the end, the index steps back sizeX
				// unless sizeX is -1 or the mode is 2. Playback finishes when loopCount reaches
				// ambientBrightness or the index lies outside the array; for example, with sizeX
				// -1, reaching index 10 of 10 ends it.
				while (elapsed > sound.modelRawIds[sampleIndex]) {
					changed = true;
					elapsed -= sound.modelRawIds[sampleIndex++];
					if (sampleIndex >= sound.modelPackedIds.length) {
						if (sound.sizeX != -1 && loopMode != 2) {
							sampleIndex -= sound.sizeX;
							if (loopMode == 0) {
								++loopCount;
							}
						}

						if (loopCount >= sound.ambientBrightness || sampleIndex < 0 || sampleIndex >= sound.modelPackedIds.length) {
							finished = true;
							break;
						}
					}

					this.onSoundSelected(sound, sampleIndex, (byte) 75);
					nextIndex = sampleIndex + 1;
					if (nextIndex >= sound.modelPackedIds.length) {
						if (-1 != sound.sizeX || !wrapAround) {
							nextIndex -= sound.sizeX;
						} else {
							nextIndex = 0;
						}

						if (nextIndex < 0 || nextIndex >= sound.modelPackedIds.length) {
							nextIndex = -1;
						}
					}
				}

				// Leftover time becomes the offset into the entry that is now current.
				sampleOffset = elapsed;
				if (changed) {
					this.resetChannels(1397320731);
				}

				return changed;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14804) + ')');
		}
	}

	public final int getSoundId(int unused) {
		try {
			return sound != null ? sound.width : -1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18553) + ')');
		}
	}

	public final void playWithFlags(int id, int startDelay, int mode, boolean randomStart, byte unused) {
		try {
			this.play(id, startDelay, mode, randomStart, false, -1437479972);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18541) + ')');
		}
	}

	/**
	 * Does nothing when id is already playing. -1 clears the sound; any other id is fetched
	 * through ScriptOps8.handlers and dropped again if it has no entries. The channels are reset
	 * in both cases.
	 */
	final void play(int id, int startDelay, int mode, boolean randomStart, boolean wrap, int unused) {
		try {
			if (id != this.getSoundId(1947694560)) {
				if (-1 != id) {
					if (sound == null || id != sound.width) {
						sound = ScriptOps8.handlers.getObject(id, (byte) 32);
						if (sound == null || sound.modelPackedIds == null) {
							sound = null;
							return;
						}
					} else if (sound.clipType == 0) {
						return;
					}

					loopCount = 0;
					delay = startDelay;
					loopMode = mode;
					wrapAround = wrap;
					if (randomStart) {
						// Picks a random entry and a random offset within that entry's duration.
						sampleIndex = (int)(Math.random() * sound.modelPackedIds.length);
						sampleOffset = (int)(Math.random() * sound.modelRawIds[sampleIndex]);
					} else {
						sampleIndex = 0;
						sampleOffset = 0;
					}

					// A one-entry sequence gets nextIndex -1.
					nextIndex = 1 + sampleIndex;
					if (nextIndex < 0 || nextIndex >= sound.modelPackedIds.length) {
						nextIndex = -1;
					}

					// With a delay, the hook is left to advance, which calls it once the delay is
					// used up.
					if (delay == 0) {
						this.onSoundSelected(sound, sampleIndex, (byte) 59);
					}

					finished = false;
				} else {
					sound = null;
				}

				this.resetChannels(898280732);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18547) + ')');
		}
	}

	public final boolean hasDelay(int unused) {
		try {
			return delay != 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14810) + ')');
		}
	}

	public final int getDelay(short unused) {
		try {
			return delay;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12964) + ')');
		}
	}

	public final void setDelay(int value, int unused) {
		try {
			delay = value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17037) + ')');
		}
	}

	/**
	 * ORs the left channel's flags with the right channel's when stereo and modelOffsets exist;
	 * returns 0 when updateChannels reports not ready.
	 */
	public final int getChannelMask(int unused) {
		try {
			if (!this.updateChannels((short) 225)) {
				return 0;
			} else {
				int mask = 0;
				if (this.updateChannels((short) 225)) {
					mask |= leftChannel.flags;
					if (stereo && sound.modelOffsets != null) {
						mask |= rightChannel.flags;
					}
				}

				return mask;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16074) + ')');
		}
	}

	/**
	 * Passes each channel's data together with the time into the current entry and that entry's
	 * duration. The right channel is drawn only when stereo, modelOffsets exist and it reports
	 * ready.
	 */
	public final void renderWithPosition(Renderer2 target, int x, int y, byte unused) {
		try {
			if (sound.modelPackedIds != null && this.updateChannels((short) 225)) {
				target.renderWithPalette(leftChannel.zone, leftChannel.tileIndex, leftChannel.zone2, leftChannel.tileIndex2, sampleOffset, sound.modelRawIds[sampleIndex], x, y, sound.isObstruct, null);
				if (stereo && sound.modelOffsets != null && rightChannel.ready) {
					target.renderWithPalette(rightChannel.zone, rightChannel.tileIndex, rightChannel.zone2, rightChannel.tileIndex2, sampleOffset, sound.modelRawIds[sampleIndex], x, y, sound.isObstruct, null);
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16056) + ')');
		}
	}

	public final void renderChannels(Renderer2 target, int unused) {
		try {
			if (sound.modelPackedIds != null && this.updateChannels((short) 225)) {
				target.renderModel(leftChannel.zone, leftChannel.tileIndex);
				if (stereo && sound.modelOffsets != null && rightChannel.ready) {
					target.renderModel(rightChannel.zone, rightChannel.tileIndex);
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14755) + ')');
		}
	}

	public final boolean isFinished(int unused) {
		try {
			return finished;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14816) + ')');
		}
	}

	/**
	 * Like playSoundId, but with a start delay.
	 */
	public final void playWithOffset(int id, int startDelay, int unused) {
		try {
			this.playWithFlags(id, startDelay, 0, false, (byte) 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12970) + ')');
		}
	}

	public final void restart(int unused) {
		try {
			this.rewind(0, (byte) 97);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12143) + ')');
		}
	}

	public final void rewind(int startDelay, byte unused) {
		try {
			sampleIndex = 0;
			// nextIndex is 1 only when a second entry exists. The hook and channel reset run only
			// when a definition with entries is loaded.
			nextIndex = sound != null && sound.modelPackedIds != null && sound.modelPackedIds.length > 1 ? 1 : -1;
			sampleOffset = 0;
			finished = false;
			delay = startDelay;
			loopCount = 0;
			if ((sound != null) && (sound.modelPackedIds != null)) {
				this.onSoundSelected(sound, sampleIndex, (byte) -16);
				this.resetChannels(1713813277);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12149) + ')');
		}
	}

	/**
	 * Works on a local copy of elapsed minus delay and changes no state. Example: delay 2, elapsed
	 * 5, offset 7 and duration 9 give 7 + 3 > 9, so it returns true.
	 */
	public final boolean hasPendingSamples(int elapsed, int unused) {
		try {
			if (sound == null | (elapsed -= delay) <= 0) {
				return false;
			} else {
				return sound.lowPriority | sampleOffset + elapsed > sound.modelRawIds[sampleIndex];
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12872) + ')');
		}
	}

	/**
	 * Empty hook, called with the definition and the new index whenever the current entry changes.
	 */
	void onSoundSelected(LocationDefinition definition, int index, byte unused) {
	}

	/**
	 * Feeds sampleIndex, nextIndex and modelPackedIds to the left channel, and modelOffsets to the
	 * right channel only if the left one succeeds; the result is the left channel's.
	 */
	final boolean updateChannels(short unused) {
		try {
			if (sound == null) {
				return false;
			} else {
				boolean ready = this.leftChannel.addStep(ScriptOps8.handlers, sound, sampleIndex, nextIndex, sound.modelPackedIds, (byte) 103);
				if (ready && stereo && sound.modelOffsets != null) {
					this.rightChannel.addStep(ScriptOps8.handlers, sound, sampleIndex, nextIndex, sound.modelOffsets, (byte) 103);
				}

				return ready;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16126) + ')');
		}
	}

	public final void renderPositioned(Renderer2 target, int x, int unused) {
		try {
			if (sound != null && sound.modelPackedIds != null && this.updateChannels((short) 225)) {
				target.renderMesh(leftChannel.zone, leftChannel.tileIndex, leftChannel.zone2, leftChannel.tileIndex2, sampleOffset, sound.modelRawIds[sampleIndex], x, sound.isObstruct);
				if (stereo && sound.modelOffsets != null && rightChannel.ready) {
					target.renderMesh(rightChannel.zone, rightChannel.tileIndex, rightChannel.zone2, rightChannel.tileIndex2, sampleOffset, sound.modelRawIds[sampleIndex], x, sound.isObstruct);
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16132) + ')');
		}
	}

	/**
	 * Copies the playback position and state, creating a right channel when the copied stereo flag
	 * needs one; loopMode and wrapAround keep their current values.
	 */
	public final void copyFrom(SoundPlayer2 other, int unused) {
		try {
			sound = other.sound;
			finished = other.finished;
			stereo = other.stereo;
			if (stereo && rightChannel == null) {
				rightChannel = new PathFlagger();
			}
			delay = other.delay;
			loopCount = other.loopCount;
			sampleIndex = other.sampleIndex;
			nextIndex = other.nextIndex;
			sampleOffset = other.sampleOffset;
			this.resetChannels(853197244);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14096) + ')');
		}
	}

	/**
	 * The only public entry that passes wrap through to play.
	 */
	public final void playRandomized(int id, boolean randomStart, boolean wrap, byte unused) {
		try {
			this.play(id, 0, 0, randomStart, wrap, -1437479972);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12989) + ')');
		}
	}

	public final void clearLoopCount(int unused) {
		try {
			loopCount = 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17073) + ')');
		}
	}

	/**
	 * Sets only randomStart; delay and loop mode stay 0.
	 */
	public final void playWithRepeat(int id, boolean randomStart, int unused) {
		try {
			this.playWithFlags(id, 0, 0, randomStart, (byte) 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24373) + ')');
		}
	}

	/**
	 * rightChannel exists whenever stereo is true, because the constructor and copyFrom both
	 * create it.
	 */
	final void resetChannels(int unused) {
		try {
			leftChannel.reset(-2015637843);
			if (stereo) {
				rightChannel.reset(-2050586678);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12155) + ')');
		}
	}

	/**
	 * Stereo players get a second channel; mono players leave rightChannel null, and every access
	 * to the right channel is guarded by stereo.
	 */
	SoundPlayer2(boolean isStereo) {
		stereo = isStereo;
		leftChannel = new PathFlagger();
		if (stereo) {
			rightChannel = new PathFlagger();
		} else {
			rightChannel = null;
		}

	}

	/**
	 * Finds the group's entry matching definition and passes its width and height, or the fallback
	 * below, first to ScriptRenderOp.updateBounds and then to AppState.update.
	 */
	public static final void updateLocation(EntityGroup group, ObjectDefinition5 definition, int unused) {
		try {
			ObjectDefinition5 match = GameUtils2.findMatching(group, definition, -499945373);
			int x;
			int y;
			// With no matching entry in the group, the shared MiscUtil.canvasWidth and
			// ParameterNode.canvasHeight values stand in for the position.
			if (match == null) {
				x = MiscUtil.canvasWidth;
				y = ParameterNode.canvasHeight;
			} else {
				x = match.width;
				y = match.height;
			}

			ScriptRenderOp.updateBounds(definition, x, y, false, (byte) -73);
			AppState.update(definition, x, y, (byte) 6);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16325) + ')');
		}
	}

	/**
	 * Forwards to ScriptOps9.searchItems with a null argument and false.
	 */
	public static final void playNamedSound(String text, boolean enabled, int x, int y, int unused) {
		try {
			ScriptOps9.searchItems(text, enabled, x, y, null, false, (short) -5215);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8245) + ')');
		}
	}
}
