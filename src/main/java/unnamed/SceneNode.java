/*
 * Builds scene nodes from a move type, origin, size, speed and duration, and decodes per-NPC
 * update blocks from a BitReader. decodeUpdate tests a list of flag bits and, for each one that is
 * set, reads that section's fields in the order the code lists them, writing into the Npc and into
 * the per-index slots of ConnectionBuffers. The reads must keep the stream's order, because each
 * section starts where the previous one stopped. Movement is applied last, after all sections, so
 * it sees a status byte refreshed by the same update. The other static helpers count evictable
 * cached models under the cache lock and push a paint flag for the script VM.
 */
package unnamed;

public class SceneNode {

   /**
    * The static initializer sets these to 1, 3 and 2.
    */
   static byte kindOne;
   static byte defaultDepth;
   static byte kindTwo;
   /**
    * targetFrame and frameIndex stay -1 unless the constructor receives a TileRegion location.
    */
   int targetFrame;
   int frameIndex;
   IntervalEntry sequence;
   int width;
   int height;
   int originX;
   int startY;
   PcmVoice skeleton;
   BlockAudioDecoder effect;
   byte moveType;
   int speed;
   SoundEffect animator;
   int duration;

   SceneNode(byte moveType, int originX, int startY, int width, int speed, int height, int duration, SceneLocation location) {
      this.targetFrame = -1;
      this.frameIndex = -1;
      this.moveType = moveType;
      this.originX = originX;
      this.startY = startY;
      this.width = width;
      this.speed = speed;
      this.height = height;
      this.duration = duration;
      // Only a TileRegion supplies the row and column copied here. Any other location, or null,
      // leaves both at -1.
      if(location != null && location instanceof TileRegion) {
         TileRegion region = (TileRegion)location;
         this.targetFrame = region.minRow;
         this.frameIndex = region.minCol;
      }

   }

