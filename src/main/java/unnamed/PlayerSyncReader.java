/*
 * Reads the actor update blocks of a sync packet from the connection's inbound buffer and applies
 * them to actors found in entityTable. For each of the first updateCount ids, readPlayerUpdates
 * reads a mask of one to four bytes. For each set bit it reads a fixed layout and either stores
 * the fields on the actor or passes them to an actor method. All reads advance one shared buffer
 * position, so every field is consumed in sequence and nothing can be skipped. Times that arrive
 * as offsets are made absolute by adding currentTick.
 */
package unnamed;

public abstract class PlayerSyncReader {

	static int instanceCount;

	PlayerSyncReader() {
	}

	/**
	 * Reads one update block for each of the first updateCount ids, in updateIds order. Each block
	 * starts with a mask, and the fields follow in the order of the checks below, not in bit
	 * order. That order must match the sender exactly, or every later field is misread.
	 */
	static final void readPlayerUpdates(short guard) {
		try {
			BitReader reader = Client2.connection.inBuffer;
			int index = 0;
			while (true) {
				// The loop reads one block per pass and returns once index reaches updateCount. An
				// updateCount of 0 returns at once.
				if (index < Client2.updateCount) {
					int id = Client2.updateIds[index];
					ActorRef actor = (ActorRef) ((ConstantValue) Client2.entityTable.find((long) id)).value;
					int mask = reader.readUnsignedByte();
					int value;
					// extension bits announce further mask bytes
					if (0 != (mask & 2)) {
						value = reader.readUnsignedByte();
						mask += value << 8;
					}

					// Bit 32768 can come only from the second byte and 65536 only from the third,
					// so each extension is read only after the previous one. First byte 2 and
					// second byte 128 give 32770, which then requires a third byte.
					if ((mask & 32768) != 0) {
						value = reader.readUnsignedByte();
						mask += value << 16;
					}

					if ((mask & 65536) != 0) {
						value = reader.readUnsignedByte();
						mask += value << 24;
					}

					if ((mask & 32) != 0) {
						actor.speak(reader.readCString(68173648), 0, 0, 973412325);
					}

					if ((mask & 16) != 0) {
						value = reader.readUnsignedShortOffsetLE(1478539457);
						// 65535 is the no-value marker and is stored as -1. The same rule applies
						// to interactingIndex and the effect ids below.
						actor.sequenceId = value == 65535 ? -1 : value;
					}

					if ((mask & 524288) != 0) {
						actor.startDelay = reader.readIntValue(507762157);
						actor.endDelay = reader.readIntValue(-666954662);
						actor.durationTicks = reader.readMediumInt(-154305803);
						actor.tintAmount = (byte) reader.readUnsignedByteOffset(-1014855659);
						// Spawn and despawn arrive as offsets and are stored as absolute times by
						// adding currentTick.
						actor.tintStart = Client2.currentTick + reader.readUnsignedShortOffsetLE(1478539457);
						// With currentTick 1000 and offsets 25 and 40, tintStart becomes 1025 and
						// tintEnd 1040.
						actor.tintEnd = reader.readUnsignedShortOffsetLE(1478539457) + Client2.currentTick;
					}

					if ((mask & 128) != 0) {
						actor.turnX = reader.readUnsignedShortOffset(-1091754982);
						value = reader.readUnsignedShortOffsetLE(1478539457);
						actor.turnY = value;
					}

					if ((mask & 8) != 0) {
						// Reads one signed value per slot type, so the count follows
						// buildToggleStates rather than the stream.
						int[] slots = new int[StateHelper.buildToggleStates((byte) -124).length];

						int flags;
						for (int i = 0; i < StateHelper
								.buildToggleStates((byte) -5).length; ++i) {
							slots[i] = reader.readSmartNullable(1235052657);
						}

						// The flags byte comes after every slot value and is passed to
						// setTargetPath with them.
						flags = reader.readUnsignedByte();
						GameStateController.setTargetPath(actor, slots, flags, true, (byte) 108);
					}

					if ((mask & 512) != 0) {
						value = reader.readUnsignedShortLE((byte) -68);
						actor.interactingIndex = value == 65535 ? -1 : value;
					}

					if ((mask & 8192) != 0) {
						int count = reader.readUnsignedByteOffset(-1014855659);
						int[] pathValues = new int[count];
						int[] pathIds = new int[count];

						for (int i = 0; i < count; ++i) {
							int raw = reader.readUnsignedShort();
							// both top bits set: the id continues in a second short
							if ((raw & '\uc000') == '\uc000') {
								// Raw 0xC001 followed by 0x0005 gives id 0xC0010005. The two
								// marker bits stay in the stored id.
								pathIds[i] = reader.readUnsignedShortLE((byte) 11) | raw << 16;
							} else {
								pathIds[i] = raw;
							}

							pathValues[i] = reader.readUnsignedShort();
						}

						actor.setPartDirections(pathIds, pathValues, 2082086484);
					}

					if ((mask & 4) != 0) {
						int count = reader.readNegUnsignedByte((short) -3904);
						if (count > 0) {
							for (int i = 0; i < count; ++i) {
								int secondaryType = -1;
								int amount = -1;
								int secondaryAmount = -1;

								int type = reader.readSmart(1723054621);
								// 32767 marks a double entry, 32766 an entry without amount
								if (type == 32767) {
									type = reader.readSmart(1723054621);
									amount = reader.readSmart(1723054621);
									secondaryType = reader.readSmart(1723054621);
									secondaryAmount = reader.readSmart(1723054621);
								} else if (32766 != type) {
									amount = reader.readSmart(1723054621);
								} else {
									type = -1;
								}

								// Every entry ends with a delay smart and a ratio byte, whatever
								// its kind. The hitmark starts at the current tick.
								int delay = reader.readSmart(1723054621);
								int ratio = reader.readUnsignedByteOffset(-1014855659);
								actor.addHitmark(type, amount, secondaryType, secondaryAmount, Client2.currentTick, delay, ratio, (byte) 6);
							}
						}
					}

					if ((mask & 4096) != 0) {
						// The array lengths come from the actor's current definition, not the
						// stream, so sender and receiver must hold the same definition. The
						// definition change at bit 1 is applied only after this block.
						int boneCount = actor.definition.primaryIds.length;
						int altCount = 0;
						if (actor.definition.recolorFrom != null) {
							altCount = actor.definition.recolorFrom.length;
						}

						int colorCount = 0;
						if (actor.definition.retextureFrom != null) {
							colorCount = actor.definition.retextureFrom.length;
						}

						int modelFlags = reader.readUnsignedByte();
						// Bit 1 clears the override and reads nothing more. Bits 2, 4 and 8 choose
						// which arrays follow, in that order.
						if (1 == (modelFlags & 1)) {
							actor.modelData = null;
						} else {
							int[] bones = null;
							if ((modelFlags & 2) == 2) {
								bones = new int[boneCount];

								for (int i = 0; i < boneCount; ++i) {
									bones[i] = reader.readSmartNullable(1235052657);
								}
							}

							short[] alts = null;
							if (4 == (modelFlags & 4)) {
								alts = new short[altCount];

								for (int i = 0; i < altCount; ++i) {
									alts[i] = (short) reader.readUnsignedShort();
								}
							}

							short[] colors = null;
							if ((modelFlags & 8) == 8) {
								colors = new short[colorCount];

								for (int i = 0; i < colorCount; ++i) {
									colors[i] = (short) reader.readUnsignedShort();
								}
							}

							// The id fills the low 32 bits and the counter the high 32. id 7 with
							// counter 3 gives 3<<32 | 7. The post-increment gives the next
							// override a new key.
							long key = (long) id | (long) (actor.modelCounter++) << 32;
							actor.modelData = new ModelData4(key, bones, alts, colors);
						}
					}

					if ((mask & 33554432) != 0) {
						value = reader.readUnsignedShortOffset(1014024931);
						int settings = reader.readInt(-18);
						if (value == 65535) {
							value = -1;
						}

						int packed = reader.readUnsignedByteOffset(-1014855659);
						// The packed byte holds rotation in bits 0-2, slot in bits 3-6 (15 means
						// none, stored as -1) and the flag in bit 7. For 154: rotation 2, slot 3,
						// flag true.
						int rotation = packed & 7;
						int slot = packed >> 3 & 15;
						if (slot == 15) {
							slot = -1;
						}

						boolean flag = 1 == (packed >> 7 & 1);
						// The last small argument tells the four effect blocks apart: 3 here, then
						// 0, 1 and 2 below. Each block uses its own byte transforms for the same
						// layout.
						actor.setEffect(value, settings, rotation, slot, flag, 3, 1962048388);
					}

					if ((mask & 64) != 0) {
						value = reader.readUnsignedShortOffsetLE(1478539457);
						int settings = reader.readIntMixed3(-416273786);
						if (value == 65535) {
							value = -1;
						}

						int packed = reader.readUnsignedByteSubtract((byte) 76);
						int rotation = packed & 7;
						int slot = packed >> 3 & 15;
						if (15 == slot) {
							slot = -1;
						}

						boolean flag = 1 == (packed >> 7 & 1);
						actor.setEffect(value, settings, rotation, slot, flag, 0, 2031478624);
					}

					if ((mask & 256) != 0) {
						value = reader.readUnsignedShortOffset(1324789017);
						int settings = reader.readIntLE(-2017462427);
						if (65535 == value) {
							value = -1;
						}

						int packed = reader.readNegUnsignedByte((short) -19864);
						int rotation = packed & 7;
						int slot = packed >> 3 & 15;
						if (slot == 15) {
							slot = -1;
						}

						boolean flag = 1 == (packed >> 7 & 1);
						actor.setEffect(value, settings, rotation, slot, flag, 1, -774185979);
					}

					if ((mask & 16384) != 0) {
						int count = reader.readNegUnsignedByte((short) -15927);
						int[] ids = new int[count];
						int[] firstValues = new int[count];
						int[] secondValues = new int[count];

						for (int i = 0; i < count; ++i) {
							ids[i] = reader.readSmartNullable(1235052657);
							firstValues[i] = reader.readNegUnsignedByte((short) -8275);
							secondValues[i] = reader.readUnsignedShortLE((byte) 48);
						}

						SkinLoader.apply(actor, ids, firstValues, secondValues, 1644064563);
					}

					if ((mask & 1024) != 0) {
						value = reader.readUnsignedShortOffsetLE(1478539457);
						actor.rotationSpeed = reader.readUnsignedByte();
						actor.facingMode = reader.readUnsignedByteSubtract((byte) 19);
						// The top bit of value sets flipped and the low 15 bits give the target.
						// 0x8010 gives flipped true and target 16.
						actor.flipped = (value & '耀') != 0;
						actor.rotationTarget = value & 32767;
						actor.nextRotateTime = actor.rotationSpeed * -1684503157
								+ (Client2.currentTick * -1684503157 + -1684503157 * actor.rotationTarget);
					}

					if ((mask & 1048576) != 0) {
						// The cache is cleared first, so this block replaces all entries. The
						// 131072 block below adds to the existing ones instead.
						actor.cache.clearCache((byte) -105);
						byte[] data = reader.buffer;
						int offset = reader.position;
						reader.position = offset + 1;
						// The count byte is read straight from the backing array after the
						// position is moved past it.
						int count = data[offset] & 0xff;

						for (int i = 0; i < count; ++i) {
							int key = reader.readUnsignedShort();
							int entry = reader.readIntMiddleEndian((byte) 67);
							actor.cache.putValue(key, entry, 304714746);
						}
					}

					if ((mask & 2048) != 0) {
						actor.forceStartX = reader.readIntValue(1984951178);
						// Unlike the other coordinates here, this one is a single signed byte.
						actor.forceStartZ = reader.readByte();
						actor.forceEndX = reader.readMediumInt(736826018);
						actor.forceEndZ = reader.readMediumInt(1643626542);
						actor.forceStartCycle = reader.readUnsignedShortLE((byte) -54) + Client2.currentTick;
						actor.forceEndCycle = reader.readUnsignedShortOffsetLE(1478539457) + Client2.currentTick;
						actor.facing = reader.readUnsignedShortOffset(-1999232161);
						// Start and end arrive relative to the actor's first position and are made
						// absolute here. lockType and the path index then restart the movement.
						actor.forceStartX += actor.pathX[0];
						actor.forceStartZ += actor.pathZ[0];
						actor.forceEndX += actor.pathX[0];
						actor.forceEndZ += actor.pathZ[0];
						actor.lockType = 1;
						actor.pathIndex = 0;
					}

					if ((mask & 4194304) != 0) {
						byte[] data = reader.buffer;
						int offset = reader.position;
						reader.position = offset + 1;
						int count = data[offset] & 0xff;

						for (int i = 0; i < count; ++i) {
							// Java evaluates arguments left to right, so the byte, the int and the
							// bit flag are read in stream order.
							actor.applyOffset(reader.readNegUnsignedByte((short) -28984), reader.readInt(38),
									reader.readBitFlag((byte) 8), -783761378);
						}
					}

					if ((mask & 16777216) != 0) {
						value = reader.readUnsignedShortOffsetLE(1478539457);
						int settings = reader.readInt(38);
						if (value == 65535) {
							value = -1;
						}

						int packed = reader.readUnsignedByteSubtract((byte) 28);
						int rotation = packed & 7;
						int slot = packed >> 3 & 15;
						if (15 == slot) {
							slot = -1;
						}

						boolean flag = 1 == (packed >> 7 & 1);
						actor.setEffect(value, settings, rotation, slot, flag, 2, -1163482569);
					}

					if ((mask & 8388608) != 0) {
						actor.name = reader.readCString(1858696307);
						// An empty name, or one equal to the definition's, is replaced by the
						// definition's own name object.
						if ("".equals(actor.name) || actor.name.equals(actor.definition.name)) {
							actor.name = actor.definition.name;
						}
					}

					if ((mask & 131072) != 0) {
						byte[] data = reader.buffer;
						int offset = reader.position;
						reader.position = offset + 1;
						int count = data[offset] & 0xff;

						for (int i = 0; i < count; ++i) {
							int key = reader.readUnsignedShortOffset(1053667933);
							int entry = reader.readInt(-33);
							actor.cache.putValue(key, entry, 1573935280);
						}
					}

					if ((mask & 2097152) != 0) {
						// Uses secondaryIds for the bone count, different short readers than the
						// 4096 block, and altModelCounter for the key.
						int boneCount = actor.definition.secondaryIds.length;
						int altCount = 0;
						if (actor.definition.recolorFrom != null) {
							altCount = actor.definition.recolorFrom.length;
						}

						int colorCount = 0;
						if (actor.definition.retextureFrom != null) {
							colorCount = actor.definition.retextureFrom.length;
						}

						int modelFlags = reader.readUnsignedByte();
						if ((modelFlags & 1) != 1) {
							int[] bones = null;
							if ((modelFlags & 2) == 2) {
								bones = new int[boneCount];

								for (int i = 0; i < boneCount; ++i) {
									bones[i] = reader.readSmartNullable(1235052657);
								}
							}

							short[] alts = null;
							if ((modelFlags & 4) == 4) {
								alts = new short[altCount];

								for (int i = 0; i < altCount; ++i) {
									alts[i] = (short) reader.readUnsignedShortOffsetLE(1478539457);
								}
							}

							short[] colors = null;
							if (8 == (modelFlags & 8)) {
								colors = new short[colorCount];

								for (int i = 0; i < colorCount; ++i) {
									colors[i] = (short) reader.readUnsignedShortLE((byte) 2);
								}
							}

							long key = (long) id | (long) (actor.altModelCounter++) << 32;
							new ModelData4(key, bones, alts, colors);
						}
					}

					if ((mask & 262144) != 0) {
						actor.combatLevel = reader.readUnsignedShortLE((byte) 16);
						// 65535 falls back to the definition's combat level.
						if (actor.combatLevel == 65535) {
							actor.combatLevel = actor.definition.combatLevel;
						}
					}

					if ((mask & 1) != 0) {
						// The actor is unlinked before its definition changes and re-added to the
						// scene afterwards when flag 23 is set.
						if (actor.definition.hasAmbientSound((byte) 32)) {
							CollisionMap.unlinkEntry(actor, (byte) 7);
						}

						actor.setDefinition(ProfileStore.sharedCache.loadModel(reader.readSmartNullable(1235052657), 384117949), 1598792788);
						// Size and turn speed are taken from the newly set definition, before the
						// scene re-add check.
						actor.setSize(actor.definition.size, -2141370583);
						value = actor.definition.turnRate;
						// Turn rate shifted left by 3, so turn rate 2 gives 16.
						actor.turnSpeed = value << 3;
						if (actor.definition.hasAmbientSound((byte) 23)) {
							LocationDefinition.addToScene(actor.level, actor.pathX[0], actor.pathZ[0], 0, null, actor, null, (byte) 68);
						}
					}

					// Moves on to the next id only after every field of this block has been
					// consumed.
					++index;
					continue;
				}

				return;
			}
		} catch (RuntimeException ex) {
			// Any runtime failure, such as an exhausted buffer or a missing table entry, is
			// rethrown with a label.
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11595) + ')');
		}
	}

}
