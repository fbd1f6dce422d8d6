/*
 * Implements SpanChecker by testing a fixed list of values against the script passed to check. The
 * class also holds static helpers: one tests an opcode range, one picks a flag table entry, one
 * runs a parameter lookup off the script VM's stacks, and others reset or configure shared caches.
 * Apart from sharedState, these helpers share no state with the matcher.
 */
package unnamed;

/**
 * Passes only when every required value is accepted by matches. An empty array passes, and the
 * first rejection stops the loop.
 */
public class ConditionMatcher implements SpanChecker {
	
	/**
	 * The array is set once by the constructor and scanned in order on each check; a null array
	 * makes check throw.
	 */
	int[] requiredValues;
	static SharedState sharedState;
	
	@Override
	public final boolean check(OpcodeRegistry tileDestination, RouteStep[] routeSteps, int stepCount, ScriptOps12 script, int dummy) {
		try {
			int[] required = this.requiredValues;
			for (int index = 0; index < required.length; index++) {
				if (!script.matches(required[index], 537035513)) return false;
			}
			return true;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(25172) + ')'));
		}
	}
	
	ConditionMatcher(int[] requiredValues) {
		this.requiredValues = requiredValues;
	}
	
	/**
	 * Both bounds are inclusive, so the ADD_INT and MOD_INT opcodes themselves pass.
	 */
	static final boolean isInRange(int value) {
		try {
			if (value >= ValueType2.ADD_INT.opcode && value <= ValueType2.MOD_INT.opcode) return true;
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(24441) + ')'));
		}
	}
	
	public static final void resetCounter(int dummy) {
		try {
			MessageSender.bufferCache.reset(-1987483304);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(25172) + ')'));
		}
	}
	
	static final int selectTable(int type, int index, byte dummy) {
		try {
			// index & 3 keeps only the low two bits, so index 6 reads entry 2 and negative indices
			// also land in 0..3. PUSH_INT and PUSH_FLOAT types read highFlagBits; all other types
			// read flagBits.
			if (ValueType2.PUSH_INT.opcode == type || ValueType2.PUSH_FLOAT.opcode == type) return PlayerView.highFlagBits[index & 3];
			else return PlayerView.flagBits[index & 3];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(24491) + ')'));
		}
	}
	
	static final void dispatchCall(ScriptVm interpreterInterface, short dummy) {
		try {
			// Pops two ints at once. The deeper one is handlerId and the top one is key, so
			// callers push handlerId first.
			interpreterInterface.intSp -= 2;
			int handlerId = interpreterInterface.intStack[interpreterInterface.intSp];
			int key = interpreterInterface.intStack[interpreterInterface.intSp + 1];
			Definition definition = DateFormatter.stateStore.loadEntry(key, -1869114423);
			// Special-kind definitions push an object, passing definition.name to getParam; others
			// push an int, passing definition.size. Either way the net effect is two ints popped
			// and one value pushed.
			if (definition.isSpecialKind(1883696427)) {
				interpreterInterface.objectStack[interpreterInterface.objectSp++] = Client2.world.getTextureStore(-1837734772).loadModel(handlerId).getParam(key, definition.name, 1595133323);
			} else {
				interpreterInterface.intStack[interpreterInterface.intSp++] = Client2.world.getTextureStore(767453715).loadModel(handlerId).getParam(key, definition.size, (byte) 2);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(9088) + ')'));
		}
	}
	
	/**
	 * Fetches the entry for key through getCachedKey(8, key) and marks it pending, then overwrites
	 * depth, rows and columns with no range checks.
	 */
	static final void configureEntry(int key, int depth, int rows, int columns, int dummy) {
		try {
			LinkableEntry entry = ScriptOps10.getCachedKey(8, key);
			entry.markPending((byte) 10);
			entry.depth = depth;
			entry.rows = rows;
			entry.columns = columns;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-11515) + ')'));
		}
	}
}
