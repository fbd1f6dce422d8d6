/*
 * Extends ScriptOperand and keeps its state in the range 0 to 2. It also holds static helpers that
 * draw minimap markers for NPCs on the local player's plane, load sprite renderers through a cache
 * keyed by id, and set a component's text from the script object stack.
 */
package unnamed;

public class SpotRenderer extends ScriptOperand {

    static int channelCount = 2;

    static int spotCount = 0;

    public SpotRenderer(ScriptContext context) {
        super(context);
    }

    public final void ensureValidState(int opaque) {
        try {
            // State below 0 or above 2 is replaced by readValue, which in this class always
            // returns 0.
            if (state < 0 || state > 2) {
                state = readValue(-857466843);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2204) + ')');
        }
    }

    @Override
    final int readValue(int opaque) {
        return 0;
    }

    public final boolean isReady(int opaque) {
        return true;
    }

    public final int getState(byte opaque) {
        try {
            return state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1848) + ')');
        }
    }

    @Override
    public final int computeMode(int mode, int opaque) {
        try {
            if (mode != 2) {
                return 1;
            }
            else {
                return 2;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1380) + ')');
        }
    }

    public SpotRenderer(int value, ScriptContext context) {
        super(value, context);
    }

    @Override
    final void applyState(int value, int opaque) {
        try {
            state = value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2511) + ')');
        }
    }

    static final void renderNearbyMarkers(RasterContext raster, int cameraX, int cameraZ, ObjectDefinition5 component, BlendSource mask, int drawX, int drawY, int opaque) {
        try {
            // Walks the first activeNpcCount indices; an index with no entity in the table is
            // skipped.
            for (int index = 0; index < Client2.activeNpcCount; index++) {
                ConstantValue node = (ConstantValue) Client2.entityTable.find((long) Client2.activeNpcIndices[index]);
                if (node != null) {
                    ActorRef actor = (ActorRef) node.value;
                    // Only actors that have a model and are on the local player's plane get a
                    // marker.
                    if (actor.hasModel(1140952765) && Client2.localPlayer.plane == actor.plane) {
                        ScriptDef def = actor.definition;
                        if (def != null && def.alternate != null) {
                            def = def.resolve(ScriptComponent.cache, 1665436225);
                        }
                        // The resolved definition needs both hasMinimap and showMarker; a
                        // definition that resolves to null is skipped.
                        if (def != null && def.hasMinimap && def.showMarker) {
                            Vector32 position = actor.getTransform().transform;
                            // Converts world units to tiles at 128 units per tile and makes them
                            // relative to the camera; for example, x 6400 with cameraX 6272 gives
                            // 50 - 49 = 1.
                            int tileX = (int) position.x / 128 - cameraX / 128;
                            int tileZ = (int) position.z / 128 - cameraZ / 128;
                            // A markerIcon of -1 draws the default marker from typeTable[1]; any
                            // other value draws that icon.
                            if (-1 != def.markerIcon) {
                                EventPump.drawShape(raster, mask, component, drawX, drawY, tileX, tileZ, def.markerIcon, (byte) 0);
                            }
                            else {
                                ScriptRunner2.drawMarker(component, mask, drawX, drawY, tileX, tileZ, ClientStateType.typeTable[1], (byte) -17);
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15235) + ')');
        }
    }

    public static final SpriteRenderer loadCachedDef(ResourceCache3 archive, int id, byte opaque) {
        try {
            // Looks the renderer up by id first, so it is decoded only on a cache miss and then
            // stored.
            SpriteRenderer renderer = (SpriteRenderer) LoadingLayout.buffer.get((long) id);
            if (renderer == null) {
                // ScriptState2.useRaster chooses between building the image from the archive's
                // first indexed sprite and decoding the raw entry bytes.
                if (ScriptState2.useRaster) {
                    renderer = LocDefinition.caches.createImageFromIndexed(Sprite.loadFirst(archive, id), true);
                }
                else {
                    renderer = ScriptOpcodes3.decodeImage(archive.readEntry(id, (byte) 15), -161656424);
                }
                LoadingLayout.buffer.put(renderer, id);
            }
            return renderer;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1380) + ')');
        }
    }

    static final void setTextFromStack(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int opaque) {
        try {
            String text = (String) vm.objectStack[--vm.objectSp];
            // When readIntArray finds something in the text, the last character is removed before
            // formatting.
            if (BoundingBox.readIntArray(text, vm, -2000354906) != null) {
                text = text.substring(0, text.length() - 1);
            }
            component.text = TextFormatter.format(text, vm, -2046058202);
            // Marks the component dirty after the text changes.
            component.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8610) + ')');
        }
    }
}
