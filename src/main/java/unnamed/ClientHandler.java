/*
 * Declares an abstract SurfaceBase handler whose subclasses supply sizing, a connection check,
 * packet sending, refresh handling and release. It also hosts two static helpers. One builds a
 * text from string-table pieces, the current day number and the applet's ROOM parameter, and
 * passes it to AppletHelper.invokeVoid on the applet. The other walks GameState.messageQueue for
 * the first ConfigSlot whose cached definition is enabled and visible. Runtime errors in either
 * helper are rethrown, wrapped with a string-table label.
 */
package unnamed;

public abstract class ClientHandler extends SurfaceBase {
   protected static int retryLimit = 4;

   public abstract void setDimensions(int width, int height, int contentWidth, int contentHeight, int borderWidth, int borderHeight, boolean resizable, boolean fullscreen);

   public abstract boolean isConnected();

   public abstract void sendPacket(int id, SlotTarget target);

   public abstract void handle(Refreshable refreshable);

   public abstract void release();

   /**
    * Package-private, so only classes in this package can subclass it.
    */
   ClientHandler() {
   }

   /**
    * Skipped when the shared index is AppState.WINDOWED. Any Throwable thrown while building
    * or invoking the report is swallowed, so reporting never breaks the caller.
    */
   public static final void sendReport(byte unused) {
      try {
         if(ModelCache6.getSharedIndex((byte)1) != AppState.WINDOWED) {
            try {
               String parameter = ResourceEntry.applet.getParameter(ParamKeys.ROOM.key);
               // day count relative to a fixed base day
               int day = (int)(Clock.now((byte)1) / 86400000L) - 11745;
               // The day number and the parameter are joined between string-table pieces, and the
               // result is wrapped in two more pieces before it is invoked.
               String s = StringTable.instance.getString(20170) + day + StringTable.instance.getString(20178) + parameter;
               AppletHelper.invokeVoid(ResourceEntry.applet, StringTable.instance.getString(20207) + s + StringTable.instance.getString(599), -1921482054);
            } catch (Throwable ignored) {
               ;
            }
         }

      } catch (RuntimeException e) {
         // Only exceptions from the outer window check reach here, because the inner catch takes
         // everything thrown by the report itself.
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20225) + ')');
      }
   }

   public static final ConfigSlot findActiveEntry(int count) {
      try {
         // Both lookupKey and messageQueue must be set; otherwise the result is null at once.
         if(GameState.lookupKey != null && GameState.messageQueue != null) {
            for (ConfigSlot slot = (ConfigSlot) GameState.messageQueue.next(); slot != null; slot = (ConfigSlot) GameState.messageQueue.next()) {
               ObjectDefinition4 def = TileKey.keyCache.get(slot.defaultValue, -616779677);
               // A slot qualifies only if its definition exists, is enabled and passes
               // checkVisible against ScriptComponent.cache. The first such slot is returned, and
               // null is returned when the queue runs out.
               if (def != null && def.enabled && def.checkVisible(ScriptComponent.cache, 1789313805)) {
                  return slot;
               }
            }

            return null;
         } else {
            return null;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7782) + ')');
      }
   }
}
