/*
 * A single static method returning the 23 ValueType2 constants; the array is new each time, so a
 * caller may reorder or overwrite it without affecting other callers.
 */
package unnamed;

/** Lists the ValueType2 constants, so that TagSlot.findById can pick one by its code. */
public class KeyFactory {

	/**
	 * Builds a fresh array on every call, in code order from NOOP (0) to EXTRA_OP (22).
	 */
	static final ValueType2[] create(int unused) {
		// The int argument plays no part in the result.
		return new ValueType2[]{ValueType2.NOOP, ValueType2.PUSH_INT, ValueType2.PUSH_STRING, ValueType2.PUSH_FLOAT, ValueType2.ADD_INT, ValueType2.SUB_INT, ValueType2.MUL_INT, ValueType2.DIV_INT, ValueType2.MOD_INT, ValueType2.POP_INT, ValueType2.LOAD_LOCAL, ValueType2.STORE_LOCAL, ValueType2.PUSH_LONG, ValueType2.AND_INT, ValueType2.OR_INT, ValueType2.XOR_INT, ValueType2.OP_SHL, ValueType2.SHR_INT, ValueType2.NEG_INT, ValueType2.NOT_INT, ValueType2.CMP_INT, ValueType2.INC_INT, ValueType2.EXTRA_OP};
	}
}
