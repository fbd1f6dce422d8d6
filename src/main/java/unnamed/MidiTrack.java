/*
 * Parses a Standard MIDI File held in a byte array and steps through its tracks in time order.
 * initialize finds each track's data and resets per-track state, and setTime then places every
 * track just after its first delta. All tracks share one PacketBuffer cursor, so reading a track
 * means seekTrack, readEvent and advanceDelta, then saveTrackPosition to keep its progress.
 * findEarliestTrack picks the active track with the smallest tick total. Tempo changes are folded
 * into timeOffset, so getTimeAt gives a value proportional to elapsed time for any tick count.
 */
package unnamed;

public class MidiTrack {
    /**
     * The single cursor for every track; the per-track arrays record where each track stopped.
     */
    PacketBuffer stream = new PacketBuffer(null);
    int[] eventPosition;
    /**
     * Holds the header word at byte offset 12, read right after the track count.
     */
    int trackCount;
    static int formatVersion = 2;
    static byte[] eventLengths;
    int[] trackStart;
    /**
     * Microseconds per quarter note, 500,000 until a tempo meta event changes it.
     */
    int tempoMicros;
    static int activeTrack;
    /**
     * Accumulated correction that keeps getTimeAt continuous across tempo changes.
     */
    long timeOffset;
    static int defaultTempo;
    /**
     * Ticks summed from each track's delta times so far.
     */
    int[] trackDelta;
    /**
     * Last status byte per track, reused for running status; 0 means none has been read yet.
     */
    int[] lastEventType;
    static int defaultMode;
    static int maxDataBytes;

    final void initialize(byte[] data) {
        this.stream.buffer = data;
        // Offset 10 skips the header's chunk id (4 bytes), length (4) and format word (2), so the
        // reads below get the track count and then the word at offset 12.
        this.stream.position = 10;
        int numTracks = this.stream.readUnsignedShort();
        this.trackCount = this.stream.readUnsignedShort();
        // Reset here so that a reused instance starts from the default tempo.
        this.tempoMicros = 500_000;
        this.trackStart = new int[numTracks];

        // walk the chunks and remember where the data of each "MTrk" chunk begins
        int track = 0;
        while (track < numTracks) {
            int chunkId = this.stream.readInt(54);
            int chunkLength = this.stream.readInt(-51);
            // Chunks with any other id are skipped without being counted, so the loop runs until
            // numTracks matching chunks have been found.
            if (chunkId == 1_297_379_947) {
                this.trackStart[track] = this.stream.position;
                ++track;
            }

            // Skips the whole chunk so the next read lands on the next chunk header; trackStart
            // points at the data just after the 8-byte chunk header.
            this.stream.position += chunkLength;
        }

        this.timeOffset = 0L;
        this.eventPosition = new int[numTracks];

        for (int i = 0; i < numTracks; ++i) {
            // Positions start at each track's first delta; setTime moves them past it.
            this.eventPosition[i] = this.trackStart[i];
        }

        this.trackDelta = new int[numTracks];
        this.lastEventType = new int[numTracks];
    }

    final void release() {
        this.stream.buffer = null;
        this.trackStart = null;
        this.eventPosition = null;
        // After release, hasData returns false and the arrays are gone, so initialize must run
        // again before any other call.
        this.trackDelta = this.lastEventType = null;
    }

    final int getEventCount() {
        // Counts tracks, not events.
        return this.eventPosition.length;
    }

    final void seekTrack(int track) {
        // Loads this track's saved position into the shared cursor; call this before readEvent or
        // advanceDelta for that track.
        this.stream.position = this.eventPosition[track];
    }

    MidiTrack(byte[] data) {
        this.initialize(data);
    }

    final void resetStream() {
        // Saving a track after this call stores -1, which findEarliestTrack and allTracksFinished
        // treat as finished.
        this.stream.position = -1;
    }

    final void advanceDelta(int track) {
        // Adds the variable-length delta at the cursor to the track's tick total; for example,
        // deltas of 96 and then 48 give 144.
        int delta = this.stream.readVarInt(1_692_297_361);
        this.trackDelta[track] += delta;
    }

    final int readEvent(int track) {
        return this.readStatusEvent(track);
    }

