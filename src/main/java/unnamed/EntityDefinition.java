/*
 * Holds a definition decoded from an opcode stream, with four optional sprite model ids that are
 * resolved lazily through a shared cache, and hosts several unrelated static script and drawing
 * helpers. decodeAll reads attribute records until a zero opcode, readAttribute stores each into a
 * field, and the constructor's defaults stand for any attribute never sent. Each model getter
 * checks the cache held in context, and on a miss ensureModels fills every missing id from the
 * fallback store before the getter looks again. The static helpers pop and push values on a
 * ScriptVm's stacks or place text around a rotated camera view.
 */
package unnamed;

public class EntityDefinition {

    public static int NO_VALUE = -1;
    public static int ZERO = 0;
    public static int ONE = 1;
    /**
     * Starts at -1 here rather than in the constructor; opcode 1 overwrites it.
     */
    public int modelId = -1;
    /**
     * Same value, 16777215, that the constructor writes into widthScale, though the constructor
     * uses the literal instead of this field.
     */
    static int MAX_WIDTH = 0xffffff;
    public int widthScale;
    /**
     * Matches the 70 the constructor writes into lightScale, again as a literal.
     */
    static int DEFAULT_SCALE = 70;
    public int lightScale;
    int headModelId;
    public int animation;
    public int category;
    int bodyModelId;
    public int heightOffset;
    public int priority;
    public int contrast;
    int tertiaryModelId;
    /**
     * Shared cache in which dataCache maps model ids, widened to long keys, to loaded renderers,
     * and fallbackStore supplies the files ensureModels loads; it must be set before a model
     * getter is called with a non-negative id.
     */
    IndexedCache context;
    String label;
    int secondaryModelId;

