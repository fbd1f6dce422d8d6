/*
 * Builds right-click menu entries for the cursor position and holds small script-vm and queue
 * helpers. addEntityMenuOptions first sets the raster's matrices and viewport from ScriptState,
 * unprojects the cursor into the world to add tile entries, then walks the scene's sorted
 * renderers, adding entries for each hit entity, ground item and marker through
 * OpcodeHandlers3.addMenuOption. It stamps each handled entity's lastTick with
 * Client2.currentTick, so overlapping renderers add an entity only once per tick. invokeStackCall
 * pops four ints from a vm stack, wrapIndex gives a non-negative remainder, and sendStringPacket
 * queues a label on a cached kind-3 entry.
 */
package unnamed;

import java.util.List;

public abstract class MenuHelper {


   public static byte[][] byteTable;


   /**
    * Does nothing unless both mouse coordinates are non-negative and ScriptState.currentObject is
    * set. guard changes what several misses do: with 202437353 a failed hit test, some invisible
    * entities or a missing classifier return from the whole method, and two ActorRef cases throw
    * IllegalStateException, instead of moving on.
    */
   static final void addEntityMenuOptions(RasterContext raster, int mouseX, int mouseY, int guard) {
      try {
         if(mouseX >= 0 && mouseY >= 0 && ScriptState.currentObject != null) {
            // Taken before the matrices change; its x and y are added to local tile coordinates to
            // form ground-item keys.
            Movement origin = Client2.world.getPosition(681479919);
            Matrix4 matrix = raster.getModelMatrix();
            raster.setMatrixState(ScriptState.currentObject);
            raster.setViewMatrix(ScriptState.loaderState);
            // startIndex and endIndex act as the view's left and top, pendingCount and readyCount
            // as its width and height, as the cursor math below treats them.
            raster.setBounds(ScriptState.startIndex, ScriptState.endIndex, ScriptState.startIndex + ScriptState.pendingCount, ScriptState.endIndex + ScriptState.readyCount);
            raster.clearRegion(ScriptState.startIndex, ScriptState.endIndex, ScriptState.pendingCount, ScriptState.readyCount);
            // The model matrix becomes the combined loaderState and currentObject transform and is
            // inverted, so transformPoint maps clip coordinates back to world coordinates.
            matrix.setFromAffine(ScriptState.loaderState);
            matrix.multiplyBy(ScriptState.currentObject);
            matrix.invert();
            int relX = mouseX - ScriptState.startIndex;
            int relY = mouseY - ScriptState.endIndex;
            // The tile entry is only built when a scene exists, and in target mode only when bit 64
            // of CacheNode.usage is set.
            if(Client2.world.getRenderer(-1611682495) != null && (!Client2.pendingReset || ((long)CacheNode.usage & 64L) != 0L)) {
               int tileX = -1;
               int tileZ = -1;
               // Maps the cursor to -1..1 across the view; e.g. relX 128 in a 512-wide view gives
               // 2*128/512-1 = -0.5. Y is mapped the same way, with the top row at -1.
               float ndcX = 2.0F * (float)relX / (float)ScriptState.pendingCount - 1.0F;
               float ndcY = 2.0F * (float)relY / (float)ScriptState.readyCount - 1.0F;
               // unproject the cursor onto the near and far planes
               matrix.transformPoint(ndcX, ndcY, -1.0F, ScriptState.floatBuffer);
               // Dividing by the fourth component undoes the perspective, giving the world point
               // on the near plane; the far-plane point below is found the same way.
               float nearX = ScriptState.floatBuffer[0] / ScriptState.floatBuffer[3];
               float nearY = ScriptState.floatBuffer[1] / ScriptState.floatBuffer[3];
               float nearZ = ScriptState.floatBuffer[2] / ScriptState.floatBuffer[3];
               matrix.transformPoint(ndcX, ndcY, 1.0F, ScriptState.floatBuffer);
               float farX = ScriptState.floatBuffer[0] / ScriptState.floatBuffer[3];
               float farY = ScriptState.floatBuffer[1] / ScriptState.floatBuffer[3];
               float farZ = ScriptState.floatBuffer[2] / ScriptState.floatBuffer[3];
               // hit is used as a parameter along the near-to-far segment; only a positive value
               // yields a tile, otherwise tileX and tileZ stay -1 and no tile entry is added.
               float hit = FieldFormat.traceDistance(nearX, nearY, nearZ, farX, farY, farZ, 4, 1869450178);
               if(hit > 0.0F) {
                  float deltaX = farX - nearX;
                  float deltaZ = farZ - nearZ;
                  int worldX = (int)(nearX + hit * deltaX);
                  int worldZ = (int)(deltaZ * hit + nearZ);
                  // Adds half a tile per extra stance unit before dividing by 512 units per tile;
                  // e.g. worldX 1300 gives tile 2 with stance 1, and (1300+256)>>9 = 3 with stance
                  // 2.
                  tileX = worldX + (Client2.localPlayer.getStance() - 1 << 8) >> 9;
                  tileZ = worldZ + (Client2.localPlayer.getStance() - 1 << 8) >> 9;
                  int plane = Client2.localPlayer.plane;
                  if(plane < 3 && (Client2.world.getCollision(-86337284).flags[1][worldX >> 9][worldZ >> 9] & 2) != 0) {
                     ++plane;
                  }
               }

               if(-1 != tileX && -1 != tileZ) {
                  // In target mode with bit 64 set, a tile entry with opcode 59 is added only if
                  // EntityLookup.getChild finds the pending target; otherwise
                  // SpriteLoader.closeActive is called.
                  if(Client2.pendingReset && ((long)CacheNode.usage & 64L) != 0L) {
                     if(EntityLookup.getChild(ScriptHandlers.tempIndex, Client2.pendingId, -156511736) != null) {
                        // The tile pair is packed into one long, tileX in the high 32 bits and
                        // tileZ in the low ones.
                        OpcodeHandlers3.addMenuOption(Client2.hoverText, StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964), ActionDispatcher.actionType, 59, -1, 0L, tileX, tileZ, true, false, (long)tileX << 32 | tileZ, true, -1555484950);
                     } else {
                        SpriteLoader.closeActive((byte)4);
                     }
                  } else {
                     // Outside target mode the debug entry with opcode 60 comes first, then the
                     // labelled entry with opcode 23 is added either way.
                     if(SessionLink.debugEnabled) {
                        OpcodeHandlers3.addMenuOption(LocalizedText.localizer.getText(SynthTone.sharedPatch, -875414210), "", -1, 60, -1, 0L, tileX, tileZ, true, false, (long)tileX << 32 | tileZ, true, -1698149123);
                     }

                     OpcodeHandlers3.addMenuOption(TileRenderer3.labelText, "", Client2.lastLabel, 23, -1, 0L, tileX, tileZ, true, false, (long)tileX << 32 | tileZ, true, -1114825452);
                  }
               }
            }

            SortedEntryList entryList = Client2.world.getRenderer(-1611682495).sortedEntries;
            int pointX = mouseX;
            int pointY = mouseY;

            // Renderers are visited in the sorted list's order; each scene is matched by its class
            // and may add several entries.
            for(SceneRenderer renderer : (List<SceneRenderer>) entryList.entries) {
               // Scenes on other planes are skipped unless Client2.multiPlane is set; the boolean
               // passed with each entry then tells whether the plane differs from the local
               // player's.
               if(!Client2.multiPlane && Client2.localPlayer.plane != renderer.scene.plane) {
                  continue;
               }

               if(!renderer.hitTest(raster, pointX, pointY, 1628119840)) {
                  if(guard == 202437353) {
                     return;
                  }
                  continue;
               }

               int offsetX = 0;
               int offsetZ = 0;
               int localX;
               int localZ;
               // TileRegion scenes give their minimum row and column directly; any other scene's
               // world position is turned into tiles by >> 9, e.g. x 2560 gives tile 5.
               if(renderer.scene instanceof TileRegion) {
                  localX = ((TileRegion)renderer.scene).minRow;
                  localZ = ((TileRegion)renderer.scene).minCol;
               } else {
                  Vector32 position = renderer.scene.getTransform().transform;
                  localX = (int)position.x >> 9;
                  localZ = (int)position.z >> 9;
               }

               if(renderer.scene instanceof Npc) {
                  Npc npc = (Npc)renderer.scene;
                  int size = npc.getStance();
                  Vector32 position = npc.getTransform().transform;
                  // Covered entities are gathered only when the Npc sits exactly on its grid: an
                  // even size needs the position on a tile corner (low 9 bits 0), an odd size on a
                  // tile centre (low 9 bits 256).
                  if((size & 1) == 0 && ((int)position.x & 511) == 0 && ((int)position.z & 511) == 0
                        || (size & 1) == 1 && ((int)position.x & 511) == 256 && 256 == ((int)position.z & 511)) {
                     // startX is the centre of the first covered tile; e.g. size 2 at x 1024 gives
                     // 768, and a size-1 actor at 1280 passes since (1280-768)>>9 = 1 and 1 <=
                     // 2-1.
                     int startX = (int)position.x - (npc.getStance() - 1 << 8);
                     int startZ = (int)position.z - (npc.getStance() - 1 << 8);

                     for(int index = 0; index < Client2.activeNpcCount; ++index) {
                        ConstantValue entry = (ConstantValue)Client2.entityTable.find((long)Client2.activeNpcIndices[index]);
                        if(entry != null) {
                           ActorRef actor = (ActorRef)entry.value;
                           // Actors already handled this tick or not visible are skipped.
                           if(Client2.currentTick != actor.lastTick && actor.visible) {
                              Vector32 actorPosition = actor.getTransform().transform;
                              int actorX = (int)actorPosition.x - (actor.definition.size - 1 << 8);
                              int actorZ = (int)actorPosition.z - (actor.definition.size - 1 << 8);
                              // An actor counts as under this Npc when its first tile is at or
                              // after startX and startZ and its size fits in the tiles left on
                              // each axis.
                              if(actorX >= startX && actor.definition.size <= npc.getStance() - (actorX - startX >> 9) && actorZ >= startZ && actor.definition.size <= npc.getStance() - (actorZ - startZ >> 9)) {
                                 EntityLookup.showActorOptions(actor, Client2.localPlayer.plane != renderer.scene.plane, (byte) -10);
                                 // Stamping lastTick keeps the same actor from getting entries
                                 // again from another renderer in this tick.
                                 actor.lastTick = Client2.currentTick;
                              }
                           }
                        }
                     }

                     // A second pass covers Client2.players through the first counter slots of
                     // ConnectionBuffers.indexBuffer; the Npc itself is excluded and gets its
                     // entries after both passes.
                     int npcCount = ConnectionBuffers.counter;
                     int[] npcIndices = ConnectionBuffers.indexBuffer;

                     for(int index = 0; index < npcCount; ++index) {
                        Npc other = Client2.players[npcIndices[index]];
                        if(other != null && Client2.currentTick != other.lastTick && npc != other) {
                           if(!other.visible) {
                              if(guard == 202437353) {
                                 return;
                              }
                           } else {
                              Vector32 otherPosition = other.getTransform().transform;
                              int otherX = (int)otherPosition.x - (other.getStance() - 1 << 8);
                              int otherZ = (int)otherPosition.z - (other.getStance() - 1 << 8);
                              if(otherX >= startX && other.getStance() <= npc.getStance() - (otherX - startX >> 9) && otherZ >= startZ && other.getStance() <= npc.getStance() - (otherZ - startZ >> 9)) {
                                 ChatLogger.addChatMessage(other, Client2.localPlayer.plane != renderer.scene.plane, 875975417);
                                 other.lastTick = Client2.currentTick;
                              }
                           }
                        }
                     }
                  }

                  // If this Npc was already handled this tick, continue also skips the remaining
                  // class checks for this renderer.
                  if(Client2.currentTick == npc.lastTick) {
                     continue;
                  }

                  // The Npc's own entries come after those of everything it covers.
                  ChatLogger.addChatMessage(npc, Client2.localPlayer.plane != renderer.scene.plane, -554283505);
                  npc.lastTick = Client2.currentTick;
               }

               if(renderer.scene instanceof ActorRef) {
                  ActorRef actor = (ActorRef)renderer.scene;
                  // An ActorRef without a definition adds nothing, since its size comes from the
                  // definition.
                  if(actor.definition != null) {
                     Vector32 position = actor.getTransform().transform;
                     // Same grid test as for an Npc, using definition.size in place of
                     // getStance().
                     if((actor.definition.size & 1) == 0 && ((int)position.x & 511) == 0 && ((int)position.z & 511) == 0
                           || (actor.definition.size & 1) == 1 && ((int)position.x & 511) == 256 && ((int)position.z & 511) == 256) {
                        int startX = (int)position.x - (actor.definition.size - 1 << 8);
                        int startZ = (int)position.z - (actor.definition.size - 1 << 8);

                        for(int index = 0; index < Client2.activeNpcCount; ++index) {
                           ConstantValue entry = (ConstantValue)Client2.entityTable.find((long)Client2.activeNpcIndices[index]);
                           if(entry != null) {
                              ActorRef other = (ActorRef)entry.value;
                              // This pass excludes the actor itself, which gets its own entries
                              // afterwards.
                              if(other.lastTick != Client2.currentTick && other != actor) {
                                 if(!other.visible) {
                                    if(guard == 202437353) {
                                       throw new IllegalStateException();
                                    }
                                 } else {
                                    Vector32 otherPosition = other.getTransform().transform;
                                    int otherX = (int)otherPosition.x - (other.definition.size - 1 << 8);
                                    int otherZ = (int)otherPosition.z - (other.definition.size - 1 << 8);
                                    if(otherX >= startX && other.definition.size <= actor.definition.size - (otherX - startX >> 9) && otherZ >= startZ && other.definition.size <= actor.definition.size - (otherZ - startZ >> 9)) {
                                       EntityLookup.showActorOptions(other, renderer.scene.plane != Client2.localPlayer.plane, (byte) -62);
                                       other.lastTick = Client2.currentTick;
                                    }
                                 }
                              }
                           }
                        }

                        int npcCount = ConnectionBuffers.counter;
                        int[] npcIndices = ConnectionBuffers.indexBuffer;

                        for(int index = 0; index < npcCount; ++index) {
                           Npc npc = Client2.players[npcIndices[index]];
                           if(npc != null && npc.lastTick != Client2.currentTick) {
                              if(!npc.visible) {
                                 if(guard == 202437353) {
                                    return;
                                 }
                              } else {
                                 Vector32 npcPosition = npc.getTransform().transform;
                                 int npcX = (int)npcPosition.x - (npc.getStance() - 1 << 8);
                                 int npcZ = (int)npcPosition.z - (npc.getStance() - 1 << 8);
                                 if(npcX >= startX && npc.getStance() <= actor.definition.size - (npcX - startX >> 9) && npcZ >= startZ && npc.getStance() <= actor.definition.size - (npcZ - startZ >> 9)) {
                                    ChatLogger.addChatMessage(npc, renderer.scene.plane != Client2.localPlayer.plane, 1713781703);
                                    npc.lastTick = Client2.currentTick;
                                 }
                              }
                           }
                        }
                     }

                     if(actor.lastTick == Client2.currentTick) {
                        if(guard == 202437353) {
                           throw new IllegalStateException();
                        }
                        continue;
                     }

                     EntityLookup.showActorOptions(actor, Client2.localPlayer.plane != renderer.scene.plane, (byte) -73);
                     actor.lastTick = Client2.currentTick;
                  }
               }

               if(renderer.scene instanceof SceneObject4) {
                  // Ground items are keyed by plane << 28 | y << 14 | x with absolute tile
                  // coordinates, so x and y must stay below 16384 for the fields not to overlap;
                  // e.g. plane 1 at (3200, 3200) gives 268435456 + 52428800 + 3200 = 320867456.
                  int tileKeyX = origin.x + localX;
                  int tileKeyY = origin.y + localZ;
                  ScriptOps8 pile = (ScriptOps8)Client2.groundItems.find((long)(renderer.scene.plane << 28 | tileKeyY << 14 | tileKeyX));
                  if(pile != null) {
                     // slot is the item's position in the pile, passed as each entry's last long
                     // argument.
                     int slot = 0;

                     for(IntPair item = (IntPair)pile.scratch.peekFirst(-1921101370); item != null; item = (IntPair)pile.scratch.next(293661745)) {
                        ItemDef itemDef = RenderHost.platform.getDefinition(item.primary);
                        int colour;
                        // Name colour: yOffset when flagC is set, else altColour for
                        // default-coloured items, else baseColour.
                        if(itemDef.flagC) {
                           colour = itemDef.yOffset;
                        } else if(itemDef.useDefaultColour) {
                           colour = SpriteLoader.colours.altColour;
                        } else {
                           colour = SpriteLoader.colours.baseColour;
                        }

                        if(Client2.pendingReset && renderer.scene.plane == Client2.localPlayer.plane) {
                           Definition varDefinition = ModelGroupDef.counter != -1?DateFormatter.stateStore.loadEntry(ModelGroupDef.counter, 1640464070):null;
                           // The target-mode entry needs bit 1 of usage and the same plane as the local
                           // player. With a var selected, it is added only when the item's variant
                           // differs from the var size.
                           if(((long)CacheNode.usage & 1L) != 0L && (varDefinition == null || itemDef.getIntParam(ModelGroupDef.counter, varDefinition.size, -2028636758) != varDefinition.size)) {
                              OpcodeHandlers3.addMenuOption(Client2.hoverText, Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964) + ColorTables.toHexString(colour, -1803338083) + itemDef.name, ActionDispatcher.actionType, 17, -1, (long)item.primary, localX, localZ, true, false, (long)slot, false, -1282887596);
                           }
                        }

                        if(renderer.scene.plane == Client2.localPlayer.plane) {
                           String[] options = itemDef.options;

                           // Options are added from the highest index down. Indexes 0 to 4 map to
                           // opcodes 18 to 22 and index 5 to 1004; any higher index keeps opcode
                           // 0.
                           for(int optionIndex = options.length - 1; optionIndex >= 0; --optionIndex) {
                              if(options[optionIndex] != null) {
                                 int opcode = 0;
                                 int optionColour = Client2.defaultColour;
                                 if(optionIndex == 0) {
                                    opcode = 18;
                                 }

                                 if(optionIndex == 1) {
                                    opcode = 19;
                                 }

                                 if(optionIndex == 2) {
                                    opcode = 20;
                                 }

                                 if(3 == optionIndex) {
                                    opcode = 21;
                                 }

                                 if(optionIndex == 4) {
                                    opcode = 22;
                                 }

                                 if(optionIndex == 5) {
                                    opcode = 1004;
                                 }

                                 if(optionIndex == itemDef.primaryIndex) {
                                    optionColour = itemDef.primaryColour;
                                 }

                                 // The secondary colour is checked last, so when both indexes name
                                 // the same option it wins.
                                 if(itemDef.secondaryIndex == optionIndex) {
                                    optionColour = itemDef.secondaryColour;
                                 }

                                 OpcodeHandlers3.addMenuOption(options[optionIndex], ColorTables.toHexString(colour, -1300852022) + itemDef.name, optionColour, opcode, -1, (long)item.primary, localX, localZ, true, false, (long)slot, false, -1707817875);
                              }
                           }
                        }

                        ++slot;
                     }
                  }
               }

               if(renderer.scene instanceof StreamReader) {
                  StreamReader marker = (StreamReader)renderer.scene;
                  // A classifier that has transforms is replaced by its resolved form. A null
                  // result adds no entries.
                  CharClassifier classifier = Client2.world.getTextureStore(-151154213).loadModel(marker.readByte((byte) 32));
                  if(classifier.transforms != null) {
                     classifier = classifier.resolve(ScriptComponent.cache, 2026923830);
                  }

                  if(classifier == null) {
                     if(guard == 202437353) {
                        return;
                     }
                  } else {
                     if(Client2.pendingReset && renderer.scene.plane == Client2.localPlayer.plane) {
                        Definition varDefinition = ModelGroupDef.counter != -1?DateFormatter.stateStore.loadEntry(ModelGroupDef.counter, -616098570):null;
                        // The target-mode entry for markers tests bit 4 of usage, where ground
                        // items test bit 1; the name is always shown in one fixed colour.
                        if(((long)CacheNode.usage & 4L) != 0L && (varDefinition == null || classifier.getParam(ModelGroupDef.counter, varDefinition.size, (byte) 2) != varDefinition.size)) {
                           // The entry key comes from EntityGroup.buildKey on the marker and its
                           // tile, and the marker's hashCode goes in the last long argument.
                           OpcodeHandlers3.addMenuOption(Client2.hoverText, Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964) + ColorTables.toHexString(65535, -1704073338) + classifier.displayName, ActionDispatcher.actionType, 2, -1, EntityGroup.buildKey(marker, localX, localZ, 2139321433), localX, localZ, true, false, (long)marker.hashCode(), false, -978621849);
                        }
                     }

                     if(renderer.scene.plane == Client2.localPlayer.plane) {
                        String[] actions = classifier.localNames;
                        if(actions != null) {
                           // Same order as item options: indexes 0 to 3 map to opcodes 3 to 6, 4
                           // to 1001 and 5 to 1002, and a null names array adds nothing.
                           for(int actionIndex = actions.length - 1; actionIndex >= 0; --actionIndex) {
                              if(actions[actionIndex] != null) {
                                 int opcode = 0;
                                 int actionColour = Client2.defaultColour;
                                 if(actionIndex == 0) {
                                    opcode = 3;
                                 }

                                 if(1 == actionIndex) {
                                    opcode = 4;
                                 }

                                 if(actionIndex == 2) {
                                    opcode = 5;
                                 }

                                 if(actionIndex == 3) {
                                    opcode = 6;
                                 }

                                 if(actionIndex == 4) {
                                    opcode = 1001;
                                 }

                                 if(actionIndex == 5) {
                                    opcode = 1002;
                                 }

                                 if(actionIndex == classifier.primaryIndex) {
                                    actionColour = classifier.primaryColour;
                                 }

                                 if(actionIndex == classifier.secondaryIndex) {
                                    actionColour = classifier.secondaryColour;
                                 }

                                 OpcodeHandlers3.addMenuOption(actions[actionIndex], ColorTables.toHexString(65535, -1882925758) + classifier.displayName, actionColour, opcode, -1, EntityGroup.buildKey(marker, localX, localZ, 2141756436), localX, localZ, true, false, (long)marker.hashCode(), false, -1317659949);
                              }
                           }
                        }
                     }
                  }
               }
            }

         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13375) + ')');
      }
   }

   static int lastIndex;

   /**
    * Pops four ints in one step and reads them in push order; the second and fourth become
    * booleans only when exactly 1. E.g. with sp 10 and slots 6 to 9 holding 7, 1, 3, 2, sp becomes
    * 6 and the call gets (7, true, 3, false).
    */
   static final void invokeStackCall(ScriptVm vm, int guard) {
      try {
         vm.intSp -= 4;
         CacheConfig.resetSession(vm.intStack[vm.intSp], 1 == vm.intStack[vm.intSp + 1], vm.intStack[2 + vm.intSp], vm.intStack[3 + vm.intSp] == 1, 1687031105);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(16865) + ')');
      }
   }

   /**
    * Gives value modulo size in 0..size-1 even for negative values, for any positive size. For
    * value -5 and size 4, (-1 & 3) = 3 plus (-5+1) % 4 = 0 gives 3. Non-negative values reduce to
    * value % size; size 0 throws ArithmeticException, which is wrapped.
    */
   static final int wrapIndex(int value, int size, int guard) {
      try {
         return (value >> 31 & size - 1) + (value + (value >>> 31)) % size;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(4584) + ')');
      }
   }

   /**
    * Same pattern as sendIntPacket in ClientStateType but with kind 3: the cached entry is marked
    * pending before its label is set.
    */
   static final void sendStringPacket(int id, String text, byte guard) {
      try {
         LinkableEntry entry = ScriptOps10.getCachedKey(3, id);
         entry.markPending((byte) 104);
         entry.label = text;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11656) + ')');
      }
   }
}
