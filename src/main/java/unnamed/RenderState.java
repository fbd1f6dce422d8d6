package unnamed;

public class RenderState {
	int count;
	static short redTint[] = new short[500];
	static short greenTint[] = new short[500];
	static short blueTint[] = new short[500];
	static short parentIndex[] = new short[500];
	static byte typeBits[] = new byte[500];

	static short[] sourceIndex = new short[500];
	short[] sourceIndices;

	short[] redTints;

	short[] greenTints;

	short[] blueTints;

	short[] parentIndices;

	byte[] flags;

	boolean hasTextured = false;

	boolean hasSelfShaded = false;

	boolean hasShadowed = false;

	ScriptChunk lookup = null;

	static int formatVersion = 2;

	static int typeFlagOne = 1;
	static int typeFlagTwo = 2;

	/**
	 * Layout: a version byte, two skipped bytes, a group count, one mask byte per group, and then
	 * the values. The static scratch arrays cap the kept entries at 500 and are shared between
	 * instances. Any exception, including leftover bytes, leaves count at 0.
	 */
	RenderState(byte[] dataBuffer, ScriptChunk lookup) {
		count = 0;
		hasTextured = false;
		hasSelfShaded = false;
		hasShadowed = false;
		this.lookup = lookup;
		try {
			ByteBuffer3 dataHeader = new ByteBuffer3(dataBuffer);
			ByteBuffer3 decodedData = new ByteBuffer3(dataBuffer);
			int version = dataHeader.readUnsignedByte();

			dataHeader.position += 2;

			int groupCount = dataHeader.readUnsignedShort();

			int count = 0;
			int lastTextureIndex = -1;
			int lastShadowIndex = -1;

			// the values follow the per-group mask bytes
			decodedData.position = dataHeader.position + groupCount;

			for (int i = 0; i < groupCount; i++) {
				int group = lookup.typeCodes[i];

				if (group == 0) {
					lastTextureIndex = i;
				}

				int mask = dataHeader.readUnsignedByte();

				// Masked-out entries still update lastTextureIndex above but are not stored.
				if (mask <= 0) {
					continue;
				}

				if (group == 0) {
					lastShadowIndex = i;
				}

				sourceIndex[count] = (short) i;
				int relOffset = 0;

				if (group == 3 || group == 10) {
					// Groups 3 and 10 default missing channels to 128 instead of 0.
					relOffset = 128;
				}

				if (version >= 2 && group == 7) {
					// From version 2, group 7 stores pairs of values and keeps only the first of
					// each pair.
					if ((mask & 1) != 0) {
						redTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						redTint[count] = (short) relOffset;
					}

					if ((mask & 2) != 0) {
						greenTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						greenTint[count] = (short) relOffset;
					}

					if ((mask & 4) != 0) {
						blueTint[count] = (short) decodedData.readSmartOffset(590991010);
						decodedData.readSmartOffset(590991010);
					} else {
						blueTint[count] = (short) relOffset;
					}
				} else {
					if ((mask & 1) != 0) {
						redTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						redTint[count] = (short) relOffset;
					}

					if ((mask & 2) != 0) {
						greenTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						greenTint[count] = (short) relOffset;
					}

					if ((mask & 4) != 0) {
						blueTint[count] = (short) decodedData.readSmartOffset(590991010);
					} else {
						blueTint[count] = (short) relOffset;
					}
				}
				// Mask bits 3-4 become the type bits, giving a range of 0 to 3.
				typeBits[count] = (byte) (mask >>> 3 & 3);

				if (group == 2 || group == 9) {
					// Scaled by 4 and wrapped to 14 bits, so 5000 becomes 20000 & 16383 = 3616.
					redTint[count] = (short) (redTint[count] << 2 & 16383);
					greenTint[count] = (short) (greenTint[count] << 2 & 16383);
					blueTint[count] = (short) (blueTint[count] << 2 & 16383);
				}

				parentIndex[count] = -1;

				if (group == 1 || group == 2 || group == 3) {
					// Groups 1 to 3 link to the latest group-0 entry only when nothing has claimed
					// it since, so one group-0 entry is the parent of at most one entry.
					if (lastTextureIndex > lastShadowIndex) {
						lastShadowIndex = lastTextureIndex;
						parentIndex[count] = (short) lastTextureIndex;
					}
				} else if (group == 5) {
					hasTextured = true;
				} else if (group == 7) {
					hasSelfShaded = true;
				} else if (group == 9 || group == 10 || group == 8) {
					hasShadowed = true;
				}

				count++;
			}

			if (decodedData.position != dataBuffer.length) {
				throw new RuntimeException();
			}

			this.count = count;

			sourceIndices = new short[count];
			redTints = new short[count];
			greenTints = new short[count];
			blueTints = new short[count];
			parentIndices = new short[count];
			flags = new byte[count];

			for (int i = 0; i < count; i++) {
				sourceIndices[i] = sourceIndex[i];
				redTints[i] = redTint[i];
				greenTints[i] = greenTint[i];
				blueTints[i] = blueTint[i];
				parentIndices[i] = parentIndex[i];
				flags[i] = typeBits[i];
			}
		} catch (Exception e) {
			count = 0;
			hasTextured = false;
			hasSelfShaded = false;
		}
	}
}
