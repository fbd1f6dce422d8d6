/*
 * A holder of static tile helpers that cannot be instantiated. drawTile folds tile types 9, 10 and
 * 11 onto base types with an adjusted rotation, then blits the matching byte tile; enqueueEvent
 * adds a matrix to ScriptState.objectCache.
 */
package unnamed;

public class TileOps {
  
   public static int LAYER_ZERO = 0;
   public static int LAYER_ONE = 1;
   public static int LAYER_TWO = 2;
	public static int LAYER_FIVE = 5;
	public static int LAYER_SIX = 6;

	TileOps() throws Error {
      throw new Error();
   }

   static final void drawTile(RasterContext context, byte[][][] textureTiles, int drawMode, int targetX, int targetY,
           int srcX, int srcY, int width, int height, int type, int rotation, int alpha, byte dummy) {
      try {
	     // Type 0 or draw mode 0 draws nothing.
	     if (type == 0 || drawMode == 0) {
            return;
         }

         if (9 == type) {
            type = 1;
            // Type 9 becomes type 1 turned one step further; for example rotation 3 becomes 0.
            rotation = rotation + 1 & 3;
         }

         if (10 == type) {
            type = 1;
            // Adding 3 and masking with & 3 turns back one step, so type 10 with rotation 0
            // becomes type 1 with rotation 3.
            rotation = rotation + 3 & 3;
         }

         if (type == 11) {
            type = 8;
            rotation = rotation + 3 & 3;
         }

         // Tiles are indexed by type - 1, so type 1 reads row 0. Only the folded types have their
         // rotation masked here; every other type uses the rotation exactly as passed.
         context.blitBytes(targetX, targetY, width, height, srcX, srcY, textureTiles[type - 1][rotation],
                 drawMode, alpha);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15591) + ')');
      }
   }

   static final void enqueueEvent(Matrix4 matrix, int dummy) {
      try {
         ScriptState.objectCache.add(matrix);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15174) + ')');
      }
   }
}
