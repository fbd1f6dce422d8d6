/*
 * A holder of static routines that cannot be instantiated. They cover script VM operations, a
 * reset of the animation loader state, a sound or entry trigger driven by a location definition, a
 * breadth-first search over a 128x128 grid around a start point, and base64-style decoding. The
 * search and the reset read and write static tables and fields in other classes, so their results
 * stay in that shared state after the call returns.
 */
package unnamed;

public class ScriptOps7 {

   public static int MODE_ONE = 1;
   public static int MODE_TWO = 2;
   public static int MODE_THREE = 3;
	public static int MODE_FOUR = 4;
	public static int MODE_FIVE = 5;

	ScriptOps7() throws Error {
      // Throws on construction, so no instance can exist.
      throw new Error();
   }

   static final void runScript(ScriptVm vm, int dummy) {
      try {
         // Takes the alternate scope only while useAlternate is set.
         ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
         VmStackOps.setStringArgument(lookup.entry, lookup.owner, vm, -762908635);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19170) + ')');
      }
   }

   static final void stripAngleBrackets(ScriptVm vm, int dummy) {
      try {
         String text = (String)vm.objectStack[--vm.objectSp];
         StringBuilder builder = new StringBuilder(text.length());
         boolean inTag = false;

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Characters 60 and 62 are '<' and '>'. Nesting is not tracked: "a<b<c>d>e" becomes
            // "ade", and a '<' with no closing '>' drops the rest of the text.
            if(c == 60) {
               inTag = true;
            } else if(c == 62) {
               inTag = false;
            } else if(!inTag) {
               builder.append(c);
            }
         }

         vm.objectStack[vm.objectSp++] = builder.toString();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21592) + ')');
      }
   }

   public static final void resetState(int dummy) {
      try {
         AnimationSet2.primaryLoader.reset((byte)-54);
         AnimationSet2.secondaryLoader.reset((byte)1);

         AnimationSet2.current = null;
         AnimationSet2.cache = null;
         AnimationSet2.pending = null;
         AnimationSet2.buffer = null;
         AnimationSet2.table = null;
         AnimationSet2.scale = 1;
         AnimationSet2.count = 0;
         AnimationSet2.index = 0;

         ContextCache.current = null;
         AnimationSet2.mode = -1;

         // The Client2 snapshot is copied only when dirty is set, and dirty is cleared afterwards,
         // so the copy happens once per dirty period.
         if (AnimationSet2.dirty) {
            Client2.stateA = AnimationSet2.id;
            Client2.stateB = MapLoader2.sequence;
            Client2.settingsA = SettingDefaults.defaultValue;
            Client2.errorsA = SessionLink.lastErrorCode;
            AnimationSet2.dirty = false;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9908) + ')');
      }
   }

   static final void dispatchObject(ScriptVm vm, byte dummy) {
      try {
         int encoded = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(encoded, (byte)116);
         // Same encoding as the other component ops: the whole value selects the component, and
         // its top 16 bits index sharedSlots.
         int id = encoded >> 16;
         ScriptOps12.opCheckFlag(component, ModelCache6.sharedSlots[id], vm, 845844637);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16262) + ')');
      }
   }

   /**
    * Does nothing once AudioConfig.count reaches 50. It also does nothing when def, its modelSets or the
    * selected set is null, or when index is past the end.
    */
   public static final void drawSprite(LocationDefinition def, int index, int dummy) {
      try {
         if (AudioConfig.count < 50) {
            if (def != null && def.modelSets != null && index < def.modelSets.length) {
               if (def.modelSets[index] != null) {
                  int packed = def.modelSets[index][0];
                  // Bits 8 and up give spriteA and bits 5 to 7 give spriteB; for example 419 gives
                  // 419 >> 8 = 1 and (419 >> 5) & 7 = 13 & 7 = 5.
                  int spriteA = packed >> 8;
                  int spriteB = packed >> 5 & 7;
                  if (def.modelSets[index].length > 1) {
                     // The random index lies in [0, length). Index 0 keeps the unpacked spriteA;
                     // any other index replaces it with that raw array element, which is not
                     // shifted.
                     int random = (int)(Math.random() * (double)def.modelSets[index].length);
                     if (random > 0) {
                        spriteA = def.modelSets[index][random];
                     }
                  }

                  // Stays at 256 unless both retexture arrays exist.
                  int detail = 256;
                  if (def.retextureFrom != null && def.retextureTo != null) {
                     detail = LocationDefinition.randomPowerOfTwo(def.retextureFrom[index], def.retextureTo[index], 1444813491);
                  }

                  // Solid definitions go through SoundPlayer.play, and all others through
                  // ScriptOps.createEntry, with the same arguments.
                  if (def.solid) {
                     SoundPlayer.play(spriteA, spriteB, 0, 255, false, detail, 1704835145);
                  } else {
                     ScriptOps.createEntry(spriteA, spriteB, 0, 255, detail, 1695425572);
                  }

               }
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18566) + ')');
      }
   }

   /**
    * Runs a breadth-first search on a 128x128 grid whose cell (64,64) is the start point. tableA
    * marks each visited cell with the direction code it was reached by (99 for the start), and
    * tableB holds its step count. Cells wait in a 4096-slot ring queue, with x in lookupB and y in
    * lookupA. The first dequeued cell that satisfies target.canApply is written to the two cursor
    * fields and the method returns true. tableA must already hold 0 for every unvisited cell,
    * because this method only ever sets entries.
    */
   static final boolean findPath(int startX, int startY, ScriptOperations target, CollisionMap2 map, int guard) {
      try {
         int currentX = startX;
         int currentY = startY;
         int startCellX = 64;
         int startCellY = 64;
         int regionOrigX = startX - startCellX;
         int regionOrigY = startY - startCellY;
         ColorTables.tableA[startCellX][startCellY] = 99;
         ColorTables.tableB[startCellX][startCellY] = 0;
         int queue = 0;
         int tail = 0;
         ColorTables.lookupB[queue] = currentX;
         ColorTables.lookupA[queue++] = currentY;
         int[][] flags = map.flags;

         while (tail != queue) {
            currentX = ColorTables.lookupB[tail];
            currentY = ColorTables.lookupA[tail];
            // Indices wrap with & 4095, so the queue is a ring of 4096 slots.
            tail = tail + 1 & 4095;
            int x = currentX - regionOrigX;
            int y = currentY - regionOrigY;
            // ox and oy index map.flags relative to the map's base, while x and y index the search
            // grid.
            int ox = currentX - map.baseX;
            int oy = currentY - map.baseY;

            // The target is tested when a cell is dequeued, so the start cell itself can succeed
            // with cost 0.
            if (target.canApply(2, currentX, currentY, map, -16711936)) {
               ColorTables.cursor = currentX;
               ScriptOps14.cursor = currentY;
               return true;
            }

            // Each neighbour queued from this cell gets a cost one higher than the cell's own.
            int cost = ColorTables.tableB[x][y] + 1;

            // a blocked step throws unless the caller passed the expected guard value
            if(x > 0 && ColorTables.tableA[x - 1][y] == 0) {
               // Each step tests the flag cells along the edge being entered: column ox-1 or ox+2
               // for x moves, and row oy-1 or oy+2 for y moves, at offsets 0 and 1 on the other
               // axis.
               if((flags[ox - 1][oy] & 0x43a40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox - 1][1 + oy] & 0x4e240000) == 0) {
                  ColorTables.lookupB[queue] = currentX - 1;
                  ColorTables.lookupA[queue] = currentY;
                  queue = queue + 1 & 4095;
                  ColorTables.tableA[x - 1][y] = 2;
                  ColorTables.tableB[x - 1][y] = cost;
               }
            }

            // Neighbours are limited to grid rows and columns 0 to 126. With the expected guard,
            // an already-visited neighbour is skipped in the same way as a blocked one.
            if(x < 126) {
               if(ColorTables.tableA[x + 1][y] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox + 2][oy] & 0x60e40000) == 0 && (flags[2 + ox][oy + 1] & 0x78240000) == 0) {
                  ColorTables.lookupB[queue] = currentX + 1;
                  ColorTables.lookupA[queue] = currentY;
                  queue = queue + 1 & 4095;
                  ColorTables.tableA[x + 1][y] = 8;
                  ColorTables.tableB[x + 1][y] = cost;
               }
            }

            if(y > 0) {
               if(ColorTables.tableA[x][y - 1] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox][oy - 1] & 0x43a40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox + 1][oy - 1] & 0x60e40000) == 0) {
                  ColorTables.lookupB[queue] = currentX;
                  ColorTables.lookupA[queue] = currentY - 1;
                  queue = queue + 1 & 4095;
                  ColorTables.tableA[x][y - 1] = 1;
                  ColorTables.tableB[x][y - 1] = cost;
               }
            }

            if(y < 126) {
               if(ColorTables.tableA[x][y + 1] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox][2 + oy] & 0x4e240000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox + 1][oy + 2] & 0x78240000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else {
                  ColorTables.lookupB[queue] = currentX;
                  ColorTables.lookupA[queue] = 1 + currentY;
                  queue = queue + 1 & 4095;
                  ColorTables.tableA[x][y + 1] = 4;
                  ColorTables.tableB[x][y + 1] = cost;
               }
            }

            if(x > 0 && y > 0) {
               if(ColorTables.tableA[x - 1][y - 1] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox - 1][oy] & 0x4fa40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox - 1][oy - 1] & 0x43a40000) == 0 && (flags[ox][oy - 1] & 0x63e40000) == 0) {
                  ColorTables.lookupB[queue] = currentX - 1;
                  ColorTables.lookupA[queue] = currentY - 1;
                  queue = queue + 1 & 4095;
                  // Diagonal codes are the OR of the two axis codes: 3 = 2|1, 9 = 8|1, 6 = 2|4 and
                  // 12 = 8|4.
                  ColorTables.tableA[x - 1][y - 1] = 3;
                  ColorTables.tableB[x - 1][y - 1] = cost;
               }
            }

            if(x < 126 && y > 0) {
               if(ColorTables.tableA[x + 1][y - 1] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox + 1][oy - 1] & 0x63e40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[2 + ox][oy - 1] & 0x60e40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[2 + ox][oy] & 0x78e40000) != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else {
                  ColorTables.lookupB[queue] = currentX + 1;
                  ColorTables.lookupA[queue] = currentY - 1;
                  queue = queue + 1 & 4095;
                  ColorTables.tableA[x + 1][y - 1] = 9;
                  ColorTables.tableB[x + 1][y - 1] = cost;
               }
            }

            if(x > 0 && y < 126) {
               if(ColorTables.tableA[x - 1][1 + y] != 0) {
                  if(guard != -1327541421) {
                     throw new IllegalStateException();
                  }
               } else if((flags[ox - 1][oy + 1] & 0x4fa40000) == 0) {
                  if((flags[ox - 1][2 + oy] & 0x4e240000) != 0) {
                     if(guard != -1327541421) {
                        throw new IllegalStateException();
                     }
                  } else if((flags[ox][oy + 2] & 0x7e240000) == 0) {
                     ColorTables.lookupB[queue] = currentX - 1;
                     ColorTables.lookupA[queue] = currentY + 1;
                     queue = queue + 1 & 4095;
                     ColorTables.tableA[x - 1][y + 1] = 6;
                     ColorTables.tableB[x - 1][y + 1] = cost;
                  }
               }
            }

            if(x < 126 && y < 126 && ColorTables.tableA[x + 1][1 + y]
                    == 0 && (flags[1 + ox][oy + 2] & 0x7e240000) == 0 && (flags[2 + ox][2
                    + oy] & 0x78240000) == 0 && (flags[2 + ox][oy + 1] & 0x78e40000) == 0) {
               ColorTables.lookupB[queue] = currentX + 1;
               ColorTables.lookupA[queue] = 1 + currentY;
               queue = queue + 1 & 4095;
               ColorTables.tableA[x + 1][y + 1] = 12;
               ColorTables.tableB[x + 1][y + 1] = cost;
            }
         }

         // When the queue empties without a match, the cursors hold the last cell dequeued and the
         // method returns false.
         ColorTables.cursor = currentX;
         ScriptOps14.cursor = currentY;
         return false;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9908) + ')');
      }
   }

   /**
    * Decodes each group of four characters into up to three bytes written from offset onward, and
    * returns the number of bytes written. A group with fewer than four characters ends decoding
    * early. For example, a 6-character input gives 3 bytes from the first group and 1 byte from
    * the second, because its third character is missing, so it returns 4. out must have room for
    * the bytes written from offset.
    */
   static final int decodeBase64(String encoded, byte[] out, int offset, byte arg3) {
      int originStart;
      try {
         originStart = offset;
         int length = encoded.length();
         for(int i = 0; i < length; i += 4) {
            int b1 = ScriptOps14.lookupCharCode(encoded.charAt(i), -40024446);
            int b2 = i + 1 < length?ScriptOps14.lookupCharCode(encoded.charAt(i + 1), 1761771208):-1;
            int b3 = 2 + i < length?ScriptOps14.lookupCharCode(encoded.charAt(2 + i), 623747518):-1;
            int b4 = i + 3 < length?ScriptOps14.lookupCharCode(encoded.charAt(3 + i), 1229588136):-1;
            // The first byte takes the 6 bits of b1 and the top 2 bits of b2; the next two bytes
            // take the remaining bits in the same way.
            out[offset++] = (byte)(b1 << 2 | b2 >>> 4);
            if(b3 == -1) {
               break;
            }
            out[offset++] = (byte)((b2 & 15) << 4 | b3 >>> 2);
            if(-1 == b4) {
               break;
            }
            out[offset++] = (byte)((b3 & 3) << 6 | b4);
         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-8020) + ')');
      }
      return offset - originStart;
   }

}