    private final int readStatusEvent(int track) {
        byte lead = this.stream.buffer[this.stream.position];
        int status;
        // Bytes are signed, so a negative value has its high bit set and is a new status byte,
        // which is consumed. Otherwise the byte is data and the stored status applies.
        if (lead < 0) {
            status = lead & 255;
            this.lastEventType[track] = status;
            ++this.stream.position;
        } else {
            // running status: reuse the previous status byte
            status = this.lastEventType[track];
        }

        // Statuses 240 and 247 carry a variable-length payload instead of fixed data bytes.
        if (status != 240 && status != 247) {
            return this.decodeEvent(track, status);
        } else {
            int length = this.stream.readVarInt(1_692_297_361);
            // A 247 payload whose first byte is one of the listed statuses is read as that event
            // instead of being skipped, and that status is stored for running status.
            if (status == 247 && length > 0) {
                int next = this.stream.buffer[this.stream.position] & 255;
                if (next >= 241 && next <= 243 || next == 246 || next == 248 || next >= 250 && next <= 252 || next == 254) {
                    ++this.stream.position;
                    this.lastEventType[track] = next;
                    return this.decodeEvent(track, next);
                }
            }

            // Any other payload is skipped whole and reported as 0.
            this.stream.position += length;
            return 0;
        }
    }

    private final int decodeEvent(int track, int status) {
        if (status == 255) {
            // meta event: 47 ends the track, 81 changes the tempo
            int metaType = this.stream.readUnsignedByte();
            int length = this.stream.readVarInt(1_692_297_361);
            if (metaType == 47) {
                this.stream.position += length;
                return 1;
            } else if (metaType == 81) {
                // The tempo is a 3-byte value, so 3 is taken off the length and any remaining
                // bytes are skipped.
                int tempo = this.stream.readMedium((byte) 17);
                length -= 3;
                int delta = this.trackDelta[track];
                // Shifts the offset so that the time at this tick is unchanged. For example, going
                // from tempo 500,000 to 250,000 at tick 100 adds 25,000,000, and getTimeAt(100)
                // stays 50,000,000 under both tempos.
                this.timeOffset += (long) delta * (long) (this.tempoMicros - tempo);
                this.tempoMicros = tempo;
                this.stream.position += length;
                return 2;
            } else {
                this.stream.position += length;
                return 3;
            }
        } else {
            // The table index is status minus 128; for example, status 144 reads entry 16, which
            // is 2, so two data bytes follow.
            int dataBytes = eventLengths[status - 128];
            int event = status;
            if (dataBytes >= 1) {
                // The result packs the status into bits 0–7, the first data byte into bits 8–15
                // and the second into bits 16–23; for example, 144 with 60 and 100 gives 144 |
                // 60<<8 | 100<<16.
                event = status | this.stream.readUnsignedByte() << 8;
            }

            if (dataBytes >= 2) {
                event |= this.stream.readUnsignedByte() << 16;
            }

            return event;
        }
    }

    final long getTimeAt(int ticks) {
        return this.timeOffset + (long) ticks * (long) this.tempoMicros;
    }

    final int findEarliestTrack() {
        int count = this.eventPosition.length;
        // Returns -1 when every track is finished; ties go to the lowest index because the
        // comparison is strict.
        int earliest = -1;
        int minDelta = Integer.MAX_VALUE;

        for (int track = 0; track < count; ++track) {
            if (this.eventPosition[track] >= 0 && this.trackDelta[track] < minDelta) {
                earliest = track;
                minDelta = this.trackDelta[track];
            }
        }

        return earliest;
    }

    final boolean allTracksFinished() {
        int count = this.eventPosition.length;

        for (int track = 0; track < count; ++track) {
            // Any track with a non-negative saved position is still active.
            if (this.eventPosition[track] >= 0) {
                return false;
            }
        }

        return true;
    }

    final void saveTrackPosition(int track) {
        this.eventPosition[track] = this.stream.position;
    }

    final boolean hasData() {
        return this.stream.buffer != null;
    }

    MidiTrack() {
    }

    final void setTime(long time) {
        // Rewinds every track: tick totals and running status are cleared, the first delta is
        // read, and the position after it is saved. The shared cursor ends at the last track's
        // position.
        this.timeOffset = time;
        int count = this.eventPosition.length;

        for (int track = 0; track < count; ++track) {
            this.trackDelta[track] = 0;
            this.lastEventType[track] = 0;
            this.stream.position = this.trackStart[track];
            this.advanceDelta(track);
            this.eventPosition[track] = this.stream.position;
        }
    }

