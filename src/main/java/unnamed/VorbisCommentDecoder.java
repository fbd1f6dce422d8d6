/*
 * Parses Ogg packets for timed text: the first packet supplies a sample rate, a time scale and two
 * 16-byte tag strings. Later packets of type 0 supply a start, a duration and a UTF-8 text, with
 * times converted to seconds. decodePacket stores everything in fields that the getters return,
 * and finishFrame does nothing. Runtime failures, including the IllegalStateException thrown on
 * bad headers or ranges, are rewrapped with a string-table message.
 */
package unnamed;

import pridalix.ogg.OggPacket;
import pridalix.ogg.OggStreamState;

public class VorbisCommentDecoder extends OggDecoderBase {

    String comment;
    static int initialValue;
    int sampleRate;
    static int maxPayload = 128;
    String firstTag;
    String secondTag;
    float startTime;
    float endTime;
    int timeScale;

    @Override
    final void decodePacket(OggPacket packet, int opaque) {
        try {
            // Past the first packet, decoding continues only if secondTag equals a fixed
            // string-table entry; otherwise later packets are skipped.
            if(this.packetCount > 0 && !StringTable.instance.getString(-8676).equals(this.secondTag)) {
                return;
            }

            PacketBuffer buffer = new PacketBuffer(packet.getData());
            int packetType = buffer.readUnsignedByte();
            // packetCount 0 to 8 counts as header packets; only packet 0 is parsed and the rest
            // are dropped.
            if(this.packetCount <= 8) {
                if((packetType | 128) == 0) {
                    throw new IllegalStateException();
                }

                if(this.packetCount == 0) {
                    // Skips 23 bytes before the two little-endian ints; a zero rate or scale is
                    // rejected because the rate is later a divisor and the scale a multiplier.
                    buffer.position += 23;

                    this.sampleRate = buffer.readIntLE(1431459183);
                    this.timeScale = buffer.readIntLE(-150244186);
                    if(this.sampleRate == 0 || this.timeScale == 0) {
                        throw new IllegalStateException();
                    }

                    // One 16-byte buffer serves both tags; resetting position makes the second
                    // readCString start at byte 0 again.
                    PacketBuffer tagBuffer = new PacketBuffer(16);
                    buffer.readBytes(tagBuffer.buffer, 0, 16, -953523806);
                    this.firstTag = tagBuffer.readCString(-1838621769);
                    tagBuffer.position = 0;
                    buffer.readBytes(tagBuffer.buffer, 0, 16, -953523806);
                    this.secondTag = tagBuffer.readCString(1476138543);
                }

                return;
            }

            if(packetType == 0) {
                long startGranule = buffer.readLongSplit(1976358727);
                long durationGranule = buffer.readLongSplit(1286401972);
                long offsetGranule = buffer.readLongSplit(1829097486);
                if(startGranule < 0L || durationGranule < 0L || offsetGranule < 0L || offsetGranule > startGranule) {
                    throw new IllegalStateException();
                }

                // Seconds = timeScale * granule / sampleRate: scale 1, rate 1000, start 2500 and
                // duration 500 give 2.5 and 3.0.
                this.startTime = (float)(this.timeScale * startGranule) / (float)this.sampleRate;
                this.endTime = (float)((startGranule + durationGranule) * (long)this.timeScale) / (float)this.sampleRate;
                int length = buffer.readIntLE(-941704037);
                // The length must fit in the bytes left after the granule fields, so the decoded
                // text lies within the packet.
                if(length < 0 || length > buffer.buffer.length - buffer.position) {
                    throw new IllegalStateException();
                }

                this.comment = FileChooserDialog.decodeUtf8(buffer.buffer, buffer.position, length, -730069426);
            }

            if((packetType | 128) == 0) {
                return;
            }

        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8672) + ')');
        }
    }

    final String getFirstTag(byte opaque) {
        try {
            return this.firstTag;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18990) + ')');
        }
    }

    public final float getStartTime(byte opaque) {
        try {
            return this.startTime;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15855) + ')');
        }
    }

    public final float getEndTime(int opaque) {
        try {
            return this.endTime;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15862) + ')');
        }
    }

    public final String getComment(int opaque) {
        try {
            return this.comment;
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15869) + ')');
        }
    }

    VorbisCommentDecoder(OggStreamState state) {
        super(state);
    }

    @Override
    final void finishFrame(int opaque) {
    }
}
