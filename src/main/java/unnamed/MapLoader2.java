/*
 * Decodes zone update packets from the connection's input buffer and applies each one to client
 * world state, with a few static helpers alongside. dispatchPacket picks a branch by packet kind,
 * reads that kind's fields in a fixed order, and turns the packed position byte into scene
 * coordinates using the shared zone origin (DataTable.zoneX, ScriptOp2.zoneY) and
 * PlayerIndex.plane. Most branches then check the blend mode and the scene bounds before passing
 * the result to location, ground item, projectile, sound or graphic stores held in Client2 and
 * related classes. Any RuntimeException in a method is rethrown wrapped with a string table
 * message.
 */
package unnamed;

public final class MapLoader2 {
   static Dispatcher2 lookupTable;
   static MapState mapState;
   static short sequence;
   /**
    * This initializer runs before the static block below because static initializers execute in
    * textual order.
    */
   static KeyFactory buffer = new KeyFactory();
   static CacheHolder cacheHolder;
   static FrameState frameState;
   static TileSet tileSet;

   static {
      mapState = new MapState();
      tileSet = new TileSet();
      lookupTable = new Dispatcher2();
      cacheHolder = new CacheHolder();
      frameState = new FrameState();
   }

   /**
    * Always throws, so the class can't be instantiated, even by reflection; all members are
    * static.
    */
   MapLoader2() {
      throw new Error();
   }

