/*
 * Holds one model group definition decoded from tagged opcodes and builds it into a Model2 from
 * files in source.indexFile. readBody fills modelIds, the five slotIds and two key-to-value remap
 * tables. isLoaded and isReady check that the needed files are present. buildModel merges the
 * modelIds parts and buildFallback merges the slot parts, and both apply the same color and
 * texture remaps. Every access to indexFile is synchronized on it, and the static methods pop and
 * push values on a ScriptVm or reset shared state.
 */
package unnamed;

public class ModelGroupDef {

   public static int[] defaults;
   public static int[] ids = new int[]{7, 8, 9, 10, 11, 12, 13, 15};
   int[] modelIds;
   short[] keysA;
   short[] valuesA;
   short[] keysB;
   short[] valuesB;
   /**
    * An entry of -1 marks an unused slot, and isReady and buildFallback skip such slots.
    */
   int[] slotIds = new int[]{-1, -1, -1, -1, -1};
   SpriteLoader source;
   static int counter = 0;

   /**
    * Reading ends only at opcode 0, and readTag consumes no payload for opcodes it does not
    * handle.
    */
   final void readBody(PacketBuffer buffer, int dummy) {
      try {
         while(true) {
            int opcode = buffer.readUnsignedByte();
            if(opcode == 0) {
               return;
            }

            this.readTag(buffer, opcode, (byte)2);
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19873) + ')');
      }
   }

   private final void readTag(PacketBuffer buffer, int opcode, byte marker) {
      try {
         if(opcode == 1) {
            // Opcode 1 carries one byte, which is read and discarded.
            buffer.readUnsignedByte();
         } else if(opcode == 2) {
            int count = buffer.readUnsignedByte();
            // The count is one unsigned byte, so there are at most 255 model ids, and a second
            // opcode 2 replaces the array.
            this.modelIds = new int[count];

            for(int index = 0; index < count; ++index) {
               this.modelIds[index] = buffer.readSmartNullable(1235052657);
            }

         } else if(3 == opcode) {
            // Opcode 3 has no payload.
            if(marker == 2) {
               return;
            }

         } else if(40 == opcode) {
            int count = buffer.readUnsignedByte();
            this.keysA = new short[count];
            // keysA[i] pairs with valuesA[i], and both builders pass each pair to remapFaceColor.
            // Values are read unsigned and then narrowed to short, so 65535 becomes -1.
            this.valuesA = new short[count];

            for(int index = 0; index < count; ++index) {
               this.keysA[index] = (short)buffer.readUnsignedShort();
               this.valuesA[index] = (short)buffer.readUnsignedShort();
            }

         } else if(opcode == 41) {
            int count = buffer.readUnsignedByte();
            this.keysB = new short[count];
            // These use the same pairing as opcode 40, but the pairs are applied with
            // remapFaceTexture.
            this.valuesB = new short[count];

            for(int index = 0; index < count; ++index) {
               this.keysB[index] = (short)buffer.readUnsignedShort();
               this.valuesB[index] = (short)buffer.readUnsignedShort();
            }

         } else {
            if(opcode >= 60 && opcode < 70) {
               // The slot is the opcode minus 60; for example, opcode 62 fills slotIds[2].
               this.slotIds[opcode - 60] = buffer.readSmartNullable(1235052657);
            }

         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19879) + ')');
      }
   }

   public final Model2 buildModel(byte dummy) {
      try {
         // With no model ids there is nothing to build, so null is returned.
         if(this.modelIds == null) {
            return null;
         } else {
            Model2[] parts = new Model2[this.modelIds.length];
            synchronized(this.source.indexFile) {
               for(int index = 0; index < this.modelIds.length; ++index) {
                  parts[index] = Model2.load(this.source.indexFile, this.modelIds[index], 0);
               }
            }

            for(int index = 0; index < this.modelIds.length; ++index) {
               // Parts whose version is below 13 are passed to shiftCoordinates(2) before merging.
               if(parts[index].version < 13) {
                  parts[index].shiftCoordinates(2);
               }
            }

            Model2 model;
            // A single part is used as it is, without a merge; with several parts, the Model2
            // constructor combines all of them.
            if(1 == parts.length) {
               model = parts[0];
            } else {
               model = new Model2(parts, parts.length);
            }

            // Only the single-part branch can reach here with null, when its loaded part is null.
            if(model == null) {
               return null;
            } else {
               // Remaps run after merging, so they apply to the faces of every part.
               if(this.keysA != null) {
                  for(int index = 0; index < this.keysA.length; ++index) {
                     model.remapFaceColor(this.keysA[index], this.valuesA[index]);
                  }
               }

               if(this.keysB != null) {
                  for(int index = 0; index < this.keysB.length; ++index) {
                     model.remapFaceTexture(this.keysB[index], this.valuesB[index]);
                  }
               }

               return model;
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16044) + ')');
      }
   }

   public final boolean isReady(int dummy) {
      try {
         boolean ready = true;
         synchronized(this.source.indexFile) {
            for(int slot = 0; slot < 5; ++slot) {
               // Every slot is checked without stopping early, and ready becomes false if the file
               // of any used slot is missing.
               if(-1 != this.slotIds[slot] && !this.source.indexFile.hasFile(this.slotIds[slot], 0)) {
                  ready = false;
               }
            }
         }

         return ready;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16002) + ')');
      }
   }

   public final Model2 buildFallback(int dummy) {
      try {
         Model2[] parts = new Model2[5];
         int count = 0;
         synchronized(this.source.indexFile) {
            for(int slot = 0; slot < 5; ++slot) {
               if(this.slotIds[slot] != -1) {
                  // Used slots are packed to the front of parts, so count is the number of loaded
                  // parts handed to Model2.
                  parts[count++] = Model2.load(this.source.indexFile, this.slotIds[slot], 0);
               }
            }
         }

         for(int slot = 0; slot < 5; ++slot) {
            if(parts[slot] != null && parts[slot].version < 13) {
               parts[slot].shiftCoordinates(2);
            }
         }

         Model2 model = new Model2(parts, count);
         if(this.keysA != null) {
            for(int index = 0; index < this.keysA.length; ++index) {
               model.remapFaceColor(this.keysA[index], this.valuesA[index]);
            }
         }

         if(this.keysB != null) {
            for(int index = 0; index < this.keysB.length; ++index) {
               model.remapFaceTexture(this.keysB[index], this.valuesB[index]);
            }
         }

         return model;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16008) + ')');
      }
   }

   ModelGroupDef() {}

   public final boolean isLoaded(int dummy) {
      try {
         if(this.modelIds == null) {
            // With no model ids there is nothing to wait for, so this reports true.
            return true;
         } else {
            boolean loaded = true;
            synchronized(this.source.indexFile) {
               for(int index = 0; index < this.modelIds.length; ++index) {
                  if(!this.source.indexFile.hasFile(this.modelIds[index], 0)) {
                     loaded = false;
                  }
               }
            }

            return loaded;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16038) + ')');
      }
   }

   static {
      // values[0] keeps the array default of 0.
      int[] values = new int[8];
      values[1] = 1;
      values[2] = 2;
      values[3] = 3;
      values[4] = 4;
      values[5] = 5;
      values[6] = 6;
      values[7] = 14;
      defaults = values;
   }

   static final void applyStack(ScriptVm vm, int dummy) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         // The upper 16 bits of the popped id select the sharedSlots entry; for example,
         // 0x00050003 selects entry 5.
         ComponentOps.pushNamed(ScriptOps6.lookupComponent(componentId, (byte)36), ModelCache6.sharedSlots[componentId >> 16], vm, (byte)-37);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11364) + ')');
      }
   }

   static final void pushNameOf(ScriptVm vm, byte dummy) {
      try {
         int interfaceId = vm.intStack[--vm.intSp];
         if(ModelCache6.sharedSlots[interfaceId] == null) {
            // An empty string is pushed when the slot is missing or when the owner name of its
            // first baseArray entry is null.
            vm.objectStack[vm.objectSp++] = "";
         } else {
            String label = ModelCache6.sharedSlots[interfaceId].baseArray[0].ownerName;
            if(label == null) {
               vm.objectStack[vm.objectSp++] = "";
            } else {
               // 58 is the character code of ':', so only the part before the first colon is
               // pushed. For example, "abc:def" gives "abc".
               int colon = label.indexOf(58);
               vm.objectStack[vm.objectSp++] = colon < 0 ? label : label.substring(0, colon);
            }
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10453) + ')');
      }
   }

   static final void flushCache(byte dummy) {
      try {
         synchronized(MiscUtil.cache) {
            // Synchronizing on the shared cache keeps eviction from running during other blocks
            // that lock the same object.
            MiscUtil.cache.evictUnused();
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16002) + ')');
      }
   }

   public static final void resetState(int dummy) {
      try {
         NameTable.primary.lock(-1793011066);
         NameTable.secondary.lock(-437755640);
         NameTable.timestamp = -1L;
         NameTable.pending = true;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16038) + ')');
      }
   }
}
