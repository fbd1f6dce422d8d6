package unnamed;

/**
 * Holds the sub-folder names tried, under each candidate root, when looking for the cache folder.
 */
public class AudioManager {
    static String[] subdirs;
}
