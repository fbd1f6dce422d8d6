/*
 * Wraps raw MIDI bytes that create reads from an archive. begin walks every track in time order
 * through MidiTrack and records, in nodes, which notes each bank-and-program pair plays; end
 * discards that table. nodes must be read only between begin and end, and after end a later begin
 * builds it again.
 */
package unnamed;

/**
 * A MIDI music track, loaded from the cache by create: the file bytes, and while its instruments are
 * prepared, the notes that each program plays.
 */
public class MidiSequence {
    byte[] midiData;
    NodeHashTable nodes;

    MidiSequence(byte[] midiData) {
        this.midiData = midiData;
    }

    /**
     * Returns the track stored as file fileId of group groupId, or null while the file is not
     * loaded yet.
     */
    static final MidiSequence create(ResourceCache3 archive, int groupId, int fileId) {
        byte[] data = archive.readChildFile(groupId, fileId);
        if (data == null) {
            return null;
        }
        return new MidiSequence(data);
    }

    /**
     * Fills nodes with one RawData per program the track plays, keyed by bank plus program as
     * MidiSynthesizer keys its instruments; data[note] is 1 for each note played. Channel 9 starts
     * on program 128, as the music synthesizer sets it. Does nothing while nodes is filled.
     */
    final void begin() {
        if (this.nodes != null) {
            return;
        }

        this.nodes = new NodeHashTable(16);
        // Per-channel state for the 16 MIDI channels: bank holds the bank-select bits, and program
        // holds the bank plus the program number.
        int[] bank = new int[16];
        int[] program = new int[16];
        bank[9] = program[9] = 128;
        MidiTrack track = new MidiTrack(this.midiData);
        int trackCount = track.getEventCount();

        // Primes every track by reading its first delta time and saving its position, so that each
        // track starts with its first delay already read.
        for (int index = 0; index < trackCount; ++index) {
            track.seekTrack(index);
            track.advanceDelta(index);
            track.saveTrackPosition(index);
        }

        // Merges the tracks by taking the earliest pending event each time; -1 means that no track
        // has events left.
        for (int index = track.findEarliestTrack(); index != -1; index = track.findEarliestTrack()) {
            track.seekTrack(index);
            int event = track.readEvent(index);
            // An event value of 1 gets no status decoding and no delay advance: the stream is
            // reset and the position is saved as it is.
            if (event == 1) {
                track.resetStream();
                track.saveTrackPosition(index);
                continue;
            }

            int status = event & 240;
            int channel = event & 15;
            if (status == 176) {
                int controller = event >> 8 & 127;
                int value = event >> 16 & 127;
                if (controller == 0) {
                    // Controller 0 sets bits 14 to 20 and controller 32 sets bits 7 to 13; a value
                    // of 1 on controller 0 gives a bank of 16384, and a later program change to 5
                    // gives key 16389.
                    bank[channel] = (bank[channel] & ~0x1fc000) + (value << 14);
                }

                if (controller == 32) {
                    bank[channel] = (bank[channel] & ~0x3f80) + (value << 7);
                }
            } else if (status == 192) {
                program[channel] = bank[channel] + (event >> 8 & 127);
            } else if (status == 144 && (event >> 16 & 127) > 0) {
                RawData notes = (RawData) this.nodes.findByKey((long) program[channel]);
                if (notes == null) {
                    notes = new RawData(new byte[128]);
                    this.nodes.put(notes, (long) program[channel]);
                }

                notes.data[event >> 8 & 127] = 1;
            }

            track.advanceDelta(index);
            track.saveTrackPosition(index);
        }
    }

    /**
     * Drops the note table once every instrument is prepared.
     */
    final void end() {
        this.nodes = null;
    }
}
