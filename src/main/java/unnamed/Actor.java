/*
 * Holds the shared state and per-tick logic for a world actor built on TileRegion: facing,
 * per-part turning, lean, ground tilt, hitmarks, up to five attached effects, overhead text and an
 * attached component group. Facing works in a 16384-unit circle. faceDirection or setDirection
 * sets targetDirection, updateTurning steps direction toward it and drives turnLean and pitchLean,
 * and rotatePart steps single parts on their own. setEffect fills the five effect slots,
 * buildEffectModels turns them into models[1..5] using partDirections and the tilt from
 * computeTilt, and updateParticles merges the parts' emitters and effectors into one LightConfig.
 * requestGroup only records a group id; hasModel loads it on first use, and the draw and update
 * methods act only once it is loaded.
 */
package unnamed;

public abstract class Actor extends TileRegion {
	static int defaultSpeed = 5;
	public int moveCycle;
	public int moveStartCycle;
	/**
	 * Footprint in tiles. resetState widens the bounds by 256 units per tile beyond the first, and
	 * getStance returns this value.
	 */
	int size = 1;
	public int targetIndex;
	/**
	 * Created in updateParticles once any part has emitters or effectors, and created again after
	 * it reports released.
	 */
	LightConfig particles;
	/**
	 * Angle that updateTurning steps direction toward. faceDirection can leave it below 0 or above
	 * 16383 so that the step takes the shorter way round.
	 */
	public int targetDirection;
	public int animCycle;
	public int currentAnimation;
	public int animDelay;
	static int defaultDelay = 20;
	int tiltZ;
	int tiltHeight;
	public int walkStep;
	/**
	 * Five slots, filled in the constructor and never null. Slot i is built into models[i + 1].
	 */
	public WorldUpdater[] effects;
	public SoundPlayer2 forwardPath;
	public SoundPlayer2 backwardPath;
	/**
	 * The hitmark arrays are parallel and sized NodeHashTable2.defaultValue.count. A slot is busy
	 * while hitmarkCycles holds a value above the current cycle.
	 */
	public int[] hitmarkDamages;
	public int[] hitmarkCycles;
	public int[] hitmarkExtras;
	/**
	 * Six entries. buildEffectModels writes only indexes 1 to 5.
	 */
	public Renderer2[] models;
	public int[] hitmarkSoakDamages;
	public DampedValue direction;
	/**
	 * Current angle of each part, where -1 means the part follows the body. rotatePart creates it
	 * on demand and sets it to null once every part is back to -1.
	 */
	public int[] partDirections;
	public int[] targetIds;
	public int lastUpdateCycle;
	public int lastTick;
	int lastRenderCycle;
	public int lockType;
	public int lockTimer;
	public int turnX;
	public int turnY;
	/**
	 * -32768 means unset: getHeightAt then gives 0 and getNegHeight falls back to 200.
	 */
	int heightOverride = -32768;
	public int interactingIndex;
	public int[] pathZ;
	/**
	 * Target angle per part, or -1 for none. setPartDirections rebuilds it from bit masks.
	 */
	public int[] partTargetDirections;
	public int[] colorOverrides;
	public boolean hidden;
	public int idleCycles;
	public int moveSpeed;
	int tiltX;
	public int forceStartX;
	public int forceStartZ;
	public int forceEndX;
	public int forceEndZ;
	public int[] hitmarkTypes;
	public int forceStartCycle;
	public int forceEndCycle;
	public int standAnimation;
	public int walkAnimation;
	/**
	 * Id recorded by requestGroup, or -1. hasModel loads it into group and groupId on demand.
	 */
	int requestedGroupId;
	public byte forceDirection;
	public byte turnFlag;
	public byte[] pathTypes;
	public DampedValue pitchLean;
	public OverlaySprite[] boneOverlays;
	public DampedValue turnLean;
	public int turnTicks;
	public int turnSpeed;
	int rotationSpeed;
	int facingMode;
	boolean flipped;
	int rotationTarget;
	int nextRotateTime;
	public int messageCycle;
	public byte messageColour;
	Overlay overlay;
	public boolean forceMoveActive;
	public int walkCycle;
	public int[] pathX;
	int pathIndex;
	public boolean visible = true;
	public int walkOffsetX;
	public int walkDistance;
	public int walkOffsetZ;
	public int[] hitmarkSoakTypes;
	boolean particlesActive;
	boolean drawnOnTop;
	public byte stepDirection;
	/**
	 * Loaded group for groupId. It is null whenever groupId is -1.
	 */
	public EntityGroup group;
	public int groupId;
	/**
	 * Round-robin cursor for addHitmark when it picks an expired slot.
	 */
	byte nextHitmarkSlot;
	public int tintHue;
	public int tintSaturation;
	public int tintLightness;
	public byte tintAmount;
	public int tintStart;
	public int tintEnd;
	public int spawnSlot;
	public int order;
	
