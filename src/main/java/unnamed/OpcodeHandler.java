/*
 * Reads an actor index and an angle from a PacketBuffer, and on update applies that angle as the
 * direction of that actor's model. The static helpers either read global state or pop operands
 * from ScriptVm.intStack, then push or return a result. Each method rethrows a RuntimeException
 * through ErrorHelper.wrapException with a string-table message.
 */
package unnamed;

public class OpcodeHandler extends RenderableBase {
    int actorIndex;
    int angle;

    @Override
    public final void update(int value) {
        try {
            // An actorIndex outside the actors array, or a null slot, raises a RuntimeException,
            // which the catch below wraps.
            AnimationSet2.actors[actorIndex].getModel(975748334).setDirection(angle, true, -2120305810);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12522) + ')');
        }
    }

    OpcodeHandler(PacketBuffer buffer) {
        // The superclass gets the buffer first, so the two reads below take the bytes after its
        // part. Their order decides which short becomes actorIndex and which becomes angle.
        super(buffer);
        actorIndex = buffer.readUnsignedShort();
        angle = buffer.readUnsignedShort();
    }

    public static final boolean isFlagSet(byte dummy) {
        try {
            return TimeFormat.musicState != 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11741) + ')');
        }
    }

    public static final boolean isInWidgetRange(int opcode, byte value) {
        try {
            // && binds tighter than ||, so this is true for opcodes from NOOP through PUSH_FLOAT
            // inclusive, or for exactly POP_INT.
            return opcode >= ValueType2.NOOP.opcode && opcode <= ValueType2.PUSH_FLOAT.opcode || opcode == ValueType2.POP_INT.opcode;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24613) + ')');
        }
    }

    static final void executeDrawOp(ScriptVm vm, int value) {
        try {
            vm.intSp -= 3;
            // The three slots are read oldest first, so the value pushed earliest becomes the
            // first argument.
            ScriptOps.createEntry(vm.intStack[vm.intSp], vm.intStack[1 + vm.intSp], vm.intStack[2 + vm.intSp], 255, 256, 1698817492);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22030) + ')');
        }
    }

    static final int resolveWidgetValue(RasterContext raster, LocDefinition source, byte value) {
        try {
            // Uses textureId when it is set, else the averageColor of a visible material when
            // index is set, else offset; -1 marks an unset field.
            if (source.textureId != -1) {
                return source.textureId;
            } else {
                if (source.index != -1) {
                    MaterialInfo material = raster.owner.lookup(source.index, 1590345714);
                    if (!material.hidden) {
                        return material.averageColor;
                    }
                }
                return source.offset;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24270) + ')');
        }
    }

    static final void pushBooleanFlag(ScriptVm vm, byte value) {
        try {
            // Pushes 1 only when the state value is exactly 1; any other value pushes 0.
            vm.intStack[(vm.intSp)++] = IntState.owner2.state.getValue(1991711560) == 1 ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19657) + ')');
        }
    }
}
