/*
 * Scene object placed on a tile that owns a loaded model and an optional clip. The constructor
 * builds flag bits from the temp flag and tint, loads the model through loadModel, and may copy
 * and tint it. loadModel picks ground height maps by plane and whether the entity is static, and
 * returns a model and clip pair. attach adds the clip to the level data and attachDeferredNow
 * removes it; each consumes the clip kept from construction once and afterwards reloads one only
 * for dynamic models. The StreamReader reads return shape, rotation and definitionId.
 */
package unnamed;

public class SceneEntity extends TileRegion implements StreamReader {

   Renderer2 model;
   /**
    * Stored as a byte, so the int shape passed in is truncated to its low eight bits.
    */
   byte shape;
   /**
    * Second element of the pair loaded in the constructor; cleared by the first attach or
    * attachDeferredNow.
    */
   InterpreterOps deferredLoad;
   /**
    * Built on the first getRenderable call and kept, so later moves do not rebuild it.
    */
   Bounds cachedSprite;
   int definitionId;
   ResourceCache2 resourceCache;
   byte rotation;
   boolean isStatic;
   boolean hasDynamicModel;
   boolean isInteractive;
   boolean hasTempFlag;


   @Override
   public final int getHeightAt(int unused) {
      try {
         // Reports 0 when no model has loaded.
         return this.model != null?this.model.getMinY():0;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24084) + ')');
      }
   }

   /**
    * The cached model is reused only when sampleDepth reports 0 for the requested flags. Otherwise
    * a fresh mesh is loaded and returned without being stored in this.model. Returns null when
    * that load fails.
    */
   private final Renderer2 findModel(RasterContext context, int flags, int unused) {
      try {
         if(this.model != null && context.sampleDepth(this.model.getState(), flags) == 0) {
            return this.model;
         } else {
            ObjectPair pair = this.loadModel(context, flags, false,-1828314772);
            return pair == null?null:(Renderer2)pair.first;
         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14462) + ')');
      }
   }

   @Override
   public final Bounds getRenderable(RasterContext context, byte unused) {
      try {
         Vector32 position = this.getTransform().transform;
         // Created only once, from the position at that moment and a model found with flags 0.
         if(this.cachedSprite == null) {
            this.cachedSprite = TileKey2.createTileEntry((int)position.x, (int)position.y, (int)position.z, this.findModel(context, 0, 720922451), 2111696382);
         }

         return this.cachedSprite;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14469) + ')');
      }
   }

   @Override
   public final int readInt(int unused) {
      try {
         // The byte is sign-extended, so values stored above 127 read back negative.
         return (int)this.shape;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24050) + ')');
      }
   }

   @Override
   final boolean tryAddAt(RasterContext context, int x, int y, byte unused) {
      try {
         // Requests flag 131072; if the cached model's sampleDepth is nonzero for it, a fresh
         // model is loaded on every call. No model means no hit.
         Renderer2 found = this.findModel(context, 131072,-114494856);
         return found == null?false:found.pick(x, y, this.getMatrix(), false, 0);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13339) + ')');
      }
   }

   @Override
   final boolean hasFlagInt(int unused) {
      try {
         return this.hasTempFlag;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24114) + ')');
      }
   }

   @Override
   final void linkNeighbor(RasterContext context, SceneLocation location, int offsetX, int offsetY, int offsetZ, boolean flag, int unused) {
      try {
         // Only SceneLoc and SceneEntity neighbours are handled; others are ignored, and nothing
         // is copied unless both sides have a model.
         if(location instanceof SceneLoc) {
            SceneLoc loc = (SceneLoc)location;
            if(this.model != null && loc.model != null) {
               this.model.copyFrom(loc.model, offsetX, offsetY, offsetZ, flag);
            }
         } else if(location instanceof SceneEntity) {
            SceneEntity entity = (SceneEntity)location;
            if(this.model != null && entity.model != null) {
               this.model.copyFrom(entity.model, offsetX, offsetY, offsetZ, flag);
            }
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24077) + ')');
      }
   }

   @Override
   final void resetState(byte unused) {
      try {
         this.hasTempFlag = false;
         if(this.model != null) {
            // Masking with -65537 clears bit 65536, the same bit the constructor adds for the temp
            // flag; a state of 0x10800 becomes 0x800.
            this.model.setLighting(this.model.getState() & -65537);
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24070) + ')');
      }
   }

   @Override
   public final int readShort(short unused) {
      try {
         return (int)this.rotation;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24044) + ')');
      }
   }

   @Override
   public final void reset(byte unused) {
      try {
         if(this.model != null) {
            this.model.refresh();
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14637) + ')');
      }
   }

   @Override
   public final boolean hasFlag(int unused) {
      try {
         return this.hasDynamicModel;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24549) + ')');
      }
   }

   /**
    * Intentionally has no body, so removal needs no model cleanup here.
    */
   @Override
   final void removeFrom(RasterContext context, int unused) {}

   @Override
   final SceneRenderer getSlotAt(RasterContext context, int unused) {
      try {
         if(this.model == null) {
            return null;
         } else {
            AffineMatrix transform = this.getMatrix();
            // The pooled renderer depends only on isInteractive; the model is bound to the current
            // matrix and the first item slot. Returns null when there is no model.
            SceneRenderer renderer = IntCache.obtainPooled(this.isInteractive, 1956566103);
            this.model.bindSource(transform, this.itemSlots[0], 0);
            return renderer;
         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14904) + ')');
      }
   }

   public SceneEntity(CollisionGrid bounds, RasterContext context, ResourceCache2 cache, CharClassifier definition, int level, int plane, int x, int y, int z, boolean isStatic, int minX, int maxX, int minY, int maxY, int shape, int rotation, boolean tempFlag) {
      // The super constructor gets the blocking decision from definition.blockType == 1 and a flag
      // resolved from shape and rotation.
      super(bounds, level, plane, x, y, z, minX, maxX, minY, maxY, definition.blockType == 1, TimeFormat.resolveFlag(shape, rotation, (byte)27));
      this.resourceCache = cache;
      this.definitionId = definition.id;
      this.plane = (byte)plane;
      this.isStatic = isStatic;
      this.shape = (byte)shape;
      this.rotation = (byte)rotation;
      // Interactive only when the definition has an animation and the entity is not static.
      this.isInteractive = definition.animationId != 0 && !isStatic;
      this.hasTempFlag = tempFlag;
      // Needs all four of these: double buffering, a shadow-casting definition, not static, and a
      // nonzero dynamicShadows preference.
      this.hasDynamicModel = context.isDoubleBuffered() && definition.castsShadow && !this.isStatic && IntState.owner2.dynamicShadows.current(3122198) != 0;
      // The base flags are 2048, plus 65536 for the temp flag and 524288 for tint. With
      // both added the value is 591872.
      int flags = 2048;
      if(this.hasTempFlag) {
         flags |= 65536;
      }

      if(definition.hasTint) {
         flags |= 524288;
      }

      // A null pair leaves both model and deferredLoad null, which the accessors treat as no
      // model.
      ObjectPair pair = this.loadModel(context, flags, this.hasDynamicModel,-1835687018);
      if(pair != null) {
         this.model = (Renderer2)pair.first;
         this.deferredLoad = (InterpreterOps)pair.second;
         if(this.hasTempFlag || definition.hasTint) {
            // When the temp flag or tint is used, the model is replaced by copy() with the
            // same flags. The scene tint is then applied to that copy.
            this.model = this.model.copy((byte)0, flags, false);
            if(definition.hasTint) {
               Client environment = Client2.world.getViewport(-1997873817);
               this.model.fillRect(environment.hue, environment.saturation, environment.lightness, environment.amount);
            }
         }
      }

      // Runs even when the model failed to load.
      this.allocateItems(1, 1215264227);
   }

   private final ObjectPair loadModel(RasterContext context, int flags, boolean dynamic, int unused) {
      try {
         // Fetches the definition by the stored id on each load.
         CharClassifier definition = this.resourceCache.loadModel(this.definitionId);
         TerrainHeightMap ground;
         TerrainHeightMap upperGround;
         // Static entities use the alternate ground map for their plane, with heightMaps[0] above
         // it. Others use their plane and the plane above, or null on plane 3.
         if(this.isStatic) {
            ground = this.levelData.altHeightMaps[this.plane];
            upperGround = this.levelData.heightMaps[0];
         } else {
            ground = this.levelData.heightMaps[this.plane];
            if(this.plane < 3) {
               upperGround = this.levelData.heightMaps[1 + this.plane];
            } else {
               upperGround = null;
            }
         }

         Vector32 position = this.getTransform().transform;
         // A diagonal size type is passed on as straight, with 4 added to rotation. For example,
         // rotation 1 becomes 5.
         return definition.createModel(context, flags, this.shape != ValueType2.STORE_LOCAL.opcode?(int)this.shape: ValueType2.LOAD_LOCAL.opcode, ValueType2.STORE_LOCAL.opcode == this.shape?this.rotation + 4:(int)this.rotation, ground, upperGround, (int)position.x, (int)position.y, (int)position.z, dynamic, (WorldEntity)null, -920698887);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24542) + ')');
      }
   }

   public final int getHeightUnits(short unused) {
      try {
         // Quarter of the model size, or 15 with no model; a size of 200 gives 50.
         return this.model != null?this.model.getSize() / 4:15;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24562) + ')');
      }
   }

   @Override
   public final void attach(RasterContext context, int unused) {
      try {
         Object placeholder = null;
         InterpreterOps clip;
         // With no kept clip and a dynamic model, a fresh load with flag 262144 supplies the clip
         // and its model is dropped. Otherwise the kept clip is taken and cleared, so a second
         // call on a non-dynamic entity adds nothing.
         if(this.deferredLoad == null && this.hasDynamicModel) {
            ObjectPair pair = this.loadModel(context, 262144, true,-2139710295);
            clip = (InterpreterOps)(pair != null?pair.second:null);
         } else {
            clip = this.deferredLoad;
            this.deferredLoad = null;
         }

         Vector32 position = this.getTransform().transform;
         if(clip != null) {
            // Placed at the x and z of the current transform on this entity's plane.
            this.levelData.addClip(clip, this.plane, (int)position.x, (int)position.z, (short[])null, 1871597287);
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12633) + ')');
      }
   }

   @Override
   final boolean isReady(byte unused) {
      try {
         // An entity without a model counts as ready.
         return this.model == null?true:!this.model.isDirty();
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24063) + ')');
      }
   }

   @Override
   final boolean hasFlagShort(short unused) {
      try {
         // False whenever no model exists.
         return this.model == null?false:this.model.isLoaded();
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24056) + ')');
      }
   }

   /**
    * Mirror of attach that takes the clip the same way but removes it from the level data.
    */
   public final void attachDeferredNow(RasterContext context, int unused) {
      try {
         Object placeholder = null;
         InterpreterOps clip;
         if(this.deferredLoad == null && this.hasDynamicModel) {
            ObjectPair pair = this.loadModel(context, 262144, true,-1616676956);
            clip = (InterpreterOps)(pair != null?pair.second:null);
         } else {
            clip = this.deferredLoad;
            this.deferredLoad = null;
         }

         Vector32 position = this.getTransform().transform;
         if(clip != null) {
            this.levelData.removeClip(clip, this.plane, (int)position.x, (int)position.z, (short[])null, -808327981);
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24536) + ')');
      }
   }

   @Override
   public final int readByte(byte unused) {
      try {
         // Returns the full definition id, not a byte.
         return this.definitionId;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24038) + ')');
      }
   }

   static final void tryLoadCurrent(RasterContext context, int unused) {
      try {
         // Draws the minimap only when the active plane differs from the last drawn one and the
         // scene grid exists. The plane is recorded only on success, so a failed draw is tried
         // again on the next call.
         if(Constants.active.id != ScriptRuntime.lastIndex && Client2.world.getRenderer(-1611682495) != null) {
            Clock.now((byte)1);
            if(VmStackOps.renderHighlightedTiles(context, Constants.active.id, 1177065502)) {
               ScriptRuntime.lastIndex = Constants.active.id;
            }

         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14637) + ')');
      }
   }
}
