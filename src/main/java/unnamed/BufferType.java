/*
 * Holds a set of shared BufferType instances, each recording only a size of 1 or 2, plus two
 * static helpers. One helper decodes a whole byte array through Utf8Decoder. The other searches a
 * rectangle of two paired grids.
 */
package unnamed;

public class BufferType {

   public static BufferType typeSmallA;
   public static BufferType typeSmallB;
   public static BufferType typeSmallC;
   public static BufferType typeSmallD;
   public static BufferType typeTinyA;
   public static BufferType typeTinyB
       = new BufferType(1);
   public static BufferType typeTinyC;
   public static BufferType typeSmallE;
   public static BufferType typeTinyD;
   public static BufferType typeTinyE;
   public int size;
   public static int nextId;
   static long lastTimestamp;

   BufferType(int i) {
      this.size = i;
   }

   public static final String bytesToString(byte[] arr, int i) {
      try {
         // Decodes from offset 0 across the full length; a null array fails on arr.length.
         return Utf8Decoder.decode(arr, 0, arr.length, 323436921);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(15786) + ')'));
      }
   }

   /**
    * Scans rows minRow to maxRow and columns minCol to maxCol, both inclusive, for a cell equal to
    * target whose flag is at most 1. For example, a region from (2,3) to (2,3) checks exactly one
    * cell. Both grids must cover the whole range or indexing throws.
    */
   static final boolean containsValueInRegion(int[][] values, int[][] flags, int target, int minRow, int minCol, int maxRow, int maxCol, int i) {
      try {
         for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
               if (values[row][col] == target && flags[row][col] <= 1) {
                  return true;
               }
            }
         }
         return false;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-14115) + ')'));
      }
   }

   static {
      // typeTinyB is set in its field initializer; the others are set here.
      typeSmallB = new BufferType(2);
      typeSmallC = new BufferType(2);
      typeSmallD = new BufferType(2);
      typeTinyA = new BufferType(1);
      typeTinyD = new BufferType(1);
      typeTinyE = new BufferType(1);
      typeSmallA = new BufferType(2);
      typeTinyC = new BufferType(1);
      typeSmallE = new BufferType(2);
   }
}
