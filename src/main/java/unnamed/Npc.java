/*
 * Holds one character's appearance and movement, decodes its appearance block from a packet, and
 * builds and draws its models each frame. decode reads the flags, optional name prefix and suffix,
 * body slots or a whole-body definition override, layer templates, colours, names, icons and
 * appearance colours, then passes them to the AnimatedModelBuilder in model. loadModel turns that
 * builder into per-frame models in the inherited models array, and getSlotAt, tryAddAt and
 * removeFrom call it and then null the array. setPosition, snapTo and addWaypoint maintain the
 * pathX/pathZ tile queue, where index 0 is the newest tile. getStance reports the override
 * definition's size when one is set, and decode and snapTo use it to centre the world position.
 */
package unnamed;

public class Npc extends Actor {
   public int index;
   public int lastColor;
   /**
    * Set equal to name by decode; getName and getDisplayName choose between the two, and
    * getOverlay filters on this one.
    */
   public String baseName;
   public boolean running;
   /**
    * Null unless flag bit 7 of the decoded block is set; getName appends it after the name.
    */
   String suffix;
   public boolean compact;
   /**
    * Null unless flag bit 6 is set; getName puts it before the name.
    */
   String prefix;
   public String name;
   /**
    * Read as a signed byte, so values above 127 on the wire become negative.
    */
   public int walkAnim;
   public int idleAnim;
   public boolean hidden;
   public boolean dirtyFlag;
   /**
    * When the icon flag is set, decode also copies this into secondaryVariant.
    */
   public int modelVariant;
   public int secondaryVariant;
   /**
    * A wire value of 255 is stored as -1, and the icon-flag branch also sets it to -1.
    */
   public int headIcon;
   /**
    * A wire value of 65535 is stored as -1; it is 0 whenever the icon flag is clear.
    */
   public int iconId;
   public boolean marked;
   /**
    * After decode, this is either the byte read after a body override or the last nonzero
    * definition id among the slots.
    */
   public int typeCode;
   /**
    * Created on the first decode and kept afterwards; a null value makes the render, hit-test and
    * part methods return early.
    */
   public AnimatedModelBuilder model;
   public int colorA;
   public int colorB;
   public int colorC;
   /**
    * Stored multiplied by one constant and compared only after multiplying by a second, so old and
    * new values are always compared in the same form.
    */
   public int hashSeed;
   /**
    * Zero means no colour block follows in the packet, and decode releases the sprite instead of
    * refreshing it.
    */
   public int appearanceFlags;
   /**
    * Returned by lookupDefinition, which is how decode passes it into model.setData.
    */
   int speedValue;
   public boolean moving;
   public int spawnTicks;
   public int spawnDelay;
   /**
    * Holds bit 0 of the flag byte; setData receives whether it equals 1.
    */
   public byte flagBits;
   public int lastDirection;
   /**
    * Eased toward the current tile's height by one tenth of the gap each frame in getSlotAt.
    */
   int heightOffset;
   public boolean ready;
   public IntCache cache;
   public CyclingColor overlay2;
   public boolean moveFlag;
   public boolean highlighted;
   public boolean isFriend;
   public byte privilege;
   public int sceneScale;
   public int animation;

   /**
    * Both constructors set the same defaults. The -1 values mean no animation, icon, direction or
    * colour, so the first decoded colours are compared against -1.
    */
   public Npc(CollisionGrid grid, int index) {
      super(grid, index);
      this.flagBits = 0;
      this.idleAnim = -1;
      this.walkAnim = -1;
      this.modelVariant = 0;
      this.secondaryVariant = 0;
      this.headIcon = -1;
      this.iconId = 0;
      this.lastDirection = -1;
      this.hidden = false;
      this.typeCode = 0;
      this.lastColor = -1;
      this.colorA = -1;
      this.colorB = -1;
      this.colorC = -1;
      this.running = false;
      this.appearanceFlags = 0;
      this.hashSeed = -1876875963;
      this.moving = false;
      this.marked = false;
      this.compact = false;
      this.ready = false;
      this.cache = new IntCache(16);
   }

