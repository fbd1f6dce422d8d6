/*
 * Hands out byte arrays from free stacks keyed by size, so callers can reuse buffers instead of
 * allocating new ones. Sizes 100, 5000 and 30000 each have their own array, used as a stack with
 * its own count. Other sizes are looked up in SoftRefCacheNode.textureData, whose rows line up by
 * index with the sizes in WidgetBinder.buffer and the counts in poolCounts. The class also has
 * static helpers to round up to a power of two and to run a string op on the script VM's active
 * scope.
 */
package unnamed;

public class BufferPool {
	
	static int count100 = 0;
	
	/**
	 * Stack heights for the rows of SoftRefCacheNode.textureData, where row i holds buffers whose
	 * size equals WidgetBinder.buffer[i].
	 */
	public static int[] poolCounts;
	
	static byte[][] pool100;
	
	static int count5000;
	
	static SpriteRenderer[] pendingTasks;
	
	static int count30000;
	
	static byte[][] pool5000;
	
	static byte[][] pool30000;
	
	static {
		count5000 = 0;
		count30000 = 0;
		pool100 = new byte[1000][]; //buffers of size 100
		pool5000 = new byte[250][]; //buffers of size 5000
		pool30000 = new byte[50][]; //buffers of size 30000
	}
	
	/**
	 * Pops the top buffer of the matching stack and nulls its slot, so the pool no longer refers
	 * to a buffer that is in use. If that stack is empty, textureData is null or no row matches
	 * the size, a new array is allocated. The method is synchronized because every count is a
	 * shared static.
	 */
	public static final synchronized byte[] acquireBuffer(int size, short dummy) {
		try {
			if (100 == size && BufferPool.count100 > 0) {
				byte[] buffer = BufferPool.pool100[--BufferPool.count100];
				BufferPool.pool100[BufferPool.count100] = null;
				return buffer;
			} else if (size == 5000 && count5000 > 0) {
				byte[] buffer = BufferPool.pool5000[--BufferPool.count5000];
				BufferPool.pool5000[BufferPool.count5000] = null;
				return buffer;
			} else if (size == 30000 && count30000 > 0) {
				byte[] buffer = BufferPool.pool30000[--BufferPool.count30000];
				BufferPool.pool30000[BufferPool.count30000] = null;
				return buffer;
			} else {
				if (SoftRefCacheNode.textureData != null) {
					for (int bufferType = 0; bufferType < WidgetBinder.buffer.length; bufferType++) {
						if (WidgetBinder.buffer[bufferType] == size && BufferPool.poolCounts[bufferType] > 0) {
							byte[] buffer = SoftRefCacheNode.textureData[bufferType][--BufferPool.poolCounts[bufferType]];
							SoftRefCacheNode.textureData[bufferType][BufferPool.poolCounts[bufferType]] = null;
							return buffer;
						}
					}
				}
				return new byte[size];
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(161) + ')'));
		}
	}
	
	/**
	 * Throwing here means the class is used only through its statics.
	 */
	BufferPool() {
		throw new Error();
	}
	
	/**
	 * Rounds up to a power of two by copying the highest set bit of i-1 into every lower bit and
	 * then adding one. For 5: 4 smears to 7, and 8 is returned; 8 stays 8. An input of 0 returns
	 * 0, and inputs above 2^30 wrap to Integer.MIN_VALUE.
	 */
	public static final int nextPowerOfTwo(int i, byte dummy) {
		i--;
		i |= (i >>> 1);
		i |= (i >>> 2);
		i |= (i >>> 4);
		i |= (i >>> 8);
		i |= (i >>> 16);
		i++;
		return i;
	}
	
	static final void renderNode(ScriptVm interpreterInterface, byte dummy) {
		try {
			// useAlternate picks which scope's entry and owner are handed to the string op.
			ModelLookup lookup = interpreterInterface.useAlternate ? interpreterInterface.alternateScope : interpreterInterface.defaultScope;
			CommandHandler.executeStringOp(lookup.entry, lookup.owner, interpreterInterface, (byte) 119);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(18185) + ')'));
		}
	}
}
