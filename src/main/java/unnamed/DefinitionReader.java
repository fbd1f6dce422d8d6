/*
 * Decodes one config record from an archive entry into public fields: the constructor sets a few
 * defaults, then parse applies an opcode stream over them. Each opcode from 1 to 13 either reads a
 * fixed payload or flips a flag, and opcode 0 ends the record. If the record never sets the id and
 * value table itself, the terminator fills it with a default pattern. The static methods are
 * script opcode handlers that read and write a ScriptVm's stacks and set shared client state. Each
 * method rethrows any RuntimeException wrapped with a message taken from StringTable.
 */
package unnamed;

public class DefinitionReader {
   public int volume;
   /**
    * Both this and defaultCount start at 4, the size used when a table is built without an opcode
    * 3.
    */
   public int count = 4;
   public int[] ids = null;
   public int[] values = null;
   public int baseId = -1;
   public int rank;
   public int depth;
   public boolean enabled = true;
   public short[][] tiles;
   static int defaultCount = 4;
   public boolean visible = true;
   public int speed;
   public boolean solid;
   public short[][][] extraTiles;
   public int sizeX;
   public int sizeY;
   public int messageDuration;
   public boolean pathFlag;
   public int slot;
   public boolean active;


   /**
    * Reads one unsigned opcode byte at a time until it reads a 0; an opcode outside 1 to 13
    * consumes only its own byte and is otherwise ignored.
    */
   private final void parse(PacketBuffer buffer, int token) {
      try {
         boolean hasEntries = false;

         while(true) {
            while(true) {
               int opcode = buffer.readUnsignedByte();
               if(opcode == 0) {
                  // Any token other than the one the constructor passes makes the terminator throw
                  // instead of finishing.
                  if(token != -1224635914) {
                     throw new IllegalStateException();
                  }

                  // With no opcode 1 seen, ids become 0 and values become index * 20, so a 4-entry
                  // table gets values 0, 20, 40 and 60.
                  if(!hasEntries) {
                     if(this.ids == null) {
                        this.count = defaultCount;
                        this.ids = new int[defaultCount];
                        this.values = new int[defaultCount];
                     }

                     for(int index = 0; index < this.ids.length; ++index) {
                        this.ids[index] = 0;
                        this.values[index] = index * 20;
                     }
                  }

                  return;
               }

               // The table length comes from an earlier opcode 3 if one was read, else
               // defaultCount, and each entry is an id followed by a value.
               if(1 == opcode) {
                  if(this.ids == null) {
                     this.count = defaultCount;
                     this.ids = new int[defaultCount];
                     this.values = new int[defaultCount];
                  }

                  for(int index = 0; index < this.ids.length; ++index) {
                     this.ids[index] = buffer.readShort(2110626558);
                     this.values[index] = buffer.readShort(1614151446);
                  }

                  hasEntries = true;
               } else if(opcode == 2) {
                  this.baseId = buffer.readSmartNullable(1235052657);
               } else if(opcode == 3) {
                  this.count = buffer.readUnsignedByte();
                  this.ids = new int[this.count];
                  this.values = new int[this.count];
               } else if(4 == opcode) {
                  this.enabled = false;
               } else if(opcode == 5) {
                  this.speed = buffer.readMedium((byte)3);
               } else if(opcode == 6) {
                  this.volume = buffer.readMedium((byte)66);
               } else if(7 == opcode) {
                  // Reads a 10 by 4 grid in row order, each cell being a tile id followed by a
                  // count and that many extra ids.
                  this.tiles = new short[10][4];
                  this.extraTiles = new short[10][4][];

                  for(int index = 0; index < 10; ++index) {
                     for(int sub = 0; sub < 4; ++sub) {
                        int tileId = buffer.readUnsignedShort();
                        // 65535 marks an empty slot
                        if(tileId == 65535) {
                           tileId = -1;
                        }

                        // Ids are narrowed to short, so after 65535 becomes -1, values from 32768
                        // to 65534 are stored as negative numbers.
                        this.tiles[index][sub] = (short)tileId;
                        int extraCount = buffer.readUnsignedShort();
                        this.extraTiles[index][sub] = new short[extraCount];

                        for(int extraIndex = 0; extraIndex < extraCount; ++extraIndex) {
                           int extraId = buffer.readUnsignedShort();
                           if(65535 == extraId) {
                              extraId = -1;
                           }

                           this.extraTiles[index][sub][extraIndex] = (short)extraId;
                        }
                     }
                  }
               } else if(opcode == 8) {
                  this.visible = false;
               } else if(9 == opcode) {
                  this.rank = buffer.readUnsignedByte();
               } else if(10 == opcode) {
                  this.solid = false;
               } else if(11 == opcode) {
                  this.depth = buffer.readUnsignedByte();
               } else if(opcode == 12) {
                  this.sizeX = buffer.readUnsignedShort();
                  this.sizeY = buffer.readUnsignedShort();
               } else if(opcode == 13) {
                  // The five bytes of this opcode are read and discarded.
                  buffer.readUnsignedByte();
                  buffer.readUnsignedByte();
                  buffer.readUnsignedByte();
                  buffer.readUnsignedByte();
                  buffer.readUnsignedByte();
               }
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9589) + ')');
      }
   }

   /**
    * Sets rank, solid, depth and the two size fields before parsing, so any opcode in the entry
    * can override them; sizeX and sizeY stay -1 unless opcode 12 is present.
    */
   public DefinitionReader(ResourceCache3 archive) {
      this.rank = 2;
      this.solid = true;
      this.depth = 3;
      this.sizeX = -1;
      this.sizeY = -1;
      byte[] data = archive.readEntry(Resources.LEVEL_3.level, (byte)61);
      this.parse(new PacketBuffer(data), -1224635914);
   }

