package unnamed;

/** Sizes of text as the packet writers store it: one CP1252 byte a character and a closing zero. */
public class ColorBlend {

	static final int encodedLength(String text, int unused) {
		return text.length() + 1;
	}
}
