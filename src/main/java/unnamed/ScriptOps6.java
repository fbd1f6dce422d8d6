/*
 * Gathers static helpers: BigInteger constants built at class load, a quicksort that carries an
 * int array along, script VM opcodes, a camera transition step, an outgoing interface message and
 * a component lookup that can trigger loading. The opcodes pop operands from ScriptVm.intStack,
 * read the instruction operand at vm.pc from constantPool, and push results. The constructor
 * throws, so only static members are used, and each method rethrows RuntimeException through
 * ErrorHelper.wrapException.
 */
package unnamed;

import java.math.BigInteger;

public class ScriptOps6 {
    static BigInteger hexModulus;
    public static BigInteger publicModulus;
    public static BigInteger privateExponent;
    static BigInteger publicExponent;

    ScriptOps6() throws Error {
        throw new Error();
    }

    static {
        // A table string that is not valid hex throws NumberFormatException here, which makes
        // class initialisation fail with ExceptionInInitializerError.
        hexModulus = new BigInteger(StringTable.instance.getString(22964), 16);
        publicExponent = new BigInteger("102876637271116124732338500663639643113504464789339249490399312659674772039314875904176809267475033772367707882873773291786014475222178654932442254125731622781524413208523465520758537060408541610254619166907142593731337618490879831401461945679478046811438574041131738117063340726565226753787565780501845348613");
        privateExponent = new BigInteger(StringTable.instance.getString(22964), 16);
        publicModulus = new BigInteger("119555331260995530494627322191654816613155476612603817103079689925995402263457895890829148093414135342420807287820032417458428763496565605970163936696811485500553506743979521465489801746973392901885588777462023165252483988431877411021816445058706597607453280166045122971960003629860919338852061972113876035333");
        new BigInteger(StringTable.instance.getString(22964), 16);
        new BigInteger(StringTable.instance.getString(22970), 16);
    }

