/*
 * Builds and caches a MatrixState from the six material ids given at construction. buildModel
 * looks each id up and returns null if any is incompatible. Otherwise it finds the largest
 * material size and whether any material has flags, computes samples at that size for each, and
 * passes them on. The result is kept, so later calls return it without touching the loader.
 */
package unnamed;

public class ModelBuilder extends BaseModelProvider {

   int regionZ;
   MatrixState cachedModel;
   int regionW;
   int regionX;
   GLContext context;
   int regionY;
   int levelStart;
   int levelEnd;
   /**
    * Static scratch arrays overwritten on every build; two builders running at once would share
    * them.
    */
   static int[] keyValues = new int[6];
   static int[][] keyArrays = new int[6][];

   ModelBuilder(GLContext glContext, int levelStart, int regionX, int levelEnd,
         int regionY, int regionZ, int regionW) {
      this.context = glContext;
      this.levelEnd = levelEnd;
      this.regionY = regionY;
      this.regionZ = regionZ;
      this.regionW = regionW;
      this.levelStart = levelStart;
      this.regionX = regionX;
   }

   @Override
   final MatrixState buildModel() {
      if (this.cachedModel == null) {
         ModelLoader4 loader = this.context.owner;
         ModelBuilder.keyValues[0] = this.levelStart;
         ModelBuilder.keyValues[1] = this.regionX;
         ModelBuilder.keyValues[2] = this.levelEnd;
         ModelBuilder.keyValues[3] = this.regionY;
         ModelBuilder.keyValues[4] = this.regionZ;
         ModelBuilder.keyValues[5] = this.regionW;
         boolean hasFlag = false;
         int maxHeight = 0;
         MaterialInfo[] materials = new MaterialInfo[6];
         int idx;
         for (idx = 0; idx < 6; idx++)
            materials[idx] = loader.lookup(ModelBuilder.keyValues[idx],
                  0);
         for (idx = 0; idx < 6; idx++) {
            // Returns null without caching, so the next call repeats every lookup.
            if (!loader.isCompatible(materials[idx]))
               return null;
            MaterialInfo material = materials[idx];
            int height = material.size;
            if (height > maxHeight)
               maxHeight = height;
            if (material.flags != 0)
               hasFlag = true;
         }
         // All six sample sets use the largest size in both dimensions; for example, sizes 64 and
         // 128 give 128 by 128 each.
         for (idx = 0; idx < 6; idx++)
            ModelBuilder.keyArrays[idx]
                  = loader.computeSamples(materials[idx].id, 1.0F, maxHeight,
                        maxHeight, false, 1735234411);
         this.cachedModel = new MatrixState(this.context,
               ScriptOpcode.DUP_OP, Flags.BYTE,
               maxHeight, hasFlag, ModelBuilder.keyArrays);
      }
      return this.cachedModel;
   }
}
