/*
 * Holds a separator char and a count decoded from an opcode stream. decodeBody reads opcodes until
 * a zero byte and hands each to readAttribute. Static routines also cover per-tick actor updates,
 * rank ordering and the choice of session start. tickEntities advances, in order, the forward
 * path, each active effect slot, the backward path and the bone overlays, once per call.
 */
package unnamed;

public class TextAttributes {

	TextAttributes() {
		// count starts at 1; opcode 2 in the stream sets it to 0.
		count = 1;
	}

	private final void readAttribute(final PacketBuffer buffer, final int opcode, final int unused) {
		try {
			// Opcode 1 reads one byte and decodes it into separator. Opcode 2 carries no payload,
			// and any other opcode reads nothing further.
			if (1 == opcode) {
				separator = CharDecoder.decode(buffer.readByte(), 2112352543);
			} else if (opcode == 2) {
				count = 0;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9911) + ')');
		}
	}

	final void decodeBody(final PacketBuffer buffer, final int check) {
		try {
			while (true) {
				int code = buffer.readUnsignedByte();
				// A zero byte ends the body, so bytes 1, x, 2, 0 set separator from x and count to
				// 0.
				if (code == 0) {
					break;
				}
				readAttribute(buffer, code, -168938577);
			}

			// The check runs only after the whole body is consumed, so the buffer has already
			// advanced when it throws.
			if (check != 1327711716) {
				throw new IllegalStateException();
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23269) + ')');
		}
	}

	public char separator;
	public int count;
	static int FLAG_B = 1;
	public static int FLAG_A = 0;

	static final void tickEntities(final Actor actor, final byte check) {
		try {

			SoundPlayer2 backward;
			// Forward sound
			SoundPlayer2 forward = actor.forwardPath;
			if (forward.hasSound((byte) -67)) {
				// A forward sound is replaced only once advance(1) and isFinished both report
				// true. A visible actor then plays a random model id from its config and stays
				// visible only if hasSound is true afterwards.
				if (forward.advance(1, 1987990558)) {
					if (forward.isFinished(-1549707079)) {
						if (actor.visible) {
							ObjectDefinition3 ref = actor.getConfig(-646688457);
							int def = ref.randomModelId(-2063556157);
							forward.playRandomized(def, false, true, (byte) 71);
							actor.visible = forward.hasSound((byte) -43);
						}
						forward.restart(-381553454);
					}
				}
			}

			// Slot sounds
			for (int idx = 0; idx < actor.effects.length; idx++) {
				// An activeSlot of -1 marks a free slot. It is reset to -1 on cancel or finish.
				if (-1 != actor.effects[idx].activeSlot) {
					backward = actor.effects[idx].decoder;
					if (backward.hasDelay(-65534)) {
						FrameSet frameSet = ScriptNode.scriptRegistry.loadModelById(actor.effects[idx].activeSlot, -2105534401);
						LocationDefinition sound = backward.getSound(301840356);
						if (frameSet.valid) {
							if (3 == sound.type) {
								// The active window is pathIndex > 0 with forceStartCycle <=
								// currentTick and forceEndCycle < currentTick. Type 3 cancels the slot
								// inside it; type 1 skips advancing for that tick.
								if (actor.pathIndex > 0 && actor.forceStartCycle <= Client2.currentTick && actor.forceEndCycle < Client2.currentTick) {
									backward.playSoundId(-1, -1544973787);
									actor.effects[idx].activeSlot = -1;
									continue;
								}
							} else if (1 == sound.type //
									&& actor.pathIndex > 0 && actor.forceStartCycle <= Client2.currentTick && actor.forceEndCycle < Client2.currentTick) {
								if (check <= 0) {
									throw new IllegalStateException();
								}
								continue;
							}
						}
					}
					// A slot that is not skipped advances one step, and is stopped and freed once
					// it finishes.
					if (backward.advance(1, 2118435651)) {
						if (backward.isFinished(-618238980)) {
							backward.playSoundId(-1, -1633965272);
							actor.effects[idx].activeSlot = -1;
						}
					}
				}
			}

			// Backward sound (last)
			backward = actor.backwardPath;
			// Breaking out of this labeled block skips the advance below, so a type 3 or type 1
			// sound inside the window does not move that tick.
			backwardSound:
			if (backward.hasSound((byte) -111)) {
				LocationDefinition sound = backward.getSound(-239895480);
				if (sound.type == 3) {
					if (actor.pathIndex > 0 && actor.forceStartCycle <= Client2.currentTick && actor.forceEndCycle < Client2.currentTick) {
						actor.targetIds = null;
						backward.playSoundId(-1, -1775890638);
						break backwardSound;
					}
				} else if (sound.type == 1) {
					if (actor.pathIndex > 0 && actor.forceStartCycle <= Client2.currentTick && actor.forceEndCycle < Client2.currentTick) {
						backward.setDelay(1, -1445580533);
						break backwardSound;
					} else {
						// Outside the window, a type 1 sound has its delay reset to 0 before
						// advancing.
						backward.setDelay(0, -1445580533);
					}
				}

				if (backward.advance(1, 1800694800)) {
					if (backward.isFinished(2113161557)) {
						actor.targetIds = null;
						backward.playSoundId(-1, -1505745932);
					}
				}
			}

			// Overlay animations
			for (int idx = 0; idx < actor.boneOverlays.length; idx++) {
				OverlaySprite spotanim = actor.boneOverlays[idx];
				if (spotanim != null) {
					// layer counts down once per call before the overlay animates: layer 2 waits
					// two calls and advances on the third.
					if (spotanim.layer > 0) {
						spotanim.layer--;// delay
					} else if (spotanim.advance(1, 1635339259)) {
						if (spotanim.isFinished(-1916061004)) {
							actor.boneOverlays[idx] = null;
						}
					}
				} else {
					if (check <= 0) {
						break;
					}
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12996) + ')');
		}
	}

	static final boolean compareRanks(final int rank, final int otherRank, final int unused) {
		try {
			// Ranks split at 1000: rank 5 against 1200 gives true, 1200 against 5 gives false, and
			// two ranks at or above 1000 give true. When both are below, PriorityRules decides in
			// rank's favour.
			if (otherRank >= 1000 && rank < 1000) {
				return true;
			} else if (otherRank < 1000 && rank < 1000) {
				if (PriorityRules.isPriority(rank, 1576950944)) {
					return true;
				}

				if (PriorityRules.isPriority(otherRank, 1956430101)) {
					return false;
				}

				return true;
			} else {
				return otherRank < 1000 || rank < 1000 ? false : true;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10929) + ')');
		}
	}

	/**
	 * Exactly one action per call: the saved session first, then the pending slot, otherwise
	 * connect.
	 */
	static final void playAmbient(final int unused) {
		try {
			if (Client2.sessionData != null) {
				ScriptHelpers.loadSettings((byte) -48);
			} else if (ScriptOpcodes5.pendingSlot != -1) {
				BlendMode2.resetSoundState(1290556720);
			} else {
				Connector.startSessionFromStrings(ScriptOpcodes5.pathText, ScriptOpcodes5.nameText, (short) 5737);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23269) + ')');
		}
	}
}
