/*
 * Parses a sound effect of up to ten tone tracks with loop points and mixes the tracks into signed
 * 8-bit samples at 22050 Hz. It can also shift all timings earlier by the silence the tracks
 * share. loadSound reads the bytes from a resource cache and builds the effect. toSound mixes it
 * and converts the loop times from milliseconds into sample offsets.
 */
package unnamed;

public class SoundEffect {

    /**
     * Up to ten tracks; a null slot means the stream had a zero marker byte there.
     */
    ToneSynthesizer[] tracks = new ToneSynthesizer[10];
    int loopStart;
    int loopEnd;
    static int sampleRate = 22050;

    SoundEffect(PacketBuffer pkt) {
        for(int i = 0; i < 10; i++) {
            if(pkt.readUnsignedByte() == 0) {
                continue;
            }
            // step back so the track reads its own first byte
            pkt.position--;
            tracks[i] = new ToneSynthesizer();
            tracks[i].readFromStream(pkt);
        }
        // Loop start and end follow the ten slots, in milliseconds.
        loopStart = pkt.readUnsignedShort();
        loopEnd = pkt.readUnsignedShort();
    }

    public final IntervalEntry toSound() {
        byte[] bytes = mixTracks();
        // Milliseconds become samples; for example, a loopStart of 500 gives 11025.
        return new IntervalEntry(22050, bytes, 22050 * loopStart / 1000, 22050 * loopEnd / 1000);
    }

    public final int trimSilence() {
        // Works in 20 ms units. Delays of 100 and 250 ms give 5 units, so both move 100 ms
        // earlier. A 45 ms delay gives 2 units, so only 40 ms is removed.
        int trimDuration = 9999999;
        for(int i = 0; i < 10; i++) {
            if(tracks[i] != null && tracks[i].delay / 20 < trimDuration) {
                trimDuration = tracks[i].delay / 20;
            }
        }
        if(loopStart < loopEnd && loopStart / 20 < trimDuration) {
            trimDuration = loopStart / 20;
        }
        // With no tracks, or nothing to remove, every timing stays as it is.
        if(trimDuration == 9999999 || trimDuration == 0) {
            return 0;
        }
        for(int i = 0; i < 10; i++) {
            if(tracks[i] != null) {
                tracks[i].delay -= trimDuration * 20;
            }
        }
        if(loopStart < loopEnd) {
            loopStart -= trimDuration * 20;
            loopEnd -= trimDuration * 20;
        }
        return trimDuration;
    }

    final byte[] mixTracks() {
        int totalMs = 0;
        for(int i = 0; i < 10; i++) {
            if(tracks[i] != null && tracks[i].duration + tracks[i].delay > totalMs) {
                totalMs = tracks[i].duration + tracks[i].delay;
            }
        }
        if(totalMs == 0) {
            return new byte[0];
        }
        // The buffer length covers the latest-ending track, measured as delay plus duration.
        int totalSamples = totalMs * 22050 / 1000;
        byte[] mixed = new byte[totalSamples];
        for(int i = 0; i < 10; i++) {
            if(tracks[i] == null) {
                continue;
            }
            int trackSamples = tracks[i].duration * 22050 / 1000;
            int startOffset = tracks[i].delay * 22050 / 1000;
            int[] samples = tracks[i].generateSamples(trackSamples, tracks[i].duration);
            for(int j = 0; j < trackSamples; j++) {
                // Each sample is scaled down by 256 before it is added to what earlier tracks left
                // in the buffer.
                int mixed_sample = (int) mixed[j + startOffset] + (samples[j] >> 8);
                // clamp to the signed byte range
                if((mixed_sample + 128 & ~255) != 0) {
                    // When out of range, sign >> 31 is 0 or -1, and XOR 127 turns that into 127 or
                    // -128. For example, 200 becomes 127 and -300 becomes -128.
                    mixed_sample = mixed_sample >> 31 ^ 127;
                }
                mixed[j + startOffset] = (byte) mixed_sample;
            }
        }
        return mixed;
    }

    public static final SoundEffect loadSound(ResourceCache3 idx, int fileId, int childId) {
        byte[] data = idx.readChildFile(fileId, childId);
        if(data == null) {
            return null;
        }
        return new SoundEffect(new PacketBuffer(data));
    }
}
