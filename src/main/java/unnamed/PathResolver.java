/*
 * Maps a name to a File in CharEntryReader.cacheDir and memoises the result in
 * CharEntryReader.cache, so repeated names get the same File object.
 */
package unnamed;

import java.io.File;

/**
 * Resolves file names inside the cache folder set by SceneLoc.setCacheFile, remembering each.
 */
public class PathResolver {

    /** Throws while no cache folder is set; otherwise the same File is returned for a name. */
    static final File resolve(String name, byte unused) {
        if (!CharEntryReader.initialized)
            throw new RuntimeException("");
        File file = (File) CharEntryReader.cache.get(name);
        if (file != null)
            return file;
        // A miss builds the File and stores it, so only the first call for a name allocates.
        file = new File(CharEntryReader.cacheDir, name);
        CharEntryReader.cache.put(name, file);
        return file;
    }
}
