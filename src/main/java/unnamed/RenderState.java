/*
 * Decodes a per-group tint record against a ScriptChunk's typeCodes. The record is a version byte,
 * two skipped bytes, a group count, one mask byte per group, and then the values those masks
 * select. Decoding fills static 500-entry scratch arrays shared by all instances, then copies the
 * first count entries into arrays owned by the instance. The class also holds static render fields
 * and unrelated helpers: script ops that push flags, a bounds decoder, camera target setup,
 * viewport mapping and minimap hint markers.
 */
package unnamed;

public class RenderState {
	int count;
	/**
	 * Scratch arrays indexed by output slot and written only by the constructor. More than 500
	 * non-empty groups overflow them, and the constructor's catch turns that into an empty state.
	 */
	static short redTint[] = new short[500];
	static short greenTint[] = new short[500];
	static short blueTint[] = new short[500];
	static short parentIndex[] = new short[500];
	static byte typeBits[] = new byte[500];

	static short[] sourceIndex = new short[500];
	/**
	 * Per-instance arrays sized exactly to count; they stay null when decoding fails.
	 */
	short[] sourceIndices;

	short[] redTints;

	short[] greenTints;

	short[] blueTints;

	short[] parentIndices;

	byte[] flags;

	boolean hasTextured = false;

	boolean hasSelfShaded = false;

	boolean hasShadowed = false;

	ScriptChunk lookup = null;

	static int formatVersion = 2;

	static int typeFlagOne = 1;
	static int typeFlagTwo = 2;

	/** Font group id that the toolkit-switch message box and Base64Alphabet load; no writer in the tree. */
	static int cameraYOffset;

	/** Font group id that Base64Alphabet and ModelCache load; no writer in the tree. */
	static int cameraXOffset;

	static int zoomLevel;

	static int renderFlags;

	static int sceneDepth;

	static TextMetrics sceneTimer;

	static int viewportWidth;

	static int viewportHeight;

	/** Font group id that Base64Alphabet loads; no writer in the tree. */
	static int frameCounter;

	/** Group id that ScriptHandlers.loadConfigIds looks up by name; no reader in the tree. */
	static int spriteGroup;

	static SpriteRenderer[] boundsArray;

	public static SpriteRenderer activeDisplay;

