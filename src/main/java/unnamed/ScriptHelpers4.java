/*
 * Static helpers that read or reset shared client state; most of them pop from or push onto a
 * ScriptVm stack, and each one wraps any RuntimeException with a StringTable message. The filtered
 * display-mode list is built once and kept in DisplayConfig.filteredModes, so later calls return
 * the stored array for as long as that field is non-null.
 */
package unnamed;

public class ScriptHelpers4 {
   static int levelThree = 3;
   static int appendValue = 0;
   static int copyMode = 2;
   public static int displayMode = 1;

   /**
    * The constructor throws, so the class is used only through its static members.
    */
   ScriptHelpers4() {
      throw new Error();
   }

   static final void pushOverlayFlag(ScriptVm vm, byte dummy) {
      try {
         if(ClientHelpers.overlayBuffer.matches(81, -841277867)) {
            vm.intStack[vm.intSp++] = 1;
         } else {
            vm.intStack[vm.intSp++] = 0;
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(7840) + ')');
      }
   }

   // True only if every object present on the tile reports ready.
   static final boolean areTileObjectsReady(int plane, int x, int y, int dummy) {
      try {
         CollisionGrid scene = Client2.world.getRenderer(-1611682495);
         // Starts as true and only ANDs in results for objects that are found, so a tile with none
         // of the three kinds of object returns true.
         boolean ready = true;
         StreamReader primary = (StreamReader)scene.findPrimary(plane, x, y, 693483522);
         if(primary != null) {
            ready &= SceneEntityLoader.isLoaded(primary, (byte)-60);
         }

         StreamReader filtered = (StreamReader)scene.findFiltered(plane, x, y, Client2.objectFilter, 664102063);
         if(filtered != null) {
            ready &= SceneEntityLoader.isLoaded(filtered, (byte)-4);
         }

         StreamReader secondary = (StreamReader)scene.findDetail(plane, x, y, (byte)95);
         if(secondary != null) {
            ready &= SceneEntityLoader.isLoaded(secondary, (byte)-3);
         }

         return ready;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12181) + ')');
      }
   }

   static final void popSelectedIndex(ScriptVm vm, int dummy) {
      try {
         ScriptState.selectedIndex = vm.intStack[--vm.intSp];
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(11768) + ')');
      }
   }

   /**
    * Builds the list on the first call and stores it; the guard argument is only checked on
    * entries that are rejected, where a value of 0 makes the call throw instead of skipping the
    * entry.
    */
   public static final Offset[] getFilteredDisplayModes(byte guard) {
      try {
         if(DisplayConfig.filteredModes == null) {
            Offset[] allModes = ValueType.unpackEntries(ModelCache6.sharedCache, (short)486);
            Offset[] candidates = new Offset[allModes.length];
            int count = 0;
            int screenMode = IntState.owner2.optionalSetting.getValue(-1747444886);

            for(int index = 0; index < allModes.length; ++index) {
               Offset mode = allModes[index];
               // Entries with y from 1 to 23 are rejected. Entries with y of 0 or less, or 24 or
               // more, go on to the size test, which requires at least 800 wide and 600 high.
               if(mode.y > 0 && mode.y < 24) {
                  if(guard == 0) {
                     throw new IllegalStateException();
                  }
               } else if(mode.x >= 800 && mode.z >= 600) {
                  // With screen mode 2, only entries exactly 800 wide and at most 600 high pass,
                  // and combined with the minimum that leaves only 800 by 600.
                  if(screenMode == 2) {
                     if(mode.x > 800) {
                        continue;
                     }

                     if(mode.z > 600) {
                        if(guard == 0) {
                           throw new IllegalStateException();
                        }
                        continue;
                     }
                  }

                  // With screen mode 1, sizes above 1024 wide or above 768 high are dropped; the
                  // other modes apply no upper limit here.
                  if(1 != screenMode || mode.x <= 1024 && mode.z <= 768) {
                     boolean found = false;

                     // One entry per size, keeping the one with the higher y.
                     for(int j = 0; j < count; ++j) {
                        Offset existing = candidates[j];
                        if(mode.x == existing.x && existing.z == mode.z) {
                           // For two 1024 by 768 entries with y 16 and then 32, the second
                           // replaces the first; when y is equal, the earlier entry is kept.
                           if(mode.y > existing.y) {
                              candidates[j] = mode;
                              found = true;
                           } else {
                              found = true;
                           }
                           break;
                        }
                     }

                     if(!found) {
                        candidates[count++] = mode;
                     }
                  }
               }
            }

            DisplayConfig.filteredModes = new Offset[count];
            System.arraycopy(candidates, 0, DisplayConfig.filteredModes, 0, count);
            // Each mode's sort key is its pixel area, for example 1024 by 768 gives 786432, and
            // sortByKeys reorders the stored array by those keys.
            int[] areas = new int[DisplayConfig.filteredModes.length];

            for(int index = 0; index < DisplayConfig.filteredModes.length; ++index) {
               Offset mode = DisplayConfig.filteredModes[index];
               areas[index] = mode.x * mode.z;
            }

            ObjectDefinition5.sortByKeys(areas, DisplayConfig.filteredModes, (byte)98);
         }

         return DisplayConfig.filteredModes;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(8211) + ')');
      }
   }

   /**
    * Checksums the first length bytes of data, starting at offset 0, by delegating to
    * ScriptHandlers2.crc32.
    */
   public static final int crc32(byte[] data, int length, int dummy) {
      try {
         return ScriptHandlers2.crc32(data, 0, length, -1922082533);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(12051) + ')');
      }
   }

   /**
    * Clears every widget in the normal queue first, passing false, and then every widget in the
    * modal queue, passing true.
    */
   static final void refreshAllWidgets(int dummy) {
      try {
         WidgetNode node = (WidgetNode)WidgetNode.normalQueue.peekFirst(1766612795);

         while(node != null) {
            ClearHelper.clearWidget(node, false, (byte)8);
            node = (WidgetNode)WidgetNode.normalQueue.next(49146);
         }

         node = (WidgetNode)WidgetNode.modalQueue.peekFirst(1766612795);

         while(node != null) {
            ClearHelper.clearWidget(node, true, (byte)8);
            node = (WidgetNode)WidgetNode.modalQueue.next(49146);
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12259) + ')');
      }
   }

   /**
    * Resets the frame count to 0 and marks both the active id and the pending mode as absent with
    * -1.
    */
   static final void resetInputState(int dummy) {
      try {
         ScriptRuntime.frameCount = 0;
         ScriptRuntime.activeId = -1;
         ScriptRuntime.pendingMode = -1;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(12051) + ')');
      }
   }
}
