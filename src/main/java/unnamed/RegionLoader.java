/*
 * Reads a child count from a resource cache at construction and holds static handlers for script
 * calls, keyed requests and a bit-packed list of location updates. decodeLocations reads entries
 * from the connection's input buffer and creates or reuses an ActorRef per id. It then moves each
 * ActorRef relative to the local player's first path point.
 */
package unnamed;

public class RegionLoader {

	public int loadedVersion;
	ResourceCache3 source;
	public static DataTable sharedState;

	public RegionLoader(DisplayMode2 engine, CharInfo charInfo, ResourceCache3 cache) {
		// The NodeCache is created and not kept.
		new NodeCache(64);
		this.source = cache;
		this.loadedVersion = this.source.getChildCountOf(
				FieldFormat.current.typeId, -2127064505);
	}

	static final void callTripleArgs(ScriptVm vm, int i) {
		try {
			vm.intSp -= 3;
			int first = vm.intStack[vm.intSp];
			int second = vm.intStack[1 + vm.intSp];
			int third = vm.intStack[2 + vm.intSp];
			// Only the low 16 bits of the first argument pass on; for example, 0x12345 becomes
			// 0x2345.
			TypeFilter.insertChild(vm.script.group, first & 65535, second,
					third, vm.useAlternate, vm, 2022077336);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(17196) + ')');
		}
	}

	static final void decodeLocations(boolean dense, int terminator) {
		try {
			BitReader decoder = Client2.connection.inBuffer;
			while (true) {
				// Fewer than 15 bits cannot hold another id. With terminator 596994841 the method
				// returns without byte alignment; otherwise it breaks out and aligns.
				if (decoder.bitsAfter(Client2.connection.writeIndex, (byte) -70) < 15) {
					if (terminator == 596994841) {
						return;
					}
					break;
				}

				// an id of 32767 ends the list
				int locId = decoder.readBits(15);
				if (32767 == locId) {
					break;
				}

				boolean fresh = false;
				ConstantValue record = (ConstantValue) Client2.entityTable
						.find((long) locId);
				// An unseen id gets a new record, listed in both entityTable and activeList; fresh
				// makes setup run once it is placed.
				if (record == null) {
					ActorRef loc =
						   new ActorRef(
								Client2.world.getRenderer(-1611682495));
					loc.id = locId;
					record = new ConstantValue(loc);
					Client2.entityTable.put(record, locId);
					Client2.activeList[Client2.activeCount++] = record;
					fresh = true;
				}

				ActorRef loc = (ActorRef) record.value;
				// Every decoded id is appended here, whether its record is new or already known.
				Client2.activeNpcIndices[Client2.activeNpcCount++] = locId;
				loc.lastUpdateCycle = Client2.frameCounter;
				// This checks the definition held before the replacement below; the new one is
				// checked again after the move.
				if (loc.definition != null && loc.definition.hasAmbientSound((byte) 88)) {
					CollisionMap.unlinkEntry(loc, (byte) 40);
				}

				// Three bits plus 4, shifted left 11 and masked to 14 bits. For example, 3 gives 7
				// << 11 = 14336, while 4 gives 8 << 11 = 16384, which masks to 0.
				int angle = decoder.readBits(3) + 4 << 11 & 16383;
				// signed deltas: 8 bits when dense, else 5 bits
				int deltaZ;
				if (dense) {
					deltaZ = decoder.readBits(8);
					// For example, 200 becomes -56 in dense mode, and 20 becomes -12 in 5-bit mode
					// below.
					if (deltaZ > 127) {
						deltaZ -= 256;
					}
				} else {
					deltaZ = decoder.readBits(5);
					if (deltaZ > 15) {
						deltaZ -= 32;
					}
				}

				// Field order is angle, deltaZ, definition id, deltaX, level, update flag, jump
				// flag; any reordering would misread every later field.
				loc.setDefinition(ProfileStore.sharedCache
						.loadModel(decoder.readBits(15),
								229452067), 1407104224);
				int deltaX;
				if (dense) {
					deltaX = decoder.readBits(8);
					if (deltaX > 127) {
						deltaX -= 256;
					}
				} else {
					deltaX = decoder.readBits(5);
					if (deltaX > 15) {
						deltaX -= 32;
					}
				}

				int level = decoder.readBits(2);

				if (decoder.readBits(1) == 1) {
					Client2.updateIds[Client2.updateCount++] = locId;
				}

				boolean jump = decoder.readBits(1) == 1;
				loc.setSize(loc.definition.size, -1253182390);
				// The turn rate is multiplied by 8.
				loc.turnSpeed = loc.definition.turnRate << 3;
				// Only new records take the decoded angle; known ones keep their current
				// direction.
				if (fresh) {
					loc.setDirection(angle, true, -2079607043);
				}

				loc.moveTo(level, deltaX + Client2.localPlayer.pathX[0],
						Client2.localPlayer.pathZ[0] + deltaZ, jump, loc.getStance(),
						(byte) 58);
				if (loc.definition.hasAmbientSound((byte) -9)) {
					LocationDefinition.addToScene(
							loc.level, loc.pathX[0],
							loc.pathZ[0], 0, null, loc, null,
							(byte) -66);
				}
			}

			// Aligns to the next byte so that byte reads after the bit list start on a boundary.
			decoder.alignToByte((byte) 38);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(-11566) + ')');
		}
	}

	static final void pushKwValue(ScriptVm vm, int i) {
		try {
			vm.intStack[vm.intSp++] = Platform.getValue((byte) -1);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(13353) + ')');
		}
	}

	public static final void sendRequest20(int id, int ignored) {
		try {
			// Uses the entry cached under key type 20 for this id and refreshes its expiry.
			ScriptOps10.getCachedKey(20, id)
					.updateExpiry(-1607796466);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(12897) + ')');
		}
	}

	static final void sendFlagRequest22(int id, boolean enabled,
			int ignored) {
		try {
			LinkableEntry entry = ScriptOps10
					.getCachedKey(22, id);
			entry.markPending((byte) 61);
			// depth is set after markPending: 1 when enabled, otherwise 0.
			entry.depth = enabled ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(-12080) + ')');
		}
	}
}
