/*
 * A node that reports its stored origin, depth and index through the inherited accessor methods
 * and returns itself to a shared static pool when setMode is called. The pool is shared by all
 * instances and is guarded by synchronizing on the pool array.
 */
package unnamed;

public final class PooledNode extends OpcodeRegistry {

	static int poolCount;
	static int poolCapacity;
	static PooledNode[] pool = new PooledNode[0];
	int originX;
	int originY;
	int depth;
	long timestamp;
	int index;

	@Override
	public final int transformInt(int dummy) {
      try {
         return this.originX;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16342) + ')');
      }
   }

	@Override
	public final int transformByte(byte dummy) {
      try {
         return this.originY;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13563) + ')');
      }
   }

	@Override
	public final int getMode(int dummy) {
      try {
         return this.depth;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13577) + ')');
      }
   }

	@Override
	public final void setMode(int dummy) {
      try {
         synchronized(pool) {
            // Stores only while poolCount is below poolCapacity - 1, so at most poolCapacity - 1
            // slots are filled. With a capacity of 0 or 1 nothing is kept, and an instance that
            // finds the pool full is simply not stored.
            if(poolCount < poolCapacity - 1) {
               pool[poolCount++] = this;
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8834) + ')');
      }
   }

	@Override
	public final int lookup(int dummy) {
      try {
         return this.index;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16356) + ')');
      }
   }

	PooledNode() {
   }
}
