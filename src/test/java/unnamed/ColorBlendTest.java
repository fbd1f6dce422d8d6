package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** C5: variable-size packets count each string as one byte a character plus its closing zero (packet 91: three strings and a flags byte). */
public class ColorBlendTest {

	@Test
	public void aStringFieldIsItsLengthPlusTheTerminator() {
		int size = ColorBlend.encodedLength("player", 0) + ColorBlend.encodedLength("", 0) + ColorBlend.encodedLength("hi", 0) + 1;
		assertEquals(7 + 1 + 3 + 1, size);
	}
}
