/*
 * Builds a location's model once at construction from its loc type, then answers rendering,
 * picking, bounds and state queries from that model. loadModel is the single path to a model: it
 * picks height maps by plane and model set, then hands shape, rotation and position to the
 * definition. The frame returned alongside the model at construction is handed over once, either
 * by attach to add a clip on the level data or by renderPendingNoShadow to remove one. After that,
 * for shadow-casting locs, both rebuild the frame by reloading. Static helpers for audio, script
 * operands and the cache directory sit alongside.
 */
package unnamed;

import java.io.File;

/**
 * A placed scene location. It holds its model, an optional pending frame produced alongside that
 * model, and a bounds entry that is built on first use. Shape and rotation are narrowed to
 * bytes, so only values that fit a byte survive.
 */
public class SceneLoc extends TileWalker implements StreamReader {
  /**
   * Single-bit masks: LOW_BITS[i] is bit i and HIGH_BITS[i] is bit i + 4, for i from 0 to 3.
   */
  static int[] LOW_BITS;
  static int[] HIGH_BITS;
  Renderer2 model;
  int locId;
  InterpreterOps pendingFrame;
  Bounds shadowModel;
  boolean mirrored;
  boolean altModels;
  boolean castsShadow;
  byte shape;
  byte rotation;
  boolean animated;
  /**
   * Resolves locId to its definition each time loadModel runs.
   */
  ResourceCache2 locTypes;

