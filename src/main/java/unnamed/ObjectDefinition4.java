/*
 * Holds one definition decoded from an opcode stream and answers queries about it. decodeFields
 * reads opcodes until a zero byte and hands each to readField, which fills the fields. The
 * constructor's defaults remain for any opcode that never appears. computeBounds then folds
 * boundsPairs into min/max extents. checkVisible tests values from a ValueMapper against the
 * decoded bounds and walkMap. The two resolve methods build sprites from the owner's archive and
 * cache them in the owner's sprite table. The static methods are separate helpers, most of which
 * work on a ScriptVm's stacks.
 */
package unnamed;

public class ObjectDefinition4 {
   ResourceStore owner;
   public byte[] payload;
   /**
    * Five slots, filled by opcodes 10 to 14.
    */
   public String[] options;
   public int mainModel;
   public boolean visibleFlag;
   public int width;
   public int height;
   public int offset;
   public int cullDist;
   public int animId = -1;
   public static int typeTwo = 2;
   public int priority;
   public int ambientBlend;
   public String displayName;
   int spriteA;
   public boolean interactable;
   public String modelName;
   public int maxPX;
   int spriteId;
   /**
    * Inclusive range tested by checkVisible; both stay 0 unless opcode 9 sets them.
    */
   int minBound;
   int maxBound;
   int xIndex;
   int yIndex;
   public int extraIndex;
   int spriteMaxSlot;
   int spriteB;
   public int rotation;
   /**
    * Interleaved pairs from opcode 15; computeBounds reads even indices as x and odd indices as y.
    */
   public int[] boundsPairs;
   public int minPX;
   public int minPY;
   public int zoneId;
   public int maxPY;
   public int extraValue;
   public static int ROUTE_ZERO = 0;
   public boolean solidFlag;
   /**
    * Created by the first opcode 249; while it is null both param getters return their defaults.
    */
   NodeHashTable2 paramMap;
   public int modelScale;
   public int modelScaleB;
   public int[] animFrames;
   int spriteMin;
   public boolean enabled;
   public int categoryId;
   /**
    * Lookup used by checkVisible. Slots 0 to lastIndex come from opcode 26 or 27, and the final
    * slot holds the fallback, which is -1 when absent.
    */
   private int[] walkMap;
   public static int TRUE_VALUE = 1;

