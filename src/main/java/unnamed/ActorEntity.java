/*
 * A scene entity that plays an animated effect and builds its model each frame from a FrameSet
 * looked up by frameSetId. The constructor loads the frame set and starts an Animator when the set
 * has a frame id. getSlotAt and removeFrom build a frame through buildFrame, and applyModel keeps
 * a LightConfig in step with that frame. getSlotAt also records the loaded flag and minimum Y that
 * hasFlagShort and getHeightAt report later. Some inherited scene operations throw, and others
 * return false or null.
 */
package unnamed;

public class ActorEntity extends TileRegion {

   /**
    * Minimum Y of the last frame built by getSlotAt; it stays 0 until then, and getHeightAt
    * returns it.
    */
   int visibleCount;
   int frameSetId;
   SoundPlayer2 effect;
   LightConfig modelRenderer;
   boolean enabled;
   /**
    * Multiplier for the stretch applied in getSlotAt; 0 means no stretch and no extra build flags.
    */
   int shadowLevel = 0;

   /**
    * Sets the renderer's source matrix and reads its faces and cells. A LightConfig is created
    * only when none exists or the old one is released, and only if there are faces or cells to
    * use. It is then updated with this frame and bounded to this entity's level and row/column
    * range.
    */
   private final void applyModel(RasterContext context, Renderer2 renderer, AffineMatrix matrix, byte i) {
      try {
         renderer.setSource(matrix);
         ObjectPlacement[] faces = renderer.getFaces();
         Billboard[] cells = renderer.getCells();
         if ((this.modelRenderer == null
               || this.modelRenderer.released)
               && (faces != null || cells != null))
            this.modelRenderer
                  = LightConfig.create(Client2.renderTime, true);
         // A frame with neither faces nor cells creates no LightConfig, so this may still be null
         // here.
         if (this.modelRenderer != null) {
            this.modelRenderer.update(context, Client2.renderTime, faces, cells,
                  false);
            this.modelRenderer.setBounds(this.level, this.minRow,
                  this.maxRow, this.minCol,
                  this.maxCol);
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13064) + ')'));
      }
   }

   public final void stopRenderer(byte i) {
      try {
         // Calling this before any frame has created a LightConfig does nothing.
         if (this.modelRenderer != null)
            this.modelRenderer.stop();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13101) + ')'));
      }
   }

   @Override
   public final Bounds getRenderable(RasterContext context, byte i) {
      return null;
   }

   public ActorEntity(CollisionGrid grid, int animId,
         int startDelay, int level, int plane,
         int x, int y, int z,
         int minRow, int maxRow, int minCol,
         int maxCol, int shadowLevel, boolean b) {
      super(grid, level, plane, x, y,
            z, minRow, maxRow, minCol,
            maxCol, false, (byte) 0);
      this.visibleCount = 0;
      this.enabled = true;
      this.frameSetId = animId;
      this.shadowLevel = shadowLevel;
      FrameSet frames
            = (ScriptNode.scriptRegistry.loadModelById(this.frameSetId,
                  (-2103306753)));
      // A frameId of -1 leaves effect null, so isEffectActive returns false, isEffectIdle returns
      // true and setFrame does nothing.
      int animIndex = frames.frameId;
      if (animIndex != -1) {
         this.effect = new Animator(this, false);
         // Start flags are 0 for a valid frame set and 2 otherwise; the final constructor argument
         // forces 1 over both.
         int startFlags = frames.valid ? 0 : 2;
         if (b)
            startFlags = 1;
         this.effect.playWithFlags(animIndex, startDelay,
               startFlags, false, (byte) 0);
      }
      // Requests one item slot; getSlotAt binds the renderer to itemSlots[0].
      this.allocateItems(1, (-656221662));
   }

   public final boolean isEffectActive(byte i) {
      try {
         // True only when an animator exists and hasDelay reports false.
         if (this.effect != null && !this.effect.hasDelay((-65534)))
            return true;
         return false;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13108) + ')'));
      }
   }

   /**
    * Builds a renderer from the frame set named by frameIndex at this entity's transform position,
    * using the height maps around its level. The animator is passed only while it exists and is
    * unfinished, so after it finishes the frame set builds with null in its place.
    */
   private final Renderer2 buildFrame(RasterContext context, int flags, int frameIndex, int dummy) {
      try {
         FrameSet frames
               = (ScriptNode.scriptRegistry.loadModelById(frameIndex,
                     (-1949428738)));
         // The map one level up is read only while plane is below 3; otherwise null is passed.
         TerrainHeightMap lowerMap
               = this.levelData.heightMaps[this.level];
         TerrainHeightMap upperMap
               = this.plane < 3
                     ? this.levelData.heightMaps[1 + this.plane] : null;
         Vector32 position = this.getTransform().transform;
         return (this.effect == null
                 || this.effect.isFinished(1032843646))
               ? (frames.build(context, flags, true, lowerMap, upperMap,
                     this.frameSetId, (int) position.x,
                     (int) position.y, (int) position.z,
                     null, (byte) 2,
                     -2126228993))
               : (frames.build(context, flags, true, lowerMap, upperMap,
                     this.frameSetId, (int) position.x,
                     (int) position.y, (int) position.z,
                     this.effect, (byte) 2, 345220259));
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13057) + ')'));
      }
   }

   @Override
   final void removeFrom(RasterContext context, int i) {
      try {
         // Builds with flags 0 and feeds the result to applyModel, updating the LightConfig
         // without producing a SceneRenderer.
         Renderer2 renderer
               = this.buildFrame(context, 0, this.frameSetId,
                     (-1760774279));
         if (renderer != null)
            this.applyModel(context, renderer, this.getMatrix(),
                  (byte) -58);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13026) + ')'));
      }
   }

   @Override
   final void linkNeighbor(RasterContext context, SceneLocation location, int i, int j, int k, boolean bool, int dummy) {
      try {
         // Not supported for this entity: every call throws IllegalStateException, which the catch
         // then wraps.
         throw new IllegalStateException();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13034) + ')'));
      }
   }

   @Override
   final boolean tryAddAt(RasterContext context, int i, int j, byte dummy) {
      return false;
   }

   @Override
   final boolean hasFlagInt(int i) {
      return false;
   }

   public final void setFrame(int i, int dummy) {
      try {
         // Advances the animator by i only while one exists and has not finished.
         if (this.effect != null
               && !this.effect.isFinished((-891942946)))
            this.effect.advance(i,
                  (2083264997));
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13087) + ')'));
      }
   }

   @Override
   final void resetState(byte i) {
      try {
         throw new IllegalStateException();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13042) + ')'));
      }
   }

   @Override
   public final int getHeightAt(int i) {
      try {
         return this.visibleCount;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13050) + ')'));
      }
   }

   @Override
   final SceneRenderer getSlotAt(RasterContext context, int i) {
      try {
         // Flags are 2048, plus 5 when shadowLevel is non-zero; for example, shadowLevel 2 gives
         // flags 2053 and a stretch of 4096.
         Renderer2 renderer
               = this.buildFrame(context,
                     ((this.shadowLevel != 0 ? 5 : 0)
                           | 2048), this.frameSetId,
                           (-1982313638));
         if (renderer == null)
            return null;
         if (this.shadowLevel != 0)
            renderer.setStretch(2048 * this.shadowLevel);
         AffineMatrix matrix = this.getMatrix();
         this.applyModel(context, renderer, matrix, (byte) -52);
         SceneRenderer en
               = (IntCache.obtainPooled(false,
                     1486074028));
         // itemSlots[0] exists because the constructor requested one item slot.
         renderer.bindSource(matrix, this.itemSlots[0], 0);
         // The option is applied only when some earlier or current frame had faces or cells and so
         // created a LightConfig.
         if (this.modelRenderer != null)
            context.applyOption(this.modelRenderer.getHandle());
         // hasFlagShort reports this value; it starts true and changes only here.
         this.enabled = renderer.isLoaded();
         this.visibleCount = renderer.getMinY();
         renderer.getIndex();
         return en;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13072) + ')'));
      }
   }

   @Override
   final boolean hasFlagShort(short i) {
      try {
         return this.enabled;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13080) + ')'));
      }
   }

   public final boolean isEffectIdle(int i) {
      try {
         // True when no animator exists or it reports finished; this is not simply the negation of
         // isEffectActive, which checks hasDelay instead.
         if (this.effect == null
               || this.effect.isFinished(1776258671))
            return true;
         return false;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-13094) + ')'));
      }
   }

   @Override
   final boolean isReady(byte i) {
      return false;
   }
}
