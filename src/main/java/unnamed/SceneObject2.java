/*
 * Wraps a scene object around a TileRenderer2 that its constructor creates, and forwards height,
 * flag, stored-value, attach and animation calls to that renderer. getSlotAt, removeFrom and
 * tryAddAt each ask the renderer to build a model with different flag values, then place it, place
 * and register it, or hit-test it. Only getSlotAt updates the state this class keeps: it sets
 * active and creates or refreshes bounds. hasFlagShort and getRenderable return those stored
 * values without recomputing them. Most methods rethrow a RuntimeException wrapped by ErrorHelper
 * with a message from StringTable. Static helpers for sorting, string splitting and clearing model
 * data are also here.
 */
package unnamed;

public class SceneObject2 extends Renderer32 implements StreamReader {

    // Bounds returned by getRenderable, rebuilt in getSlotAt
    Bounds bounds;

    public TileRenderer2 renderer;

    // Flag passed to IntCache.obtainPooled
    boolean renderFlag;

    // Returned by hasFlagShort, updated in getSlotAt
    boolean active;

    @Override
    final boolean hasFlagShort(short index) {
        try {
            // Returns the value last set by getSlotAt, or true if getSlotAt has not yet built a
            // model, because the constructor starts it at true.
            return active;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23644) + ')');
        }
    }

    @Override
    public final Bounds getRenderable(RasterContext raster, byte level) {
        try {
            // May be null until getSlotAt first gets a non-null model; after that the same Bounds
            // object is reused.
            return bounds;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14392) + ')');
        }
    }

    @Override
    public final int getHeightAt(int pass) {
        try {
            return renderer.getHeight(128726833);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8425) + ')');
        }
    }

    @Override
    public final int getNegHeight(byte pass) {
        try {
            return renderer.getNegHeight(2145016917);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8467) + ')');
        }
    }

    public final void applyTransform(AnimationData animation, byte flags) {
        try {
            renderer.applyState(animation, -1138005946);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12241) + ')');
        }
    }

    @Override
    final void removeFrom(RasterContext raster, int priority) {
        try {
            // Ensure model is loaded
            Renderer2 sceneModel = renderer.buildModel(raster, 262144, false, true, (byte) 75);
            // If the renderer has no model yet, nothing is placed and the call returns quietly.
            if (sceneModel != null) {
                // Push model into the scene at current world position
                AffineMatrix matrix = getMatrix();
                Transform transform = getTransform();
                // Shifting right by 9 turns a world coordinate into a cell index of 512 units; for
                // example, x = 1500 gives cell 2. The same cell is passed as both the low and high
                // bound, so the model covers a single cell.
                int cellX = (int) transform.transform.x >> 9;
                int cellZ = (int) transform.transform.z >> 9;
                renderer.placeModel(raster, sceneModel, matrix, cellX, cellX, cellZ, cellZ, false, 1852542070);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14524) + ')');
        }
    }

    @Override
    final boolean tryAddAt(RasterContext raster, int eX, int eY, byte layer) {
        try {
            // Test the point against the model
            Renderer2 sceneModel = renderer.buildModel(raster, 131072, false, false, (byte) 63);
            // Reports no hit while the model is unavailable, instead of failing.
            return sceneModel == null ? false : sceneModel.pick(eX, eY, getMatrix(), false, 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13274) + ')');
        }
    }

    @Override
    public final int readByte(byte maxX) {
        try {
            return renderer.byteValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23474) + ')');
        }
    }

    @Override
    public final int readInt(int pass) {
        try {
            return renderer.intValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23432) + ')');
        }
    }

    @Override
    public final int readShort(short bnd) {
        try {
            return renderer.shortValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23396) + ')');
        }
    }

    @Override
    public final void reset(byte maxY) {
    }

    @Override
    public final boolean hasFlag(int pass) {
        try {
            return renderer.isEnabled(-1796811837);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12561) + ')');
        }
    }

    @Override
    public final void attach(RasterContext raster, int maxX) {
        try {
            renderer.attach(raster, -475225909);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12591) + ')');
        }
    }

    @Override
    final boolean isReady(byte maxZ) {
        // Always false, whatever the argument.
        return false;
    }

    @Override
    final SceneRenderer getSlotAt(RasterContext raster, int state) {
        try {
            // Ensure model is loaded and ready
            Renderer2 sceneModel = renderer.buildModel(raster, 2048, false, true, (byte) -55);
            if (sceneModel == null) {
                return null;
            } else {
                // Transform model by current world position and offsets
                AffineMatrix matrix = raster.getViewport();
                // Overwrites the raster's viewport matrix with this object's matrix and then
                // shifts it by the inherited offsets. The viewport's earlier contents are lost,
                // and the same matrix object is passed on to placeModel and bindSource.
                matrix.set(getMatrix());
                matrix.translate(offsetX, 0.0F, offsetZ);
                Transform transform = getTransform();
                SceneRenderer result = IntCache.obtainPooled(renderFlag, 1881845078);
                int cellX = (int) transform.transform.x >> 9;
                int cellZ = (int) transform.transform.z >> 9;
                renderer.placeModel(raster, sceneModel, matrix, cellX, cellX, cellZ, cellZ, true, -43742513);
                sceneModel.bindSource(matrix, itemSlots[0], 0);
                if (renderer.emitter != null) {
                    raster.applyOption(renderer.emitter.getHandle());
                }
                // The object counts as active when its model is loaded or when the renderer has an
                // emitter, so an emitter keeps it active while the model is still loading.
                active = sceneModel.isLoaded();
                active = active || renderer.emitter != null;
                // Update or create bounds for this model
                if (bounds == null) {
                    bounds = TileKey2.createTileEntry((int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, sceneModel, 2072413227);
                } else {
                    AlphaSprite.drawModelInfo(bounds, (int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, sceneModel, (byte) 84);
                }
                return result;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14680) + ')');
        }
    }

    public SceneObject2(CollisionGrid grid, RasterContext raster, ResourceCache2 provider, CharClassifier loader, int level, int plane, int x, int y, int z, boolean omniDirection, int offsetX, int offsetZ, int shape, int rotation, int animationId, int animationCycle) {
        // The superclass constructor sets level, which the renderer receives, and allocateItems runs
        // only after the renderer exists.
        super(grid, x, y, z, level, plane, offsetX, offsetZ);
        this.active = true;
        // Passes this.level, which the superclass constructor has just set, so this line must stay
        // below the super call.
        this.renderer = new TileRenderer2(raster, provider, loader, shape, rotation, this.level, plane, this, omniDirection, animationId, animationCycle);
        // Set only when loader.animationId is nonzero and the object is not omni-directional.
        this.renderFlag = loader.animationId != 0 && !omniDirection;
        this.allocateItems(1, -659392218);
    }

    public static final void sortByKey(long[] keys, Object[] values, byte maxZ) {
        try {
            // Sorts the whole array range from 0 to keys.length - 1, and values is passed along
            // with the keys.
            Config.quickSort(keys, values, 0, keys.length - 1, 1394023611);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16958) + ')');
        }
    }

    public static final String[] splitString(String input, char separator, int maxY) {
        try {
            // The result length is the separator count plus one. For example, "a,b,,c" with ','
            // gives count 3 and the parts "a", "b", "", "c". A trailing separator gives an empty
            // last part.
            int count = TextUtil.countChar(input, separator, -452041917);
            String[] parts = new String[1 + count];
            int partIdx = 0;
            int start = 0;

            for (int n = 0; n < count; n++) {
                int end;
                // Scans forward to the next separator. This relies on count matching the real
                // number of separators; if it is too high, charAt runs past the end of the string
                // and throws.
                for (end = start; input.charAt(end) != separator; end++) {
                    ;
                }

                parts[partIdx++] = input.substring(start, end);
                start = 1 + end;
            }

            // The text after the last separator, or the whole input when count is 0, fills the
            // final slot.
            parts[count] = input.substring(start);
            return parts;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1206) + ')');
        }
    }

    static final void processRequest(ObjectDefinition5 request, EntityGroup clientScript, ScriptVm task, byte sizeX) {
        try {
            // Only the request's model data is cleared; the other arguments are not read here.
            request.clearModelData(333321190);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10209) + ')');
        }
    }
}