	RenderState(byte[] dataBuffer, ScriptChunk lookup) {
		count = 0;
		hasTextured = false;
		hasSelfShaded = false;
		hasShadowed = false;
		this.lookup = lookup;
		try {
			PacketBuffer dataHeader = new PacketBuffer(dataBuffer);
			// Two cursors over the same bytes: dataHeader walks the mask bytes, and decodedData
			// walks the values stored after them.
			PacketBuffer decodedData = new PacketBuffer(dataBuffer);
			int version = dataHeader.readUnsignedByte();

			dataHeader.position += 2;

			int groupCount = dataHeader.readUnsignedShort();

			// This local shadows the field until decoding succeeds, so on any failure the catch
			// leaves this.count at 0.
			int count = 0;
			int lastTextureIndex = -1;
			int lastShadowIndex = -1;

			// the values follow the per-group mask bytes
			decodedData.position = dataHeader.position + groupCount;

			for (int i = 0; i < groupCount; i++) {
				int group = lookup.typeCodes[i];

				// lastTextureIndex follows every group 0, even one with an empty mask;
				// lastShadowIndex moves only for non-empty group 0 entries or when a parent link
				// is made.
				if (group == 0) {
					lastTextureIndex = i;
				}

				int mask = dataHeader.readUnsignedByte();

				// A zero mask produces no output slot, so output slots can be fewer than groups.
				if (mask <= 0) {
					continue;
				}

				if (group == 0) {
					lastShadowIndex = i;
				}

				sourceIndex[count] = (short) i;
				int relOffset = 0;

				// In groups 3 and 10 an absent channel defaults to 128; in all other groups it
				// defaults to 0.
				if (group == 3 || group == 10) {
					relOffset = 128;
				}

				// From version 2 on, group 7 stores two values per present channel; the second is
				// read and dropped so the cursor stays aligned.
				if (version >= 2 && group == 7) {
					if ((mask & 1) != 0) {
						redTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						redTint[count] = (short) relOffset;
					}

					if ((mask & 2) != 0) {
						greenTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						greenTint[count] = (short) relOffset;
					}

					if ((mask & 4) != 0) {
						blueTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						blueTint[count] = (short) relOffset;
					}
				} else {
					if ((mask & 1) != 0) {
						redTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						redTint[count] = (short) relOffset;
					}

					if ((mask & 2) != 0) {
						greenTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						greenTint[count] = (short) relOffset;
					}

					if ((mask & 4) != 0) {
						blueTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						blueTint[count] = (short) relOffset;
					}
				}
				// Mask bits 3 and 4 become the flag; example: mask 0x1D (bits 0, 2, 3, 4) reads
				// red and blue and gives flag 3.
				typeBits[count] = (byte) (mask >>> 3 & 3);

				// Groups 2 and 9 scale by 4 and wrap to 14 bits; example: 5000 becomes 20000 &
				// 16383 = 3616.
				if (group == 2 || group == 9) {
					redTint[count] = (short) (redTint[count] << 2 & 16383);
					greenTint[count] = (short) (greenTint[count] << 2 & 16383);
					blueTint[count] = (short) (blueTint[count] << 2 & 16383);
				}

				parentIndex[count] = -1;

				// Only a group 0 with an empty mask can become a parent, because a non-empty one
				// sets lastShadowIndex to its own index. A link also raises lastShadowIndex, so a
				// second group 1-3 after the same parent gets -1. The parent is stored as a source
				// group index, not an output slot.
				if (group == 1 || group == 2 || group == 3) {
					if (lastTextureIndex > lastShadowIndex) {
						lastShadowIndex = lastTextureIndex;
						parentIndex[count] = (short) lastTextureIndex;
					}
				} else if (group == 5) {
					hasTextured = true;
				} else if (group == 7) {
					hasSelfShaded = true;
				} else if (group == 9 || group == 10 || group == 8) {
					hasShadowed = true;
				}

				count++;
			}

			// All value bytes must be used exactly; a length mismatch throws, and the catch resets
			// the state.
			if (decodedData.position != dataBuffer.length) {
				throw new RuntimeException();
			}

			this.count = count;

			sourceIndices = new short[count];
			redTints = new short[count];
			greenTints = new short[count];
			blueTints = new short[count];
			parentIndices = new short[count];
			flags = new byte[count];

			for (int i = 0; i < count; i++) {
				sourceIndices[i] = sourceIndex[i];
				redTints[i] = redTint[i];
				greenTints[i] = greenTint[i];
				blueTints[i] = blueTint[i];
				parentIndices[i] = parentIndex[i];
				flags[i] = typeBits[i];
			}
		} catch (Exception e) {
			count = 0;
			hasTextured = false;
			hasSelfShaded = false;
		}
	}

