/*
 * A fixed-type entry: lookup never reads its argument or the stored id, which is kept only as a
 * public field.
 */
package unnamed;

/**
 * An entry holding one id read by DeferredTask.readPacket; ignores the lookup id and returns typeTinyC.
 */
public class IdEntry implements EntryLookup {

    public int id;

    IdEntry(int id) {
        this.id = id;
    }

    @Override
    public final BufferType lookup(int id) {
        return BufferType.typeTinyC;
    }
}
