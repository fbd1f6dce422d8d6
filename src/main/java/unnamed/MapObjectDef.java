/*
 * Decodes object definitions from an opcode stream and provides static helpers used by the scene,
 * interface and script code. readOpcodes calls readOpcode once per nonzero opcode byte, which
 * overwrites the defaults set by the constructor. The static methods are separate: a bit counter,
 * colour packing, object placement from ground-item groups, recursive group unlinking and camera
 * targeting.
 */
package unnamed;

public class MapObjectDef {
	private final void readOpcode(PacketBuffer packet, int opcode, int context, int check) {
		try {
			if (1 == opcode) {
				modelId = packet.readUnsignedShort();
				// The value 65535 marks no model and is stored as -1.
				if (modelId == 65535) {
					modelId = -1;
				}
			} else if (opcode == 2) {
				// Both values are stored one above what was read, so a stored 0 becomes 1.
				clipHeight = packet.readUnsignedShort() + 1;
				sizeY = packet.readUnsignedShort() + 1;
			} else if (3 == opcode) {
				// The byte is consumed and discarded to keep the stream aligned. Opcodes above 7
				// read nothing at all.
				packet.readByte();
			} else if (opcode == 4) {
				sizeZ = packet.readUnsignedByte();
			} else if (opcode == 5) {
				sizeX = packet.readUnsignedByte();
			} else if (opcode == 6) {
				interactive = true;
			} else if (7 == opcode) {
				castsShadow = true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9728) + ')');
		}
	}

	final void readOpcodes(PacketBuffer buffer, int context, byte dummy) {
		try {
			// A zero opcode ends the definition, and any other opcode is decoded and the loop
			// continues.
			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) {

				} else {
					this.readOpcode(buffer, opcode, context, 1303074058);
					continue;
				}
				break;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9542) + ')');
		}
	}

	MapObjectDef() {
		this.clipHeight = 64;
		this.sizeY = 64;
		this.sizeZ = 2;
		this.sizeX = 1;
		this.interactive = false;
		this.castsShadow = false;
	}

	/**
	 * Parallel population count: bits are summed in pairs, then nibbles, then bytes, and the low 8
	 * bits hold the total. For 12 (binary 1100), the first step gives 8, the second gives 2, and
	 * the result is 2.
	 */
	public static final int bitCount(int value, int dummy) {
		value = value - (value >>> 1 & 1431655765);
		value = (value & 858993459) + (value >>> 2 & 858993459);
		value = value + (value >>> 4) & 252645135;
		value += value >>> 8;
		value += value >>> 16;
		return value & 255;
	}

	public static final MidiSynthesizer getDefaultDefinition(int dummy) {
		try {
			return TimeFormat.musicSynthesizer;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11735) + ')');
		}
	}

	public static final void placeObject(int definitionId, int x, int y, int guard) {
		try {
			Movement movement = Client2.world.getPosition(681479919);
			int globalX = movement.x + x;
			int globalY = movement.y + y;
			if (Client2.world.getRenderer(-1611682495) != null && Client2.world.getMode(-257896295) != BlendMode.blendOn
					&& x >= 0 && y >= 0
					&& x < Client2.world.getSceneWidth(-1890552944)
					&& y < Client2.world.getSceneHeight(-1685955624)) {
				// The key packs the level above bit 28, the global y from bit 14 and the global x
				// below it, so each tile and level has its own group.
				ScriptOps8 group = (ScriptOps8) Client2.groundItems.find((long) (definitionId << 28 | globalY << 14 | globalX));
				if (group == null) {
					Client2.world.getRenderer(-1611682495).removeObject(definitionId, x, y, (byte) 86);
					return;
				}

				IntPair first = (IntPair) group.scratch.peekFirst(1766612795);
				if (first == null) {
					Client2.world.getRenderer(-1611682495).removeObject(definitionId, x, y, (byte) 28);
					return;
				}

				SceneObject4 object = (SceneObject4) Client2.world.getRenderer(-1611682495).removeObject(definitionId, x, y, (byte) 119);
				if (object == null) {
					// Java masks int shift counts to five bits, so x << 265 is the same as x << 9,
					// which is 512 units per tile.
					object = new SceneObject4(Client2.world.getRenderer(-1611682495), x << 265, Client2.world.getRenderer(-1611682495).heightMaps[definitionId].getHeightAt(x, y, -15), y << 265, definitionId, definitionId);
				} else {
					object.tertiaryModel = -1;
					object.secondaryModel = -1;
					object.levelData = Client2.world.getRenderer(-1611682495);
				}

				object.primaryModel = first.primary;
				object.primaryColour = first.secondary;

				while (true) {
					IntPair pair = (IntPair) group.scratch.next(49146);
					if (pair == null) {
						// Any guard at or below -111188266 makes the scan below return or throw
						// before the object is positioned or added.
						if (guard <= -111188266) {
							throw new IllegalStateException();
						}
						break;
					}

					// The secondary model is the first entry whose model differs from the primary.
					// The tertiary model is the last later entry that differs from both.
					if (pair.primary != object.primaryModel) {
						object.secondaryModel = pair.primary;
						object.secondaryColour = pair.secondary;

						while (true) {
							pair = (IntPair) group.scratch.next(49146);
							if (pair == null) {
								if (guard <= -111188266) {
									return;
								}
								break;
							}

							if (pair.primary != object.primaryModel && pair.primary != object.secondaryModel) {
								object.tertiaryModel = pair.primary;
								object.tertiaryColour = pair.secondary;
							}
						}
						break;
					}

					if (guard <= -111188266) {
						return;
					}
				}

				// The height is sampled at the tile centre, (x << 9) + 256. definitionId serves as
				// the plane here as well as in the height map index.
				int height = ScriptOpcodes2.getTileFlags(256 + (x << 9), 256 + (y << 9), definitionId, -859881334);
				object.setPosition(x << 265, height, y << 265);
				object.yOffset = 0;
				object.plane = (byte) definitionId;
				object.level = (byte) definitionId;
				// A tile whose level-1 flags have bit 2 set extends the object's level range one plane up.
				if (Client2.world.getCollision(361928521).isWalkable(x, y, -1635198415)) {
					object.level = (byte) (object.level + 1);
				}

				Client2.world.getRenderer(-1611682495).addObject(definitionId, x, y, height, object, 1648403764);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23722) + ')');
		}
	}

	public static final void unlinkEntity(ChildGroup group, boolean clearSlot, boolean skipFocusUpdate, int dummy) {
		try {
			int groupId = group.groupId;
			int componentId = (int) group.key;
			group.unlink(-1460969981);
			if (clearSlot) {
				ScriptEventNode.clearSlot(groupId, -2042512871);
			}

			CachedArchive.invalidateIndex(groupId, (byte) -97);
			ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte) 18);
			if (component != null) {
				LocalizedText.markRegionDirty(component, 999173);
			}

			BaseNetworkHandler.clearMatchingNodes(-1483926701);
			// A root interface value of -1 means none is open.
			if (!skipFocusUpdate && Client2.rootInterface != -1) {
				ScriptRenderOp.runSetSlot(Client2.rootInterface, 1, -80338519);
			}

			NodeIterator iterator = new NodeIterator(Client2.openGroups);
			for (ChildGroup child = (ChildGroup) iterator.first(-2012602178); child != null; child = (ChildGroup) iterator.next()) {
				// A child no longer linked restarts the iteration from the first node, because the
				// recursive unlink can change the list.
				if (!child.isLinked(-629325116)) {
					child = (ChildGroup) iterator.first(-2012602178);
					if (child == null) {
						break;
					}
				}

				if (child.type == 3 && (int) child.key >>> 16 == groupId) {
					unlinkEntity(child, true, skipFocusUpdate, -113822480);
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23144) + ')');
		}
	}

	public static final void setCameraTarget(int tileX, int tileY, int level, int height, int distance, byte dummy) {
		try {
			TerrainHeightMap.sharedCount = tileX;
			Logger.targetTileY = tileY;
			Transform2.instanceCount = level;
			EntityItem.targetHeight = height;
			ConfigCache.count = distance;
			if (ConfigCache.count >= 100) {
				// Tile coordinates become world units at the tile centre, 512 per tile plus 256.
				int targetX = 512 * TerrainHeightMap.sharedCount + 256;
				int targetY = 512 * Logger.targetTileY + 256;
				int targetZ = ScriptOpcodes2.getTileFlags(targetX, targetY, Viewport.plane, -1477224800) - Transform2.instanceCount;
				int deltaX = targetX - TileType.counter;
				int deltaZ = targetZ - AbstractCanvas.counter;
				int deltaY = targetY - BufferType.nextId;
				// The horizontal distance is the Euclidean length of the x and y deltas, so the
				// pitch below is independent of the heading.
				int horizontal = (int) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
				// 2607.59 is 16384 / 2π, which converts radians into a 16384-step angle wrapped by
				// the mask. A rise equal to the horizontal distance gives π/4, which is 2048.
				Client2.cameraPitch = (int) (Math.atan2(deltaZ, horizontal) * 2607.5945876176133) & 16383;
				ActorUtil.frameCount = (int) (Math.atan2(deltaX, deltaY) * -2607.5945876176133) & 16383;
				LoadingLayout.sharedIndex = 0;
				// The pitch is clamped to the range [1024, 3072].
				if (Client2.cameraPitch < 1024) {
					Client2.cameraPitch = 1024;
				}

				if (Client2.cameraPitch > 3072) {
					Client2.cameraPitch = 3072;
				}
			}

			WidgetNode.state = 3;
			ScriptHelpers.nextId = -1;
			HintState.hintX = -1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12413) + ')');
		}
	}

	public static final short packColor(int color) {
		return packHsl(color, 0);
	}

	/**
	 * Takes a 6-bit hue from bits 10 to 15, a saturation in steps of 16 from bits 7 to 9, and a
	 * 7-bit luminance. The chroma shrinks towards both luminance extremes. For hsl 960 the hue is
	 * 0, the saturation 112 and the luminance 64, so chroma = 56, value = 120, brightness = 14336
	 * / 120 = 119, and the result is (7 << 7) | 120 = 1016.
	 */
	public static final short packHsl(int hsl, int dummy) {
		int hue = (hsl >> 10 & 63);
		int saturation = (hsl >> 3 & 112);
		int luminance = hsl & 127;
		int chroma = luminance <= 64 ? saturation * luminance >> 7 : (127 - luminance) * saturation >> 7;
		int value = luminance + chroma;
		int brightness;
		if (value != 0) {
			brightness = (chroma << 8) / value;
		} else {
			// This branch covers value zero, which only happens when luminance is 0, and it avoids
			// dividing by zero.
			brightness = chroma << 1;
		}

		return (short) (brightness >> 4 << 7 | hue << 10 | value);
	}

	public static final String formatText(CharSequence text, int dummy) {
		try {
			return DataUtil.filterName(text, null, (byte) -6);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9728) + ')');
		}
	}

	final static void executeOperation(ScriptVm vm, int dummy) {
		try {
			// The alternate scope is used only when useAlternate is set, and the default scope
			// otherwise.
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ScriptDispatch.dispatch(lookup.entry, lookup.owner, vm, (byte) -37);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22505) + ')');
		}
	}

	final static void clearSound(int dummy) {
		try {
			SpriteRenderer2.releaseAllCaches(false, 1336561252);
			// Together the two tests require a strictly positive index. It is cleared to -1 after
			// opening, so the interface opens only once.
			if (GameState.pendingIndex >= 0 && GameState.pendingIndex != 0) {
				ModelCache2.openInterface(GameState.pendingIndex, false, 622850291);
				GameState.pendingIndex = -1;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11007) + ')');
		}
	}

	public boolean interactive;
	/**
	 * Cache with a capacity of 64 definitions.
	 */
	static NodeCache cache = new NodeCache(64);
	public int modelId = -1;
	static int counter = 0;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public boolean castsShadow;
	static ResourceCache3 sprite;
	public int clipHeight;
	public static ResourceCache3 sharedSprite;
	public static byte sharedFlags;
}
