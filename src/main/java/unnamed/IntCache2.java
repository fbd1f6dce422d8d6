package unnamed;

/**
 * The change notifier for a component's offsets (change kind 10).
 */
public class IntCache2 {
   /**
    * Marks the component's offsets (change kind 10) as changed, as the other change notifiers do
    * for their kinds.
    */
   static final void resetSlot(int componentHash, int unused) {
      ScriptOps10.getCachedKey(10, (long) componentHash).updateExpiry(-1279082519);
   }
}
