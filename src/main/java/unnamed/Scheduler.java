/*
 * Static, class-synchronized gate that decides when listeners get enabled. A listener is dropped
 * while paused, deferred to a queue while the lock count is positive, and enabled at once
 * otherwise. Releasing the last lock drains the queue in insertion order. The class cannot be
 * instantiated.
 */
package unnamed;

public class Scheduler {
   static boolean paused = false;
   static int lockCount = 0;
   static NodeRing2 queue = new NodeRing2();

   static final synchronized void schedule(ToggleListener listener, short unused) {
      try {
         // While paused, the listener is dropped. While the lock count is positive, it is queued
         // to be enabled on flush. Otherwise it is enabled immediately.
         if(!paused) {
            if(lockCount > 0) {
               ConstantValue node = new ConstantValue(listener);
               queue.addLast(node);
            } else {
               listener.setEnabled(true);
            }

         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5920) + ')');
      }
   }

   static final synchronized void flushAll(byte unused) {
      try {
         while(true) {
            // Each node is taken from the front, its listener enabled, and then the node unlinked,
            // until the queue is empty.
            ConstantValue node = (ConstantValue)queue.pollFirst(2119725533);
            if(node == null) {
               break;
            }

            ((ToggleListener)node.value).setEnabled(true);
            node.unlink(-1460969981);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5932) + ')');
      }
   }

   static final synchronized void release(int unused) {
      try {
         --lockCount;
         // Only the step that brings the count exactly to zero flushes. A count that goes below
         // zero skips the flush.
         if(lockCount == 0) {
            flushAll((byte)3);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5926) + ')');
      }
   }

   public static final synchronized void setPaused(boolean paused, int unused) {
      try {
         Scheduler.paused = paused;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(393) + ')');
      }
   }

   Scheduler() {
      // Holds only static members, so construction always fails.
      throw new Error();
   }
}
