/*
 * Reads a moving object's spawn description from a PacketBuffer and, on update, turns it into a
 * SpawnedObject queued on Client2.spawnedObjects. startMode and endMode choose, for each endpoint,
 * between a tile read as one packed int and an actor index read as an unsigned short. update
 * resolves both endpoints to world x and z, picks the level, and passes on the start and end
 * points with the timing and size values. isReady reports whether the frame set for type and its
 * models are loaded.
 */
package unnamed;

public class SpawnedObjectDef extends RenderableBase {

   int startX;
   static int idCounter = 1;
   int offset;
   int startIndex;
   static int instanceCount = 0;
   static int sequence;
   int startY;
   int type;
   int endIndex;
   int flags;
   int endY;
   int sizeZ;
   int endX;
   int duration;
   int zOffset;
   int rotation;
   static int lastSpawnId = 0;

   @Override
   final boolean isReady(int dummy) {
      try {
         FrameSet frames = ScriptNode.scriptRegistry.loadModelById(this.type, -1845152840);
         // Both checks are evaluated every time, since & does not short-circuit.
         return frames.checkFlags((byte)118) & WeakCache.activeScene.getObject(frames.frameId, (byte)-64).allModelsLoaded(1376129821);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12390) + ')');
      }
   }

   SpawnedObjectDef(PacketBuffer buffer, int startMode, int endMode) {
      super(buffer);
      int packed;
      if(startMode == 0) {
         packed = buffer.readInt(-14);
         // The upper 16 bits hold x and the lower 16 bits hold y; for example, 0x00320014 gives x
         // 50 and y 20.
         this.startX = packed >>> 16;
         this.startY = packed & '\uffff';
         this.startIndex = -1;
      } else {
         this.startX = -1;
         this.startY = -1;
         this.startIndex = buffer.readUnsignedShort();
      }

      if(endMode == 0) {
         packed = buffer.readInt(26);
         this.endX = packed >>> 16;
         this.endY = packed & '\uffff';
         this.endIndex = -1;
      } else {
         this.endX = -1;
         this.endY = -1;
         this.endIndex = buffer.readUnsignedShort();
      }

      if(startMode == 0 && endMode == 0) {
         // A level byte is present only when both endpoints are tiles; otherwise flags is -1 and
         // update takes the level from an actor.
         this.flags = buffer.readUnsignedByte();
      } else {
         this.flags = -1;
      }

      this.type = buffer.readUnsignedShort();
      this.rotation = buffer.readUnsignedByte();
      this.sizeZ = buffer.readUnsignedByte();
      this.offset = buffer.readMedium((byte)75);
      this.zOffset = buffer.readUnsignedShort();
      this.duration = buffer.readUnsignedByte();
   }

   @Override
   public final void update(int dummy) {
      try {
         int srcX;
         int srcZ;
         int level;
         if(this.startX >= 0) {
            // Tile coordinates become world units at the tile's centre, with 512 units per tile;
            // for example, tile 3 gives 1792.
            srcX = this.startX * 512 + 256;
            srcZ = this.startY * 512 + 256;
            level = this.flags;
         } else {
            Actor startActor = AnimationSet2.actors[this.startIndex].getModel(1024446891);
            Vector32 startPosition = startActor.getTransform().transform;
            srcX = (int)startPosition.x;
            srcZ = (int)startPosition.z;
            level = startActor.level;
         }

         int dstX;
         int dstZ;
         if(this.endX >= 0) {
            dstX = this.endX * 512 + 256;
            dstZ = this.endY * 512 + 256;
         } else {
            Actor endActor = AnimationSet2.actors[this.endIndex].getModel(1821624579);
            Vector32 endPosition = endActor.getTransform().transform;
            dstX = (int)endPosition.x;
            dstZ = (int)endPosition.z;
            // Falls back to the end actor's level when no level was known yet. This happens when
            // flags was -1 because the end was an actor.
            if(level < 0) {
               level = endActor.level;
            }
         }

         int lifetime = this.duration * 4;
         // The stored byte values are multiplied by 4. Actor indices are passed plus one, so the
         // -1 of a tile endpoint becomes 0. The two ticks passed are currentTick and currentTick
         // plus offset.
         SpawnedObject spawned = new SpawnedObject(Client2.world.getRenderer(-1611682495), this.type, level, level, srcX, srcZ, this.rotation * 4, Client2.currentTick, Client2.currentTick + this.offset, this.zOffset, lifetime, 1 + this.startIndex, this.endIndex + 1, this.sizeZ * 4, false, 0);
         spawned.update(dstX, dstZ, this.sizeZ * 4, Client2.currentTick + this.offset, 1057769456);
         Client2.spawnedObjects.addLast(new ModelLoader2(spawned));
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12804) + ')');
      }
   }
}
