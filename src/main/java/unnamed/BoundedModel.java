/*
 * Keeps six material ids, in x through depth, together with the renderer. getOwner looks all six
 * up, checks them, finds the largest size and whether any flags are set, samples each at that size
 * and creates the cube target once.
 */
package unnamed;

/** An AbstractRenderer2 environment: six materials sampled into one cube render target, built on first use. */
public class BoundedModel extends RenderState3 {

   int x;
   int y;
   int z;
   int width;
   int height;
   int depth;
   AbstractRenderer2 renderer;
   FramebufferHandle target;
   /**
    * Static scratch shared by every instance, so getOwner must not run on two environments at once.
    */
   static int[] keyValues = new int[6];
   static int[][] keyArrays = new int[6][];

   BoundedModel(AbstractRenderer2 renderer, int x, int y, int z, int width, int height, int depth) {
      this.renderer = renderer;
      this.x = x;
      this.y = y;
      this.z = z;
      this.width = width;
      this.height = height;
      this.depth = depth;
   }

   /**
    * Built once and cached. If any material is incompatible, null is returned and nothing is
    * cached, so the next call tries again.
    */
   @Override
   final FramebufferHandle getOwner() {
      if (this.target == null) {
         ModelLoader4 loader = this.renderer.owner;
         BoundedModel.keyValues[0] = this.x;
         BoundedModel.keyValues[1] = this.y;
         BoundedModel.keyValues[2] = this.z;
         BoundedModel.keyValues[3] = this.width;
         BoundedModel.keyValues[4] = this.height;
         BoundedModel.keyValues[5] = this.depth;
         boolean hasFlag = false;
         int maxHeight = 0;
         MaterialInfo[] materials = new MaterialInfo[6];
         int idx;
         for (idx = 0; idx < 6; idx++)
            materials[idx] = loader.lookup(BoundedModel.keyValues[idx], 0);
         for (idx = 0; idx < 6; idx++) {
            // All six lookups run before any check. Returning here leaves target null.
            if (!loader.isCompatible(materials[idx]))
               return null;
            MaterialInfo material = materials[idx];
            int size = material.size;
            // Example: sizes 64, 128, 64, 32, 128 and 64 give maxHeight 128, so every face is
            // sampled at 128 by 128.
            if (size > maxHeight)
               maxHeight = size;
            // One material with nonzero flags is enough to set hasFlag for the whole target.
            if (material.flags != 0)
               hasFlag = true;
         }
         // Sampling every face at the largest size gives equal face sizes, which a single cube
         // target needs.
         for (idx = 0; idx < 6; idx++)
            BoundedModel.keyArrays[idx]
                  = loader.computeSamples(materials[idx].id, 1.0F, maxHeight,
                        maxHeight, false, 1735234411);
         // keyArrays still holds this call's samples here; a later getOwner on any instance
         // overwrites them.
         this.target = this.renderer.createRenderTarget(maxHeight, hasFlag, BoundedModel.keyArrays);
      }
      return this.target;
   }
}
