/*
 * Script VM operations and two standalone setters. pushLookupValue and pushScreenPoint pop
 * arguments from a ScriptVm and push results. setZoomLevel maps a zoom percentage to
 * GameState.zoomTarget. createEntry appends to AudioConfig's 50-slot entry table like
 * GameUtils.addEntry, but with the second position fixed at 0.
 */
package unnamed;

import java.awt.Point;

public class ScriptOps {
    static VariableOps origin = new VariableOps(0, 0);

    static final void pushLookupValue(ScriptVm vm, int unused) {
		try {
			vm.intSp -= 2;
			// The format id sits below the key: with intSp 4 it drops to 2, so slot 2 is the
			// format id and slot 3 the key. A format id of -1 pushes the definition's own name or
			// size unchanged.
			int formatId = vm.intStack[vm.intSp];
			int key = vm.intStack[1 + vm.intSp];
			Definition definition = DateFormatter.stateStore.loadEntry(key, 1588900320);
			// String values go on the object stack, numeric ones on the int stack
			if (definition.isSpecialKind(1883696427)) {
				String text = definition.name;
				if (-1 == formatId) {
					vm.objectStack[vm.objectSp++] = text;
				} else {
					vm.objectStack[vm.objectSp++] = BufferedStreamReader.sharedLog.getEntry(formatId, 245040087).getStringValue(key, text, 1005518410);
				}
			} else {
				int size = definition.size;
				if (formatId == -1) {
					vm.intStack[vm.intSp++] = size;
				} else {
					vm.intStack[vm.intSp++] = BufferedStreamReader.sharedLog.getEntry(formatId, 245040087).getIntValue(key, size, (byte)-64);
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13510) + ')');
		}
    }

    public final static void dispatchCommand(int code, int argument, byte unused) {
		try {
			KeyTable.dispatch(code, argument, -1278555731);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11486) + ')');
		}
    }

    public final static void setZoomLevel(int zoomPercent, int unused) {
		try {
			// The target is the percentage times 8 over 100, with 37 rounded to 3.0; other values
			// leave zoomTarget as it was, but focus and mode are still reset.
			if (zoomPercent == 37) {
				GameState.zoomTarget = 3.0F;
			} else if (50 == zoomPercent) {
				GameState.zoomTarget = 4.0F;
			} else if (zoomPercent == 75) {
				GameState.zoomTarget = 6.0F;
			} else if (100 == zoomPercent) {
				GameState.zoomTarget = 8.0F;
			} else if (200 == zoomPercent) {
				GameState.zoomTarget = 16.0F;
			}

			GameState.focusIndex = -1;
			GameState.activeMode = -1;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19307) + ')');
		}
    }

    static final void pushScreenPoint(ObjectDefinition5 widget, ScriptVm vm, byte unused) {
		try {
			TextMetrics metrics = widget.getMetrics(Definition.loader, Client2.fontLoader, (byte)-46);
			int caret = vm.intStack[--vm.intSp];
			Point point = metrics.caretPosition(widget.text, widget.width, widget.lineSpacing, caret, ParticleLoader.pixelBuffers, 946663112);
			// x is pushed first, so y ends on top of the stack.
			vm.intStack[vm.intSp++] = point.x;
			vm.intStack[vm.intSp++] = point.y;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(14117) + ')');
		}
    }

    public final static SceneNode createEntry(int id, int amount, int delay, int positionX, int radius, int unused) {
		try {
			if (IntState.owner2.settingS.getValue(-2141800162) == 0) {
				return null;
			} else if (amount == 0) {
				return null;
			} else if (AudioConfig.count >= 50) {
				return null;
			} else if (-1 == id) {
				return null;
			} else {
				// Same checks and slot handling as addEntry, with the second position passed as 0.
				SceneNode entry = new SceneNode((byte)1, id, amount, delay, positionX, 0, radius, null);
				AudioConfig.entries[AudioConfig.count++] = entry;
				return entry;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(17441) + ')');
		}
    }
}
