/*
 * Holds an NPC's definition, name and model state on top of Actor. loadModel builds models[0] from
 * the definition with the chosen animation paths, tilt and tint, then adds effect models.
 * getSlotAt draws these models, tryAddAt picks against them and removeFrom updates particles. Each
 * of the three clears models afterwards, so every call loads the models again. moveTo either snaps
 * the NPC to a tile or pushes the tile onto the front of the path arrays. setDefinition must run
 * before any model call, since each of them returns early while definition is null.
 */
package unnamed;

/**
 * A non-player character in the scene: an Actor drawn from its NPC definition (ScriptDef).
 */
public class ActorRef extends Actor {
   public ScriptDef definition;
   public int id;
   public String name;
   /**
    * 0 is no level: EntityLookup.showActorOptions adds the level text only for a nonzero level.
    */
   public int combatLevel;
   public IntCache cache;
   public ModelData4 modelData;
   public int modelCounter;
   public int altModelCounter;

   public ActorRef(CollisionGrid grid, int index) {
      super(grid, index);
      // Both constructors set the same defaults: no combat level, turnX -1 and a 16-entry
      // IntCache.
      this.combatLevel = 0;
      this.turnX = -1;
      this.cache = new IntCache(16);
   }

   public ActorRef(CollisionGrid grid) {
      super(grid);
      this.combatLevel = 0;
      this.turnX = -1;
      this.cache = new IntCache(16);
   }

   public final void setDefinition(ScriptDef definition, int check) {
      this.definition = definition;
      // The name is taken from the definition at the time of the call, so a null definition also
      // clears it, and a later reassignment of definition.name is not seen here.
      this.name = definition == null ? null : definition.name;
   }

   /**
    * Places the NPC on a tile of the given level. A jump, or a tile more than 8 tiles from the path
    * head, clears the path and centres the NPC on the tile for its size; otherwise the tile is
    * queued as the next waypoint. Guessed: the 8-tile limit (Npc.setPosition snaps, through snapTo, when a tile
    * is outside the scene).
    */
   public final void moveTo(int level, int tileX, int tileZ, boolean jump, int size, byte check) {
      // level and plane both take the new level, truncated to a byte.
      this.level = this.plane = (byte)level;
      if (jump || Math.abs(tileX - this.pathX[0]) > 8 || Math.abs(tileZ - this.pathZ[0]) > 8) {
         this.pathIndex = 0;
         this.pathX[0] = tileX;
         this.pathZ[0] = tileZ;
         Vector32 position = Vector32.obtain(this.getTransform().transform);
         // Centre example at 512 units per tile: tile 10 with size 1 gives 1*256 + 10*512 = 5376,
         // the middle of the tile. Size 2 gives 5632, the corner shared by a 2 by 2 footprint.
         position.x = (float)(size * 256 + this.pathX[0] * 512);
         position.z = (float)(size * 256 + this.pathZ[0] * 512);
         this.setPosition(position);
         position.release();
         // Particles are reset only on a snap, not when a waypoint is queued.
         if (this.particles != null) {
            this.particles.reset();
         }
      } else {
         // pathIndex grows until it reaches the last slot; once the arrays are full, the shift
         // below drops the oldest waypoint.
         if (this.pathIndex < this.pathX.length - 1) {
            ++this.pathIndex;
         }

         // Moves entries back one place, from pathIndex down to 1, to free slot 0. Example: with
         // two entries [a,b], pathIndex goes from 1 to 2 and the arrays become [new,a,b].
         for(int index = this.pathIndex; index > 0; --index) {
            this.pathX[index] = this.pathX[index - 1];
            this.pathZ[index] = this.pathZ[index - 1];
            this.pathTypes[index] = this.pathTypes[index - 1];
         }

         this.pathX[0] = tileX;
         this.pathZ[0] = tileZ;
         this.pathTypes[0] = BlendMode2.ENABLED.value;
      }

   }

   public final void speak(String text, int textColor, int textEffect, int check) {
      this.showOverlay(text, textColor, textEffect, ColorLookup.nanosPerTick((byte)6) * NodeHashTable2.defaultValue.messageDuration, (byte)-79);
   }

   private final boolean loadModel(RasterContext rc, int renderFlags, byte check) {
      int baseFlags = renderFlags;
      // The config's size fields choose between the stance-based tilt and the size-based tilt
      // below.
      ObjectDefinition3 config = this.getConfig(1841046440);
      SoundPlayer2 backward = null;
      // The backward path is used only while it has a sound and no delay. The forward path is
      // added when the actor is not visible or there is no backward path.
      if (this.backwardPath.hasSound((byte)-54) && !this.backwardPath.hasDelay(-65534)) {
         backward = this.backwardPath;
      }

      SoundPlayer2 forward = null;
      if (this.forwardPath.hasSound((byte)-28) && (!this.visible || backward == null)) {
         forward = this.forwardPath;
      }

      int sizeX = config.sizeX;
      int sizeY = config.sizeY;
      // Any size, shadow or reflection setting adds the low three flag bits. baseFlags keeps the
      // caller's original flags for the effect models.
      if (sizeX != 0 || sizeY != 0 || config.shadowColour != 0 || config.reflectionMap != 0) {
         renderFlags |= 7;
      }

      int yaw = this.direction.getCurrent((byte)0);
      // Tint applies only in the half-open tick range from tintStart up to tintEnd, and adds bit
      // 19 (524288) to the flags.
      boolean tinted = this.tintAmount != 0 && Client2.currentTick >= this.tintStart && Client2.currentTick < this.tintEnd;
      if (tinted) {
         renderFlags |= 524288;
      }

      this.models[0] = this.definition.getAnimatedModel(rc, renderFlags, ObjectSpawn.archiveCache, ScriptComponent.cache, backward, forward, this.boneOverlays, this.partDirections, yaw, this.modelData, 1284357526);
      // Without a model there is nothing to draw or pick, so the callers return null or false.
      if (this.models[0] == null) {
         return false;
      } else {
         // heightOverride takes the model's minimum Y before any tilt moves the model.
         this.heightOverride = this.models[0].getMinY();
         this.models[0].getIndex();
         this.applyTilt(this.models[0], 839093609);
         if (sizeX == 0 && sizeY == 0) {
            // Without size fields, both tilt extents come from getStance() shifted left by 9, that
            // is times 512; a stance of 1 gives 512.
            this.computeTilt(yaw, this.getStance() << 9, this.getStance() << 9, 0, 0, 1352604124);
         } else {
            this.computeTilt(yaw, sizeX, sizeY, config.offsetX, config.offsetY, 1427427127);
            if (this.tiltX != 0) {
               this.models[0].setPitch(this.tiltX);
            }

            if (this.tiltZ != 0) {
               this.models[0].setYaw(this.tiltZ);
            }

            if (this.tiltHeight != 0) {
               this.models[0].translate(0, this.tiltHeight, 0);
            }
         }

         if (tinted) {
            // Only the low 8 bits of tintAmount are passed.
            this.models[0].fillRect(this.tintHue, this.tintSaturation, this.tintLightness, this.tintAmount & 255);
         }

         this.buildEffectModels(rc, config, baseFlags, sizeX, sizeY, yaw, 1438640232);
         return true;
      }
   }

