/*
 * Holds shared ClientType constants, each built with a fixed integer id and kept in a static
 * field, plus three static helpers. One helper reports window statistics, one calls
 * ModelTemplate.decayVelocity, and one evicts unused models from ModelLoader.modelCache. Each
 * helper rethrows a RuntimeException through ErrorHelper, with a StringTable message and a closing
 * parenthesis.
 */
package unnamed;

public class ClientType implements Marker2 {
   public static ClientType typeTwelve;
   public static ClientType typeTen = new ClientType("", 10);
   public static ClientType typeTwentyThree;
   public static ClientType typeEleven = new ClientType("", 11);
   public static ClientType typeSixteen;
   public static ClientType typeTwentyFive;
   public static ClientType typeTwentyTwo;
   public static ClientType typeSeventeen;
   public static ClientType typeEighteen;
   public static ClientType typeNineteen;
   public static ClientType typeTwenty;
   public static ClientType typeTwentyOne;
   public static ClientType typeThirteen;
   public static ClientType typeFifteen;
   public static ClientType typeTwentyFour;
   public static ClientType typeFourteen;
   public static ClientType typeTwentySix;
   public static ClientType typeTwentySeven;
   static ClientType typeSeventyThree;
   static ClientType typeSeventySix;
   /**
    * The only per-instance state; the constructor copies its id argument here and sets nothing
    * else.
    */
   public int id;


   static {
      typeTwelve = new ClientType("", 12);
      typeThirteen = new ClientType("", 13);
      typeFourteen = new ClientType("", 14);
      typeFifteen = new ClientType("", 15);
      typeSixteen = new ClientType("", 16);
      typeSeventeen = new ClientType("", 17);
      typeEighteen = new ClientType("", 18);
      typeNineteen = new ClientType("", 19);
      typeTwenty = new ClientType("", 20);
      typeTwentyOne = new ClientType("", 21);
      typeTwentyTwo = new ClientType("", 22);
      typeTwentyThree = new ClientType("", 23);
      typeTwentyFour = new ClientType("", 24);
      typeTwentyFive = new ClientType("", 25);
      typeTwentySix = new ClientType("", 26);
      typeTwentySeven = new ClientType("", 27);
      typeSeventyThree = new ClientType("", 73);
      typeSeventySix = new ClientType("", 76);
   }

   ClientType(String s, int id) {
      this.id = id;
   }

   /**
    * Reports the visible size as the smaller of canvas and window width and the smaller of canvas
    * and window height, plus the render mode and a setting value, as four Integers. For example,
    * canvas width 1024 and window width 800 report 800.
    */
   static final void reportClientStats(int dummy) {
      try {
         int size = MiscUtil.canvasWidth;
         int count = ParameterNode.canvasHeight;
         if(IntBounds.windowWidth < size) {
            size = IntBounds.windowWidth;
         }

         if(Client2.windowHeight < count) {
            count = Client2.windowHeight;
         }

         // Any Throwable raised while building the array or inside the sink's report is dropped,
         // so a failed report never reaches the caller.
         try {
            StatsReporter.sink.report(new Object[]{Integer.valueOf(size), Integer.valueOf(count), Integer.valueOf(SceneryDefinition.getRenderMode((byte)-5)), Integer.valueOf(IntState.owner2.optionalSetting.getValue(-1747444886))}, (short)28321);
         } catch (Throwable ignored) {
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7214) + ')');
      }
   }

   static final void triggerUpdate(ScriptVm vm, int dummy) {
      try {
         ModelTemplate.decayVelocity(727186143);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10752) + ')');
      }
   }

   static final void clearCache(int dummy) {
      try {
         ModelLoader.modelCache.evictUnused();
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10780) + ')');
      }
   }
}
