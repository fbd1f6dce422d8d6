package unnamed;

public class ResourceArchive {
   public static IndexedCache sharedCache;
   SkinLoader[] loaders;
   ResourceCache3 source;
   int count;

   public ResourceArchive(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 archive, boolean preload) {
      this.source = archive;
      this.count = this.source.getChildCountOf(FieldFormat.ARCHIVE.typeId, -1837337583);
      if(preload) {
		  this.loaders = new SkinLoader[this.count];

		  for(int index = 0; index < this.count; ++index) {
            byte[] bytes;
            // The read holds the cache's monitor so it cannot overlap other code that locks the
            // same cache.
            synchronized(this.source) {
               bytes = this.source.readChildFile(FieldFormat.ARCHIVE.typeId, index);
            }

            SkinLoader loader = new SkinLoader();
            // A missing child still gets an empty loader, so every index up to count has an entry.
            if(bytes != null) {
               loader.decode(new PacketBuffer(bytes), -2124220647);
            }

            this.loaders[index] = loader;
         }
      }

   }

   /**
    * Needs the archive built with preload, since loaders is only filled then. Out-of-range indexes
    * get a fresh empty loader that is not stored.
    */
   public final SkinLoader getEntry(int index, int unused) {
      try {
         if(index >= 0 && index < this.loaders.length) {
            return this.loaders[index];
         } else {
            return new SkinLoader();
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11303) + ')');
      }
   }

   static final ViewLayout takeFromPool(byte unused) {
      try {
         // Pops the most recently pooled instance, or makes a new one when the pool is empty.
         return ViewLayout.registeredCount == 0?new ViewLayout():ViewLayout.instancePool[--ViewLayout.registeredCount];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11303) + ')');
      }
   }

   static final void decodeMovement(BitReader reader, int index, int extra) {
      try {
         Movement movement = Client2.world.getPosition(681479919);
         boolean pending = reader.readBits(1) == 1;
         // Pending entities are queued by index, and their moves go into spawnTicks/spawnDelay instead
         // of being applied now.
         if(pending) {
            ConnectionBuffers.valueBuffer[ConnectionBuffers.size++] = index;
         }

         // Type 0 removes, 1 takes one step, 2 takes two steps, and 3 is an extended or absolute
         // move.
         int type = reader.readBits(2);
         Npc npc = Client2.players[index];
         if(type == 0) {
            // A pending removal only cancels the queued move and keeps the entity in its slot.
            if(pending) {
               npc.moving = false;
            } else {
               // Removing the local entity is refused. The exception is wrapped and thrown on.
               if(Client2.localPlayerIndex == index) {
                  throw new RuntimeException();
               }

               // Before the slot is cleared, its state is kept in a record. frameTimer packs
               // plane at bit 28, and absolute x and y divided by 64 into two 14-bit fields.
               // Example: plane 1, x 6400, y 3200 gives (1<<28)+(100<<14)+50.
               ScriptOps10 record = ConnectionBuffers.lookupBuffers[index] = new ScriptOps10();
			   // packs plane, x and y into one value
			   record.frameTimer = ((npc.plane << 28) + ((npc.pathX[0] + movement.x >> 6) << 14) + (npc.pathZ[0] + movement.y >> 6));
			   if(-1 != npc.lastDirection) {
                  record.scrollOffset = npc.lastDirection;
               } else {
                  record.scrollOffset = npc.direction.getCurrent((byte)0);
               }

               record.pendingFrames = npc.animation;
               record.dirty = npc.dirtyFlag;
               record.hidden = npc.hidden;
               if(npc.appearanceFlags > 0) {
                  ScriptModeOps.releaseSprite(npc, (byte)-66);
               }

               Client2.players[index] = null;
               if(reader.readBits(1) != 0) {
                  WeakCache.decodeTile(reader, index, 2107350837);
               }
            }
         } else {
            int dir;
            int dx;
            int dy;
            if(type == 1) {
               // 3-bit direction over the 8 neighbours, from the top-left (0) to the bottom-right
               // (7), with no centre.
               dir = reader.readBits(3);
               dx = npc.pathX[0];
               dy = npc.pathZ[0];
               if(dir == 0) {
                  dx--;
                  dy--;
               } else if(dir == 1) {
                  dy--;
               } else if(2 == dir) {
                  dx++;
                  dy--;
               } else if(dir == 3) {
                  dx--;
               } else if(4 == dir) {
                  dx++;
               } else if(5 == dir) {
                  dx--;
                  dy++;
               } else if(6 == dir) {
                  dy++;
               } else if(7 == dir) {
                  dx++;
                  dy++;
               }

               if(pending) {
                  npc.spawnTicks = dx;
                  npc.spawnDelay = dy;
                  npc.moving = true;
               } else {
                  npc.setPosition(dx, dy, ConnectionBuffers.byteBuffer[index], -2105155066);
               }
            } else if(2 == type) {
               // 4-bit index over the 16 tiles on the ring two tiles out, in the same row-major
               // order.
               dir = reader.readBits(4);
               dx = npc.pathX[0];
               dy = npc.pathZ[0];
               if(dir == 0) {
                  dx -= 2;
                  dy -= 2;
               } else if(1 == dir) {
                  dx--;
                  dy -= 2;
               } else if(2 == dir) {
                  dy -= 2;
               } else if(3 == dir) {
                  dx++;
                  dy -= 2;
               } else if(dir == 4) {
                  dx += 2;
                  dy -= 2;
               } else if(5 == dir) {
                  dx -= 2;
                  dy--;
               } else if(6 == dir) {
                  dx += 2;
                  dy--;
               } else if(dir == 7) {
                  dx -= 2;
               } else if(8 == dir) {
                  dx += 2;
               } else if(dir == 9) {
                  dx -= 2;
                  dy++;
               } else if(dir == 10) {
                  dx += 2;
                  dy++;
               } else if(11 == dir) {
                  dx -= 2;
                  dy += 2;
               } else if(12 == dir) {
                  dx--;
                  dy += 2;
               } else if(dir == 13) {
                  dy += 2;
               } else if(14 == dir) {
                  dx++;
                  dy += 2;
               } else if(dir == 15) {
                  dx += 2;
                  dy += 2;
               }

               if(pending) {
                  npc.spawnTicks = dx;
                  npc.spawnDelay = dy;
                  npc.moving = true;
               } else {
                  npc.setPosition(dx, dy, ConnectionBuffers.byteBuffer[index], -2092850777);
               }
            } else if(reader.readBits(1) == 0) {
               // Extended move: 12 bits where the top 2 are a plane delta, then a signed 5-bit
               // x offset and a signed 5-bit y offset (-16..15). Here dx holds the plane delta,
               // dy the x offset and dz the y offset. Example: plane 1, x field 17 and y field
               // 3 give plane +1, x offset 17-32 = -15, y offset +3.
               dir = reader.readBits(12);
               dx = dir >> 10;
               dy = dir >> 5 & 31;
               if(dy > 15) {
                  dy -= 32;
               }

               int dz = dir & 31;
               if(dz > 15) {
                  dz -= 32;
               }

               int nx = npc.pathX[0] + dy;
               int ny = npc.pathZ[0] + dz;
               if(pending) {
                  npc.spawnTicks = nx;
                  npc.spawnDelay = ny;
                  npc.moving = true;
               } else {
                  npc.setPosition(nx, ny, ConnectionBuffers.byteBuffer[index], -2123912900);
               }

               // The & 3 keeps plane in 0..3. level is raised by one only when isWalkable finds
               // bit 2 (the bridge flag) set on level 1 at the destination tile.
               npc.plane = npc.level = (byte)(npc.plane + dx & 3);
               if(Client2.world.getCollision(-232228879).isWalkable(nx, ny, 1039567132)) {
                  npc.level = (byte)(npc.level + 1);
               }

               if(Client2.localPlayerIndex == index && Viewport.plane != npc.plane) {
                  Viewport.plane = npc.plane;
               }
            } else {
               // Absolute move: 30 bits with a 2-bit plane delta, then a 14-bit x and a 14-bit
               // y field.
               dir = reader.readBits(30);
               dx = dir >> 28;
               dy = dir >> 14 & 16383;
               int dz = dir & 16383;
               // The sum is wrapped to 14 bits and the base is then subtracted again, so a large
               // field acts as a negative step. Example: movement.x 3200, pathX 10, field 16380:
               // (16380+3210)&16383 = 3206, minus 3200 gives 6, a step of -4.
               int nx = (dy + (movement.x + npc.pathX[0]) & 16383) - movement.x;
               int ny = (dz + (movement.y + npc.pathZ[0]) & 16383) - movement.y;
               if(pending) {
                  npc.spawnTicks = nx;
                  npc.spawnDelay = ny;
                  npc.moving = true;
               } else {
                  npc.setPosition(nx, ny, ConnectionBuffers.byteBuffer[index], -2073670245);
               }

               npc.plane = npc.level = (byte)(dx + npc.plane & 3);
               if(Client2.world.getCollision(934483887).isWalkable(nx, ny, 624472586)) {
                  npc.level = (byte)(npc.level + 1);
               }

               if(index == Client2.localPlayerIndex) {
                  Viewport.plane = npc.plane;
               }
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12011) + ')');
      }
   }
}
