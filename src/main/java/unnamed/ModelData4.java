/*
 * Holds one model's index list with same-length weight and face tables, optional recolor and
 * retexture arrays, and a packed id. One constructor copies these from a ScriptDef, the other
 * takes ready arrays. Static helpers read a header from a packet and run script ops that push
 * results onto a ScriptVm's int stack.
 */
package unnamed;

public class ModelData4 {
  public int[] vertexIndices;
  float[] weights;
  int[][] faceIndices;
  int[][] faceExtra;
  public short[] shortsB;
  public short[] shortsA;
  public long packedId;

  /**
   * The chosen id array is copied, not shared. Weights and both face tables match its length with
   * 3 ints per row, so 5 primary ids give 5 weights and two 5x3 tables. The recolor and retexture
   * arrays stay null when the def has none.
   */
  public ModelData4(ScriptDef def, boolean primary) {
    if (primary) {
      vertexIndices = new int[def.primaryIds.length];
      weights = new float[def.primaryIds.length];
      faceExtra = new int[def.primaryIds.length][3];
      faceIndices = new int[def.primaryIds.length][3];
      System.arraycopy(def.primaryIds, 0, vertexIndices, 0, vertexIndices.length);
    } else {
      vertexIndices = new int[def.secondaryIds.length];
      weights = new float[def.secondaryIds.length];
      faceExtra = new int[def.secondaryIds.length][3];
      faceIndices = new int[def.secondaryIds.length][3];
      System.arraycopy(def.secondaryIds, 0, vertexIndices, 0, vertexIndices.length);
    }

    if (def.recolorTo != null) {
      shortsA = new short[def.recolorTo.length];
      System.arraycopy(def.recolorTo, 0, shortsA, 0, shortsA.length);
    }

    if (def.retextureTo != null) {
      shortsB = new short[def.retextureTo.length];
      System.arraycopy(def.retextureTo, 0, shortsB, 0, shortsB.length);
    }

  }

  /**
   * Keeps the given arrays by reference and leaves weights and both face tables null.
   */
  public ModelData4(long packedId, int[] vertexIndices, short[] shortsA, short[] shortsB) {
    this.packedId = packedId;
    this.vertexIndices = vertexIndices;
    this.shortsA = shortsA;
    this.shortsB = shortsB;
  }

  /**
   * Reads an unsigned short id (0 to 65535) and fetches its serializer from the link cache; any
   * runtime failure is rethrown wrapped with a context label.
   */
  public static final Context readHeader(PacketBuffer p, byte b) {
    try {
      Context ctx = new Context();
      ctx.id = p.readUnsignedShort();
      ctx.serializer = LinkedListIterator.linkCache.loadSprite(ctx.id, (short) -12386);
      return ctx;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11066) + ')');
    }

  }

  static final void pushSettingValue(ScriptVm vm, byte b) {
    try {
      {
        vm.intStack[vm.intSp++] = IntState.owner2.settings.getValue(-2147059683);
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19027) + ')');
    }
  }

  /**
   * Pops two strings and a start index and pushes one int: 0 when the first string is null,
   * otherwise String.indexOf, which is -1 when there is no match. For example "abcabc", "c" and 3
   * push 5.
   */
  static final void stringIndexOf(ScriptVm vm, int b) {
    try {
      {
        // The strings come off together; s1 is the one pushed first, at the lower slot.
        vm.objectSp -= 2;

        String s1 = (String) vm.objectStack[vm.objectSp];

        String s2 = (String) vm.objectStack[vm.objectSp + 1];
        int i = vm.intStack[--vm.intSp];
        if (s1 == null) {
          vm.intStack[vm.intSp++] = 0;
        } else {
          vm.intStack[vm.intSp++] = s1.indexOf(s2, i);
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(16804) + ')');
    }
  }
}
