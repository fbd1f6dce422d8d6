/*
 * Parses a header from the BlockAudioDecoder bit stream at construction; count is 1, or 4 bits
 * plus one (up to 16), and each entry reads three bytes, keeping the last two as id and weight.
 */
package unnamed;

public class EnvelopeHeader {
	int extra;
	int count;
	int[] ids;
	int[] weights;

	EnvelopeHeader() {
		BlockAudioDecoder.readBits(16);
		count = BlockAudioDecoder.readBit() != 0 ? BlockAudioDecoder.readBits(4) + 1 : 1;
		if (BlockAudioDecoder.readBit() != 0) {
			BlockAudioDecoder.readBits(8);
		}

		BlockAudioDecoder.readBits(2);
		if (count > 1) {
			extra = BlockAudioDecoder.readBits(4);
		}

		ids = new int[count];
		weights = new int[count];
		for (int i = 0; i < count; i++) {
			BlockAudioDecoder.readBits(8);
			ids[i] = BlockAudioDecoder.readBits(8);
			weights[i] = BlockAudioDecoder.readBits(8);
		}
	}
}