   /**
    * The buffer is rewound to 0, so it must hold one whole appearance block, read in this fixed
    * order. A slot type other than 0 met during the layer pass ends the method early unless mode
    * is 3.
    */
   public final void decode(PacketBuffer buffer, byte mode) {
      try {
         buffer.position = 0;
         int flags = buffer.readUnsignedByte();
         // Flag byte layout: bit 0 flagBits, bit 1 running, bit 2 icon, bits 3-5 size minus one,
         // bit 6 prefix, bit 7 suffix. For example, 74 (64+8+2) sets running, gives size (9 & 7) +
         // 1 = 2, and has a prefix.
         this.flagBits = (byte)(flags & 1);
         boolean wasRunning = this.running;
         this.running = (flags & 2) != 0;
         boolean hasIcon = (flags & 4) != 0;
         // The old stance must be read before setSize, because the position shift below uses the
         // difference.
         int oldStance = super.getStance();
         this.setSize((flags >> 3 & 7) + 1, -2030022890);
         boolean hasPrefix = (flags & 64) != 0;
         boolean hasSuffix = (flags & 128) != 0;
         Vector32 position = Vector32.obtain(this.getTransform().transform);
         // Each unit of stance change moves x and z by 256, half of a 512-unit tile, so the
         // footprint stays centred. Going from stance 1 to 2 adds 256 to both.
         position.x += (float)(this.getStance() - oldStance << 8);
         position.z += (float)(this.getStance() - oldStance << 8);
         this.setPosition(position);
         // The pooled vector is returned after use; setPosition has already consumed its values.
         position.release();
         if (hasPrefix) {
            this.prefix = buffer.readStringMarked(681479919);
         } else {
            this.prefix = null;
         }

         if (hasSuffix) {
            this.suffix = buffer.readStringMarked(681479919);
         } else {
            this.suffix = null;
         }

         this.idleAnim = buffer.readByte();
         this.walkAnim = buffer.readByte();
         this.compact = buffer.readByte() == 1;
         int overrideId = -1;
         this.typeCode = 0;
         // The three arrays are indexed by slot and sized to the current skin table, so a table
         // change alters how many slots are read.
         int[] parts = new int[SkinTable.current.slotTypes.length];
         ModelTemplate[] templates = new ModelTemplate[SkinTable.current.slotTypes.length];
         ItemDef[] items = new ItemDef[SkinTable.current.slotTypes.length];

         for(int slot = 0; slot < SkinTable.current.slotTypes.length; ++slot) {
            // Slots of type 1 read nothing from the buffer and keep 0 and null.
            if (1 != SkinTable.current.slotTypes[slot]) {
               int lead = buffer.readUnsignedByte();
               // A lead byte of 0 means an empty slot encoded in one byte; any other lead byte is
               // the high byte of a 16-bit value.
               if (lead == 0) {
                  parts[slot] = 0;
               } else {
                  int part = (lead << 8) + buffer.readUnsignedByte();
                  // 0xFFFF in the first slot replaces the whole body by a definition id
                  if (slot == 0 && '\uffff' == part) {
                     // The break stops slot reading, so later slots stay 0 or null, and the
                     // non-negative overrideId skips the layer block below.
                     overrideId = buffer.readSmartNullable(1235052657);
                     this.typeCode = buffer.readUnsignedByte();
                     break;
                  }

                  // Values from 16384 up are definitions: 16390 becomes definition 6 stored as 6
                  // with bit 30 set. Smaller values have 256 subtracted and the sign bit set, so
                  // 300 becomes 44 with bit 31 set.
                  if (part >= 16384) {
                     part -= 16384;
                     parts[slot] = part | 1073741824;
                     items[slot] = RenderHost.platform.getDefinition(part);
                     int itemType = items[slot].id;
                     if (itemType != 0) {
                        this.typeCode = itemType;
                     }
                  } else {
                     parts[slot] = part - 256 | Integer.MIN_VALUE;
                  }
               }
            }
         }

         if (-1 == overrideId) {
            // Each mask bit belongs to one type-0 slot in order, because layer advances only on
            // those slots. Mask 5 (binary 101) decodes templates for the first and third type-0
            // slots.
            int layerMask = buffer.readUnsignedShort();
            int layer = 0;
            int slot = 0;

            while(true) {
               if (slot >= SkinTable.current.slotTypes.length) {
                  break;
               }

               if (SkinTable.current.slotTypes[slot] != 0) {
                  // Returning here ends the whole decode, so colours, names, icons and the model
                  // update are left from the previous packet.
                  if (mode != 3) {
                     return;
                  }
               } else {
                  if ((layerMask & 1 << layer) != 0) {
                     templates[slot] = DisplayMode.decodeLayers(items[slot], buffer, (byte)15);
                  }

                  ++layer;
               }

               ++slot;
            }
         }

         // Exactly ten colour indices are always read. An index becomes 0 when overlayData is
         // empty or the value is outside overlayData[index][0]; if that row has length 5, a value
         // of 7 becomes 0.
         int colorCount = 10;
         int[] colors = new int[colorCount];

         for(int index = 0; index < colorCount; ++index) {
            int color = buffer.readUnsignedByte();
            if (MapDefinitions.overlayData.length < 1 || color < 0 || color >= MapDefinitions.overlayData[index][0].length) {
               color = 0;
            }

            colors[index] = color;
         }

         this.speedValue = buffer.readUnsignedShort();
         this.name = buffer.readCString(-594796753);
         this.baseName = this.name;
         if (this == Client2.localPlayer) {
            // The local player's decoded name is also published for use outside this class.
            LocalPlayerInfo.displayName = this.name;
         }

         this.modelVariant = buffer.readUnsignedByte();
         // With the icon flag, a 16-bit icon id follows and the variant is reused. Without it, two
         // bytes follow: the secondary variant and the head icon.
         if (hasIcon) {
            this.iconId = buffer.readUnsignedShort();
            if (65535 == this.iconId) {
               this.iconId = -1;
            }

            this.secondaryVariant = this.modelVariant;
            this.headIcon = -1;
         } else {
            this.iconId = 0;
            this.secondaryVariant = buffer.readUnsignedByte();
            this.headIcon = buffer.readUnsignedByte();
            if (255 == this.headIcon) {
               this.headIcon = -1;
            }
         }

         // The old values are captured before reading so the refresh below runs only when
         // something visible changed.
         int oldAppearanceFlags = this.appearanceFlags;
         this.appearanceFlags = buffer.readUnsignedByte();
         int oldLastColor = this.lastColor;
         int oldColorA = this.colorA;
         int oldColorB = this.colorB;
         int oldColorC = this.colorC;
         int oldHash = 46131059 * this.hashSeed;
         if (this.appearanceFlags != 0) {
            this.lastColor = buffer.readUnsignedShort();
            this.colorA = buffer.readUnsignedShort();
            this.colorB = buffer.readUnsignedShort();
            this.colorC = buffer.readUnsignedShort();
            this.hashSeed = buffer.readUnsignedByte() * -462121541;
            // A change in running alone is enough to trigger a refresh, even when all colours
            // match.
            if (this.running != wasRunning || this.appearanceFlags != oldAppearanceFlags || this.lastColor != oldLastColor || this.colorA != oldColorA || oldColorB != this.colorB || oldColorC != this.colorC || 46131059 * this.hashSeed != oldHash) {
               AppearanceRefresh.refresh(this, (byte)8);
            }
         } else {
            // When the flags are zero, the colour fields keep their previous values and are not
            // read.
            ScriptModeOps.releaseSprite(this, (byte)-41);
         }

         boolean hasOverlay = buffer.readUnsignedByte() == 1;
         if (hasOverlay) {
            // The first three bytes are cast to signed byte; the last two are passed as unsigned
            // ints.
            this.overlay2 = new CyclingColor((byte)buffer.readUnsignedByte(), (byte)buffer.readUnsignedByte(), (byte)buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readUnsignedByte());
         } else {
            this.overlay2 = null;
         }

         if (this.model == null) {
            this.model = new AnimatedModelBuilder();
         }

         // The previous override and colour array are captured before setData replaces them.
         int previousOverrideId = this.model.overrideId;
         int[] previousColors = this.model.frameIndices;
         this.model.setData(this.lookupDefinition(-1515602233), parts, templates, colors, 1 == this.flagBits, overrideId, 775068819);
         // A changed override changes getStance, so the position is rebuilt from tile pathX[0],
         // pathZ[0] at 512 units per tile plus stance times 256. Tile (10, 4) at stance 1 gives x
         // = 5376 and z = 2304.
         if (previousOverrideId != overrideId) {
            Vector32 snapped = Vector32.obtain(this.getTransform().transform);
            snapped.x = (float)(this.pathX[0] << 9);
            snapped.x += (float)(this.getStance() << 8);
            snapped.z = (float)(this.pathZ[0] << 9);
            snapped.z += (float)(this.getStance() << 8);
            this.setPosition(snapped);
            snapped.release();
         }

         // The platform model cache is cleared at most once, only when the stance field matches
         // the client's current stance and some colour index differs from the previous array.
         if (Client2.currentStance == this.stance && previousColors != null) {
            for(int index = 0; index < colors.length; ++index) {
               if (previousColors[index] != colors[index]) {
                  RenderHost.platform.clearModelCache(-2137955741);
                  break;
               }
            }
         }

         if (this.particles != null) {
            this.particles.reset();
         }

         // A forward animation whose id the current config does not use is stopped, and visible is
         // cleared.
         if (this.forwardPath.hasSound((byte)-68) && this.visible && !this.getConfig(-244281365).usesModel(this.forwardPath.getSoundId(1971304294), (byte)-15)) {
            this.forwardPath.playSoundId(-1, -2110667700);
            this.visible = false;
         }

      } catch (RuntimeException ex) {
         // Runtime failures are rethrown wrapped with a string-table message followed by ')'.
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12459) + ')');
      }
   }

   @Override
   public final Bounds getRenderable(RasterContext rc, byte check) {
      return null;
   }

   /**
    * Returns null when there is no builder or loadModel fails. Otherwise it draws an optional
    * ground shadow, the local player's hint arrows and the models, and returns a pooled
    * SceneRenderer.
    */
   @Override
   final SceneRenderer getSlotAt(RasterContext rc, int check) {
      try {
         if (this.model == null) {
            return null;
         } else if (!this.loadModel(rc, 2048, (byte)12)) {
            return null;
         } else {
            AffineMatrix matrix = rc.getViewport();
            AffineMatrix world = this.getMatrix();
            Transform transform = this.getTransform();
            int yaw = this.direction.getCurrent((byte)0);
            // The tile is found from world position >> 9, so the position must lie inside
            // levelData.tiles for this plane.
            UiComponent tile = this.levelData.tiles[this.plane][(int)transform.transform.x >> 9][(int)transform.transform.z >> 9];
            // ease the height offset towards the ground height of the current tile
            if (tile != null && tile.scrollPosition != null) {
               // Integer easing: an offset of 100 over ground height 0 becomes 90, then 81.
               // Without tile height data, the offset decays toward 0 in the same way.
               int difference = this.heightOffset - tile.scrollPosition.height;
               this.heightOffset = (int)((float)this.heightOffset - (float)difference / 10.0F);
            } else {
               this.heightOffset = (int)((float)this.heightOffset - (float)this.heightOffset / 10.0F);
            }

            matrix.set(world);
            // The shadow pass sits 20 units up; the model pass below resets the matrix and uses 5.
            matrix.translate(0.0F, (float)(-20 - this.heightOffset), 0.0F);
            SceneRenderer result = null;
            this.drawnOnTop = false;
            // A shadow requires the groundShadows option to be 1, a solid config, and either no
            // override or an override definition whose drawShadow is set.
            if (IntState.owner2.groundShadows.getValue(-591782935) == 1 && this.getConfig(-97958061).solid && (this.model.overrideId == -1 || ProfileStore.sharedCache.loadModel(this.model.overrideId, -465726953).drawShadow)) {
               // The shadow uses the backward animation only when it has a delay, the opposite of
               // loadModel's choice. The forward animation is preferred unless visible is set and
               // a backward animation is present.
               SoundPlayer2 backward = this.backwardPath.hasSound((byte)-70) && this.backwardPath.hasDelay(-65534) ? this.backwardPath : null;
               SoundPlayer2 forward = this.forwardPath.hasSound((byte)-61) && (!this.visible || backward == null) ? this.forwardPath : null;
               Renderer2 shadow = MapSceneLoader.buildShadedModel(rc, yaw, this.tiltX, this.tiltZ, this.tiltHeight, 1, this.models[0], 0, 0, 160, 240, forward != null ? forward : backward, 1812843484);
               if (shadow != null) {
                  // The extra slot at index models.length belongs to the shadow, so the array
                  // needs one more entry than there are models.
                  if (this.itemSlots == null || this.itemSlots.length < 1 + this.models.length) {
                     this.allocateItems(this.models.length + 1, -1332935516);
                  }

                  result = IntCache.obtainPooled(true, 1694437358);
                  this.drawnOnTop = true;
                  // The depth test is switched off only while the flat shadow or arrow is drawn, then
                  // switched back on.
                  rc.setDepthTest(false);
                  shadow.bindSource(matrix, this.itemSlots[this.models.length], 0);
                  rc.setDepthTest(true);
               }
            }

            if (this == Client2.localPlayer) {
               // hint arrows are drawn around the local player, pointing at their targets
               for(int index = Client2.hintArrows.length - 1; index >= 0; --index) {
                  HintArrow arrow = Client2.hintArrows[index];
                  if (arrow != null && arrow.modelId != -1) {
                     if (arrow.type == 1) {
                        ConstantValue node = (ConstantValue)Client2.entityTable.find((long)arrow.targetIndex);
                        if (node != null) {
                           Vector32 delta = Vector32.obtainDifference(((ActorRef)node.value).getTransform().transform, Client2.localPlayer.getTransform().transform);
                           int dx = (int)delta.x;
                           int dz = (int)delta.z;
                           this.drawAt(rc, matrix, this.models[0], (long)dx, (long)dz, arrow.modelId, 92160000L);
                        }
                     }

                     if (2 == arrow.type) {
                        Vector32 origin = Client2.localPlayer.getTransform().transform;
                        long dx = (long)(arrow.x - (int)origin.x);
                        long dz = (long)(arrow.z - (int)origin.z);
                        // The range is in tiles and shifted to world units before squaring: range
                        // 10 gives 5120, and the limit is 26214400.
                        long range = (long)(arrow.range << 9);
                        this.drawAt(rc, matrix, this.models[0], dx, dz, arrow.modelId, range * range);
                     }

                     if (10 == arrow.type && arrow.targetIndex >= 0 && arrow.targetIndex < Client2.players.length) {
                        Npc target = Client2.players[arrow.targetIndex];
                        if (target != null) {
                           Vector32 delta = Vector32.obtainDifference(target.getTransform().transform, Client2.localPlayer.getTransform().transform);
                           int dx = (int)delta.x;
                           int dz = (int)delta.z;
                           this.drawAt(rc, matrix, this.models[0], (long)dx, (long)dz, arrow.modelId, 92160000L);
                        }
                     }
                  }
               }
            }

            // The matrix is reset to the world transform so the shadow's -20 translation does not
            // carry into the model pass.
            matrix.set(world);
            matrix.translate(0.0F, (float)(-5 - this.heightOffset), 0.0F);
            // The shadow pass may already have grown itemSlots past this size; the array is only
            // reallocated when it is too short.
            if (this.itemSlots == null || this.itemSlots.length < this.models.length) {
               this.allocateItems(this.models.length, 1335663590);
            }

            if (result == null) {
               result = IntCache.obtainPooled(true, 1293324019);
            }

            this.updateParticles(rc, this.models, matrix, false, 482140235);

            for(int index = 0; index < this.models.length; ++index) {
               if (this.models[index] != null) {
                  // The last argument is 1 only for the local player's models.
                  this.models[index].bindSource(matrix, this.itemSlots[index], this == Client2.localPlayer ? 1 : 0);
               }
            }

            if (this.particles != null) {
               rc.applyOption(this.particles.getHandle());
            }

            // The per-frame models are released after drawing, so every render, hit test and part
            // pass must call loadModel again unless particlesActive is set.
            for(int index = 0; index < this.models.length; ++index) {
               if (this.models[index] != null) {
                  // drawnOnTop also becomes true when any model reports loaded, not only when a
                  // shadow was drawn.
                  this.drawnOnTop |= this.models[index].isLoaded();
               }

               this.models[index] = null;
            }

            this.lastRenderCycle = Client2.renderCycle;
            return result;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14673) + ')');
      }
   }

   private final void drawAt(RasterContext rc, AffineMatrix matrix, Renderer2 baseModel, long dx, long dz, int arrowId, long maxDistanceSquared) {
      try {
         long distanceSquared = dx * dx + dz * dz;
         // 262144 is 512 squared, one tile in the world units used by snapTo, so targets within a
         // tile get no arrow. Targets beyond the caller's squared limit are skipped too.
         if (distanceSquared >= 262144L) {
            if (distanceSquared > maxDistanceSquared) {
               return;
            }

            // 2607.59... is 16384 / 2π, so the atan2 result in radians becomes a 16384-step
            // circle. The actor's facing is subtracted, and the mask wraps the angle to 0..16383. A
            // target straight along +x gives 4096 before the facing is subtracted.
            int angle = (int)(Math.atan2((double)dx, (double)dz) * 2607.5945876176133 - (double)this.direction.getCurrent((byte)0)) & 16383;
            // The arrow takes the same tilt values that loadModel computed for the body.
            Renderer2 arrow = ArrowModelFactory.create(rc, angle, this.tiltX, this.tiltZ, this.tiltHeight, arrowId, -2134746538);
            if (arrow != null) {
               rc.setDepthTest(false);
               arrow.bindSource(matrix, null, 0);
               rc.setDepthTest(true);
            }
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14665) + ')');
      }
   }

   /**
    * Fills models[0] from the builder and returns false if the builder yields nothing. It also
    * adjusts reserved memory blocks, applies tilt and tint, and builds effect models for actors
    * that are not hidden.
    */
   private final boolean loadModel(RasterContext rc, int renderFlags, byte check) {
      try {
         // buildEffectModels receives the caller's original flags, without the bits added below.
         int baseFlags = renderFlags;
         ObjectDefinition3 config = this.getConfig(1841046440);
         SoundPlayer2 backward = null;
         // Only a backward animation without a delay is used here.
         if (this.backwardPath.hasSound((byte)-54) && !this.backwardPath.hasDelay(-65534)) {
            backward = this.backwardPath;
         }

         SoundPlayer2 forward = null;
         if (this.forwardPath.hasSound((byte)-28) && !this.hidden && (!this.visible || backward == null)) {
            forward = this.forwardPath;
         }

         int sizeX = config.sizeX;
         int sizeY = config.sizeY;
         // Any nonzero footprint, shadow colour or reflection map adds the three low flag bits.
         if (sizeX != 0 || sizeY != 0 || config.shadowColour != 0 || config.reflectionMap != 0) {
            renderFlags |= 7;
         }

         int yaw = this.direction.getCurrent((byte)0);
         // Tinting is active for ticks from tintStart up to, but not including, tintEnd, and only
         // with a nonzero amount.
         boolean tinted = this.tintAmount != 0 && Client2.currentTick >= this.tintStart && Client2.currentTick < this.tintEnd;
         if (tinted) {
            renderFlags |= 524288;
         }

         this.models[0] = this.model.getAnimatedModel(rc, renderFlags, ObjectSpawn.archiveCache, SceneSettings.fallback, ProfileStore.sharedCache, RenderHost.platform, WeakCache.activeScene, ScriptComponent.cache, backward, forward, this.boneOverlays, this.partDirections, yaw, true, SkinTable.current, 1284357526);
         int worldCount = SceneNode.getWorldCount((byte)1);
         // With under 96 MB of maximum memory and more than 50 worlds, initOnce is called.
         if (GameApplet.maxMemoryMb < 96 && worldCount > 50) {
            OpcodeHandlers3.initOnce(-824617958);
         }

         // The count of reserved 102400-byte blocks is kept at 50 minus the world count. With 45
         // worlds, 5 blocks are kept, allocated or freed one at a time; at 50 or more worlds the
         // table is replaced by 50 empty entries.
         if (DisplayMode.none != ScriptExecutor.sharedCache && worldCount < 50) {
            int wanted = 50 - worldCount;
            while(wanted > Client2.reservedBlocks) {
               MenuHelper.byteTable[Client2.reservedBlocks] = new byte[102400];
               ++Client2.reservedBlocks;
            }

            while(wanted < Client2.reservedBlocks) {
               --Client2.reservedBlocks;
               MenuHelper.byteTable[Client2.reservedBlocks] = null;
            }
         } else if (DisplayMode.none != ScriptExecutor.sharedCache) {
            MenuHelper.byteTable = new byte[50][];
            Client2.reservedBlocks = 0;
         }

         if (this.models[0] == null) {
            return false;
         } else {
            // heightOverride takes the built model's lowest Y before any tilt is applied.
            this.heightOverride = this.models[0].getMinY();
            this.models[0].getIndex();
            this.applyTilt(this.models[0], 839093609);
            // With no footprint, tilt is computed over a stance << 9 square with zero offsets, so
            // stance 2 gives 1024. Otherwise the config's size and offsets are used, and only
            // nonzero tilt values are applied to the model.
            if (sizeX == 0 && sizeY == 0) {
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
               // Only the low byte of tintAmount is passed as the fill amount.
               this.models[0].fillRect(this.tintHue, this.tintSaturation, this.tintLightness, this.tintAmount & 255);
            }

            if (!this.hidden) {
               // The effect models get the caller's original flags, not the bits added above.
               this.buildEffectModels(rc, config, baseFlags, sizeX, sizeY, yaw, 1438640232);
            }

            return true;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14657) + ')');
      }
   }

   /**
    * Joins prefix, then name or baseName, then suffix, leaving out a null prefix or suffix.
    */
   public final String getName(boolean useName, int check) {
      try {
         String result = "";
         if (this.prefix != null) {
            result = this.prefix;
         }

         if (useName) {
            result = result + this.name;
         } else {
            result = result + this.baseName;
         }

         if (this.suffix != null) {
            result = result + this.suffix;
         }

         return result;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14568) + ')');
      }
   }

   /**
    * Stops the backward animation and any effect whose frame object has move behaviour 1, then
    * queues the tile. A tile outside the scene, or a current head tile outside it, snaps instead
    * of queueing.
    */
   public final void setPosition(int tileX, int tileZ, byte type, int check) {
      try {
         if (this.backwardPath.hasSound((byte)-119) && this.backwardPath.getSound(1546485881).moveBehavior == 1) {
            this.targetIds = null;
            this.backwardPath.playSoundId(-1, -1739646413);
         }

         for(int index = 0; index < this.effects.length; ++index) {
            if (-1 != this.effects[index].activeSlot) {
               FrameSet frames = ScriptNode.scriptRegistry.loadModelById(this.effects[index].activeSlot, -1891757366);
               if (frames.valid && frames.frameId != -1 && WeakCache.activeScene.getObject(frames.frameId, (byte)83).moveBehavior == 1) {
                  this.effects[index].decoder.playSoundId(-1, -1843943010);
                  this.effects[index].activeSlot = -1;
               }
            }
         }

         this.lastDirection = -1;
         if (tileX >= 0 && tileX < Client2.world.getSceneWidth(-1987519551) && tileZ >= 0 && tileZ < Client2.world.getSceneHeight(1479162339)) {
            if (this.pathX[0] >= 0 && this.pathX[0] < Client2.world.getSceneWidth(-1906686754) && this.pathZ[0] >= 0 && this.pathZ[0] < Client2.world.getSceneHeight(-964068282)) {
               // Only the ENABLED type is also recorded in the movement log before the waypoint is
               // queued.
               if (BlendMode2.ENABLED.value == type) {
                  MovementLog.record(this, tileX, tileZ, BlendMode2.ENABLED.value, (byte)98);
               }

               this.addWaypoint(tileX, tileZ, type, (byte)94);
            } else {
               this.snapTo(tileX, tileZ, -2022261810);
            }
         } else {
            this.snapTo(tileX, tileZ, -2049230528);
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12047) + ')');
      }
   }

   /**
    * Clears the path and walk counters and places the actor at the tile's centre. Tile (3, 7) at
    * stance 1 gives x = 1792 and z = 3840.
    */
   public final void snapTo(int tileX, int tileZ, int check) {
      try {
         this.pathIndex = 0;
         this.walkCycle = 0;
         this.walkDistance = 0;
         this.pathX[0] = tileX;
         this.pathZ[0] = tileZ;
         int stance = this.getStance();
         Vector32 position = Vector32.obtain(this.getTransform().transform);
         position.x = (float)(stance * 256 + this.pathX[0] * 512);
         position.z = (float)(stance * 256 + this.pathZ[0] * 512);
         this.setPosition(position);
         position.release();
         if (this == Client2.localPlayer) {
            // The landscape is asked to redraw only when the local player moves.
            Client2.world.getLandscape((byte)35).requestRedraw(-1515011512);
         }

         if (this.particles != null) {
            this.particles.reset();
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-17625) + ')');
      }
   }

   /**
    * Pushes the tile onto the front of the path, moving older entries up one place. Once pathIndex
    * reaches pathX.length - 1 it stops growing, and the oldest entry is overwritten.
    */
   public final void addWaypoint(int tileX, int tileZ, byte type, byte check) {
      try {
         if (this.pathIndex < this.pathX.length - 1) {
            ++this.pathIndex;
         }

         int index = this.pathIndex;

         while(index > 0) {
            this.pathX[index] = this.pathX[index - 1];
            this.pathZ[index] = this.pathZ[index - 1];
            this.pathTypes[index] = this.pathTypes[index - 1];
            --index;
         }

         this.pathX[0] = tileX;
         this.pathZ[0] = tileZ;
         this.pathTypes[0] = type;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12039) + ')');
      }
   }

   @Override
   public final int getStance() {
      try {
         if (this.model != null && -1 != this.model.overrideId) {
            return ProfileStore.sharedCache.loadModel(this.model.overrideId, 1333509149).size;
         } else {
            return super.getStance();
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9932) + ')');
      }
   }

   @Override
   public final int computeHeight(byte check) {
      return -1;
   }

   public final void speak(String text, int textColor, int textEffect, int check) {
      try {
         // The overlay duration is the per-tick value multiplied by the configured message
         // duration.
         this.showOverlay(text, textColor, textEffect, ColorLookup.nanosPerTick((byte)6) * NodeHashTable2.defaultValue.messageDuration, (byte)-79);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11101) + ')');
      }
   }

   @Override
   final boolean hasFlagInt(int check) {
      return false;
   }

   @Override
   final void linkNeighbor(RasterContext rc, SceneLocation location, int sceneX, int sceneY, int level, boolean force, int check) {
      try {
         // This always throws: the IllegalStateException is caught as a RuntimeException and
         // rethrown wrapped.
         throw new IllegalStateException();
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24106) + ')');
      }
   }

   @Override
   final void resetState(byte check) {
      try {
         // This also always throws, wrapped in the same way.
         throw new IllegalStateException();
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23974) + ')');
      }
   }

   @Override
   public final boolean isActive(byte check) {
      try {
         // Returns one shared setting, so every instance gives the same answer.
         return NodeHashTable2.defaultValue.pathFlag;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14984) + ')');
      }
   }

   public final String getDisplayName(boolean useName, byte check) {
      try {
         return useName ? this.name : this.baseName;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10311) + ')');
      }
   }

   @Override
   public final Overlay getOverlay(int check) {
      try {
         if (this.overlay == null) {
            return null;
         } else if (this.overlay.text == null) {
            return null;
         } else if (0 != Client2.nameFilterMode && 3 != Client2.nameFilterMode && (1 != Client2.nameFilterMode || !StringMatcher.matches(this.baseName, -1511804216))) {
            return null;
         } else {
            return this.overlay;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16211) + ')');
      }
   }

   public Npc(CollisionGrid grid) {
      super(grid);
      this.flagBits = 0;
      this.idleAnim = -1;
      this.walkAnim = -1;
      this.modelVariant = 0;
      this.secondaryVariant = 0;
      this.headIcon = -1;
      this.iconId = 0;
      this.lastDirection = -1;
      this.hidden = false;
      this.typeCode = 0;
      this.lastColor = -1;
      this.colorA = -1;
      this.colorB = -1;
      this.colorC = -1;
      this.running = false;
      this.appearanceFlags = 0;
      this.hashSeed = -1876875963;
      this.moving = false;
      this.marked = false;
      this.compact = false;
      this.ready = false;
      this.cache = new IntCache(16);
   }

   @Override
   final boolean tryAddAt(RasterContext rc, int mouseX, int mouseY, byte check) {
      try {
         if (this.model != null && this.loadModel(rc, 131072, (byte)31)) {
            AffineMatrix world = this.getMatrix();
            boolean hit = false;

            for(int index = 0; index < this.models.length; ++index) {
               if (this.models[index] != null && this.models[index].enabled && this.models[index].pick(mouseX, mouseY, world, true, 0)) {
                  hit = true;
                  break;
               }
            }

            for(int index = 0; index < this.models.length; ++index) {
               this.models[index] = null;
            }

            return hit;
         } else {
            return false;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13267) + ')');
      }
   }

   public final boolean hasModel(int check) {
      try {
         // True after the first decode, since model is never set back to null here.
         return this.model != null;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15243) + ')');
      }
   }

   @Override
   final void removeFrom(RasterContext rc, int check) {
      try {
         // When particlesActive is set, the existing models are drawn without reloading.
         if (this.model != null && (this.particlesActive || this.loadModel(rc, 0, (byte)34))) {
            // Uses the same 5-unit lift as getSlotAt's model pass.
            AffineMatrix matrix = rc.getViewport();
            matrix.setFromTransform(this.getTransform());
            matrix.translate(0.0F, -5.0F, 0.0F);
            this.updateParticles(rc, this.models, matrix, this.particlesActive, 1138059762);

            for(int index = 0; index < this.models.length; ++index) {
               this.models[index] = null;
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14517) + ')');
      }
   }

   @Override
   final int lookupDefinition(int check) {
      try {
         return this.speedValue;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7066) + ')');
      }
   }
}
