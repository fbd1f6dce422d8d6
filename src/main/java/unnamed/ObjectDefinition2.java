/*
 * Holds one object definition, decoded from a stream of opcode-tagged fields that ends with a zero
 * opcode. decode reads each opcode and lets applyOpcode read its payload into fields.
 * computeDerived must run afterwards to split the colours into channels and to fill the per-step
 * tween and midpoint deltas. Two static helpers draw group components for every listed player and
 * NPC while gameState is 3, and clear an interface cache and two queues. Every method wraps a
 * RuntimeException with a message string before rethrowing it.
 */
package unnamed;

public class ObjectDefinition2 {
	static NodeCache linkCache = new NodeCache(64);
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public boolean blocksPath;
	public int groupId = 0;
	public short positionX;
	static ResourceCache3 pool;
	public short positionZ;
	public int[] modelIds;
	public int minCoord;
	int secondaryGreen;
	public int primaryAlpha;
	int secondaryBlue;
	public int targetPosition = -1;
	public int[] textureIds;
	int hoverScale = 100;
	public int pivotMax;
	public int pivotTarget = -1;
	int pivotScale = 100;
	int primaryColour;
	int secondaryColour;
	public boolean ambientEnabled;
	public int tintColour;
	int tintPercent;
	int tintAmount;
	public int resourceId;
	public int sizeX;
	public int sizeY;
	public int width;
	public int depth;
	public int scaledHeight;
	public int[] animFrames;
	public int offsetY;
	public int[] auxData;
	public static int NO_ID = -1;
	public int animStart;
	public int animEnd;
	public int shade;
	public short positionY;
	public boolean ambientFlag;
	public int ambientOffset;
	public int deltaBlue;
	public int shadowSize;
	public int maxCoord;
	public int ambientScale;
	public boolean clickable = true;
	static int globalSeq = 0;
	public boolean mirrored;
	public boolean receivesShadow;
	public boolean hasAnim;
	public int primaryRed;
	int secondaryRed;
	public int deltaRed;
	public int primaryGreen;
	public int pivotMin;
	public int deltaGreen;
	public int primaryBlue;
	int secondaryAlpha;
	public int cullDistance;
	public boolean castsLight;
	public short extent;
	public int deltaAlpha;
	public boolean occludes;
	public int pivotDelta;
	public int tweenRed;
	public int tweenGreen;
	public int tweenBlue;
	public int tweenAlpha;
	public int hoverScaled;
	public int hoverDelta;
	public int pivotScaled;
	public int scaledWidth;
	public boolean isInteractive;
	public int rotationRange;
	public int colourDelta;
	public int colourBase;
	public int colourTarget;
	public int rotationStart;
	public int colourSteps;
	int rotationBase;