    /**
     * Reads one unsigned opcode byte per record and hands each nonzero one to readAttribute;
     * opcode 0 ends the stream, so a definition with no attributes is a single zero byte. Runtime
     * failures are rethrown wrapped with a message from the string table.
     */
    final void decodeAll(PacketBuffer buffer, int dummy) {
        try {
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    return;
                }
                readAttribute(buffer, opcode, 33985);
            }
        } catch (RuntimeException runtimeException) {
             throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15010) + ')');
        }
    }

    /**
     * Each opcode reads its own value width, so a stream must match this table exactly; opcode 11
     * reads nothing and sets category to 0, while opcode 14 sets it from an unsigned short. An
     * opcode not listed reads nothing, so the next byte is then taken as an opcode.
     */
    private final void readAttribute(PacketBuffer buffer, int opcode, int dummy) {
        try {
            if (1 == opcode) {
                modelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 2) {
                widthScale = buffer.readMedium((byte)-22);
            } else if (opcode == 3) {
                headModelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 4) {
                bodyModelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 5) {
                secondaryModelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 6) {
                tertiaryModelId = buffer.readSmartNullable(1235052657);
            } else if (opcode == 7) {
                animation = buffer.readShort(1738296677);
            } else if (8 == opcode) {
                label = buffer.readStringMarked(681479919);
            } else if (9 == opcode) {
                lightScale = buffer.readUnsignedShort();
            } else if (10 == opcode) {
                contrast = buffer.readShort(1586825663);
            } else if (opcode == 11) {
                category = 0;
            } else if (12 == opcode) {
                priority = buffer.readUnsignedByte();
            } else if (opcode == 13) {
                heightOffset = buffer.readShort(1775587264);
            } else if (14 == opcode) {
                category = buffer.readUnsignedShort();
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-15004) + ')');
        }
    }

    // Replaces every placeholder in the label with the formatted value.
    public final String expandPlaceholders(int value, int key) {
        try {
            // Works on a local copy so the stored label is left unchanged.
            String label = this.label;
            while (true) {
                int index = label.indexOf(StringTable.instance.getString(-15055));
                if (index < 0) {
                    // Reached only once no placeholder remains; the result is returned only when
                    // key equals the expected constant, otherwise an IllegalStateException is
                    // raised after all the replacement work.
                    if (key != -794452403) {
                        throw new IllegalStateException();
                    }
                    return label;
                }
                // The same value is formatted on every pass, so each placeholder receives
                // identical text.
                String replacement = EntityItem.format(value, false, (byte)8);
                // Two characters from the match on are cut out: for a match at index 5, characters
                // 5 and 6 are replaced and the rest resumes at index 7.
                label = label.substring(0, index) + replacement + label.substring(2 + index);
            }
        } catch (RuntimeException p) {
            throw ErrorHelper.wrapException(p, StringTable.instance.getString(-15052) + ')');
        }
    }

    /**
     * Returns null for a negative id without touching the cache. On a cache miss ensureModels
     * loads all four missing models, not just this one, and the cache is read again; the result
     * stays null if the store has no file for the id.
     */
    public final SpriteRenderer getHeadModel(RasterContext context, short dummy) {
        try {
            if (headModelId < 0) {
                return null;
            } else {
                SpriteRenderer model = (SpriteRenderer) this.context.dataCache.get((long)headModelId);
                if (model == null) {
                    this.ensureModels(context, 370410201);
                    model = (SpriteRenderer) this.context.dataCache.get((long)headModelId);
                }
                return model;
            }
        } catch (RuntimeException e) {
             throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15022) + ')');
        }
    }

    /**
     * Same lookup-then-load pattern as getHeadModel, applied to bodyModelId.
     */
    public final SpriteRenderer getBodyModel(RasterContext context, byte dummy) {
        try {
            if (bodyModelId < 0) {
                return null;
            } else {
                SpriteRenderer model = (SpriteRenderer) this.context.dataCache.get((long)bodyModelId);
                if (model == null) {
                    this.ensureModels(context, 445358153);
                    model = (SpriteRenderer) this.context.dataCache.get((long)bodyModelId);
                }
                return model;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15034) + ')');
        }
    }

    /**
     * Same lookup-then-load pattern as getHeadModel, applied to tertiaryModelId.
     */
    public final SpriteRenderer getTertiaryModel(RasterContext context, byte dummy) {
        try {
            if (tertiaryModelId < 0) {
                return null;
            } else {
                SpriteRenderer model = (SpriteRenderer) this.context.dataCache.get((long)tertiaryModelId);
                if (model == null) {
                    this.ensureModels(context, -388591321);
                    model = (SpriteRenderer) this.context.dataCache.get((long)tertiaryModelId);
                }
                return model;
            }
        } catch (RuntimeException e) {
             throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15046) + ')');
        }
    }

    /**
     * Each of the four ids is loaded only if it is non-negative, absent from dataCache and present
     * as a child file in fallbackStore; the first sprite of that file is converted by the raster
     * context and cached under the id. Because loaded models are cached, a later call does no
     * loading for ids already present.
     */
    private final void ensureModels(RasterContext context, int dummy) {
        try {
            ResourceCache3 store = this.context.fallbackStore;
            Sprite storeDependency;
            if (headModelId >= 0 && this.context.dataCache.get((long)headModelId) == null && store.hasChildFile(headModelId, -457216440)) {
                storeDependency = Sprite.loadFirst(store, headModelId);
                this.context.dataCache.put(context.createImageFromIndexed(storeDependency, true), headModelId);
            }
            if (secondaryModelId >= 0 && this.context.dataCache.get((long)secondaryModelId) == null && store.hasChildFile(secondaryModelId, -457216440)) {
                storeDependency = Sprite.loadFirst(store, secondaryModelId);
                this.context.dataCache.put(context.createImageFromIndexed(storeDependency, true), secondaryModelId);
            }
            if (bodyModelId >= 0 && this.context.dataCache.get((long)bodyModelId) == null && store.hasChildFile(bodyModelId, -457216440)) {
                storeDependency = Sprite.loadFirst(store, bodyModelId);
                this.context.dataCache.put(context.createImageFromIndexed(storeDependency, true), bodyModelId);
            }
            if (tertiaryModelId >= 0 && this.context.dataCache.get((long)tertiaryModelId) == null && store.hasChildFile(tertiaryModelId, -457216440)) {
                storeDependency = Sprite.loadFirst(store, tertiaryModelId);
                this.context.dataCache.put(context.createImageFromIndexed(storeDependency, true), tertiaryModelId);
            }
        } catch (RuntimeException e) {
             throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15040) + ')');
        }
    }

    /**
     * Negative model ids, category and priority mean not set; every default here stays for any
     * attribute the stream omits.
     */
    EntityDefinition() {
        widthScale = 16777215;
        lightScale = 70;
        headModelId = -1;
        secondaryModelId = -1;
        bodyModelId = -1;
        tertiaryModelId = -1;
        animation = 0;
        contrast = 0;
        category = -1;
        label = "";
        priority = -1;
        heightOffset = 0;
    }

    /**
     * Same lookup-then-load pattern as getHeadModel, applied to secondaryModelId.
     */
    public final SpriteRenderer getSecondaryModel(RasterContext context, int dummy) {
        try {
            if (secondaryModelId < 0) {
                return null;
            } else {
                SpriteRenderer model = (SpriteRenderer) this.context.dataCache.get((long)secondaryModelId);
                if (model == null) {
                    this.ensureModels(context, -843145755);
                    model = (SpriteRenderer) this.context.dataCache.get((long)secondaryModelId);
                }
                return model;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15028) + ')');
        }
    }

    static final void callWithThreeStackArgs(ScriptVm vmInstance, short dummy) {
        try {
            // Pops three ints at once and passes them in push order: with a, b, c pushed last,
            // intSp drops by 3 and connect receives a, b, c.
            vmInstance.intSp -= 3;
            Connector.connect(vmInstance.intStack[vmInstance.intSp], vmInstance.intStack[vmInstance.intSp + 1], vmInstance.intStack[2 + vmInstance.intSp], -507940004);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14447) + ')');
        }
    }

    static final void pushArrayElement(ScriptVm vmInstance, int dummy) {
        try {
            // Looks up the array by id and index taken from the int stack.
            vmInstance.objectStack[vmInstance.objectSp++] = BufferedStreamReader.sharedLog.getEntry(vmInstance.intStack[vmInstance.intSp - 2], 245040087).values[vmInstance.intStack[vmInstance.intSp - 1]];
            // Both operands are read above before the pointer drops, so the two slots are released
            // only after the lookup.
            vmInstance.intSp -= 2;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11201) + ')');
        }
    }

    static final boolean isSpecialType(int type, int dummy) {
        try {
            // True for exactly five type codes: 1, 9, 15, 16 and 17.
            return 1 == type || 15 == type || 17 == type || 16 == type || 9 == type;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6602) + ')');
        }
    }

    public static final void drawTextLine(String text, boolean highlighted, int y, String textColor, int dummy) {
        try {
            // Forwards with -1 and true fixed for the two arguments this wrapper does not expose.
            ScriptOps9.searchItems(text, highlighted, y, -1, textColor, true, (short)-16913);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17908) + ')');
        }
    }

    static final void popPower(ScriptVm vmInstance, int dummy) {
        try {
            // The exponent is on top, so it is popped before the base.
            int exponent = vmInstance.intStack[--vmInstance.intSp];
            int base = vmInstance.intStack[--vmInstance.intSp];
            int result;
            // Zero base gives 0 and zero exponent gives Integer.MAX_VALUE; otherwise the base is
            // raised to 1/exponent and truncated, so base 16 with exponent 2 yields 4, and a
            // negative base with exponent 2 gives NaN, which the int cast turns into 0.
            if (base == 0) {
                result = 0;
            } else if (exponent == 0) {
                result = Integer.MAX_VALUE;
            } else {
                result = (int) Math.pow(base, 1.0 / exponent);
            }

            vmInstance.intStack[vmInstance.intSp++] = result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19943) + ')');
        }
    }

    static final void drawProjectedSprite(ObjectDefinition5 definition, BlendSource source, int offsetX, int offsetY, int dx, int dy, int heightOffset, String text, AbstractTextRenderer textRenderer, TextMetrics textMetrics, int color, int dummy) {
        try {
            int cameraYaw;
            // Yaw is masked to 14 bits, 0 to 16383; in any state other than 2 angleBase is added
            // first, and since + binds tighter than &, the mask applies to the sum.
            if (2 == WidgetNode.state) {
                cameraYaw = (int) Client2.cameraAngle & 0x3fff;
            } else {
                cameraYaw = Client2.angleBase + (int) Client2.cameraAngle & 0x3fff;
            }

            // Sprites farther away than half the larger extent plus 10 are skipped. Width 40 and
            // height 20 give radius 30, so dx 18 and dy 24 (distance squared 900) is still drawn.
            int spriteRadius = 10 + Math.max(definition.width / 2, definition.height / 2);
            if (dx * dx + dy * dy <= spriteRadius * spriteRadius) {
                int sinYaw = TrigTable.sine[cameraYaw];
                int cosYaw = TrigTable.cosine[cameraYaw];
                // Outside state 2 both terms are scaled by 256/(256 + minimapZoom), so zoom 256
                // halves them and zoom 0 leaves them unchanged.
                if (WidgetNode.state != 2) {
                    sinYaw = 256 * sinYaw / (Client2.minimapZoom + 256);
                    cosYaw = 256 * cosYaw / (256 + Client2.minimapZoom);
                }

                // Rotates the offset by the camera yaw, then shifts right 14 bits.
                int rotatedX = cosYaw * dx + sinYaw * dy >> 14;
                int rotatedY = cosYaw * dy - sinYaw * dx >> 14;
                // Both width and height are measured against a wrap width of 100.
                int textWidth = textMetrics.maxLineWidth(text, 100, null, 1430172726);
                int textHeight = textMetrics.computeY(text, 100, 0, null, -1739368935);
                int textX = rotatedX - textWidth / 2;

                // Drawn only when the text's left edge and the rotated y fall within plus or minus
                // the definition's width and height.
                if (textX >= -definition.width && textX <= definition.width && rotatedY >= -definition.height && rotatedY <= definition.height) {
                    // Width 40, rotatedX 0 and text width 30 give textX -15 and a draw x of
                    // offsetX + 5; the draw y gets smaller as rotatedY, heightOffset or the text
                    // height grow.
                    textRenderer.drawWrappedText(
                            text,
                            offsetX + textX + definition.width / 2,
                            offsetY + definition.height / 2 - rotatedY - heightOffset - textHeight,
                            textWidth,
                            50,
                            color,
                            0,
                            1,
                            0,
                            0,
                            null,
                            null,
                            source,
                            offsetX,
                            offsetY,
                            -45995166
                    );
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11201) + ')');
        }
    }

}
