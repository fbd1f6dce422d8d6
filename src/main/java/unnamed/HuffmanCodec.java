/*
 * Builds a prefix code from per-symbol bit lengths, then packs bytes into a bit stream and unpacks
 * them again. Alongside this are static script-VM operations and component registration helpers.
 * The constructor stores each symbol's code left-aligned in an int, first bit at bit 31, and grows
 * an int array tree. In that tree a 0 bit steps to the next index and a 1 bit jumps to the index
 * stored at the current node. encodeSymbols reads symbolCodes and codeLengths and decodeStream
 * walks tree, so both depend on the constructor having run over the same lengths. Every method
 * except the constructor and decode wraps escaping RuntimeExceptions through
 * ErrorHelper.wrapException.
 */
package unnamed;

public class HuffmanCodec {
   // Builds the code for each symbol from its bit length and the decoding tree.
   public HuffmanCodec(byte[] lengths) {
      // Each length indexes codeBuffer, which has 33 slots, so lengths must lie in 0–32. A length
      // of 0 leaves the symbol without a code or a tree leaf.
      int length = lengths.length;
      this.symbolCodes = new int[length];
      // The caller's array is kept rather than copied, and encodeSymbols reads it as each symbol's
      // bit count.
      this.codeLengths = lengths;
      // codeBuffer[n] holds the next free n-bit code, left-aligned. All slots start at 0, and slot
      // 0 is read but never written, so it stays 0.
      int[] codeBuffer = new int[33];
      this.tree = new int[8];
      int root = 0;

      for (int symbol = 0; symbol < length; symbol++) {
         byte symbolLength = lengths[symbol];
         if (symbolLength != 0) {
            // handle is the lowest bit of a left-aligned code of this length: length 1 gives bit
            // 31 and length 2 gives bit 30.
            int handle = 1 << 32 - symbolLength;
            int code = codeBuffer[symbolLength];
            // For lengths {1, 2, 2}, the symbols get the codes 0, 10 and 11, stored as 0x00000000,
            // 0x80000000 and 0xC0000000.
            this.symbolCodes[symbol] = code;
            int updatedCode;
            // If that bit is clear, the next code of this length just sets it. Otherwise this was
            // the last code under its prefix, and the next free code is inherited from one length
            // shorter.
            if ((code & handle) == 0) {
               updatedCode = code | handle;

               // Shorter lengths still holding the code just taken must move on too. A slot whose
               // own low bit is already set takes the value from one length shorter and stops the
               // walk; other slots get their low bit set.
               for (int codeLength = symbolLength - 1; codeLength >= 1; codeLength--) {
                  int otherCode = codeBuffer[codeLength];
                  if (code != otherCode) {
                     break;
                  }

                  int otherHandle = 1 << 32 - codeLength;
                  if ((otherCode & otherHandle) != 0) {
                     codeBuffer[codeLength] = codeBuffer[codeLength - 1];
                     break;
                  }

                  codeBuffer[codeLength] = otherCode | otherHandle;
               }
            } else {
               updatedCode = codeBuffer[symbolLength - 1];
            }

            codeBuffer[symbolLength] = updatedCode;

            // Longer lengths still holding the taken code move to the updated one, so no later
            // code can start with this one.
            for (int codeLength = 1 + symbolLength; codeLength <= 32; codeLength++) {
               if (codeBuffer[codeLength] == code) {
                  codeBuffer[codeLength] = updatedCode;
               }
            }

            // The code is traced from the root at index 0, one bit per step.
            int nodeIndex = 0;

            for (int bitIndex = 0; bitIndex < symbolLength; bitIndex++) {
               // Bits are tested from bit 31 down, which is the order decodeStream reads them.
               int bitMask = Integer.MIN_VALUE >>> bitIndex;
               if ((code & bitMask) != 0) {
                  // A zero entry means the node has no 1-branch yet. root is the first unused
                  // index, so the new child is placed after every node created so far.
                  if (this.tree[nodeIndex] == 0) {
                     this.tree[nodeIndex] = root;
                  }

                  nodeIndex = this.tree[nodeIndex];
               } else {
                  // The 0-branch child always sits directly after its parent.
                  nodeIndex++;
               }

               // Doubling keeps existing indices unchanged, and the new slots start at 0.
               if (nodeIndex >= this.tree.length) {
                  int[] resized = new int[2 * this.tree.length];

                  for (int idx = 0; idx < this.tree.length; idx++) {
                     resized[idx] = this.tree[idx];
                  }

                  this.tree = resized;
               }

               bitMask >>>= 1;
            }

            // For lengths {1, 2, 2}, the tree starts 2, -1, 4, -2, -3: index 0 jumps to 2, index 1
            // is the leaf for code 0, and index 2 jumps to 4.
            this.tree[nodeIndex] = ~symbol;
            // root moves past the highest index used so far.
            if (nodeIndex >= root) {
               root = 1 + nodeIndex;
            }
         }
      }
   }

