/*
 * Decodes a record from a PacketBuffer as a run of byte-tagged fields ended by a zero tag. Field 2
 * sets version, and field 4 fills two parallel arrays of unsigned shorts. Runtime errors from
 * either method are rethrown, wrapped with a context string.
 */
package unnamed;

public class IntPairReader extends CacheBase {

  public int[] firstValues;
  static SoundPlayer typeRegistry;
  public int[] secondValues;
  public int version = 0;
  public int pairCount = 0;


  private final void readField(PacketBuffer buffer, int field, byte unused) {
    try {
      // Tags other than 2 and 4 consume only the tag byte, with no payload read.
      if (2 == field) {
        version = buffer.readUnsignedShort();
      } else if (4 == field) {
        // The count is one byte, so there are at most 255 pairs. A repeated field 4 replaces the
        // previous arrays.
        pairCount = buffer.readUnsignedByte();
        firstValues = new int[pairCount];
        secondValues = new int[pairCount];
        for (int i = 0; i < pairCount; ++i) {
          firstValues[i] = buffer.readUnsignedShort();
          secondValues[i] = buffer.readUnsignedShort();
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10432) + ')');
    }
  }


  final void readFields(PacketBuffer buffer, byte unused) {
    try {
      for (; ; ) {
        int field = buffer.readUnsignedByte();
        if (field == 0) {
          break;
        }
        this.readField(buffer, field, (byte)-87);
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10425) + ')');
    }
  }


  IntPairReader() {
  }
}
