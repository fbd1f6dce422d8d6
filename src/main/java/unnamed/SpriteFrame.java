/*
 * Stores a sprite's size, blend source and texture id, and per-row spans as parallel start and
 * length arrays that serve a hit test. The static helpers around it are separate. They push values
 * such as game state, a flag or slot text onto a script VM's stacks. Others queue a view packet,
 * resize a component together with its children, group and, when focused, listed actors, and
 * record the old id, shape and rotation of a loc at one grid layer.
 */
package unnamed;

public class SpriteFrame {
   public int width;
   public int height;
   public int[] lengths;
   public int[] starts;
   public BlendSource blend;
   int textureId;
   public static int frameCounter;

   public final boolean isInside(int position, int row, int unused) {
      try {
         // A row outside the span arrays misses rather than throwing.
         if(row >= 0 && row < this.starts.length) {
            int start = this.starts[row];
            // Both ends of the span count as inside: with start 3 and length 4, positions 3
            // through 7 hit and 8 does not.
            return position < start?false:position <= start + this.lengths[row];
         } else {
            return false;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15255) + ')');
      }
   }

   SpriteFrame(int width, int height, int[] lengths, int[] starts, BlendSource blend, int textureId) {
      this.width = width;
      this.height = height;
      this.lengths = lengths;
      this.starts = starts;
      this.blend = blend;
      this.textureId = textureId;
   }

   static final boolean isLoaded(byte unused) {
      try {
         return Notifier.canHandle(SpriteLoader.spriteSource.handle, -1677177503);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16387) + ')');
      }
   }

   static final String normalizePrefix(String text, byte unused) {
      try {
         String prefix = null;
         int index = text.indexOf(StringTable.instance.getString(15769));
         if(index >= 0) {
            // The prefix keeps the text through four characters past the start of the first marker
            // match, and the rest is processed alone.
            prefix = text.substring(0, index + 4);
            text = text.substring(index + 4);
         }

         if(text.startsWith(StringTable.instance.getString(15126))) {
            int end = text.indexOf(StringTable.instance.getString(2964), StringTable.instance.getString(15126).length());
            if(end >= 0) {
               int length = text.length();
               // The text is cut at the closing marker, which is then appended once. One filler
               // string is added for each character that followed the marker's first character.
               text = text.substring(0, end) + StringTable.instance.getString(2964);

               for(int i = end + 1; i < length; ++i) {
                  text = text + StringTable.instance.getString(-16526);
               }
            }
         }

         // A split-off prefix is joined back on unchanged.
         return prefix == null?text:prefix + text;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16524) + ')');
      }
   }

   static final void pushSpecialFlag(ScriptVm vm, byte unused) {
      try {
         vm.intStack[vm.intSp++] = AnimationData.isSpecialCode(Client2.gameState, (byte)-20)?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21935) + ')');
      }
   }

   public static final void releaseAll(byte unused) {
      try {
         for(ScriptNode2 node = (ScriptNode2)LinkedQueue.pending.first(2005270396); node != null; node = (ScriptNode2)LinkedQueue.pending.next((byte)63)) {
            ColorTables.releaseEntry(node.priority, (byte)69);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(25159) + ')');
      }
   }

   public static final void logStatus(int unused) {
      try {
         // The name comes from the last stored name when one exists, and from the default name
         // otherwise.
         String name = ScriptOps2.lastName != null?ScriptOps2.lastName:ResourceEntry.defaultName((byte)-3);
         TextFixer.getLabel(name);
         // The third argument is true only when the primary toggle's current value is 5.
         ErrorHelper.logMessage(name, false, IntState.owner2.togglePrimary.getCurrentValue(-2014540467) == 5, Client2.linkOptionA, Client2.linkOptionB, (byte)37);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(453) + ')');
      }
   }

   public static final void createView(int first, int second, int unused) {
      try {
         ViewLayout layout = Transform2.createBuffer(EntityType.type72, Client2.connection.outputQueue, (byte)84);
         layout.renderer.setPrimary(first, -1769259974);
         layout.renderer.setSecondary(second);
         // Both values are set on the renderer before the layout goes into the connection's queue.
         Client2.connection.enqueue(layout, (byte)-5);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12785) + ')');
      }
   }

   static final void pushGameState(ScriptVm vm, short unused) {
      try {
         // Two ints are pushed in this order, so the loaded count ends on top.
         vm.intStack[vm.intSp++] = GameState.selectedValue;
         vm.intStack[vm.intSp++] = LocShape.loadedCount;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18077) + ')');
      }
   }

   static final void updateEntityArea(ObjectDefinition5[] definitions, ObjectDefinition5 definition, boolean flag, short unused) {
      try {
         // A scroll size of zero falls back to the definition's own width and height. Children and
         // any attached child group receive the same size.
         int width = definition.scrollWidth != 0?definition.scrollWidth:definition.width;
         int height = definition.scrollHeight != 0?definition.scrollHeight:definition.height;
         ClientHelpers.updateEntities(definitions, definition.id, width, height, flag, (short)17804);
         if(definition.children != null) {
            ClientHelpers.updateEntities(definition.children, definition.id, width, height, flag, (short)-9832);
         }

         // The open group is looked up by the definition's id, and its sound gets the same size.
         ChildGroup group = (ChildGroup)Client2.openGroups.find((long)definition.id);
         if(group != null) {
            SoundPlayer.playSoundEffect(group.groupId, width, height, flag, 1828905535);
         }

         // Only the focused component also resizes the listed players and NPCs. Empty slots are
         // skipped.
         if(definition == Client2.focusedComponent) {
            int count = ConnectionBuffers.counter;
            int[] indices = ConnectionBuffers.indexBuffer;

            int i;
            for(i = 0; i < count; ++i) {
               Npc npc = Client2.players[indices[i]];
               if(npc != null) {
                  npc.updateGroup(width, height, flag, 1554634008);
               }
            }

            for(i = 0; i < Client2.activeNpcCount; ++i) {
               int actorId = Client2.activeNpcIndices[i];
               ConstantValue node = (ConstantValue)Client2.entityTable.find((long)actorId);
               if(node != null) {
                  ((Actor)node.value).updateGroup(width, height, flag, 1554634008);
               }
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11818) + ')');
      }
   }

   static final void dispatchScope(ScriptVm vm, int unused) {
      try {
         // The VM's flag picks which scope's entry and owner are dispatched.
         ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
         ScopeDispatcher.dispatch(scope.entry, scope.owner, vm, -125767294);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(14660) + ')');
      }
   }

   static final void pushSlotString(ScriptVm vm, int unused) {
      try {
         // Two ints are popped: the lower one is the slot and the top one is the entry.
         vm.intSp -= 2;
         int slot = vm.intStack[vm.intSp];
         int entry = vm.intStack[vm.intSp + 1];
         if(ModelCache6.sharedSlots[slot] == null) {
            // An empty slot or a null text both push the empty string, so exactly one object is
            // always pushed.
            vm.objectStack[vm.objectSp++] = "";
         } else {
            String text = ModelCache6.sharedSlots[slot].baseArray[entry].text;
            if(text == null) {
               vm.objectStack[vm.objectSp++] = "";
            } else {
               vm.objectStack[vm.objectSp++] = text;
            }

         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8595) + ')');
      }
   }

   static final void updateNodeState(LocChange node, int unused) {
      try {
         CollisionGrid grid = Client2.world.getRenderer(-1611682495);
         if(grid != null) {
            StreamReader reader = null;
            // Layers 0 to 3 each pick their own grid lookup. Layer 2 also applies the client's
            // object filter, and any other layer leaves the reader null.
            if(node.layer == 0) {
               reader = (StreamReader)grid.findPrimary(node.plane, node.x, node.y, 1297068206);
            }

            if(node.layer == 1) {
               reader = (StreamReader)grid.findSecondary(node.plane, node.x, node.y, 1080081135);
            }

            if(2 == node.layer) {
               reader = (StreamReader)grid.findFiltered(node.plane, node.x, node.y, Client2.objectFilter, -2076271452);
            }

            if(node.layer == 3) {
               reader = (StreamReader)grid.findDetail(node.plane, node.x, node.y, (byte)16);
            }

            if(reader != null) {
               node.oldId = reader.readByte((byte)29);
               node.oldShape = reader.readInt(726839210);
               node.oldRotation = reader.readShort((short)24143);
            } else {
               // No object found resets the recorded state to id -1, shape 0 and rotation 0. A
               // missing grid leaves the node untouched.
               node.oldId = -1;
               node.oldShape = 0;
               node.oldRotation = 0;
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23354) + ')');
      }
   }
}
