package unnamed;

/**
 * Holds an entity array plus a copy that is created lazily. Once the copy exists, every read
 * through getActiveArray sees it instead of the base.
 */
public class EntityGroup {
    // Flag given at construction; when it is clear, script setters also report changed entities by id.
    public boolean isShared;
    // Copy of the base array, allocated lazily by getWritableArray.
    ObjectDefinition5[] copyArray;
    // The original entity array.
    public ObjectDefinition5[] baseArray;

    // Returns the active array -- the scratch copy if one was created, otherwise the base.
    public final ObjectDefinition5[] getActiveArray(byte unused) {
        try {
            // copyArray is never reset here, so after the first getWritableArray call the base
            // array is no longer returned by this method.
            return this.copyArray == null ? this.baseArray : this.copyArray;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15187) + ')');
        }
    }

    // Returns the scratch copy array, allocating it on first call by duplicating the base array.
    public final ObjectDefinition5[] getWritableArray(byte unused) {
        try {
            // System.arraycopy copies references only, so both arrays share the same entity
            // objects. Only slot replacements in the copy are private to it.
            if (this.copyArray == null) {
                this.copyArray = new ObjectDefinition5[this.baseArray.length];
                System.arraycopy(this.baseArray, 0, this.copyArray, 0, this.baseArray.length);
            }

            return this.copyArray;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16118) + ')');
        }
    }

    // Returns the entity at the file index encoded in {@code id}, or the first/last entry on mismatches.
    public final ObjectDefinition5 getEntry(int id, short unused) {
        try {
            // Throw IllegalArgumentException if the upper 16-bit groupId doesn't match the file's groupId.
            if (this.baseArray[0].id >>> 16 != id >>> 16) {
                throw new IllegalArgumentException();
            }

            // If the file index stored within the id is greater than the group's length, return the last entry in the group.
            if ((id & 0xffff) > this.baseArray.length) {
                return this.baseArray[this.baseArray.length - 1];
            }

            // Otherwise, return the entry specified by the file index stored within the id.
            return this.baseArray[id & 0xffff];
            // Any RuntimeException, including a group mismatch or a bad index, returns the first entry in the group.
        } catch (RuntimeException e) {
            return this.baseArray[0];
        }
    }

    EntityGroup(boolean isShared, ObjectDefinition5[] baseArray) {
        this.baseArray = baseArray;
        this.isShared = isShared;
    }

    /**
     * Sets model type 5 (a player) with the local player's index as model id and model tag 0.
     * Only a top-level entity (slot -1) in a non-shared group reloads its animation.
     */
    static final void resetEntity(ObjectDefinition5 entity, EntityGroup owner, ScriptVm vm, byte unused) {
        try {
            entity.modelType = 5;
            entity.modelId = Client2.localPlayerIndex;
            entity.modelTag = 0;
            if (-1 == entity.slot && !owner.isShared) {
                ScriptOperand.loadAnimation(entity.id, 1429753437);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12645) + ')');
        }
    }

    static final void pushGlobal(ScriptVm vm, byte unused) {
        try {
            vm.intStack[vm.intSp++] = IntState.owner2.optionalSetting.getValue(-1747444886);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20980) + ')');
        }
    }

    /**
     * Flips the node's flag and hands the new value to its owner so the two stay equal. An id that
     * is not found does nothing.
     */
    public static final void toggleFlag(int id, int unused) {
        try {
            ScriptNode2 node = (ScriptNode2)LinkedQueue.table.find((long)id);
            if (node != null) {
                node.dirty = !node.dirty;
                node.owner.setDirty(node.dirty, -480568150);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16118) + ')');
        }
    }

    // Packs x, y, two reader fields and a marker bit as an int, then adds the classifier's flag bits and the id in the high word.
    static final long buildKey(StreamReader reader, int x, int y, int unused) {
        try {
            long midFlag = 4194304L;
            long topFlag = -9223372036854775808L;
            CharClassifier classifier = Client2.world.getTextureStore(-1623210152).loadModel(reader.readByte((byte)18));
            // This is evaluated as an int and then widened, so a set bit 31 sign-extends into the
            // high word. With x=5, y=3, int 1 and short 0 the result is 0x40004185.
            long key = x | y << 7 | reader.readInt(726839210) << 14 | reader.readShort((short)11182) << 20 | 0x40000000;
            if (classifier.topBit == 0) {
                key |= topFlag;
            }

            // midFlag is bit 22, which lies inside the range the short was shifted into, so it is
            // ORed over that field.
            if (classifier.midBit == 1) {
                key |= midFlag;
            }

            // A negative byte sign-extends and sets every bit from 32 up, including the top bit.
            key |= (long)reader.readByte((byte)34) << 32;
            return key;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13369) + ')');
        }
    }

    /**
     * The upper 16 bits of the popped value select the shared slot, and the whole value selects
     * the component. A negative value gives a negative slot index, which throws.
     */
    static final void dispatchPopped(ScriptVm vm, int unused) {
        try {
            int packed = vm.intStack[--vm.intSp];
            ScriptOps10.popTarget(ScriptOps6.lookupComponent(packed, (byte)0), ModelCache6.sharedSlots[packed >> 16], vm, (byte)-31);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18391) + ')');
        }
    }

    /**
     * Replaces the handle and index pair with one value. The pointer drops only after the store,
     * so a failed lookup leaves the stack unchanged.
     */
    static final void arrayLoad(ScriptVm vm, int unused) {
        try {
            vm.intStack[vm.intSp - 2] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 2], 245040087).values[vm.intStack[vm.intSp - 1]];
            vm.intSp--;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19799) + ')');
        }
    }

    static final void resetState(int unused) {
        try {
            Client2.pendingScene = -1;
            Client2.pendingStage = 3;
            CacheBase.activeCache = null;
            EntityItem.activeItem = null;
            ScriptOps7.resetState(416919128);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10993) + ')');
        }
    }
}