	public static final int currentTime(int dummy) {
		try {
			return NetworkThread.handle.getValue(1397176668);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20386) + ')');
		}
	}

	/**
	 * Reads opcodes until a 0; opcode 1 replaces RenderWorld.configValues with six unsigned
	 * shorts, and any other opcode reads nothing more.
	 */
	static final void decodeBounds(byte[] data, int dummy) {
		try {
			PacketBuffer buffer = new PacketBuffer(data);
			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) {
					if (dummy == -1819630218) {
						throw new IllegalStateException();
					}
					return;
				}
				if (1 == opcode) {
					RenderWorld.configValues = new int[6];
					RenderWorld.configValues[0] = buffer.readUnsignedShort();
					RenderWorld.configValues[1] = buffer.readUnsignedShort();
					RenderWorld.configValues[2] = buffer.readUnsignedShort();
					RenderWorld.configValues[3] = buffer.readUnsignedShort();
					RenderWorld.configValues[4] = buffer.readUnsignedShort();
					RenderWorld.configValues[5] = buffer.readUnsignedShort();
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9583) + ')');
		}
	}

	static final TextureLoader[] getRenderModes(int dummy) {
		try {
			// Builds a new two-element array on each call.
			return new TextureLoader[] { TextureLoader.DEFAULT, TextureLoader.ALTERNATE };
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24920) + ')');
		}
	}

	static final void executeCameraOp(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope;
			// useAlternate picks which scope's component and owner are handed to
			// assignTypeFromStack.
			if (vm.useAlternate) {
				scope = vm.alternateScope;
			} else {
				scope = vm.defaultScope;
			}
			ObjectDefinition5 component = scope.entry;
			GameState.assignTypeFromStack(component, scope.owner, vm, (byte) 5);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18348) + ')');
		}
	}

	static final void pushIsLoggedIn(ScriptVm vm, int dummy) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.secondaryOption.isEnabled((byte) 0) ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20791) + ')');
		}
	}

	static final void pushIsMuted(ScriptVm vm, int dummy) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.primaryOption.isEnabled((byte) -40) ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21600) + ')');
		}
	}

	static final void pushRandomSeed(ScriptVm vm, int dummy) {
		try {
			vm.intStack[vm.intSp++] = ArrayReleaser.randomSeed((byte) 89);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12538) + ')');
		}
	}

	/**
	 * A toolkit other than 0 is stored as pendingIndex and toolkit 0 is opened; otherwise
	 * the queue is cleared. setMode runs last, after the Y, Z and flag fields are stored.
	 */
	public static final void setCameraTarget(int absoluteX, int absoluteY, int absoluteZ, boolean isInstance, int dummy) {
		try {
			if (IntState.owner2.togglePrimary.getCurrentValue(-1456138007) != 0) {
				GameState.pendingIndex = IntState.owner2.togglePrimary.getCurrentValue(-993679742);
				ModelCache2.openInterface(0, true, 622850291);
			} else {
				SpriteRenderer2.releaseAllCaches(false, 1336561252);
			}
			GameState.lastSlot = absoluteY;
			GameState.lastHoverIndex = absoluteZ;
			GameState.dirtyFlag = isInstance;
			GameState.setMode(absoluteX);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1262) + ')');
		}
	}

	// Maps a point inside the given box to map coordinates, keeping the map's aspect ratio.
	static final void computeViewport(int x, int y, int width, int height, int dummy) {
		try {
			float aspect = (float) GameState.mapHeight / (float) GameState.mapWidth;
			int fittedWidth = width;
			int fittedHeight = height;
			// An aspect below 1 means a map wider than tall, so it fills the width and the height
			// shrinks; otherwise it fills the height and the width shrinks.
			if (aspect < 1.0F) {
				fittedHeight = (int) ((float) width * aspect);
			} else {
				fittedWidth = (int) ((float) height / aspect);
			}
			// Removes the centring margin so that coordinates are relative to the fitted area.
			int localX = x - (width - fittedWidth) / 2;
			int localY = y - (height - fittedHeight) / 2;
			ChatCommand.totalCount = localX * GameState.mapWidth / fittedWidth;
			// Y is flipped so the top of the box maps to mapHeight. Example: a 200x100 map in a
			// 400x400 box fits to 400x200. Point (200, 200) gives localY 100, centre x 100 and
			// centre y 50.
			ConfigDefinition.currentMode = GameState.mapHeight - localY * GameState.mapHeight / fittedHeight;
			GameState.focusIndex = -1;
			GameState.activeMode = -1;
			ClearHelper.clear(65536);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13446) + ')');
		}
	}

	static final void drawAreaMarkers(int originX, int originY, ObjectDefinition5 widget, SpriteFrame sprite, int screenX, int screenY, int dummy) {
		try {
			HintArrow[] markers = Client2.hintArrows;
			int i;
			HintArrow marker;
			for (i = 0; i < markers.length; ++i) {
				marker = markers[i];
				// Markers blink: they are drawn only on ticks 0-9 of each 20-tick cycle, and null
				// or type 0 entries are skipped.
				if (null != marker && 0 != marker.type && Client2.currentTick % 20 < 10) {
					if (1 == marker.type) {
						// Type 1 follows an entity looked up in entityTable; types 1 and 10 use a
						// fixed squared radius of 360000 (600 squared).
						ConstantValue node = (ConstantValue) Client2.entityTable.find((long) marker.targetIndex);
						if (null != node) {
							Vector32 position = ((ActorRef) node.value).getTransform().transform;
							// Each coordinate is divided by 128 before the origin is subtracted;
							// example: x 1000 with origin 300 gives 7 - 2 = 5.
							SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, (int) position.x / 128 - originX / 128, (int) position.z / 128 - originY / 128, marker.sprite,
														360000L);
						}
					}
					if (marker.type == 2) {
						int dx = marker.x / 128 - originX / 128;
						int dy = marker.z / 128 - originY / 128;
						// Example: range 5 gives a radius of 640, passed squared as 409600.
						long radius = marker.range << 7;
						SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, dx, dy, marker.sprite, radius * radius);
					}
					// Only type 10 checks targetIndex against the array bounds before using it.
					if (10 == marker.type && marker.targetIndex >= 0 && marker.targetIndex < Client2.players.length) {
						Npc npc = Client2.players[marker.targetIndex];
						if (null != npc) {
							Vector32 position = npc.getTransform().transform;
							SceneUtil.drawMinimapMarker(widget, sprite, screenX, screenY, (int) position.x / 128 - originX / 128, (int) position.z / 128 - originY / 128, marker.sprite,
														360000L);
						}
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15266) + ')');
		}
	}
}
