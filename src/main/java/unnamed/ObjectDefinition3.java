/*
 * Holds one definition decoded from an opcode stream: decode reads an opcode byte, hands it to
 * decodeField, and stops at opcode 0. The per-slot arrays filled by opcodes 27, 55 and 56 are
 * sized from definitionContext's archive slot count, so that field must be set before such opcodes
 * are decoded. After decoding, randomModelId, usesModel and encodeParams read the model fields,
 * and buildModels turns the per-slot transforms into matrices cached in append. The static methods
 * are script-VM handlers that pop operands from a ScriptVm's stacks, plus a per-call text console
 * update that edits shared ScriptUtil2 and Client2 state. Each method wraps runtime exceptions
 * through ErrorHelper with a string-table context.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ObjectDefinition3 {

    public static Environment environment;
    public int turnLimit;
    /**
     * One unsigned short per slot, set by opcode 55; the array is allocated on first use with one
     * entry per archive slot type.
     */
    public int[] modelOffsets;
    public int modelType;
    public int decorationId;
    public int clipMask;
    public int offsetY;
    public int interactFlags;
    public int reflectionMap;
    public int alternateModelId;
    public static String debugLabel;
    public int mapSceneId;
    public int resizeX;
    /**
     * Three signed shorts per slot, from opcode 56; slots the stream never names stay null.
     */
    public int[][] vertexGroups;
    public int sizeX;
    public int flatShading;
    public int rotation;
    public int shadowColour;
    public int heightScale;
    public int sizeY;
    public int actionIndex;
    public int labelIndex;
    public int scaleX;
    /**
     * Its archive's slotTypes length sizes modelTransforms, modelOffsets and vertexGroups, so it
     * must be non-null before opcode 27, 55 or 56 is decoded.
     */
    ArchiveCache definitionContext;
    /**
     * Model variants from opcode 52, parallel to modelWeights; randomModelId picks among them only
     * when primaryModelId is -1.
     */
    public int[] modelIds;
    public int animationId;
    /**
     * Opcode 28 list of unsigned bytes, where the byte 255 is stored as -1.
     */
    public int[] recolorFrom;
    /**
     * Cache of buildModels results, one matrix per slot. Once set it is returned as is, so later
     * changes to modelTransforms do not show in it.
     */
    AffineMatrix[] append;
    public int mapAreaId;
    public int ambientDepth;
    public int sceneIconId;
    /**
     * Six signed shorts per slot, from opcode 27. buildModels reads the first three as translation
     * and the last three as angles.
     */
    public int[][] modelTransforms;
    public int contrast;
    public int wallFlags;
    public int mapFunctionId;
    public int resizeY;
    public int ambientLight;
    public int varbitIndex;
    /**
     * Starts true; opcode 53 clears it without reading any bytes.
     */
    public boolean solid;
    public int shadowLevel;
    public int offsetX;
    public int texturePaletteId;
    public int primaryModelId;
    public int lightFalloff;
    public int ambientSoundId;
    public int transformId;
    public int[] modelWeights;
    /**
     * Sum of every weight read by opcode 52; randomModelId draws its roll from the range 0 up to,
     * but not including, this value.
     */
    int totalWeight;
    public int minimapId;
    static int varpIndex;

    /**
     * Reads the payload of one opcode into the matching field. Payload widths differ by opcode
     * (nullable smart values, unsigned bytes, unsigned or signed shorts), so reading one with the
     * wrong width misaligns every opcode after it.
     */
    private final void decodeField(PacketBuffer buffer, int opcode, int dummy) {
        try {
            if (opcode == 1) {
                this.primaryModelId = buffer.readSmartNullable(1235052657);
                this.minimapId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 2) {
                this.decorationId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 3) {
                this.mapAreaId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 4) {
                this.resizeX = buffer.readSmartNullable(1235052657);
            } else if (opcode == 5) {
                this.resizeY = buffer.readSmartNullable(1235052657);
            } else if (opcode == 6) {
                this.modelType = buffer.readSmartNullable(1235052657);
            } else if (opcode == 7) {
                this.sceneIconId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 8) {
                this.transformId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 9) {
                this.rotation = buffer.readSmartNullable(1235052657);
            } else if (opcode == 26) {
                // Sizes arrive as bytes scaled by 4, so 255 gives 1020; the short cast cannot
                // change values in 0..1020.
                this.sizeX = (short) (buffer.readUnsignedByte() * 4);
                this.sizeY = (short) (buffer.readUnsignedByte() * 4);
            } else if (opcode == 27) {
                if (this.modelTransforms == null) {
                    // The slot read below must be below the slot count; otherwise the index
                    // exception is wrapped and rethrown.
                    this.modelTransforms = new int[this.definitionContext.archive.slotTypes.length][];
                }
                int slot = buffer.readUnsignedByte();
                this.modelTransforms[slot] = new int[6];
                for (int part = 0; part < 6; part++) {
                    this.modelTransforms[slot][part] = buffer.readShort(2080193946);
                }
            } else if (opcode == 28) {
                int count = buffer.readUnsignedByte();
                this.recolorFrom = new int[count];
                for (int index = 0; index < count; index++) {
                    this.recolorFrom[index] = buffer.readUnsignedByte();
                    // The byte 255 is stored as -1, which leaves 0..254 for every other entry.
                    if (this.recolorFrom[index] == 255) {
                        this.recolorFrom[index] = -1;
                    }
                }
            } else if (opcode == 29) {
                this.heightScale = buffer.readUnsignedByte();
            } else if (opcode == 30) {
                this.turnLimit = buffer.readUnsignedShort();
            } else if (opcode == 31) {
                this.ambientSoundId = buffer.readUnsignedByte();
            } else if (opcode == 32) {
                this.shadowLevel = buffer.readUnsignedShort();
            } else if (opcode == 33) {
                this.shadowColour = buffer.readShort(1712856653);
            } else if (opcode == 34) {
                this.scaleX = buffer.readUnsignedByte();
            } else if (opcode == 35) {
                this.ambientDepth = buffer.readUnsignedShort();
            } else if (opcode == 36) {
                this.reflectionMap = buffer.readShort(1850319623);
            } else if (opcode == 37) {
                this.varbitIndex = buffer.readUnsignedByte();
            } else if (opcode == 38) {
                this.animationId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 39) {
                this.alternateModelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 40) {
                this.mapSceneId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 41) {
                this.clipMask = buffer.readSmartNullable(1235052657);
            } else if (opcode == 42) {
                this.wallFlags = buffer.readSmartNullable(1235052657);
            } else if (opcode == 43) {
                this.ambientLight = buffer.readUnsignedShort();
            } else if (opcode == 44) {
                this.lightFalloff = buffer.readUnsignedShort();
            } else if (opcode == 45) {
                this.contrast = buffer.readUnsignedShort();
            } else if (opcode == 46) {
                this.mapFunctionId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 47) {
                this.interactFlags = buffer.readSmartNullable(1235052657);
            } else if (opcode == 48) {
                this.texturePaletteId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 49) {
                this.actionIndex = buffer.readSmartNullable(1235052657);
            } else if (opcode == 50) {
                this.labelIndex = buffer.readSmartNullable(1235052657);
            } else if (opcode == 51) {
                this.flatShading = buffer.readSmartNullable(1235052657);
            } else if (opcode == 52) {
                // Each entry is a nullable smart id followed by a weight byte. Weights accumulate
                // into totalWeight, so weights 3 and 1 make it 4.
                int count = buffer.readUnsignedByte();
                this.modelIds = new int[count];
                this.modelWeights = new int[count];
                for (int index = 0; index < count; index++) {
                    this.modelIds[index] = buffer.readSmartNullable(1235052657);
                    int weight = buffer.readUnsignedByte();
                    this.modelWeights[index] = weight;
                    this.totalWeight += weight;
                }
            } else if (opcode == 53) {
                this.solid = false;
            } else if (opcode == 54) {
                // Offsets are bytes shifted left by 6, so 3 becomes 192.
                this.offsetX = buffer.readUnsignedByte() << 6;
                this.offsetY = buffer.readUnsignedByte() << 6;
            } else if (opcode == 55) {
                if (this.modelOffsets == null) {
                    // Allocated lazily, like modelTransforms; entries for slots the stream never
                    // names stay 0.
                    this.modelOffsets = new int[this.definitionContext.archive.slotTypes.length];
                }
                int slot = buffer.readUnsignedByte();
                this.modelOffsets[slot] = buffer.readUnsignedShort();
            } else if (opcode == 56) {
                if (this.vertexGroups == null) {
                    this.vertexGroups = new int[this.definitionContext.archive.slotTypes.length][];
                }
                int slot = buffer.readUnsignedByte();
                this.vertexGroups[slot] = new int[3];
                for (int part = 0; part < 3; part++) {
                    this.vertexGroups[slot][part] = buffer.readShort(1788063911);
                }
            } else {
                // An unknown opcode prints a string-table message with the opcode and consumes no
                // payload, so any bytes that belonged to it are read next as opcodes.
                System.out.println(StringTable.instance.getString(6835) + opcode);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6852) + ')');
        }
    }

    /**
     * Returns primaryModelId when it is not -1, and -1 when there are no variants. Otherwise it
     * returns a variant chosen with probability weight/totalWeight.
     */
    public final int randomModelId(int dummy) {
        try {
            if (this.primaryModelId != -1) {
                return this.primaryModelId;
            } else if (this.modelIds == null) {
                return -1;
            } else {
                // weighted pick among the model variants
                int roll = (int) (Math.random() * (double) this.totalWeight);
                int index = 0;
                while (roll >= this.modelWeights[index]) {
                    roll -= this.modelWeights[index];
                    index++;
                }
                return this.modelIds[index];
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12983) + ')');
        }
    }

    /**
     * The value -1 never matches, even when primaryModelId is -1. Any other id matches
     * primaryModelId or any modelIds entry, found by a linear scan.
     */
    public final boolean usesModel(int modelId, byte dummy) {
        try {
            if (-1 == modelId) {
                return false;
            } else if (modelId == this.primaryModelId) {
                return true;
            } else if (this.modelIds == null) {
                return false;
            } else {
                for (int index = 0; index < this.modelIds.length; index++) {
                    if (modelId == this.modelIds[index]) {
                        return true;
                    }
                }
                return false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12944) + ')');
        }
    }

    /**
     * Passes primaryModelId, every modelIds entry and each id-style field to putIfAbsent on a
     * table built with 16, including fields still at -1. It then copies each node's key, cast to
     * int, into an array sized by table.size.
     */
    public final int[] encodeParams(int dummy) {
        try {
            NodeHashTable2 table = new NodeHashTable2(16);
            BufferedStreamReader.putIfAbsent(this.primaryModelId, table, -518506092);
            if (this.modelIds != null) {
                for (int modelId : this.modelIds) {
                    BufferedStreamReader.putIfAbsent(modelId, table, -996745872);
                }
            }
            BufferedStreamReader.putIfAbsent(this.animationId, table, -1466126807);
            BufferedStreamReader.putIfAbsent(this.alternateModelId, table, -537938152);
            BufferedStreamReader.putIfAbsent(this.minimapId, table, -1080833419);
            BufferedStreamReader.putIfAbsent(this.mapSceneId, table, -1770644447);
            BufferedStreamReader.putIfAbsent(this.clipMask, table, -1518977416);
            BufferedStreamReader.putIfAbsent(this.wallFlags, table, -674677793);
            BufferedStreamReader.putIfAbsent(this.modelType, table, -1811756409);
            BufferedStreamReader.putIfAbsent(this.sceneIconId, table, -1070117202);
            BufferedStreamReader.putIfAbsent(this.transformId, table, -891093089);
            BufferedStreamReader.putIfAbsent(this.rotation, table, -2016176230);
            BufferedStreamReader.putIfAbsent(this.decorationId, table, -1375066780);
            BufferedStreamReader.putIfAbsent(this.mapAreaId, table, -1493937450);
            BufferedStreamReader.putIfAbsent(this.resizeX, table, -1237374124);
            BufferedStreamReader.putIfAbsent(this.resizeY, table, -707153443);
            BufferedStreamReader.putIfAbsent(this.mapFunctionId, table, -455707757);
            BufferedStreamReader.putIfAbsent(this.interactFlags, table, -455027567);
            BufferedStreamReader.putIfAbsent(this.texturePaletteId, table, -507782637);
            BufferedStreamReader.putIfAbsent(this.actionIndex, table, -997447340);
            BufferedStreamReader.putIfAbsent(this.labelIndex, table, -1792088224);
            BufferedStreamReader.putIfAbsent(this.flatShading, table, -909523000);
            int[] result = new int[table.size(1901508554)];
            int count = 0;
            // The result comes in whatever order the table iterates its nodes.
            for (CacheNode node : (Iterable<CacheNode>) table) {
                result[count++] = (int) node.key;
            }
            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12360) + ')');
        }
    }

    /**
     * Lazily builds one matrix per modelTransforms slot and caches the array in append. It returns
     * null when opcode 27 never appeared, since only that opcode allocates modelTransforms.
     */
    public final AffineMatrix[] buildModels(byte check) {
        try {
            if (this.append != null) {
                return this.append;
            } else if (this.modelTransforms == null) {
                return null;
            } else {
                this.append = new AffineMatrix[this.modelTransforms.length];
                for (int index = 0; index < this.modelTransforms.length; index++) {
                    int translateX = 0;
                    int translateY = 0;
                    int translateZ = 0;
                    int angleX = 0;
                    int angleY = 0;
                    int angleZ = 0;
                    // Null slots fall through with all six values at zero.
                    if (this.modelTransforms[index] != null) {
                        translateX = this.modelTransforms[index][0];
                        translateY = this.modelTransforms[index][1];
                        translateZ = this.modelTransforms[index][2];
                        // Stored angles are multiplied by 8 before conversion, so 128 becomes
                        // 1024.
                        angleX = this.modelTransforms[index][3] << 3;
                        angleY = this.modelTransforms[index][4] << 3;
                        angleZ = this.modelTransforms[index][5] << 3;
                    }
                    if (translateX != 0 || translateY != 0 || translateZ != 0 || angleX != 0 || angleY != 0 || angleZ != 0) {
                        AffineMatrix matrix = this.append[index] = new AffineMatrix();
                        // Rotations are applied in the order Z (with the angle negated), then X,
                        // then Y, and translation last. Reordering these calls generally changes
                        // the combined transform.
                        if (angleZ != 0) {
                            matrix.rotate(0.0F, 0.0F, 1.0F, TrigTable.toRadians(-angleZ));
                        }
                        if (angleX != 0) {
                            matrix.rotate(1.0F, 0.0F, 0.0F, TrigTable.toRadians(angleX));
                        }
                        if (angleY != 0) {
                            matrix.rotate(0.0F, 1.0F, 0.0F, TrigTable.toRadians(angleY));
                        }
                        matrix.translate(translateX, translateY, translateZ);
                    } else if (check <= 12) {
                        throw new IllegalStateException();
                    }
                }
                return this.append;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16050) + ')');
        }
    }

    /**
     * Most id-like fields start at -1, and size, offset and shading values start at 0.
     * ambientLight, lightFalloff, contrast and varbitIndex also start at -1, and solid starts
     * true, so these defaults hold for any opcode missing from the stream.
     */
    ObjectDefinition3() {
        this.primaryModelId = -1;
        this.alternateModelId = -1;
        this.clipMask = -1;
        this.mapSceneId = -1;
        this.minimapId = -1;
        this.decorationId = -1;
        this.rotation = -1;
        this.transformId = -1;
        this.sceneIconId = -1;
        this.modelType = -1;
        this.interactFlags = this.wallFlags = -1;
        this.actionIndex = -1;
        this.texturePaletteId = -1;
        this.mapFunctionId = -1;
        this.resizeY = -1;
        this.resizeX = -1;
        this.mapAreaId = -1;
        this.flatShading = -1;
        this.labelIndex = -1;
        this.animationId = -1;
        this.sizeX = 0;
        this.heightScale = 0;
        this.ambientSoundId = 0;
        this.turnLimit = 0;
        this.sizeY = 0;
        this.offsetX = 0;
        this.shadowLevel = 0;
        this.offsetY = 0;
        this.scaleX = 0;
        this.ambientDepth = 0;
        this.reflectionMap = 0;
        this.shadowColour = 0;
        this.varbitIndex = -1;
        this.ambientLight = -1;
        this.lightFalloff = -1;
        this.contrast = -1;
        this.solid = true;
    }

    /**
     * Reads one opcode byte at a time until opcode 0. decodeField consumes each non-zero opcode's
     * payload before the next opcode byte is read.
     */
    final void decode(PacketBuffer buffer, int check) {
        try {
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    if (check != 162499609) {
                        throw new IllegalStateException();
                    }
                    return;
                }
                this.decodeField(buffer, opcode, -247907698);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6829) + ')');
        }
    }

    /**
     * Pops one int (the type) and two strings, where the first string is the deeper one. If either
     * string is longer than 500 characters the call is dropped silently, though the operands stay
     * popped.
     */
    static final void executeStringOp(ScriptVm vm, short dummy) {
        try {
            --vm.intSp;
            int type = vm.intStack[vm.intSp];
            vm.objectSp -= 2;
            String first = (String) vm.objectStack[vm.objectSp];
            String second = (String) vm.objectStack[1 + vm.objectSp];
            if (first.length() > 500) {
                return;
            } else if (second.length() > 500) {
                return;
            } else {
                GameApplet.sendChatMessage(type, first, second, 600657777);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9570) + ')');
        }
    }

    /**
     * Only clears ScriptExecutor.pendingCount; the vm argument is not read.
     */
    static final void resetScriptState(ScriptVm vm, int dummy) {
        try {
            ScriptExecutor.pendingCount = 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18215) + ')');
        }
    }

    /**
     * t is cast to int before blending, which truncates toward zero, so 0.9F becomes 0 and -1.5F
     * becomes -1.
     */
    public static final int interpolate(int a, int b, float t, int dummy) {
        try {
            return ColorShade.blend(a, b, (int) t, 1963059640);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21267) + ')');
        }
    }

    /**
     * The vm argument is not read.
     */
    static final void resetGameState(ScriptVm vm, int dummy) {
        try {
            // The mode is recomputed before loading and playing, and the ready flag is cleared
            // only after both.
            IntState.owner2.process(IntState.owner2.baseValue, 0, -1906997591);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21831) + ')');
        }
    }

    /**
     * Replaces the top int with computeMode of that value, leaving the stack depth unchanged. For
     * example, with intSp 3 it reads slot 2, writes the result back to slot 2, and intSp ends at
     * 3.
     */
    static final void executeLookup(ScriptVm vm, int dummy) {
        try {
            --vm.intSp;
            int key = vm.intStack[vm.intSp];
            vm.intStack[vm.intSp++] = IntState.owner2.table.computeMode(key, 1352882135);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20768) + ')');
        }
    }

    /**
     * Per-call console update. It advances a counter, feeds queued lines from nameStack with
     * optional timed pauses, and applies scrolling. It then processes queued key events to edit
     * the input line and finally clears the event queues.
     */
    static final void handleTextInput(int dummy) {
        try {
            // counter rises by 6 per call until it reaches 102 or more; for example, 96 becomes
            // 102 and then stays there.
            if (ScriptUtil2.counter < 102) {
                ScriptUtil2.counter += 6;
            }
            // Queued lines run only when a cursor is set and the pause deadline has passed.
            if (ScriptUtil2.cursor != -1 && BufferType.lastTimestamp < Clock.now((byte) 1)) {
                for (int index = ScriptUtil2.cursor; index < ScriptUtil2.nameStack.length; index++) {
                    // A line with the string-table prefix pauses the queue. The text from index 6
                    // on is parsed as seconds (5 if parsing fails), the cursor moves past that
                    // line, and the deadline becomes now plus 1000 times the seconds, so 10 gives
                    // now + 10000.
                    if (ScriptUtil2.nameStack[index].startsWith(StringTable.instance.getString(15732))) {
                        int delaySeconds = 5;
                        try {
                            delaySeconds = Integer.parseInt(ScriptUtil2.nameStack[index].substring(6));
                        } catch (Exception ignored) {
                        }
                        ResourceLoader2.logMessage(StringTable.instance.getString(15738) + delaySeconds + StringTable.instance.getString(15751), 270683370);
                        ScriptUtil2.cursor = index + 1;
                        BufferType.lastTimestamp = Clock.now((byte) 1) + 1000 * delaySeconds;
                        // Returning here skips scrolling and event handling, so queued events stay
                        // counted until the next call.
                        return;
                    }
                    // Every other line is put into the input text and submitted with
                    // finishSection(false), one line after another.
                    ScriptUtil2.text = ScriptUtil2.nameStack[index];
                    SceneRenderer2.finishSection(false, 1496417723);
                }
                // Reached only when all remaining lines ran without a pause.
                ScriptUtil2.cursor = -1;
            }
            if (Client2.scrollDelta != 0) {
                // Each scroll unit moves depth by 5, clamped to 0..bufferIndex-1. The upper clamp
                // runs first, so a bufferIndex of 0 still ends at 0. For example, depth 20 with
                // scrollDelta 2 gives 10.
                ScriptUtil2.depth -= Client2.scrollDelta * 5;
                if (ScriptUtil2.depth >= ScriptUtil2.bufferIndex) {
                    ScriptUtil2.depth = ScriptUtil2.bufferIndex - 1;
                }
                if (ScriptUtil2.depth < 0) {
                    ScriptUtil2.depth = 0;
                }
                Client2.scrollDelta = 0;
            }
            for (int index = 0; index < Client2.eventCount; index++) {
                RouteStep event = Client2.events[index];
                int keyCode = event.getCode((byte) -29);
                char keyChar = event.getChar((byte) -110);
                int modifiers = event.getModifiers((byte) 0);
                // This check stands apart from the chain below, so keyCode 84 may also insert its
                // character if that character qualifies.
                if (84 == keyCode) {
                    SceneRenderer2.finishSection(false, 1496417723);
                }
                if (keyCode == 80) {
                    SceneRenderer2.finishSection(true, 1496417723);
                } else if (keyCode == 66 && (modifiers & 4) != 0) {
                    if (PlayerView.clipboard != null) {
                        String text = "";
                        for (int line = ScriptUtil2.stringStack.length - 1; line >= 0; line--) {
                            if (ScriptUtil2.stringStack[line] != null && ScriptUtil2.stringStack[line].length() > 0) {
                                text = text + ScriptUtil2.stringStack[line] + '\n';
                            }
                        }
                        PlayerView.clipboard.setContents(new StringSelection(text), null);
                    }
                } else if (67 == keyCode && (modifiers & 4) != 0) {
                    if (PlayerView.clipboard != null) {
                        try {
                            Transferable contents = PlayerView.clipboard.getContents(null);
                            if (contents != null) {
                                String data = (String) contents.getTransferData(DataFlavor.stringFlavor);
                                if (data != null) {
                                    String[] lines = SceneObject2.splitString(data, '\n', 1017779885);
                                    ScriptOpcode.parseArguments(lines, 399274522);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else if (keyCode == 85 && ScriptUtil2.sequence > 0) {
                    // Removes the character before the cursor and moves the cursor back, so "abc"
                    // with sequence 2 becomes "ac" with sequence 1.
                    ScriptUtil2.text = ScriptUtil2.text.substring(0, ScriptUtil2.sequence - 1) + ScriptUtil2.text.substring(ScriptUtil2.sequence);
                    ScriptUtil2.sequence--;
                } else if (101 == keyCode && ScriptUtil2.sequence < ScriptUtil2.text.length()) {
                    // Removes the character at the cursor; the cursor stays where it is.
                    ScriptUtil2.text = ScriptUtil2.text.substring(0, ScriptUtil2.sequence) + ScriptUtil2.text.substring(1 + ScriptUtil2.sequence);
                } else if (keyCode == 96 && ScriptUtil2.sequence > 0) {
                    ScriptUtil2.sequence--;
                } else if (keyCode == 97 && ScriptUtil2.sequence < ScriptUtil2.text.length()) {
                    ScriptUtil2.sequence++;
                } else if (102 == keyCode) {
                    ScriptUtil2.sequence = 0;
                } else if (103 == keyCode) {
                    ScriptUtil2.sequence = ScriptUtil2.text.length();
                } else if (104 == keyCode && ScriptUtil2.stackTop < ScriptUtil2.stringStack.length) {
                    ScriptUtil2.stackTop++;
                    ScriptOpcode.selectNthLine(-214283222);
                    ScriptUtil2.sequence = ScriptUtil2.text.length();
                } else if (105 == keyCode && ScriptUtil2.stackTop > 0) {
                    ScriptUtil2.stackTop--;
                    ScriptOpcode.selectNthLine(1763987987);
                    ScriptUtil2.sequence = ScriptUtil2.text.length();
                } else if (CharClassifier.isAlphanumeric(keyChar, (short) 160) || StringTable.instance.getString(1225).indexOf(keyChar) != -1) {
                    ScriptUtil2.text = ScriptUtil2.text.substring(0, ScriptUtil2.sequence) + Client2.events[index].getChar((byte) 9) + ScriptUtil2.text.substring(ScriptUtil2.sequence);
                    ScriptUtil2.sequence++;
                }
            }
            // The queues are cleared only after every event has been handled.
            Client2.eventCount = 0;
            Client2.inputCount = 0;
            ScriptOpcodes5.markAllRegionsDirty(2005471811);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8852) + ')');
        }
    }
}
