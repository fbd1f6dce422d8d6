/*
 * Script operation that reads an index, mode, value and text from a packet and later writes them
 * into the Environment entry at that index. readFrom must run before apply: the constructor sets
 * index to -1, which would make apply fail on the array lookup.
 */
package unnamed;

public class OverlayEntry extends ScriptOperation
{

    int index;
    byte mode;
    int value;
    String text;

    OverlayEntry(AnimationSet set)
    {
        index = -1;
    }

    /**
     * Fields are read in a fixed wire order. The 64-bit value is read and discarded only to
     * advance past it.
     */
    @Override
    final void readFrom(PacketBuffer buffer, int guard) {
        try {
            this.index= buffer.readUnsignedShort();
            this.mode = buffer.readByte();
            this.value = buffer.readUnsignedShort();
            buffer.readLong40((short)17752);
            this.text = buffer.readCString(1791520586);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11361) + ')');
        }
    }

    @Override
    final void apply(Environment environment, int guard) {
        try {
            // An index beyond environment.entries throws, and the error is wrapped and rethrown.
            ScriptOps14 entry = environment.entries[this.index];
            entry.kind = this.mode;
            entry.index = this.value;
            entry.text = this.text;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11333) + ')');
        }
    }
}
