/*
 * A scene object for one map tile that owns a TileRenderer2 and passes most queries to it.
 * Rendering goes through buildModel: getSlotAt builds, places and binds the model, then updates
 * visible and the cached tileData. tryAddAt hit-tests the model, and removeFrom places it with the
 * final flag cleared. The StreamReader accessors return the renderer's byteValue, intValue and
 * shortValue. Each method with a try block rethrows any RuntimeException through
 * ErrorHelper.wrapException, adding a table string plus ')'. Static helpers serialize a script
 * context into an outgoing packet, release memory and expand one stack value into three.
 */
package unnamed;

public class LandTile extends SceneObject implements StreamReader
{

    /**
     * Starts true; getSlotAt recomputes it on each successful build and hasFlagShort reports it.
     */
    boolean visible = true;
    /**
     * Set once in the constructor and passed to IntCache.obtainPooled on every getSlotAt call.
     */
    boolean append;
    public TileRenderer2 renderer;
    /**
     * Null until the first getSlotAt that gets a model; later calls update it in place through
     * drawModelInfo instead of replacing it.
     */
    Bounds tileData;
    static long timestamp;

    @Override
    final boolean tryAddAt(RasterContext raster, int x, int y, byte c)
    {
        try {
            // Builds with flag value 131072; a null model leaves nothing to hit-test, so the
            // method reports no hit.
            Renderer2 model = renderer.buildModel(raster, 131072, false, false, (byte) -17);
            if (model == null)
                return false;
            return model.pick(x, y, getMatrix(), false, 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13324) + ')');
        }
    }

    @Override
    final boolean hasFlagShort(short c)
    {
        try {
            // Reports the visibility computed by the last getSlotAt, or true before any call.
            return visible;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23602) + ')');
        }
    }

    @Override
    public final Bounds getRenderable(RasterContext raster, byte c)
    {
        try {
            return tileData;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14455) + ')');
        }
    }

    @Override
    public final int getNegHeight(byte c)
    {
        try {
            return renderer.getNegHeight(2132571778);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8440) + ')');
        }
    }

    @Override
    final SceneRenderer getSlotAt(RasterContext raster, int slot)
    {
        try {
            // Builds with 2048 and the fourth flag true; a null model returns null without
            // touching visible or tileData.
            Renderer2 model = renderer.buildModel(raster, 2048, false, true, (byte) 42);
            if (model == null)
                return null;
            AffineMatrix matrix = getMatrix();
            Transform transform = getTransform();
            SceneRenderer result = IntCache.obtainPooled(append, 1432921779);
            // World coordinates shift right by 9 to give tile indices, so x = 1536 gives tile 3;
            // the same index is passed as both start and end of each range.
            int tileX = (int) transform.transform.x >> 9;
            int tileZ = (int) transform.transform.z >> 9;
            renderer.placeModel(raster, model, matrix, tileX, tileX, tileZ, tileZ, true, 244174707);
            // Reads itemSlots[0], so at least one slot must exist; the constructor calls
            // allocateItems(1, ...).
            model.bindSource(matrix, itemSlots[0], 0);
            // An emitter's handle is applied to the raster on every build, whether or not the
            // model has loaded.
            if (renderer.emitter != null)
                raster.applyOption(renderer.emitter.getHandle());
            // A tile with an emitter stays visible even while its model is not yet loaded.
            visible = model.isLoaded() || renderer.emitter != null;
            if (tileData == null)
                tileData = TileKey2.createTileEntry((int) transform.transform.x, (int) transform.transform.y,
                        (int) transform.transform.z, model, 2034122433);
            else
                AlphaSprite.drawModelInfo(tileData, (int) transform.transform.x, (int) transform.transform.y,
                        (int) transform.transform.z, model, (byte) 83);
            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14868) + ')');
        }
    }

    public LandTile(CollisionGrid grid, RasterContext raster, ResourceCache2 cache, CharClassifier info, int level, int plane, int x,
            int y, int z, boolean reverse, int rotation, int animationId, int animationCycle)
    {
        super(grid, x, y, z, level, plane, info.tileSize);
        renderer = new TileRenderer2(raster, cache, info, ValueType2.EXTRA_OP.opcode, rotation, level, plane, this, reverse, animationId, animationCycle);
        // True only for an animated definition that is not reversed, e.g. animationId 5 with
        // reverse false; reverse true always gives false.
        append = info.animationId != 0 && !reverse;
        allocateItems(1, 397760713);
    }

    @Override
    final boolean hasFlagInt(int c)
    {
        // Always false for tiles, whatever the argument.
        return false;
    }

    @Override
    final void linkNeighbor(RasterContext renderer, SceneLocation other, int x, int y, int axis, boolean linkExtra, int flags)
    {
        try {
            // Always throws; the catch wraps the IllegalStateException with the context string, so
            // callers receive the wrapped exception.
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23990) + ')');
        }
    }

    @Override
    final void resetState(byte c)
    {
        try {
            // Like linkNeighbor, every call ends in a wrapped IllegalStateException.
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23923) + ')');
        }
    }

    @Override
    public final int readByte(byte c)
    {
        try {
            return renderer.byteValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23438) + ')');
        }
    }

    @Override
    public final int readInt(int c)
    {
        try {
            return renderer.intValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23402) + ')');
        }
    }

    @Override
    public final int readShort(short c)
    {
        try {
            return renderer.shortValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23360) + ')');
        }
    }

    @Override
    final boolean isReady(byte c)
    {
        return false;
    }

    public final void applyState(AnimationData animation, byte c)
    {
        try {
            renderer.applyState(animation, -748656560);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12227) + ')');
        }
    }

    @Override
    public final void attach(RasterContext materialData, int c)
    {
        try {
            renderer.attach(materialData, -475225909);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12627) + ')');
        }
    }

    @Override
    public final int getHeightAt(int c)
    {
        try {
            return renderer.getHeight(-2145027593);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8377) + ')');
        }
    }

    @Override
    public final boolean hasFlag(int flag)
    {
        try {
            // The flag argument is ignored; the answer comes from the renderer's isEnabled.
            return renderer.isEnabled(260525653);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12585) + ')');
        }
    }

    @Override
    final void removeFrom(RasterContext raster, int slot)
    {
        try {
            // Builds with 262144 and both flags true, and does nothing when no model comes back.
            Renderer2 model = renderer.buildModel(raster, 262144, true, true, (byte) -16);
            if (model != null) {
                Vector32 position = getTransform().transform;
                int tileX = (int) position.x >> 9;
                int tileZ = (int) position.z >> 9;
                // Uses the same tile indices as getSlotAt but passes false where getSlotAt passes
                // true.
                renderer.placeModel(raster, model, getMatrix(), tileX, tileX, tileZ, tileZ, false, 1937927561);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14553) + ')');
        }
    }

    /**
     * Has no effect for tiles.
     */
    @Override
    public final void reset(byte c)
    {

    }

    /**
     * Packet layout: a zero length byte, then the byte 2, the context id as a short and the
     * serialized values.
     */
    static final void writeState(ScriptVm vm, byte c)
    {
        try {
            StreamBuffer stream = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.type86, stream.outputQueue, (byte) 18);
            packet.renderer.writeByte(0);
            // start points just past the length byte, so the patched length counts only the bytes
            // that follow it.
            int start = packet.renderer.position;
            packet.renderer.writeByte(2);
            packet.renderer.writeShort(vm.context.id, 16711935);
            vm.context.serializer.writeValues(packet.renderer, vm.context.values, 1820223429);
            // patch the length placeholder once the payload is written
            packet.renderer.writeBackpatchByte(packet.renderer.position - start, (byte) -61);
            // Queued on the connection only after the length byte has been patched.
            stream.enqueue(packet, (byte) -22);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14077) + ')');
        }
    }

    public static final void releaseMemory(byte c)
    {
        try {
            // Switches the game state to 17 and clears sound before requesting garbage collection.
            ActionDispatcher.setGameState(17, 1188643494);
            MapObjectDef.clearSound(-1182326447);
            System.gc();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13123) + ')');
        }
    }

    static final void copyStackValues(ScriptVm vm, short c)
    {
        try {
            // Pops one int and passes it to allocInts; the returned array must hold at least 3
            // values for the copy below.
            int[] values = ChildGroup.allocInts(vm.intStack[--vm.intSp], 1679514983);
            // Copies exactly three values onto the stack, so the net effect is pop one, push
            // three: intSp 5 becomes 4 and then 7.
            ArrayCopier.arraycopy(values, 0, vm.intStack, vm.intSp, 3);
            vm.intSp += 3;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13145) + ')');
        }
    }
}
