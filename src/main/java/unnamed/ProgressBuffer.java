package unnamed;

public class ProgressBuffer extends ByteSource2 {

	byte trailerSize;
	// The request's own key, (archive << 32) + group, apart from the group key that CachedArchive
	// files it under in its hash table.
	long key;
	PacketBuffer buffer;
	int mark;

	@Override
	final byte[] readBytes(short dummy) {
		try {
			if (running
					|| buffer.position < buffer.buffer.length - trailerSize) {
				throw new RuntimeException();
			} else {
				return buffer.buffer;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(12026) + ')');
		}
	}

	@Override
	final int readValue(int dummy) {
		try {
			// Percent of the payload read. For example, position 50 of a 210-byte buffer with
			// trailer 10 gives 25. Returns 0 when there is no buffer.
			return buffer == null ? 0 : 100
					* buffer.position
					/ (buffer.buffer.length - trailerSize);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-15293) + ')');
		}
	}

	ProgressBuffer() {
	}
}