  @Override
  public final int readInt(int unused) {
    try {
      // The byte is sign-extended, so a shape of 200 passed to the constructor reads back as -56.
      return (int)this.shape;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23420) + ')');
   }
  }

  @Override
  public final int readShort(short unused) { try {
      // Sign-extended like shape, so only rotations from -128 to 127 read back unchanged.
      return (int)this.rotation;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23378) + ')');
   }
  }

  @Override
  public final int readByte(byte unused) { try {
      return this.locId;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23456) + ')');
   }
  }

  @Override
  public final int getHeightAt(int unused) { try {
      // Reports 0 when no model was loaded.
      return this.model != null ? this.model.getMinY() : 0;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(8404) + ')');
   }
 }

  @Override
  public final boolean hasFlag(int unused) { try {
      return this.castsShadow;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24511) + ')');
   }
 }

  // Reuses the current model when its state already satisfies the requested flags
  private final Renderer2 findModel(RasterContext context, int flags, int unused) { try {
      // A result of 0 from sampleDepth means the current model already satisfies the flags.
      // Otherwise the model is reloaded without shadow. The reloaded model is returned but never
      // stored in this.model, so the next such call loads it again.
      if (this.model != null && context.sampleDepth(this.model.getState(), flags) == 0) {
         return this.model;
      } else {
         ObjectPair pair = this.loadModel(context, flags, false, (byte)-90);
         if (pair == null) {
            return null;
         } else {
            return (Renderer2)pair.first;
         }
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14420) + ')');
   }
 }

  private final ObjectPair loadModel(RasterContext context, int flags, boolean withShadow, byte unused) { try {
      CharClassifier definition = this.locTypes.loadModel(this.locId);
      TerrainHeightMap heights;
      TerrainHeightMap heightsAbove;
      // Alternate models take this plane's alternate height map, with heightMaps[0] above it.
      // Otherwise the map above is the next plane up: plane 2 uses heightMaps[3], and plane 3 or
      // higher gets none.
      if (this.altModels) {
         heights = this.levelData.altHeightMaps[this.plane];
         heightsAbove = this.levelData.heightMaps[0];
      } else {
         heights = this.levelData.heightMaps[this.plane];
         if (this.plane < 3) {
            heightsAbove = this.levelData.heightMaps[this.plane + 1];
         } else {
            heightsAbove = null;
         }
      }

      Vector32 position = this.getTransform().transform;
      // Position is truncated to int. Callers read the pair's first element as the model and its
      // second as the pending frame.
      return definition.createModel(context, flags, this.shape, this.rotation, heights, heightsAbove, (int)position.x, (int)position.y, (int)position.z, withShadow, null, 566759128);
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24504) + ')');
   }
 }

  @Override
  final SceneRenderer getSlotAt(RasterContext context, int unused) { try {
      if (this.model == null) {
         return null;
      } else {
         AffineMatrix matrix = this.getMatrix();
         // The renderer comes from a pool keyed on the animated flag. The model is bound to item
         // slot 0, the one slot the constructor requests through allocateItems(1, ...).
         SceneRenderer renderer = IntCache.obtainPooled(this.animated, 1739349745);
         this.model.bindSource(matrix, this.itemSlots[0], 0);
         return renderer;
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14701) + ')');
   }
 }

  @Override
  final void removeFrom(RasterContext context, int unused) {}

  @Override
  public final Bounds getRenderable(RasterContext context, byte unused) { try {
      Vector32 position = this.getTransform().transform;
      // Built once, from a model found with flags 0, and then kept; later model changes do not
      // rebuild it.
      if (this.shadowModel == null) {
         this.shadowModel = TileKey2.createTileEntry((int)position.x, (int)position.y, (int)position.z, this.findModel(context, 0, -187426704), 2051250714);
      }

      return this.shadowModel;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14427) + ')');
   }
 }

  @Override
  final boolean tryAddAt(RasterContext context, int x, int y, byte unused) { try {
      // Passes flag value 131072 to findModel, so the model may be reloaded before the pick test
      // at x, y. When no model can be loaded, there is no hit.
      Renderer2 found = this.findModel(context, 131072, -546231639);
      if (found == null) {
         return false;
      } else {
         return found.pick(x, y, this.getMatrix(), false, 0);
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13295) + ')');
   }
 }

  public SceneLoc(CollisionGrid grid, RasterContext context, ResourceCache2 locTypes, CharClassifier definition, int level, int plane, int x, int y, int z, boolean altModels, int shape, int rotation, boolean mirrored) {
      // The superclass gets a table chosen from the unnarrowed shape and rotation.
      super(grid, x, y, z, level, plane, QuadInts.selectTable(shape, rotation, 800544861));
      this.locTypes = locTypes;
      this.locId = definition.id;
      this.altModels = altModels;
      this.shape = (byte)shape;
      this.rotation = (byte)rotation;
      // Alternate models never animate, whatever the definition's animationId.
      this.animated = definition.animationId != 0 && !altModels;
      this.mirrored = mirrored;
      // All four conditions are needed: a double-buffered context, the definition's shadow flag, no
      // alternate models, and a nonzero shadow setting.
      this.castsShadow = context.isDoubleBuffered() && definition.castsShadow && !this.altModels && IntState.owner2.shadowSetting.getValue(57385915) != 0;
      // Flags start at 2048 and gain 65536 when mirrored and 524288 when tinted, so a mirrored,
      // tinted loc loads with 591872.
      int flags = 2048;
      if (this.mirrored) {
         flags |= 65536;
      }

      if (definition.hasTint) {
         flags |= 524288;
      }

      // Shadow data is requested only when castsShadow was set above, which is why that field is
      // computed first.
      ObjectPair pair = this.loadModel(context, flags, this.castsShadow, (byte)-72);
      if (pair != null) {
         this.model = (Renderer2)pair.first;
         this.pendingFrame = (InterpreterOps)pair.second;
         if (this.mirrored || definition.hasTint) {
            // The loaded model is replaced by a copy built with the same flags, and only that copy
            // receives the viewport's tint.
            this.model = this.model.copy((byte)0, flags, false);
            if (definition.hasTint) {
               Client tint = Client2.world.getViewport(-2131923625);
               this.model.fillRect(tint.hue, tint.saturation, tint.lightness, tint.amount);
            }
         }
      }

      this.allocateItems(1, -1008898449);
   }

  @Override
  public final void reset(byte unused) { try {
      if (this.model != null) {
         this.model.refresh();
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14625) + ')');
   }
 }

  @Override
  final void resetState(byte unused) { try {
      this.mirrored = false;
      if (this.model != null) {
         // -65537 is every bit except 65536, the bit the constructor sets for mirroring; for
         // example, a state of 67584 becomes 2048.
         this.model.setLighting(this.model.getState() & -65537);
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23952) + ')');
   }
 }

  @Override
  final void linkNeighbor(RasterContext context, SceneLocation other, int x, int y, int z, boolean flag, int unused) { try {
      // Links only SceneLoc and SceneEntity neighbours that have models on both sides; any other
      // kind of neighbour, or a missing model, is ignored.
      if (other instanceof SceneLoc) {
         SceneLoc loc = (SceneLoc)other;
         if (this.model != null && loc.model != null) {
            this.model.copyFrom(loc.model, x, y, z, flag);
         }
      } else if (other instanceof SceneEntity) {
         SceneEntity entity = (SceneEntity)other;
         if (this.model != null && entity.model != null) {
            this.model.copyFrom(entity.model, x, y, z, flag);
         }
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24031) + ')');
   }
 }

  @Override
  final boolean hasFlagShort(short unused) { try {
      if (this.model == null) {
         return false;
      } else {
         return this.model.isLoaded();
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23623) + ')');
   }
 }

  @Override
  final boolean isReady(byte unused) { try {
      // With no model there is nothing pending, so the loc counts as ready.
      if (this.model == null) {
         return true;
      } else {
         return !this.model.isDirty();
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23674) + ')');
   }
 }

  @Override
  final boolean hasFlagInt(int unused) { try {
      return this.mirrored;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24128) + ')');
   }
 }

  @Override
  public final void attach(RasterContext context, int unused) {
    try {
        InterpreterOps frame = null;
        // The construction frame is used at most once and then cleared. Once it is gone, a
        // shadow-casting loc reloads the model with flag 262144 and shadow on to obtain a fresh
        // frame. A loc that casts no shadow and has no pending frame adds nothing.
        if (this.pendingFrame == null && this.castsShadow) {
           ObjectPair pair = this.loadModel(context, 262144, true, (byte)-99);
           frame = pair != null ? (InterpreterOps)pair.second : null;
        } else {
           frame = this.pendingFrame;
           this.pendingFrame = null;
        }

        Vector32 position = this.getTransform().transform;
        if (frame != null) {
           this.levelData.addClip(frame, this.plane, (int)position.x, (int)position.z, null, 580390895);
        }

     } catch (RuntimeException e) {
        throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12609) + ')');
     }
 }

  public final void renderPendingNoShadow(RasterContext context, int unused) { try {
      InterpreterOps frame = null;
      // Uses the same selection as attach. Because attach clears pendingFrame, calling this
      // afterwards on a shadow-casting loc reloads the model to get a frame to remove.
      if (this.pendingFrame == null && this.castsShadow) {
         ObjectPair pair = this.loadModel(context, 262144, true, (byte)2);
         frame = pair != null ? (InterpreterOps)pair.second : null;
      } else {
         frame = this.pendingFrame;
         this.pendingFrame = null;
      }

      Vector32 position = this.getTransform().transform;
      if (frame != null) {
         this.levelData.removeClip(frame, this.plane, (int)position.x, (int)position.z, null, 2001227588);
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24498) + ')');
   }
 }

  // Returns false when the requested state could not be reached
  public static final boolean setAudioEnabled(boolean enabled, int unused) { try {
      boolean wasEnabled = LocDefinition.caches.isActive();
      if (enabled == wasEnabled) {
         return true;
      } else {
         if (enabled) {
            // Example: enabling while inactive and with no surface turns enabled back to false,
            // which equals wasEnabled, so false is returned and nothing is saved.
            if (!LocDefinition.caches.hasSurface()) {
               enabled = false;
            }
         } else {
            LocDefinition.caches.stop();
         }

         if (enabled == wasEnabled) {
            return false;
         } else {
            // The audio setting is written as 1 or 0, and options are saved only when the state
            // actually changed.
            IntState.owner2.process(IntState.owner2.audioSetting, enabled ? 1 : 0, -1863602535);
            ScriptRuntime.saveOptions(656179282);
            return true;
         }
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1730) + ')');
   }
 }

  static final void pushString(ScriptVm state, int unused) { try {
      // The operand is read from the constant pool at pc without advancing pc. A null client
      // variable is pushed as an empty string, so this operation never pushes null.
      int index = state.constantPool[state.pc];
      String value = (String)VarCache.clientVars[index];
      if (value == null) {
         state.objectStack[state.objectSp++] = "";
      } else {
         state.objectStack[state.objectSp++] = value;
      }

   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(22185) + ')');
   }
 }

  static final void pushVarValue(ScriptVm state, int unused) { try {
      // The popped key's slot is reused for the pushed offset, leaving the stack depth unchanged.
      int key = state.intStack[--state.intSp];
      ObjectDefinition4 definition = TileKey.keyCache.get(key, -1520948528);
      state.intStack[state.intSp++] = definition.offset;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(8037) + ')');
   }
 }

  static final void setCacheFile(File file, byte unused) { try {
      // cacheDir is assigned before the existence check. A missing directory therefore still
      // replaces it, while initialized is left untouched and the thrown exception is wrapped by
      // the catch below.
      CharEntryReader.cacheDir = file;
      if (!CharEntryReader.cacheDir.exists()) {
         throw new RuntimeException("");
      } else {
         CharEntryReader.initialized = true;
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(23456) + ')');
   }
 }

  static {
      LOW_BITS = new int[]{1, 2, 4, 8};
      HIGH_BITS = new int[]{16, 32, 64, 128};
   }
}
