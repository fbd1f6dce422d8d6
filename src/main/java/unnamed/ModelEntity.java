/*
 * Scene entity that draws a model obtained lazily from its MovementPath. Until getSlotAt has
 * loaded the model, height reads 0, hasFlagShort is false and isReady is true. Most other scene
 * callbacks do nothing or return false or null. Each getSlotAt call loads the model if needed,
 * writes this entity's matrix into the context viewport, lowers it by the scroll height of the
 * tile under the current transform, and binds it to the model.
 */
package unnamed;

public class ModelEntity extends TileRegion {
   MovementPath loader;
   Renderer2 model;

   @Override
   final void resetState(byte dummy) {
   }

   @Override
   public final int getHeightAt(int dummy) {
      try {
         return this.model != null?this.model.getMinY():0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23708) + ')');
      }
   }

   @Override
   final boolean hasFlagInt(int dummy) {
      return false;
   }

   @Override
   final void removeFrom(RasterContext context, int dummy) {
   }

   @Override
   final void linkNeighbor(RasterContext context, SceneLocation location, int offsetX, int offsetY, int offsetZ, boolean flag, int dummy) {
   }

   @Override
   public final Bounds getRenderable(RasterContext context, byte dummy) {
      return null;
   }

   @Override
   final boolean hasFlagShort(short dummy) {
      try {
         return this.model == null?false:this.model.isLoaded();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23586) + ')');
      }
   }

   @Override
   final boolean isReady(byte dummy) {
      try {
         return this.model == null?true:!this.model.isDirty();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23659) + ')');
      }
   }

   ModelEntity(CollisionGrid grid, MovementPath loader, int level, int plane, int x, int y, int z) {
      // x >> 9 and z >> 9 turn world coordinates into tile indices; for example, x = 1536 gives
      // tile 3. The same tile is passed as both bounds, so the region spans one tile.
      super(grid, level, plane, x, y, z, x >> 9, x >> 9, z >> 9, z >> 9, false, (byte)0);
      this.loader = loader;
   }

   @Override
   final boolean tryAddAt(RasterContext dummy, int dummy_, int dummy__, byte dummy___) {
      return false;
   }

   @Override
   final SceneRenderer getSlotAt(RasterContext context, int dummy) {
      try {
         if(this.model == null) {
            // If the loader returns null, the field stays null and loading is tried again on the
            // next call.
            this.model = this.loader.loadSprite(context, 809073544);
         }

         if(this.model != null) {
            AffineMatrix matrix = context.getViewport();
            AffineMatrix local = this.getMatrix();
            Transform job = this.getTransform();
            // set overwrites the viewport matrix held by the context, so after this call it
            // carries this entity's transform.
            matrix.set(local);
            // The tile is looked up from the transform's current position, not the constructor
            // coordinates. That tile's scroll height lowers the matrix.
            UiComponent tile = this.levelData.tiles[this.level][(int)job.transform.x >> 9][(int)job.transform.z >> 9];
            if(tile != null && tile.scrollPosition != null) {
               matrix.translate(0.0F, -tile.scrollPosition.height, 0.0F);
            }

            this.model.bindSource(matrix, null, 0);
         }

         // Always returns null. Drawing happens through bindSource above.
         return null;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14891) + ')');
      }
   }
}
