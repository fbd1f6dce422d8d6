/*
 * Two static arrays and no logic; both are null until something assigns them.
 */
package unnamed;

/**
 * Holds the sub-folder names tried when looking for the cache folder, and the ids found by the
 * last item-name search.
 */
public class AudioManager {
    static String[] subdirs;
    static short[] sortedIndices;
}
