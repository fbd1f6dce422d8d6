/*
 * Shared static state for the script runtime: counters, limits, caches and lists, most of which
 * are set up in the static block so that they are non-null once the class has loaded. It also
 * holds script-VM handlers that read or change this state, and a packet string reader. Each method
 * wraps any RuntimeException with a StringTable message and a closing parenthesis.
 */
package unnamed;

public class ScriptState {
   static NodeCache stateTable;
   static int appendLimit = 410;
   static TextEntry currentBuffer;
   static int defaultSeed = -372312112;
   static int bufferLength = 0;
   static int substringLimit = 31;
   static NodeHashTable2 byteCache;
   static boolean isActive;
   static CountedEntryList activeMode;
   static int textMode = 0;
   static int oneState = 1;
   static float[] floatBuffer;
   static int offsetIndex;
   static TextEntry secondaryTable;
   public static boolean debugFlag = false;
   public static int frameCounter;
   static NodeRing2 primaryList;
   static int maxLimit = 521;
   static IntrusiveList valueList;
   static int stepCount = 3;
   public static int outputCount;
   static int maxDepth = 31;
   static ObjectDefinition5 currentFrame;
   static int recordIndex;
   static int minValue = 2;
   static int startIndex;
   static int endIndex;
   static int pendingCount;
   static int readyCount;
   static Matrix4 currentObject;
   static Matrix4 objectCache;
   static AffineMatrix loaderState;
   public static boolean soundReady;
   static int retryLimit = 2;
   static int pendingIndex;
   public static int selectedIndex;
   static NodeCache valueTable;
   static SpriteRenderer[] blockArray;
   static int lastValue;
   static int defaultLimit = 8;
   static int defaultStep = 1;
   static NodeRing2 secondaryList;
   public static int currentDisplay;
   static int firstLimit = 4;
   static int secondLimit = 5;
   static int thirdLimit = 6;
   static int fourthLimit = 7;
   static NodeRing2 tertiaryList;
   static int rowStart;
   static int textX;
   static int randomOffset;

   static {
      isActive = false;
      activeMode = null;
      offsetIndex = 0;
      currentDisplay = 0;
      frameCounter = 0;
      primaryList = new NodeRing2();
      byteCache = new NodeHashTable2(16);
      valueList = new IntrusiveList();
      tertiaryList = new NodeRing2();
      secondaryList = new NodeRing2();
      stateTable = new NodeCache(30);
      currentFrame = null;
      // recordIndex, lastValue, startIndex, endIndex and selectedIndex all start at -1 while the
      // counters start at 0; the two NodeCache tables are built with 30 and 8.
      recordIndex = -1;
      lastValue = -1;
      startIndex = -1;
      endIndex = -1;
      pendingCount = 0;
      readyCount = 0;
      currentObject = null;
      objectCache = new Matrix4();
      loaderState = new AffineMatrix();
      soundReady = false;
      pendingIndex = 0;
      selectedIndex = -1;
      valueTable = new NodeCache(8);
      floatBuffer = new float[4];
   }

   /**
    * The constructor throws, so the class is used only through its static members.
    */
   ScriptState() {
      throw new Error();
   }

   /**
    * Pops a string, trims it and formats it like the other string setters, stores the result as
    * caption, and marks the definition dirty.
    */
   static final void storeNamedString(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int dummy) {
      try {
         String text = (String)vm.objectStack[--vm.objectSp];
         if(BoundingBox.readIntArray(text, vm, -1382665661) != null) {
            text = text.substring(0, text.length() - 1);
         }

         definition.caption = TextFormatter.format(text, vm, -2046058202);
         definition.dirty = true;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(11353) + ')');
      }
   }

   static final void pushTableValue(ScriptVm vm, byte unused) {
      try {
         // The string is popped before the int is pushed, so the object stack shrinks by one and
         // the int stack grows by one.
         vm.intStack[vm.intSp++] = vm.frame.indexOfName((String) vm.objectStack[--vm.objectSp], (byte) -7);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(14411) + ')');
      }
   }

   static final void applyPaletteIndex(ScriptVm vm, int unused) {
      try {
         // Values outside 0 to 255 fall back to 0, so 300 and -1 both become 0, while 255 is kept.
         int paletteIndex = vm.intStack[--vm.intSp];
         if (paletteIndex > 255 || paletteIndex < 0) {
            paletteIndex = 0;
         }

         // Applying the same index again does nothing, so ready is cleared only on an
         // actual change.
         if (paletteIndex != IntState.owner2.byteSetting.getValue(-1514807660)) {
            IntState.owner2.process(IntState.owner2.byteSetting, paletteIndex, -1997480653);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
         }

      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13181) + ')');
      }
   }

   /**
    * Reads a smart-encoded length, caps it at maxLength, and decodes that many bytes into a
    * string. For a length of 300 and a maxLength of 80, only 80 bytes are requested. Any exception
    * during reading or decoding returns a fixed StringTable text instead of propagating.
    */
   static final String readStringFromPacket(PacketBuffer packet, int maxLength, int unused) {
      try {
         try {
            int length = packet.readSmart(1723054621);
            if (length > maxLength) {
               length = maxLength;
            }

            byte[] bytes = new byte[length];
            // position moves by the count that decodeStream reports, not by length.
            packet.position += CameraBlend.chatCodec.decodeStream(packet.buffer, packet.position, bytes, 0, length, 200493148);
            return Utf8Decoder.decode(bytes, 0, length, -295341968);
         } catch (Exception exception) {
            return StringTable.instance.getString(-11034);
         }
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11026) + ')');
      }
   }

   static final void pushPlayerFlag(ScriptVm vm, byte unused) {
      try {
         // Pushes 1 when logged in and 0 otherwise.
         vm.intStack[vm.intSp++] = Client2.loggedIn?1:0;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(8474) + ')');
      }
   }

   /**
    * Returns DampedValue.counter directly; the argument is ignored.
    */
   public static final int getTimerValue(int unused) {
      try {
         return DampedValue.counter;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10148) + ')');
      }
   }
}
