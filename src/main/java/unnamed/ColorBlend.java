/*
 * Both helpers are pure. encodedLength gives 4 for "abc"; blend unpacks 0x80FF0000 into amount 128
 * with the red target 0xFF0000.
 */
package unnamed;

/**
 * Sizes of text as the packet writers store it (one CP1252 byte a character and a closing zero),
 * and the fog blend of vertex colours whose amount and target come packed in one int.
 */
public class ColorBlend {

	static final int encodedLength(String text, int unused) {
		return text.length() + 1;
	}

	/** As ColorShade.blend, with the amount taken from the top byte of packed and the target from its low 24 bits. */
	static final int blend(int color, int packed, int dummy) {
		return ColorShade.blend(color, packed & 0xffffff, packed >>> 24, dummy);
	}
}