	/**
	 * If the buffer runs out before the zero terminator, the read throws, and the exception is
	 * wrapped and rethrown.
	 */
	final void decode(PacketBuffer buffer, byte unused) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) {
					return;
				}
				applyOpcode(buffer, opcode, (short) 3276);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21448) + ')');
		}
	}

	ObjectDefinition2() {
		tintPercent = 100;
		tintAmount = 100;
		resourceId = -1;
		// -2 means unset: computeDerived sets hasAnim only when either value is above -2.
		animStart = -2;
		animEnd = -2;
		shade = 0;
		ambientEnabled = true;
		ambientFlag = true;
		ambientOffset = -1;
		ambientScale = -1;
		shadowSize = 0;
		occludes = true;
		cullDistance = -1;
		blocksPath = false;
		castsLight = true;
		mirrored = false;
		receivesShadow = true;
		hasAnim = false;
		colourSteps = 0;
	}

	/**
	 * An opcode matching no branch reads no bytes and changes nothing.
	 */
	private final void applyOpcode(PacketBuffer buffer, int opcode, short unused) {
		try {
			if (1 == opcode) {
				positionX = (short) buffer.readUnsignedShort();
				positionY = (short) buffer.readUnsignedShort();
				positionZ = (short) buffer.readUnsignedShort();
				extent = (short) buffer.readUnsignedShort();
				int shift = 3;
				// The shift multiplies by 8 inside a short. 1000 becomes 8000, but 5000 wraps to
				// -25536.
				positionX <<= shift;
				positionY <<= shift;
				positionZ <<= shift;
				extent <<= shift;
			} else if (2 == opcode) {
				// The byte is read only to move past it; its value is not kept.
				buffer.readUnsignedByte();
			} else if (3 == opcode) {
				minCoord = buffer.readInt(43);
				maxCoord = buffer.readInt(-103);
			} else if (opcode == 4) {
				groupId = buffer.readUnsignedByte();
				offsetY = buffer.readByte();
			} else if (5 == opcode) {
				// The two shifts multiply by 16384 and set both bounds alike, so 3 becomes 49152.
				pivotMin = pivotMax = buffer.readUnsignedShort() << 12 << 2;
			} else if (6 == opcode) {
				primaryColour = buffer.readInt(100);
				secondaryColour = buffer.readInt(-15);
			} else if (7 == opcode) {
				sizeX = buffer.readUnsignedShort();
				sizeY = buffer.readUnsignedShort();
			} else if (opcode == 8) {
				this.width = buffer.readUnsignedShort();
				depth = buffer.readUnsignedShort();
			} else if (9 == opcode) {
				int count = buffer.readUnsignedByte();
				modelIds = new int[count];
				for (int index = 0; index < count; index++) {
					modelIds[index] = buffer.readUnsignedShort();
				}
			} else if (10 == opcode) {
				int count = buffer.readUnsignedByte();
				textureIds = new int[count];
				for (int index = 0; index < count; index++) {
					textureIds[index] = buffer.readUnsignedShort();
				}
			} else if (12 == opcode) {
				this.animStart = buffer.readByte();
			} else if (opcode == 13) {
				animEnd = buffer.readByte();
			} else if (14 == opcode) {
				this.shade = buffer.readUnsignedShort();
			} else if (15 == opcode) {
				resourceId = buffer.readUnsignedShort();
			} else if (opcode == 16) {
				// Only a byte value of exactly 1 counts as true.
				ambientEnabled = buffer.readUnsignedByte() == 1;
				ambientOffset = buffer.readUnsignedShort();
				ambientScale = buffer.readUnsignedShort();
				ambientFlag = buffer.readUnsignedByte() == 1;
			} else if (opcode == 17) {
				cullDistance = buffer.readUnsignedShort();
			} else if (18 == opcode) {
				tintColour = buffer.readInt(24);
			} else if (opcode == 19) {
				shadowSize = buffer.readUnsignedByte();
			} else if (opcode == 20) {
				tintPercent = buffer.readUnsignedByte();
			} else if (21 == opcode) {
				tintAmount = buffer.readUnsignedByte();
			} else if (opcode == 22) {
				targetPosition = buffer.readInt(-1);
			} else if (23 == opcode) {
				hoverScale = buffer.readUnsignedByte();
			} else if (24 == opcode) {
				// This opcode and the other flag opcodes carry no payload.
				clickable = false;
			} else if (25 == opcode) {
				int count = buffer.readUnsignedByte();
				animFrames = new int[count];
				for (int index = 0; index < count; index++) {
					animFrames[index] = buffer.readUnsignedShort();
				}
			} else if (opcode == 26) {
				occludes = false;
			} else if (opcode == 27) {
				pivotTarget = buffer.readUnsignedShort() << 12 << 2;
			} else if (opcode == 28) {
				pivotScale = buffer.readUnsignedByte();
			} else if (29 == opcode) {
				// A leading zero byte means a single short feeds both rotation fields. Any other
				// value reads start and base as separate shorts.
				if (buffer.readUnsignedByte() == 0) {
					rotationStart = (rotationBase = buffer.readShort(1655872053) * -2102816424) * 1179824099;
				} else {
					rotationStart = buffer.readShort(1655872053) * 1692862728;
					rotationBase = buffer.readShort(1655872053) * -2102816424;
				}
			} else if (30 == opcode) {
				blocksPath = true;
			} else if (opcode == 31) {
				pivotMin = buffer.readUnsignedShort() << 12 << 2;
				pivotMax = buffer.readUnsignedShort() << 12 << 2;
			} else if (32 == opcode) {
				castsLight = false;
			} else if (33 == opcode) {
				mirrored = true;
			} else if (34 == opcode) {
				receivesShadow = false;
			} else if (35 == opcode) {
				// Same layout as opcode 29, but the two-value form also reads a step count; the
				// single-value form leaves colourSteps at 0.
				if (buffer.readUnsignedByte() == 0) {
					colourTarget = (colourBase = buffer.readShort(-710976385) * 548863000) * 965682527;
				} else {
					colourTarget = buffer.readShort(-710976385) * -1078000408;
					colourBase = buffer.readShort(-710976385) * 548863000;
					colourSteps = buffer.readUnsignedByte();
				}
			} else if (36 == opcode) {
				isInteractive = true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21454) + ')');
		}
	}

	final void computeDerived(int unused) {
		try {
			if (animStart > -2 || animEnd > -2) {
				hasAnim = true;
			}
			// Splits ARGB into channels by shifting: 0x80FF4020 gives alpha 0x80, red 0xFF, green
			// 0x40 and blue 0x20.
			primaryRed = primaryColour >> 16 & 0xFF;
			secondaryRed = (secondaryColour >> 16 & 0xFF) * -1264241519;
			deltaRed = secondaryRed - primaryRed * -1264241519;
			primaryGreen = primaryColour >> 8 & 0xFF;
			secondaryGreen = -1588428397 * (secondaryColour >> 8 & 0xFF);
			deltaGreen = secondaryGreen - -1588428397 * primaryGreen;
			primaryBlue = primaryColour & 0xFF;
			secondaryBlue = (secondaryColour & 0xFF) * 1248684555;
			deltaBlue = secondaryBlue - 1248684555 * primaryBlue;
			primaryAlpha = primaryColour >> 24 & 0xFF;
			secondaryAlpha = secondaryColour >> 24 & 0xFF;
			deltaAlpha = secondaryAlpha * -1772585047 - -1772585047 * primaryAlpha;
			if (tintColour != 0) {
				// Percentages of sizeY, clamped to at least 1 before use as divisors. sizeY 50
				// with tintPercent 20 gives 10 steps.
				scaledWidth = tintPercent * sizeY / 100;
				scaledHeight = sizeY * tintAmount / 100;
				if (scaledWidth == 0) {
					scaledWidth = 1;
				}
				// Each tween is the gap from the channel midpoint to the tint channel, shifted
				// left by 8 and spread over the steps. It is then adjusted by 4 with a sign taken
				// from its current value.
				tweenRed = 220598105 * (((tintColour >> 16 & 0xFF) - (deltaRed * -447935375 / 2 + primaryRed) << 8) / scaledWidth);
				tweenGreen = 1551625825 * (((tintColour >> 8 & 0xFF) - (primaryGreen + -1154628453 * deltaGreen / 2) << 8) / scaledWidth);
				tweenBlue = ((tintColour & 0xFF) - (primaryBlue + deltaBlue * -564637277 / 2) << 8) / scaledWidth * 1145782203;
				if (scaledHeight == 0) {
					scaledHeight = 1;
				}
				tweenAlpha = 756703809 * (((tintColour >> 24 & 0xFF) - (primaryAlpha + deltaAlpha * 1235129497 / 2) << 8) / scaledHeight);
				tweenRed += 220598105 * (-1778169623 * tweenRed > 0 ? -4 : 4);
				tweenGreen += (tweenGreen * 936719777 > 0 ? -4 : 4) * 1551625825;
				tweenBlue += 1145782203 * (tweenBlue * 1137945971 > 0 ? -4 : 4);
				tweenAlpha += 756703809 * (tweenAlpha * 825667009 > 0 ? -4 : 4);
			}
			if (targetPosition != -1) {
				hoverScaled = hoverScale * sizeY / 100;
				if (hoverScaled == 0) {
					hoverScaled = 1;
				}
				// -1 marks an unset target. With min 0, max 100, target 150 and hoverScaled 10,
				// the delta is (150 - 50) / 10 = 10.
				hoverDelta = (targetPosition - (minCoord + (maxCoord - minCoord) / 2)) / hoverScaled;
			}
			if (pivotTarget != -1) {
				pivotScaled = pivotScale * sizeY / 100;
				if (pivotScaled == 0) {
					pivotScaled = 1;
				}
				// Pivot target minus the pivot midpoint, divided by the scaled step count, which
				// is clamped to at least 1 like the tweens.
				pivotDelta = (pivotTarget - ((pivotMax - pivotMin) / 2 + pivotMin)) / pivotScaled;
			}
			colourDelta = colourBase - colourTarget;
			rotationRange = rotationBase - rotationStart;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21442) + ')');
		}
	}

	static final void broadcastEvent(int depth, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int unused) {
		try {
			// Nothing is drawn unless gameState is 3.
			if (Client2.gameState == 3) {
				int actorCount = ConnectionBuffers.counter;
				int[] actorIds = ConnectionBuffers.indexBuffer;
				for (int index = 0; index < actorCount; index++) {
					// Null player slots and missing NPC table entries are skipped; both loops pass
					// the same clip and offset arguments.
					Npc npc = Client2.players[actorIds[index]];
					if (npc != null) {
						npc.drawGroupComponents(depth, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY, (byte) 12);
					}
				}
				for (int index = 0; index < Client2.activeNpcCount; index++) {
					int id = Client2.activeNpcIndices[index];
					ConstantValue entry = (ConstantValue) Client2.entityTable.find((long) id);
					if (entry != null) {
						((Actor) entry.value).drawGroupComponents(depth, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY, (byte) 12);
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15202) + ')');
		}
	}

	static final void clearInterfaceState(byte unused) {
		try {
			// The cache is cleared before both queues.
			LinkableEntry.nodeCache.clear((byte) -40);
			LinkableEntry.pendingQueue.clear(1028697182);
			LinkableEntry.dispatchQueue.clear(1342386694);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10236) + ')');
		}
	}
}