    // Quicksorts longs ascending between start and end, permuting ints alongside.
    static final void sortLongsWithIndex(long[] longs, int[] ints, int start, int end, int pad) {
        try {
            // start and end are inclusive indexes, so a range of zero or one element returns at
            // once.
            if (start < end) {
                // The middle element is swapped to end to serve as the pivot, and its paired int
                // is kept in d.
                int pivot = (start + end) / 2;
                int i = start;
                long checkValue = longs[pivot];
                longs[pivot] = longs[end];
                longs[end] = checkValue;
                int d = ints[pivot];
                ints[pivot] = ints[end];
                ints[end] = d;
                // c adds 1 to the bound at odd k, so values equal to the pivot go left at odd
                // positions and stay right at even ones, which spreads duplicates over both
                // halves. For example, with pivot 5 the test is < 6 at k = 3 and < 5 at k = 4.
                // When the pivot is Long.MAX_VALUE, c is 0, so checkValue + 1 cannot wrap to the
                // minimum.
                int c = 1;
                if (9223372036854775807L == checkValue) {
                    c = 0;
                }
                for (int k = start; k < end; ++k) {
                    if (longs[k] < checkValue + (k & c)) {
                        // i marks the end of the left part, and each swap moves ints in step so
                        // every int stays beside its long.
                        long longTemporary = longs[k];
                        longs[k] = longs[i];
                        longs[i] = longTemporary;
                        int temporary = ints[k];
                        ints[k] = ints[i];
                        ints[i++] = temporary;
                    }
                }
                longs[end] = longs[i];
                longs[i] = checkValue;
                ints[end] = ints[i];
                ints[i] = d;
                sortLongsWithIndex(longs, ints, start, i - 1, 569685338);
                sortLongsWithIndex(longs, ints, 1 + i, end, 765910015);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21425) + ')');
        }
    }

    static final void executeTernary(ScriptVm vm, byte dummy) {
        try {
            // Pops three values and passes them in push order, then pushes one result, which
            // leaves the stack two entries shorter.
            vm.intSp -= 3;
            int a = vm.intStack[vm.intSp];
            int b = vm.intStack[1 + vm.intSp];
            int c = vm.intStack[2 + vm.intSp];
            vm.intStack[(vm.intSp)++] = vm.dataTable.extractBits(a, b, c, 1489690746);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19908) + ')');
        }
    }

    static final void pushConstant(ScriptVm vm, byte dummy) {
        try {
            vm.intStack[(vm.intSp)++] = Client2.lastConstant;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18829) + ')');
        }
    }

    static final void allocateArray(ScriptVm vm, byte value) {
        try {
            // The operand word's top 16 bits pick the array slot and its low 16 bits the type. For
            // example, 0x00030069 gives slot 3 and type 105.
            int arrayRef = vm.constantPool[vm.pc] >> 16;
            int typeCode = vm.constantPool[vm.pc] & 0xFFFF;
            int size = vm.intStack[--vm.intSp];
            // Sizes from 0 to 5000 are accepted; any other size throws, and the catch wraps it.
            if (size >= 0 && size <= 5000) {
                vm.intTemps[arrayRef] = size;
                int fill = -1;
                // Type 105 fills with 0 and every other type fills with -1. The table must already
                // hold at least size entries.
                if (105 == typeCode) {
                    fill = 0;
                }
                for (int j = 0; j < size; ++j) {
                    vm.intTables[arrayRef][j] = fill;
                }
            } else {
                throw new RuntimeException();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18794) + ')');
        }
    }

    static final void initHiConfig(byte value) {
        try {
            MaskHolder.softMask = SceneLocation2.generateMask(2048, 35, 8, 8, 4, 0.4F, true, 33985);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24988) + ')');
        }
    }

    static final void updateCameraZoom(int scrollY, byte value) {
        try {
            // elapsed is clockNow minus activeMode. At 100 or more the transition ends, and
            // WidgetNode.state, nextId and hintX are set instead of animating.
            int elapsed = Client2.clockNow - Client2.activeMode;
            if (elapsed >= 100) {
                WidgetNode.state = 4;
                ScriptHelpers.nextId = -1;
                HintState.hintX = -1;
            } else {
                // pitch takes the largest of cameraTilt, cameraDistance >> 8, and, when slot 4 is shaking,
                // shakeAmplitude[4] + 128.
                int pitch = (int) Client2.cameraTilt;
                if (Client2.cameraDistance >> 8 > pitch) {
                    pitch = Client2.cameraDistance >> 8;
                }
                if (Client2.cameraShaking[4] && Client2.shakeAmplitude[4] + 128 > pitch) {
                    pitch = Client2.shakeAmplitude[4] + 128;
                }
                // + binds before &, so the summed angle wraps into 0 to 16383.
                int yaw = (int) Client2.cameraAngle + Client2.angleBase & 16383;
                Vector32 vector = Client2.localPlayer.getTransform().transform;
                // Shift binds looser than +, so the sixth argument is (600 + (pitch >> 3) * 3) <<
                // 2; for pitch 256 that is (600 + 96) << 2 = 2784.
                MinimapRenderer.drawMinimap(Bookmark.target, ScriptOpcodes2.getTileFlags((int) vector.x, (int) vector.z, Viewport.plane, -1800819540) - 200, CameraBlend.lookAtZ, pitch, yaw, 600 + (pitch >> 3) * 3 << 2, scrollY, -1059521295);
                // Cubic ease-out over the 100 ticks of the transition.
                float blend = 1.0F - (float) ((100 - elapsed) * ((100 - elapsed) * (100 - elapsed))) / 1.0E6F;
                // blend is 0 at elapsed 0, 0.875 at 50 and 1 at 100. Each field moves from its
                // stored start value toward its current value by blend, and the result is written
                // back into the same field.
                TileType.counter = (int) ((float) GameState.labelCount + blend * (float) (TileType.counter - GameState.labelCount));
                AbstractCanvas.counter = (int) ((float) MapObjectLookup.cursor + (float) (-MapObjectLookup.cursor + AbstractCanvas.counter) * blend);
                BufferType.nextId = (int) ((float) CameraSetup.lastValue + blend * (float) (BufferType.nextId - CameraSetup.lastValue));
                Client2.cameraPitch = (int) ((float) EngineUtil.pendingCountC + blend * (float) (-EngineUtil.pendingCountC + Client2.cameraPitch));
                int yawDelta = -ModelLoader.nextRequestId + ActorUtil.frameCount;
                // Wraps the yaw difference into -8192 to 8192 so the turn takes the shorter way
                // round 16384 units. For example, going from 16000 to 200, the raw delta of -15800
                // becomes 584.
                if (yawDelta > 8192) {
                    yawDelta -= 16384;
                } else if (yawDelta < -8192) {
                    yawDelta += 16384;
                }
                ActorUtil.frameCount = (int) ((float) ModelLoader.nextRequestId + (float) yawDelta * blend);
                // Masks the result back into 0 to 16383; at blend 0.5 the example above gives
                // 16000 + 292 = 16292.
                ActorUtil.frameCount &= 16383;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14265) + ')');
        }
    }

    static final void executeScript(ScriptVm vm, byte value) {
        try {
            ModelLookup finder = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            SceneLocation.opSetStringField(finder.entry, finder.owner, vm, (byte) -16);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14695) + ')');
        }
    }

    static final void decrementStackPointer(byte value) {
        try {
            ScriptVarOps.position--;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7137) + ')');
        }
    }

    public static final void openInterface(int widgetId, int value) {
        try {
            // Builds the outgoing message, writes -1 as its int and queues it on the connection,
            // and only after that replaces typeRegistry for widgetId.
            ViewLayout layout = Transform2.createBuffer(EntityType.type28, Client2.connection.outputQueue, (byte) 24);
            layout.renderer.writeInt(-1, -106491517);
            Client2.connection.enqueue(layout, (byte) -71);
            IntPairReader.typeRegistry = new SoundPlayer(StatTracker.counters, widgetId);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12065) + ')');
        }
    }

    public static final ObjectDefinition5 lookupComponent(int lookupId, byte value) {
        try {
            int group = lookupId >> 16;
            // The top 16 bits of lookupId pick the group, and a group past the end of sharedSlots
            // gives null. A negative lookupId gives a negative group, which throws and is wrapped.
            if (group >= ModelCache6.sharedSlots.length) {
                return null;
            }
            // When the slot or the entry is missing, ArrayUtil.ensureLoaded is tried, and null is
            // returned only if it fails; otherwise the entry is read again from the slot.
            if ((ModelCache6.sharedSlots[group] == null || ModelCache6.sharedSlots[group].getEntry(lookupId, (short) 3713) == null) && !ArrayUtil.ensureLoaded(group, null, -957339129)) {
                return null;
            }
            return ModelCache6.sharedSlots[group].getEntry(lookupId, (short) 19883);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7137) + ')');
        }
    }
}
