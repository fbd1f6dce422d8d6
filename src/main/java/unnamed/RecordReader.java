/*
 * Decodes a tagged record stream from a PacketBuffer into three fields, and carries two static
 * helpers: one checks link availability and one pushes a scope lookup result for a script.
 */
package unnamed;

public class RecordReader {
   public int highBit;
   public int baseVar;
   public int lowBit;


   private final void readRecord(PacketBuffer buffer, int tag, int padding) {
      try {
         if(tag == 1) {
            this.baseVar = buffer.readUnsignedShort();
            this.lowBit = buffer.readUnsignedByte();
            this.highBit = buffer.readUnsignedByte();
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21081) + ')');
      }
   }

   /**
    * Reads tag bytes until a 0 tag. Tag 1 reads an unsigned short and two unsigned bytes, while
    * any other tag reads nothing more, so the next byte is taken as a tag.
    */
   final void readAll(PacketBuffer buffer, int padding) {
      try {
         while(true) {
            int tag = buffer.readUnsignedByte();
            if(tag == 0) {
               return;
            }

            this.readRecord(buffer, tag, 33985);
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21075) + ')');
      }
   }

   RecordReader() {}

   static final boolean isLinkAvailable(int dummy) {
      try {
         return Notifier.canHandle(SpriteLoader.spriteSource.source, 1089632340);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13590) + ')');
      }
   }

   static final void pushCheckResult(ScriptVm vm, int dummy) {
      try {
         int value = vm.intStack[--vm.intSp];
         ModelLookup lookup;
         // useAlternate picks the scope; the popped value is replaced by 1 or 0 from bindByIndex.
         if(vm.useAlternate) {
            lookup = vm.alternateScope;
         } else {
            lookup = vm.defaultScope;
         }

         vm.intStack[vm.intSp++] = lookup.bindByIndex(value, -1, -574024132)?1:0;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21824) + ')');
      }
   }
}
