/*
 * Emits particles from a triangle whose corners are copied from an ObjectPlacement, and advances
 * the particles it owns. emitParticles first steps every existing particle. If emission is
 * allowed, it then turns elapsed time into a number of new particles placed at random points on
 * the triangle. Finally it swaps the current and previous corner buffers when they differ.
 * snapshotState and the constructor fill those buffers, and updateParticles runs collision on the
 * same particle list as a separate pass. A particle pool and frame counters in Engine2 are shared
 * state.
 */
package unnamed;

public class ParticleEmitter {
   /**
    * Particles owned by this emitter; emitParticles and updateParticles both walk it from first to
    * last.
    */
   NodeRing particles;
   /**
    * normalX, normalY and normalZ hold the triangle's face normal scaled to length 32767. It is
    * recomputed only when the triangle's centroid moves.
    */
   int normalX;
   int noiseY;
   /**
    * Particles stepped plus particles spawned in the last emitParticles call; the total is added
    * to Engine2.clipCount.
    */
   int particleCount;
   /**
    * noiseX and noiseY are the low ends of the random yaw and pitch windows, and noiseRangeX and
    * noiseRangeY are their widths. They are set only when the config has angle ranges.
    */
   int noiseX;
   boolean disabled;
   boolean initialized;
   /**
    * Spawn budget in 1/64-particle units: each full 64 becomes one new particle, and the remainder
    * carries over to the next call.
    */
   int accumulator;
   int normalZ;
   /**
    * Set while all three corners coincide; it suppresses spawning.
    */
   boolean stable;
   /**
    * currentState holds this frame's corners and previousState the last distinct set. The two
    * objects are swapped, not copied, when the corners change.
    */
   TileKey currentState;
   /**
    * Emission settings; the constructor may replace them with a definition loaded through
    * cullDistance.
    */
   ObjectDefinition2 config;
   TileKey previousState;
   /**
    * Start of the ambientScale time cycle used in emitParticles.
    */
   long spawnTime;
   LightConfig zone;
   int noiseRangeX;
   int noiseRangeY;
   ObjectPlacement sourceConfig;
   int normalY;

