/*
 * Loads sounds from two resource stores and caches the results. Both loaders share one 256-entry
 * soundCache, keyed by a packed group and file id. The decoded path keeps its keys apart from the
 * effect path by setting bit 32. Each loader also takes an optional one-element size array that
 * acts as a remaining budget, and a load is refused once that budget reaches zero. The static
 * helpers are separate script operations that pop their arguments from a ScriptVm.
 */
package unnamed;

public class GlyphFontCache {

    static int count;

    NodeCache decoderCache;
    ResourceCache3 decoderStore;
    ResourceCache3 effectStore;
    NodeCache soundCache;

    private final IntervalEntry loadEffectSound(int group, int file, int[] size, int unused) {
        try {
            // For example, group 1 and file 2 give (2 ^ 16) | 65536 = 65554.
            long id = (long)(file ^ (16 * group & 65535 | group >>> 12) | group << 16);
            IntervalEntry data = (IntervalEntry)this.soundCache.get(id);
            if(data != null) {
                return data;
            } else if(size != null && size[0] <= 0) {
                return null;
            } else {
                SoundEffect sound = SoundEffect.loadSound(this.effectStore, group, file);
                if(sound == null) {
                    return null;
                } else {
                    data = sound.toSound();
                    this.soundCache.put(data, id);
                    if(size != null) {
                        // The budget shrinks by the sample length of each newly loaded sound, so
                        // it can go negative.
                        size[0] -= data.data.length;
                    }

                    return data;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13869) + ')');
        }
    }

    private final IntervalEntry loadDecodedSound(int group, int file, int[] size, int unused) {
        try {
            // bit 32 keeps these keys apart from loadEffectSound's in the shared cache
            long id = (long)(file ^ (16 * group & 65535 | group >>> 12) | group << 16) ^ 4294967296L;
            IntervalEntry data = (IntervalEntry)this.soundCache.get(id);
            if(data != null) {
                return data;
            } else if(size != null && size[0] <= 0) {
                return null;
            } else {
                // The decoder is cached under the same id, so a call whose decodeSamples returns
                // null can resume with the same decoder later.
                BlockAudioDecoder decoder = (BlockAudioDecoder)this.decoderCache.get(id);
                if(decoder == null) {
                    decoder = BlockAudioDecoder.loadGroup(this.decoderStore, group, file);
                    if(decoder == null) {
                        return null;
                    }

                    this.decoderCache.put(decoder, id);
                }

                data = decoder.decodeSamples(size);
                if(data == null) {
                    return null;
                } else {
                    // The decoder is unlinked only once decoding has produced data.
                    decoder.unlink(-1460969981);
                    this.soundCache.put(data, id);
                    return data;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13881) + ')');
        }
    }

    public final IntervalEntry getEffectSound(int target, int[] out, int scratch) {
        try {
            // When the store has exactly one sub count, target is a file within group 0. Otherwise
            // target is a group that must hold exactly one child, and any other count throws.
            if(this.effectStore.getSubCount(1029061077) == 1) {
                return this.loadEffectSound(0, target, out, 1909168122);
            } else if(this.effectStore.getChildCountOf(target, -1941901563) != 1) {
                throw new RuntimeException();
            } else {
                return this.loadEffectSound(target, 0, out, -1018556227);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13875) + ')');
        }
    }

    public final IntervalEntry getDecodedSound(int target, int[] out, byte scratch) {
        try {
            if(this.decoderStore.getSubCount(853704793) == 1) {
                return this.loadDecodedSound(0, target, out, -745389241);
            } else if(this.decoderStore.getChildCountOf(target, -1796273847) != 1) {
                throw new RuntimeException();
            } else {
                return this.loadDecodedSound(target, 0, out, -745389241);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13887) + ')');
        }
    }

    public GlyphFontCache(ResourceCache3 glyphStore, ResourceCache3 fontStore) {
        this.decoderCache = new NodeCache(256);
        this.soundCache = new NodeCache(256);
        // The first argument becomes the effect store and the second the decoder store.
        this.effectStore = glyphStore;
        this.decoderStore = fontStore;
    }

    static final void executeOp(ScriptVm vm, int unused) {
        try {
            int componentHash = vm.intStack[--vm.intSp];
            // The high 16 bits of the popped hash select the shared slot.
            ScriptRunner.run(ScriptOps6.lookupComponent(componentHash, (byte)22), ModelCache6.sharedSlots[componentHash >> 16], vm, (byte)-127);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14340) + ')');
        }
    }

    static final void sendStringPacket(ScriptVm vm, int unused) {
        try {
            String text = (String)vm.objectStack[--vm.objectSp];
            ViewLayout packet = Transform2.createBuffer(EntityType.type29, Client2.connection.outputQueue, (byte)34);
            // The length byte counts the text plus one for the terminator that writeCString adds.
            packet.renderer.writeByte(text.length() + 1);
            packet.renderer.writeCString(text, 2114518021);
            Client2.connection.enqueue(packet, (byte)-1);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13374) + ')');
        }
    }

    static final void setMapFocus(ScriptVm vm, int unused) {
        try {
            int packed = vm.intStack[--vm.intSp];
            if(packed != -1) {
                // The packed value holds x in bits 14 to 27 and y in bits 0 to 13. Both are made
                // relative to the scene base and clamped to the range 0 to the scene size.
                int localX = packed >> 14 & 16383;
                int localY = packed & 16383;
                Movement base = Client2.world.getPosition(681479919);
                localX -= base.x;
                if(localX < 0) {
                    localX = 0;
                } else if(localX >= Client2.world.getSceneWidth(-1866822819)) {
                    localX = Client2.world.getSceneWidth(-1973847066);
                }

                localY -= base.y;
                if(localY < 0) {
                    localY = 0;
                } else if(localY >= Client2.world.getSceneHeight(922370140)) {
                    localY = Client2.world.getSceneHeight(271939870);
                }

                // Each coordinate is scaled by 512 and offset by 256. A local x of 3, for example,
                // gives 1792.
                HintState.hintX = (localX << 9) + 256;
                ScriptHelpers.nextId = (localY << 9) + 256;
            } else {
                // A value of -1 clears both coordinates to -1.
                HintState.hintX = -1;
                ScriptHelpers.nextId = -1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11150) + ')');
        }
    }

    static final void toggleSetting(ScriptVm vm, int unused) {
        try {
            // A popped value of 1 selects mode 1, and any other value selects 0. The view is then
            // reset, the options are saved, and ready is cleared.
            IntState.owner2.process(IntState.owner2.activeMode, vm.intStack[--vm.intSp] == 1?1:0, 1031457025);
            Client2.world.resetView(2089019629);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8861) + ')');
        }
    }

    public static final TextEntry getSharedHandle(int unused) {
        try {
            return LightingState.spriteBuffer;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16602) + ')');
        }
    }

    public static final void sendPacket(int id, int unused) {
        try {
            ScriptOps10.getCachedKey(2, id).updateExpiry(-1442934147);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14397) + ')');
        }
    }

}
