/*
 * Holds one entity's label, sprite, model data, size, offsets, water level, priority and flags,
 * all set once by the constructor, alongside unrelated static helpers. loadCachedFile serves
 * ObjectDefinition2 entries from a shared cache and decodes them from the pool on a miss. The
 * other statics are script-VM or client-state operations. lookup and every static helper rethrow
 * any RuntimeException wrapped by ErrorHelper with a string-table message, so callers see a single
 * wrapped exception type.
 */
package unnamed;

public class EntityDefinition3 implements EntryLookup {

   public String label;
   public int height;
   public int groundHeight;
   public int length;
   public int zOffset;
   public int flags;
   public int width;
   public int waterLevel;
   public int yOffset;
   public static EntryCache sharedCache;
   public int priority;
   public ModelData3 modelData;
   public Sprite model;
   public int xOffset;

   @Override
   public final BufferType lookup(int unused) {
      try {
         return BufferType.typeSmallA;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21436) + ')');
      }
   }

   /**
    * Package-private, but the fields are public and non-final, so callers may change them after
    * construction.
    */
   EntityDefinition3(String label, Sprite model, ModelData3 modelData, int width, int length, int height, int xOffset, int groundHeight, int yOffset, int zOffset, int waterLevel, int priority, int flags) {
      this.label = label;
      this.model = model;
      this.modelData = modelData;
      this.width = width;
      this.length = length;
      this.height = height;
      this.xOffset = xOffset;
      this.groundHeight = groundHeight;
      this.yOffset = yOffset;
      this.zOffset = zOffset;
      this.waterLevel = waterLevel;
      this.priority = priority;
      this.flags = flags;
   }

   /**
    * A miss reads child file 0 of entry id from the pool. When that file is absent, the new
    * definition keeps its defaults but is still computed and cached, so later calls for the same
    * id return it without reading again.
    */
   public static final ObjectDefinition2 loadCachedFile(int id, int unused) {
      try {
         ObjectDefinition2 cached = (ObjectDefinition2) ObjectDefinition2.linkCache.get((long) id);
         if (cached != null) {
            return cached;
         } else {
            byte[] data = ObjectDefinition2.pool.readChildFile(0, id);
            ObjectDefinition2 definition = new ObjectDefinition2();
            if (data != null) {
               definition.decode(new PacketBuffer(data), (byte) 20);
            }
            definition.computeDerived(-721593745);
            ObjectDefinition2.linkCache.put(definition, id);
            return definition;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21436) + ')');
      }
   }

   static final boolean isFlagEnabled(int unused) {
      try {
         return Notifier.canHandle(SpriteLoader.spriteSource.flag, -1572506836);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13611) + ')');
      }
   }

   static final void pushString(ScriptVm frame, byte unused) {
      try {
         // Pushes the entry at the current pc from the script's long operands onto the long stack.
         frame.longStack[frame.longSp++] = frame.currentScript.longValues[frame.pc];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19321) + ')');
      }
   }

   static final boolean isSpecialType(int type, int unused) {
      try {
         // True only for 16 or 18; for example, 17 returns false.
         return type != 18 && type != 16 ? false : true;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9074) + ')');
      }
   }

   static final void popCoordinatesForScope(ScriptVm frame, int unused) {
      try {
         // useAlternate chooses which scope's entry and owner are passed on.
         ModelLookup scope = frame.useAlternate ? frame.alternateScope : frame.defaultScope;
         CollisionMap.popCoordinates(scope.entry, scope.owner, frame, 2046664396);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17143) + ')');
      }
   }

   public static final void fadeBrightness(int unused) {
      try {
         if (!Client2.introDone) {
            // Moves fadeLevel halfway toward -12, so 0 becomes -6; the introDone guard allows only
            // one step while it stays true.
            Client2.fadeLevel += (-12.0F - Client2.fadeLevel) / 2.0F;
            Client2.fadeDirty = true;
            Client2.introDone = true;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12266) + ')');
      }
   }

   /**
    * frame is not read; the call only releases land-tile memory.
    */
   static final void resetViewport(ScriptVm frame, int unused) {
      try {
         LandTile.releaseMemory((byte) -5);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13115) + ')');
      }
   }
}