   @Override
   public final Bounds getRenderable(RasterContext rc, byte check) {
      return null;
   }

   @Override
   final SceneRenderer getSlotAt(RasterContext rc, int check) {
      // Models are built with flag 2048 for drawing; picking in tryAddAt uses 131072, and
      // removeFrom uses 0.
      if (this.definition == null || !this.loadModel(rc, 2048, (byte)12)) {
         return null;
      } else {
         AffineMatrix matrix = rc.getViewport();
         matrix.set(this.getMatrix());
         matrix.translate(0.0F, -5.0F, 0.0F);
         // itemSlots grows to at least one slot per model before the models are bound.
         if (this.itemSlots == null || this.itemSlots.length < this.models.length) {
            this.allocateItems(this.models.length, 1335663590);
         }

         SceneRenderer result = IntCache.obtainPooled(true, 1293324019);
         this.drawnOnTop = false;
         this.updateParticles(rc, this.models, matrix, false, 482140235);

         for(int index = 0; index < this.models.length; ++index) {
            if (this.models[index] != null) {
               this.models[index].bindSource(matrix, this.itemSlots[index], 0);
            }
         }

         if (this.particles != null) {
            rc.applyOption(this.particles.getHandle());
         }

         // Each slot is cleared after use so the next call loads fresh models. drawnOnTop ends
         // true if any model reported isLoaded.
         for(int index = 0; index < this.models.length; ++index) {
            if (this.models[index] != null) {
               this.drawnOnTop |= this.models[index].isLoaded();
            }

            this.models[index] = null;
         }

         this.lastRenderCycle = Client2.currentTick;
         return result;
      }
   }

   @Override
   final boolean tryAddAt(RasterContext rc, int mouseX, int mouseY, byte check) {
      if (this.definition != null && this.loadModel(rc, 131072, (byte)31)) {
         AffineMatrix world = this.getMatrix();
         boolean hit = false;

         for(int index = 0; index < this.models.length; ++index) {
            // Only enabled models are tested, and the first hit ends the search.
            if (this.models[index] != null && this.models[index].enabled && this.models[index].pick(mouseX, mouseY, world, true, 0)) {
               hit = true;
               break;
            }
         }

         // The array is cleared whether or not a hit was found.
         for(int index = 0; index < this.models.length; ++index) {
            this.models[index] = null;
         }

         return hit;
      } else {
         return false;
      }
   }

   public final boolean hasModel(int check) {
      return this.definition != null;
   }

   @Override
   final void removeFrom(RasterContext rc, int check) {
      // While particles are active, the model load is skipped and updateParticles gets whatever
      // models currently holds.
      if (this.definition != null && (this.particlesActive || this.loadModel(rc, 0, (byte)34))) {
         AffineMatrix matrix = rc.getViewport();
         matrix.setFromTransform(this.getTransform());
         matrix.translate(0.0F, -5.0F, 0.0F);
         this.updateParticles(rc, this.models, matrix, this.particlesActive, 1138059762);

         for(int index = 0; index < this.models.length; ++index) {
            this.models[index] = null;
         }
      }
   }

   @Override
   public final int computeHeight(byte check) {
      return -1;
   }

   @Override
   final boolean hasFlagInt(int check) {
      return false;
   }

   /**
    * An NPC is never placed in or taken out of the scene through these calls; both always throw.
    */
   @Override
   final void linkNeighbor(RasterContext rc, SceneLocation location, int sceneX, int sceneY, int level, boolean force, int check) {
      throw new IllegalStateException();
   }

   @Override
   final void resetState(byte check) {
      throw new IllegalStateException();
   }

   @Override
   public final boolean isActive(byte check) {
      // Every NPC returns the same shared pathFlag setting.
      return NodeHashTable2.defaultValue.pathFlag;
   }

   /**
    * The overhead text, or null when there is none.
    */
   @Override
   public final Overlay getOverlay(int check) {
      if (this.overlay == null || this.overlay.text == null) {
      return null;
      } else {
      return this.overlay;
      }
   }

   /**
    * The render-animation set of the definition, -1 for none.
    */
   @Override
   final int lookupDefinition(int check) {
      return this.definition == null ? -1 : this.definition.archiveId;
   }
}
