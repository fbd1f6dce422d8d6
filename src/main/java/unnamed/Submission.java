/*
 * Holds one message record: title, author, footer, channel, message text, type, priority and a
 * quick-chat id. It is stamped with EventQueue2.now when created and with the client tick when
 * built or reset. reset overwrites every field, so an instance can be reused. Three static VM
 * handlers live here too: one starts a session when debugging is enabled, one pushes a cycle
 * count, and one pops a value into a component's scriptValue.
 */
package unnamed;

public class Submission {
   public int updateTime;
   /**
    * Set when the object is built; the constructor leaves it alone, while reset refreshes it.
    */
   public int createdTime = EventQueue2.now(-2067769090);
   public int type;
   public String title;
   public String channel;
   public String author;
   public String footer;
   public int priority;
   public int quickChatId;
   public String message;

   final void reset(int code, int priority, String title, String author, String footer, String body, int score, String url, short x) {
      try {
         this.createdTime = EventQueue2.now(-2067769090);
         this.updateTime = Client2.currentTick;
         this.type = code;
         this.priority = priority;
         this.title = title;
         this.author = author;
         this.footer = footer;
         // The parameter named body goes to channel, score to quickChatId and url to message.
         // Callers must pass arguments in that order, and the constructor maps them the same way.
         this.channel = body;
         this.quickChatId = score;
         this.message = url;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8336) + ')');
      }
   }

   Submission(int code, int priority, String title, String author, String footer, String body, int score, String url) {
      this.updateTime = Client2.currentTick;
      this.type = code;
      this.priority = priority;
      this.title = title;
      this.author = author;
      this.footer = footer;
      this.channel = body;
      this.quickChatId = score;
      this.message = url;
   }

   static final void notifyDisconnect(ScriptVm vm, byte unused) {
      try {
         // Runs only when DebugFlags.enabled is set and a window exists; otherwise it does
         // nothing.
         if(DebugFlags.enabled && AppWindow.window != null) {
            ClientUtil.startSession(IntState.owner2.context.get((byte)92), -1, -1, false, 2006169742);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22534) + ')');
      }
   }

   static final void pushVersion(ScriptVm vm, byte unused) {
      try {
         vm.intStack[vm.intSp++] = ScriptOpcodes5.cycleCount;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17825) + ')');
      }
   }

   static final void setScriptValue(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int x) {
      try {
         // The pre-decrement pops the top int in one step, and the region is marked dirty only
         // after the new value is stored.
         component.scriptValue = vm.intStack[--vm.intSp];
         LocalizedText.markRegionDirty(component, -1371264268);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12573) + ')');
      }
   }
}