   /**
    * Picks one coordinate from the local offsets based on rotation, using only its low two bits
    * (rotation 5 acts as 1). Turn 0 returns localY, turn 3 returns localX, and turns 1 and 2
    * mirror inside an 8-tile span. Example: rotation 1, localX 2, sizeX 3 gives 7 - 2 - 2 = 3. The
    * dummy parameter is not read.
    */
   public static final int transformIndex(int localX, int localY, int rotation, int sizeX, int sizeY, int objectRotation, int dummy) {
      try {
         // An odd objectRotation (1 or 3) swaps the footprint, so a 3x1 object acts as 1x3 in the
         // mirroring below.
         if ((objectRotation & 1) == 1) {
            int swap = sizeX;
            sizeX = sizeY;
            sizeY = swap;
         }

         int turns = rotation & 3;
         if (turns == 0) {
            return localY;
         } else {
            return turns == 1 ? 7 - localX - (sizeX - 1) : (turns == 2 ? 7 - localY - (sizeY - 1) : localX);
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8009) + ')');
      }
   }

   /**
    * Reads the fields for packetType from Client2.connection.inBuffer and applies the update. Each
    * branch must consume exactly its own bytes in order, or every later field and packet is
    * misread. An unrecognised kind is reported and triggers a reset.
    */
   static final void dispatchPacket(ClientStateType packetType, short dummy) {
      try {
         // Most packets carry a packed local position: x in the high nibble, y in the low bits.
         BitReader reader = Client2.connection.inBuffer;
         // Position byte 0x35 gives x = zoneX + 3 and y = zoneY + 5. The y mask is 7, so bit 3 of
         // the byte is ignored.
         if (ClientStateType.KIND_SIX == packetType) {
            int value = reader.readIntMiddleEndian((byte) 109);
            int typeAndRotation = reader.readUnsignedByteOffset(-1014855659);
            // The low two bits hold the rotation and the rest holds the layer type. Example: 46
            // (0x2E) gives type 11 and rotation 2.
            int type = typeAndRotation >> 2;
            int rotation = typeAndRotation & 3;
            // The type indexes locLayers directly, so a type beyond the table throws. The exception
            // is wrapped below.
            int modelId = Client2.locLayers[type];
            int position = reader.readNegUnsignedByte((short) -10129);
            int x = DataTable.zoneX + (position >> 4 & 7);
            int y = (position & 7) + ScriptOp2.zoneY;
            // The tile action is skipped entirely while the world is in blendOn mode, though the
            // packet bytes are still consumed above.
            if (Client2.world.getMode(-586078948) != BlendMode.blendOn) {
               LocalizedText.applyTileAction(PlayerIndex.plane, x, y, modelId, type, rotation, value, 0);
            }
         } else if (ClientStateType.KIND_MINUS_ONE_ALT == packetType) {
            int type = reader.readUnsignedByteSubtract((byte) 112) >> 2;
            int modelId = Client2.locLayers[type];
            int position = reader.readUnsignedByteSubtract((byte) 92);
            int x = (position >> 4 & 7) + DataTable.zoneX;
            int y = (position & 7) + ScriptOp2.zoneY;
            int definitionId = reader.readIntLE(-1682120369);
            // The definition loaded here supplies the array lengths used below. The packet carries
            // no counts, so sender and receiver must agree on these lengths.
            CharClassifier definition = Client2.world.getTextureStore(-527347356).loadModel(definitionId);
            int flags = reader.readUnsignedByteOffset(-1014855659);
            // A STORE_LOCAL type is remapped to the LOAD_LOCAL opcode before it is looked up in
            // definition.keys and passed on.
            if (type == ValueType2.STORE_LOCAL.opcode) {
               type = ValueType2.LOAD_LOCAL.opcode;
            }

            int valueCount = 0;
            if (definition.keys != null) {
               int keyIndex = -1;

               // Linear search for the first key equal to type. Its index selects which values
               // array sets how many ints are read.
               for(int i = 0; i < definition.keys.length; ++i) {
                  if (type == definition.keys[i]) {
                     keyIndex = i;
                     break;
                  }
               }

               valueCount = definition.values[keyIndex].length;
            }

            int shortsACount = 0;
            if (definition.shortsA != null) {
               shortsACount = definition.shortsA.length;
            }

            int shortsBCount = 0;
            if (definition.shortsB != null) {
               shortsBCount = definition.shortsB.length;
            }

            // Flag bit 0 registers the change with null animation data. Otherwise bits 1, 2 and 3
            // each decide whether the int values, the first shorts array and the second shorts
            // array follow, in that order.
            if (1 == (flags & 1)) {
               ModelCache2.registerLocChange(PlayerIndex.plane, x, y, modelId, definitionId, type, null, (byte) -43);
            } else {
               int[] values = null;
               if ((flags & 2) == 2) {
                  values = new int[valueCount];

                  for(int i = 0; i < valueCount; ++i) {
                     values[i] = reader.readInt(-37);
                  }
               }

               short[] shortsA = null;
               if (4 == (flags & 4)) {
                  shortsA = new short[shortsACount];

                  for(int i = 0; i < shortsACount; ++i) {
                     // Read as unsigned 16-bit and narrowed to short, so 65535 is stored as -1.
                     shortsA[i] = (short)reader.readUnsignedShort();
                  }
               }

               short[] shortsB = null;
               if (8 == (flags & 8)) {
                  shortsB = new short[shortsBCount];

                  for(int i = 0; i < shortsBCount; ++i) {
                     shortsB[i] = (short)reader.readUnsignedShort();
                  }
               }

               // The AnimationData takes the current WidgetNode.nextKey, and the increment after
               // it gives the next such object a different key.
               ModelCache2.registerLocChange(PlayerIndex.plane, x, y, modelId, definitionId, type, new AnimationData(WidgetNode.nextKey, values, shortsA, shortsB), (byte) 8);
               WidgetNode.nextKey += 1L;
            }
         } else if (packetType == ClientStateType.KIND_TWO) {
            int typeAndRotation = reader.readNegUnsignedByte((short) -27580);
            int type = typeAndRotation >> 2;
            int rotation = typeAndRotation & 3;
            int modelId = Client2.locLayers[type];
            int position = reader.readUnsignedByteOffset(-1014855659);
            int x = (position >> 4 & 7) + DataTable.zoneX;
            int y = (position & 7) + ScriptOp2.zoneY;
            // When the mode is extended, the bounds check is bypassed.
            if (Client2.world.getMode(99999280).isExtended((byte) -3) || x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-1871735876) && y < Client2.world.getSceneHeight(-164212893)) {
               // Passes -1 where the object id slot is used by KIND_SIX_ALT, which registers the
               // same kind of entry with a real id.
               LocationRegistry.addOrUpdateEntry(PlayerIndex.plane, x, y, modelId, -1, type, rotation, 322889547);
            }
         } else if (ClientStateType.KIND_SIXTEEN == packetType) {
            int position = reader.readUnsignedByte();
            // Bit 7 of the position byte is a separate flag. x comes from bits 3 to 5, not 4 to 6
            // as in the other branches.
            boolean flag = (position & 0x80) != 0;
            int x = DataTable.zoneX + (position >> 3 & 7);
            int y = (position & 7) + ScriptOp2.zoneY;
            // Targets are signed byte offsets from the source tile, so the target can lie up to
            // 128 tiles before or 127 after it.
            int targetX = x + reader.readByte();
            int targetY = y + reader.readByte();
            int targetIndex = reader.readShort(1998351313);
            int graphicId = reader.readUnsignedShort();
            // Heights are multiplied by 4 here and shifted left by 2 again below, 16x overall.
            // Example: 20 becomes 80 and then 320.
            int startHeight = reader.readUnsignedByte() * 4;
            int endHeight = reader.readUnsignedByte() * 4;
            int startDelay = reader.readUnsignedShort();
            int endDelay = reader.readUnsignedShort();
            int slope = reader.readUnsignedByte();
            int distance = reader.readUnsignedShort();
            // 255 on the wire means no slope and is stored as -1.
            if (slope == 255) {
               slope = -1;
            }

            // Both endpoints must be inside the scene, blend mode must not be blendOn, and
            // graphicId 65535 is treated as none and dropped.
            if (Client2.world.getMode(-135283377) != BlendMode.blendOn && x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2115187525) && y < Client2.world.getSceneHeight(1222512663) && targetX >= 0 && targetY >= 0 && targetX < Client2.world.getSceneWidth(-2121627992) && targetY < Client2.world.getSceneHeight(-2081531222) && graphicId != 65535) {
               // Converts tiles to fine units of 512 per tile plus half a tile, giving the tile
               // centre. Tile 10 becomes 5376.
               int startX = 256 + 512 * x;
               int startY = 256 + 512 * y;
               int endX = 256 + targetX * 512;
               int endY = targetY * 512 + 256;
               int scaledStartHeight = startHeight << 2;
               int scaledEndHeight = endHeight << 2;
               // Both delays are made absolute by adding the current tick. Distance is scaled by 4.
               SpawnedObject projectile = new SpawnedObject(Client2.world.getRenderer(-1611682495), graphicId, PlayerIndex.plane, PlayerIndex.plane, startX, startY, scaledStartHeight, startDelay + Client2.currentTick, Client2.currentTick + endDelay, slope, distance << 2, 0, targetIndex, scaledEndHeight, flag, -1);
               // The end point's height is the tile height sample at that spot minus the scaled
               // end height.
               projectile.placeAt(endX, endY, ScriptOpcodes2.getTileFlags(endX, endY, PlayerIndex.plane, -1671970391) - scaledEndHeight, Client2.currentTick + startDelay, -53743739);
               Client2.spawnedObjects.addLast(new ModelLoader2(projectile));
            }
         } else if (packetType == ClientStateType.KIND_FIVE_ALT) {
            int position = reader.readUnsignedByteOffset(-1014855659);
            Movement base = Client2.world.getPosition(681479919);
            int y = (position & 7) + ScriptOp2.zoneY;
            // The packed local x and y are added to the world base position to give absolute
            // coordinates for the ground item store. The local values are still used for bounds
            // checks and placeObject.
            int worldY = y + base.y;
            int x = DataTable.zoneX + (position >> 4 & 7);
            int worldX = base.x + x;
            // Amount and item id use different byte orders and offsets, so the read order here
            // must match the sender exactly.
            int amount = reader.readUnsignedShortOffsetLE(1478539457);
            int itemId = reader.readUnsignedShortLE((byte) -118);
            boolean inBounds = x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2010293889) && y < Client2.world.getSceneHeight(-747226515);
            // An item is inserted when it is in bounds or the mode is extended. placeObject takes
            // local grid coordinates, so it runs only when the item is in bounds.
            if (inBounds || Client2.world.getMode(131556130).isExtended((byte) -65)) {
               DisplayMode2.insertSorted(PlayerIndex.plane, worldX, worldY, new IntPair(itemId, amount), -369193084);
               if (inBounds) {
                  MapObjectDef.placeObject(PlayerIndex.plane, x, y, 1649431547);
               }
            }
         } else if (packetType == ClientStateType.KIND_FIVE) {
            // Reads a definition id and an entry and applies the entry to the loaded definition,
            // with no position or bounds check.
            int definitionId = reader.readInt(-12);
            int entry = reader.readUnsignedByte();
            CharClassifier definition = Client2.world.getTextureStore(267585287).loadModel(definitionId);
            definition.applyEntry(entry, (byte) 28);
         } else if (ClientStateType.KIND_SEVEN_ALT == packetType) {
            int position = reader.readUnsignedByte();
            Movement base = Client2.world.getPosition(681479919);
            int y = ScriptOp2.zoneY + (position & 7);
            int worldY = base.y + y;
            int x = (position >> 4 & 7) + DataTable.zoneX;
            int worldX = x + base.x;
            int itemId = reader.readUnsignedShort();
            int oldAmount = reader.readUnsignedShort();
            int newAmount = reader.readUnsignedShort();
            // The fields above are read even when there is no ground item table, so the buffer
            // stays aligned.
            if (Client2.groundItems != null) {
               // The tile key packs plane, world y and world x. Example: plane 1, worldY 3200,
               // worldX 3222 gives 268435456 + 52428800 + 3222 = 320867478.
               ScriptOps8 tile = (ScriptOps8) Client2.groundItems.find((long)(PlayerIndex.plane << 28 | worldY << 14 | worldX));
               if (tile != null) {
                  for(IntPair item = (IntPair) tile.scratch.peekFirst(1766612795); item != null; item = (IntPair) tile.scratch.next(49146)) {
                     // Only the first item with the masked id and the old amount changes. Bit 15
                     // of the id is masked off, so 0x8123 matches 0x0123.
                     if (item.primary == (itemId & 0x7fff) && item.secondary == oldAmount) {
                        // The item is unlinked and reinserted through insertSorted so its position
                        // in the list reflects the new amount.
                        item.unlink(-1460969981);
                        item.secondary = newAmount;
                        DisplayMode2.insertSorted(PlayerIndex.plane, worldX, worldY, item, -2035381169);
                        break;
                     }
                  }

                  if (x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2131588637) && y < Client2.world.getSceneHeight(-523876912)) {
                     MapObjectDef.placeObject(PlayerIndex.plane, x, y, 1760601086);
                  }

                  // Returns after a matched tile. If the table or tile is missing, the packet is
                  // consumed with no effect.
                  return;
               }
            }
         } else if (packetType == ClientStateType.KIND_MINUS_ONE) {
            // The first byte is read and discarded so the fields after it line up.
            reader.readUnsignedByte();
            int position = reader.readUnsignedByte();
            int x = (position >> 4 & 7) + DataTable.zoneX;
            int y = (position & 7) + ScriptOp2.zoneY;
            int soundId = reader.readUnsignedShort();
            int soundType = reader.readUnsignedByte();
            int soundValue = reader.readSignedByte((byte) -11);
            // The sound text string is read even when blend mode drops the sound.
            String text = reader.readCString(-844550451);
            if (Client2.world.getMode(1533260419) != BlendMode.blendOn) {
               AudioConfig.addSound(PlayerIndex.plane, x, y, soundType, soundId, soundValue, text, 1332190940);
            }
         } else if (packetType == ClientStateType.KIND_SIX_ALT) {
            int position = reader.readUnsignedByte();
            int x = DataTable.zoneX + (position >> 4 & 7);
            int y = ScriptOp2.zoneY + (position & 7);
            int typeAndRotation = reader.readUnsignedByte();
            int type = typeAndRotation >> 2;
            int rotation = typeAndRotation & 3;
            int modelId = Client2.locLayers[type];
            // This object id fills the slot that KIND_TWO sets to -1.
            int objectId = reader.readIntLE(-1674329814);
            if (Client2.world.getMode(39788259).isExtended((byte) 29) || x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2063854515) && y < Client2.world.getSceneHeight(-1828303048)) {
               LocationRegistry.addOrUpdateEntry(PlayerIndex.plane, x, y, modelId, objectId, type, rotation, 2010363527);
            }
         } else if (ClientStateType.KIND_SEVEN == packetType) {
            // Items owned by the local player index are ignored, but all their fields are still
            // read.
            int ownerIndex = reader.readSmartValue(1457639602);
            int itemId = reader.readUnsignedShortLE((byte) 22);
            int amount = reader.readUnsignedShort();
            int position = reader.readUnsignedByte();
            Movement base = Client2.world.getPosition(681479919);
            int y = ScriptOp2.zoneY + (position & 7);
            int worldY = base.y + y;
            int x = DataTable.zoneX + (position >> 4 & 7);
            int worldX = base.x + x;
            if (ownerIndex != Client2.localPlayerIndex) {
               boolean inBounds = x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2004210913) && y < Client2.world.getSceneHeight(133385720);
               if (inBounds || Client2.world.getMode(1297675002).isExtended((byte) -41)) {
                  DisplayMode2.insertSorted(PlayerIndex.plane, worldX, worldY, new IntPair(itemId, amount), 1214818737);
                  if (inBounds) {
                     MapObjectDef.placeObject(PlayerIndex.plane, x, y, 1328737922);
                  }
               }
            }
         } else if (ClientStateType.KIND_NINETEEN == packetType) {
            int position = reader.readUnsignedByte();
            // This kind uses a doubled origin and 4-bit offsets, so coordinates are in half-tile
            // steps. Example: 0xA3 gives x = 2*zoneX + 10 and y = 2*zoneY + 3.
            int x = 2 * DataTable.zoneX + (position >> 4 & 0xf);
            int y = 2 * ScriptOp2.zoneY + (position & 0xf);
            int flags = reader.readUnsignedByte();
            boolean flag = (flags & 1) != 0;
            boolean hasIndex = (flags & 2) != 0;
            // Flags bit 0 is the boolean flag and bit 1 marks an index in the upper six bits.
            // Example: 0x0E gives index 3 and flag false. Without bit 1 the index is -1.
            int index = hasIndex ? flags >> 2 : -1;
            int targetX = x + reader.readByte();
            int targetY = y + reader.readByte();
            int sourceValue = reader.readShort(1793836109);
            int targetValue = reader.readShort(1964039723);
            int graphicId = reader.readUnsignedShort();
            int rawStartHeight = reader.readUnsignedByte();
            int startHeight;
            if (hasIndex) {
               // With an index present, the raw byte is cast to a signed byte, so 200 becomes -56
               // instead of being multiplied by 4.
               startHeight = (byte)rawStartHeight;
            } else {
               startHeight = rawStartHeight * 4;
            }

            int endHeight = reader.readUnsignedByte() * 4;
            int startDelay = reader.readUnsignedShort();
            int endDelay = reader.readUnsignedShort();
            int slope = reader.readUnsignedByte();
            int distance = reader.readUnsignedShort();
            if (slope == 255) {
               slope = -1;
            }

            if (Client2.world.getMode(781301439) != BlendMode.blendOn && x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2097499815) * 2 && y < Client2.world.getSceneWidth(-1925634796) * 2 && targetX >= 0 && targetY >= 0 && targetX < Client2.world.getSceneHeight(-2066893296) * 2 && targetY < Client2.world.getSceneHeight(1895360083) * 2 && 65535 != graphicId) {
               // Half-tile coordinates times 256 give the same fine units as the 512-per-tile
               // branch, but without the half-tile centre offset. Heights and distance are shifted
               // left by 2 as in KIND_SIXTEEN.
               NodeHashTable2.enqueueDrawable(graphicId, sourceValue, targetValue, index, startHeight << 2, endHeight << 2, x * 256, y * 256, targetX * 256, targetY * 256, startDelay, endDelay, slope, distance << 2, flag, 618819500);
            }
         } else if (ClientStateType.KIND_EIGHT == packetType) {
            int position = reader.readUnsignedByte();
            int x = DataTable.zoneX + (position >> 4 & 7);
            int y = ScriptOp2.zoneY + (position & 7);
            int soundId = reader.readUnsignedShort();
            // 65535 is the none marker and becomes -1, so the entry can still be added with no
            // sound.
            if (65535 == soundId) {
               soundId = -1;
            }

            int radiusAndType = reader.readUnsignedByte();
            // The upper nibble is the radius and the low three bits are the type, so bit 3 is
            // ignored. Example: 0x53 gives radius 5 and type 3.
            int radius = radiusAndType >> 4 & 0xf;
            int soundType = radiusAndType & 7;
            int firstValue = reader.readUnsignedByte();
            int secondValue = reader.readUnsignedByte();
            int extraValue = reader.readUnsignedShort();
            if (Client2.world.getMode(569302746) != BlendMode.blendOn && x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2099610751) && y < Client2.world.getSceneHeight(-358830712)) {
               int range = 1 + radius;
               // The entry is added only when the tile in pathX[0]/pathZ[0] lies within
               // a square of radius+1 tiles around the source.
               if (Client2.localPlayer.pathX[0] >= x - range && Client2.localPlayer.pathX[0] <= range + x && Client2.localPlayer.pathZ[0] >= y - range && Client2.localPlayer.pathZ[0] <= range + y) {
                  // Packs plane, x, y and radius into one int, one byte each. Each part must fit
                  // in a byte for the packing to stay unambiguous.
                  GameUtils.addEntry(soundId, soundType, firstValue, secondValue, (PlayerIndex.plane << 24) + (x << 16) + (y << 8) + radius, extraValue, -1062229425);
               }
            }
         } else if (packetType == ClientStateType.KIND_EIGHT_ALT) {
            int position = reader.readUnsignedByte();
            int x = DataTable.zoneX + (position >> 4 & 7);
            int y = (position & 7) + ScriptOp2.zoneY;
            int graphicId = reader.readUnsignedShort();
            if (graphicId == 65535) {
               graphicId = -1;
            }

            int heightOffset = reader.readUnsignedShort();
            int delay = reader.readUnsignedShort();
            int rotation = reader.readUnsignedByte();
            if (Client2.world.getMode(1544127575) != BlendMode.blendOn && x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2060803867) && y < Client2.world.getSceneHeight(210266167)) {
               // A graphic id of -1 removes the holder stored at this tile, if any, and stops its
               // renderer. It adds nothing new.
               if (-1 == graphicId) {
                  // The holder key is x shifted left 16 bits OR y, the same key put() uses below.
                  ChannelHolder holder = (ChannelHolder) Client2.objectBuffer.find((long)(x << 16 | y));
                  if (holder != null) {
                     holder.source.stopRenderer((byte) 26);
                     holder.unlink(-1460969981);
                  }
               } else {
                  int fineX = 256 + x * 512;
                  int fineY = y * 512 + 256;
                  int level = PlayerIndex.plane;
                  // The level is raised by one only when it is below 3 and the collision grid
                  // reports the tile walkable, so it never exceeds 3.
                  if (level < 3 && Client2.world.getCollision(1627070231).isWalkable(x, y, 575492228)) {
                     ++level;
                  }

                  // The height passed in is the tile height at the fine point minus the packet's
                  // offset. The x and y tiles are passed twice, as a one-tile span.
                  ActorEntity entity = new ActorEntity(Client2.world.getRenderer(-1611682495), graphicId, delay, PlayerIndex.plane, level, fineX, ScriptOpcodes2.getTileFlags(fineX, fineY, PlayerIndex.plane, -1861382449) - heightOffset, fineY, x, x, y, y, rotation, false);
                  // A later graphic on the same tile is stored under the same key.
                  Client2.objectBuffer.put(new ChannelHolder(entity), x << 16 | y);
               }
            }
         } else if (ClientStateType.KIND_NINE == packetType) {
            int position = reader.readUnsignedByte();
            int x = (position >> 4 & 7) + DataTable.zoneX;
            int y = (position & 7) + ScriptOp2.zoneY;
            int soundId = reader.readUnsignedShort();
            if (65535 == soundId) {
               soundId = -1;
            }

            int radiusAndType = reader.readUnsignedByte();
            int radius = radiusAndType >> 4 & 0xf;
            int soundType = radiusAndType & 7;
            int firstValue = reader.readUnsignedByte();
            int secondValue = reader.readUnsignedByte();
            int extraValue = reader.readUnsignedShort();
            // Only a byte equal to exactly 1 enables the entry, so any other value disables it.
            boolean enabled = reader.readUnsignedByte() == 1;
            if (Client2.world.getMode(39884684) != BlendMode.blendOn && x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2049168352) && y < Client2.world.getSceneHeight(91496889)) {
               int range = radius + 1;
               if (Client2.localPlayer.pathX[0] >= x - range && Client2.localPlayer.pathX[0] <= range + x && Client2.localPlayer.pathZ[0] >= y - range && Client2.localPlayer.pathZ[0] <= range + y) {
                  // Uses the same range check and packed key layout as KIND_EIGHT, but updates an
                  // entry with the enabled flag instead of adding one.
                  MapState.updateMapEntry(soundId, soundType, firstValue, secondValue, (x << 16) + (PlayerIndex.plane << 24) + (y << 8) + radius, enabled, extraValue, -889648047);
               }
            }
         } else if (packetType == ClientStateType.KIND_THREE) {
            int itemId = reader.readUnsignedShortLE((byte) 67);
            int position = reader.readUnsignedByteSubtract((byte) 68);
            Movement base = Client2.world.getPosition(681479919);
            int y = ScriptOp2.zoneY + (position & 7);
            int worldY = base.y + y;
            int x = DataTable.zoneX + (position >> 4 & 7);
            int worldX = x + base.x;
            // Unlike KIND_SEVEN_ALT there is no null check on groundItems, so a missing table
            // throws and the exception is wrapped below.
            ScriptOps8 tile = (ScriptOps8) Client2.groundItems.find((long)(PlayerIndex.plane << 28 | worldY << 14 | worldX));
            if (tile != null) {
               for(IntPair item = (IntPair) tile.scratch.peekFirst(1766612795); item != null; item = (IntPair) tile.scratch.next(49146)) {
                  // Removes only the first item whose id matches, whatever its amount.
                  if (itemId == item.primary) {
                     item.unlink(-1460969981);
                     break;
                  }
               }

               // A tile whose item list is now empty is unlinked from the table too.
               if (tile.scratch.isEmpty(-1293494081)) {
                  tile.unlink(-1460969981);
               }

               if (x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-1929078790) && y < Client2.world.getSceneHeight(-999181271)) {
                  MapObjectDef.placeObject(PlayerIndex.plane, x, y, 547814341);
               }

               return;
            }
         } else {
            // The packet kind's string form is reported with a new exception for context, and
            // ScriptOp2.resetAll then runs.
            Logger.report("" + packetType, new RuntimeException(), (short) -20731);
            ScriptOp2.resetAll(false, (byte) 28);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10949) + ')');
      }
   }

   /**
    * Returns false only when ScriptOpcodes5.loadCounter is exactly 1, and true for any other
    * value, including 0. The byte argument is not read.
    */
   public static final boolean isNotPaused(byte dummy) {
      try {
         return ScriptOpcodes5.loadCounter != 1;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8009) + ')');
      }
   }

   /**
    * Records count and replaces TileArray.tiles with a new array of that length whose slots start
    * null, dropping any earlier tiles. It also resets the iterator count to 0. A negative count
    * throws NegativeArraySizeException, which is wrapped below.
    */
   public static final void initArrays(int count, int dummy) {
      try {
         EntryTypeTable.count = count;
         TileArray.tiles = new TileArray[count];
         LinkedNodeIterator.iteratorCount = 0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8254) + ')');
      }
   }
}
