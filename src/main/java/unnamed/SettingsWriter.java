/*
 * Decodes one unsigned 16-bit index from a packet and later removes that index's entry from a data
 * table. decode must run before apply, or apply removes index -1, the value set by the
 * constructor.
 */
package unnamed;

public class SettingsWriter extends Operation {
   int index;
   HandlerList handlers;

   @Override
   final void decode(PacketBuffer buffer, int unused) {
      try {
         this.index = buffer.readUnsignedShort();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10495) + ')');
      }
   }

   @Override
   final void apply(DataTable table, byte unused) {
      try {
         table.removeEntry(this.index, (byte)-37);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10392) + ')');
      }
   }

   SettingsWriter(HandlerList handlers) {
      this.handlers = handlers;
      this.index = -1;
   }
}