    static {
        // number of data bytes that follow each status byte from 0x80 to 0xFF
        byte[] lengths = new byte[128];
        // Entries 0–63 and 96–111 are 2, entries 64–95 are 1, and entries 113 to 115 are 1, 2 and
        // 1; every other entry stays 0, meaning no data bytes follow.
        lengths[0] = 2;
        lengths[1] = 2;
        lengths[2] = 2;
        lengths[3] = 2;
        lengths[4] = 2;
        lengths[5] = 2;
        lengths[6] = 2;
        lengths[7] = 2;
        lengths[8] = 2;
        lengths[9] = 2;
        lengths[10] = 2;
        lengths[11] = 2;
        lengths[12] = 2;
        lengths[13] = 2;
        lengths[14] = 2;
        lengths[15] = 2;
        lengths[16] = 2;
        lengths[17] = 2;
        lengths[18] = 2;
        lengths[19] = 2;
        lengths[20] = 2;
        lengths[21] = 2;
        lengths[22] = 2;
        lengths[23] = 2;
        lengths[24] = 2;
        lengths[25] = 2;
        lengths[26] = 2;
        lengths[27] = 2;
        lengths[28] = 2;
        lengths[29] = 2;
        lengths[30] = 2;
        lengths[31] = 2;
        lengths[32] = 2;
        lengths[33] = 2;
        lengths[34] = 2;
        lengths[35] = 2;
        lengths[36] = 2;
        lengths[37] = 2;
        lengths[38] = 2;
        lengths[39] = 2;
        lengths[40] = 2;
        lengths[41] = 2;
        lengths[42] = 2;
        lengths[43] = 2;
        lengths[44] = 2;
        lengths[45] = 2;
        lengths[46] = 2;
        lengths[47] = 2;
        lengths[48] = 2;
        lengths[49] = 2;
        lengths[50] = 2;
        lengths[51] = 2;
        lengths[52] = 2;
        lengths[53] = 2;
        lengths[54] = 2;
        lengths[55] = 2;
        lengths[56] = 2;
        lengths[57] = 2;
        lengths[58] = 2;
        lengths[59] = 2;
        lengths[60] = 2;
        lengths[61] = 2;
        lengths[62] = 2;
        lengths[63] = 2;
        lengths[64] = 1;
        lengths[65] = 1;
        lengths[66] = 1;
        lengths[67] = 1;
        lengths[68] = 1;
        lengths[69] = 1;
        lengths[70] = 1;
        lengths[71] = 1;
        lengths[72] = 1;
        lengths[73] = 1;
        lengths[74] = 1;
        lengths[75] = 1;
        lengths[76] = 1;
        lengths[77] = 1;
        lengths[78] = 1;
        lengths[79] = 1;
        lengths[80] = 1;
        lengths[81] = 1;
        lengths[82] = 1;
        lengths[83] = 1;
        lengths[84] = 1;
        lengths[85] = 1;
        lengths[86] = 1;
        lengths[87] = 1;
        lengths[88] = 1;
        lengths[89] = 1;
        lengths[90] = 1;
        lengths[91] = 1;
        lengths[92] = 1;
        lengths[93] = 1;
        lengths[94] = 1;
        lengths[95] = 1;
        lengths[96] = 2;
        lengths[97] = 2;
        lengths[98] = 2;
        lengths[99] = 2;
        lengths[100] = 2;
        lengths[101] = 2;
        lengths[102] = 2;
        lengths[103] = 2;
        lengths[104] = 2;
        lengths[105] = 2;
        lengths[106] = 2;
        lengths[107] = 2;
        lengths[108] = 2;
        lengths[109] = 2;
        lengths[110] = 2;
        lengths[111] = 2;
        lengths[113] = 1;
        lengths[114] = 2;
        lengths[115] = 1;
        eventLengths = lengths;
        defaultMode = 1;
        // defaultTempo matches the starting value of tempoMicros.
        defaultTempo = 500_000;
        maxDataBytes = 3;
        activeTrack = 0;
    }
}
