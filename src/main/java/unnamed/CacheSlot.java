/*
 * Describes one image slot that is set up by decoding a zero-terminated opcode stream and then
 * turned into a cached renderer. decodeAll passes each opcode to decodeOpcode, which sets
 * archiveId, fileIndex and loaded. loadDrawable then uses archiveId with the owner's store and
 * cache, so owner must be set before isReady or loadDrawable are called. isReady runs the same
 * store check that loadDrawable makes before it loads. The static methods are script VM operations
 * that pop their arguments from the VM stacks and then push a result or apply a setting.
 */
package unnamed;

public class CacheSlot {
    DrawableArchive owner;
    public int fileIndex;
    public int archiveId;
    public boolean loaded = false;

    /**
     * Reads one unsigned byte opcode at a time until a zero byte, passing every other value to
     * decodeOpcode; the zero terminator is consumed and nothing after it is read.
     */
    final void decodeAll(PacketBuffer buffer, int unused) {
        try{
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    return;
                }

                this.decodeOpcode(buffer, opcode, 227910133);
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15603) + ')');
        }
    }

    public final boolean isReady(byte unused) {
        try{
            // Uses the same store check as loadDrawable, so true means loadDrawable will get past
            // that check for this archiveId.
            return this.owner.store.hasChildFile(this.archiveId, -457216440);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-12168) + ')');
        }
    }

    public final SpriteRenderer loadDrawable(RasterContext raster, int steps, boolean flipVertical, byte unused) {
        try{
            // Key is built in int arithmetic, then widened
            long key = this.archiveId | steps << 16 | (flipVertical ? 262144 : 0) | raster.slotIndex << 19;
            SpriteRenderer renderer = (SpriteRenderer) this.owner.cache.get(key);
            if (renderer != null) {
                return renderer;
            } else if (!this.owner.store.hasChildFile(this.archiveId, -457216440)) {
                return null;
            } else {
                Sprite src = Sprite.loadFirstFromGroup(this.owner.store, this.archiveId, 0);
                if (src != null) {
                    // Offsets are cleared before the flip and the quarter turns, so the transforms
                    // work on the bare image.
                    src.offsetBottom = 0;
                    src.offsetLeft = 0;
                    src.offsetRight = 0;
                    src.offsetTop = 0;
                    if (flipVertical) {
                        src.flipVertical();
                    }

                    // The flip comes before the rotations; steps of 4 give the same image as 0 but
                    // a different cache key.
                    for (int step = 0; step < steps; ++step) {
                        src.rotate90();
                    }
                }

                // A sprite that fails to load yields no renderer, so null is returned and nothing is cached.
                if (src != null) {
                    renderer = raster.createImageFromIndexed(src, true);
                }

                if (renderer != null) {
                    this.owner.cache.put(renderer, key);
                }

                return renderer;
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15615) + ')');
        }
    }

    private final void decodeOpcode(PacketBuffer buffer, int opcode, int unused) {
        try{
            // Opcode 1 sets archiveId and opcode 4 resets it to -1, so the later of the two in a
            // stream wins; opcodes other than 1 to 4 read no operand, so the next byte is taken as
            // the next opcode.
            if (opcode == 1) {
                this.archiveId = buffer.readSmartNullable(1235052657);
            } else if (2 == opcode) {
                this.fileIndex = buffer.readMedium((byte) 1);
            } else if (3 == opcode) {
                this.loaded = true;
            } else if (opcode == 4) {
                this.archiveId = -1;
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15597) + ')');
        }
    }

    CacheSlot() {
    }

    static final void hasTemplate(ScriptVm vm, int unused) {
        try{
            // Pops one int key and pushes 1 if recentCache finds it, otherwise 0; with no cache
            // the result is 0, so the stack depth is unchanged either way.
            int key = vm.intStack[--vm.intSp];
            if (GameState.recentCache != null) {
                CacheNode node = GameState.recentCache.find(key);
                vm.intStack[vm.intSp++] = node != null ? 1 : 0;
            } else {
                vm.intStack[vm.intSp++] = 0;
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(18113) + ')');
        }
    }

    static final void setVisibility(ScriptVm vm, int unused) {
        try{
            int index = vm.intStack[--vm.intSp];
            // Only 1 and 2 act: the pending value is processed before the active value, and
            // options are saved after both; other values are just popped.
            if (index >= 1 && index <= 2) {
                IntState.owner2.process(IntState.owner2.pendingValue, index, 708632362);
                IntState.owner2.process(IntState.owner2.activeValue, index, 837898760);
                ScriptRuntime.saveOptions(656179282);
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(18171) + ')');
        }
    }

    static final void getStringLocal(ScriptVm vm, int unused) {
        try{
            // The component id is on top of the int stack, so it is popped before the action
            // index.
            ObjectDefinition5 target = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -20);
            int index = vm.intStack[--vm.intSp];
            // The script index is 1-based, so index 1 reads actions[0]; an index past the array or
            // a null entry pushes an empty string.
            --index;
            if (target.actions != null && index < target.actions.length && target.actions[index] != null) {
                vm.objectStack[vm.objectSp++] = target.actions[index];
            } else {
                vm.objectStack[vm.objectSp++] = "";
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(16941) + ')');
        }
    }
}
