/*
 * Wraps a script operand whose state is held within the UiReset.minState and maxState bounds, and
 * holds the recursive renderer that walks arrays of components and draws each visible one onto the
 * shared LocDefinition.caches. The operand methods read, clamp and set the inherited state, and
 * use the minimum bound as the fallback value; each rethrows any RuntimeException through
 * ErrorHelper with a StringTable message plus ')'. drawComponents takes a clip rectangle and an
 * offset, gives top-level components a slot in Client2.clipRects, and handles dragging, interact
 * types and containers before the type 3, 4, 5, 6 and 9 drawing. Calls that narrow the bounds on
 * the shared caches restore the caller's rectangle afterward, so sibling components keep the
 * caller's clip.
 */
package unnamed;

public class ComponentView extends ScriptOperand {

    /**
     * Both constructors only delegate to ScriptOperand, so any starting value of state comes from
     * that class.
     */
    public ComponentView(ScriptContext ctx) {
        super(ctx);
    }

    public ComponentView(int value, ScriptContext ctx) {
        super(value, ctx);
    }

    /**
     * Returns the inherited state as stored, without clamping; call clampState first when the
     * value must lie within the UiReset bounds.
     */
    public final int getState(byte fold) {
        try {
            return state;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(25145) + ')');
        }
    }

    /**
     * Resets state to the value from readValue, which is UiReset.minState.value, when state lies
     * below minState or above maxState; values equal to either bound are kept. For example, with
     * bounds 0 and 10, a state of 11 becomes 0 and a state of 10 stays 10.
     */
    public final void clampState(byte fold) {
        try {
            if (state < UiReset.minState.value || state > UiReset.maxState.value) {
                state = this.readValue(-231178603);
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(2260) + ')');
        }
    }

    /**
     * Overrides the ScriptOperand read to yield the lower bound UiReset.minState.value, which is
     * also the value that clampState writes back.
     */
    @Override
    final int readValue(int fold) {
        try {
            return UiReset.minState.value;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(2267) + ')');
        }
    }

    /**
     * Returns 1 whatever mode is passed.
     */
    @Override
    final int computeMode(int mode, int dummy) {
        return 1;
    }

    /**
     * Stores the given state with no range check, so a value outside the UiReset bounds remains
     * until clampState runs.
     */
    @Override
    final void applyState(int state, int dummy) {
        try {
            this.state = state;
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(2539) + ')');
        }
    }

    /**
     * Draws every entry of components whose layer equals parentId, recursing into type 0 containers;
     * a nonzero strict turns several skip cases into an exception or an early return that abandons
     * the rest of the array.
     */
    public static final void drawComponents(ObjectDefinition5[] components, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int depth, boolean isDragCandidate, byte strict) {
        // A RuntimeException anywhere in the walk, including inside nested drawComponents calls,
        // reaches the catch at the end, so it is wrapped once at each level of recursion.
        try {
            // The caller's clip is applied to the shared caches first. Every later setBounds with
            // these same four values restores it after a child or a draw step has narrowed it.
            LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
            // Entries are drawn in array order, so a later entry paints over an earlier one where
            // they overlap.
            for (int i = 0; i < components.length; i++) {
                ObjectDefinition5 component = components[i];
                if (component == null) {
                    // A null entry is skipped in normal mode. When strict is nonzero it throws
                    // IllegalStateException, which the catch at the end then wraps.
                    if (strict != 0) {
                        throw new IllegalStateException();
                    }
                    continue;
                }

                // Only children of parentId are drawn, plus the dragged component on the -1412584499 pass
                if (component.layer != parentId && (-1412584499 != parentId || Client2.draggedComponent != component)) {
                    continue;
                }

                int depthLevel;
                // A depth of -1 marks a top-level call. Nested calls pass the parent's depthLevel,
                // so a whole subtree shares one clip slot and one entry in redrawFlags and
                // prevFlags.
                if (-1 == depth) {
                    // Top-level call: take a new clip rectangle slot
                    Client2.clipRects[Client2.clipCount].setBounds(component.x + offsetX, component.y + offsetY, component.width, component.height);
                    // clipCount is post-incremented, so the slot just filled is the one recorded.
                    // For example, with clipCount 3 the component gets slot 3 and clipCount
                    // becomes 4.
                    depthLevel = Client2.clipCount++;
                } else {
                    depthLevel = depth;
                }

                // The slot and the current tick are written before the cull check, so even a
                // culled component carries this frame's tick and slot.
                component.slotIndex = depthLevel;
                component.lastRenderTick = Client2.currentTick;
                // A culled component is skipped. In strict mode culling returns from the whole
                // call, and the remaining entries of the array are not drawn.
                if (Client2.isCulled(component)) {
                    if (strict != 0) {
                        return;
                    }
                } else {
                    // Components with an interact type have their location updated before their
                    // screen corner is computed below.
                    if (component.interactType != 0) {
                        ScriptOps2.updateLocation(component, (byte) -27);
                    }

                    // left and top are the component's corner on screen: its own x and y plus the
                    // offset passed in, which for nested calls already includes the parent's
                    // corner minus its scroll.
                    int left = offsetX + component.x;
                    int top = component.y + offsetY;
                    int alpha = component.opacity;

                    // alpha is transparency, with 0 opaque; it is later stored as 255 - alpha in
                    // the top byte. Capping at 127 keeps faded containers and components with
                    // settings flags at least half visible, giving 128 in the top byte.
                    if (Client2.fadeEnabled && (Client2.getComponentSettings(component).flags != 0 || component.type == 0) && alpha > 127) {
                        alpha = 127;
                    }

                    if (Client2.draggedComponent == component) {
                        // Outside the pass whose parentId is -1412584499, a dragged component that
                        // is draggable, transparent or has the settings flag is not drawn here.
                        // The array and offsets are stored in static fields, and the loop moves on
                        // to the next entry.
                        if (-1412584499 != parentId && (component.kind == ObjectDefinition5.KIND_DRAGGABLE || ObjectDefinition5.KIND_TRANSPARENT == component.kind || Client2.getComponentSettings(component).hasFlag(-1937782298))) {
                            NetCache.dragParentA = components;
                            ScriptOp2.dragParentX = offsetX;
                            NodeHashTable2.instanceCount = offsetY;
                            continue;
                        }

                        // While dragging is active, the component follows the input position minus
                        // the drag start, clamped to the bounds rectangle on each side.
                        if (Client2.dragMode && Client2.dragActive) {
                            int dragXOffset = Config.input.countA((byte) -44) - Client2.dragStartX;
                            int dragYOffset = Config.input.countB((byte) -54) - Client2.dragStartY;
                            if (dragXOffset < Client2.boundsLeft) {
                                dragXOffset = Client2.boundsLeft;
                            }

                            // The right edge is clamped after the left one. If the component is
                            // wider than the bounds, this check wins and x ends up left of
                            // boundsLeft. For example, with boundsLeft 0, boundsWidth 500 and
                            // width 100, an offset of 450 becomes 400.
                            if (component.width + dragXOffset > Client2.boundsWidth + Client2.boundsLeft) {
                                dragXOffset = Client2.boundsWidth + Client2.boundsLeft - component.width;
                            }

                            if (dragYOffset < Client2.boundsTop) {
                                dragYOffset = Client2.boundsTop;
                            }

                            // The vertical clamp works the same way: the top is clamped first,
                            // then the bottom, which wins when the component is taller than the
                            // bounds.
                            if (dragYOffset + component.height > Client2.boundsTop + Client2.boundsHeight) {
                                dragYOffset = Client2.boundsTop + Client2.boundsHeight - component.height;
                            }

                            // With this settings flag set, widgets that overlap the clamped drag
                            // rectangle are marked.
                            if (Client2.getComponentSettings(component).hasFlag(-2131954525)) {
                                AnimationType.markOverlappingWidgets(dragXOffset, dragYOffset, component.width, component.height, (byte) 2);
                            }

                            // The clamped drag position replaces the layout position for all
                            // drawing below, including children and the clip computation.
                            left = dragXOffset;
                            top = dragYOffset;
                        }

                        // A dragged component of the transparent kind is forced to alpha 128,
                        // which gives 127 in the top byte of its colour.
                        if (component.kind == ObjectDefinition5.KIND_TRANSPARENT) {
                            alpha = 128;
                        }
                    }

                    int clippedLeft;
                    int clippedTop;
                    int clippedRight;
                    int clippedBottom;
                    // Type 2 components keep the caller's clip unchanged. Every other type
                    // intersects the clip with its own box.
                    if (component.type == 2) {
                        clippedLeft = clipLeft;
                        clippedTop = clipTop;
                        clippedRight = clipRight;
                        clippedBottom = clipBottom;
                    } else {
                        int right = left + component.width;
                        int bottom = top + component.height;
                        // Type 9 lines widen the box by one pixel each way, so the clip reaches
                        // past the line's end point at left + width, top + height.
                        if (component.type == 9) {
                            ++right;
                            ++bottom;
                        }

                        // The intersection takes the larger left and top and the smaller right and
                        // bottom. For example, a box spanning 50 to 150 across, inside a clip
                        // spanning 0 to 100, gives 50 to 100.
                        clippedLeft = left > clipLeft ? left : clipLeft;
                        clippedTop = top > clipTop ? top : clipTop;
                        clippedRight = right < clipRight ? right : clipRight;
                        clippedBottom = bottom < clipBottom ? bottom : clipBottom;
                    }

                    // In strict mode, a clip that has width but no height ends the call. A clip
                    // with no width passes this test and is skipped by the next one.
                    if (clippedLeft < clippedRight && clippedTop >= clippedBottom && strict != 0) {
                        return;
                    }

                    // Only a clip with positive width and height is drawn. Otherwise nothing at
                    // all is drawn for the component, including a container's children.
                    if (clippedLeft < clippedRight && clippedTop < clippedBottom) {
                        boolean rendered;
                        // Most interact types draw in their own way and then continue to the next
                        // entry. A type with no match here, or the texture type outside render
                        // mode 3, falls through to container and type drawing.
                        if (component.interactType != 0) {
                            // Rect types render the scene into the box and broadcast the event
                            // with the slot and both rectangles. They then clear and tick the
                            // caches, restore the caller's clip and flag the slot for redraw.
                            if (component.interactType == ObjectDefinition5.INTERACT_RECT || component.interactType == ObjectDefinition5.INTERACT_RECT_ALT) {
                                SceneRenderer2.renderScene(left, top, component.width, component.height, ObjectDefinition5.INTERACT_RECT_ALT == component.interactType, -1462418855);
                                ObjectDefinition2.broadcastEvent(depthLevel, clippedLeft, clippedTop, clippedRight, clippedBottom, left, top, 220744183);
                                LocDefinition.caches.clearBuffer();
                                LocDefinition.caches.onTick();
                                LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                Client2.redrawFlags[depthLevel] = true;
                                continue;
                            }

                            // Texture drawing applies only in render mode 3. A component without a
                            // shape is skipped; one with a shape releases resources and is
                            // rendered as a cell.
                            if (ObjectDefinition5.INTERACT_TEXTURE == component.interactType && Client2.renderMode == 3) {
                                rendered = component.getShape(LocDefinition.caches, 824113013) != null;
                                if (!rendered) {
                                    continue;
                                }

                                BaseNetworkHandler.releaseResources(-804120200);
                                RasterContext.renderCell(LocDefinition.caches, component, left, top, (byte) -75);
                                LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                continue;
                            }

                            if (component.interactType == ObjectDefinition5.INTERACT_GRADIENT) {
                                PixelBuffer.renderGradient(LocDefinition.caches, left, top, component, 546414546);
                                continue;
                            }

                            if (ObjectDefinition5.INTERACT_ITEM == component.interactType) {
                                // colour % 64 passes the remainder of the colour divided by 64;
                                // for example, colour 130 gives 2. Java's % keeps the sign, so a
                                // negative colour gives a value from -63 to 0.
                                ProgressRenderer.render(LocDefinition.caches, left, top, component, component.colour % 64, 273010603);
                                continue;
                            }

                            // The text type needs a shape. Without one the component is skipped,
                            // or in strict mode the call returns.
                            if (component.interactType == ObjectDefinition5.INTERACT_TEXT) {
                                rendered = component.getShape(LocDefinition.caches, 424684480) != null;
                                if (!rendered) {
                                    if (strict != 0) {
                                        return;
                                    }
                                    continue;
                                }

                                LocDefinition.caches.onTick();
                                TileType.drawSprite(component, left, top, 65534);
                                LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                continue;
                            }

                            // Progress and slot types draw over the full box and flag the slot in
                            // redrawFlags before restoring the caller's clip.
                            if (ObjectDefinition5.INTERACT_PROGRESS == component.interactType) {
                                SpriteCache.drawProgress(LocDefinition.caches, LruCache.emptyPalette, left, top, component.width, component.height, -1251589182);
                                Client2.redrawFlags[depthLevel] = true;
                                LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                continue;
                            }

                            if (ObjectDefinition5.INTERACT_SLOT == component.interactType) {
                                VertexRef.render(LocDefinition.caches, left, top, component.width, component.height, 1970711857);
                                Client2.redrawFlags[depthLevel] = true;
                                LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                continue;
                            }

                            if (component.interactType == ObjectDefinition5.INTERACT_MOVEMENT) {
                                // The movement type draws only when the mouse is inside or the
                                // keyboard has focus. Otherwise it is skipped, and the slot is not
                                // flagged.
                                if (!Client2.mouseInside && !Client2.keyboardFocus) {
                                    continue;
                                }

                                Movement.render(left, top, component, -1647202011);
                                Client2.redrawFlags[depthLevel] = true;
                                continue;
                            }
                        }

                        // Containers draw, in order, their children from the same array (matched
                        // by layer), their own children array, and then any attached layout
                        // group. Later draws land on top of earlier ones.
                        if (component.type == 0) {
                            // Viewport effects wrap all child drawing of this container. They
                            // begin here only when the caches are valid, and end after the
                            // children under the same check.
                            if (component.interactType == ObjectDefinition5.INTERACT_VIEWPORT && LocDefinition.caches.isValid()) {
                                LocDefinition.caches.beginViewportEffects(left, top, component.width, component.height);
                            }

                            // Children receive the container's intersected clip, and its corner
                            // minus scroll as their offset. scrollX and scrollY are multiplied by
                            // fixed constants; the same products appear in both calls and must
                            // stay equal. Nested calls always pass strict 0, so a child never ends
                            // this loop early.
                            drawComponents(components, component.id, clippedLeft, clippedTop, clippedRight, clippedBottom, left - 684246511 * component.scrollX, top - -1424956747 * component.scrollY, depthLevel, isDragCandidate,
                                    (byte) 0);

                            if (component.children != null) {
                                drawComponents(component.children, component.id, clippedLeft, clippedTop, clippedRight, clippedBottom, left - component.scrollX * 684246511, top - -1424956747 * component.scrollY, depthLevel, isDragCandidate, (byte) 0);
                            }

                            // The attached layout group is looked up by this component's id in
                            // openGroups. Its children are drawn at the container's corner without
                            // the scroll offset.
                            ChildGroup layout = (ChildGroup) Client2.openGroups.find((long) component.id);
                            if (layout != null) {
                                Tooltip.renderChildren(layout.groupId, clippedLeft, clippedTop, clippedRight, clippedBottom, left, top, depthLevel, 421170136);
                            }

                            if (ObjectDefinition5.INTERACT_VIEWPORT == component.interactType) {
                                if (LocDefinition.caches.isValid()) {
                                    LocDefinition.caches.endViewportEffects(component.width, component.height);
                                }

                                // In render mode 0, a viewport container fills its clipped box
                                // with the background colour after its children have been drawn.
                                if (Client2.renderMode == 0) {
                                    int finalAlpha = Client2.bgAlpha;
                                    int finalR = Client2.bgRed;
                                    int finalG = Client2.bgGreen;
                                    int finalB = Client2.bgBlue;
                                    // Blend the background colour while the fade is still running
                                    if (Client2.currentTick < -230034171 * Client2.fadeEnd) {
                                        // corrected is the fraction of the fade that has elapsed,
                                        // from 0 at fadeStart to 1 at the end tick, which is
                                        // fadeEnd times the fixed constant. For example, a start
                                        // of 100, an end of 200 and a current tick of 150 give
                                        // 0.5, so each channel is the midpoint of its start value
                                        // and its background value.
                                        float corrected = (float) (Client2.currentTick - Client2.fadeStart) * 1.0F / (float) (-230034171 * Client2.fadeEnd - Client2.fadeStart);
                                        finalAlpha = (int) ((float) ModelRegistry.fadeStartAlpha * (1.0F - corrected) + (float) Client2.bgAlpha * corrected);
                                        finalR = (int) ((float) FadeTarget.fadeStartRed * (1.0F - corrected) + corrected * (float) Client2.bgRed);
                                        finalG = (int) ((float) PaletteBuilder.fadeStartGreen * (1.0F - corrected) + corrected * (float) Client2.bgGreen);
                                        finalB = (int) ((float) OpcodeType.counter * (1.0F - corrected) + corrected * (float) Client2.bgBlue);
                                    }

                                    // The colour is packed as alpha, red, green and blue from the
                                    // high byte to the low byte; for example, 128, 255, 0 and 0
                                    // give 0x80FF0000. An alpha of zero or less skips the fill.
                                    if (finalAlpha > 0) {
                                        LocDefinition.caches.drawSprite(clippedLeft, clippedTop, clippedRight - clippedLeft, clippedBottom - clippedTop, finalAlpha << 24 | finalR << 16 | finalG << 8 | finalB, (byte) 7);
                                    }
                                }
                            }

                            // The caller's clip is restored after the container, because the
                            // children and the fill leave the caches with their own bounds.
                            LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                        }

                        // In strict mode, a slot not flagged in prevFlags at depth 1 or less is an
                        // error rather than a silent skip.
                        if (!Client2.prevFlags[depthLevel] && Client2.depth <= 1 && strict != 0) {
                            throw new IllegalStateException();
                        }

                        // Type-specific drawing happens only when the slot is flagged in prevFlags or the
                        // client depth is greater than 1.
                        if (Client2.prevFlags[depthLevel] || Client2.depth > 1) {
                            if (component.type == 3) {
                                // With alpha 0, the raw colour is drawn in mode 0. Otherwise the
                                // top byte becomes 255 - alpha over the low 24 bits of the colour,
                                // drawn in mode 1. For example, alpha 64 on 0x00FF00 gives
                                // 0xBF00FF00.
                                if (alpha == 0) {
                                    if (component.filled) {
                                        LocDefinition.caches.drawBox(left, top, component.width, component.height, component.colour, 0);
                                    } else {
                                        LocDefinition.caches.strokeBorder(left, top, component.width, component.height, component.colour, 0);
                                    }
                                } else if (component.filled) {
                                    LocDefinition.caches.drawBox(left, top, component.width, component.height, (255 - (alpha & 255) << 24) | component.colour & 16777215, 1);
                                } else {
                                    LocDefinition.caches.strokeBorder(left, top, component.width, component.height, (255 - (alpha & 255) << 24) | component.colour & 16777215, 1);
                                }
                            } else if (4 == component.type) {
                                // The font comes from the definition loader and the client font
                                // loader, and may be null.
                                AbstractTextRenderer renderer = component.getFont(Definition.loader, Client2.fontLoader, 1828077661);
                                // Without a font nothing is drawn; the region is marked only when
                                // lookupMissed is set.
                                if (renderer == null) {
                                    if (ObjectDefinition5.lookupMissed) {
                                        LocalizedText.markRegionDirty(component, -1885159145);
                                    }
                                } else {
                                    // The colour and text start from the component and are then
                                    // replaced by each matching rule below, in order.
                                    int finalColour = component.colour;
                                    String finalText = component.text;
                                    ItemDef composition;
                                    // An item id replaces the text with the item name, falling
                                    // back to getString(891) when the name is null.
                                    if (-1 != component.itemId) {
                                        composition = RenderHost.platform.getDefinition(component.itemId);
                                        finalText = composition.name;
                                        if (finalText == null) {
                                            finalText = StringTable.instance.getString(891);
                                        }

                                        // The count is appended when the item's render mode is 1
                                        // or the count is not 1, and never when the count is -1.
                                        // For example, a count of 5 is always shown, while a count
                                        // of 1 is shown only for render mode 1. The suffix
                                        // consists of a ColorTables prefix, a separator, a
                                        // StringTable string and the formatted count.
                                        if ((composition.renderMode == 1 || 1 != component.itemCount) && -1 != component.itemCount) {
                                            finalText = ColorTables.toHexString(16748608, -1499496225) + finalText + NumberSeparators.stringValueS + StringTable.instance.getString(-16217) + PathFlagger.formatNumber(component.itemCount, 1886400109);
                                        }
                                    }

                                    // A textMask other than -1 replaces any item text chosen above
                                    // with the comment that is found, or with an empty string when
                                    // none is found.
                                    if (-1 != component.textMask) {
                                        finalText = FieldFormat.findComment(component.textMask, (byte) -48);
                                        if (finalText == null) {
                                            finalText = "";
                                        }
                                    }

                                    // The pending component's text overrides every choice made
                                    // above.
                                    if (component == Client2.pendingComponent) {
                                        finalText = LocalizedText.textSource.getText(SynthTone.sharedPatch, -875414210);
                                        finalColour = component.colour;
                                    }

                                    // With debugOutline on, the clip is narrowed to the component
                                    // box for the text draw and restored just after it. The last
                                    // two arguments are the right and bottom edges.
                                    if (Client2.debugOutline) {
                                        LocDefinition.caches.setClipRect(left, top, left + component.width, component.height + top);
                                    }

                                    // Both draw calls take the text colour with 255 - alpha in its
                                    // top byte. When hasShadow is set, the shadow colour carries
                                    // only that alpha byte with its RGB bits zero; otherwise -1 is
                                    // passed.
                                    if (component.useAltLayout) {
                                        renderer.drawAlignedRandomText(finalText, left, top, component.width, component.height, (255 - (alpha & 255) << 24) | finalColour,
                                                component.hasShadow ? (255 - (alpha & 255) << 24) : -1, component.colorPalette, component.mergeIndex, Client2.random, ScriptUtil.counter, Client2.textBounds, ParticleLoader.pixelBuffers, null,
                                                -1153250817);
                                    } else {
                                        renderer.drawWrappedTextAligned(finalText, left, top, component.width, component.height, (255 - (alpha & 255) << 24) | finalColour,
                                                component.hasShadow ? (255 - (alpha & 255) << 24) : -1, component.colorPalette, component.mergeIndex, component.lineSpacing, component.maxLines, ParticleLoader.pixelBuffers, null, null, 0, 0, -1416794725);
                                    }

                                    if (Client2.debugOutline) {
                                        LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                    }
                                }
                            } else if (component.type == 5) {
                                // A modelKeyId of zero or more draws the cached model. sourceX and
                                // sourceY are shifted left by 3, which multiplies them by 8.
                                if (component.modelKeyId >= 0) {
                                    component.getCachedModel(StreamLoader.sharedState, SpriteRenderer3.instance, 1661859058).draw(LocDefinition.caches, 0, left, top, component.width, component.height, component.sourceX << 3, component.sourceY << 3, 0, 0,
                                            -45056444);
                                } else {
                                    SpriteRenderer item;
                                    // Otherwise the sprite comes from the item id if it is set,
                                    // else from the textMask if it is set, else from the
                                    // component's minimap model.
                                    if (component.itemId != -1) {
                                        AnimatedModelBuilder animator = component.stackable ? Client2.localPlayer.model : null;
                                        // Stackable components pass the local player's model to
                                        // the sprite builder, and OR-ing 0xff000000 sets the
                                        // tint's top byte to 255.
                                        item = RenderHost.platform.getItemSprite(LocDefinition.caches, component.itemId, component.itemCount, component.fadeLevel, 0xff000000 | component.tint, component.itemFlag, animator, 467134725);
                                    } else if (-1 != component.textMask) {
                                        item = ScriptOpcodes7.findScriptComponent(LocDefinition.caches, component.textMask, (byte) 39);
                                    } else {
                                        item = component.getMinimapModel(LocDefinition.caches, -989509351);
                                    }

                                    if (item != null) {
                                        int spriteWidth = item.getSize();
                                        int spriteHeight = item.getHeight();
                                        // The sprite colour has 255 - alpha in its top byte, with
                                        // the component colour in the low 24 bits, or 0xFFFFFF
                                        // when colour is 0.
                                        int tint = (255 - (alpha & 255) << 24) | (component.colour != 0 ? component.colour & 16777215 : 16777215);

                                        // Tiled sprites fill the box under a clip narrowed to the
                                        // box, and the caller's clip is restored after them.
                                        if (component.tiled) {
                                            LocDefinition.caches.setClipRect(left, top, left + component.width, top + component.height);
                                            if (component.lightKey != 0) {
                                                // Ceiling division, so that a partly covered edge
                                                // still gets a tile: width 100 with a sprite width
                                                // of 32 gives (100 + 31) / 32 = 4 tiles, and the
                                                // clip trims the last one.
                                                int numTilesX = (component.width + (spriteWidth - 1)) / spriteWidth;
                                                int numTilesY = (component.height + (spriteHeight - 1)) / spriteHeight;
                                                for (int tileX = 0; tileX < numTilesX; ++tileX) {
                                                    for (int tileY = 0; tileY < numTilesY; ++tileY) {
                                                        if (component.colour != 0) {
                                                            // Each tile is rotated by lightKey about its own
                                                            // centre at the fixed 4096 scale. The tinted call is
                                                            // used only when colour is nonzero.
                                                            item.drawRotatedCentered(left + tileX * spriteWidth + (float) spriteWidth / 2.0F, top + (float) spriteHeight / 2.0F + (float) (spriteHeight * tileY), 4096, component.lightKey, 0, tint, 1);
                                                        } else {
                                                            item.rotateCentered(left + spriteWidth * tileX + (float) spriteWidth / 2.0F, top + (float) (spriteHeight * tileY) + (float) spriteHeight / 2.0F, 4096, component.lightKey);
                                                        }
                                                    }
                                                }
                                            } else if (component.colour == 0 && alpha == 0) {
                                                item.drawBox(left, top, component.width, component.height);
                                            } else {
                                                item.drawTiled(left, top, component.width, component.height, 0, tint, 1);
                                            }

                                            LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                        } else if (component.colour == 0 && alpha == 0) {
                                            // An untinted, opaque sprite is rotated when lightKey
                                            // is set, drawn at its own size when the box matches
                                            // the sprite, and stretched otherwise.
                                            if (component.lightKey != 0) {
                                                // The scale is the box width over the sprite width
                                                // in units of 4096. For example, a box 64 wide with
                                                // a sprite 32 wide gives 8192, which is double size.
                                                item.rotateCentered((float) component.width / 2.0F + (float) left, (float) component.height / 2.0F + (float) top, component.width * 4096 / spriteWidth, component.lightKey);
                                            } else if (component.width == spriteWidth && spriteHeight == component.height) {
                                                item.drawAt(left, top);
                                            } else {
                                                item.drawSprite(left, top, component.width, component.height);
                                            }
                                        } else if (component.lightKey != 0) {
                                            // The tinted branches repeat the same three cases
                                            // (rotated, exact size, stretched), passing the tint
                                            // and blend mode 1.
                                            item.drawRotatedCentered((float) component.width / 2.0F + (float) left, (float) top + (float) component.height / 2.0F, 4096 * component.width / spriteWidth, component.lightKey, 0, tint, 1);
                                        } else if (spriteWidth == component.width && component.height == spriteHeight) {
                                            item.drawClipped(left, top, 0, tint, 1);
                                        } else {
                                            item.blitAt(left, top, component.width, component.height, 0, tint, 1);
                                        }
                                    } else if (ObjectDefinition5.lookupMissed) {
                                        LocalizedText.markRegionDirty(component, 1189683117);
                                    }
                                }
                            } else if (6 == component.type) {
                                // The landscape backdrop is drawn before the model is built and
                                // placed.
                                Client2.world.getLandscape((byte) -16).drawBackdrop((byte) -24);
                                Renderer2 model = null;
                                // localFlags starts at 2048 and adds 524288 when an outline size
                                // is set. The flags go to every model builder below and to the
                                // copy made for the outline.
                                int localFlags = 2048;
                                if (component.outlineSize != 0) {
                                    localFlags |= 524288;
                                }

                                int offsetAdjustment = 0;

                                // The model source is chosen by item id first, then by modelType:
                                // 3 and 5 use a player slot, 8 and 9 use the model loader, and
                                // every other type builds from the component's shape.
                                if (component.itemId != -1) {
                                    ItemDef composition = RenderHost.platform.getDefinition(component.itemId);
                                    if (composition != null) {
                                        model = composition.resolveVariant(component.itemCount, 1491142573)
                                                .buildRenderable(LocDefinition.caches, localFlags, 1, component.stackable ? Client2.localPlayer.model : null, component.shape, 0, 0, 0, 0, 1717387975);
                                        if (model != null) {
                                            // This is half the negated minimum Y of the model; for
                                            // example, a getMinY of -100 gives 50. It is later
                                            // used as a vertical shift in the transform for
                                            // components that are not centred.
                                            offsetAdjustment = -model.getMinY() >> 1;
                                        } else {
                                            LocalizedText.markRegionDirty(component, -1878363651);
                                        }
                                    }
                                } else if (3 == component.modelType) {
                                    int playerId = component.modelId;
                                    // The player slot is checked against 0 to 2047 before the
                                    // players array is indexed.
                                    if (playerId >= 0 && playerId < 2048) {
                                        Npc player = Client2.players[playerId];
                                        // The player is used only when it is the local player, or
                                        // when the hash of its name equals modelTag.
                                        if (player != null && (Client2.localPlayerIndex == playerId || ScriptHelpers3.hashString(player.baseName, (byte) 125) == component.modelTag)) {
                                            model = component.getModelForScene(LocDefinition.caches, localFlags, ObjectSpawn.archiveCache, SceneSettings.fallback, ProfileStore.sharedCache, RenderHost.platform, WeakCache.activeScene, ScriptComponent.cache, component.shape,
                                                    player.model, -297118329);
                                            if (model == null && ObjectDefinition5.lookupMissed) {
                                                LocalizedText.markRegionDirty(component, 398619747);
                                            }
                                        }
                                    }
                                } else if (component.modelType == 5) {
                                    int playerId = component.modelId;
                                    if (playerId >= 0 && playerId < 2048) {
                                        Npc player = Client2.players[playerId];
                                        if (player != null && (playerId == Client2.localPlayerIndex || ScriptHelpers3.hashString(player.baseName, (byte) 127) == component.modelTag)) {
                                            model = player.model.getAnimatedModel(LocDefinition.caches, localFlags, ObjectSpawn.archiveCache, SceneSettings.fallback, ProfileStore.sharedCache, RenderHost.platform, WeakCache.activeScene, ScriptComponent.cache, component.shape,
                                                    null, null, null, 0, true, SkinTable.current, -933937677);
                                        }
                                    }
                                } else if (8 != component.modelType && component.modelType != 9) {
                                    // A shape that reports a sound is passed to the builder.
                                    // Otherwise the builder gets null in its place.
                                    if (component.shape != null && component.shape.hasSound((byte) -99)) {
                                        model = component.getModelForScene(LocDefinition.caches, localFlags, ObjectSpawn.archiveCache, SceneSettings.fallback, ProfileStore.sharedCache, RenderHost.platform, WeakCache.activeScene, ScriptComponent.cache,
                                                component.shape, Client2.localPlayer.model, -1902556053);
                                        if (model == null && ObjectDefinition5.lookupMissed) {
                                            LocalizedText.markRegionDirty(component, 302421220);
                                        }
                                    } else {
                                        model = component.getModelForScene(LocDefinition.caches, localFlags, ObjectSpawn.archiveCache, SceneSettings.fallback, ProfileStore.sharedCache, RenderHost.platform, WeakCache.activeScene, ScriptComponent.cache,
                                                null, Client2.localPlayer.model, -347094263);
                                        if (model == null && ObjectDefinition5.lookupMissed) {
                                            LocalizedText.markRegionDirty(component, -91896348);
                                        }
                                    }
                                } else {
                                    // Types 8 and 9 fetch a loader by modelId, and type 9 passes
                                    // true to buildModel. A missing loader leaves the model null,
                                    // so nothing is drawn.
                                    ModelLoader modelLoader = ResourceLoader2.lookupCache(component.modelId, false, 2023314319);
                                    if (modelLoader != null) {
                                        model = modelLoader.buildModel(LocDefinition.caches, localFlags, component.shape, component.modelTag, 9 == component.modelType,
                                                component.stackable ? Client2.localPlayer.model : null, (byte) 1);
                                    }
                                }

                                if (model != null) {
                                    if (component.outlineSize != 0) {
                                        // The tint goes on a copy, as the scene objects' tints do:
                                        // the item and type 1, 2, 8 and 9 models can be the cached
                                        // mesh itself.
                                        model = model.copy((byte) 0, localFlags, false);
                                        // The outline values and size are applied to the copy,
                                        // never to the model that was returned.
                                        model.fillRect(component.outlineA, component.outlineB, component.outlineC, component.outlineSize);
                                    }

                                    int scaleX;
                                    // Scale is the box size over the source size in units of
                                    // 1/512, so 512 means unscaled. For example, width 200 over a
                                    // sourceWidth of 100 gives 1024, which is double size. A
                                    // source size of zero or less falls back to 512.
                                    if (component.sourceWidth > 0) {
                                        scaleX = (component.width << 9) / component.sourceWidth;
                                    } else {
                                        scaleX = 512;
                                    }

                                    int scaleY;
                                    if (component.sourceHeight > 0) {
                                        scaleY = (component.height << 9) / component.sourceHeight;
                                    } else {
                                        scaleY = 512;
                                    }

                                    // The centre starts at the middle of the box. Components that
                                    // are not centred add their offset times the same scale:
                                    // offsetX 10 at scaleX 1024 moves the centre 20 pixels.
                                    int centreX = component.width / 2 + left;
                                    int centreY = component.height / 2 + top;
                                    if (!component.centred) {
                                        centreX += scaleX * component.offsetX >> 9;
                                        centreY += scaleY * component.offsetY >> 9;
                                    }

                                    Client2.cameraTransform.invert();
                                    LocDefinition.caches.setViewMatrix(Client2.cameraTransform);
                                    Matrix4 matrixState = LocDefinition.caches.getModelMatrix();
                                    int glScaleX = Client2.world.getBufferLimit((byte) -21);
                                    int glScaleY = Client2.world.getBufferSize(-176106849);

                                    // Rotating models use a perspective projection with zoom,
                                    // multiplied by 4 when not centred; non-rotating models use
                                    // setFrustum without zoom.
                                    if (component.rotates) {
                                        if (component.centred) {
                                            matrixState.setPerspective(centreX, centreY, scaleX, scaleY, glScaleX, glScaleY, MiscUtil.canvasWidth, ParameterNode.canvasHeight, component.zoom);
                                        } else {
                                            matrixState.setPerspective(centreX, centreY, scaleX, scaleY, glScaleX, glScaleY, MiscUtil.canvasWidth, ParameterNode.canvasHeight, component.zoom << 2);
                                        }
                                    } else {
                                        matrixState.setFrustum(centreX, centreY, scaleX, scaleY, glScaleX, glScaleY, MiscUtil.canvasWidth, ParameterNode.canvasHeight);
                                    }

                                    LocDefinition.caches.setMatrixState(matrixState);
                                    LocDefinition.caches.setOffset(2, 0);
                                    // The depth test is turned off only for flipped models and turned
                                    // back on after render, inside the same model != null block.
                                    if (component.flipX) {
                                        LocDefinition.caches.setDepthTest(false);
                                    }

                                    // Centred components rotate about X, Y and Z by yaw, pitch and
                                    // roll in that order, and then translate by their offsets. The
                                    // angles are used as they are.
                                    if (component.centred) {
                                        Client2.transform.setAxisAngle(1.0F, 0.0F, 0.0F, TrigTable.toRadians(component.yaw));
                                        Client2.transform.rotate(0.0F, 1.0F, 0.0F, TrigTable.toRadians(component.pitch));
                                        Client2.transform.rotate(0.0F, 0.0F, 1.0F, TrigTable.toRadians(component.roll));
                                        Client2.transform.translate(component.offsetX, component.offsetY, component.offsetZ);
                                    } else {
                                        // For components that are not centred, the yaw is
                                        // multiplied by 8 to index the tables, and the entry is
                                        // scaled by zoom times 4, then >> 14 divides by 16384. The
                                        // roll is negated before it is converted.
                                        int yNorm = TrigTable.sine[component.yaw << 3] * (component.zoom << 2) >> 14;
                                        int xNorm = TrigTable.cosine[component.yaw << 3] * (component.zoom << 2) >> 14;
                                        Client2.transform.setAxisAngle(0.0F, 0.0F, 1.0F, TrigTable.toRadians(-component.roll << 3));
                                        Client2.transform.rotate(0.0F, 1.0F, 0.0F, TrigTable.toRadians(component.pitch << 3));
                                        // The Y translation adds offsetAdjustment, which is set
                                        // only on the item path, plus the sine term. The Z
                                        // translation adds the cosine term.
                                        Client2.transform.translate(component.anchorX << 2, offsetAdjustment + (yNorm + (component.anchorY << 2)), xNorm + (component.anchorY << 2));
                                        Client2.transform.rotate(1.0F, 0.0F, 0.0F, TrigTable.toRadians(component.yaw << 3));
                                    }

                                    // The model is added to the scene with the transform and the
                                    // current tick, then bound to the transform.
                                    component.addToScene(LocDefinition.caches, model, Client2.transform, Client2.currentTick, 1739448532);
                                    if (Client2.debugOutline) {
                                        LocDefinition.caches.setClipRect(left, top, left + component.width, top + component.height);
                                    }

                                    model.bindSource(Client2.transform, null, 1);
                                    // The sceneModelCache particles are drawn only for models that do
                                    // not rotate.
                                    if (!component.rotates && component.sceneModelCache != null) {
                                        // The handle of sceneModelCache is applied to the caches
                                        // after the model is bound.
                                        LocDefinition.caches.applyOption(component.sceneModelCache.getHandle());
                                    }

                                    if (Client2.debugOutline) {
                                        LocDefinition.caches.setBounds(clipLeft, clipTop, clipRight, clipBottom);
                                    }

                                    if (component.flipX) {
                                        LocDefinition.caches.setDepthTest(true);
                                    }
                                }
                            } else if (component.type == 9) {
                                int lineStartX;
                                int lineStartY;
                                int lineEndX;
                                int lineEndY;
                                // A flipped line runs from the bottom-left to the top-right of the
                                // box; otherwise it runs from the top-left to the bottom-right.
                                if (component.flipped) {
                                    lineStartX = left;
                                    lineStartY = top + component.height;
                                    lineEndX = component.width + left;
                                    lineEndY = top;
                                } else {
                                    lineStartX = left;
                                    lineStartY = top;
                                    lineEndX = left + component.width;
                                    lineEndY = top + component.height;
                                }

                                // A border width of exactly 1 uses drawSpan; every other width
                                // goes to drawTriangle along with the width.
                                if (1 == component.borderWidth) {
                                    LocDefinition.caches.drawSpan(lineStartX, lineStartY, lineEndX, lineEndY, component.colour, 0);
                                } else {
                                    LocDefinition.caches.drawTriangle(lineStartX, lineStartY, lineEndX, lineEndY, component.colour, component.borderWidth, 0);
                                }
                            }
                        }
                    }
                }
            }

        } catch (RuntimeException runtimeException) {
            // The wrapped message is a StringTable string plus ')', and each level of recursion
            // adds its own wrap on the way out.
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(-16214) + ')');
        }
    }
}
