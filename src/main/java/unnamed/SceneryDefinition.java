/*
 * Decodes a scenery definition from an opcode stream and derives lighting values from it.
 * decodeAll reads opcodes until it meets a 0 and hands each one to decodeOpcode, which fills the
 * type, offsets, shade mode, divisor, ambient and three flags. finishDecode must run afterwards to
 * turn those into tileIndex, lightLevel and scaledLength. The static fields hold shared caches,
 * and the static helpers serve the script VM by popping arguments from its int stack and pushing
 * results.
 */
package unnamed;

public class SceneryDefinition {
   public int lightLevel;
   int type;
   public int ambient;
   boolean mirrored;
   public static NodeHashTable2 modelCache;
   public static SceneryDefinition[] cache;
   public int colorA;
   public int divisor;
   public int faceFlag;
   public int offsetX;
   public int offsetY;
   public long scaledLength;
   public int offsetZ;
   static int lastFrame;
   public static int flagOne;
   static int maxLevel;
   static NodeCache textureCache;
   static int sizeX;
   public static int defaultLevel;
   static int sizeZ;
   static int modeA;
   public static int minLevel;
   public static int defaultFlag;
   public static int modeB;
   public int shadeMode;
   public int tileIndex;
   public int shadowFlag;

   /**
    * Ends only when a 0 opcode is read. Every other byte is treated as an opcode and dispatched.
    */
   final void decodeAll(PacketBuffer buffer, int i) {
      try {
         while(true) {
            int opcode = buffer.readUnsignedByte();
            if(opcode == 0) {
               return;
            }

            this.decodeOpcode(buffer, opcode, 1980463854);
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16164) + ')');
      }
   }

   private final void decodeOpcode(PacketBuffer buffer, int opcode, int i) {
      try {
         // Opcodes not listed here consume no bytes. Opcodes 8, 9 and 10 set a flag without
         // reading anything, and opcode 2 reads a byte and drops it.
         if(1 == opcode) {
            this.type = buffer.readUnsignedShort();
         } else if(2 == opcode) {
            buffer.readUnsignedByte();
         } else if(opcode == 3) {
            this.offsetX = buffer.readInt(-21);
            this.offsetY = buffer.readInt(12);
            this.offsetZ = buffer.readInt(61);
         } else if(4 == opcode) {
            this.shadeMode = buffer.readUnsignedByte();
            this.divisor = buffer.readInt(6);
         } else if(6 == opcode) {
            this.ambient = buffer.readUnsignedByte();
         } else if(opcode == 8) {
            this.shadowFlag = 1;
         } else if(9 == opcode) {
            this.faceFlag = 1;
         } else if(opcode == 10) {
            this.mirrored = true;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16158) + ')');
      }
   }

   final void finishDecode(int i) {
      try {
         // For example, type 2 reads cosine16 at index 16.
         this.tileIndex = TrigTable.cosine16[this.type << 3];
         // The offsets are widened to long so their squares and their sum cannot overflow int.
         // Offsets 3, 4 and 0 give a root of 5 before scaling.
         long dx = this.offsetX;
         long dy = this.offsetY;
         long dz = this.offsetZ;
         this.lightLevel = (int)Math.sqrt(dx * dx + dy * dy + dz * dz) * -1363693449;
         // A zero divisor becomes 1 so the divisions below cannot throw.
         if(this.divisor == 0) {
            this.divisor = 1;
         }

         if(this.shadeMode == 0) {
            this.scaledLength = 2147483647L;
         } else if(this.shadeMode == 1) {
            // The product and quotient are computed in int and only then widened. Shade modes
            // outside 0 to 2 leave scaledLength as it was.
            this.scaledLength = -1570158024 * this.lightLevel / this.divisor;
            this.scaledLength *= this.scaledLength;
         } else if(this.shadeMode == 2) {
            this.scaledLength = -1570158024 * this.lightLevel / this.divisor;
         }

         // The sign flip comes after scaledLength is set, so the stored length does not depend on
         // mirroring.
         if(this.mirrored) {
            this.lightLevel *= -1;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16170) + ')');
      }
   }

   SceneryDefinition() {
      this.shadowFlag = 0;
      this.faceFlag = 0;
      this.mirrored = false;
   }

   static final void pushLength(ScriptVm vm, int i) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte)2);
         // Pushes the id of the component found for the popped id.
         vm.intStack[vm.intSp++] = component.id;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16554) + ')');
      }
   }

   static final void pushNameTable(ScriptVm vm, int i) {
      try {
         int slot = vm.intStack[--vm.intSp];
         // Both branches push exactly two objects, using empty strings for an out-of-range slot or
         // a null value, so callers can pop a pair in either case.
         if(Client2.nameCount != 0 && slot < Client2.nameLimit) {
            vm.objectStack[vm.objectSp++] = Client2.nameKeys[slot];
            if(Client2.nameValues[slot] != null) {
               vm.objectStack[vm.objectSp++] = Client2.nameValues[slot];
            } else {
               vm.objectStack[vm.objectSp++] = "";
            }
         } else {
            vm.objectStack[vm.objectSp++] = "";
            vm.objectStack[vm.objectSp++] = "";
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12757) + ')');
      }
   }

   static final void pushLocale(ScriptVm vm, int i) {
      try {
         int key = vm.intStack[--vm.intSp];
         vm.intStack[vm.intSp++] = IntState.owner2.owner.computeMode(key, 1352882135);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13913) + ')');
      }
   }

   public static final int getRenderMode(byte b) {
      try {
         // Returns 3 only when debug is on and a window exists. Otherwise it returns 2 when the
         // last window mode set was 2 or more, and 1 otherwise.
         if(DebugFlags.enabled && AppWindow.window != null) {
            return 3;
         } else {
            return Client2.resizePending?2:1;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7329) + ')');
      }
   }

   static final void advanceJump(ScriptVm vm, int i) {
      try {
         // The jump offset is read from the constant pool at the current pc and is added to it.
         // For example, pc 10 with an entry of 5 moves pc to 15.
         vm.pc += vm.constantPool[vm.pc];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20048) + ')');
      }
   }

   static {
      lastFrame = 0;
      flagOne = 1;
      defaultFlag = 0;
      sizeZ = 0;
      modeA = 2;
      sizeX = 1;
      modeB = 2;
      minLevel = 0;
      maxLevel = 1;
      defaultLevel = 1;
      // The definition array starts with 16 slots, the model table with 16 and the texture cache
      // with 64.
      cache = new SceneryDefinition[16];
      modelCache = new NodeHashTable2(16);
      textureCache = new NodeCache(64);
   }
}