   /**
    * Replaces the second-from-top int with 1 or 0 from matches, using the top int as argument,
    * then drops the top, so two operands become one result.
    */
   static final void opCompare(ScriptVm vm, short arg) {
      try {
         vm.intStack[vm.intSp - 2] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 2], 245040087).matches(ScriptComponent.cache, vm.intStack[vm.intSp - 1], 236962620)?1:0;
         --vm.intSp;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16362) + ')');
      }
   }

   /**
    * Pops a string, trims its last character when readIntArray returns non-null, then stores the
    * formatted text in modelsAlt and marks the definition dirty.
    */
   static final void opSetText(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int token) {
      try {
         String text = (String)vm.objectStack[--vm.objectSp];
         if(BoundingBox.readIntArray(text, vm, -1435282371) != null) {
            text = text.substring(0, text.length() - 1);
         }

         definition.modelsAlt = TextFormatter.format(text, vm, -2046058202);
         definition.dirty = true;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9003) + ')');
      }
   }

   /**
    * Pops a value and does nothing when it equals the current state value; otherwise it updates
    * playback, stores the value, saves options and clears ready.
    */
   static final void opSendVar(ScriptVm vm, int token) {
      try {
         int value = vm.intStack[--vm.intSp];
         int current = IntState.owner2.stateKey.getValue(-2143866938);
         if(value != current) {
            // Playback changes only in a game state that isSpecialCode accepts: a track starts
            // when moving from 0 with an active id, playback resets when moving to 0, and other
            // changes set the volume.
            if(AnimationData.isSpecialCode(Client2.gameState, (byte)44)) {
               if(current == 0 && AudioConfig.activeId != -1) {
                  ModelStore.startTrack(StatTracker.counters, AudioConfig.activeId, 0, value, false, -2115031871);
                  ScriptRuntime2.clearSelection(57327767);
                  AudioConfig.pending = false;
               } else if(value == 0) {
                  SpawnDefinition.resetNativeState((byte)-103);
                  AudioConfig.pending = false;
               } else {
                  IntCache2.setMusicVolume(value, -1911723714);
               }
            }

            IntState.owner2.process(IntState.owner2.stateKey, value, -2050981993);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16820) + ')');
      }
   }

   /**
    * Runs a fixed series of resets and loads after connecting with the given window id, title and
    * modal flag, then advances the game state.
    */
   static final void showWindow(int windowId, String title, boolean modal, byte flag) {
      try {
         ModelAnchor.clear(-1211644762);
         LocalizedText.clearSessionCaches(-77044061);
         LoadingScreen.initScreen(600492820);
         PlayerView.connectToServer(windowId, title, modal, (short) 256);
         Definition.loader.reset(55121200);
         Definition.loader.resolveAll(Client2.fontLoader, (byte) 3);
         Base64Alphabet.loadSpriteDefinitions(LocDefinition.caches, -1982421296);
         ErrorHelper.loadModels(LocDefinition.caches, ScriptWidgetOps.dispatcher, 556232880);
         DateFormatter.clearState(886607379);
         InstructionHandlers.initSlots(ParticleLoader.pixelBuffers, -1865975129);
         ScriptOpcodes5.markAllRegionsDirty(-1533729788);
         TypeFilter.refreshFlags(272313527);
         // States 19, 14, 18, 0 and 8 move to 1, 15, 16, 17 and 9, states 11 and 7 flush the queue
         // instead, and every other state is left as it is.
         if(Client2.gameState == 19) {
            ActionDispatcher.setGameState(1, 1559775234);
         } else if(14 == Client2.gameState) {
            ActionDispatcher.setGameState(15, 326523598);
         } else if(18 == Client2.gameState) {
            ActionDispatcher.setGameState(16, 508660854);
         } else if(Client2.gameState == 0) {
            ActionDispatcher.setGameState(17, 582518486);
         } else if(Client2.gameState == 11 || Client2.gameState == 7) {
            OpcodeHandlers3.flushQueue(-2131925444);
         } else if(8 == Client2.gameState) {
            ActionDispatcher.setGameState(9, 1249490303);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1355) + ')');
      }
   }

   /**
    * Pops a packed position and selects a tile only when a zone exists and findAndFill succeeds,
    * using entries 1 and 2 of the filled buffer.
    */
   static final void opCheckRegion(ScriptVm vm, int token) {
      try {
         int packed = vm.intStack[--vm.intSp];
         Zone zone = CollisionRegistry.find(-577360818);
         // packed holds plane (bits 28-29), x (bits 14-27) and y (bits 0-13)
         if(zone != null && zone.findAndFill(packed >> 28 & 3, packed >> 14 & 16383, packed & 16383, ScriptVarOps.buffer, -253186022)) {
            ContextCache.selectTile(ScriptVarOps.buffer[1], ScriptVarOps.buffer[2], -548972447);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19270) + ')');
      }
   }

   /**
    * Pops a width and a height, narrowing each to short before the range check.
    */
   static final void opSetViewport(ScriptVm vm, byte flag) {
      try {
         vm.intSp -= 2;
         Client2.viewWidth = (short)vm.intStack[vm.intSp];
         // Because of the short cast, 40000 becomes -25536 and falls back to 256, while 70000
         // becomes 4464 and is kept.
         if(Client2.viewWidth <= 0) {
            Client2.viewWidth = 256;
         }

         Client2.viewHeight = (short)vm.intStack[vm.intSp + 1];
         if(Client2.viewHeight <= 0) {
            Client2.viewHeight = 320;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17245) + ')');
      }
   }

}
