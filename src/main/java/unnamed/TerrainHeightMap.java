/*
 * Represents terrain as a grid of corner heights on tiles whose size is a power of two. The class
 * itself only samples heights: sampleHeight interpolates inside a tile from its four corners,
 * while getHeight and getHeightAt return raw corner values. Drawing, shading and visibility
 * marking are left to subclasses through the abstract methods. Static helpers serve the script VM
 * by forwarding component lookups, drawing a random power of two, reporting a readiness flag and
 * turning a date into a day index.
 */
package unnamed;

public abstract class TerrainHeightMap {

   public int width;
   public int height;
   public int tileSize;
   public int tileShift;
   public int[][] heights;
   static TerrainState sharedState;
   public static int sharedCount;

   public abstract void av(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   public abstract void raiseShade(int x, int y, int z);

   public abstract void renderVertices(int x, int y, int[] xs, int[] ys, int[] zs, int[] us, int[] vs, int[] ws, int[] cs, int[] ls, IntBounds buffer, boolean useBuffer);

   public abstract void renderFaces(int x, int y, int[] faceA, int[] faceB, int[] faceC, int[] faceD, int[] faceE, int[] faceF, int[] faceG, int[] faceH, int[] faceI, int[] faceJ, int[] faceK, IntBounds buffer, boolean useBuffer);

   public abstract void markVisible(int x, int y, int z, boolean[][] mask, boolean invert, int radius);

   public abstract void markRegion(int lx, int ly, int lz, int hx, int hy, int hz, int level, boolean[][] mask);

   public final int sampleHeight(int x, int y, int level) {
      try {
         int tileX = x >> this.tileShift;
         int tileY = y >> this.tileShift;
         // Points outside the grid, including negative coordinates, give 0. The heights array
         // needs height+1 rows of width+1 entries, since the last in-range tile reads tileX+1 and
         // tileY+1.
         if(tileX >= 0 && tileY >= 0 && tileX <= this.height - 1 && tileY <= this.width - 1) {
            int fracX = x & this.tileSize - 1;
            int fracY = y & this.tileSize - 1;
            // bilinear interpolation between the four corner heights
            int near = (this.tileSize - fracX) * this.heights[tileX][tileY] + fracX * this.heights[tileX + 1][tileY] >> this.tileShift;
            int far = fracX * this.heights[tileX + 1][tileY + 1] + (this.tileSize - fracX) * this.heights[tileX][tileY + 1] >> this.tileShift;
            return (this.tileSize - fracY) * near + fracY * far >> this.tileShift;
         } else {
            return 0;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7921) + ')');
      }
   }

   public final int getHeight(int x, int y) {
      return this.getHeightAt(x, y, 0);
   }

   public final int getHeightAt(int x, int y, int level) {
      try {
         // There is no bounds check here. An index outside the array throws, and the exception is
         // wrapped below.
         return this.heights[x][y];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22934) + ')');
      }
   }

   public abstract InterpreterOps w(int x, int y, InterpreterOps tile);

   public abstract void UA(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   public abstract void NA(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   TerrainHeightMap(int height, int width, int tileSize, int[][] heights) {
      this.height = height;
      this.width = width;
      int shift = 0;

      // Counts how many times tileSize halves before reaching 1, which rounds it down to a power
      // of two. For example 128 gives shift 7, while 100 gives shift 6 and tileSize 64. Values of
      // 1 or less give shift 0 and tileSize 1.
      for(int size = tileSize; size > 1; ++shift) {
         size >>= 1;
      }

      this.tileSize = 1 << shift;
      this.tileShift = shift;
      this.heights = heights;
   }

   public abstract void applyColors(BaseSprite sprite, int[] palette);

   public abstract void ad(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   public abstract void releaseShading();

   public abstract void h();

   public abstract InterpreterOps ax(int x, int y, InterpreterOps tile);

   public abstract InterpreterOps l(int x, int y, InterpreterOps tile);

   public abstract boolean drawTileE(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   public abstract InterpreterOps aa(int x, int y, InterpreterOps tile);

   public abstract void ak(InterpreterOps tile, int x, int y, int w, int d, boolean flip);

   public abstract void at(int x, int y, int z);

   static final void pushSampledHeight(ScriptVm vm, int i) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte)109);
         // The top 16 bits of the component id select the shared slot, so id 0x00030005 uses slot
         // 3.
         MapDefinitions.clearTarget(component, ModelCache6.sharedSlots[componentId >> 16], vm, 327823219);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20732) + ')');
      }
   }

   static final void pushTileHeight(ScriptVm vm, byte b) {
      try {
         int componentId = vm.intStack[--vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte)-33);
         ModelData3.setTarget(component, ModelCache6.sharedSlots[componentId >> 16], vm, 1549580200);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17544) + ')');
      }
   }

   static final void pushRandomPower(ScriptVm vm, int i) {
      try {
         vm.intSp -= 2;
         int low = vm.intStack[vm.intSp];
         int high = vm.intStack[1 + vm.intSp];
         // A value above 700 on either side short-circuits to 256 without calling the random
         // source.
         if(low > 700 || high > 700) {
            vm.intStack[vm.intSp++] = 256;
            return;
         }

         // The exponent spans (800 - low)/100 up to (800 + high)/100. For example, low and high
         // both 100 give exponents in [7, 9), so results run from 128 to just under 512. Both 0
         // give exactly 256.
         double exponent = (Math.random() * (high + low) - low + 800.0) / 100.0;
         vm.intStack[vm.intSp++] = (int)(Math.pow(2.0, exponent) + 0.5);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22491) + ')');
      }
   }

   static final void pushFriendsFlag(ScriptVm vm, int i) {
      try {
         // isReady is consulted only when check returns true, and the pushed value is 1 only if
         // both hold.
         vm.intStack[vm.intSp++] = IntState.owner2.settings.check((byte)-74) && LocDefinition.caches.isReady()?1:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18949) + ')');
      }
   }

   static final void pushDateDiff(ScriptVm vm, int i) {
      try {
         vm.intSp -= 3;
         // The day is deepest on the stack and the year was pushed last.
         int day = vm.intStack[vm.intSp];
         int month = vm.intStack[vm.intSp + 1];
         int year = vm.intStack[2 + vm.intSp];
         long millis = DateHelper.toMillis(0, 0, 12, day, month, year, (byte)67);
         int dayIndex = ScriptOps5.toDayIndex(millis);
         if(year < 1970) {
            --dayIndex;
         }

         vm.intStack[vm.intSp++] = dayIndex;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19243) + ')');
      }
   }
}
