package unnamed;

/** Loads music tracks from the cache as MidiSequence objects. */
public class TrackFactory {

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
}