	/**
	 * Draws through Client2.drawGroup only when hasModel can load the requested group, so nothing
	 * is drawn while no group is requested or its load returns null.
	 */
	public final void drawGroupLayer(int componentId, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int dummy) {
		try {
			if (hasModel(-1427124632)) {
				Client2.drawGroup(group, group.getActiveArray((byte) 20), -1, componentId, x, y, width, height, clipX, clipY, clipWidth);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13426) + ')');
		}
	}
	
	@Override
	final boolean isReady(byte dummy) {
		return false;
	}
	
	final void applyFrame(Frame2 frame) {
		this.transform.offset.copyFrom(frame);
	}
	
	/**
	 * Picks a target along the shorter arc. The difference is masked into 0..16383, and values
	 * above 8192 go the negative way. Example: current 100 and angle 16000 give delta 15900, so
	 * the target is 100 - 484 = -384. Current 16000 and angle 100 give delta 484, so the target is
	 * 16484. Nothing changes when both heightScale and turnSpeed are zero.
	 */
	public final void faceDirection(int angle, byte dummy) {
		try {
			if (getConfig(654212117).heightScale != 0 || turnSpeed != 0) {
				direction.wrapCurrent((byte) 67);
				int delta = angle - direction.current & 16383;
				if (delta > 8192) {
					targetDirection = direction.current - (16384 - delta);
				} else {
					targetDirection = direction.current + delta;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12905) + ')');
		}
	}
	
	/**
	 * Snaps both the target and the current angle at once, masked into 0..16383, with no stepping.
	 * force applies it even when heightScale and turnSpeed are both zero.
	 */
	public final void setDirection(int angle, boolean force, int dummy) {
		try {
			ObjectDefinition3 config = getConfig(-124866780);
			if (force || config.heightScale != 0 || turnSpeed != 0) {
				targetDirection = angle & 16383;
				direction.setValue(targetDirection, -1986657311);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24677) + ')');
		}
	}
	
	/**
	 * Hands the slot back to EntityLookup and clears both group fields. It does nothing when no
	 * group is loaded.
	 */
	private final void releaseGroup(byte dummy) {
		try {
			if (-1 != groupId) {
				EntityLookup.releaseSlot(groupId, -1417106299);
				group = null;
				groupId = -1;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21544) + ')');
		}
	}
	
	/**
	 * Moves one part by at most step units toward target and returns true once it is there. A
	 * target of -1 sends the part back toward the body's current direction. step is 256 unless
	 * config.modelOffsets gives a positive value for the part. Example with step 256, from 1000
	 * toward 1600: 1256 then 1512, each returning false, and then the remaining 88 fits so it
	 * lands on 1600. From 16300 toward 100 the delta is -16200, which is at most -8192, so it
	 * steps forward to 172 and then lands on 100.
	 */
	public final boolean rotatePart(int part, int target, byte dummy) {
		try {
			if (partDirections == null) {
				if (-1 == target) {
					return true;
				}
				// The array is created only when a real target arrives. Each entry starts at -1 so
				// the untouched parts keep following the body.
				partDirections = new int[SkinTable.current.slotTypes.length];
				for (int index = 0; index < SkinTable.current.slotTypes.length; ++index) {
					partDirections[index] = -1;
				}
			}
			ObjectDefinition3 config = getConfig(-401641714);
			int step = 256;
			if (config.modelOffsets != null && config.modelOffsets[part] > 0) {
				step = config.modelOffsets[part];
			}
			if (-1 == target) {
				if (partDirections[part] == -1) {
					return true;
				}
				int current = direction.getCurrent((byte) 0);
				int partDirection = partDirections[part];
				int delta = current - partDirection;
				// The part is close enough to the body, so it is released. The whole array is
				// dropped only when no other part is still turned.
				if (delta >= -step && delta <= step) {
					partDirections[part] = -1;
					for (int index = 0; index < SkinTable.current.slotTypes.length; ++index) {
						if (partDirections[index] != -1) {
							return true;
						}
					}
					partDirections = null;
					return true;
				}
				// A positive delta up to 8192, or a delta of -8192 or less that wraps round, steps
				// forward. Anything else steps backward. The mask keeps the result inside
				// 0..16383.
				if (delta > 0 && delta <= 8192 || delta <= -8192) {
					partDirections[part] = partDirection + step & 16383;
					return false;
				}
				partDirections[part] = partDirection - step & 16383;
				return false;
			}
			if (-1 == partDirections[part]) {
				partDirections[part] = direction.getCurrent((byte) 0);
			}
			int partDirection = partDirections[part];
			int delta = target - partDirection;
			if (delta >= -step && delta <= step) {
				partDirections[part] = target;
				return true;
			}
			if (delta > 0 && delta <= 8192 || delta <= -8192) {
				partDirections[part] = step + partDirection & 16383;
			} else {
				partDirections[part] = partDirection - step & 16383;
			}
			return false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12931) + ')');
		}
	}
	
	/**
	 * Puts effectId into one of the five slots, or clears the slot when effectId is -1. When a
	 * different effect is already playing, the new one replaces it only if its sequence contrast
	 * is at least as high as the current one's.
	 */
	public final void setEffect(int effectId, int heightAndDelay, int rotation, int partIndex, boolean fromStart, int slot, int dummy) {
		try {
			WorldUpdater effect = effects[slot];
			int currentId = effect.activeSlot;
			if (effectId != -1 && currentId != -1) {
				// If the same effect is already in the slot, replaceMode 0 leaves it playing and 2
				// leaves it playing with its loop count cleared. Any other mode falls through and sets
				// it again.
				if (currentId == effectId) {
					FrameSet definition = ScriptNode.scriptRegistry.loadModelById(effectId, -1791372939);
					if (definition.valid && definition.frameId != -1) {
						int replaceMode = WeakCache.activeScene.getObject(definition.frameId, (byte) -43).clipType;
						if (replaceMode == 0) {
							return;
						}
						if (2 == replaceMode) {
							effect.decoder.clearLoopCount(1476401100);
							return;
						}
					}
				} else {
					FrameSet definition = ScriptNode.scriptRegistry.loadModelById(effectId, -1699460112);
					FrameSet currentDefinition = ScriptNode.scriptRegistry.loadModelById(currentId, -1865033182);
					if (definition.frameId != -1 && currentDefinition.frameId != -1) {
						LocationDefinition sequence = WeakCache.activeScene.getObject(definition.frameId, (byte) 50);
						LocationDefinition currentSequence = WeakCache.activeScene.getObject(currentDefinition.frameId, (byte) -13);
						if (sequence.contrast < currentSequence.contrast) {
							return;
						}
					}
				}
			}
			// Play mode: 0 by default, 2 when the definition is not valid, and 1 when fromStart is
			// set, which overrides 2.
			int mode = 0;
			if (effectId != -1 && !ScriptNode.scriptRegistry.loadModelById(effectId, -2139980686).valid) {
				mode = 2;
			}
			if (-1 != effectId && fromStart) {
				mode = 1;
			}
			effect.activeSlot = effectId;
			effect.partIndex = partIndex;
			// The high 16 bits carry the height, and the arithmetic shift keeps its sign. The low
			// 16 bits go to playWithFlags. Example: 0x00640005 gives height 100 and 5.
			effect.height = heightAndDelay >> 16;
			effect.rotation = rotation;
			// A cleared slot passes -1 as the frame id so the decoder stops as well.
			effect.decoder.playWithFlags(-1 != effectId ? ScriptNode.scriptRegistry.loadModelById(effectId, -2144045629).frameId : -1, heightAndDelay & 0xFFFF, mode, false, (byte) 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12777) + ')');
		}
	}
	
	public final void resetWalk(int dummy) {
		try {
			walkCycle = 0;
			walkDistance = 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12893) + ')');
		}
	}
	
	/**
	 * Stores one hitmark in the parallel arrays. It takes an expired slot if one exists. Otherwise
	 * it replaces a slot by the type's priority: -1 drops the hitmark, 0 replaces the slot that
	 * expires first, and 1 replaces the smallest damage only when that damage is below the new
	 * one. Any other priority overwrites slot 0. The slot then stays busy until cycle plus the
	 * definition's lightScale plus duration, for example 100 + 10 + 30 = 140.
	 */
	public final void addHitmark(int type, int damage, int soakType, int soakDamage, int cycle, int duration, int extra, byte dummy) {
		try {
			// Despite the names, allActive stays true only when every slot has expired, and
			// noneFree stays true only when every slot is still busy.
			boolean allActive = true;
			boolean noneFree = true;
			for (int index = 0; index < NodeHashTable2.defaultValue.count; ++index) {
				if (hitmarkCycles[index] > cycle) {
					allActive = false;
				} else {
					noneFree = false;
				}
			}
			int chosen = -1;
			int priority = -1;
			int extraDuration = 0;
			// A negative type loads no definition, so its priority stays -1 and it is dropped when
			// every slot is busy.
			if (type >= 0) {
				EntityDefinition definition = ResourceArchive.sharedCache.getEntry(type, -1682094753);
				priority = definition.priority;
				extraDuration = definition.lightScale;
			}
			if (noneFree) {
				if (priority == -1) {
					return;
				}
				chosen = 0;
				int lowest = 0;
				if (priority == 0) {
					lowest = hitmarkCycles[0];
				} else if (priority == 1) {
					lowest = hitmarkDamages[0];
				}
				for (int index = 1; index < NodeHashTable2.defaultValue.count; ++index) {
					if (priority == 0) {
						if (hitmarkCycles[index] < lowest) {
							chosen = index;
							lowest = hitmarkCycles[index];
						}
					} else if (1 == priority && hitmarkDamages[index] < lowest) {
						chosen = index;
						lowest = hitmarkDamages[index];
					}
				}
				if (priority == 1 && lowest >= damage) {
					return;
				}
			} else {
				if (allActive) {
					// When every slot has expired, the cursor restarts at 0 so new hitmarks fill
					// from the first slot.
					this.nextHitmarkSlot = 0;
				}
				// Scans from the cursor, which moves past every slot it checks. Example with 4
				// slots and the cursor at 2: slot 2 is busy and slot 3 is free, so 3 is chosen and
				// the cursor wraps to 0.
				for (int attempt = 0; attempt < NodeHashTable2.defaultValue.count; ++attempt) {
					byte slot = this.nextHitmarkSlot;
					this.nextHitmarkSlot = (byte) ((this.nextHitmarkSlot + 1) % NodeHashTable2.defaultValue.count);
					if (hitmarkCycles[slot] <= cycle) {
						chosen = slot;
						break;
					}
				}
			}
			if (chosen >= 0) {
				hitmarkTypes[chosen] = type;
				hitmarkDamages[chosen] = damage;
				hitmarkSoakTypes[chosen] = soakType;
				hitmarkSoakDamages[chosen] = soakDamage;
				hitmarkCycles[chosen] = duration + (cycle + extraDuration);
				hitmarkExtras[chosen] = extra;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12829) + ')');
		}
	}
	
	@Override
	public int getNegHeight(byte dummy) {
		try {
			ObjectDefinition3 config = getConfig(219719478);
			int height;
			if (config.fixedHeight != -1) {
				height = config.fixedHeight;
			} else if (-32768 == heightOverride) {
				height = 200;
			} else {
				height = -heightOverride;
			}
			Transform transform = getTransform();
			// Shifting by 9 turns world units into tile indexes at 512 units per tile, so x 1536
			// is tile 3.
			int tileX = (int) transform.transform.x >> 9;
			int tileZ = (int) transform.transform.z >> 9;
			// Tiles on the outer border of the scene, and positions without level data, skip the
			// tile lookup.
			if (levelData == null || tileX < 1 || tileZ < 1 || tileX > Client2.world.getSceneWidth(-2008930035) - 1 || tileZ > Client2.world.getSceneHeight(-33342416) - 1) {
				return height;
			}
			UiComponent tile = levelData.tiles[plane][tileX][tileZ];
			if (tile == null || tile.scrollPosition == null) {
				return height;
			}
			return height + tile.scrollPosition.height;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6796) + ')');
		}
	}
	
	public final void setSize(int size, int dummy) {
		try {
			this.size = size;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24695) + ')');
		}
	}
	
	public int getStance() {
		try {
			return size;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9939) + ')');
		}
	}
	
	@Override
	public final void resetState(int dummy) {
		try {
			int radius = (size - 1 << 8) + 240;
			Vector32 position = getTransform().transform;
			minRow = (short) ((int) position.x - radius >> 9);
			minCol = (short) ((int) position.z - radius >> 9);
			maxRow = (short) ((int) position.x + radius >> 9);
			maxCol = (short) ((int) position.z + radius >> 9);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23700) + ')');
		}
	}
	
	/**
	 * Leans the model about the point half its minimum Y away. It moves that point to the origin,
	 * applies the roll through setYaw and the pitch through setPitch, then moves it back. With no
	 * roll and no pitch the model is left untouched.
	 */
	final void applyTilt(Renderer2 model, int dummy) {
		try {
			int roll = turnLean.current;
			int pitch = pitchLean.current;
			if (roll != 0 || pitch != 0) {
				int halfHeight = model.getMinY() / 2;
				model.translate(0, -halfHeight, 0);
				model.setYaw(roll & 16383);
				model.setPitch(pitch & 16383);
				model.translate(0, halfHeight, 0);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14708) + ')');
		}
	}
	
	/**
	 * Builds models[slot + 1] for each effect slot. Slots 0 to 4 use attach points 2, 5, 1, 7 and
	 * 8. A slot that is empty or whose decoder reports a delay gets null.
	 */
	final void buildEffectModels(RasterContext context, ObjectDefinition3 config, int flags, int x, int z, int orientation, int dummy) {
		try {
			for (int slot = 0; slot < effects.length; ++slot) {
				int attachPoint = 0;
				if (slot == 0) {
					attachPoint = 2;
				} else if (1 == slot) {
					attachPoint = 5;
				} else if (slot == 2) {
					attachPoint = 1;
				} else if (3 == slot) {
					attachPoint = 7;
				} else if (4 == slot) {
					attachPoint = 8;
				}
				WorldUpdater effect = effects[slot];
				if (-1 != effect.activeSlot && !effect.decoder.hasDelay(-65534)) {
					FrameSet definition = ScriptNode.scriptRegistry.loadModelById(effect.activeSlot, -2040253952);
					int modelFlags = flags;
					// Rotation, height and a part index each OR extra bits into the build flags
					// before the model is made.
					if (effect.rotation != 0) {
						modelFlags |= 5;
					}
					if (effect.height != 0) {
						modelFlags |= 2;
					}
					if (effect.partIndex >= 0) {
						modelFlags |= 7;
					}
					// Effects tied to a part that has a model transform are placed at that part's
					// offset. All others go through buildTiltedModel with the ground tilt from
					// computeTilt.
					if (effect.partIndex >= 0 && config.modelTransforms != null && config.modelTransforms[effect.partIndex] != null) {
						Renderer2 model = definition.buildModel(context, modelFlags, 0, effect.decoder, (byte) attachPoint, 2124203678);
						models[slot + 1] = model;
						if (model != null) {
							int offsetX = 0;
							int offsetY = 0;
							int offsetZ = 0;
							if (config.modelTransforms != null && config.modelTransforms[effect.partIndex] != null) {
								offsetX += config.modelTransforms[effect.partIndex][0];
								offsetY += config.modelTransforms[effect.partIndex][1];
								offsetZ += config.modelTransforms[effect.partIndex][2];
							}
							if (config.vertexGroups != null && config.vertexGroups[effect.partIndex] != null) {
								offsetX += config.vertexGroups[effect.partIndex][0];
								offsetY += config.vertexGroups[effect.partIndex][1];
								offsetZ += config.vertexGroups[effect.partIndex][2];
							}
							if (offsetZ != 0 || offsetX != 0) {
								int partDirection = orientation;
								if (partDirections != null && partDirections[effect.partIndex] != -1) {
									partDirection = partDirections[effect.partIndex];
								}
								// 2048 is an eighth of the 16384-unit circle. The offset turns by
								// the part's angle plus the effect rotation, relative to the model
								// orientation. Products are shifted right by 14 to remove the
								// table scale.
								int rotation = partDirection + 2048 * effect.rotation - orientation & 16383;
								if (rotation != 0) {
									model.setStretch(rotation);
								}
								int sin = TrigTable.sine[rotation];
								int cos = TrigTable.cosine[rotation];
								int rotatedX = cos * offsetX + offsetZ * sin >> 14;
								offsetZ = cos * offsetZ - sin * offsetX >> 14;
								offsetX = rotatedX;
							}
							model.translate(offsetX, offsetY, offsetZ);
							if (effect.height != 0) {
								// The height goes up by four units per step. Height 100 moves the
								// model by -400 on Y.
								model.translate(0, -effect.height << 2, 0);
							}
						}
					} else {
						Renderer2 model = definition.buildTiltedModel(context, modelFlags, 2048 * effect.rotation, tiltX, tiltZ, tiltHeight, effect.decoder, (byte) attachPoint, 1158820469);
						models[1 + slot] = model;
						if (model != null && effect.height != 0) {
							model.translate(0, -effect.height << 2, 0);
						}
					}
				} else {
					this.models[1 + slot] = null;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14741) + ')');
		}
	}
	
	/**
	 * Finds the ground lean under a width by length rectangle rotated by angle about the actor.
	 * IntCache2.getMovementFlags gives a value at each corner, and those values are used as
	 * heights. Each edge keeps the lower of its two corners, and atan2 of the back minus front (or
	 * left minus right) over the length (or width) becomes a 16384-unit angle. 2607.59 is 16384 /
	 * 2π.
	 */
	final void computeTilt(int angle, int width, int length, int maxTiltX, int maxTiltZ, int dummy) {
		try {
			Vector32 position = getTransform().transform;
			// Centre tile from the bounds set by resetState.
			int centerX = maxRow + minRow >> 1;
			int centerZ = minCol + maxCol >> 1;
			int sin = TrigTable.sine[angle];
			int cos = TrigTable.cosine[angle];
			int backLeftX = -width / 2;
			int backLeftZ = -length / 2;
			int backLeft = IntCache2.getMovementFlags((backLeftX * cos + sin * backLeftZ >> 14) + (int) position.x, (int) position.z + (cos * backLeftZ - sin * backLeftX >> 14), centerX, centerZ, plane, (byte) 13);
			int backRightX = width / 2;
			int backRightZ = -length / 2;
			int backRight = IntCache2.getMovementFlags((backRightX * cos + sin * backRightZ >> 14) + (int) position.x, (int) position.z + (backRightZ * cos - backRightX * sin >> 14), centerX, centerZ, plane, (byte) -9);
			int frontLeftX = -width / 2;
			int frontLeftZ = length / 2;
			int frontLeft = IntCache2.getMovementFlags((int) position.x + (frontLeftX * cos + frontLeftZ * sin >> 14), (cos * frontLeftZ - sin * frontLeftX >> 14) + (int) position.z, centerX, centerZ, plane, (byte) 105);
			int frontRightX = width / 2;
			int frontRightZ = length / 2;
			int frontRight = IntCache2.getMovementFlags((cos * frontRightX + sin * frontRightZ >> 14) + (int) position.x, (frontRightZ * cos - sin * frontRightX >> 14) + (int) position.z, centerX, centerZ, plane, (byte) 97);
			int back = backLeft < backRight ? backLeft : backRight;
			int front = frontLeft < frontRight ? frontLeft : frontRight;
			int right = backRight < frontRight ? backRight : frontRight;
			int left = backLeft < frontLeft ? backLeft : frontLeft;
			tiltX = (int) (Math.atan2(back - front, length) * 2607.5945876176133) & 16383;
			tiltZ = (int) (Math.atan2(left - right, width) * 2607.5945876176133) & 16383;
			// Holds the tilt within plus or minus maxTiltX, where 0 means no limit. With a limit
			// of 512, a tilt of 1000 becomes 512 and a tilt of 15000 becomes 15872.
			if (tiltX != 0 && maxTiltX != 0) {
				int lowerLimit = 16384 - maxTiltX;
				if (tiltX > 8192) {
					if (tiltX < lowerLimit) {
						tiltX = lowerLimit;
					}
				} else if (tiltX > maxTiltX) {
					tiltX = maxTiltX;
				}
			}
			if (tiltZ != 0 && maxTiltZ != 0) {
				int lowerLimit = 16384 - maxTiltZ;
				if (tiltZ > 8192) {
					if (tiltZ < lowerLimit) {
						tiltZ = lowerLimit;
					}
				} else if (tiltZ > maxTiltZ) {
					tiltZ = maxTiltZ;
				}
			}
			// Uses the lower of the two diagonal corner sums, halved, as a height relative to the
			// actor's Y.
			tiltHeight = backLeft + frontRight;
			if (backRight + frontLeft < tiltHeight) {
				tiltHeight = backRight + frontLeft;
			}
			tiltHeight = (tiltHeight >> 1) - (int) position.y;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14722) + ')');
		}
	}
	
	/**
	 * Uses the definition id from the subclass's lookupDefinition. An id of -1 gives
	 * ArchiveCache.defaultEntry instead of a load.
	 */
	public final ObjectDefinition3 getConfig(int dummy) {
		try {
			int definitionId = lookupDefinition(-40678538);
			if (-1 == definitionId) {
				return ArchiveCache.defaultEntry;
			}
			return ObjectSpawn.archiveCache.loadEntry(definitionId, (byte) 11);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6816) + ')');
		}
	}
	
	public abstract int computeHeight(byte dummy);
	
	/**
	 * Counts the overlay down once per call and drops its text when the count reaches exactly 0.
	 */
	public final void tickOverlay(int dummy) {
		try {
			if (overlay != null && overlay.text != null) {
				overlay.remaining--;
				if (overlay.remaining == 0) {
					overlay.text = null;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13010) + ')');
		}
	}
	
	public abstract boolean isActive(byte dummy);
	
	/**
	 * Reuses a single Overlay per actor. remaining starts at fadeIn, so fadeIn sets how many
	 * tickOverlay calls pass before the text is cleared.
	 */
	public final void showOverlay(String text, int startTime, int duration, int fadeIn, byte dummy) {
		try {
			if (null == overlay) {
				overlay = new Overlay();
			}
			overlay.text = text;
			overlay.startTime = startTime;
			overlay.duration = duration;
			overlay.fadeIn = fadeIn;
			overlay.remaining = fadeIn;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12792) + ')');
		}
	}
	
	public final void requestGroup(int id, int dummy) {
		try {
			// Only the id is recorded here; the group is loaded lazily through hasModel. A loaded
			// group is released when it is not the one now requested.
			if (groupId != id) {
				releaseGroup((byte) -65);
			}
			requestedGroupId = id;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21536) + ')');
		}
	}
	
	abstract int lookupDefinition(int dummy);
	
	/**
	 * Returns true at once when id is already loaded. A null result from ByteUnpacker.load means
	 * not loaded yet, and the caller can retry on a later call. startScripts runs once per
	 * successful load.
	 */
	private final boolean loadGroup(int id, int dummy) {
		try {
			if (groupId == id) {
				return true;
			}
			group = ByteUnpacker.load(id, null, null, true, (byte) 3);
			if (group == null) {
				return false;
			}
			groupId = id;
			WorldUpdater.startScripts(group.baseArray, -1178956884);
			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11841) + ')');
		}
	}
	
	@Override
	public final int getHeightAt(int dummy) {
		try {
			if (-32768 == heightOverride) {
				return 0;
			}
			return heightOverride;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8432) + ')');
		}
	}
	
	public abstract Overlay getOverlay(int dummy);
	
	/**
	 * True only when a group has been requested and is now loaded. This is where a requested group
	 * is first loaded.
	 */
	private final boolean hasModel(int dummy) {
		try {
			if (requestedGroupId == -1) {
				return false;
			}
			return loadGroup(requestedGroupId, -1999241902);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11833) + ')');
		}
	}
	
	/**
	 * When the group is not loaded, it sets redraw flags instead: all 113 for componentId -1,
	 * otherwise only that component's flag.
	 */
	public final void drawGroupComponents(int componentId, int x, int y, int width, int height, int clipX, int clipY, byte dummy) {
		try {
			if (!hasModel(-377564191)) {
				if (-1 == componentId) {
					for (int index = 0; index < 113; ++index) {
						Client2.redrawFlags[index] = true;
					}
					return;
				}
				Client2.redrawFlags[componentId] = true;
			} else {
				ComponentView.drawComponents(group.getActiveArray((byte) -37), -1, x, y, width, height, clipX, clipY, componentId, false, (byte) 0);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15195) + ')');
		}
	}
	
	public final void updateGroup(int x, int y, boolean flag, int dummy) {
		try {
			if (hasModel(-551216163)) {
				ClientHelpers.updateEntities(group.baseArray, -1, x, y, flag, (short) -1055);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11825) + ')');
		}
	}
	
	@Override
	final boolean hasFlagShort(short dummy) {
		try {
			return drawnOnTop;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23651) + ')');
		}
	}
	
	/**
	 * pathLength sets the size of the three path arrays. The hitmark arrays follow
	 * NodeHashTable2.defaultValue.count, and the part array follows
	 * SkinTable.current.slotTypes.length. It also sets the -1 sentinels that group and animation
	 * logic test for.
	 */
	Actor(CollisionGrid region, int pathLength) {
		super(region, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, (byte) 0);
		animCycle = 0;
		currentAnimation = -1;
		animDelay = 0;
		pathIndex = 0;
		nextHitmarkSlot = 0;
		hitmarkTypes = new int[NodeHashTable2.defaultValue.count];
		hitmarkDamages = new int[NodeHashTable2.defaultValue.count];
		hitmarkCycles = new int[NodeHashTable2.defaultValue.count];
		hitmarkExtras = new int[NodeHashTable2.defaultValue.count];
		hitmarkSoakTypes = new int[NodeHashTable2.defaultValue.count];
		hitmarkSoakDamages = new int[NodeHashTable2.defaultValue.count];
		messageCycle = -1000;
		lastUpdateCycle = 875976968;
		forceMoveActive = false;
		interactingIndex = -1;
		colorOverrides = null;
		hidden = false;
		forwardPath = new ActorSoundPlayer(this, false);
		backwardPath = new ActorSoundPlayer(this, false);
		standAnimation = -1;
		walkAnimation = -1;
		stepDirection = 0;
		walkStep = 0;
		turnTicks = 0;
		turnSpeed = 256;
		direction = new DampedValue();
		turnLean = new DampedValue();
		pitchLean = new DampedValue();
		walkCycle = 0;
		walkOffsetX = 0;
		walkDistance = 0;
		walkOffsetZ = 0;
		particlesActive = false;
		drawnOnTop = false;
		groupId = -1;
		requestedGroupId = -1;
		pathX = new int[pathLength];
		pathZ = new int[pathLength];
		pathTypes = new byte[pathLength];
		models = new Renderer2[6];
		effects = new WorldUpdater[5];
		for (int index = 0; index < 5; ++index) {
			effects[index] = new WorldUpdater(this);
		}
		boneOverlays = new OverlaySprite[SkinTable.current.slotTypes.length];
	}
	
	/**
	 * With refreshOnly set, only an existing LightConfig is refreshed. Otherwise each non-null
	 * part gets the lighting source and gives up its emitters and effectors. These are joined in
	 * part order, so parts with 3 and 2 emitters give a 5-entry array. When exactly one part has
	 * them, that part's array is used as it is. Bounds are pushed to any LightConfig either way.
	 */
	final void updateParticles(RasterContext context, Renderer2[] parts, AffineMatrix lighting, boolean refreshOnly, int dummy) {
		try {
			if (!refreshOnly) {
				int emitterCount = 0;
				int emitterSources = 0;
				int effectorCount = 0;
				int effectorSources = 0;
				int lastEmitterSource = -1;
				int lastEffectorSource = -1;
				ObjectPlacement[][] emitters = new ObjectPlacement[parts.length][];
				Billboard[][] effectors = new Billboard[parts.length][];
				for (int index = 0; index < parts.length; ++index) {
					if (parts[index] != null) {
						parts[index].setSource(lighting);
						emitters[index] = parts[index].getFaces();
						effectors[index] = parts[index].getCells();
						if (emitters[index] != null) {
							lastEmitterSource = index;
							emitterSources++;
							emitterCount += emitters[index].length;
						}
						if (effectors[index] != null) {
							lastEffectorSource = index;
							effectorSources++;
							effectorCount += effectors[index].length;
						}
					}
				}
				if ((particles == null || particles.released) && (emitterSources > 0 || effectorSources > 0)) {
					particles = LightConfig.create(Client2.renderTime, true);
				}
				if (particles != null) {
					ObjectPlacement[] allEmitters;
					if (emitterSources != 1) {
						allEmitters = new ObjectPlacement[emitterCount];
						int offset = 0;
						for (int index = 0; index < parts.length; ++index) {
							if (emitters[index] != null) {
								System.arraycopy(emitters[index], 0, allEmitters, offset, emitters[index].length);
								offset += emitters[index].length;
							}
						}
					} else {
						allEmitters = emitters[lastEmitterSource];
					}
					Billboard[] allEffectors;
					if (effectorSources != 1) {
						allEffectors = new Billboard[effectorCount];
						int offset = 0;
						for (int index = 0; index < parts.length; ++index) {
							if (effectors[index] != null) {
								System.arraycopy(effectors[index], 0, allEffectors, offset, effectors[index].length);
								offset += effectors[index].length;
							}
						}
					} else {
						allEffectors = effectors[lastEffectorSource];
					}
					particles.update(context, Client2.renderTime, allEmitters, allEffectors, false);
					particlesActive = true;
				}
			} else if (particles != null) {
				particles.refresh(Client2.renderTime);
			}
			if (particles != null) {
				particles.setBounds(plane, minRow, maxRow, minCol, maxCol);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14770) + ')');
		}
	}
	
	/**
	 * Moves direction one step toward targetDirection using heightScale and turnLimit when
	 * heightScale is nonzero, otherwise turnSpeed for both, and returns how far it moved.
	 * turnTicks counts consecutive moving calls. A call with no movement resets the count and
	 * snaps direction onto the target.
	 */
	public final int updateTurning(short dummy) {
		try {
			ObjectDefinition3 config = getConfig(80856829);
			int previous = direction.current;
			boolean turning;
			if (config.heightScale != 0) {
				turning = direction.stepToward(targetDirection, config.heightScale, config.turnLimit, (byte) -24);
			} else {
				turning = direction.stepToward(targetDirection, turnSpeed, turnSpeed, (byte) -44);
			}
			int turned = direction.current - previous;
			if (turned != 0) {
				turnTicks++;
			} else {
				turnTicks = 0;
				direction.setValue(targetDirection, -43132362);
			}
			// While stepToward reports turning, roll leans toward plus or minus rollTarget by the
			// sign of the turn, and pitch toward pitchTarget. Otherwise both ease back to 0, or
			// jump there when their speed is 0.
			if (turning) {
				if (config.rollSpeed != 0) {
					if (turned > 0) {
						turnLean.stepToward(config.rollTarget, config.rollSpeed, config.rollLimit, (byte) -96);
					} else {
						turnLean.stepToward(-config.rollTarget, config.rollSpeed, config.rollLimit, (byte) -111);
					}
				}
				if (config.pitchSpeed != 0) {
					pitchLean.stepToward(config.pitchTarget, config.pitchSpeed, config.pitchLimit, (byte) -37);
				}
			} else {
				if (config.rollSpeed != 0) {
					turnLean.stepToward(0, config.rollSpeed, config.rollLimit, (byte) -2);
				} else {
					turnLean.setValue(0, -1696263872);
				}
				if (config.pitchSpeed != 0) {
					pitchLean.stepToward(0, config.pitchSpeed, config.pitchLimit, (byte) -85);
				} else {
					pitchLean.setValue(0, -146971224);
				}
			}
			return turned;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12917) + ')');
		}
	}
	
	/**
	 * Uses a path length of 10.
	 */
	Actor(CollisionGrid region) {
		this(region, 10);
	}
	
	/**
	 * A null directions array clears all part targets. Otherwise the array is created once and
	 * every entry reset to -1 before the masks are applied. A later entry wins when two masks
	 * share a bit. Example: mask 0b101 with direction 4096 sets parts 0 and 2. partMasks needs at
	 * least as many entries as directions.
	 */
	public final void setPartDirections(int[] directions, int[] partMasks, int dummy) {
		try {
			if (partTargetDirections == null && directions != null) {
				partTargetDirections = new int[SkinTable.current.slotTypes.length];
			} else if (directions == null) {
				partTargetDirections = null;
				return;
			}
			for (int index = 0; index < partTargetDirections.length; ++index) {
				partTargetDirections[index] = -1;
			}
			// each bit of a mask selects a part that takes the matching direction
			for (int index = 0; index < directions.length; ++index) {
				int mask = partMasks[index];
				int part = 0;
				while (part < partTargetDirections.length) {
					if ((mask & 1) != 0) {
						partTargetDirections[part] = directions[index];
					}
					part++;
					mask >>= 1;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12024) + ')');
		}
	}
}