   static final void pushCachedFlag(ScriptVm vm, int i) {
      try {
         int index = vm.intStack[--vm.intSp];
         // Pushes 0 when Client2.flagCache is null or the index is not below the member count.
         if (null != Client2.flagCache && index < SessionStateCheck.clanMemberCount) {
            vm.intStack[vm.intSp++] = TileRenderer3.commandHandlers[index].flag;
         } else {
            vm.intStack[vm.intSp++] = 0;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11776) + ')');
      }
   }

   /**
    * Codes per symbol, left-aligned so that bit 31 is the first bit written.
    */
   int[] symbolCodes;
   byte[] codeLengths;
   /**
    * Decoding tree built by the constructor, starting at index 0.
    */
   int[] tree;
   public static ObjectDefinition5 currentComponent;

   // Tree entries below zero are leaves holding the complement of the symbol.
   final int decodeStream(byte[] source, int byteOffset, byte[] destination, int destOffset, int length, int i) {
      try {
         // A zero length returns before source is touched, so no byte counts as consumed.
         if (length == 0) {
            return 0;
         } else {
            int treeIndex = 0;
            // target is the first destination index not to be written. Decoding stops as soon as
            // destOffset reaches it, even mid-byte.
            int target = destOffset + length;
            int sourceStart = byteOffset;

            while (true) {
               // Each source byte is consumed in eight unrolled steps from bit 7 to bit 0.
               // treeIndex carries over between bytes, so a code may span a byte boundary.
               byte packedBits = source[byteOffset];
               // A signed byte is negative exactly when bit 7 is set.
               if (packedBits < 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               int next = 0;
               if (0 > (next = this.tree[treeIndex])) {
                  // The complement turns the leaf value back into the symbol, which is cast to a
                  // byte, and the next code starts again at the root.
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
                     break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 64) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
               if (i == 787727170) {
                  throw new IllegalStateException();
               }
               break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 32) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
                     break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 16) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
                     break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 8) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
               if (i == 787727170) {
                  throw new IllegalStateException();
               }
               break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 4) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
                     break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 2) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
               if (i == 787727170) {
                  throw new IllegalStateException();
               }
               break;
                  }

                  treeIndex = 0;
               }

               if ((packedBits & 1) != 0) {
                  treeIndex = this.tree[treeIndex];
               } else {
                  treeIndex++;
               }

               if (0 > (next = this.tree[treeIndex])) {
                  destination[destOffset++] = (byte) (~next);
                  if (destOffset >= target) {
               if (i == 787727170) {
                  throw new IllegalStateException();
               }
               break;
                  }

                  treeIndex = 0;
               }

               byteOffset++;
            }

            // The byte in which the last symbol ended counts as consumed: output that ends inside
            // the first source byte returns 1.
            return byteOffset + 1 - sourceStart;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11021) + ')');
      }
   }

   final int encodeSymbols(byte[] source, int start, int length, byte[] destination, int destOffset, byte i) {
      try {
         int value = 0;
         // bitPos is an absolute bit position in destination, starting at the first bit of
         // destOffset.
         int bitPos = destOffset << 3;
         int end = length + start;

         // Encoding 10 then 11 from destOffset 0: the first writes 0x80, the second keeps it and
         // ORs in 0xC0000000 >>> 26 = 0x30, so byte 0 becomes 0xB0 and bitPos ends at 4.
         for (int index = start; index < end; index++) {
            // The byte is masked to an unsigned index, so only symbols 0–255 can be encoded.
            int symbol = source[index] & 255;
            int code = this.symbolCodes[symbol];
            byte count = this.codeLengths[symbol];
            // A length of 0 means the symbol has no code, so encoding fails with the symbol's
            // value as the message.
            if (0 == count) {
               throw new RuntimeException("" + symbol);
            }

            int bitAbs = bitPos >> 3;
            int bitOffset = bitPos & 7;
            // At a byte boundary, -0 >> 31 is 0 and clears the carried byte. Otherwise -bitOffset
            // >> 31 is -1, which keeps the partial byte already written.
            value = value & -bitOffset >> 31;
            // lastByte is the final byte this code touches, up to four bytes past bitAbs when a
            // 32-bit code starts mid-byte.
            int lastByte = bitAbs + (bitOffset + count - 1 >> 3);
            bitOffset = 24 + bitOffset;
            // code >>> (24 + bitOffset) places the first 8 - bitOffset code bits at the low end of
            // the current byte. Each further byte shifts 8 fewer, and the fifth shifts left
            // because the offset has gone negative.
            destination[bitAbs] = (byte) (value |= code >>> bitOffset);
            if (bitAbs < lastByte) {
               bitAbs++;
               bitOffset -= 8;
               destination[bitAbs] = (byte) (value = code >>> bitOffset);
               if (bitAbs < lastByte) {
                  bitAbs++;
                  bitOffset -= 8;
                  destination[bitAbs] = (byte) (value = code >>> bitOffset);
                  if (bitAbs < lastByte) {
                     bitAbs++;
                     bitOffset -= 8;
                     destination[bitAbs] = (byte) (value = code >>> bitOffset);
                     if (bitAbs < lastByte) {
                        bitAbs++;
                        bitOffset -= 8;
                        destination[bitAbs] = (byte) (value = code << -bitOffset);
                     }
                  }
               }
            } else if (i >= 23) {
               throw new IllegalStateException();
            }

            bitPos += count;
         }

         // Rounds the end bit up to whole bytes: bitPos 4 gives (7 + 4) >> 3 = 1.
         return (7 + bitPos >> 3) - destOffset;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10868) + ')');
      }
   }

   /**
    * Reads a Huffman-coded chat text: a smart length, then the coded bytes.
    */
   static final String decode(PacketBuffer packet, int i) {
      return ScriptState.readStringFromPacket(packet, 32767, i);
   }

   public static final void resetTables(int i) {
      try {
         // Both time arrays must hold at least 32 entries, and only those first 32 are cleared.
         GameApplet.timer.reset(841920910);

         int index;
         for (index = 0; index < 32; index++) {
            GameApplet.updateTimes[index] = 0L;
         }

         for (index = 0; index < 32; index++) {
            GameApplet.renderTimes[index] = 0L;
         }

         GameException.errorCount = 0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23770) + ')');
      }
   }

   static final void invokeModelOp(ScriptVm vm, byte i) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte) -77);
         // The id's upper 16 bits index ModelCache6.sharedSlots, so id 0x00050003 uses slot 5.
         LongNode.setBooleanField(component, ModelCache6.sharedSlots[componentId >> 16], vm, -1171777109);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13100) + ')');
      }
   }

   static final void invokeWidgetOp(ScriptVm vm, int i) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte) -77);
         ScriptOpcodes2.setNameAndPath(component, ModelCache6.sharedSlots[componentId >> 16], vm, 268393846);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19792) + ')');
      }
   }

   static final void pushObjectVersion(ScriptVm vm, int i) {
      try {
         int reference = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(reference, (byte) -61);
         vm.intStack[vm.intSp++] = -1424956747 * component.scrollY;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20746) + ')');
      }
   }

   static final void pushSettingValue(ScriptVm vm, byte i) {
      try {
         vm.intStack[vm.intSp++] = IntState.owner2.option.getValue(-1397951801);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7975) + ')');
      }
   }

   public static final Orientation[] getDefaultTypes(int i) {
      try {
         // A new array is built on each call, so a caller may change it without affecting later
         // callers.
         return new Orientation[]{Orientation.UNSET, Orientation.EDGE, Orientation.CENTER};
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10868) + ')');
      }
   }

   public static final ChildGroup registerEntity(int id, ChildGroup renderData, int[] currentSink, boolean overrideHidden, int i) {
      try {
         // Any group already stored under this id is unlinked first. The boolean tells
         // unlinkEntity whether the old and new group ids differ.
         ChildGroup existing = (ChildGroup) Client2.openGroups.find(id);
         if (existing != null) {
            MapObjectDef.unlinkEntity(existing, existing.groupId != renderData.groupId, overrideHidden, -113822480);
         }

         // The new group is stored under id before components are refreshed and the component is
         // looked up.
         Client2.openGroups.put(renderData, id);
         ScriptUtil2.refreshComponents(renderData.groupId, currentSink, 888891171);
         ObjectDefinition5 component = ScriptOps6.lookupComponent(id, (byte) 49);
         if (component != null) {
            LocalizedText.markRegionDirty(component, -702811353);
         }

         // A pending component is marked dirty once and then cleared, so later calls do not mark
         // it again.
         if (Client2.pendingComponent != null) {
            LocalizedText.markRegionDirty(Client2.pendingComponent, 961005010);
            Client2.pendingComponent = null;
         }

         BaseNetworkHandler.clearMatchingNodes(-662741241);
         if (component != null) {
            // The slot comes from the upper 16 bits of the component id, and overrideHidden is
            // passed inverted.
            ComponentLayout.update(ModelCache6.sharedSlots[component.id >>> 16], component, !overrideHidden, 112223880);
         }

         // The release and root-interface steps run only when overrideHidden is false.
         if (!overrideHidden) {
            ScriptRuntime2.releaseIfMatched(renderData.groupId, currentSink, -746339380);
         }

         if (!overrideHidden && Client2.rootInterface != -1) {
            ScriptRenderOp.runSetSlot(Client2.rootInterface, 1, -2018560763);
         }

         return renderData;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11790) + ')');
      }
   }

   static final byte classifyMode(int opcode, int flags, int i) {
      try {
         // Only ValueType2.POP_INT's opcode gives a nonzero result: flags 3 gives 2, flags 2 gives
         // 1, and any other opcode gives 0.
         if (opcode != ValueType2.POP_INT.opcode) {
            return 0;
         } else {
            return (flags & 1) != 0 ? (byte) 2 : 1;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(24555) + ')');
      }
   }
}
