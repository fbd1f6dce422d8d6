/*
 * Provides a doubly linked node keyed by a long, where a non-null prev marks the node as on a
 * list, plus static script ops that search a pair table and push a component state, and a cached
 * loader for MapObjectDef.
 */
package unnamed;

public class CacheNode {

	public CacheNode next;
	public long key;
	public CacheNode prev;
	
	/* statics */
	
	public static int count;
	static int capacity;
	static int usage;

	/**
	 * Only a linked node is changed: its neighbours are joined and both links cleared, so a second
	 * call does nothing. next must be non-null whenever prev is, or next.prev throws.
	 */
	public final void unlink(int i) {
		try {
			if (prev != null) {
				prev.next = next;
				next.prev = prev;
				next = null;
				prev = null;
			}
		} catch (RuntimeException runtimeexception) {			
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(197) + ')');
		}
	}
	
	public final boolean isLinked(int i) {
		try {
			if (prev != null) {
				return true;
			}
			return false;
		} catch (RuntimeException runtimeexception) {			
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(23159) + ')');
		}
	}
	
	/* static */
	
	static final void opFindIndex(ScriptVm vm, int i) {
		try {
			// Pops a table id and a target, then pushes the second value of the first pair whose
			// first value equals target, or -1 when none does; with firstValues {3, 8} and
			// secondValues {10, 20}, target 8 pushes 20.
			vm.intSp -= 2;
			IntPairReader pairs = ObjectTable.table.lookup(vm.intStack[vm.intSp], 894186762);
			int target = vm.intStack[vm.intSp + 1];
			int result = -1;
			
			for (int index = 0; index < pairs.pairCount; index++) {
				if (target == pairs.firstValues[index]) {
					result = pairs.secondValues[index];
					break;
				}
			}
			
			vm.intStack[vm.intSp++] = result;
			
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(22401) + ')');
		}
	}
	
	static final void opNoop(ScriptVm vm, int i) {
	}
	
	static final void pushValue(ScriptVm vm, byte i) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.componentView.getState((byte) 23);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(12551) + ')');
		}
	}
	
	public static final MapObjectDef loadModel(int i, int arg) {
		try {
			// On a miss, a missing child file still yields a default definition, cached under id i
			// like a decoded one, so later calls skip the read.
			MapObjectDef curDef = (MapObjectDef) MapObjectDef.cache.get(i);
			
			if (curDef != null) {
				return curDef;
			}
			
			byte[] data = MapObjectDef.sprite.readChildFile(0, i);
			curDef = new MapObjectDef();		
			
			if (data != null) {
				curDef.readOpcodes(new PacketBuffer(data), i, (byte) -27);
			}
			
			MapObjectDef.cache.put(curDef, i);
			return curDef;
			
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21460) + ')');
		}
	}
		
}
