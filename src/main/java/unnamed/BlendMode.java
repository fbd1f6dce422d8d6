/*
 * Holds a pair of flags, enabled and extended, in a set of shared static instances, alongside
 * static helpers for several callers: listing the ModeType constants, decoding a script component
 * from a packet buffer, turning an actor toward whatever it interacts with, drawing hover labels
 * for a region's entities, and pushing a value onto a script's int stack. Every method catches
 * RuntimeException and rethrows it through ErrorHelper.wrapException with a StringTable message
 * followed by ')'. The parameter named ignored is never read by any method here.
 */
package unnamed;

public class BlendMode {

	/**
	 * Builds a new array on each call, so callers may change it; it holds the 32 constants in
	 * order, VALUE_0 at index 0 through VALUE_31 at index 31.
	 */
	public static final ModeType[] allValues(int ignored) {
		try {
			return (new ModeType[]{ModeType.VALUE_0, ModeType.VALUE_1, ModeType.VALUE_2, ModeType.VALUE_3, ModeType.VALUE_4, ModeType.VALUE_5, ModeType.VALUE_6, ModeType.VALUE_7, ModeType.VALUE_8, ModeType.VALUE_9, ModeType.VALUE_10, ModeType.VALUE_11, ModeType.VALUE_12, ModeType.VALUE_13, ModeType.VALUE_14, ModeType.VALUE_15, ModeType.VALUE_16, ModeType.VALUE_17, ModeType.VALUE_18, ModeType.VALUE_19, ModeType.VALUE_20, ModeType.VALUE_21, ModeType.VALUE_22, ModeType.VALUE_23, ModeType.VALUE_24, ModeType.VALUE_25, ModeType.VALUE_26, ModeType.VALUE_27, ModeType.VALUE_28, ModeType.VALUE_29, ModeType.VALUE_30, ModeType.VALUE_31});
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17797) + ')');
		}
	}

	public final boolean isExtended(byte ignored) {
		try {
			return this.extended;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10916) + ')');
		}
	}

	final boolean isEnabled(int ignored) {
		try {
			return this.enabled;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17797) + ')');
		}
	}

	/**
	 * The reads must follow this order because each one advances the buffer: the base definition
	 * first, then six nullable smart values. The result copies nine fields from the base and
	 * appends the six values in the order they were read.
	 */
	public static final ScriptComponent decode(PacketBuffer buffer, byte ignored) {
		try {
			ScriptComponent component = WorldUpdater.readUnitDefinition(buffer, -2082890426);
			int firstValue = buffer.readSmartNullable(1235052657);
			int secondValue = buffer.readSmartNullable(1235052657);
			int thirdValue = buffer.readSmartNullable(1235052657);
			int fourthValue = buffer.readSmartNullable(1235052657);
			int fifthValue = buffer.readSmartNullable(1235052657);
			int sixthValue = buffer.readSmartNullable(1235052657);
			return new ScriptComponentData(component.layout, component.handler, component.height, component.y, component.width, component.flags, component.minWidth, component.minHeight, component.x, firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9016) + ')');
		}
	}

	/**
	 * Returns 0 at once when targetType is 0. Otherwise it first faces the interacting actor, then
	 * applies any pending NPC direction or ActorRef tile turn, and finally returns whatever
	 * actor.updateTurning gives.
	 */
	static final int updateRotation(Actor actor, int ignored) {
		try {
			Actor target;
			if (actor.targetType == 0) {
				return 0;
			} else {
				// An interactingIndex of -1 means no target, so the facing step is skipped.
				if (actor.interactingIndex != -1) {
					target = null;
					// Values below 32768 are keys into entityTable. From 32768 up they index actors
					// after the offset is removed, e.g. 32770 reads players[2].
					if (actor.interactingIndex < 32768) {
						ConstantValue entry = (ConstantValue) Client2.entityTable.find((long) actor.interactingIndex);
						if (entry != null) {
							target = (Actor) entry.value;
						}
					} else if (actor.interactingIndex >= 32768) {
						target = Client2.players[actor.interactingIndex - 32768];
					}

					// target stays null when the table has no entry, and then no turn is
					// requested.
					if (target != null) {
						Vector32 delta = Vector32.obtainDifference(actor.getTransform().transform, target.getTransform().transform);
						int deltaX = (int) delta.x;
						int deltaZ = (int) delta.z;
						// A zero delta has no direction, so the current facing is kept. atan2
						// takes deltaX first: deltaX 0 with positive deltaZ gives 0, positive
						// deltaX with zero deltaZ gives pi/2 or 4096, and negative deltaX gives
						// -4096, which the mask turns into 12288.
						if (deltaX != 0 || deltaZ != 0) {
							// 2607.59... is 16384 / (2 * PI): radians to the 14-bit angle unit
							actor.faceDirection((int) (Math.atan2(deltaX, deltaZ) * 2607.5945876176133) & 16383, (byte) 1);
						}
					}
				}

				if (actor instanceof Npc) {
					Npc npc = (Npc) actor;
					// A lastDirection of -1 means none. It is cleared after use so the turn is
					// applied only once.
					if (-1 != npc.lastDirection && (npc.lockType == 0 || npc.lockTimer > 0)) {
						npc.faceDirection(npc.lastDirection, (byte) 1);
						npc.lastDirection = -1;
					}
				} else if (actor instanceof ActorRef) {
					ActorRef actorRef = (ActorRef) actor;
					// A turnX of -1 means no tile target. It is reset to -1 after use, even when
					// the delta is zero.
					if (-1 != actorRef.turnX && (actorRef.lockType == 0 || actorRef.lockTimer > 0)) {
						// The tile target is scaled by 256 into world units and offset by the
						// world position before it is subtracted from the actor's own position.
						Vector32 position = actorRef.getTransform().transform;
						Movement player = Client2.world.getPosition(681479919);
						int deltaX = (int) position.x - (actorRef.turnX * 256 - 256 * player.x - 256 * player.x);
						int deltaZ = (int) position.z - (256 * actorRef.turnY - player.y * 256 - player.y * 256);
						if (deltaX != 0 || deltaZ != 0) {
							actorRef.faceDirection((int) (Math.atan2(deltaX, deltaZ) * 2607.5945876176133) & 16383, (byte) 1);
						}

						actorRef.turnX = -1;
					}
				}

				// Reached on every path except targetType 0, whether or not a turn was requested.
				return actor.updateTurning((short) 6752);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12924) + ')');
		}
	}

	/**
	 * The hover list is cleared even when objects are hidden. Each entry is drawn where it is on
	 * screen; an entry off screen gets the edge marker that points at it instead.
	 */
	static final void processEntities(RasterContext context, NodeRing2 region, int tileX, int tileY, int ignored) {
		try {
			Socket2.pending.clear((byte) 1);
			if (!SceneSettings.hideObjects) {
				ConfigSlot slot = (ConfigSlot) region.peekFirst(1766612795);

				// Walks the ring from peekFirst through next until it returns null; each slot's
				// defaultValue is the key into TileKey.keyCache.
				for (; slot != null; slot = (ConfigSlot) region.next(49146)) {
					ObjectDefinition4 definition = TileKey.keyCache.get(slot.defaultValue, -1838109089);
					// Both checks must pass before drawLabel runs; when canSpawn is false,
					// drawWidgetLabel is not called at all because && short-circuits.
					if (ClampedInt.canSpawn(definition, 1541069402) && DampedValue.drawWidgetLabel(context, slot, definition, tileX, tileY, -1417215477)) {
						ScriptUtil.drawLabel(context, slot, definition, 1387394029);
					}
				}

			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15578) + ')');
		}
	}

	/**
	 * Writes at intSp and then advances it; the stack array's length is the only bound.
	 */
	static final void pushNull(ScriptVm frame, int ignored) {
		try {
			frame.intStack[frame.intSp++] = LocModel.value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19177) + ')');
		}
	}

	BlendMode(boolean enabled, boolean extended) {
		this.enabled = enabled;
		this.extended = extended;
	}

	/**
	 * overrideMode and fullMode are both (true, true); blendOn, solidMode and dataMode are (true,
	 * false); blendOff, plainMode and defaultMode are (false, false). Each is a separate object,
	 * so an identity comparison tells apart modes whose flags match.
	 */
	static BlendMode overrideMode = new BlendMode(true, true);
	public static BlendMode blendOn = new BlendMode(true, false);
	public static BlendMode blendOff = new BlendMode(false, false);
	public static BlendMode solidMode = new BlendMode(true, false);
	static BlendMode fullMode = new BlendMode(true, true);
	boolean extended;
	public static BlendMode plainMode = new BlendMode(false, false);
	public static ResourceCache3 archive;
	static BlendMode dataMode = new BlendMode(true, false);
	public static BlendMode defaultMode = new BlendMode(false, false);
	boolean enabled;
}
