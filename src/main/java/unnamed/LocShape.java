/*
 * Defines a set of location-shape constants, each wrapping an int id that getId returns. Static
 * helpers sit alongside: a membership test for shape codes, a cache-expiry call, and a script
 * operation that pushes a definition's tag count. Every method rethrows a RuntimeException wrapped
 * with a message looked up from StringTable.
 */
package unnamed;

public class LocShape implements Directional {

   public static LocShape SHAPE_MINUS_2 = new LocShape(-2);
   public static LocShape SHAPE_MINUS_3;
   static  LocShape SHAPE_2;
   public static LocShape SHAPE_3;
   static  LocShape SHAPE_9;
   static  LocShape SHAPE_10;
   static  LocShape SHAPE_20;
   static  LocShape SHAPE_21;
   static  LocShape SHAPE_30;
   static  LocShape SHAPE_31;
   static  LocShape SHAPE_32;
   static  LocShape SHAPE_33;
   static  LocShape SHAPE_34;
   static  LocShape SHAPE_38;
   int id;
  public static int loadedCount;

    static {
      SHAPE_2 = new LocShape(2);
      SHAPE_3 = new LocShape(3);
      SHAPE_9 = new LocShape(9);
      SHAPE_10 = new LocShape(10);
      SHAPE_20 = new LocShape(20);
      SHAPE_21 = new LocShape(21);
      SHAPE_30 = new LocShape(30);
      SHAPE_31 = new LocShape(31);
      SHAPE_32 = new LocShape(32);
      SHAPE_33 = new LocShape(33);
      SHAPE_34 = new LocShape(34);
      SHAPE_38 = new LocShape(38);
   }

    LocShape(int id) {
      this.id = id;
   }

    @Override
    public final int getId(int unused) { try {
      return this.id;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(6995) + ')');
   }
 }

    public static final void sendUpdate(int id, short unused) { try {
      ScriptOps10.getCachedKey(7, id).updateExpiry(-1807179158);
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10682) + ')');
   }
 }

    public static final boolean isStandardShape(int shape, int unused) { try {
      // Accepts exactly 1, 2, 3, 4, 8, 9 and 19; for example, 19 returns true and 5 returns false.
      if(19 != shape && 1 != shape && 4 != shape && shape != 3 && shape != 8 && 2 != shape && shape != 9) {
         return false;
      } else {
         return true;
      }
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(6568) + ')');
   }
 }

   static final void pushArrayLength(ScriptVm state, int unused) { try {
      // Pops the definition id. The stack pointer is decremented before the read, so the pushed
      // result overwrites that same slot.
      ObjectDefinition6 definition = BufferedStreamReader.sharedLog.getEntry(state.intStack[--state.intSp], 245040087);
      // A null tag array counts as length 0.
      state.intStack[state.intSp++] = null == definition.tagIds?0:definition.tagIds.length;
   } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(11384) + ')');
   }
 }

    static {
      // Static initializers run in source order, so this constant is the last one assigned.
      SHAPE_MINUS_3 = new LocShape(-3);
   }
}
