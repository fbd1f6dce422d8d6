/*
 * Compares type with the opcodes of two ValueType2 constants, with both bounds inclusive.
 */
package unnamed;

/** Loc shape test for shapes 18 to 21 (NEG_INT to INC_INT), which LocationRenderer places as scene entities like the shapes of ValueType.isInRange. */
public class DecorTypes {
	static final boolean isDecorType(int type, byte dummy) {
		return type >= ValueType2.NEG_INT.opcode && type <= ValueType2.INC_INT.opcode;
	}
}