   final void decodeFields(PacketBuffer buf, int unused) {
      try {
         while(true) {
            // Opcode 0 ends the loop. readField must consume exactly its operands so that the next
            // byte read here is the next opcode.
            int opcode = buf.readUnsignedByte();
            if(opcode == 0) {
               break;
            }

            this.readField(buf, opcode, (short)3170);
         }

      } catch (RuntimeException e) {
         // Runtime failures are rethrown wrapped, with a message taken from StringTable.
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7807) + ')');
      }
   }

   private final void readField(PacketBuffer buf, int opcode, short unused) {
      try {
         // Each opcode reads a fixed layout. An opcode matched by no branch below reads nothing,
         // so decodeFields takes the following byte as the next opcode.
         if(1 == opcode) {
            this.animId = buf.readSmartNullable(1235052657);
         } else if(opcode == 2) {
            this.mainModel = buf.readSmartNullable(1235052657);
         } else if(3 == opcode) {
            this.modelName = buf.readCString(-730966089);
         } else if(4 == opcode) {
            this.width = buf.readMedium((byte)-65);
         } else if(5 == opcode) {
            this.height = buf.readMedium((byte)-42);
         } else if(opcode == 6) {
            this.offset = buf.readUnsignedByte();
         } else if(7 == opcode) {
            int flags = buf.readUnsignedByte();
            // Bit 0 clear turns solidFlag off and bit 1 set turns visibleFlag on; neither branch
            // restores a default. Example: flags 3 keeps solid and makes it visible, while flags 0
            // makes it non-solid and leaves it invisible.
            if((flags & 1) == 0) {
               this.solidFlag = false;
            }

            if((flags & 2) == 2) {
               this.visibleFlag = true;
            }
         } else if(8 == opcode) {
            this.interactable = buf.readUnsignedByte() == 1;
         } else if(9 == opcode) {
            this.xIndex = buf.readUnsignedShort();
            // 65535 is read as "none" and stored as -1, the value checkVisible tests for.
            if(65535 == this.xIndex) {
               this.xIndex = -1;
            }

            this.yIndex = buf.readUnsignedShort();
            if(this.yIndex == 65535) {
               this.yIndex = -1;
            }

            this.minBound = buf.readInt(-62);
            this.maxBound = buf.readInt(-20);
         } else if(opcode >= 10 && opcode <= 14) {
            // Opcodes 10 to 14 map to option indices 0 to 4.
            this.options[opcode - 10] = buf.readCString(-1381247713);
         } else if(opcode == 15) {
            // count sizes both boundsPairs (two shorts per entry) and payload (one byte per
            // entry); animFrames has its own count byte. Example: count 3 reads 6 shorts, an int,
            // a frame count with that many ints, then 3 bytes.
            int count = buf.readUnsignedByte();
            this.boundsPairs = new int[count * 2];

            int i;
            for(i = 0; i < 2 * count; ++i) {
               this.boundsPairs[i] = buf.readShort(1914193224);
            }

            this.extraValue = buf.readInt(-21);
            this.animFrames = new int[buf.readUnsignedByte()];

            for(i = 0; i < this.animFrames.length; ++i) {
               this.animFrames[i] = buf.readInt(10);
            }

            this.payload = new byte[count];

            for(i = 0; i < count; ++i) {
               this.payload[i] = buf.readByte();
            }
         } else if(opcode == 16) {
            this.enabled = false;
         } else if(17 == opcode) {
            this.displayName = buf.readCString(-136783420);
         } else if(18 == opcode) {
            this.spriteId = buf.readSmartNullable(1235052657);
         } else if(19 == opcode) {
            this.categoryId = buf.readUnsignedShort();
         } else if(20 == opcode) {
            this.spriteB = buf.readUnsignedShort();
            if(this.spriteB == 65535) {
               this.spriteB = -1;
            }

            this.spriteA = buf.readUnsignedShort();
            if(this.spriteA == 65535) {
               this.spriteA = -1;
            }

            this.spriteMin = buf.readInt(28);
            this.spriteMaxSlot = buf.readInt(99);
         } else if(opcode == 21) {
            this.rotation = buf.readInt(-43);
         } else if(22 == opcode) {
            this.priority = buf.readInt(-10);
         } else if(opcode == 23) {
            this.zoneId = buf.readUnsignedByte();
            this.extraIndex = buf.readUnsignedByte();
            this.ambientBlend = buf.readUnsignedByte();
         } else if(opcode == 24) {
            this.modelScale = buf.readShort(2027309656);
            this.modelScaleB = buf.readShort(1532524522);
         } else if(opcode == 25) {
            // Opcodes 25, 28, 29 and 30 read their operand only to skip past it.
            buf.readSmartNullable(0);
         } else if(opcode != 26 && opcode != 27) {
            if(opcode == 28) {
               buf.readUnsignedByte();
            } else if(opcode != 29 && opcode != 30) {
               if(opcode == 249) {
                  int count = buf.readUnsignedByte();
                  // Only the first 249 creates the map; later 249 opcodes add into the same map.
                  if(this.paramMap == null) {
                     int capacity = BufferPool.nextPowerOfTwo(count, (byte)16);
                     this.paramMap = new NodeHashTable2(capacity);
                  }

                  for(int i = 0; i < count; ++i) {
                     // Each entry is a type byte (1 means string), a readMedium key, then either a
                     // C string or an int.
                     boolean isString = buf.readUnsignedByte() == 1;
                     int key = buf.readMedium((byte)-26);
                     CacheNode param;
                     if(isString) {
                        param = new ConstantValue(buf.readCString(-826702559));
                     } else {
                        param = new IntNode(buf.readInt(97));
                     }

                     this.paramMap.put(param, key);
                  }
               }
            } else {
               buf.readUnsignedByte();
            }
         } else {
            // Opcodes 26 and 27 share this layout. Only 27 carries a fallback short, so for 26 the
            // fallback stays -1.
            this.xIndex = buf.readUnsignedShort();
            if(65535 == this.xIndex) {
               this.xIndex = -1;
            }

            this.yIndex = buf.readUnsignedShort();
            if(this.yIndex == 65535) {
               this.yIndex = -1;
            }

            int fallback = -1;
            if(opcode == 27) {
               fallback = buf.readUnsignedShort();
               if(65535 == fallback) {
                  fallback = -1;
               }
            }

            // The byte is the last index, not a count. Example: lastIndex 2 reads three entries
            // into a four-slot array, and slot 3 gets the fallback.
            int lastIndex = buf.readUnsignedByte();
            this.walkMap = new int[lastIndex + 2];

            for(int i = 0; i <= lastIndex; ++i) {
               this.walkMap[i] = buf.readUnsignedShort();
               if(this.walkMap[i] == 65535) {
                  this.walkMap[i] = -1;
               }
            }

            this.walkMap[lastIndex + 1] = fallback;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7813) + ')');
      }
   }

   final void computeBounds(int unused) {
      try {
         if(this.boundsPairs != null) {
            // Extremes start at the constructor's MAX/MIN values and are never reset here, so a
            // second call can only widen them; with no pairs they keep those values. Example:
            // pairs {3,-2,-1,5} give minPX -1, maxPX 3, minPY -2, maxPY 5.
            for(int i = 0; i < this.boundsPairs.length; i += 2) {
               if(this.boundsPairs[i] < this.minPX) {
                  this.minPX = this.boundsPairs[i];
               }
               if(this.boundsPairs[i] > this.maxPX) {
                  this.maxPX = this.boundsPairs[i];
               }

               if(this.boundsPairs[i + 1] < this.minPY) {
                  this.minPY = this.boundsPairs[i + 1];
               }
               if(this.boundsPairs[1 + i] > this.maxPY) {
                  this.maxPY = this.boundsPairs[1 + i];
               }
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7801) + ')');
      }
   }

   public final boolean checkVisible(ValueMapper mapper, int unused) {
      try {
         int value;
         // yIndex takes precedence over xIndex. If neither is set the method returns true at once,
         // which also skips the sprite range test further down.
         if(-1 != this.yIndex) {
            value = mapper.inverse(this.yIndex, (byte)44);
         } else {
            if(-1 == this.xIndex) {
               return true;
            }

            value = mapper.forward(this.xIndex, (byte)24);
         }

         if(this.walkMap == null) {
            // Without a walkMap, the mapped value must lie in minBound..maxBound inclusive.
            if(value < this.minBound || value > this.maxBound) {
               return false;
            }
         } else {
            // A value outside the read entries falls back to the last slot. It is rejected when
            // that slot is -1, or when both bounds are set and the value lies outside them.
            // Example: with length 4, value 7 checks slot 3, while value 1 checks slot 1.
            if(value < 0 || value >= this.walkMap.length - 1) {
               if(-1 == this.walkMap[this.walkMap.length - 1]) {
                  return false;
               }

               if(-1 != this.minBound && -1 != this.maxBound && (value < this.minBound || value > this.maxBound)) {
                  return false;
               }

               value = this.walkMap.length - 1;
            }

            // -1 in the chosen slot means not visible.
            if(-1 == this.walkMap[value]) {
               return false;
            }
         }

         // The second test has the same shape: spriteA wins over spriteB, true is returned if
         // neither is set, otherwise the mapped value must lie within spriteMin..spriteMaxSlot.
         if(this.spriteA != -1) {
            value = mapper.inverse(this.spriteA, (byte)17);
         } else {
            if(-1 == this.spriteB) {
               return true;
            }

            value = mapper.forward(this.spriteB, (byte)72);
         }

         if(value < this.spriteMin || value > this.spriteMaxSlot) {
            return false;
         } else {
            return true;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7789) + ')');
      }
   }

   public final SpriteRenderer resolveModel(RasterContext ctx, boolean useMainModel, int unused) {
      try {
         int modelId = useMainModel?this.mainModel:this.animId;
         // cache key: model id with the context slot in the top bits
         int key = modelId | ctx.slotIndex << 29;
         // Example: modelId 100 in slot 1 gives key 100 | 1<<29 = 536871012, so each context slot
         // caches its own copy.
         SpriteRenderer model = (SpriteRenderer)this.owner.sprites.get((long)key);
         if(model != null) {
            return model;
         } else if(!this.owner.spriteArchive.hasChildFile(modelId, -457216440)) {
            return null;
         } else {
            Sprite raw = Sprite.loadFirstFromGroup(this.owner.spriteArchive, modelId, 0);
            // A failed load is not cached, so a later call tries again.
            if(raw != null) {
               model = ctx.createImageFromIndexed(raw, true);
               this.owner.sprites.put(model, key);
            }

            return model;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15364) + ')');
      }
   }

   /**
    * -1 marks unset ids, indices and sprite slots, as tested by checkVisible. The extremes start
    * at opposite limits so the first pair computeBounds sees replaces them.
    */
   ObjectDefinition4() {
      this.mainModel = -1;
      this.height = -1;
      this.offset = 0;
      this.solidFlag = true;
      this.visibleFlag = false;
      this.interactable = true;
      this.options = new String[5];
      this.spriteId = -1;
      this.xIndex = -1;
      this.yIndex = -1;
      this.walkMap = null;
      this.spriteB = -1;
      this.spriteA = -1;
      this.minPX = Integer.MAX_VALUE;
      this.minPY = Integer.MAX_VALUE;
      this.maxPX = Integer.MIN_VALUE;
      this.maxPY = Integer.MIN_VALUE;
      this.zoneId = -1;
      this.extraIndex = -1;
      this.ambientBlend = -1;
      this.enabled = true;
      this.categoryId = -1;
   }

   public final String getParamString(int key, String defaultValue, byte unused) {
      try {
         if(this.paramMap == null) {
            return defaultValue;
         } else {
            // The cast needs the key to have been stored as a string entry (type byte 1). An int
            // entry makes it throw, and the catch rewraps that failure.
            ConstantValue v = (ConstantValue)this.paramMap.find((long)key);
            if(v == null) {
               return defaultValue;
            } else {
               return (String)v.value;
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22367) + ')');
      }
   }

   public final SpriteRenderer resolveDefaultModel(RasterContext ctx, int unused) {
      try {
         // cache key: sprite id with a 0x20000 marker and the context slot in the top bits
         int key = this.spriteId | 0x20000 | ctx.slotIndex << 29;
         // The 0x20000 bit keeps these keys apart from resolveModel's keys for ids below 0x20000.
         SpriteRenderer model = (SpriteRenderer)this.owner.sprites.get((long)key);
         if(model != null) {
            return model;
         } else {
            this.owner.spriteArchive.hasChildFile(this.spriteId, -457216440);
            Sprite tex = Sprite.loadFirstFromGroup(this.owner.spriteArchive, this.spriteId, 0);
            // A null sprite leaves model null and caches nothing, so later calls retry the load.
            if(tex != null) {
               model = ctx.createImageFromIndexed(tex, true);
               this.owner.sprites.put(model, this.spriteId | 0x20000 | ctx.slotIndex << 29);
            }

            return model;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15418) + ')');
      }
   }

   public final int getParamInt(int key, int defaultValue, int unused) {
      try {
         if(this.paramMap == null) {
            return defaultValue;
         } else {
            // Mirrors getParamString: an entry stored as a string makes this cast throw.
            IntNode node = (IntNode)this.paramMap.find((long)key);
            if(node == null) {
               return defaultValue;
            } else {
               return node.value;
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22361) + ')');
      }
   }

   static final void dispatchCall5(ScriptVm frame, byte unused) {
      try {
         // Pops five ints at once and passes them to SoundPlayer.play in push order, with false
         // inserted before the last one.
         frame.intSp -= 5;
         SoundPlayer.play(frame.intStack[frame.intSp], frame.intStack[frame.intSp + 1], frame.intStack[2 + frame.intSp], frame.intStack[3 + frame.intSp], false, frame.intStack[frame.intSp + 4], 2026903657);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16389) + ')');
      }
   }

   static final void pushAttribute(ScriptVm frame, byte unused) {
      try {
         int idx = frame.intStack[--frame.intSp];
         // The result overwrites the popped index's slot, so stack depth is unchanged.
         frame.intStack[frame.intSp++] = AudioConfig.loader.get(idx, 614874976).value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22089) + ')');
      }
   }

   public static final DisplayMode2 findBySlotId(int index, byte unused) {
      try {
         DisplayMode2[] sources = ModelCache5.allSources((byte)75);

         // Linear scan: the first source with a matching index wins, and null means none matched.
         for(int i = 0; i < sources.length; ++i) {
            DisplayMode2 source = sources[i];
            if(source.index == index) {
               return source;
            }
         }

         return null;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7813) + ')');
      }
   }

   public static final int getLoadedCount(long time) {
      try {
         // The time is set before field 1 of the local calendar is read.
         SimpleLevel.setSystemTime(time);
         return Calendars.localCalendar.get(1);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22221) + ')');
      }
   }

   static final void resetTimers(int mode, byte unused) {
      try {
         ConfigDefinition.currentMode = mode;
         GameState.focusIndex = -1;
         GameState.activeMode = -1;
         ClearHelper.clear(65536);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13440) + ')');
      }
   }

   static final void storeShortOp(ScriptVm frame, byte unused) {
      try {
         frame.intSp -= 2;
         // Pops a slot index (pushed first) and a colour (on top), and stores the rgbToHsl result
         // cast to short. It then invalidates and rebuilds the platform, clears the transient
         // cache and marks regions dirty, in that order.
         Dispatcher4.lookupTable[frame.intStack[frame.intSp]] = (short)Connector.rgbToHsl(frame.intStack[frame.intSp + 1], (byte)-118);
         RenderHost.platform.invalidate((byte)-85);
         RenderHost.platform.rebuild(-1524552538);
         ProfileStore.sharedCache.clearTransient((byte)14);
         ScriptOpcodes5.markAllRegionsDirty(658986741);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19064) + ')');
      }
   }

   static final void pushInventoryField(ScriptVm frame, byte unused) {
      try {
         int idx = frame.intStack[--frame.intSp];
         // The name goes onto the object stack, not the int stack.
         frame.objectStack[frame.objectSp++] = RenderHost.platform.getDefinition(idx).name;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16841) + ')');
      }
   }
}
