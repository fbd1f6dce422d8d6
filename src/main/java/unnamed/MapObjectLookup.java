/*
 * Resolves a world position to a scene object: lookupObject converts location to scene-local
 * coordinates, rejects points outside the scene, and asks the renderer for the object kind picked
 * by Client2.slots at slot; findAt then accepts the result only when a byte read from it equals
 * layer. The remaining static methods are script operations on a ScriptVm and helpers for copying
 * bytes and opening a window. Each method except the constructor wraps a RuntimeException through
 * ErrorHelper.wrapException.
 */
package unnamed;

import java.awt.Frame;

public class MapObjectLookup {
	int slot;
	int layer;
	Movement location;
	static int cursor;

	public MapObjectLookup(Movement movement, int slotIndex, int reserved, int layerIndex) {
		this.location = movement;

		this.slot = slotIndex;
		layer = layerIndex;
	}

	private final int readSlot(int _ph) {
		try {
			return Client2.slots[slot];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24004) + ')');
		}
	}

	public final StreamReader findAt(int _ph) {
		try {
			StreamReader reader = lookupObject(804311649);
			if (reader == null) {
				return null;
			} else {
				// A null lookup passes through; otherwise a mismatched byte also yields null.
				return reader.readByte((byte) 42) == layer ? reader : null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7281) + ')');
		}
	}

	private final StreamReader lookupObject(int _ph) {
		try {
			int level = location.plane;
			Movement origin = Client2.world.getPosition(681479919);
			// Coordinates become relative to the world origin; with location.x 3205 and origin.x
			// 3200, localX is 5, and any negative value or one reaching the scene width or height
			// returns null.
			int localX = location.x - origin.x;
			int localY = location.y - origin.y;
			if (localX < 0 || localY < 0 || localX >= Client2.world.getSceneWidth(-1998327105) || localY >= Client2.world.getSceneHeight(539294898)) {
				return null;
			}

			// Slot values 0 to 3 select findPrimary, findSecondary, findFiltered and findDetail. Any other value finds nothing.
			switch (readSlot(-2091768912)) {
			case 0:
				return (StreamReader) Client2.world.getRenderer(-1611682495).findPrimary(level, localX, localY, 1566382166);
			case 1:
				return (StreamReader) Client2.world.getRenderer(-1611682495).findSecondary(level, localX, localY, 1080081135);
			case 2:
				return (StreamReader) Client2.world.getRenderer(-1611682495).findFiltered(level, localX, localY, Client2.objectFilter, -1306218271);
			case 3:
				return (StreamReader) Client2.world.getRenderer(-1611682495).findDetail(level, localX, localY, (byte) 72);
			default:
				return null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10890) + ')');
		}
	}

	/**
	 * Pops two ints: paramA takes the deeper one and paramB the top one. Rendering happens only for
	 * type 0.
	 */
	static final void restoreState(ObjectDefinition5 def, EntityGroup group, ScriptVm vm, byte bookIndex) {
		try {
			vm.intSp -= 2;
			def.paramA = vm.intStack[vm.intSp];
			def.paramB = vm.intStack[1 + vm.intSp];
			LocalizedText.markRegionDirty(def, 909224475);
			SoundPlayer2.updateLocation(group, def, -1959938301);
			if (def.type == 0) {
				ComponentLayout.update(group, def, false, 112223880);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19230) + ')');
		}
	}

	static final void pushFlag(ScriptVm vm, int _ph) {
		try {
			vm.intStack[vm.intSp++] = GameState.muted ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18295) + ')');
		}
	}

	static final void pushValue(ScriptVm vm, int _ph) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.context.getValue(-192114923);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8926) + ')');
		}
	}

	public static final Frame createFrame(SharedCache pu, int parentIndex, int x, int y, int width, int height) {
		try {
			// A y of 0 asks for a search of the unpacked entries; any other y is used as given.
			if (y == 0) {
				Offset[] defs = ValueType.unpackEntries(pu, (short) 486);
				if (defs == null) {
					return null;
				}

				boolean found = false;
				// Among entries whose x equals parentIndex, z equals x and, when width is nonzero,
				// tempValue equals width, keeps the largest y; if none match, no frame is created.
				for (int idx = 0; idx < defs.length; idx++) {
					if (parentIndex == defs[idx].x && defs[idx].z == x && (width == 0 || defs[idx].tempValue == width)
							&& (!found || defs[idx].y > y)) {
						y = defs[idx].y;
						found = true;
					}
				}

				if (!found) {
					return null;
				}
			}

			// The frame is made non-resizable before pu.enter receives it with the chosen y.
			Frame frame = new Frame(StringTable.instance.getString(7263));
			frame.setResizable(false);
			pu.enter(frame, parentIndex, x, y, width);
			return frame;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7281) + ')');
		}
	}

	/**
	 * Pops one int into the owner's base index before loading. ready is cleared only after
	 * saveOptions returns normally.
	 */
	static final void popAndReset(ScriptVm vm, int _ph) {
		try {
			IntState.owner2.process(IntState.owner2.baseIndex, vm.intStack[--vm.intSp], 417121289);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18921) + ')');
		}
	}

	public static final byte[] copyBytes(byte[] source, int _ph) {
		try {
			// Null stays null and an empty array yields a new empty array; otherwise the result is
			// a separate array of the same length.
			if (source == null) {
				return null;
			}

			byte[] copy = new byte[source.length];
			System.arraycopy(source, 0, copy, 0, source.length);
			return copy;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24004) + ')');
		}
	}

	static final void pushText(ScriptVm vm, int _ph) {
		try {
			// The flag is on top of the stack and popped first, the value under it second; the
			// created object goes onto the object stack.
			boolean flag = vm.intStack[--vm.intSp] != 0;
			int value = vm.intStack[--vm.intSp];
			vm.objectStack[vm.objectSp++] = AudioConfig.create(value, 0, flag, SynthTone.sharedPatch, (short) 25477);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21979) + ')');
		}
	}
}
