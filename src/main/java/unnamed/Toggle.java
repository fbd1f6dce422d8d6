/*
 * Tracks an active flag that a disposed flag overrides, plus two vertex batch handles. deactivate
 * releases only the pending handle, when one is set, before clearing active.
 */
package unnamed;

public class Toggle {
   boolean active;
   boolean disposed;
   VertexBatchHandle task;
   VertexBatchHandle pendingTask;

   final boolean isActive() {
      return this.active && !this.disposed;
   }

   Toggle(boolean disposed) {
      this.disposed = disposed;
   }

   final void deactivate() {
      if(this.pendingTask != null) {
         this.pendingTask.release();
      }
      this.active = false;
   }
}
