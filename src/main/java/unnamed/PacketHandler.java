/*
 * Reads at most one server packet from the connection and applies it to shared client state,
 * returning true once a packet has been fully read and handled. Before reading, it walks every
 * entry of Client2.players. If any entry's base name or name contains a fixed table string, no
 * packet is read, and the game state decides between resetting the connection and forcing a
 * refresh. Otherwise the header is decoded in stages kept on the StreamBuffer (opcode, size,
 * payload), so a packet that arrives in pieces is finished on a later call. The payload goes to
 * the one handler whose OpcodeTable constant equals currentSlot, and every handler clears
 * currentSlot so the next call starts on a new header.
 */
package unnamed;

import java.io.IOException;

public class PacketHandler {

   /**
    * Returns true after one packet was read and handled, so further packets may follow. Returns
    * false when there is no stream, when too few bytes have arrived, when the player scan matched,
    * or after the handlers that end with false (PAUSE, both region loads, DISCONNECT, LOGOUT,
    * REBUILD_REGION, SWITCH_WORLD). guard matters only inside the clan and friend loops, where a
    * value at or below -1128197512 turns a normal loop exit into an IllegalStateException. An
    * opcode outside the table raises IOException, and runtime exceptions are rethrown through
    * ErrorHelper.wrapException.
    */
   static final boolean processPacket(StreamBuffer stream, int guard) throws IOException {
      // Only non-null entries are tested. The packet code runs only in the pass where index has
      // gone past the last entry with no match, so an empty array goes straight to reading.
      Npc[] npcs = Client2.players;
      int index = 0;

      // The loop serves both as the scan and as the gate: each ordinary pass tests one entry, and
      // the pass where index reaches the length runs the packet code instead, which always leaves
      // the method through a return or a throw.
      while(true) {
         if(index >= npcs.length) {
            try {
               // A null stream returns false before any header state is touched, so the next call
               // retries from exactly the same point.
               AbstractStream input = stream.getStream(537308016);
               // inBuffer is shared by every stage and every packet: opcode bytes, the size field
               // and then the payload are all written from index 0, so the payload overwrites the
               // header bytes that selected it.
               BitReader buffer = stream.inBuffer;
               if(input == null) {
                  return false;
               }

               // Opcode for the packet
               if(stream.currentSlot == null) {
                  // isOpen true means the first opcode byte still has to be read. It turns false
                  // as soon as that byte is in, so that if the second byte of a two-byte opcode
                  // has not arrived and the method returns, the next call resumes at the second
                  // byte instead of consuming a new first byte.
                  if(stream.isOpen) {
                     // Every read is preceded by hasAvailable. Returning false here leaves
                     // currentSlot null and isOpen true, so the same read is simply attempted
                     // again on the next call.
                     if(!input.hasAvailable(1, (byte)-44)) {
                        return false;
                     }

                     input.readInto(stream.inBuffer.buffer, 0, 1, (byte)1);
                     // tickCount grows by the number of bytes taken from the input at every read
                     // in this method, and bytesWritten is set back to zero at each of those same
                     // points.
                     stream.tickCount++;
                     stream.bytesWritten = 0;
                     stream.isOpen = false;
                  }

                  // position is rewound so peekHighBit and readOpcode look at byte 0, even when
                  // that byte was read during an earlier call.
                  buffer.position = 0;
                  // A set high bit in the first byte marks a two-byte opcode; the second byte is
                  // placed at index 1 so readOpcode can combine both bytes from position 0.
                  if(buffer.peekHighBit((byte)-78)) {
                     if(!input.hasAvailable(1, (byte)-13)) {
                        return false;
                     }

                     input.readInto(stream.inBuffer.buffer, 1, 1, (byte)4);
                     stream.tickCount++;
                     stream.bytesWritten = 0;
                  }

                  // isOpen goes back to true only once the whole opcode is known, which prepares
                  // the first-byte read for the packet after this one.
                  stream.isOpen = true;
                  OpcodeTable[] opcodes = ClientCommands.getOpcodes(-1456212765);
                  // An id outside 0 to opcodes.length - 1, negatives included, throws IOException
                  // with the id, a table string and the buffer position; currentSlot stays null in
                  // that case.
                  int opcodeId = buffer.readOpcode(250607366);
                  if(opcodeId < 0 || opcodeId >= opcodes.length) {
                     throw new IOException(opcodeId + StringTable.instance.getString(2964) + buffer.position);
                  }

                  stream.currentSlot = opcodes[opcodeId];
                  // writeIndex takes the table's arity: a fixed length of zero or more, or -1 and
                  // -2 for lengths sent as a byte or a short. Once a length is known it replaces
                  // the negative marker, so a call that runs out of bytes before the payload
                  // resumes directly at the payload step, because the size blocks below match only
                  // the negative values.
                  stream.writeIndex = stream.currentSlot.arity;
               }

               // Variable-length packets send their size as a byte (-1) or a short (-2)
               if(-1 == stream.writeIndex) {
                  if(!input.hasAvailable(1, (byte)-5)) {
                     return false;
                  }

                  input.readInto(buffer.buffer, 0, 1, (byte)48);
                  // The size byte is masked to 0 to 255. Since writeIndex now holds that length, a
                  // return before the payload arrives does not cause the size to be read again.
                  stream.writeIndex = buffer.buffer[0] & 255;
                  stream.tickCount++;
                  stream.bytesWritten = 0;
               }

               if(-2 == stream.writeIndex) {
                  if(!input.hasAvailable(2, (byte)9)) {
                     return false;
                  }

                  input.readInto(buffer.buffer, 0, 2, (byte)-84);
                  buffer.position = 0;
                  // Two size bytes allow lengths up to 65535; for example bytes 0x01 and 0x2C give
                  // 300.
                  stream.writeIndex = buffer.readUnsignedShort();
                  stream.tickCount += 2;
                  stream.bytesWritten = 0;
               }

               // A zero length skips the read, so position stays where the header read left it;
               // the handler that accepts an empty packet (CLAN_CHANNEL) tests writeIndex before
               // reading anything.
               if(stream.writeIndex > 0) {
                  // The payload is read only once all writeIndex bytes are available together;
                  // until then false is returned with currentSlot and writeIndex kept for the next
                  // call.
                  if(!input.hasAvailable(stream.writeIndex, (byte)-53)) {
                     return false;
                  }

                  // Handlers read from position 0, and the variable-length ones compare position
                  // with writeIndex to know where the payload ends.
                  buffer.position = 0;
                  input.readInto(buffer.buffer, 0, stream.writeIndex, (byte)117);
                  stream.tickCount += stream.writeIndex;
                  stream.bytesWritten = 0;
               }

               // The last three opcodes are kept by shifting: nextSlot takes this one, spareSlot
               // the one before it, activeSlot the one before that. The report for an unhandled
               // opcode at the end prints currentSlot, spareSlot and activeSlot from this history.
               stream.activeSlot = stream.spareSlot;
               stream.spareSlot = stream.nextSlot;
               stream.nextSlot = stream.currentSlot;
               // From here the handlers are tried in turn by identity against the OpcodeTable
               // constants; a known packet matches exactly one of them, and each clears
               // currentSlot before returning so the next call reads a new header.
               if(stream.currentSlot == OpcodeTable.SERVER_STATE) {
                  // Values 0 and 1 also raise serverStateChanged; any other value only updates
                  // serverState and leaves the flag as it was.
                  Client2.serverState = buffer.readNegByte(281504196);
                  if(Client2.serverState == 0 || Client2.serverState == 1) {
                     Client2.serverStateChanged = true;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CHANNEL_INFO_DELTA) {
                  // channelInfoCycle records the tick of the latest channel info change; this
                  // delta and the full CHANNEL_INFO packet both stamp it.
                  Client2.channelInfoCycle = Client2.currentTick;
                  boolean guest = buffer.readUnsignedByte() == 1;
                  // The first byte picks the target: 1 applies the delta to
                  // ObjectDefinition3.environment, anything else to ChannelState.ownChannel. The
                  // AnimationSet constructor consumes the rest of the payload.
                  AnimationSet delta = new AnimationSet(buffer);
                  Environment channel;
                  if(guest) {
                     channel = ObjectDefinition3.environment;
                  } else {
                     channel = ChannelState.ownChannel;
                  }

                  delta.apply(channel, (byte)-89);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COLOR_SPEC) {
                  // The whole payload is one unsigned short handed to
                  // SynthTone.handleDebugCommand.
                  SynthTone.handleDebugCommand(buffer.readUnsignedShort(), (byte)1);
                  stream.currentSlot = null;
                  return true;
               }

               // Opcodes for chat stuff
               if(OpcodeTable.CHAT_MESSAGE == stream.currentSlot) {
                  // Layout: a smart-encoded type, an int, a flags byte, optional names, then the
                  // text. Flags bit 0 says a name follows, and bit 1 says a separate display name
                  // follows; without bit 1 the display name copies the name, and without bit 0
                  // both stay empty strings.
                  int type = buffer.readSmart(1723054621);
                  int extra = buffer.readInt(32);
                  int flags = buffer.readUnsignedByte();
                  String name = "";
                  String displayName = name;
                  if((flags & 1) != 0) {
                     name = buffer.readCString(-803257696);
                     if((flags & 2) != 0) {
                        displayName = buffer.readCString(1955180504);
                     } else {
                        displayName = name;
                     }
                  }

                  String message = buffer.readCString(-149899401);
                  // Types 99 and 98 bypass the chat log: 99 goes to ResourceLoader2.logMessage, 98
                  // to SlotCounter.setSource, and neither is tested against the ignore list.
                  if(type == 99) {
                     ResourceLoader2.logMessage(message, 1055145979);
                  } else if(type == 98) {
                     SlotCounter.setSource(message, 893713138);
                  } else {
                     // Only a non-empty display name can match the ignore list. An ignored
                     // sender's packet still ends with true, since all its bytes are already in
                     // the buffer and the next packet refills it.
                     if(!displayName.equals("") && IgnoreList.isIgnored(displayName, -1821123802)) {
                        stream.currentSlot = null;
                        return true;
                     }

                     // name is passed in both the third and fifth positions, with displayName
                     // between them.
                     CachedArchive.appendRecord(type, extra, name, displayName, name, message, -1468983571);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_STATUS_VALUE) {
                  // statusCycle marks the tick of the change; SET_TIMER and SET_STATUS_BYTE stamp
                  // the same field.
                  Client2.statusValue = buffer.readShort(2135181158);
                  Client2.statusCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               // PAUSE does nothing except clear currentSlot and return false, ending this call
               // without handling another packet.
               if(stream.currentSlot == OpcodeTable.PAUSE) {
                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_NPC_HEAD) {
                  // Passes kind 2 with extra -1 to sendIntPacket; the other component handlers
                  // here pass kind 1 for the model packet, 3 for player and self heads, 5 for
                  // player and self models, and 7 for the item model packet.
                  int npcId = buffer.readInt(40);
                  int componentHash = buffer.readInt(-19);
                  // processUpdateQueue runs before the component change, an order every component
                  // handler in this method keeps, so anything it processes sees the state from
                  // before this packet.
                  ZoneUpdateDispatcher.processUpdateQueue(1737716957);
                  ClientStateType.sendIntPacket(componentHash, npcId, 2, -1, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_PLAYER_HEAD == stream.currentSlot) {
                  // Wire order is hash, player index, extra int; sendIntPacket takes the hash
                  // first, the index second, kind 3 and the extra int.
                  int componentHash = buffer.readInt(86);
                  int playerIndex = buffer.readUnsignedShort();
                  int extra = buffer.readInt(9);
                  ZoneUpdateDispatcher.processUpdateQueue(1819553678);
                  ClientStateType.sendIntPacket(componentHash, playerIndex, 3, extra, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.START_WORKER) {
                  // The int read here is handed to a new HostResolver stored in
                  // IndexEntry.sharedOutput, which runs on its own thread at priority 1, the
                  // lowest Java thread priority, so this handler does not wait for it.
                  int address = buffer.readInt(-41);
                  IndexEntry.sharedOutput = new HostResolver(address);
                  Thread thread = new Thread(IndexEntry.sharedOutput);
                  thread.setPriority(1);
                  thread.start();
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_COLOR == stream.currentSlot) {
                  // The colour comes first on the wire but is the second argument to
                  // configureWidget, after the hash.
                  int color = buffer.readUnsignedShort();
                  int componentHash = buffer.readIntMixed3(1375072280);
                  ZoneUpdateDispatcher.processUpdateQueue(1593058351);
                  ScriptHelpers.configureWidget(componentHash, color, -683645841);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CLEAR_CLIENT_VARS) {
                  // With clientVars dropped, the next SET_CLIENT_VAR packet allocates a fresh
                  // array sized from LevelConstant.sharedRenderer.loadedVersion.
                  VarCache.clientVars = null;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SPOT_ANIMATION) {
                  // 65535 becomes -1. For tile targets -1 removes the effect stored on that tile;
                  // for actor targets it clears the slot.
                  int animId = buffer.readUnsignedShort();
                  if(65535 == animId) {
                     animId = -1;
                  }

                  // Payload order: anim id, effect slot, delay, a packed byte, height, then a
                  // packed target int.
                  int slot = buffer.readUnsignedByteOffset(-1014855659);
                  int delay = buffer.readUnsignedShort();
                  int packed = buffer.readUnsignedByteOffset(-1014855659);
                  int height = buffer.readUnsignedShort();
                  int target = buffer.readIntLE(-1780969146);
                  // The packed byte holds rotation in bits 0 to 2, a stage in bits 3 to 6 with 15
                  // meaning -1, and a flag in bit 7. Example: 154 (binary 10011010) gives rotation
                  // 2, stage 3 and flag true.
                  int rotation = packed & 7;
                  int stage = packed >> 3 & 15;
                  if(15 == stage) {
                     stage = -1;
                  }

                  boolean flag = (packed >> 7 & 1) == 1;
                  // The top bits of target choose its kind, tested from the highest down: bits 30
                  // to 31 mean a tile, else bit 29 an entityTable entry, else bit 28 a player;
                  // with none of them set the packet changes nothing.
                  if(target >> 30 != 0) {
                     Movement base = Client2.world.getPosition(681479919);
                     // Tile targets pack plane in bits 28 to 29, x in bits 14 to 27 and y in bits
                     // 0 to 13, all absolute. Subtracting the scene base gives local tiles: x 3200
                     // with base.x 3136 is local 64.
                     int plane = target >> 28 & 3;
                     int localX = (target >> 14 & 16383) - base.x;
                     int localY = (target & 16383) - base.y;
                     // Tiles outside the loaded scene are ignored, both for removal and for
                     // creation.
                     if(localX >= 0 && localY >= 0 && localX < Client2.world.getSceneWidth(-1990296889) && localY < Client2.world.getSceneHeight(-1604198619)) {
                        if(animId == -1) {
                           // Tile effects are keyed by localX << 16 | localY, so local (64, 10)
                           // uses key 4194314.
                           ChannelHolder node = (ChannelHolder)Client2.objectBuffer.find((long)(localX << 16 | localY));
                           if(node != null) {
                              // Removal stops the node's renderer first, then unlinks it from
                              // objectBuffer.
                              node.source.stopRenderer((byte)12);
                              node.unlink(-1460969981);
                           }
                        } else {
                           // Fine coordinates use 512 units per tile plus 256 for the tile centre:
                           // local 64 gives 256 + 32768 = 33024.
                           int fineX = 256 + localX * 512;
                           int fineY = 256 + 512 * localY;
                           int adjustedPlane = plane;
                           // adjustedPlane moves up one level, never past 3, when the collision
                           // map reports the tile walkable; the unadjusted plane is passed
                           // alongside it.
                           if(adjustedPlane < 3 && Client2.world.getCollision(651162634).isWalkable(localX, localY, -2025869337)) {
                              adjustedPlane++;
                           }

                           // The vertical position is the value getTileFlags returns for the fine
                           // point on this plane minus the packet height; localX and localY are
                           // each passed twice as the effect's one-tile extent.
                           ActorEntity animation = new ActorEntity(Client2.world.getRenderer(-1611682495), animId, delay, plane, adjustedPlane, fineX, ScriptOpcodes2.getTileFlags(fineX, fineY, plane, -1215922012) - height, fineY, localX, localX, localY, localY, rotation, flag);
                           // The new effect is stored under the same local key the removal path
                           // looks up.
                           Client2.objectBuffer.put(new ChannelHolder(animation), localX << 16 | localY);
                        }
                     }
                  } else if(target >> 29 != 0) {
                     // The low 16 bits of target pick the entityTable entry; when it is absent the
                     // packet is dropped after reading.
                     ConstantValue npcNode = (ConstantValue)Client2.entityTable.find((long)(target & 65535));
                     if(npcNode != null) {
                        WorldUpdater spotSlot = ((ActorRef)npcNode.value).effects[slot];
                        if(animId == 65535) {
                           animId = -1;
                        }

                        // replace decides whether the incoming effect overrides the slot's current
                        // one. Clearing (-1) or an empty slot always replaces. The same id is kept
                        // untouched when its frame object's clipType is 0 or 2, and replaced
                        // otherwise. A different id loses only when both have frames and its frame
                        // object's contrast is lower than the current one's.
                        boolean replace = true;
                        int currentId = spotSlot.activeSlot;
                        if(-1 != animId && currentId != -1) {
                           if(animId == currentId) {
                              // Example: repeating an id whose frame object has clipType 2 leaves
                              // the running effect alone, while clipType 1 overwrites the slot and
                              // restarts it with the new delay and height.
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -2138799623);
                              if(sequence.valid && -1 != sequence.frameId) {
                                 int mode = WeakCache.activeScene.getObject(sequence.frameId, (byte)-71).clipType;
                                 if(mode != 0 && 2 != mode) {
                                    if(mode == 1) {
                                       replace = true;
                                    }
                                 } else {
                                    replace = false;
                                 }
                              }
                           } else {
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -1997923010);
                              FrameSet currentSequence = ScriptNode.scriptRegistry.loadModelById(currentId, -1881939747);
                              if(sequence.frameId != -1 && currentSequence.frameId != -1) {
                                 LocationDefinition group = WeakCache.activeScene.getObject(sequence.frameId, (byte)83);
                                 LocationDefinition currentGroup = WeakCache.activeScene.getObject(currentSequence.frameId, (byte)-25);
                                 if(group.contrast < currentGroup.contrast) {
                                    replace = false;
                                 }
                              }
                           }
                        }

                        if(replace) {
                           // All four slot fields are written together, so even a cleared slot
                           // takes the packet's height, stage and rotation.
                           spotSlot.activeSlot = animId;
                           spotSlot.height = height;
                           spotSlot.partIndex = stage;
                           spotSlot.rotation = rotation;
                           if(-1 != animId) {
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -1696520605);
                              // restartMode is 0 for a valid sequence and 2 otherwise, and becomes
                              // 1 whenever the packed flag bit was set.
                              int restartMode = sequence.valid ? 0 : 2;
                              if(flag) {
                                 restartMode = 1;
                              }

                              spotSlot.decoder.playWithFlags(sequence.frameId, delay, restartMode, false, (byte)0);
                           } else {
                              // A cleared slot passes -1 to playSoundId instead of starting a
                              // sequence.
                              spotSlot.decoder.playSoundId(-1, -1461567794);
                           }
                        }
                     }
                  } else if(target >> 28 != 0) {
                     // The low 16 bits index Client2.players, except that the local player's own
                     // index resolves to Client2.localPlayer instead of the array entry.
                     int playerIndex = target & 65535;
                     Npc npc;
                     if(playerIndex == Client2.localPlayerIndex) {
                        npc = Client2.localPlayer;
                     } else {
                        npc = Client2.players[playerIndex];
                     }

                     if(npc != null) {
                        WorldUpdater spotSlot = npc.effects[slot];
                        if(65535 == animId) {
                           animId = -1;
                        }

                        // Same replace rules as the entityTable branch, applied to the player's
                        // effect slot.
                        boolean replace = true;
                        int currentId = spotSlot.activeSlot;
                        if(animId != -1 && -1 != currentId) {
                           if(animId == currentId) {
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -1990411818);
                              if(sequence.valid && sequence.frameId != -1) {
                                 int mode = WeakCache.activeScene.getObject(sequence.frameId, (byte)-15).clipType;
                                 if(mode != 0 && 2 != mode) {
                                    if(mode == 1) {
                                       replace = true;
                                    }
                                 } else {
                                    replace = false;
                                 }
                              }
                           } else {
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -1975194771);
                              FrameSet currentSequence = ScriptNode.scriptRegistry.loadModelById(currentId, -1893234855);
                              if(-1 != sequence.frameId && -1 != currentSequence.frameId) {
                                 LocationDefinition group = WeakCache.activeScene.getObject(sequence.frameId, (byte)-1);
                                 LocationDefinition currentGroup = WeakCache.activeScene.getObject(currentSequence.frameId, (byte)-13);
                                 if(group.contrast < currentGroup.contrast) {
                                    replace = false;
                                 }
                              }
                           }
                        }

                        if(replace) {
                           spotSlot.activeSlot = animId;
                           spotSlot.height = height;
                           spotSlot.partIndex = stage;
                           spotSlot.rotation = rotation;
                           if(animId != -1) {
                              FrameSet sequence = ScriptNode.scriptRegistry.loadModelById(animId, -2053481236);
                              int restartMode = sequence.valid ? 0 : 2;
                              if(flag) {
                                 restartMode = 1;
                              }

                              spotSlot.decoder.playWithFlags(sequence.frameId, delay, restartMode, false, (byte)0);
                           } else {
                              spotSlot.decoder.playSoundId(-1, -1498678101);
                           }
                        }
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.opcode143 == stream.currentSlot) {
                  // The four key ints arrive scattered among the other fields in mixed byte
                  // orders; registerEntity receives them as {second, first, third, fourth},
                  // keeping the named order.
                  int first = buffer.readIntMiddleEndian((byte)74);
                  int locId = buffer.readUnsignedByte();
                  int third = buffer.readIntLE(-1943559024);
                  int locData = buffer.readIntMixed3(40948873);
                  int shapeInfo = buffer.readUnsignedByteOffset(-1014855659);
                  // shapeInfo packs the shape in bits 2 to 7 and the rotation in bits 0 to 1; 43
                  // gives shape 10 and rotation 3.
                  int shape = shapeInfo >> 2;
                  int locRotation = shapeInfo & 3;
                  // The coordinate is one packed int that Movement's constructor decodes.
                  Movement coord = new Movement(buffer.readInt(-80));
                  int componentHash = buffer.readIntMiddleEndian((byte)67);
                  int option = buffer.readUnsignedShort();
                  int fourth = buffer.readInt(111);
                  int second = buffer.readInt(20);
                  ZoneUpdateDispatcher.processUpdateQueue(1565654917);
                  // registerEntity gets false as its fourth argument here, as in every target
                  // packet in this method.
                  HuffmanCodec.registerEntity(componentHash, new LocTarget(option, locId, new MapObjectLookup(coord, shape, locRotation, locData)), new int[]{second, first, third, fourth}, false, 1266119011);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PLAY_SONG == stream.currentSlot) {
                  int songId = buffer.readUnsignedShortOffsetLE(1478539457);
                  ZoneUpdateDispatcher.processUpdateQueue(1731780028);
                  // The queue is processed before playSong, the same order the component handlers
                  // use.
                  MusicPlayer.playSong(songId, 8113847);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_FILTER_MODE) {
                  // The single byte is resolved by StateUpdater.findById and stored in
                  // AbstractCanvas.resources.
                  AbstractCanvas.resources = StateUpdater.findById(buffer.readUnsignedByte(), 413652738);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_TEXT == stream.currentSlot) {
                  // Text comes before the id here; COMPONENT_TEXT further down carries the same
                  // two fields in the reverse order and ends in the same WeakCache.setText call.
                  String text = buffer.readCString(-1190925173);
                  int componentId = buffer.readUnsignedShort();
                  ZoneUpdateDispatcher.processUpdateQueue(1879133917);
                  WeakCache.setText(componentId, text, -1961104888);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_LOC_ADD == stream.currentSlot) {
                  // No payload is read here; the ClientStateType constant alone is passed to
                  // dispatchPacket, as in the other zone packets below and each entry of
                  // ZONE_BATCH.
                  MapLoader2.dispatchPacket(ClientStateType.KIND_SIX_ALT, (short)-69);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.VARBIT_SMALL == stream.currentSlot) {
                  // The value is a single signed byte, so only -128 to 127 can be stored this way;
                  // VARBIT_LARGE sends an int to the same storeValueTracked call.
                  int varbitId = buffer.readUnsignedShortOffsetLE(1478539457);
                  byte value = buffer.readByteSubtract(-42);
                  ScriptComponent.cache.storeValueTracked(varbitId, value, (byte)120);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.RESET_VARPS) {
                  // After clearAll, dirtyHead grows by 32; it is added to rather than assigned, so
                  // earlier increments still count.
                  ScriptComponent.cache.clearAll(-1701505848);
                  Client2.dirtyHead += 32;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CLAN_MEMBER_UPDATE == stream.currentSlot) {
                  // Layout: name, a byte saying whether a separate display name follows, world as
                  // an unsigned short, then a signed rank byte in which -128 marks a removal.
                  String name = buffer.readCString(1959588541);
                  String displayName;
                  if(buffer.readUnsignedByte() == 1) {
                     displayName = buffer.readCString(1305622298);
                  } else {
                     displayName = name;
                  }

                  int world = buffer.readUnsignedShort();
                  byte rank = buffer.readByte();
                  boolean removed = false;
                  if(rank == -128) {
                     removed = true;
                  }

                  if(removed) {
                     // With no members there is nothing to search, so a removal on an empty list
                     // returns at once.
                     if(SessionStateCheck.clanMemberCount == 0) {
                        stream.currentSlot = null;
                        return true;
                     }

                     int memberIndex = 0;
                     // A member is matched on display name and world together, so an entry with
                     // the same name on another world stays in the list.
                     while(memberIndex < SessionStateCheck.clanMemberCount) {
                        if(!TileRenderer3.commandHandlers[memberIndex].message.equals(displayName) || TileRenderer3.commandHandlers[memberIndex].count != world) {
                           memberIndex++;
                           continue;
                        }

                        // On a match, a guard at or below -1128197512 throws IllegalStateException
                        // instead of leaving the loop; otherwise the loop stops with memberIndex
                        // on the match.
                        if(guard <= -1128197512) {
                           throw new IllegalStateException();
                        }

                        break;
                     }

                     // memberIndex equal to clanMemberCount means no match and the list is
                     // unchanged. Otherwise later entries shift down one place and the freed last
                     // slot is nulled: removing index 1 of [a, b, c] gives [a, c, null].
                     if(memberIndex < SessionStateCheck.clanMemberCount) {
                        for(; memberIndex < SessionStateCheck.clanMemberCount - 1; memberIndex++) {
                           TileRenderer3.commandHandlers[memberIndex] = TileRenderer3.commandHandlers[1 + memberIndex];
                        }

                        SessionStateCheck.clanMemberCount--;
                        TileRenderer3.commandHandlers[SessionStateCheck.clanMemberCount] = null;
                     }
                  } else {
                     // Only joins and updates carry a world name after the rank.
                     String worldName = buffer.readCString(-1357066804);
                     CommandHandler member = new CommandHandler();
                     member.title = name;
                     member.message = displayName;
                     // source is the formatted display name; it is the sort key, and inserts keep
                     // the list ascending by it.
                     member.source = MapObjectDef.formatText(member.message, -514633017);
                     member.count = world;
                     member.mode = rank;
                     member.path = worldName;
                     // The search walks down from the last entry. An equal key updates that member
                     // in place and returns; a larger key moves on; the first smaller key stops
                     // the walk, leaving memberIndex just below the insert point. Example: keys
                     // [b, d, f] with new key e stop at d, index 1, so e goes to index 2.
                     int memberIndex = SessionStateCheck.clanMemberCount - 1;
                     while(memberIndex >= 0) {
                        int comparison = TileRenderer3.commandHandlers[memberIndex].source.compareTo(member.source);
                        if(comparison == 0) {
                           TileRenderer3.commandHandlers[memberIndex].count = world;
                           TileRenderer3.commandHandlers[memberIndex].mode = rank;
                           TileRenderer3.commandHandlers[memberIndex].path = worldName;
                           // When the updated member is the local player, the rank is copied into
                           // MapObjectDef.sharedFlags.
                           if(displayName.equals(Client2.localPlayer.baseName)) {
                              MapObjectDef.sharedFlags = rank;
                           }

                           // An in-place update returns here, so it stamps clanCycle itself
                           // instead of reaching the stamp at the end.
                           Client2.clanCycle = Client2.currentTick;
                           stream.currentSlot = null;
                           return true;
                        }

                        if(comparison >= 0) {
                           memberIndex--;
                           continue;
                        }

                        // Same guard rule as the removal loop: a low guard throws where the loop
                        // would otherwise stop.
                        if(guard <= -1128197512) {
                           throw new IllegalStateException();
                        }

                        break;
                     }

                     // A full list drops the newcomer and leaves everything unchanged.
                     if(SessionStateCheck.clanMemberCount >= TileRenderer3.commandHandlers.length) {
                        stream.currentSlot = null;
                        return true;
                     }

                     // Entries above memberIndex move up one slot, last first so none is
                     // overwritten; with [b, d, f] and memberIndex 1, f moves from index 2 to 3.
                     for(int shift = SessionStateCheck.clanMemberCount - 1; shift > memberIndex; shift--) {
                        TileRenderer3.commandHandlers[shift + 1] = TileRenderer3.commandHandlers[shift];
                     }

                     // An empty list gets a fresh 100-slot array just before the insert; with
                     // nothing searched, memberIndex is still -1, so the member lands at index 0.
                     if(SessionStateCheck.clanMemberCount == 0) {
                        TileRenderer3.commandHandlers = new CommandHandler[100];
                     }

                     TileRenderer3.commandHandlers[1 + memberIndex] = member;
                     SessionStateCheck.clanMemberCount++;
                     if(displayName.equals(Client2.localPlayer.baseName)) {
                        MapObjectDef.sharedFlags = rank;
                     }
                  }

                  Client2.clanCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_TIMER == stream.currentSlot) {
                  // The wire value is scaled by game state: 2.5 per unit, truncated toward zero,
                  // when isSpecialType holds, else 30 per unit. Example: 100 gives 250 or 3000.
                  if(MovementPath.isSpecialType(Client2.gameState, 1765230881)) {
                     Client2.systemUpdateTimer = (int)(buffer.readUnsignedShort() * 2.5F);
                  } else {
                     Client2.systemUpdateTimer = buffer.readUnsignedShort() * 30;
                  }

                  Client2.statusCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CHANNEL_SETTINGS) {
                  Client2.channelSettingsCycle = Client2.currentTick;
                  boolean guest = buffer.readUnsignedByte() == 1;
                  // A one-byte payload holds only the guest flag and clears the chosen settings; a
                  // longer payload builds a new DataTable from the remaining bytes.
                  if(stream.writeIndex == 1) {
                     if(guest) {
                        ModelLoader.guestSettings = null;
                     } else {
                        PlayerIndex.ownSettings = null;
                     }

                     stream.currentSlot = null;
                     return true;
                  }

                  // guest 1 selects ModelLoader.guestSettings, anything else
                  // PlayerIndex.ownSettings; CHANNEL_MESSAGE, CHANNEL_QUICKCHAT and
                  // CHANNEL_SETTINGS_DELTA use the same pair.
                  if(guest) {
                     ModelLoader.guestSettings = new DataTable(buffer);
                  } else {
                     PlayerIndex.ownSettings = new DataTable(buffer);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_STATE == stream.currentSlot) {
                  // state is read before componentId, but setComponentState receives the id first,
                  // then the state, with true as its third argument.
                  int state = buffer.readUnsignedByteOffset(-1014855659);
                  int componentId = buffer.readUnsignedShort();
                  ZoneUpdateDispatcher.processUpdateQueue(1741117485);
                  VarCache.setComponentState(componentId, state, true, 2135177684);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PLAY_SOUND == stream.currentSlot) {
                  int soundId = buffer.readUnsignedShort();
                  if(65535 == soundId) {
                     soundId = -1;
                  }

                  // Java evaluates arguments left to right, so the byte, short, byte and final
                  // short are consumed in the order they appear in this call; reordering these
                  // arguments changes the wire layout.
                  SoundPlayer.play(soundId, buffer.readUnsignedByte(), buffer.readUnsignedShort(), buffer.readUnsignedByte(), false, buffer.readUnsignedShort(), 1571464629);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_TRACKED_STATE == stream.currentSlot) {
                  int trackedId = buffer.readIntMiddleEndian((byte)25);
                  boolean trackedFlag = buffer.readUnsignedByteOffset(-1014855659) == 1;
                  // An event is posted only when the flag or the id actually changes; repeating
                  // the current values updates nothing.
                  if(trackedFlag != TrackState.trackedFlag || trackedId != HintState.trackedId) {
                     TrackState.trackedFlag = trackedFlag;
                     HintState.trackedId = trackedId;
                     EventQueue2.post(ClientType.TRACK_CHANGED, -1, -1, -387034642);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_MODEL == stream.currentSlot) {
                  int modelId = buffer.readIntMixed3(1989852233);
                  int componentHash = buffer.readIntMixed3(1846064867);
                  ZoneUpdateDispatcher.processUpdateQueue(1511078955);
                  // Kind 1 with extra -1; both model id and hash arrive in the same mixed int
                  // encoding.
                  ClientStateType.sendIntPacket(componentHash, modelId, 1, -1, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_ATTACHMENT) {
                  // attachmentIndex picks a slot in Client2.movementPaths. Any existing path there
                  // has drawOverlay called and is cleared first, so an id of -1 simply empties the
                  // slot.
                  int attachmentIndex = buffer.readUnsignedByte();
                  int attachmentId = buffer.readSmartNullable(1235052657);
                  if(Client2.movementPaths[attachmentIndex] != null) {
                     Client2.movementPaths[attachmentIndex].drawOverlay(Client2.world.getRenderer(-1611682495), -1127737066);
                     Client2.movementPaths[attachmentIndex] = null;
                  }

                  // A non-negative id builds a new MovementPath from the rest of the payload and
                  // then draws its nodes.
                  if(attachmentId != -1) {
                     Client2.movementPaths[attachmentIndex] = new MovementPath(LocDefinition.caches, buffer, attachmentId);
                     Client2.movementPaths[attachmentIndex].drawNodes(Client2.world.getRenderer(-1611682495), 2021897283);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.opcode27) {
                  // position is advanced past 28 bytes before verifyCrc32 is called; when it
                  // succeeds, flushBuffer receives a start 28 bytes back, the beginning of the
                  // skipped block. A failed check drops the packet.
                  buffer.position += 28;
                  if(buffer.verifyCrc32((byte)83)) {
                     EntryTable.flushBuffer(buffer, buffer.position - 28, (byte)2);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_STATUS_MESSAGE) {
                  // Payload length decides the fields: more than 2 bytes means a string precedes a
                  // short; 1 or 2 bytes means only the short, with the default text from
                  // LocalizedText; 0 bytes gives the default text and lastLabel -1. A short of
                  // 65535 also becomes -1.
                  TileRenderer3.labelText = stream.writeIndex > 2 ? buffer.readCString(-1124509361) : LocalizedText.defaultStatus.getText(SynthTone.sharedPatch, -875414210);
                  Client2.lastLabel = stream.writeIndex > 0 ? buffer.readUnsignedShort() : -1;
                  if(Client2.lastLabel == 65535) {
                     Client2.lastLabel = -1;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.opcode36 == stream.currentSlot) {
                  // As in the other target packets, the four key ints are scattered and
                  // reassembled in named order; itemId and coord build the LocationResolver,
                  // amount and option the ObjectTarget.
                  int amount = buffer.readUnsignedByteSubtract((byte)93);
                  int second = buffer.readIntMiddleEndian((byte)110);
                  int componentHash = buffer.readIntLE(-1787792569);
                  int first = buffer.readIntMixed3(-3791656);
                  int itemId = buffer.readUnsignedShort();
                  int fourth = buffer.readIntMixed3(293159659);
                  int third = buffer.readInt(52);
                  int option = buffer.readUnsignedShortLE((byte)-85);
                  Movement coord = new Movement(buffer.readInt(122));
                  ZoneUpdateDispatcher.processUpdateQueue(1648370068);
                  HuffmanCodec.registerEntity(componentHash, new ObjectTarget(option, amount, new LocationResolver(coord, itemId)), new int[]{first, second, third, fourth}, false, 518456835);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CHANNEL_MESSAGE == stream.currentSlot) {
                  // The first byte chooses guest or own channel: guest uses guestSettings and log
                  // type 41, own uses ownSettings and type 44. With no settings loaded for that
                  // channel the message is ignored.
                  boolean guest = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(1064239302);
                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)-89);
                  int rank = buffer.readUnsignedByte();
                  // The id joins a 16-bit high part and a 24-bit low part: high 1 and low 5 give
                  // 4294967301.
                  long messageId = (high << 32) + low;
                  boolean ignored = false;
                  DataTable settings = guest ? ModelLoader.guestSettings : PlayerIndex.ownSettings;
                  if(settings != null) {
                     // Any id already in the 100-entry recentMessageIds ring marks a duplicate.
                     // Only once all 100 slots are checked do the rank rules run: ranks 0 and 1
                     // are dropped when the filter is on and not exempt, or forced, or when the
                     // name is ignored.
                     int recent = 0;
                     while(true) {
                        if(recent >= 100) {
                           if(rank <= 1) {
                              if(Client2.filterEnabled && !Client2.filterExempt || Client2.filterForced) {
                                 ignored = true;
                                 break;
                              }

                              if(IgnoreList.isIgnored(name, -1430081758)) {
                                 ignored = true;
                              }
                           }

                           break;
                        }

                        if(Client2.recentMessageIds[recent] == messageId) {
                           ignored = true;
                           break;
                        }

                        recent++;
                     }
                  } else {
                     ignored = true;
                  }

                  if(!ignored) {
                     // An accepted id overwrites the slot at recentMessageIndex, which wraps at
                     // 100, so slot 99 is followed by 0. Ignored and duplicate messages are not
                     // recorded and their text is never decoded.
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (1 + Client2.recentMessageIndex) % 100;
                     // The text is Huffman-decoded from the remaining bytes and its tags escaped
                     // before logging.
                     String message = EventPump.escapeTags(HuffmanCodec.decode(buffer, 406823150), 298199531);
                     int type = guest ? 41 : 44;
                     // Ranks 2 and 3 get a buildDebugString(1) prefix, rank 1 a
                     // buildDebugString(0) prefix, and all other ranks the bare name.
                     if(2 != rank && rank != 3) {
                        if(rank == 1) {
                           StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + name, name, message, settings.name, -1, 1446000206);
                        } else {
                           StreamBuffer.pushRecord(type, 0, name, name, name, message, settings.name, -1, 1446000206);
                        }
                     } else {
                        StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + name, name, message, settings.name, -1, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_FLAGS == stream.currentSlot) {
                  // Start and end map 65535 to -1, and every slot from start to end inclusive gets
                  // a new entry; a start of -1 also writes the component-wide entry.
                  int flags = buffer.readIntMiddleEndian((byte)86);
                  int componentHash = buffer.readInt(-5);
                  int start = buffer.readUnsignedShortOffset(62274819);
                  if(65535 == start) {
                     start = -1;
                  }

                  int end = buffer.readUnsignedShortLE((byte)37);
                  if(end == 65535) {
                     end = -1;
                  }

                  ZoneUpdateDispatcher.processUpdateQueue(1722846425);
                  for(int slot = start; slot <= end; slot++) {
                     // Entries are keyed by componentHash in the high 32 bits plus the slot: hash
                     // 3 with slot 7 gives 12884901895, and slot -1 gives the key one below hash
                     // << 32.
                     long key = slot + ((long)componentHash << 32);
                     ObjectFlags existing = (ObjectFlags)Client2.componentSettings.find(key);
                     ObjectFlags updated;
                     // An existing entry keeps its secondary value and is unlinked before the
                     // replacement is put. A new slot -1 entry takes its secondary value from the
                     // component's sizeClass; a new ordinary slot starts at -1.
                     if(existing == null) {
                        if(-1 == slot) {
                           updated = new ObjectFlags(flags, ScriptOps6.lookupComponent(componentHash, (byte)-34).sizeClass.secondaryValue);
                        } else {
                           updated = new ObjectFlags(flags, -1);
                        }
                     } else {
                        updated = new ObjectFlags(flags, existing.secondaryValue);
                        existing.unlink(-1460969981);
                     }

                     Client2.componentSettings.put(updated, key);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_HINT_POSITION == stream.currentSlot) {
                  int packedPosition = buffer.readIntMixed3(-337455761);
                  ZoneUpdateDispatcher.processUpdateQueue(1843920927);
                  // -1 clears both hint coordinates, HintState.hintX and ScriptHelpers.nextId.
                  if(packedPosition == -1) {
                     HintState.hintX = -1;
                     ScriptHelpers.nextId = -1;
                  } else {
                     Movement base = Client2.world.getPosition(681479919);
                     int absoluteX = packedPosition >> 14 & 16383;
                     int absoluteY = packedPosition & 16383;
                     int localX = absoluteX - base.x;
                     // Local coordinates are clamped into the scene, then converted to fine units
                     // at the tile centre: local 10 gives (10 << 9) + 256 = 5376.
                     if(localX < 0) {
                        localX = 0;
                     } else if(localX >= Client2.world.getSceneWidth(-2076483330)) {
                        localX = Client2.world.getSceneWidth(-1922242399);
                     }

                     int localY = absoluteY - base.y;
                     if(localY < 0) {
                        localY = 0;
                     } else if(localY >= Client2.world.getSceneHeight(-1784447321)) {
                        localY = Client2.world.getSceneHeight(232319200);
                     }

                     HintState.hintX = (localX << 9) + 256;
                     ScriptHelpers.nextId = 256 + (localY << 9);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.VARP_LARGE) {
                  // The value is read before the id; VARP_SMALL sends the same pair with a
                  // one-byte value to the same updateBits call.
                  int value = buffer.readIntMixed3(731981095);
                  int varpId = buffer.readUnsignedShortOffset(692000052);
                  ScriptComponent.cache.updateBits(varpId, value, 1330896239);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_ITEM) {
                  int componentHash = buffer.readIntMixed3(-148644153);
                  // The item value is rebuilt from two shorts as low + (high << 16): low 5 and
                  // high 2 give 131077.
                  int low = buffer.readUnsignedShortLE((byte)-123);
                  int high = buffer.readUnsignedShortOffsetLE(1478539457);
                  ZoneUpdateDispatcher.processUpdateQueue(2059368260);
                  ComponentItems.setItem(componentHash, low + (high << 16), -1655835904);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.ZONE_LOC_DEL) {
                  // Forwarded to dispatchPacket by kind alone, like the other zone packets.
                  MapLoader2.dispatchPacket(ClientStateType.KIND_TWO, (short)16643);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.ADD_LOC) {
                  // Shape and rotation share one byte (bits 2 to 7 and 0 to 1), and the layer
                  // comes from Client2.locLayers indexed by shape.
                  int locId = buffer.readInt(57);
                  int shapeInfo = buffer.readNegUnsignedByte((short)-14009);
                  int shape = shapeInfo >> 2;
                  int locRotation = shapeInfo & 3;
                  int layer = Client2.locLayers[shape];
                  // The position packs plane, x and y as in SPOT_ANIMATION's tile targets and is
                  // made local against the scene base before applyTileAction.
                  int packedPosition = buffer.readIntLE(-1783512122);
                  int plane = packedPosition >> 28 & 3;
                  int absoluteX = packedPosition >> 14 & 16383;
                  int absoluteY = packedPosition & 16383;
                  Movement base = Client2.world.getPosition(681479919);
                  LocalizedText.applyTileAction(plane, absoluteX - base.x, absoluteY - base.y, layer, shape, locRotation, locId, 0);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PUBLIC_CHAT == stream.currentSlot) {
                  // Payload: player index, an effects short, a rank byte, then either a quick chat
                  // header and body or Huffman text. An index with no player ends the packet early
                  // with true.
                  int playerIndex = buffer.readUnsignedShort();
                  Npc npc;
                  if(Client2.localPlayerIndex == playerIndex) {
                     npc = Client2.localPlayer;
                  } else {
                     npc = Client2.players[playerIndex];
                  }

                  if(npc == null) {
                     stream.currentSlot = null;
                     return true;
                  }

                  int effects = buffer.readUnsignedShort();
                  int rank = buffer.readUnsignedByte();
                  // Bit 15 of effects marks quick chat; it is cleared before effects is split into
                  // its high and low bytes for speak. Example: 0x8203 is quick chat passing 2 and
                  // 3.
                  boolean quickChat = (effects & 32768) != 0;
                  // A player without a base name or a model gets no message at all.
                  if(npc.baseName != null && npc.model != null) {
                     boolean ignored = false;
                     // Rank 2 bypasses both the filter and the ignore list. For other ranks the
                     // filter drops only plain text, while the ignore list applies to both plain
                     // and quick chat.
                     if(rank != 2) {
                        if(!quickChat && (Client2.filterEnabled && !Client2.filterExempt || Client2.filterForced)) {
                           ignored = true;
                        } else if(IgnoreList.isIgnored(npc.baseName, -1965589466)) {
                           ignored = true;
                        }
                     }

                     if(!ignored) {
                        int quickChatId = -1;
                        String message;
                        if(quickChat) {
                           effects &= 32767;
                           Context entry = ModelData4.readHeader(buffer, (byte)25);
                           quickChatId = entry.id;
                           message = entry.serializer.buildText(buffer, -734708119);
                        } else {
                           message = EventPump.escapeTags(HuffmanCodec.decode(buffer, -1331458039), -446542687);
                        }

                        // The trimmed text is passed to speak with the two bytes of effects.
                        npc.speak(message.trim(), effects >> 8, effects & 255, 1232670584);
                        int type;
                        // Quick chat is type 17 at every rank; plain text is type 1 for ranks 1
                        // and 2 and type 2 otherwise.
                        if(rank != 1 && 2 != rank) {
                           type = quickChat ? 17 : 2;
                        } else {
                           type = quickChat ? 17 : 1;
                        }

                        // Ranks 2 and 1 get buildDebugString(1) and (0) prefixes; other non-zero
                        // ranks wrap the rank number between two table strings; rank 0 uses the
                        // plain names.
                        if(rank == 2) {
                           StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + npc.getName(true, -1687851032), BaseNetworkHandler.buildDebugString(1, -278777595) + npc.getDisplayName(false, (byte)-97), npc.name, message, null, quickChatId, 1446000206);
                        } else if(rank == 1) {
                           StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + npc.getName(true, -1640003201), BaseNetworkHandler.buildDebugString(0, -278777595) + npc.getDisplayName(false, (byte)-113), npc.name, message, null, quickChatId, 1446000206);
                        } else if(rank != 0) {
                           StreamBuffer.pushRecord(type, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(npc.getName(true, -1755073777)).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(npc.getDisplayName(false, (byte)-103)).toString(), npc.name, message, null, quickChatId, 1446000206);
                        } else {
                           StreamBuffer.pushRecord(type, 0, npc.getName(true, -1755073777), npc.getDisplayName(false, (byte)-103), npc.name, message, null, quickChatId, 1446000206);
                        }
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.OPEN_LINK) {
                  // When DebugFlags.enabled is set and a window exists, a session is started with
                  // the chat setting before the link is handled.
                  if(DebugFlags.enabled && AppWindow.window != null) {
                     ClientUtil.startSession(IntState.owner2.chatSetting.getValue((byte)92), -1, -1, false, 1686359227);
                  }

                  // The whole payload is the link, decoded as UTF-8.
                  byte[] bytes = new byte[stream.writeIndex];
                  buffer.readBytes(bytes, 0, stream.writeIndex, (byte)1);
                  String link = Utf8Decoder.decode(bytes, 0, stream.writeIndex, 1174912789);
                  String prefix = StringTable.instance.getString(-12101);
                  // tryOpen is attempted only when jsEnabled; when that is off or tryOpen fails,
                  // WidgetGroupRef.write takes the link with the togglePrimary test (value 5) and
                  // both link options.
                  if(!Client2.jsEnabled || !ViewUtil.tryOpen(link, 1, prefix, -2024310199)) {
                     WidgetGroupRef.write(link, true, IntState.owner2.togglePrimary.getCurrentValue(-446024577) == 5, prefix, Client2.linkOptionA, Client2.linkOptionB, -1865929375);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.COMPONENT_EFFECT) {
                  int effectId = buffer.readIntMiddleEndian((byte)94);
                  int componentHash = buffer.readInt(-79);
                  ZoneUpdateDispatcher.processUpdateQueue(1691449694);
                  AreaEffect.attach(componentHash, effectId, (byte)-84);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SHOW_NOTICE == stream.currentSlot) {
                  // The whole payload is one string for SessionLink.sendFeedback.
                  SessionLink.sendFeedback(buffer.readCString(-1156862569), 2117221193);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_BYTE) {
                  int componentId = buffer.readIntMiddleEndian((byte)86);
                  int value = buffer.readUnsignedByte();
                  ZoneUpdateDispatcher.processUpdateQueue(1919173680);
                  ComponentUpdater.apply(componentId, value, -109953213);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.LOAD_BLOB) {
                  boolean flag = buffer.readUnsignedByte() == 1;
                  // One flag byte, then writeIndex - 1 bytes for loadArchive: a 10-byte packet
                  // yields a 9-byte array.
                  byte[] bytes = new byte[stream.writeIndex - 1];
                  buffer.readBytes(bytes, 0, stream.writeIndex - 1, -953523806);
                  StreamLoader.loadArchive(flag, bytes, 1637029392);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.opcode14) {
                  int interfaceId = buffer.readUnsignedShort();
                  int first = buffer.readInt(-24);
                  int second = buffer.readIntMiddleEndian((byte)113);
                  int componentHash = buffer.readIntMixed3(1955887955);
                  int type = buffer.readUnsignedByte();
                  int fourth = buffer.readIntMixed3(1660153737);
                  int third = buffer.readIntMiddleEndian((byte)4);
                  ZoneUpdateDispatcher.processUpdateQueue(1799178442);
                  HuffmanCodec.registerEntity(componentHash, new ChildGroup(interfaceId, type), new int[]{first, second, third, fourth}, false, -37609880);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.RUN_SCRIPT) {
                  // The type string holds one character per argument: 's' means a string, anything
                  // else an int. Arguments are read from the last type to the first into index +
                  // 1, and the int after them becomes arguments[0]. Example: types "is" fill [2]
                  // with a string, then [1] with an int, then [0].
                  String argumentTypes = buffer.readCString(1468234041);
                  Object[] arguments = new Object[argumentTypes.length() + 1];
                  for(int argument = argumentTypes.length() - 1; argument >= 0; argument--) {
                     if(argumentTypes.charAt(argument) == 's') {
                        arguments[argument + 1] = buffer.readCString(1977322513);
                     } else {
                        arguments[argument + 1] = new Integer(buffer.readInt(-5));
                     }
                  }

                  arguments[0] = new Integer(buffer.readInt(18));
                  ZoneUpdateDispatcher.processUpdateQueue(1722404314);
                  // The array reaches ScriptRunner through a fresh Definition2's extra field.
                  Definition2 event = new Definition2();
                  event.extra = arguments;
                  ScriptRunner.run(event, (byte)58);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.LOAD_REGION == stream.currentSlot) {
                  // The payload is copied into its own BitReader because inBuffer is overwritten
                  // by the next packet; the copy starts at inBuffer.position, which is 0 here
                  // since nothing has been read yet.
                  BitReader copy = new BitReader(stream.writeIndex);
                  System.arraycopy(stream.inBuffer.buffer, stream.inBuffer.position, copy.buffer, 0, stream.writeIndex);
                  MusicPlayer.flush(1536628978);
                  // Threading mode 1 queues the load on Client2.eventPump; any other mode applies
                  // it to the world at once. In both cases false is returned after this packet.
                  if(IntState.owner2.threadingMode.getValue((byte)-123) == 1) {
                     Client2.eventPump.enqueue(new LoadingScreen(BlendMode.STATIC, copy), 1122139565);
                  } else {
                     Client2.world.applySceneUpdate(new LoadingScreen(BlendMode.STATIC, copy), -1991819579);
                  }

                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.CHANNEL_SETTINGS_DELTA) {
                  Client2.channelSettingsCycle = Client2.currentTick;
                  boolean guest = buffer.readUnsignedByte() == 1;
                  // Like CHANNEL_INFO_DELTA, a HandlerList built from the payload runs against
                  // guest or own settings chosen by the first byte; channelSettingsCycle is
                  // stamped first.
                  HandlerList delta = new HandlerList(buffer);
                  DataTable settings;
                  if(guest) {
                     settings = ModelLoader.guestSettings;
                  } else {
                     settings = PlayerIndex.ownSettings;
                  }

                  delta.runHandlers(settings, (byte)-33);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.DISCONNECT == stream.currentSlot) {
                  // Returns false after the disconnect so no further packet is handled in this
                  // call.
                  SessionControl.disconnect(DisconnectReason.SERVER_REQUEST, (byte)110);
                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_FLAG) {
                  int componentHash = buffer.readIntLE(-1822549301);
                  // A subtract-encoded byte of 1 enables the flag; any other value disables it.
                  boolean enabled = buffer.readUnsignedByteSubtract((byte)98) == 1;
                  ZoneUpdateDispatcher.processUpdateQueue(1548348256);
                  ComponentFlags.setFlag(componentHash, enabled, -928914135);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_STATUS_BYTE == stream.currentSlot) {
                  Client2.statusByte = buffer.readUnsignedByte();
                  Client2.statusCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_PLAYER_OPTION) {
                  // Option slots 1 to 8 are stored at index - 1; other indexes read all fields but
                  // store nothing.
                  int optionIndex = buffer.readUnsignedByteOffset(-1014855659);
                  String option = buffer.readCString(446512531);
                  int cursor = buffer.readUnsignedShortOffsetLE(1478539457);
                  if(65535 == cursor) {
                     cursor = -1;
                  }

                  int priority = buffer.readNegUnsignedByte((short)-24766);
                  if(optionIndex >= 1 && optionIndex <= 8) {
                     // A text equal, ignoring case, to a fixed table string stores null instead;
                     // cursor 65535 becomes -1, and a priority byte of 0 stores true.
                     if(option.equalsIgnoreCase(StringTable.instance.getString(891))) {
                        option = null;
                     }

                     Client2.playerOptions[optionIndex - 1] = option;
                     Client2.playerOptionCursors[optionIndex - 1] = cursor;
                     Client2.playerOptionPriority[optionIndex - 1] = priority == 0;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.INVENTORY_FULL) {
                  int inventoryId = buffer.readUnsignedShort();
                  // Only bit 0 of the second byte selects the shared copy. clearArrays empties the
                  // inventory first, so slots not listed in the packet stay empty.
                  boolean shared = (buffer.readUnsignedByte() & 1) == 1;
                  OpcodeHandlers2.clearArrays(inventoryId, shared, (byte)106);
                  int size = buffer.readUnsignedShort();
                  for(int slot = 0; slot < size; slot++) {
                     // Each slot holds an item id plus one and an amount byte where 255 escapes to
                     // a following int. Example: id 0 stores -1, id 996 stores 995; amount 255
                     // followed by 100000 stores 100000.
                     int itemId = buffer.readUnsignedShortOffsetLE(1478539457);
                     int amount = buffer.readUnsignedByteOffset(-1014855659);
                     if(amount == 255) {
                        amount = buffer.readIntMixed3(-228125522);
                     }

                     ScriptEventNode.storeIntoList(inventoryId, slot, itemId - 1, amount, shared, 1471693915);
                  }

                  // The changed inventory id goes into a 32-entry ring: the counter masked with 31
                  // picks the slot, so the 33rd change overwrites the first.
                  Client2.changedInventories[Client2.changedInventoryCount++ & 31] = inventoryId;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.RESET_CLIENT_VARS == stream.currentSlot) {
                  // A fresh empty array replaces every client var at once, sized from
                  // loadedVersion.
                  VarCache.clientVars = new Object[LevelConstant.sharedRenderer.loadedVersion];
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CAMERA_MOVE) {
                  int localY = buffer.readUnsignedByteOffset(-1014855659);
                  int speed = buffer.readUnsignedByte();
                  int localX = buffer.readNegUnsignedByte((short)-4149);
                  int acceleration = buffer.readUnsignedByte();
                  // Height is multiplied by 4 (shifted left 2), the same scale CAMERA_LOOK uses; y
                  // arrives before x but setCameraTarget takes x first.
                  int height = buffer.readUnsignedShortOffset(-638464143) << 2;
                  ZoneUpdateDispatcher.processUpdateQueue(1712816736);
                  MapObjectDef.setCameraTarget(localX, localY, height, speed, acceleration, (byte)92);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PRIVATE_QUICKCHAT == stream.currentSlot) {
                  // Private quick chat: name, optional display name, a 40-bit message id split
                  // into a short and a medium, rank, then the quick chat id.
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(1572587252);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(-1158716165);
                  }

                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)-47);
                  int rank = buffer.readUnsignedByte();
                  int quickChatId = buffer.readUnsignedShort();
                  long messageId = low + (high << 32);
                  boolean ignored = false;
                  // Duplicate check against the 100 recent ids; after it, any rank except 2 is
                  // checked against the ignore list by display name. No chat filter applies here.
                  int recent = 0;
                  while(true) {
                     if(recent >= 100) {
                        if(rank != 2 && IgnoreList.isIgnored(displayName, -1912331316)) {
                           ignored = true;
                        }

                        break;
                     }

                     if(Client2.recentMessageIds[recent] == messageId) {
                        ignored = true;
                        break;
                     }

                     recent++;
                  }

                  if(!ignored) {
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (Client2.recentMessageIndex + 1) % 100;
                     // The quick chat definition for quickChatId builds the text from the
                     // remaining bytes.
                     String message = LinkedListIterator.linkCache.loadSprite(quickChatId, (short)-8978).buildText(buffer, -734708119);
                     // Logged as type 18; prefixes follow the same rank rules as public chat.
                     if(2 == rank) {
                        StreamBuffer.pushRecord(18, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, null, quickChatId, 1446000206);
                     } else if(rank == 1) {
                        StreamBuffer.pushRecord(18, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, null, quickChatId, 1446000206);
                     } else if(rank != 0) {
                        StreamBuffer.pushRecord(18, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(displayName).toString(), name, message, null, quickChatId, 1446000206);
                     } else {
                        StreamBuffer.pushRecord(18, 0, name, displayName, name, message, null, quickChatId, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_MODE == stream.currentSlot) {
                  int mode = buffer.readIntMiddleEndian((byte)45);
                  // An event is posted only when the mode actually changes.
                  if(ModeState.mode != mode) {
                     ModeState.mode = mode;
                     EventQueue2.post(ClientType.MODE_CHANGED, -1, -1, 459954784);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_CLIENT_VAR_BYTE) {
                  int varId = buffer.readUnsignedShort();
                  byte value = buffer.readByte();
                  // clientVars is allocated on first write if absent, so varId must be below
                  // loadedVersion or the store raises an index exception, which the catch below
                  // wraps.
                  if(VarCache.clientVars == null) {
                     VarCache.clientVars = new Object[LevelConstant.sharedRenderer.loadedVersion];
                  }

                  VarCache.clientVars[varId] = new Integer(value);
                  // The changed var id is recorded in the same 32-entry ring scheme as
                  // inventories.
                  Client2.changedClientVars[Client2.changedClientVarCount++ & 31] = varId;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_OPTIONS == stream.currentSlot) {
                  // Same slot range and key scheme as SET_COMPONENT_FLAGS, but here the options
                  // value replaces the secondary value and existing flags are kept; a new slot -1
                  // entry takes its flags from the component's sizeClass, other new slots start at
                  // 0.
                  int start = buffer.readUnsignedShortOffset(1746070906);
                  if(65535 == start) {
                     start = -1;
                  }

                  int options = buffer.readUnsignedShortOffset(351532240);
                  int componentHash = buffer.readIntLE(-1871651695);
                  int end = buffer.readUnsignedShortOffset(866146486);
                  if(65535 == end) {
                     end = -1;
                  }

                  ZoneUpdateDispatcher.processUpdateQueue(2138875176);
                  for(int slot = start; slot <= end; slot++) {
                     long key = slot + ((long)componentHash << 32);
                     ObjectFlags existing = (ObjectFlags)Client2.componentSettings.find(key);
                     ObjectFlags updated;
                     if(existing == null) {
                        if(slot == -1) {
                           updated = new ObjectFlags(ScriptOps6.lookupComponent(componentHash, (byte)-9).sizeClass.flags, options);
                        } else {
                           updated = new ObjectFlags(0, options);
                        }
                     } else {
                        updated = new ObjectFlags(existing.flags, options);
                        existing.unlink(-1460969981);
                     }

                     Client2.componentSettings.put(updated, key);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_BATCH == stream.currentSlot) {
                  // The zone base arrives in zone units and is shifted left 3 into tiles, so 5
                  // gives 40. The remaining bytes are sub-packets, each led by an index into
                  // FrameTimer.allValues; dispatching stops once position reaches the payload
                  // length.
                  DataTable.zoneX = buffer.readNegByte(169252362) << 3;
                  PlayerIndex.plane = buffer.readUnsignedByte();
                  ScriptOp2.zoneY = buffer.readNegByte(-136295651) << 3;
                  while(buffer.position < stream.writeIndex) {
                     MapLoader2.dispatchPacket(FrameTimer.allValues((byte)-52)[buffer.readUnsignedByte()], (short)-6953);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_PRIVACY_MODE) {
                  int modeId = buffer.readUnsignedByte();
                  // An unknown id falls back to PrivacyMode.DEFAULT instead of failing.
                  PrivacyMode mode = (PrivacyMode)TagSlot.findById(PrivacyModes.values(-810032943), modeId, (byte)2);
                  if(mode == null) {
                     mode = PrivacyMode.DEFAULT;
                  }

                  PrivacySettings.apply(mode, (byte)-10);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_ICON == stream.currentSlot) {
                  int slot = buffer.readUnsignedByte();
                  // iconId 65535 becomes -1; the slot is read first and one more offset byte is
                  // read inside the show call.
                  int iconId = buffer.readUnsignedShortOffsetLE(1478539457);
                  if(iconId == 65535) {
                     iconId = -1;
                  }

                  IconDisplay.show(iconId, buffer.readUnsignedByteOffset(-1014855659), slot, 1756237267);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CAMERA_SHAKE == stream.currentSlot) {
                  // Each axis has its own shake settings, and axis indexes all five arrays, so it
                  // must lie within their range.
                  int jitter = buffer.readUnsignedByteOffset(-1014855659);
                  int axis = buffer.readUnsignedByteOffset(-1014855659);
                  int amplitude = buffer.readUnsignedByteOffset(-1014855659);
                  int speed = buffer.readUnsignedByteOffset(-1014855659);
                  int frequency = buffer.readUnsignedShortLE((byte)49);
                  ZoneUpdateDispatcher.processUpdateQueue(1754985057);
                  Client2.cameraShaking[axis] = true;
                  Client2.shakeSpeed[axis] = speed;
                  Client2.shakeAmplitude[axis] = amplitude;
                  Client2.shakeJitter[axis] = jitter;
                  Client2.shakeFrequency[axis] = frequency;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_CHAT_FILTER == stream.currentSlot) {
                  int modeId = buffer.readUnsignedByte();
                  // An unknown id falls back to ChatFilterMode.DEFAULT.
                  ChatFilterMode mode = (ChatFilterMode)TagSlot.findById(ChatFilterModes.values(-424264250), modeId, (byte)2);
                  if(mode == null) {
                     mode = ChatFilterMode.DEFAULT;
                  }

                  ChatFilter.apply(mode, (byte)-102);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CLAN_QUICKCHAT == stream.currentSlot) {
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(416848386);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(-151386453);
                  }

                  // Clan quick chat adds a 40-bit channel value, turned into a name by
                  // decodeBase37Name for the log; the same duplicate and ignore rules apply, and
                  // records use type 20.
                  long channel = buffer.readLong40((short)2948);
                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)50);
                  int rank = buffer.readUnsignedByte();
                  int quickChatId = buffer.readUnsignedShort();
                  long messageId = (high << 32) + low;
                  boolean ignored = false;
                  int recent = 0;
                  while(true) {
                     if(recent >= 100) {
                        if(rank != 2 && IgnoreList.isIgnored(displayName, -1463632350)) {
                           ignored = true;
                        }

                        break;
                     }

                     if(messageId == Client2.recentMessageIds[recent]) {
                        ignored = true;
                        break;
                     }

                     recent++;
                  }

                  if(!ignored) {
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (Client2.recentMessageIndex + 1) % 100;
                     String message = LinkedListIterator.linkCache.loadSprite(quickChatId, (short)-10826).buildText(buffer, -734708119);
                     if(2 == rank) {
                        StreamBuffer.pushRecord(20, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, PingService.decodeBase37Name(channel), quickChatId, 1446000206);
                     } else if(rank == 1) {
                        StreamBuffer.pushRecord(20, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, PingService.decodeBase37Name(channel), quickChatId, 1446000206);
                     } else if(rank != 0) {
                        StreamBuffer.pushRecord(20, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(displayName).toString(), name, message, PingService.decodeBase37Name(channel), quickChatId, 1446000206);
                     } else {
                        StreamBuffer.pushRecord(20, 0, name, displayName, name, message, PingService.decodeBase37Name(channel), quickChatId, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_NOTICE_ENABLED) {
                  boolean enabled = buffer.readUnsignedByte() == 1;
                  // The queue is processed before SessionLink.debugEnabled is set.
                  ZoneUpdateDispatcher.processUpdateQueue(1490036813);
                  SessionLink.debugEnabled = enabled;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.UPDATE_FRIENDS) {
                  // Friend entries repeat until the payload is used up. Each carries a rename
                  // flag, name, previous name, world, rank and referred flag; a world above 0 adds
                  // a world name and a flag.
                  while(buffer.position < stream.writeIndex) {
                     boolean renamed = buffer.readUnsignedByte() == 1;
                     String name = buffer.readCString(1159315726);
                     String previousName = buffer.readCString(1988455124);
                     int world = buffer.readUnsignedShort();
                     int rank = buffer.readUnsignedByte();
                     boolean referred = buffer.readUnsignedByte() == 1;
                     String worldName = "";
                     boolean worldFlag = false;
                     if(world > 0) {
                        worldName = buffer.readCString(1917634572);
                        worldFlag = buffer.readUnsignedByte() == 1;
                     }

                     for(int friend = 0; friend < Client2.friendCount; friend++) {
                        // Without the rename flag, an entry updates the friend with the same name;
                        // with it, it only renames the friend whose name equals previousName. A
                        // match sets name to null so the append below is skipped.
                        if(!renamed) {
                           if(name.equals(Client2.friendNames[friend])) {
                              // A change of world queues a FriendNotice unless a pending notice
                              // for the same name goes the other way between world 0 and a
                              // non-zero world; then that notice is unlinked and nothing is
                              // queued. Example: pending notice at world 0, new world 12: the
                              // notice is removed and none added.
                              if(Client2.friendWorlds[friend] != world) {
                                 boolean notify = true;
                                 for(FriendNotice notice = (FriendNotice)Client2.friendNotices.peekFirst(-16777216); notice != null; notice = (FriendNotice)Client2.friendNotices.next(269965941)) {
                                    if(notice.name.equals(name)) {
                                       if(world != 0 && notice.world == 0) {
                                          notice.unlink(185516853);
                                          notify = false;
                                       } else if(world == 0 && notice.world != 0) {
                                          notice.unlink(1336201155);
                                          notify = false;
                                       }
                                    }
                                 }

                                 if(notify) {
                                    Client2.friendNotices.add(new FriendNotice(name, world), 1940667363);
                                 }

                                 Client2.friendWorlds[friend] = world;
                              }

                              Client2.friendPreviousNames[friend] = previousName;
                              Client2.friendWorldNames[friend] = worldName;
                              Client2.friendRanks[friend] = rank;
                              Client2.friendWorldFlags[friend] = worldFlag;
                              Client2.friendReferred[friend] = referred;
                              name = null;
                              break;
                           }
                        } else if(previousName.equals(Client2.friendNames[friend])) {
                           Client2.friendNames[friend] = name;
                           Client2.friendPreviousNames[friend] = previousName;
                           name = null;
                           break;
                        }
                     }

                     // An unmatched entry is appended while fewer than 200 friends are held;
                     // beyond that it is dropped.
                     if(name != null && Client2.friendCount < 200) {
                        Client2.friendNames[Client2.friendCount] = name;
                        Client2.friendPreviousNames[Client2.friendCount] = previousName;
                        Client2.friendWorlds[Client2.friendCount] = world;
                        Client2.friendWorldNames[Client2.friendCount] = worldName;
                        Client2.friendRanks[Client2.friendCount] = rank;
                        Client2.friendWorldFlags[Client2.friendCount] = worldFlag;
                        Client2.friendReferred[Client2.friendCount] = referred;
                        Client2.friendCount++;
                     }
                  }

                  // friendServerState 2 follows the state 1 that FRIENDS_LOADING sets.
                  Client2.friendServerState = 2;
                  Client2.friendsCycle = Client2.currentTick;
                  // A bubble sort orders the parallel friend arrays: friends on the current world
                  // move ahead, then a non-zero world ahead of world 0, then referred ahead of not
                  // referred. Each pass shrinks the range by one, and the loop ends after a pass
                  // with no swap.
                  int remaining = Client2.friendCount;
                  while(remaining > 0) {
                     boolean sorted = true;
                     remaining--;
                     for(int friend = 0; friend < remaining; friend++) {
                        boolean swap = false;
                        if(WorldInfo.current.id != Client2.friendWorlds[friend] && WorldInfo.current.id == Client2.friendWorlds[friend + 1]) {
                           swap = true;
                        }

                        if(!swap && Client2.friendWorlds[friend] == 0 && Client2.friendWorlds[friend + 1] != 0) {
                           swap = true;
                        }

                        if(!swap && !Client2.friendReferred[friend] && Client2.friendReferred[1 + friend]) {
                           swap = true;
                        }

                        if(swap) {
                           // All seven arrays swap together, so each index keeps describing a
                           // single friend.
                           int world = Client2.friendWorlds[friend];
                           Client2.friendWorlds[friend] = Client2.friendWorlds[friend + 1];
                           Client2.friendWorlds[1 + friend] = world;
                           String worldName = Client2.friendWorldNames[friend];
                           Client2.friendWorldNames[friend] = Client2.friendWorldNames[friend + 1];
                           Client2.friendWorldNames[1 + friend] = worldName;
                           String name = Client2.friendNames[friend];
                           Client2.friendNames[friend] = Client2.friendNames[friend + 1];
                           Client2.friendNames[1 + friend] = name;
                           String previousName = Client2.friendPreviousNames[friend];
                           Client2.friendPreviousNames[friend] = Client2.friendPreviousNames[1 + friend];
                           Client2.friendPreviousNames[1 + friend] = previousName;
                           int rank = Client2.friendRanks[friend];
                           Client2.friendRanks[friend] = Client2.friendRanks[friend + 1];
                           Client2.friendRanks[1 + friend] = rank;
                           boolean worldFlag = Client2.friendWorldFlags[friend];
                           Client2.friendWorldFlags[friend] = Client2.friendWorldFlags[friend + 1];
                           Client2.friendWorldFlags[1 + friend] = worldFlag;
                           boolean referred = Client2.friendReferred[friend];
                           Client2.friendReferred[friend] = Client2.friendReferred[1 + friend];
                           Client2.friendReferred[1 + friend] = referred;
                           sorted = false;
                        }
                     }

                     if(!sorted) {
                        continue;
                     }

                     // A completed sort throws IllegalStateException when guard is at or below
                     // -1128197512; otherwise the loop ends.
                     if(guard <= -1128197512) {
                        throw new IllegalStateException();
                     }

                     break;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CHANNEL_INFO) {
                  Client2.channelInfoCycle = Client2.currentTick;
                  boolean guest = buffer.readUnsignedByte() == 1;
                  // A one-byte payload holds only the guest flag and clears that channel; a longer
                  // one builds a new Environment from the remaining bytes.
                  if(stream.writeIndex == 1) {
                     if(guest) {
                        ObjectDefinition3.environment = null;
                     } else {
                        ChannelState.ownChannel = null;
                     }

                     stream.currentSlot = null;
                     return true;
                  }

                  if(guest) {
                     ObjectDefinition3.environment = new Environment(buffer);
                  } else {
                     ChannelState.ownChannel = new Environment(buffer);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_LOC_ANIM == stream.currentSlot) {
                  // Forwarded by kind alone, like the other zone packets.
                  MapLoader2.dispatchPacket(ClientStateType.KIND_SIX, (short)-2213);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CAMERA_LOOK) {
                  // Camera look: two offset bytes, speed, height scaled by 4, then acceleration;
                  // setScreenSize receives them as acceleration, speed, height, x, y and true.
                  int localX = buffer.readUnsignedByteOffset(-1014855659);
                  int localY = buffer.readUnsignedByteOffset(-1014855659);
                  int speed = buffer.readUnsignedByte();
                  int height = buffer.readUnsignedShort() << 2;
                  int acceleration = buffer.readUnsignedByte();
                  ZoneUpdateDispatcher.processUpdateQueue(1925493110);
                  ResourceUtil.setScreenSize(acceleration, speed, height, localX, localY, true);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.REFRESH_ROOT_INTERFACE == stream.currentSlot) {
                  // Runs runSetSlot with 0 only while a root interface is open (not -1);
                  // MOVE_SUB_INTERFACE passes 1 instead.
                  if(-1 != Client2.rootInterface) {
                     ScriptRenderOp.runSetSlot(Client2.rootInterface, 0, 390245730);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_CLIENT_VAR_LONG == stream.currentSlot) {
                  int varId = buffer.readUnsignedShort();
                  // The 40-bit value is stored boxed as a Long, allocating clientVars first if
                  // needed.
                  long value = buffer.readLong40((short)19761);
                  if(VarCache.clientVars == null) {
                     VarCache.clientVars = new Object[LevelConstant.sharedRenderer.loadedVersion];
                  }

                  VarCache.clientVars[varId] = new Long(value);
                  Client2.changedClientVars[Client2.changedClientVarCount++ & 31] = varId;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.TARGET_NPC == stream.currentSlot) {
                  // Target NPC: key ints scattered as in the other target packets; npcId, option
                  // and npcIndex build the SceneObjectSpawn.
                  int first = buffer.readIntMiddleEndian((byte)20);
                  int npcIndex = buffer.readUnsignedShortOffsetLE(1478539457);
                  int option = buffer.readUnsignedByteOffset(-1014855659);
                  int fourth = buffer.readInt(94);
                  int npcId = buffer.readUnsignedShortOffsetLE(1478539457);
                  int third = buffer.readIntLE(-2033138780);
                  int second = buffer.readIntMiddleEndian((byte)114);
                  int componentHash = buffer.readIntMixed3(922208794);
                  ZoneUpdateDispatcher.processUpdateQueue(1810781923);
                  HuffmanCodec.registerEntity(componentHash, new SceneObjectSpawn(npcId, option, npcIndex), new int[]{first, second, third, fourth}, false, 1697416272);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_DISPLAY_STATE) {
                  Client2.displayState = buffer.readUnsignedByteSubtract((byte)101);
                  Client2.displayFlags = buffer.readUnsignedByte();
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_PLAYER_MODEL == stream.currentSlot) {
                  // Kind 5 carries the extra int read after the hash.
                  int playerIndex = buffer.readUnsignedShortLE((byte)10);
                  int componentHash = buffer.readIntMixed3(-104926142);
                  int extra = buffer.readInt(74);
                  ZoneUpdateDispatcher.processUpdateQueue(2137201192);
                  ClientStateType.sendIntPacket(componentHash, playerIndex, 5, extra, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_SCROLL == stream.currentSlot) {
                  int scroll = buffer.readUnsignedShort();
                  int componentId = buffer.readUnsignedShortLE((byte)-3);
                  ZoneUpdateDispatcher.processUpdateQueue(2073286157);
                  // setScroll receives componentId, scroll and 0.
                  ComponentScroller.setScroll(componentId, scroll, 0, -1627127168);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PRIVATE_MESSAGE_ECHO) {
                  String name = buffer.readCString(1394442545);
                  // Echo of a sent private message: logged as type 6 with the name in all three
                  // name slots and no ignore or duplicate check.
                  CachedArchive.appendRecord(6, 0, name, name, name, EventPump.escapeTags(HuffmanCodec.decode(buffer, 1133530682), 882285799), -109686251);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PRIVATE_QUICKCHAT_ECHO) {
                  String name = buffer.readCString(1989805088);
                  int quickChatId = buffer.readUnsignedShort();
                  // Quick chat echo, logged as type 19 with the quick chat id.
                  StreamBuffer.pushRecord(19, 0, name, name, name, LinkedListIterator.linkCache.loadSprite(quickChatId, (short)-5033).buildText(buffer, -734708119), null, quickChatId, 1446000206);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_VOLUME == stream.currentSlot) {
                  int channel = buffer.readUnsignedByteOffset(-1014855659);
                  byte volume = buffer.readNegByte(1558025285);
                  ZoneUpdateDispatcher.processUpdateQueue(1545754039);
                  // dispatchCommand takes the volume first and the channel second, the reverse of
                  // wire order.
                  ScriptOps.dispatchCommand(volume, channel, (byte)59);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_SCALE) {
                  int scale = buffer.readUnsignedShortOffset(-534917966);
                  int componentHash = buffer.readInt(11);
                  ZoneUpdateDispatcher.processUpdateQueue(2060055041);
                  // ComponentScale.set gets the scale first and the hash second here.
                  ComponentScale.set(scale, componentHash, 644551429);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.RESET_COMPONENT == stream.currentSlot) {
                  int componentId = buffer.readUnsignedShortOffset(615970463);
                  ZoneUpdateDispatcher.processUpdateQueue(2136468444);
                  ComponentReset.reset(componentId, (byte)50);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.VARP_SMALL == stream.currentSlot) {
                  int varpId = buffer.readUnsignedShortOffset(-1866261395);
                  // A one-byte value applied through the same updateBits call as VARP_LARGE.
                  int value = buffer.readNegUnsignedByte((short)-13502);
                  ScriptComponent.cache.updateBits(varpId, value, -580939812);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.RESET_ANIMATIONS) {
                  // Every non-null player and every activeList entry below activeCount has
                  // targetIds cleared and -1 passed to backwardPath.playSoundId.
                  for(int player = 0; player < Client2.players.length; player++) {
                     if(Client2.players[player] != null) {
                        Client2.players[player].targetIds = null;
                        Client2.players[player].backwardPath.playSoundId(-1, -1564622591);
                     }
                  }

                  for(int entry = 0; entry < Client2.activeCount; entry++) {
                     ((ActorRef)Client2.activeList[entry].value).targetIds = null;
                     ((ActorRef)Client2.activeList[entry].value).backwardPath.playSoundId(-1, -2064932982);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.MOVE_SUB_INTERFACE) {
                  // The group open at fromHash moves to toHash. A group already at toHash is
                  // unlinked first; its second argument is true when nothing is moving or the
                  // moving group has a different groupId.
                  int fromHash = buffer.readInt(69);
                  int toHash = buffer.readInt(-11);
                  ZoneUpdateDispatcher.processUpdateQueue(1838306305);
                  ChildGroup moving = (ChildGroup)Client2.openGroups.find(fromHash);
                  ChildGroup replaced = (ChildGroup)Client2.openGroups.find(toHash);
                  if(replaced != null) {
                     MapObjectDef.unlinkEntity(replaced, moving == null || replaced.groupId != moving.groupId, false, -113822480);
                  }

                  if(moving != null) {
                     // Unlinking and putting again re-keys the same node under toHash.
                     moving.unlink(-1460969981);
                     Client2.openGroups.put(moving, toHash);
                  }

                  ObjectDefinition5 fromComponent = ScriptOps6.lookupComponent(fromHash, (byte)-52);
                  if(fromComponent != null) {
                     LocalizedText.markRegionDirty(fromComponent, 1086965599);
                  }

                  ObjectDefinition5 toComponent = ScriptOps6.lookupComponent(toHash, (byte)51);
                  if(toComponent != null) {
                     LocalizedText.markRegionDirty(toComponent, -904794130);
                     // sharedSlots is indexed by the top 16 bits of the component id: 0x00A30004
                     // selects slot 0xA3.
                     ComponentLayout.update(ModelCache6.sharedSlots[toComponent.id >>> 16], toComponent, true, 112223880);
                  }

                  // Both components were marked dirty and the target's layout updated before the
                  // root interface is refreshed with 1.
                  if(Client2.rootInterface != -1) {
                     ScriptRenderOp.runSetSlot(Client2.rootInterface, 1, -167409895);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.ZONE_OBJ_ADD) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_FIVE_ALT, (short)15563);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PLAY_JINGLE == stream.currentSlot) {
                  int volume = buffer.readUnsignedByteSubtract((byte)61);
                  // jingleId 65535 becomes -1; delay is a signed short read with an add encoding.
                  int delay = buffer.readShortAdd((byte)8);
                  int jingleId = buffer.readUnsignedShort();
                  if(jingleId == 65535) {
                     jingleId = -1;
                  }

                  WidgetBinder.updateAudio(jingleId, delay, volume, -649427988);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.OPEN_ROOT_INTERFACE) {
                  int mode = buffer.readUnsignedByteSubtract((byte)107);
                  int interfaceId = buffer.readUnsignedShortOffset(822482622);
                  int second = buffer.readIntLE(-1743023788);
                  int first = buffer.readIntMiddleEndian((byte)50);
                  int fourth = buffer.readInt(-102);
                  int third = buffer.readInt(-25);
                  ZoneUpdateDispatcher.processUpdateQueue(1900966840);
                  // Mode 2 resets fullscreen before anything else. The root interface id is set
                  // before refreshComponents, refresh and releaseIfMatched run in that order with
                  // the named-order keys.
                  if(2 == mode) {
                     Fullscreen.reset((byte)84);
                  }

                  int[] keys = {first, second, third, fourth};
                  Client2.rootInterface = interfaceId;
                  ScriptUtil2.refreshComponents(interfaceId, keys, 1073572568);
                  SoundController.refresh(false, (byte) 8);
                  ScriptRuntime2.releaseIfMatched(Client2.rootInterface, keys, 278724032);
                  // All 113 redraw flags are raised so every area is drawn again after the root
                  // changes.
                  for(int flag = 0; flag < 113; flag++) {
                     Client2.redrawFlags[flag] = true;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PLAY_EFFECT) {
                  int effectId = buffer.readUnsignedShort();
                  if(65535 == effectId) {
                     effectId = -1;
                  }

                  // Five fields consumed in argument order, as in PLAY_SOUND.
                  ScriptOps.createEntry(effectId, buffer.readUnsignedByte(), buffer.readUnsignedShort(), buffer.readUnsignedByte(), buffer.readUnsignedShort(), 1530382732);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.INVENTORY_PARTIAL) {
                  // Partial updates read entries until the payload ends: a smart slot, an item id
                  // plus one, and, only for non-zero ids, an amount byte with 255 escaping to an
                  // int.
                  int inventoryId = buffer.readUnsignedShort();
                  boolean shared = (buffer.readUnsignedByte() & 1) == 1;
                  while(buffer.position < stream.writeIndex) {
                     int slot = buffer.readSmart(1723054621);
                     int itemId = buffer.readUnsignedShort();
                     int amount = 0;
                     // Id 0 clears the slot: amount stays 0 and no amount bytes are read, so the
                     // next entry follows the id directly.
                     if(itemId != 0) {
                        amount = buffer.readUnsignedByte();
                        if(255 == amount) {
                           amount = buffer.readInt(3);
                        }
                     }

                     ScriptEventNode.storeIntoList(inventoryId, slot, itemId - 1, amount, shared, -540593777);
                  }

                  Client2.changedInventories[Client2.changedInventoryCount++ & 31] = inventoryId;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_INVENTORY) {
                  int inventoryId = buffer.readUnsignedShortOffset(1639237229);
                  int componentId = buffer.readIntMiddleEndian((byte)111);
                  ZoneUpdateDispatcher.processUpdateQueue(1587998629);
                  // Binds inventoryId to componentId after the queue is processed.
                  ScriptEventNode.setLocalSlot(componentId, inventoryId, 1883543357);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_SCALE_BYTE == stream.currentSlot) {
                  byte scale = buffer.readNegByte(-112492447);
                  int componentId = buffer.readUnsignedShortOffset(-40843211);
                  ZoneUpdateDispatcher.processUpdateQueue(1542442248);
                  // A signed byte scale; here ComponentScale.set receives componentId first and
                  // the scale second.
                  ComponentScale.set(componentId, scale, 644551429);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_SELF_MODEL == stream.currentSlot) {
                  int componentHash = buffer.readInt(-66);
                  ZoneUpdateDispatcher.processUpdateQueue(1629324419);
                  // Uses the local player's own index with kind 5 and extra 0.
                  ClientStateType.sendIntPacket(componentHash, Client2.localPlayerIndex, 5, 0, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_SPECIAL_VALUE) {
                  int value = buffer.readNegUnsignedByte((short)-2884);
                  ZoneUpdateDispatcher.processUpdateQueue(1810891735);
                  Client2.specialValue = value;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_ANGLES) {
                  int componentHash = buffer.readIntLE(-1698291810);
                  // angleY, zoom and angleX are read in that order but passed as angleX, angleY,
                  // zoom.
                  int angleY = buffer.readUnsignedShortOffset(-75929984);
                  int zoom = buffer.readUnsignedShortOffset(-771680618);
                  int angleX = buffer.readUnsignedShortLE((byte)-100);
                  ZoneUpdateDispatcher.processUpdateQueue(1819509217);
                  ConditionMatcher.configureEntry(componentHash, angleX, angleY, zoom, -1411433618);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.opcode86 == stream.currentSlot) {
                  // A fifteen-field payload in mixed encodings; targetSlot 255 becomes -1.
                  int graphic = buffer.readUnsignedShortOffsetLE(1478539457);
                  int startDelay = buffer.readShort(1694615298);
                  int endHeight = buffer.readUnsignedShortOffset(-1882102994);
                  byte offsetX = buffer.readNegByte(1399907326);
                  int targetSlot = buffer.readUnsignedByteOffset(-1014855659);
                  if(targetSlot == 255) {
                     targetSlot = -1;
                  }

                  int targetIndex = buffer.readSignedShortAlt(-1839915924);
                  int startX = buffer.readUnsignedShort();
                  int startHeight = buffer.readUnsignedByteSubtract((byte)14) * 4;
                  int flags = buffer.readUnsignedByte();
                  int startY = buffer.readUnsignedShortOffset(-931118162);
                  int rawSlope = buffer.readUnsignedByteSubtract((byte)17);
                  int speed = buffer.readUnsignedShortOffset(-643251199);
                  int endCycle = buffer.readUnsignedShort();
                  byte offsetY = buffer.readNegByte(263654343);
                  // flags bit 0 is passed on as flagged; bit 1 says a source index sits in the
                  // bits above it (flags >> 2), else -1. Example: 0x1A gives hasSource true,
                  // sourceIndex 6, flagged false.
                  boolean flagged = (flags & 1) != 0;
                  boolean hasSource = (flags & 2) != 0;
                  int sourceIndex = hasSource ? flags >> 2 : -1;
                  int slope;
                  // With a source, rawSlope is read as a signed byte (200 becomes -56); without
                  // one it is scaled by 4 (200 becomes 800). It is shifted left 2 again at the
                  // call.
                  if(hasSource) {
                     slope = (byte)rawSlope;
                  } else {
                     slope = rawSlope * 4;
                  }

                  Movement base = Client2.world.getPosition(681479919);
                  // Coordinates here are in half tiles: the base is doubled before subtraction and
                  // the scene limits are doubled too. The end adds the signed offsets: startX 6400
                  // with base.x 3136 gives 128, and offsetX -3 gives toX 125.
                  int fromX = startX - base.x * 2;
                  int fromY = startY - 2 * base.y;
                  int toX = offsetX + fromX;
                  int toY = offsetY + fromY;
                  // Nothing is queued when a point falls outside the limits or the graphic is
                  // 65535; coordinates are multiplied by 256 and heights and slope shifted left 2
                  // for enqueueDrawable.
                  if(fromX >= 0 && fromY >= 0 && fromX < Client2.world.getSceneWidth(-1911669738) * 2 && fromY < Client2.world.getSceneWidth(-1992464171) * 2 && toX >= 0 && toY >= 0 && toX < Client2.world.getSceneHeight(-2022476058) * 2 && toY < Client2.world.getSceneHeight(1563119067) * 2 && 65535 != graphic) {
                     NodeHashTable2.enqueueDrawable(graphic, startDelay, targetIndex, sourceIndex, slope << 2, startHeight << 2, fromX * 256, fromY * 256, toX * 256, toY * 256, endCycle, speed, targetSlot, endHeight << 2, flagged, 2141342802);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.RESET_STATE == stream.currentSlot) {
                  ResetHandler.reset((byte)-98);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.BROADCAST_MESSAGE == stream.currentSlot) {
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(-1519760350);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(1241788566);
                  }

                  int rank = buffer.readUnsignedByte();
                  boolean ignored = false;
                  // Broadcast text: ranks other than 2 are dropped when the filter is active or
                  // the display name is ignored; there is no duplicate check. Records use type 24.
                  if(rank != 2) {
                     if(Client2.filterEnabled && !Client2.filterExempt || Client2.filterForced) {
                        ignored = true;
                     } else if(rank != 2 && IgnoreList.isIgnored(displayName, -1379408074)) {
                        ignored = true;
                     }
                  }

                  if(!ignored) {
                     String message = EventPump.escapeTags(HuffmanCodec.decode(buffer, 1427185881), 1705296480);
                     if(2 == rank) {
                        StreamBuffer.pushRecord(24, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, null, -1, 1446000206);
                     } else if(rank == 1) {
                        StreamBuffer.pushRecord(24, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, null, -1, 1446000206);
                     } else if(rank != 0) {
                        StreamBuffer.pushRecord(24, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(displayName).toString(), name, message, null, -1, 1446000206);
                     } else {
                        StreamBuffer.pushRecord(24, 0, name, displayName, name, message, null, -1, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.DISABLE_INPUT == stream.currentSlot) {
                  // Passes false to updateFrame; ENABLE_INPUT passes true.
                  ProgressRenderer.updateFrame(false, -1542019143);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_SPRITE) {
                  int spriteId = buffer.readIntMiddleEndian((byte)74);
                  int componentHash = buffer.readIntMixed3(-453095803);
                  ZoneUpdateDispatcher.processUpdateQueue(1793904328);
                  ComponentSprite.set(componentHash, spriteId, -1060655592);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.FRIENDS_LOADING) {
                  // State 1 stays until UPDATE_FRIENDS sets 2.
                  Client2.friendServerState = 1;
                  Client2.friendsCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.LOGOUT) {
                  // resetAll and return false end processing for this call; the unhandled-opcode
                  // path runs the same reset but returns true.
                  ScriptOp2.resetAll(false, (byte)107);
                  stream.currentSlot = null;
                  return false;
               }

               if(OpcodeTable.SET_COMPONENT_ITEM_AMOUNT == stream.currentSlot) {
                  // Wire order item, hash, amount, mode; ItemDisplay.set receives hash, mode,
                  // item, amount.
                  int itemId = buffer.readUnsignedShortLE((byte)-26);
                  int componentHash = buffer.readIntMixed3(716816642);
                  int amount = buffer.readUnsignedShortOffsetLE(1478539457);
                  int mode = buffer.readUnsignedByte();
                  ZoneUpdateDispatcher.processUpdateQueue(1544492012);
                  ItemDisplay.set(componentHash, mode, itemId, amount, (short)-8450);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_TOGGLE_FLAG == stream.currentSlot) {
                  // A negated byte of 1 sets the flag; any other value clears it.
                  Client2.toggleFlag = buffer.readNegUnsignedByte((short)-6905) == 1;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_TINT == stream.currentSlot) {
                  // Read as hue, id, saturation, lightness; configureTimer receives id, lightness,
                  // saturation, hue.
                  int hue = buffer.readUnsignedShort();
                  int componentId = buffer.readIntMiddleEndian((byte)112);
                  int saturation = buffer.readUnsignedShortLE((byte)-41);
                  int lightness = buffer.readUnsignedByteOffset(-1014855659);
                  ZoneUpdateDispatcher.processUpdateQueue(1863986418);
                  ComponentDefinition.configureTimer(componentId, lightness, saturation, hue, 1382023549);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_OBJ_DEL == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_THREE, (short)18993);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.REBUILD_REGION == stream.currentSlot) {
                  // Region rebuild sets mapState -1, loadStage 1 and the region id, then reads
                  // keyCount groups of four ints into RegionKeys.keys and a byte-length block of
                  // up to 255 bytes into RegionData.buffer. It returns false.
                  int regionId = buffer.readUnsignedShort();
                  Client2.mapState = -1;
                  Client2.regionId = regionId;
                  Client2.loadStage = 1;
                  RegionLoader.instance.hasChildFile(Client2.regionId, -457216440);
                  ScriptOpcodes9.resetClientState(2025307040);
                  MapLoader.prepare((byte)74);
                  int keyCount = buffer.readUnsignedShort();
                  RegionKeys.keys = new int[keyCount][4];
                  for(int region = 0; region < keyCount; region++) {
                     for(int part = 0; part < 4; part++) {
                        RegionKeys.keys[region][part] = buffer.readInt(32);
                     }
                  }

                  int dataLength = buffer.readUnsignedByte();
                  RegionData.buffer = new PacketBuffer(dataLength);
                  RegionData.buffer.writeBytes(buffer.buffer, buffer.position, dataLength, (short)-25177);
                  // position is moved by hand because writeBytes copies straight from the raw
                  // array without advancing the reader.
                  buffer.position += dataLength;
                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.ZONE_OBJ_COUNT) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_SEVEN_ALT, (short)-19172);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.opcode53 == stream.currentSlot) {
                  int taskIndex = buffer.readUnsignedByte();
                  // A zero byte after the index builds an empty IndexEntry; otherwise the byte is
                  // stepped back over so the IndexEntry constructor reads it as part of its own
                  // data.
                  if(buffer.readUnsignedByte() == 0) {
                     Client2.indexEntries[taskIndex] = new IndexEntry();
                  } else {
                     buffer.position--;
                     Client2.indexEntries[taskIndex] = new IndexEntry(buffer);
                  }

                  // Unlike the other cycle stamps, taskCycle holds currentTick multiplied by a
                  // constant rather than the tick itself.
                  Client2.taskCycle = Client2.currentTick * 605488971;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_OBJECT) {
                  // objectId 65535 becomes -1; after setWidgetOffset, the item definition's
                  // rotations, zoom and offsets configure the component's angles and offsets.
                  int objectId = buffer.readUnsignedShortOffset(-666448295);
                  if(65535 == objectId) {
                     objectId = -1;
                  }

                  int amount = buffer.readIntMixed3(-731950816);
                  int componentId = buffer.readIntMiddleEndian((byte)47);
                  ZoneUpdateDispatcher.processUpdateQueue(1742484303);
                  PacketBuffer.setWidgetOffset(componentId, objectId, amount, (short)1020);
                  ItemDef model = RenderHost.platform.getDefinition(objectId);
                  ConditionMatcher.configureEntry(componentId, model.rotationX, model.rotationY, model.zoom2d, -1121225747);
                  ComponentOffset.set(componentId, model.offsetX, model.offsetY, model.rotationZ, 499708204);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_ANIMATION == stream.currentSlot) {
                  int componentHash = buffer.readIntLE(-2128346216);
                  int animId = buffer.readUnsignedShortOffsetLE(1478539457);
                  ZoneUpdateDispatcher.processUpdateQueue(2079015348);
                  // The queue runs before the animation is set on the component.
                  ComponentAnimation.set(componentHash, animId, (byte)-47);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_PROJECTILE == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.PROJECTILE, (short)9490);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_SPOT_ANIM == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_EIGHT_ALT, (short)18359);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_HEAD) {
                  int npcId = buffer.readInt(-35);
                  int componentId = buffer.readIntMiddleEndian((byte)14);
                  ZoneUpdateDispatcher.processUpdateQueue(1466518715);
                  // setNpc takes the component id first and the npc id second, the reverse of wire
                  // order.
                  ComponentHead.setNpc(componentId, npcId, -314450920);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PRINT_CONSOLE) {
                  // The payload is one string printed with both flags false.
                  ConsoleOutput.print(buffer.readCString(1645493685), false, false, 1722466628);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_TOOLTIP == stream.currentSlot) {
                  String tooltip = buffer.readCString(-1785786498);
                  int componentHash = buffer.readInt(115);
                  ZoneUpdateDispatcher.processUpdateQueue(1866229286);
                  // The tooltip is read before the hash; sendStringPacket takes the hash first.
                  MenuHelper.sendStringPacket(componentHash, tooltip, (byte)66);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CHANNEL_QUICKCHAT) {
                  // Channel quick chat: same guest or own settings choice and duplicate check as
                  // CHANNEL_MESSAGE, but ranks other than 2 face only the ignore list, with no
                  // filter. Types 42 and 45; missing settings drop it.
                  boolean guest = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(-247712899);
                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)-13);
                  int rank = buffer.readUnsignedByte();
                  int quickChatId = buffer.readUnsignedShort();
                  long messageId = (high << 32) + low;
                  boolean ignored = false;
                  DataTable settings = guest ? ModelLoader.guestSettings : PlayerIndex.ownSettings;
                  if(settings != null) {
                     int recent = 0;
                     while(true) {
                        if(recent >= 100) {
                           if(rank != 2 && IgnoreList.isIgnored(name, -1151281576)) {
                              ignored = true;
                           }

                           break;
                        }

                        if(messageId == Client2.recentMessageIds[recent]) {
                           ignored = true;
                           break;
                        }

                        recent++;
                     }
                  } else {
                     ignored = true;
                  }

                  if(!ignored) {
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (Client2.recentMessageIndex + 1) % 100;
                     String message = LinkedListIterator.linkCache.loadSprite(quickChatId, (short)-926).buildText(buffer, -734708119);
                     int type = guest ? 42 : 45;
                     if(rank != 2 && 3 != rank) {
                        if(1 == rank) {
                           StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + name, name, message, settings.name, quickChatId, 1446000206);
                        } else if(rank != 0) {
                           StreamBuffer.pushRecord(type, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), name, message, settings.name, quickChatId, 1446000206);
                        } else {
                           StreamBuffer.pushRecord(type, 0, name, name, name, message, settings.name, quickChatId, 1446000206);
                        }
                     } else {
                        StreamBuffer.pushRecord(type, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + name, name, message, settings.name, quickChatId, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.BROADCAST_QUICKCHAT == stream.currentSlot) {
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(-862055008);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(-2118001006);
                  }

                  // Broadcast quick chat: ranks 0 and 1 are checked against the ignore list, with
                  // no filter or duplicate check. Type 25; ranks above 2 use the plain names.
                  int rank = buffer.readUnsignedByte();
                  int quickChatId = buffer.readUnsignedShort();
                  boolean ignored = false;
                  if(rank <= 1 && IgnoreList.isIgnored(displayName, -1454768672)) {
                     ignored = true;
                  }

                  if(!ignored) {
                     String message = LinkedListIterator.linkCache.loadSprite(quickChatId, (short)-11547).buildText(buffer, -734708119);
                     if(2 == rank) {
                        StreamBuffer.pushRecord(25, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, null, quickChatId, 1446000206);
                     } else if(1 == rank) {
                        StreamBuffer.pushRecord(25, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, null, quickChatId, 1446000206);
                     } else {
                        StreamBuffer.pushRecord(25, 0, name, displayName, name, message, null, quickChatId, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PLAY_VOICE) {
                  int soundId = buffer.readUnsignedShort();
                  if(soundId == 65535) {
                     soundId = -1;
                  }

                  // Like PLAY_SOUND but passes true and a fixed 256 where PLAY_SOUND reads a final
                  // short.
                  SoundPlayer.play(soundId, buffer.readUnsignedByte(), buffer.readUnsignedShort(), buffer.readUnsignedByte(), true, 256, 2006173434);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_SOUND == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.SOUND, (short)-5340);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_HINT_ICON) {
                  int iconType = buffer.readUnsignedByteOffset(-1014855659);
                  int iconSlot = buffer.readUnsignedByteOffset(-1014855659);
                  // Slot 255 clears: both slot and type become -1.
                  if(iconSlot == 255) {
                     iconSlot = -1;
                     iconType = -1;
                  }

                  ScriptOps3.sendCommand(iconSlot, iconType, 1367458334);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.ZONE_OBJ_REVEAL) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_SEVEN, (short)8251);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.PING) {
                  // The reply is an ECHO packet on the output queue: a focus byte (1 when
                  // hasFocus), then the first int as sent and the second written little-endian,
                  // queued with enqueue.
                  int first = buffer.readInt(-19);
                  int second = buffer.readInt(-1);
                  ViewLayout reply = Transform2.createBuffer(EntityType.ECHO, stream.outputQueue, (byte)120);
                  reply.renderer.writeByteFrom128(Client2.hasFocus ? 1 : 0, (byte)1);
                  reply.renderer.writeInt(first, 390381879);
                  reply.renderer.writeIntLE(second, (byte)-42);
                  stream.enqueue(reply, (byte)-114);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.TARGET_PLAYER == stream.currentSlot) {
                  // Target player: key ints scattered and reassembled in named order; playerId,
                  // option and playerIndex build the ClickableSlot.
                  int playerIndex = buffer.readUnsignedShortOffset(-529654569);
                  int first = buffer.readInt(18);
                  int playerId = buffer.readUnsignedShortOffset(-680257970);
                  int third = buffer.readIntMixed3(2002579136);
                  int componentHash = buffer.readIntMiddleEndian((byte)1);
                  int option = buffer.readUnsignedByteSubtract((byte)98);
                  int second = buffer.readIntMiddleEndian((byte)63);
                  int fourth = buffer.readIntMixed3(200309251);
                  ZoneUpdateDispatcher.processUpdateQueue(1675842876);
                  HuffmanCodec.registerEntity(componentHash, new ClickableSlot(playerId, option, playerIndex), new int[]{first, second, third, fourth}, false, -983354204);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.LINK_DATA == stream.currentSlot) {
                  // The buffer and the full payload length go to WidgetGroupRef.handlePacket.
                  WidgetGroupRef.handlePacket(buffer, stream.writeIndex, (byte)-111);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.NPC_APPEARANCE) {
                  // One int per element of the array buildToggleStates returns, then mode and npc
                  // index; an unknown npc index is ignored after reading.
                  int[] parts = new int[StateHelper.buildToggleStates((byte)-31).length];
                  for(int part = 0; part < StateHelper.buildToggleStates((byte)-48).length; part++) {
                     parts[part] = buffer.readInt(-69);
                  }

                  int mode = buffer.readUnsignedByte();
                  int npcIndex = buffer.readUnsignedShort();
                  ConstantValue npcNode = (ConstantValue)Client2.entityTable.find(npcIndex);
                  if(npcNode != null) {
                     GameStateController.setTargetPath((ActorRef)npcNode.value, parts, mode, true, (byte)-7);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CLEAR_ZONE == stream.currentSlot) {
                  // Sets the zone base with y first, then clears the 8 by 8 zone on that plane:
                  // ground items inside are unlinked and, when inside the scene, their tile
                  // refreshed with placeObject; LocChange entries in both lists are marked
                  // removed, not unlinked.
                  ScriptOp2.zoneY = buffer.readByteOffset(1269677513) << 3;
                  PlayerIndex.plane = buffer.readUnsignedByteSubtract((byte)40);
                  DataTable.zoneX = buffer.readNegByte(188175247) << 3;
                  Movement base = Client2.world.getPosition(681479919);
                  for(ScriptOps8 pile = (ScriptOps8)Client2.groundItems.first(1564654282); pile != null; pile = (ScriptOps8)Client2.groundItems.next((byte)10)) {
                     // Ground item keys hold x in bits 0 to 13, y in bits 14 to 27 and plane in
                     // bits 28 to 29, the reverse x and y positions of the packet coordinates used
                     // elsewhere here.
                     int plane = (int)(pile.key >> 28 & 3L);
                     int localX = (int)(pile.key & 16383L) - base.x;
                     int localY = (int)(pile.key >> 14 & 16383L) - base.y;
                     // Zone test: local x in zoneX to zoneX + 7 and local y likewise; zoneX 40
                     // covers 40 to 47.
                     if(plane == PlayerIndex.plane && localX >= DataTable.zoneX && localX < 8 + DataTable.zoneX && localY >= ScriptOp2.zoneY && localY < 8 + ScriptOp2.zoneY) {
                        pile.unlink(-1460969981);
                        if(localX >= 0 && localY >= 0 && localX < Client2.world.getSceneWidth(-2088487368) && localY < Client2.world.getSceneHeight(1377874440)) {
                           MapObjectDef.placeObject(PlayerIndex.plane, localX, localY, 1641680263);
                        }
                     }
                  }

                  for(LocChange effect = (LocChange)LocChange.activeChanges.peekFirst(1766612795); effect != null; effect = (LocChange)LocChange.activeChanges.next(49146)) {
                     if(effect.x >= DataTable.zoneX && effect.x < 8 + DataTable.zoneX && effect.y >= ScriptOp2.zoneY && effect.y < ScriptOp2.zoneY + 8 && effect.plane == PlayerIndex.plane) {
                        effect.removed = true;
                     }
                  }

                  for(LocChange effect = (LocChange)LocChange.pendingChanges.peekFirst(1766612795); effect != null; effect = (LocChange)LocChange.pendingChanges.next(49146)) {
                     if(effect.x >= DataTable.zoneX && effect.x < DataTable.zoneX + 8 && effect.y >= ScriptOp2.zoneY && effect.y < ScriptOp2.zoneY + 8 && effect.plane == PlayerIndex.plane) {
                        effect.removed = true;
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.COMPONENT_TEXT == stream.currentSlot) {
                  int componentId = buffer.readUnsignedShort();
                  String text = buffer.readCString(975296122);
                  ZoneUpdateDispatcher.processUpdateQueue(1777124419);
                  // Same setText call as SET_COMPONENT_TEXT, with the id read first.
                  WeakCache.setText(componentId, text, -2125607456);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CLOSE_INTERFACES) {
                  ZoneUpdateDispatcher.processUpdateQueue(1929183255);
                  // Processes the queue, then closes all interfaces.
                  InterfaceManager.closeAll(-1060675118);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_VALUES) {
                  // Values are read only when the interface is loaded in sharedSlots. Each
                  // component from start to end - 1 consumes a 24-bit value, stored only if the
                  // index is in range and the component exists. When the interface is absent the
                  // values stay unread; the next packet is read into the buffer from 0 anyway.
                  int interfaceId = buffer.readUnsignedShort();
                  int start = buffer.readUnsignedShort();
                  int end = buffer.readUnsignedShort();
                  ZoneUpdateDispatcher.processUpdateQueue(1555900413);
                  if(ModelCache6.sharedSlots[interfaceId] != null) {
                     for(int component = start; component < end; component++) {
                        int value = buffer.readMedium((byte)-1);
                        if(component < ModelCache6.sharedSlots[interfaceId].baseArray.length && ModelCache6.sharedSlots[interfaceId].baseArray[component] != null) {
                           ModelCache6.sharedSlots[interfaceId].baseArray[component].value = value;
                        }
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_LOADING_SCREEN == stream.currentSlot) {
                  // A byte of 1 shows the loading screen; any other value hides it.
                  LoadingScreen.setVisible(buffer.readUnsignedByte() == 1);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_ZONE_BASE == stream.currentSlot) {
                  // Sets the zone base and plane without clearing anything; later zone packets use
                  // these values.
                  ScriptOp2.zoneY = buffer.readByteSubtract(-8) << 3;
                  PlayerIndex.plane = buffer.readNegUnsignedByte((short)-28965);
                  DataTable.zoneX = buffer.readByteOffset(-1150117384) << 3;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_CLIENT_VAR_INT) {
                  int varId = buffer.readUnsignedShort();
                  int value = buffer.readInt(-116);
                  if(VarCache.clientVars == null) {
                     VarCache.clientVars = new Object[LevelConstant.sharedRenderer.loadedVersion];
                  }

                  // The int is stored boxed as an Integer after the lazy allocation.
                  VarCache.clientVars[varId] = new Integer(value);
                  Client2.changedClientVars[Client2.changedClientVarCount++ & 31] = varId;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SWITCH_WORLD == stream.currentSlot) {
                  // World switch: the current world is remembered as previous, the switching flag
                  // stored, a connection opened to worldId and address, game state set to 13, and
                  // false returned.
                  int worldId = buffer.readUnsignedShort();
                  String address = buffer.readCString(-2100646019);
                  boolean switching = buffer.readUnsignedByte() == 1;
                  WorldInfo.previous = WorldInfo.current;
                  WorldInfo.switching = switching;
                  ClientHelpers.initConnection(worldId, address, 955770805);
                  ActionDispatcher.setGameState(13, 1140359625);
                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.UPDATE_SKILL) {
                  // Experience and current level are stored as sent. The base level starts at 1
                  // and becomes threshold + 2 for every entry of ScriptUtil.cumulativeValues that
                  // experience meets, among the first WEIGHTS[skill] - 1; the loop never stops
                  // early, so the last met one decides. Example: thresholds 0 and 1 met, 2 not,
                  // gives base level 3.
                  int skill = buffer.readUnsignedByteSubtract((byte)17);
                  int experience = buffer.readInt(78);
                  int level = buffer.readUnsignedByteOffset(-1014855659);
                  Client2.skillExperience[skill] = experience;
                  Client2.skillLevels[skill] = level;
                  Client2.skillBaseLevels[skill] = 1;
                  int thresholds = ScriptUtil.WEIGHTS[skill] - 1;
                  for(int threshold = 0; threshold < thresholds; threshold++) {
                     if(experience >= ScriptUtil.cumulativeValues[threshold]) {
                        Client2.skillBaseLevels[skill] = 2 + threshold;
                     }
                  }

                  // The changed skill goes into the same 32-entry ring scheme.
                  Client2.changedSkills[Client2.changedSkillCount++ & 31] = skill;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CLAN_CHANNEL) {
                  Client2.clanCycle = Client2.currentTick;
                  // An empty payload means no clan channel: name, owner, member count and list are
                  // all cleared.
                  if(stream.writeIndex == 0) {
                     Client2.clanName = null;
                     Client2.clanOwner = null;
                     SessionStateCheck.clanMemberCount = 0;
                     TileRenderer3.commandHandlers = null;
                     stream.currentSlot = null;
                     return true;
                  }

                  Client2.clanOwner = buffer.readCString(2105595106);
                  // A flag byte of 1 is followed by a string that is read and discarded.
                  if(buffer.readUnsignedByte() == 1) {
                     buffer.readCString(-124470201);
                  }

                  // The clan name comes from a 40-bit value through NameEncoder.fromLong; the
                  // minimum kick rank is a signed byte.
                  Client2.clanName = NameEncoder.fromLong(buffer.readLong40((short)6221));
                  ClanSettings.minKickRank = buffer.readByte();
                  int memberCount = buffer.readUnsignedByte();
                  // A member count of 255 ends the packet after the header, leaving the previous
                  // member list and count in place.
                  if(255 == memberCount) {
                     stream.currentSlot = null;
                     return true;
                  }

                  SessionStateCheck.clanMemberCount = memberCount;
                  // Members fill a fresh 400-slot array; each display name defaults to the name,
                  // and the local player's entry copies its rank to sharedFlags.
                  CommandHandler[] members = new CommandHandler[400];
                  for(int member = 0; member < SessionStateCheck.clanMemberCount; member++) {
                     members[member] = new CommandHandler();
                     members[member].title = buffer.readCString(403996572);
                     if(buffer.readUnsignedByte() == 1) {
                        members[member].message = buffer.readCString(1553463180);
                     } else {
                        members[member].message = members[member].title;
                     }

                     members[member].source = MapObjectDef.formatText(members[member].message, 445649895);
                     members[member].count = buffer.readUnsignedShort();
                     members[member].mode = buffer.readByte();
                     members[member].path = buffer.readCString(-1930467617);
                     if(members[member].message.equals(Client2.localPlayer.baseName)) {
                        MapObjectDef.sharedFlags = members[member].mode;
                     }
                  }

                  // Bubble sort by source ascending, the order CLAN_MEMBER_UPDATE's insert and
                  // search rely on; the sorted array then replaces the old list.
                  int remaining = SessionStateCheck.clanMemberCount;
                  while(remaining > 0) {
                     boolean sorted = true;
                     remaining--;
                     for(int member = 0; member < remaining; member++) {
                        if(members[member].source.compareTo(members[1 + member].source) > 0) {
                           CommandHandler swap = members[member];
                           members[member] = members[1 + member];
                           members[1 + member] = swap;
                           sorted = false;
                        }
                     }

                     if(!sorted) {
                        continue;
                     }

                     // A completed sort throws when guard is at or below -1128197512; otherwise
                     // the loop ends.
                     if(guard <= -1128197512) {
                        throw new IllegalStateException();
                     }

                     break;
                  }

                  TileRenderer3.commandHandlers = members;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.ENABLE_INPUT) {
                  ProgressRenderer.updateFrame(true, -1463103982);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.RESET_COMPONENTS) {
                  ZoneUpdateDispatcher.processUpdateQueue(1464854077);
                  ComponentResetter.resetAll(-2144902476);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.opcode79) {
                  // The header byte holds the arrow index in bits 5 to 7 (0 to 7) and a type in
                  // bits 0 to 4: 66 gives index 2, type 2. Type 0 clears that arrow.
                  int header = buffer.readUnsignedByte();
                  int arrowIndex = header >> 5;
                  int arrowType = header & 31;
                  if(arrowType == 0) {
                     Client2.hintArrows[arrowIndex] = null;
                     stream.currentSlot = null;
                     return true;
                  }

                  HintArrow arrow = new HintArrow();
                  arrow.type = arrowType;
                  arrow.sprite = buffer.readUnsignedByte();
                  // A sprite index outside HintSprites.sprites leaves the arrow slot untouched and
                  // the rest of the payload unread.
                  if(arrow.sprite >= 0 && arrow.sprite < HintSprites.sprites.length) {
                     // Types 1 and 10 target an entity: index and extra shorts, then 4 skipped
                     // bytes. Types 2 to 6 target a tile with an offset inside it (2 centre, 3 x
                     // 0, 4 x 512, 5 z 0, 6 z 512) and are all stored as type 2. Other types read
                     // only the model id.
                     if(arrow.type != 1 && 10 != arrow.type) {
                        if(arrow.type >= 2 && arrow.type <= 6) {
                           if(arrow.type == 2) {
                              arrow.x = 256;
                              arrow.z = 256;
                           }

                           if(3 == arrow.type) {
                              arrow.x = 0;
                              arrow.z = 256;
                           }

                           if(arrow.type == 4) {
                              arrow.x = 512;
                              arrow.z = 256;
                           }

                           if(5 == arrow.type) {
                              arrow.x = 256;
                              arrow.z = 0;
                           }

                           if(arrow.type == 6) {
                              arrow.x = 256;
                              arrow.z = 512;
                           }

                           arrow.type = 2;
                           arrow.plane = buffer.readUnsignedByte();
                           Movement base = Client2.world.getPosition(681479919);
                           // Subtraction binds tighter than <<, so this adds (absolute - base) <<
                           // 9: absolute 3200, base 3136 and type 3 give 0 + (64 << 9) = 32768.
                           arrow.x += buffer.readUnsignedShort() - base.x << 9;
                           arrow.z += buffer.readUnsignedShort() - base.y << 9;
                           // Height is multiplied by 4; range is an unsigned short.
                           arrow.height = buffer.readUnsignedByte() << 2;
                           arrow.range = buffer.readUnsignedShort();
                        }
                     } else {
                        arrow.targetIndex = buffer.readUnsignedShort();
                        arrow.targetExtra = buffer.readUnsignedShort();
                        buffer.position += 4;
                     }

                     arrow.modelId = buffer.readInt(-34);
                     Client2.hintArrows[arrowIndex] = arrow;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_SELF_HEAD == stream.currentSlot) {
                  int componentId = buffer.readIntMiddleEndian((byte)99);
                  ZoneUpdateDispatcher.processUpdateQueue(1945510464);
                  // Local player head: kind 3 with extra 0.
                  ClientStateType.sendIntPacket(componentId, Client2.localPlayerIndex, 3, 0, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_CURSOR_MODE) {
                  CursorState.mode = buffer.readUnsignedByte();
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_CLIENT_VAR_STRING == stream.currentSlot) {
                  int varId = buffer.readUnsignedShort();
                  // The string is stored as is after the lazy allocation.
                  String value = buffer.readCString(-1175861112);
                  if(VarCache.clientVars == null) {
                     VarCache.clientVars = new Object[LevelConstant.sharedRenderer.loadedVersion];
                  }

                  VarCache.clientVars[varId] = value;
                  Client2.changedClientVars[Client2.changedClientVarCount++ & 31] = varId;
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.LOAD_DYNAMIC_REGION) {
                  // Dynamic region load: same copy and threading choice as LOAD_REGION with
                  // BlendMode.DYNAMIC, and false is returned.
                  BitReader copy = new BitReader(stream.writeIndex);
                  System.arraycopy(stream.inBuffer.buffer, stream.inBuffer.position, copy.buffer, 0, stream.writeIndex);
                  MusicPlayer.flush(1849823335);
                  if(IntState.owner2.threadingMode.getValue((byte)-70) == 1) {
                     Client2.eventPump.enqueue(new LoadingScreen(BlendMode.DYNAMIC, copy), 1563574437);
                  } else {
                     Client2.world.applySceneUpdate(new LoadingScreen(BlendMode.DYNAMIC, copy), -1991819579);
                  }

                  stream.currentSlot = null;
                  return false;
               }

               if(stream.currentSlot == OpcodeTable.INVENTORY_CLEAR) {
                  int inventoryId = buffer.readUnsignedShortOffset(-739582411);
                  // Releases the inventory's entry, shared when bit 0 of the second byte is set,
                  // and records the change in the ring.
                  ResourceCache.releaseEntry(inventoryId, (buffer.readUnsignedByteSubtract((byte)91) & 1) == 1, 1659854875);
                  Client2.changedInventories[Client2.changedInventoryCount++ & 31] = inventoryId;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.opcode52 == stream.currentSlot) {
                  int objectId = buffer.readInt(30);
                  int option = buffer.readUnsignedByteOffset(-1014855659);
                  int packedPosition = buffer.readInt(38);
                  int mode = buffer.readUnsignedByte();
                  // plane is packedPosition >> 28, x and y 14-bit fields; option, a negated byte,
                  // objectId and mode go to setTileData.
                  Base64Alphabet.setTileData(packedPosition >> 28, packedPosition >> 14 & 16383, packedPosition & 16383, option, buffer.readNegUnsignedByte((short)-2008), objectId, mode, 2105013784);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_LOC_CUSTOMISE == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_MINUS_ONE_ALT, (short)17513);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_OBJ_CUSTOMISE == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.OBJ_CUSTOMISE, (short)10101);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.OPEN_ENCODED_LINK) {
                  if(DebugFlags.enabled && AppWindow.window != null) {
                     ClientUtil.startSession(IntState.owner2.chatSetting.getValue((byte)42), -1, -1, false, -1432148158);
                  }

                  // The first byte flags an alternative; the remaining writeIndex - 1 bytes get
                  // their own PacketBuffer holding the link and, optionally, the alternative as C
                  // strings. An empty alternative falls back to the link.
                  byte[] bytes = new byte[stream.writeIndex - 1];
                  boolean hasAlternative = buffer.readUnsignedByte() == 1;
                  buffer.readBytes(bytes, 0, stream.writeIndex - 1, (byte)1);
                  PacketBuffer data = new PacketBuffer(bytes);
                  String link = data.readCString(799488751);
                  if(hasAlternative) {
                     String alternative = data.readCString(403182631);
                     if(alternative.length() == 0) {
                        alternative = link;
                     }

                     // tryOpen is attempted only when jsEnabled and ScriptEventNode.tag does not
                     // start with a table string; otherwise, or if it fails, the alternative is
                     // logged. Without an alternative the link itself is logged.
                     if(!Client2.jsEnabled || ScriptEventNode.tag.startsWith(StringTable.instance.getString(477)) || !ViewUtil.tryOpen(link, 1, LinkConfig.instance.getPrefix(-1209858466), -1999887910)) {
                        ErrorHelper.logMessage(alternative, true, IntState.owner2.togglePrimary.getCurrentValue(-2008340671) == 5, Client2.linkOptionA, Client2.linkOptionB, (byte)13);
                     }
                  } else {
                     ErrorHelper.logMessage(link, true, IntState.owner2.togglePrimary.getCurrentValue(-389602471) == 5, Client2.linkOptionA, Client2.linkOptionB, (byte)54);
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.VARBIT_LARGE) {
                  int varbitId = buffer.readUnsignedShortOffset(2011852017);
                  int value = buffer.readIntLE(-1991182834);
                  // An int value, unlike VARBIT_SMALL's byte, for the same storeValueTracked call.
                  ScriptComponent.cache.storeValueTracked(varbitId, value, (byte)35);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_ITEM_MODEL == stream.currentSlot) {
                  // The item value is high << 16 | low from two shorts, sent with kind 7 and the
                  // amount as extra.
                  int low = buffer.readUnsignedShortLE((byte)-12);
                  int high = buffer.readUnsignedShortOffset(-382838124);
                  int componentHash = buffer.readIntMixed3(1708571253);
                  int amount = buffer.readUnsignedShort();
                  ZoneUpdateDispatcher.processUpdateQueue(1927580267);
                  ClientStateType.sendIntPacket(componentHash, high << 16 | low, 7, amount, 262144);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.UPDATE_CHAT_ICONS == stream.currentSlot) {
                  // The buffer and the full payload length go to validatePacket.
                  BaseNetworkHandler.validatePacket(buffer, stream.writeIndex, 1110385787);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_TEXT == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.KIND_MINUS_ONE, (short)-13236);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.CLAN_MESSAGE == stream.currentSlot) {
                  // Clan text: a 40-bit channel name, the duplicate check, filter and ignore rules
                  // for ranks other than 2, Huffman text, type 9; ranks 2 and 3 share the
                  // buildDebugString(1) prefix.
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(-2047466585);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(-378419431);
                  }

                  long channel = buffer.readLong40((short)19447);
                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)5);
                  int rank = buffer.readUnsignedByte();
                  long messageId = low + (high << 32);
                  boolean ignored = false;
                  int recent = 0;
                  while(true) {
                     if(recent >= 100) {
                        if(rank != 2) {
                           if(Client2.filterEnabled && !Client2.filterExempt || Client2.filterForced) {
                              ignored = true;
                           } else if(IgnoreList.isIgnored(displayName, -991136791)) {
                              ignored = true;
                           }
                        }

                        break;
                     }

                     if(messageId == Client2.recentMessageIds[recent]) {
                        ignored = true;
                        break;
                     }

                     recent++;
                  }

                  if(!ignored) {
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (1 + Client2.recentMessageIndex) % 100;
                     String message = EventPump.escapeTags(HuffmanCodec.decode(buffer, 130122413), -1233870536);
                     if(rank != 2 && rank != 3) {
                        if(1 == rank) {
                           StreamBuffer.pushRecord(9, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, PingService.decodeBase37Name(channel), -1, 1446000206);
                        } else if(rank != 0) {
                           StreamBuffer.pushRecord(9, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(displayName).toString(), name, message, PingService.decodeBase37Name(channel), -1, 1446000206);
                        } else {
                           StreamBuffer.pushRecord(9, 0, name, displayName, name, message, PingService.decodeBase37Name(channel), -1, 1446000206);
                        }
                     } else {
                        StreamBuffer.pushRecord(9, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, PingService.decodeBase37Name(channel), -1, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.CLOSE_SUB_INTERFACE) {
                  // Closes the sub-interface open at componentHash and, if a pendingComponent is
                  // set, marks it dirty and clears it.
                  int componentHash = buffer.readIntLE(-2020536115);
                  ZoneUpdateDispatcher.processUpdateQueue(1762312694);
                  ChildGroup subInterface = (ChildGroup)Client2.openGroups.find(componentHash);
                  if(subInterface != null) {
                     MapObjectDef.unlinkEntity(subInterface, true, false, -113822480);
                  }

                  if(Client2.pendingComponent != null) {
                     LocalizedText.markRegionDirty(Client2.pendingComponent, -760560936);
                     Client2.pendingComponent = null;
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_MAIN_INTERFACE) {
                  // 65535 becomes -1 before openInterface.
                  int interfaceId = buffer.readUnsignedShortOffset(1340695333);
                  if(interfaceId == 65535) {
                     interfaceId = -1;
                  }

                  ScriptOps6.openInterface(interfaceId, -111895522);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.IGNORE_LIST == stream.currentSlot) {
                  // The list is replaced wholesale: ignoreCount from one byte, then four strings
                  // per entry, with empty display names falling back to the names and every entry
                  // marked not temporary. Slots beyond the new count keep their old contents.
                  Client2.ignoreCount = buffer.readUnsignedByte();
                  for(int ignore = 0; ignore < Client2.ignoreCount; ignore++) {
                     Client2.ignoreNames[ignore] = buffer.readCString(-1615855350);
                     Client2.ignoreDisplayNames[ignore] = buffer.readCString(700707036);
                     if(Client2.ignoreDisplayNames[ignore].equals("")) {
                        Client2.ignoreDisplayNames[ignore] = Client2.ignoreNames[ignore];
                     }

                     Client2.ignorePreviousNames[ignore] = buffer.readCString(-104782632);
                     Client2.ignorePreviousDisplayNames[ignore] = buffer.readCString(1098088401);
                     if(Client2.ignorePreviousDisplayNames[ignore].equals("")) {
                        Client2.ignorePreviousDisplayNames[ignore] = Client2.ignorePreviousNames[ignore];
                     }

                     Client2.ignoreTemporary[ignore] = false;
                  }

                  Client2.friendsCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_CHAT_FILTER_STATE == stream.currentSlot) {
                  // The filter value is a variable-length int, followed by the enabled byte.
                  ChatSettings.filterValue = buffer.readVarInt((byte)-43);
                  Client2.filterEnabled = buffer.readUnsignedByte() == 1;
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.ZONE_HINT == stream.currentSlot) {
                  MapLoader2.dispatchPacket(ClientStateType.HINT, (short)-14002);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.SET_COMPONENT_HIDDEN == stream.currentSlot) {
                  int componentId = buffer.readIntMiddleEndian((byte)77);
                  // A subtract-encoded 1 hides the component; any other value shows it.
                  boolean hidden = buffer.readUnsignedByteSubtract((byte)32) == 1;
                  ZoneUpdateDispatcher.processUpdateQueue(2147134789);
                  ChannelState.setHidden(componentId, hidden, -1778713719);
                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.SET_COMPONENT_POSITION) {
                  // Y is read before X; both are signed shorts.
                  int positionY = buffer.readShort(1670794281);
                  int positionX = buffer.readShort(1614686039);
                  int componentHash = buffer.readIntLE(-2073398222);
                  ZoneUpdateDispatcher.processUpdateQueue(1771373308);
                  ComponentPosition.set(componentHash, positionX, positionY, (byte)45);
                  stream.currentSlot = null;
                  return true;
               }

               if(OpcodeTable.PRIVATE_MESSAGE == stream.currentSlot) {
                  // Private message: same duplicate, filter and ignore rules as clan text. Ranks 2
                  // and 1 are logged as type 7 with prefixes; other ranks as type 3.
                  boolean renamed = buffer.readUnsignedByte() == 1;
                  String name = buffer.readCString(-323676906);
                  String displayName = name;
                  if(renamed) {
                     displayName = buffer.readCString(-726880698);
                  }

                  long high = buffer.readUnsignedShort();
                  long low = buffer.readMedium((byte)-115);
                  int rank = buffer.readUnsignedByte();
                  long messageId = low + (high << 32);
                  boolean ignored = false;
                  int recent = 0;
                  while(true) {
                     if(recent >= 100) {
                        if(rank != 2) {
                           if(Client2.filterEnabled && !Client2.filterExempt || Client2.filterForced) {
                              ignored = true;
                           } else if(IgnoreList.isIgnored(displayName, -2116888507)) {
                              ignored = true;
                           }
                        }

                        break;
                     }

                     if(messageId == Client2.recentMessageIds[recent]) {
                        ignored = true;
                        break;
                     }

                     recent++;
                  }

                  if(!ignored) {
                     Client2.recentMessageIds[Client2.recentMessageIndex] = messageId;
                     Client2.recentMessageIndex = (1 + Client2.recentMessageIndex) % 100;
                     String message = EventPump.escapeTags(HuffmanCodec.decode(buffer, -1313378115), 19429593);
                     if(2 == rank) {
                        StreamBuffer.pushRecord(7, 0, BaseNetworkHandler.buildDebugString(1, -278777595) + name, BaseNetworkHandler.buildDebugString(1, -278777595) + displayName, name, message, null, -1, 1446000206);
                     } else if(rank == 1) {
                        StreamBuffer.pushRecord(7, 0, BaseNetworkHandler.buildDebugString(0, -278777595) + name, BaseNetworkHandler.buildDebugString(0, -278777595) + displayName, name, message, null, -1, 1446000206);
                     } else if(rank != 0) {
                        StreamBuffer.pushRecord(3, 0, (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(name).toString(), (new StringBuilder(StringTable.instance.getString(12499))).append(rank).append(StringTable.instance.getString(7363)).append(displayName).toString(), name, message, null, -1, 1446000206);
                     } else {
                        StreamBuffer.pushRecord(3, 0, name, displayName, name, message, null, -1, 1446000206);
                     }
                  }

                  stream.currentSlot = null;
                  return true;
               }

               if(stream.currentSlot == OpcodeTable.IGNORE_UPDATE) {
                  // flags bit 0 renames the entry found by previous display name; otherwise a new
                  // entry is appended with bit 1 as its temporary flag. Empty display names fall
                  // back to the names.
                  int flags = buffer.readUnsignedByte();
                  boolean rename = (flags & 1) == 1;
                  String name = buffer.readCString(1721558949);
                  String displayName = buffer.readCString(-1738395503);
                  if(displayName.equals("")) {
                     displayName = name;
                  }

                  String previousName = buffer.readCString(1813366475);
                  String previousDisplayName = buffer.readCString(1965503507);
                  if(previousDisplayName.equals("")) {
                     previousDisplayName = previousName;
                  }

                  if(rename) {
                     for(int ignore = 0; ignore < Client2.ignoreCount; ignore++) {
                        if(Client2.ignoreDisplayNames[ignore].equals(previousDisplayName)) {
                           Client2.ignoreNames[ignore] = name;
                           Client2.ignoreDisplayNames[ignore] = displayName;
                           Client2.ignorePreviousNames[ignore] = previousName;
                           Client2.ignorePreviousDisplayNames[ignore] = previousDisplayName;
                           break;
                        }
                     }
                  } else {
                     Client2.ignoreNames[Client2.ignoreCount] = name;
                     Client2.ignoreDisplayNames[Client2.ignoreCount] = displayName;
                     Client2.ignorePreviousNames[Client2.ignoreCount] = previousName;
                     Client2.ignorePreviousDisplayNames[Client2.ignoreCount] = previousDisplayName;
                     Client2.ignoreTemporary[Client2.ignoreCount] = 2 == (flags & 2);
                     Client2.ignoreCount++;
                  }

                  Client2.friendsCycle = Client2.currentTick;
                  stream.currentSlot = null;
                  return true;
               }

               // Reached only when no handler matched. The report lists the current, previous and
               // earlier opcode ids (-1 where absent) and the length; resetAll then runs and true
               // is returned.
               Logger.report((stream.currentSlot != null ? stream.currentSlot.opcodeId : -1) + NumberSeparators.stringValueD + (stream.spareSlot != null ? stream.spareSlot.opcodeId : -1) + NumberSeparators.stringValueD + (stream.activeSlot != null ? stream.activeSlot.opcodeId : -1) + StringTable.instance.getString(2964) + stream.writeIndex, new RuntimeException(), (short)-18255);
               ScriptOp2.resetAll(false, (byte)69);
               return true;
            } catch (RuntimeException exception) {
               // Runtime exceptions from any handler, including index errors from packet values,
               // are rethrown wrapped with a table string and a closing parenthesis.
               throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12094) + ')');
            }
         }

         // A player whose name matches this entry stops packet processing
         Npc npc = npcs[index];
         // The base name and name are lowercased, the table string is not; a match in either
         // breaks out of the loop before any packet is read.
         if(npc != null && (npc.baseName != null && npc.baseName.toLowerCase().contains(StringTable.instance.getString(-12108)) || npc.name != null && npc.name.toLowerCase().contains(StringTable.instance.getString(-12108)))) {
            break;
         }

         index++;
      }

      // After a match, game state 0 resets the connection and 17 forces a refresh on stateHandler;
      // other states change nothing, and false is returned in every case.
      if(Client2.gameState == 0) {
         ClientStateType.resetConnection(554378996);
      } else if(17 == Client2.gameState) {
         Client2.stateHandler.forceRefresh = true;
      }

      return false;
   }

}
