/*
 * Exposes a byte array that can be read only once the inherited running flag is cleared. readValue
 * reports 100 when the buffer is ready and 0 while it is still running. readBytes throws, wrapped,
 * if called while running.
 */
package unnamed;

public class ResourceBuffer extends ByteSource2 {
   byte[] data;
   RecordStore store;
   int kind;
   static int MODE_ONE = 1;
   static int MODE_TWO = 2;
   static int MODE_THREE = 3;

   @Override
   final int readValue(int unused) {
      try {
         return !this.running?100:0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15286) + ')');
      }
   }

   @Override
   final byte[] readBytes(short unused) {
      try {
         if(this.running) {
            throw new RuntimeException();
         } else {
            return this.data;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11933) + ')');
      }
   }

   ResourceBuffer() {
   }
}