   /**
    * Copies the nine source values into currentState as three corners: A = (extraB, xKey, yKey), B
    * = (levelKey, hashA, hashB) and C = (typeKey, extraA, slotKey). emitParticles uses the same
    * grouping for the centroid, edges and spawn points.
    */
   final void snapshotState(byte dummy) {
      try {
         this.currentState.extraB = this.sourceConfig.cacheKey;
         this.currentState.xKey = this.sourceConfig.layer;
         this.currentState.yKey = this.sourceConfig.weight;
         this.currentState.levelKey = this.sourceConfig.worldY;
         this.currentState.hashA = this.sourceConfig.gridX;
         this.currentState.hashB = this.sourceConfig.gridY;
         this.currentState.typeKey = this.sourceConfig.worldX;
         this.currentState.extraA = this.sourceConfig.tint;
         this.currentState.slotKey = this.sourceConfig.alpha;
         // True only when x, y and z each match across all three corners, meaning the triangle has
         // collapsed to a single point.
         if(this.currentState.extraB == this.currentState.levelKey && this.currentState.typeKey == this.currentState.levelKey && this.currentState.xKey == this.currentState.hashA && this.currentState.extraA == this.currentState.hashA && this.currentState.hashB == this.currentState.yKey && this.currentState.slotKey == this.currentState.hashB) {
            this.stable = true;
         } else if(this.stable) {
            this.stable = false;
            this.previousState.extraB = this.currentState.extraB;
            this.previousState.xKey = this.currentState.xKey;
            this.previousState.yKey = this.currentState.yKey;
            this.previousState.levelKey = this.currentState.levelKey;
            this.previousState.hashA = this.currentState.hashA;
            this.previousState.hashB = this.currentState.hashB;
            this.previousState.typeKey = this.currentState.typeKey;
            this.previousState.extraA = this.currentState.extraA;
            this.previousState.slotKey = this.currentState.slotKey;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16145) + ')');
      }
   }

   /**
    * The gating below only decides whether new particles spawn. When active ends up false,
    * existing particles are still stepped and the corner buffers are still swapped. now and
    * spawnTime share one time base, and delta is the step passed to each particle.
    */
   final void emitParticles(RasterContext context, long now, int delta, boolean active, byte dummy) {
      try {
         if(this.disabled) {
            active = false;
         } else if(Engine2.stateCode < this.config.shadowSize) {
            active = false;
         } else if(Engine2.pendingCount > ObjectRenderer.limits[Engine2.stateCode]) {
            active = false;
         } else if(this.stable) {
            active = false;
         } else if(-1 != this.config.ambientScale) {
            int elapsed = (int)(now - this.spawnTime);
            // Without ambientFlag the cycle runs once and spawning stops after it ends. With
            // ambientFlag the elapsed time wraps; for example, ambientScale 1000 and elapsed 2250
            // give 250.
            if(!this.config.ambientFlag && elapsed > this.config.ambientScale) {
               active = false;
            } else {
               elapsed %= this.config.ambientScale;
            }

            // ambientEnabled flips the window. Without it, emission runs only from ambientOffset to
            // the end of the cycle. With it, emission runs only before ambientOffset.
            if(!this.config.ambientEnabled && elapsed < this.config.ambientOffset) {
               active = false;
            }

            // Example: with ambientOffset 300, an elapsed 250 spawns only when ambientEnabled is
            // set, and an elapsed 400 spawns only when it is clear.
            if(this.config.ambientEnabled && elapsed >= this.config.ambientOffset) {
               active = false;
            }
         }

         // Rebuilt from zero on each call: one per existing particle stepped below, plus one per
         // spawned particle.
         this.particleCount = 0;
         Particle particle = (Particle)this.particles.peekFirst(-16777216);

         // Each pass steps one existing particle. The null branch, reached after the last one,
         // does the spawning and the buffer swap, then returns.
         while(true) {
            if(particle == null) {
               if(active) {
                  // The corners' centroid, truncated by integer division by 3, decides whether the
                  // cached normal and angle windows are still valid.
                  int centerX = (this.currentState.typeKey + (this.currentState.extraB + this.currentState.levelKey)) / 3;
                  int centerY = (this.currentState.hashA + this.currentState.xKey + this.currentState.extraA) / 3;
                  int centerZ = (this.currentState.slotKey + (this.currentState.yKey + this.currentState.hashB)) / 3;
                  // kindKey, groupKey and planeKey cache the centroid the normal was computed for.
                  // The initialized flag forces the first computation.
                  if(centerX != this.currentState.kindKey || centerY != this.currentState.groupKey || this.currentState.planeKey != centerZ || !this.initialized) {
                     this.currentState.kindKey = centerX;
                     this.currentState.groupKey = centerY;
                     this.currentState.planeKey = centerZ;
                     // edge1 = B - A and edge2 = C - A, using the corner layout from
                     // snapshotState.
                     int edge1X = this.currentState.levelKey - this.currentState.extraB;
                     int edge1Y = this.currentState.hashA - this.currentState.xKey;
                     int edge1Z = this.currentState.hashB - this.currentState.yKey;
                     int edge2X = this.currentState.typeKey - this.currentState.extraB;
                     int edge2Y = this.currentState.extraA - this.currentState.xKey;
                     int edge2Z = this.currentState.slotKey - this.currentState.yKey;
                     // face normal as the cross product of two triangle edges
                     this.normalX = edge1Y * edge2Z - edge2Y * edge1Z;
                     // Example: edge1 = (100, 0, 0) and edge2 = (0, 0, 100) give the normal (0,
                     // -10000, 0), which the scaling below turns into (0, -32767, 0).
                     this.normalY = edge2X * edge1Z - edge1X * edge2Z;
                     this.normalZ = edge2Y * edge1X - edge2X * edge1Y;

                     // Halving all three components keeps their direction and brings each into
                     // ±32767. That keeps the multiplication by 32767 below within int range.
                     while(this.normalX > 32767 || this.normalY > 32767 || this.normalZ > 32767 || this.normalX < -32767 || this.normalY < -32767 || this.normalZ < -32767) {
                        this.normalX >>= 1;
                        this.normalY >>= 1;
                        this.normalZ >>= 1;
                     }

                     // The squares are taken in double, so they cannot overflow.
                     int length = (int)Math.sqrt((double)this.normalX * this.normalX + (double)this.normalY * this.normalY + (double)this.normalZ * this.normalZ);
                     // A zero normal from a degenerate triangle would otherwise divide by zero; a
                     // length of 1 leaves it at zero.
                     if(length <= 0) {
                        length = 1;
                     }

                     this.normalX = this.normalX * 32767 / length;
                     this.normalY = this.normalY * 32767 / length;
                     this.normalZ = this.normalZ * 32767 / length;
                     // Angle ranges apply when positionY or extent is positive. The yaw and pitch
                     // of the normal come from atan2 scaled by a fixed factor, and the random
                     // windows are centred on them, shifted by positionX and positionZ.
                     if(this.config.positionY > 0 || this.config.extent > 0) {
                        int yaw = (int)(Math.atan2((double)this.normalZ, (double)this.normalX) * 2607.5945876176133D);
                        int pitch = (int)(Math.atan2((double)this.normalY, Math.sqrt((double)(this.normalX * this.normalX + this.normalZ * this.normalZ))) * 2607.5945876176133D);
                        // Example: positionX 0, positionY 1000 and a yaw of 2000 give noiseRangeX
                        // 1000 and noiseX 1500, so yaw indices fall in 1500 to 2499 before
                        // masking.
                        this.noiseRangeX = this.config.positionY - this.config.positionX;
                        this.noiseX = this.config.positionX + yaw - (this.noiseRangeX >> 1);
                        this.noiseRangeY = this.config.extent - this.config.positionZ;
                        this.noiseY = this.config.positionZ + pitch - (this.noiseRangeY >> 1);
                     }

                     this.initialized = true;
                  }

                  // Adds delta times a random rate drawn between config.width and config.depth.
                  this.accumulator += (int)((double)delta * ((double)this.config.width + Math.random() * (double)(this.config.depth - this.config.width)));
                  if(this.accumulator > 63) {
                     // Example: an accumulator of 150 gives count 2 and keeps 22 for the next
                     // call.
                     int count = this.accumulator >> 6;
                     this.accumulator &= 0x3f;
                     // count is at least 1 here because the accumulator exceeds 63, so this never
                     // divides by zero. Example: delta 20 and count 4 give stepSize 1280 and
                     // offsets 0, 1280, 2560 and 3840, so below the particles are advanced 0, 5,
                     // 10 and 15.
                     int stepSize = (delta << 8) / count;
                     int offset = 0;

                     // offset advances after each particle, so the first spawned particle always
                     // has offset 0.
                     for(int index = 0; index < count; offset += stepSize) {
                        int dirX;
                        int dirY;
                        int dirZ;
                        // With angle ranges, a random yaw and pitch drawn from the windows become
                        // a direction through the sine and cosine tables. Without them, every
                        // particle moves along the face normal.
                        if(this.config.positionY > 0 || this.config.extent > 0) {
                           // Yaw indices wrap at 0x3fff and pitch indices at 0x1fff. The masks
                           // must stay in step with the TrigTable sizes.
                           int yawIndex = this.noiseX + (int)(Math.random() * (double)this.noiseRangeX) & 0x3fff;
                           int yawSine = TrigTable.sine[yawIndex];
                           int yawCosine = TrigTable.cosine[yawIndex];
                           int pitchIndex = (int)(Math.random() * (double)this.noiseRangeY) + this.noiseY & 0x1fff;
                           int pitchSine = TrigTable.sine[pitchIndex];
                           int pitchCosine = TrigTable.cosine[pitchIndex];
                           dirX = yawCosine * pitchSine >> 13;
                           dirY = -1 * (pitchCosine << 1);
                           dirZ = pitchSine * yawSine >> 13;
                        } else {
                           dirX = this.normalX;
                           dirY = this.normalY;
                           dirZ = this.normalZ;
                        }

                        // random point inside the triangle
                        float weightA = (float)Math.random();
                        float weightB = (float)Math.random();
                        // Two uniform weights cover a parallelogram, and reflecting both when
                        // their sum exceeds 1 folds the point back into the triangle. Example: 0.7
                        // and 0.6 become 0.3 and 0.4, leaving weightC 0.3.
                        if(weightB + weightA > 1.0F) {
                           weightA = 1.0F - weightA;
                           weightB = 1.0F - weightB;
                        }

                        float weightC = 1.0F - (weightB + weightA);
                        // On each axis the spawn point is weightA times A, plus weightB times B,
                        // plus weightC times C.
                        int spawnX = (int)((float)this.currentState.typeKey * weightC + ((float)this.currentState.extraB * weightA + (float)this.currentState.levelKey * weightB));
                        int spawnY = (int)(weightA * (float)this.currentState.xKey + weightB * (float)this.currentState.hashA + (float)this.currentState.extraA * weightC);
                        int spawnZ = (int)((float)this.currentState.slotKey * weightC + (weightA * (float)this.currentState.yKey + (float)this.currentState.hashB * weightB));
                        // coord, size and pivot are each uniform between their config minimum and
                        // maximum.
                        int coord = this.config.minCoord + (int)(Math.random() * (double)(this.config.maxCoord - this.config.minCoord));
                        int size = this.config.sizeX + (int)(Math.random() * (double)(this.config.sizeY - this.config.sizeX));
                        int pivot = this.config.pivotMin + (int)(Math.random() * (double)(this.config.pivotMax - this.config.pivotMin));
                        int color;
                        // Colour is packed as alpha << 24, red << 16, green << 8, then blue. When
                        // clickable, one shade value drives red, green and blue together and alpha
                        // gets its own random value; otherwise every channel is randomised
                        // independently.
                        if(this.config.clickable) {
                           double shade = Math.random();
                           color = (int)(-447935375 * this.config.deltaRed * shade + this.config.primaryRed) << 16 | (int)(this.config.deltaGreen * -1154628453 * shade + this.config.primaryGreen) << 8 | (int)(this.config.primaryBlue + shade * (this.config.deltaBlue * -564637277)) | (int)(this.config.primaryAlpha + Math.random() * (1235129497 * this.config.deltaAlpha)) << 24;
                        } else {
                           color = (int)(this.config.primaryRed + Math.random() * (this.config.deltaRed * -447935375)) << 16 | (int)(this.config.primaryGreen + Math.random() * (this.config.deltaGreen * -1154628453)) << 8 | (int)(this.config.primaryBlue + Math.random() * (this.config.deltaBlue * -564637277)) | (int)(this.config.primaryAlpha + Math.random() * (this.config.deltaAlpha * 1235129497)) << 24;
                        }

                        int resource = this.config.resourceId;
                        // resource becomes -1 unless the context is transparent or the config has
                        // blocksPath.
                        if(!context.isTransparent() && !this.config.blocksPath) {
                           resource = -1;
                        }

                        // reuse a pooled particle while the ring buffer has free entries
                        Particle spawned;
                        // The pool is indexed by Engine2.frameTick and is empty when that equals
                        // Engine2.sceneId. The & 0x3ff wraps the index within 0 to 1023.
                        if(Engine2.frameTick != Engine2.sceneId) {
                           spawned = Engine2.tileSlots[Engine2.frameTick];
                           Engine2.frameTick = Engine2.frameTick + 1 & 0x3ff;
                           spawned.reset(this, spawnX, spawnY, spawnZ, dirX, dirY, dirZ, coord, size, color, pivot, resource, this.config.occludes, this.config.castsLight);
                        } else {
                           spawned = new Particle(this, spawnX, spawnY, spawnZ, dirX, dirY, dirZ, coord, size, color, pivot, resource, this.config.occludes, this.config.castsLight);
                        }

                        // Particles whose offset exceeds 256 are advanced by offset >> 8 steps,
                        // spreading the batch along the elapsed interval.
                        if(offset > 256) {
                           spawned.step(now, offset >> 8);
                        }

                        ++this.particleCount;
                        ++index;
                     }
                  }
               }

               // When the corners changed, previousState takes this frame's corners and the other
               // object is refilled from sourceConfig. The cached centroid is carried over, so the
               // next check compares against the centre the normal was last computed for.
               if(!this.currentState.sameKey(this.previousState, (byte)-35)) {
                  TileKey swap = this.previousState;
                  this.previousState = this.currentState;
                  this.currentState = swap;
                  this.currentState.extraB = this.sourceConfig.cacheKey;
                  this.currentState.xKey = this.sourceConfig.layer;
                  this.currentState.yKey = this.sourceConfig.weight;
                  this.currentState.levelKey = this.sourceConfig.worldY;
                  this.currentState.hashA = this.sourceConfig.gridX;
                  this.currentState.hashB = this.sourceConfig.gridY;
                  this.currentState.typeKey = this.sourceConfig.worldX;
                  this.currentState.extraA = this.sourceConfig.tint;
                  this.currentState.slotKey = this.sourceConfig.alpha;
                  this.currentState.kindKey = this.previousState.kindKey;
                  this.currentState.groupKey = this.previousState.groupKey;
                  this.currentState.planeKey = this.previousState.planeKey;
               }

               // This method adds to Engine2.clipCount but never resets it.
               Engine2.clipCount += this.particleCount;
               return;
            }

            // Existing particles advance by the full delta.
            particle.step(now, delta);
            ++this.particleCount;
            particle = (Particle)this.particles.next(-690243159);
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14055) + ')');
      }
   }

   final void updateParticles(CollisionGrid grid, RasterContext context, long now) {
      try {
         // Runs collision on every particle in list order; stepping happens separately in
         // emitParticles.
         for(Particle particle = (Particle)this.particles.peekFirst(-16777216); particle != null; particle = (Particle)this.particles.next(-1399714769)) {
            particle.collide(grid, context, now);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14325) + ')');
      }
   }

   ParticleEmitter(RasterContext context, ObjectPlacement placement, LightConfig zone, long spawnTime) {
      this.accumulator = 0;
      this.disabled = false;
      this.currentState = new TileKey();
      this.previousState = new TileKey();
      this.stable = false;
      this.initialized = false;
      this.sourceConfig = placement;
      this.zone = zone;
      this.spawnTime = spawnTime;
      this.config = this.sourceConfig.lookup(-1416794725);
      // When the context is not transparent, the definition referenced by cullDistance replaces
      // the config, unless cullDistance is -1.
      if(!context.isTransparent() && -1 != this.config.cullDistance) {
         this.config = EntityDefinition3.loadCachedFile(this.config.cullDistance, 2005350387);
      }

      this.particles = new NodeRing();
      // The accumulator starts at a random value from 0 to 63, so the delay before the first spawn
      // varies between emitters.
      this.accumulator = (int)((double)this.accumulator + Math.random() * 64.0D);
      // snapshotState fills currentState and may set stable. previousState then receives the same
      // corners, so both buffers start equal.
      this.snapshotState((byte)1);
      this.previousState.extraB = this.currentState.extraB;
      this.previousState.xKey = this.currentState.xKey;
      this.previousState.yKey = this.currentState.yKey;
      this.previousState.levelKey = this.currentState.levelKey;
      this.previousState.hashA = this.currentState.hashA;
      this.previousState.hashB = this.currentState.hashB;
      this.previousState.typeKey = this.currentState.typeKey;
      this.previousState.extraA = this.currentState.extraA;
      this.previousState.slotKey = this.currentState.slotKey;
   }

   static final void invokeOp(ScriptVm vm, byte dummy) {
      try {
         // Pops a component id whose upper 16 bits select the shared slot passed along with the
         // component; for example, id 0x00050003 uses slot 5.
         int componentId = vm.intStack[--vm.intSp];
         EntityType.storeTypeValue(ScriptOps6.lookupComponent(componentId, (byte)-62), ModelCache6.sharedSlots[componentId >> 16], vm, (byte)-2);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20070) + ')');
      }
   }

   static final void pushFieldOp(ScriptVm vm, byte dummy) {
      try {
         // Pops a component id and pushes that component's value field.
         ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte)-5);
         vm.intStack[vm.intSp++] = component.value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22290) + ')');
      }
   }

   static final void pushBoolOp(ScriptVm vm, int dummy) {
      try {
         // Pushes 1 when scriptFlags.enabled is set, otherwise 0.
         vm.intStack[vm.intSp++] = vm.scriptFlags.enabled?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(14751) + ')');
      }
   }

   /**
    * Removes the first ignore-list entry whose name matches after formatText normalisation, then
    * sends the removal with the name prefixed by its encoded length. A null name, a name that
    * normalises to null, or no match changes nothing and sends nothing.
    */
   public static final void removeFromList(String name, byte dummy) {
      try {
         if(name != null) {
            String normalized = MapObjectDef.formatText(name, -1974815014);
            if(normalized != null) {
               for(int index = 0; index < Client2.ignoreCount; ++index) {
                  String entry = Client2.ignoreNames[index];
                  // sameIdentity receives both the raw and the normalised form of each side.
                  if(SessionLink.sameIdentity(name, normalized, entry, MapObjectDef.formatText(entry, -2036890011), -1043868937)) {
                     // Decrementing first makes the shift stop at the new count, moving each entry
                     // after index down by one across all five parallel arrays.
                     --Client2.ignoreCount;

                     for(int shift = index; shift < Client2.ignoreCount; ++shift) {
                        Client2.ignoreNames[shift] = Client2.ignoreNames[shift + 1];
                        Client2.ignoreDisplayNames[shift] = Client2.ignoreDisplayNames[shift + 1];
                        Client2.ignorePreviousNames[shift] = Client2.ignorePreviousNames[shift + 1];
                        Client2.ignorePreviousDisplayNames[shift] = Client2.ignorePreviousDisplayNames[1 + shift];
                        Client2.ignoreTemporary[shift] = Client2.ignoreTemporary[shift + 1];
                     }

                     // friendsCycle is stamped with the current tick.
                     Client2.friendsCycle = Client2.currentTick;
                     StreamBuffer buffer = CharInfo.getConnection((short)512);
                     ViewLayout layout = Transform2.createBuffer(EntityType.type73, buffer.outputQueue, (byte)6);
                     layout.renderer.writeByte(ColorBlend.encodedLength(name, 1644978699));
                     layout.renderer.writeCString(name, 2144124747);
                     buffer.enqueue(layout, (byte)-5);
                     return;
                  }
               }

            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12470) + ')');
      }
   }

   static final void sendMessageOp(ScriptVm vm, int dummy) {
      try {
         // Pops two object-stack values, target below message. Both must be Strings, or the cast
         // fails and is rethrown wrapped.
         vm.objectSp -= 2;
         String target = (String)vm.objectStack[vm.objectSp];
         String message = (String)vm.objectStack[1 + vm.objectSp];
         // && binds tighter than ||, so it sends when messageMode is non-zero, or when chat is
         // disabled or muted and also not hidden.
         if(Client2.messageMode != 0 || (!Client2.chatEnabled || Client2.chatMuted) && !Client2.chatHidden) {
            StreamBuffer buffer = CharInfo.getConnection((short)512);
            ViewLayout layout = Transform2.createBuffer(EntityType.type82, buffer.outputQueue, (byte)122);
            // The zero short reserves a length field. After the payload is written, patchShort
            // fills it with the byte count written since start.
            layout.renderer.writeShort(0, 16711935);
            int start = layout.renderer.position;
            layout.renderer.writeCString(target, 2138877432);
            ScriptOpcodes7.writeString(layout.renderer, message, 208361391);
            layout.renderer.patchShort(layout.renderer.position - start, 1585504133);
            buffer.enqueue(layout, (byte)-93);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10847) + ')');
      }
   }

   static final void dispatchOp(ScriptVm vm, int dummy) {
      try {
         // Pops a component id and passes the looked-up component and the VM to
         // ActorUtil.setArrayElement.
         ActorUtil.setArrayElement(ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte)22), vm, 2145679752);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17631) + ')');
      }
   }
}
