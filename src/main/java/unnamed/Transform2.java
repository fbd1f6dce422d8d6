/*
 * Holds a key with scale, offset and rotation values, built either from all of those values or
 * from the key alone, in which case both scales default to 1. copy and assignFrom transfer only
 * the key, scales, offsets and rotation, leaving weight, the time fields, frameCount and fontSize
 * behind. The static methods are separate helpers: script-VM handlers that pop operands, a colour
 * string chosen from a numeric change, and builders that fill and queue outgoing buffers.
 */
package unnamed;

public class Transform2 {

    static int instanceCount;
    int rotation;
    int offsetY;
    float weight;
    int startTime;
    int fontSize;
    int frameCount;
    float scaleX = 1.0F;
    float scaleY = 1.0F;
    int key;
    int offsetX;
    int endTime;

    Transform2(int key, float scaleX, float scaleY, int offsetX, int offsetY, int rotation) {
        this.key = key;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.rotation = rotation;
    }

    final Transform2 copy(int dummy) {
        try {
            return new Transform2(this.key, this.scaleX, this.scaleY, this.offsetX, this.offsetY, this.rotation);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24417) + ')');
        }
    }

    final void assignFrom(Transform2 other, int dummy) {
        try {
            this.scaleX = other.scaleX;
            this.scaleY = other.scaleY;
            this.offsetX = other.offsetX;
            this.offsetY = other.offsetY;
            this.key = other.key;
            this.rotation = other.rotation;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23313) + ')');
        }
    }

    Transform2(int key) {
        this.key = key;
    }

    /**
     * Pops two ints and, when the deeper one is less than or equal to the top one, adds
     * constantPool[pc] to pc. A stack of 3 then 5 jumps; 5 then 3 does not.
     */
    static final void executeBranchIfLessEqual(ScriptVm vm, int dummy) {
        try {
            vm.intSp -= 2;
            if (vm.intStack[vm.intSp] <= vm.intStack[1 + vm.intSp]) {
                vm.pc += vm.constantPool[vm.pc];
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8113) + ')');
        }
    }

    /**
     * Picks one of nine constants from after minus before, in the bands below -9, -9..-7, -6..-4,
     * -3..-1, 0, 1..3, 4..6, 7..9 and above 9. For example, before 5 and after 12 gives 7, which
     * falls in the band above 6.
     */
    static final String getDeltaColour(int before, int after, byte dummy) {
        try {
            int delta = after - before;
            if (delta < -9) {
                return ColorTables.toHexString(16711680, -1412514938);
            } else if (delta < -6) {
                return ColorTables.toHexString(16723968, -1450525850);
            } else if (delta < -3) {
                return ColorTables.toHexString(16740352, -1831141729);
            } else if (delta < 0) {
                return ColorTables.toHexString(16756736, -1637160945);
            } else if (delta > 9) {
                return ColorTables.toHexString(65280, -1407228246);
            } else if (delta > 6) {
                return ColorTables.toHexString(4259584, -1287123002);
            } else if (delta > 3) {
                return ColorTables.toHexString(8453888, -1329263745);
            } else if (delta > 0) {
                return ColorTables.toHexString(12648192, -1738690779);
            } else {
                return ColorTables.toHexString(16776960, -1985964349);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13396) + ')');
        }
    }

    /**
     * Takes a pooled ViewLayout and sizes its BitReader from settings.typeParam. It then sets the
     * given random as the reader's decoder, writes settings.typeId, and starts sizeHint at 0.
     */
    public static final ViewLayout createBuffer(EntityType settings, IsaacRandom random, byte dummy) {
        try {
            ViewLayout buffer = ResourceArchive.takeFromPool((byte) 56);
            buffer.settings = settings;
            buffer.slot = settings.typeParam;
            // buffer capacity depends on the size class of the type
            if (-1 == buffer.slot) {
                buffer.renderer = new BitReader(260);
            } else if (buffer.slot == -2) {
                buffer.renderer = new BitReader(10000);
            } else if (buffer.slot <= 18) {
                buffer.renderer = new BitReader(20);
            } else if (buffer.slot <= 98) {
                buffer.renderer = new BitReader(100);
            } else {
                buffer.renderer = new BitReader(260);
            }
            buffer.renderer.setDecoder(random, (byte) 74);
            buffer.renderer.writeByte(buffer.settings.typeId, (byte) -23);
            buffer.sizeHint = 0;
            return buffer;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23313) + ')');
        }
    }

    static final void executeInterfaceScript(ScriptVm vm, int dummy) {
        try {
            // Chooses the alternate or default scope by useAlternate and passes that scope's entry
            // and owner to popLocation.
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            TimeFormat.popLocation(scope.entry, scope.owner, vm, -1849275031);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8120) + ')');
        }
    }

    /**
     * Pops two ints and one string. Type 99 logs the message, 98 passes it to setSource, and any
     * other type appends a record using type and arg; arg is read only on that last path.
     */
    static final void executeMessageOp(ScriptVm vm, int dummy) {
        try {
            vm.intSp -= 2;
            int type = vm.intStack[vm.intSp];
            int arg = vm.intStack[vm.intSp + 1];
            String message = (String) vm.objectStack[--vm.objectSp];
            if (99 == type) {
                ResourceLoader2.logMessage(message, 1242487535);
            } else if (type == 98) {
                SlotCounter.setSource(message, -1177455078);
            } else {
                CachedArchive.appendRecord(type, arg, "", "", "", message, -541387718);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21116) + ')');
        }
    }

    /**
     * Does nothing unless gameState is 8. Otherwise it writes a zero short that is patched later,
     * then the two strings and the flag and enabled bytes, before encrypting and queuing the
     * buffer.
     */
    public static final void sendStringPair(String a, String b, int flag, boolean enabled, int dummy) {
        try {
            if (Client2.gameState == 8) {
                ViewLayout buffer = createBuffer(EntityType.type19, Client2.connection.outputQueue, (byte) 19);
                buffer.renderer.writeShort(0, 16711935);
                // The block from this position onward is XTEA-encrypted, and its length is
                // patched in afterwards, so the start must be taken after the header.
                int start = buffer.renderer.position;
                buffer.renderer.writeCString(a, 2138689470);
                buffer.renderer.writeCString(b, 2115793947);
                buffer.renderer.writeByte(flag);
                buffer.renderer.writeByte(enabled ? 1 : 0);
                // Seven bytes are skipped without being written, so they fall inside the encrypted
                // span and count toward the patched length.
                buffer.renderer.position += 7;
                buffer.renderer.encryptXtea(ColorPalette.keys, start, buffer.renderer.position, -1325657598);
                buffer.renderer.patchShort(buffer.renderer.position - start, 1585504133);
                Client2.connection.enqueue(buffer, (byte) -20);
                // Flags below 13 also request a reload and send a report, while context is set
                // whenever the buffer is sent.
                if (flag < 13) {
                    Client2.reloadRequested = true;
                    ClientHandler.sendReport((byte) 12);
                }
                ClientUtil.context = LocShape.SHAPE_MINUS_3;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22200) + ')');
        }
    }
}
