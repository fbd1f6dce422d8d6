/*
 * Static helpers that decode packed numbers, most by peeking the next byte without moving the
 * position. A byte below 128 is a one-byte value, otherwise two bytes are read with getShort in
 * the buffer's byte order. Every call advances the buffer by what it consumes, so calls must
 * follow the stream's field order.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads the variable-length numbers of the packed model format from a ByteBuffer.
 */
public class PackedReader {

    PackedReader() {
    }

    /**
     * Signed delta: one byte below 128 gives -64 to 63, otherwise two bytes give -16384 to 16383.
     */
    static final int readDelta(ByteBuffer buffer) {
        // The absolute get leaves the position unchanged, so the chosen branch reads this byte
        // again.
        int peek = buffer.get(buffer.position()) & 0xff;
        if(peek < 128) {
            return (buffer.get() & 0xff) - 64;
        }
        // A two-byte value has its top bit set and so spans 32768..65535; subtracting 49152
        // centres it, e.g. 0xC000 gives 0 and 0x8000 gives -16384.
        return (buffer.getShort() & 0xffff) - 49152;
    }

    /**
     * Unsigned value in one byte below 128, otherwise in two bytes (0 to 32767).
     */
    static final int readTextureIndex(ByteBuffer buffer) {
        int peek = buffer.get(buffer.position()) & 0xff;
        if(peek < 128) {
            return buffer.get() & 0xff;
        }
        // Subtracting 32768 clears the marker bit, e.g. 0x8005 gives 5.
        return (buffer.getShort() & 0xffff) - 32768;
    }

    /**
     * The wide form of an optional index: the largest value, 32767, means none and gives -1.
     */
    static final int readOptionalIndex(ByteBuffer buffer) {
        int value = readTextureIndex(buffer);
        return value == 32767 ? -1 : value;
    }

    /**
     * Unsigned three-byte value, big-endian.
     */
    static final int readTextureOrigin(ByteBuffer buffer) {
        int high = buffer.get() & 0xff;
        int middle = buffer.get() & 0xff;
        int low = buffer.get() & 0xff;
        return high << 16 | middle << 8 | low;
    }
}