   /**
    * True only for move types 2 and 3.
    */
   final boolean isPlayable(byte b) {
      try {
         return this.moveType == 2 || this.moveType == 3;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12272) + ')');
      }
   }

   public static final int getWorldCount(byte b) {
      try {
         int count;
         // The lock is the cache object itself, so the count cannot interleave with other code
         // that synchronizes on that same object.
         synchronized(AnimatedModelBuilder.modelCache) {
            count = AnimatedModelBuilder.modelCache.countEvictable((byte)-120);
         }

         return count;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14613) + ')');
      }
   }

   static final void decodeUpdate(BitReader reader, int index, Npc npc, int flags) {
      try {
         // mode keeps the UNSET value unless bit 2048 is present. In that case the movement step
         // at the end falls back to the byte stored for this index.
         byte mode = BlendMode2.UNSET.value;
         if((flags & 4) != 0) {
            int id = reader.readUnsignedShort();
            int delay = reader.readIntLE(-1799671861);
            // 65535 marks an empty id
            if(65535 == id) {
               id = -1;
            }

            // The packed byte splits into three fields. For example 154 (binary 10011010) gives
            // low 2, group 3 and flag true. A group of 15 becomes -1.
            int packed = reader.readUnsignedByteOffset(-1014855659);
            int low = packed & 7;
            int group = packed >> 3 & 15;
            if(group == 15) {
               group = -1;
            }

            boolean flag = 1 == (packed >> 7 & 1);
            // The four effect blocks (bits 4, 32768, 4194304 and 8388608) pass 0 to 3 here.
            // Otherwise they differ only in how id and delay are read.
            npc.setEffect(id, delay, low, group, flag, 0, 831413227);
         }

         if((flags & 64) != 0) {
            npc.lastDirection = reader.readUnsignedShort();
            // With lockType 0 the target is queued at once and cleared. Otherwise it is kept in
            // lastDirection.
            if(npc.lockType == 0) {
               npc.faceDirection(npc.lastDirection, (byte)1);
               npc.lastDirection = -1;
            }
         }

         // The char constant is 0x8000, so this tests bit 32768.
         if((flags & '耀') != 0) {
            int id = reader.readUnsignedShortOffset(-2063469305);
            int delay = reader.readIntMixed3(1789880026);
            if(65535 == id) {
               id = -1;
            }

            int packed = reader.readUnsignedByteOffset(-1014855659);
            int low = packed & 7;
            int group = packed >> 3 & 15;
            if(15 == group) {
               group = -1;
            }

            boolean flag = 1 == (packed >> 7 & 1);
            npc.setEffect(id, delay, low, group, flag, 1, -589042001);
         }

         if((flags & 8) != 0) {
            int count = reader.readNegUnsignedByte((short)-2029);
            if(count > 0) {
               for(int n = 0; n < count; ++n) {
                  // The plain form leaves these at -1, and only the extended form fills all four.
                  int third = -1;
                  int second = -1;
                  int fourth = -1;
                  int first = reader.readSmart(1723054621);
                  // 32767 announces the extended form, 32766 an empty entry
                  if(32767 == first) {
                     first = reader.readSmart(1723054621);
                     second = reader.readSmart(1723054621);
                     third = reader.readSmart(1723054621);
                     fourth = reader.readSmart(1723054621);
                  } else if(32766 == first) {
                     first = -1;
                  } else {
                     second = reader.readSmart(1723054621);
                  }

                  // Whichever form the entry took, it ends with a delay smart and an amount byte.
                  int delay = reader.readSmart(1723054621);
                  int amount = reader.readUnsignedByteSubtract((byte)93);
                  npc.addHitmark(first, second, third, fourth, Client2.currentTick, delay, amount, (byte)121);
               }
            }
         }

         if((flags & 4194304) != 0) {
            int id = reader.readUnsignedShortOffset(1614800884);
            int delay = reader.readInt(-4);
            if(id == 65535) {
               id = -1;
            }

            int packed = reader.readUnsignedByteOffset(-1014855659);
            int low = packed & 7;
            int group = packed >> 3 & 15;
            if(15 == group) {
               group = -1;
            }

            boolean flag = (packed >> 7 & 1) == 1;
            npc.setEffect(id, delay, low, group, flag, 2, 1066291785);
         }

         if((flags & 8388608) != 0) {
            int id = reader.readUnsignedShortOffset(-668422700);
            int delay = reader.readIntMixed3(843947647);
            if(65535 == id) {
               id = -1;
            }

            int packed = reader.readUnsignedByteOffset(-1014855659);
            int low = packed & 7;
            int group = packed >> 3 & 15;
            if(group == 15) {
               group = -1;
            }

            int flag = 1 == (packed >> 7 & 1)?1:0;
            npc.setEffect(id, delay, low, group, flag != 0, 3, 305107810);
         }

         if((flags & 16) != 0) {
            int length = reader.readUnsignedByteOffset(-1014855659);
            // The raw bytes are copied into a fresh buffer and stored in this index's slot before
            // npc.decode reads them, so the slot holds the latest block for this index.
            byte[] data = new byte[length];
            PacketBuffer buffer = new PacketBuffer(data);
            reader.readBytes(data, 0, length, -953523806);
            ConnectionBuffers.packetBuffers[index] = buffer;
            npc.decode(buffer, (byte)3);
         }

         if((flags & 1) != 0) {
            int animation = reader.readUnsignedShortOffset(2081840809);
            if(65535 == animation) {
               animation = -1;
            }

            npc.interactingIndex = animation;
         }

         if((flags & 2048) != 0) {
            mode = reader.readByteSubtract(-95);
         }

         if((flags & 262144) != 0) {
            // moveFlag is true only when the byte is exactly 1. Any other value clears it.
            npc.moveFlag = reader.readNegUnsignedByte((short)-25952) == 1;
         }

         if((flags & 131072) != 0) {
            String message = reader.readCString(711431277);
            int effects = reader.readUnsignedByte();
            // Only bit 1 of the effects byte adds a record, but the message is spoken in either
            // case.
            if((effects & 1) != 0) {
               CachedArchive.appendRecord(2, effects, npc.getName(true, -2017419584), npc.getDisplayName(false, (byte)-87), npc.name, message, 252423564);
            }

            npc.speak(message, 0, 0, -1714990450);
         }

         if((flags & 8192) != 0) {
            int packed = reader.readUnsignedShortLE((byte)-70);
            npc.rotationSpeed = reader.readUnsignedByte();
            npc.facingMode = reader.readNegUnsignedByte((short)-3023);
            // The top bit of the short is the flag and the low 15 bits are rotationTarget. For example,
            // 0x8005 gives flipped true and rotationTarget 5.
            npc.flipped = (packed & '耀') != 0;
            npc.rotationTarget = packed & 32767;
            npc.nextRotateTime = -1684503157 * Client2.currentTick + -1684503157 * npc.rotationTarget + -1684503157 * npc.rotationSpeed;
         }

         if((flags & 4096) != 0) {
            npc.forceStartX = reader.readLong(1080678389);
            npc.forceStartZ = reader.readByte();
            npc.forceEndX = reader.readByte();
            npc.forceEndZ = reader.readByteSubtract(-17);
            npc.forceStartCycle = reader.readUnsignedShort() + Client2.currentTick;
            npc.forceEndCycle = reader.readUnsignedShort() + Client2.currentTick;
            npc.stepCount = reader.readUnsignedShort();
            // While moving is set, the coordinates are offset by spawnTicks/spawnDelay and set
            // lockType 0. Otherwise they are relative to the first path offset and set lockType 1. Either way the path
            // restarts at step 0.
            if(npc.moving) {
               npc.forceStartX += npc.spawnTicks;
               npc.forceStartZ += npc.spawnDelay;
               npc.forceEndX += npc.spawnTicks;
               npc.forceEndZ += npc.spawnDelay;
               npc.lockType = 0;
            } else {
               npc.forceStartX += npc.pathX[0];
               npc.forceStartZ += npc.pathZ[0];
               npc.forceEndX += npc.pathX[0];
               npc.forceEndZ += npc.pathZ[0];
               npc.lockType = 1;
            }

            npc.pathIndex = 0;
         }

         if((flags & 128) != 0) {
            // This stored byte becomes the fallback mode for the movement step at the end when bit
            // 2048 was not sent.
            ConnectionBuffers.byteBuffer[index] = reader.readStatus(44745097);
         }

         if((flags & 16384) != 0) {
            // The count is checked against the bytes left before three arrays of that size are
            // allocated. Each entry then reads a nullable smart id, a layer byte and a
            // little-endian short value.
            int count = checkCount(reader, reader.readUnsignedByte());
            int[] ids = new int[count];
            int[] layers = new int[count];
            int[] values = new int[count];

            for(int n = 0; n < count; ++n) {
               ids[n] = reader.readSmartNullable(1235052657);
               layers[n] = reader.readUnsignedByteOffset(-1014855659);
               values[n] = reader.readUnsignedShortOffsetLE(1478539457);
            }

            SkinLoader.loadSkins(npc, ids, layers, values, 1644064563);
         }

         if((flags & 32) != 0) {
            // Both the array size and the loop take their slot count from buildToggleStates, and each slot
            // reads one short.
            int[] values = new int[StateHelper.buildToggleStates((byte)-10).length];

            for(int n = 0; n < StateHelper.buildToggleStates((byte)0).length; ++n) {
               values[n] = reader.readSmartNullable(1235052657);
            }

            // The trailing byte is read only after every slot value, since values is filled before
            // this call.
            GameStateController.setTargetPath(npc, values, reader.readUnsignedByte(), false, (byte)-1);
         }

         if((flags & 512) != 0) {
            int hiddenFlag = reader.readUnsignedByte();
            // hidden is true only for a byte of 1.
            npc.hidden = hiddenFlag == 1;
         }

         if((flags & 1048576) != 0) {
            int count = checkCount(reader, reader.readUnsignedByte());
            int[] ids = new int[count];
            int[] values = new int[count];

            for(int n = 0; n < count; ++n) {
               int id = reader.readUnsignedShort();
               // both top bits set: the id continues in a second short
               if(49152 == (id & '\uc000')) {
                  // For example the shorts 0xC001 and then 0x0002 give the id 0xC0010002. A first
                  // short of 0x8001 has only one top bit set and stays 32769.
                  ids[n] = id << 16 | reader.readUnsignedShortOffsetLE(1478539457);
               } else {
                  ids[n] = id;
               }

               values[n] = reader.readUnsignedShort();
            }

            npc.setPartDirections(ids, values, -305715436);
         }

         if((flags & 65536) != 0) {
            // The count byte is taken straight from the backing array: the position is advanced by
            // one by hand and the value is masked to 0 to 255. The entries are added on top of
            // what the cache already holds.
            byte[] data = reader.buffer;
            int position = reader.position;
            reader.position = position + 1;
            int count = data[position] & 255;

            for(int n = 0; n < count; ++n) {
               int key = reader.readUnsignedShortLE((byte)117);
               int value = reader.readInt(-15);
               npc.cache.put(key, value, (byte)1);
            }
         }

         if((flags & 256) != 0) {
            String message = reader.readCString(-1807701355);
            // Only the local player's own messages add a record, but every NPC still speaks.
            if(npc == Client2.localPlayer) {
               CachedArchive.appendRecord(2, 0, npc.getName(true, -1880046656), npc.getDisplayName(false, (byte)-103), npc.name, message, -588173673);
            }

            npc.speak(message, 0, 0, -1278251821);
         }

         if((flags & 2097152) != 0) {
            npc.hitTick = reader.readByte();
            npc.hitType = reader.readLong(981809760);
            npc.hitAmount = reader.readByteSubtract(-7);
            npc.tintAmount = (byte)reader.readNegUnsignedByte((short)-10460);
            // Both tint times are absolute ticks, each the current tick plus an unsigned short
            // offset.
            npc.tintStart = Client2.currentTick + reader.readUnsignedShort();
            npc.tintEnd = Client2.currentTick + reader.readUnsignedShort();
         }

         if((flags & 524288) != 0) {
            // Unlike bit 65536, this section empties the cache first and reads each key and value
            // with different encodings.
            npc.cache.clearCache((byte)-63);
            byte[] data = reader.buffer;
            int position = reader.position;
            reader.position = position + 1;
            int count = data[position] & 255;

            for(int n = 0; n < count; ++n) {
               int key = reader.readUnsignedShortOffset(-722350822);
               int value = reader.readIntMixed3(1512777839);
               npc.cache.put(key, value, (byte)1);
            }
         }

         // This runs after all sections, so a status byte from bit 128 in this same update is
         // already in byteBuffer. Mode 127 calls snapTo and skips updateLinks.
         if(npc.moving) {
            if(mode == 127) {
               npc.snapTo(npc.spawnTicks, npc.spawnDelay, -2047021901);
            } else {
               byte appliedMode;
               if(BlendMode2.UNSET.value != mode) {
                  appliedMode = mode;
               } else {
                  appliedMode = ConnectionBuffers.byteBuffer[index];
               }

               DisplayMode2.updateLinks(npc, appliedMode, 1037382874);
               npc.setPosition(npc.spawnTicks, npc.spawnDelay, appliedMode, -2128158189);
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12053) + ')');
      }
   }

   /**
    * Returns count unchanged when it lies between 0 and the number of bytes left after position.
    * For example, with a 100-byte buffer at position 98, a count of 5 exceeds the 2 bytes left and
    * throws an IllegalStateException whose message is "5".
    */
   private static int checkCount(BitReader reader, int count) {
      // every entry takes at least one byte of the remaining buffer
      if(count < 0 || count > reader.buffer.length - reader.position) {
         throw new IllegalStateException(String.valueOf(count));
      }

      return count;
   }

   static final void pushLoadFlag(ScriptVm vm, int i) {
      try {
         // Pushes 1 while paintPending is set and 0 otherwise, then advances intSp past the new
         // value.
         vm.intStack[vm.intSp++] = ProgressRenderer.paintPending?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12448) + ')');
      }
   }

   static {
      defaultDepth = 3;
      kindOne = 1;
      kindTwo = 2;
   }
}
