/*
 * Loads a native library by writing its bytes from the AnimBone.registry archive to a file in
 * folder, then calling System.load. Each library is loaded at most once while it stays in loaded.
 * isEnabled clears loaded and deletes the written files, and matchesKey only checks the map. All
 * three methods synchronize on this loader, so a load and a release never overlap.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * The native-library registry: loads a library from its named group of the native archive (the one that the NamedSource
 * loading steps wait for), by way of a file in the cache folder, and unloads them all at shutdown. Guessed: the
 * storage (a library is the single file of its group, written under the system's library name, deleted at shutdown).
 */
public final class NativeLibraryLoader implements ConfigQuery {
    File folder;
    /**
     * Maps a library name to the file it was loaded from. An entry is added only after System.load
     * succeeds.
     */
    Hashtable<String, File> loaded = new Hashtable<String, File>();

    NativeLibraryLoader(File folder) {
        this.folder = folder;
    }

    /**
     * Loads the library once it succeeds; later calls then answer true at once. A failed load stores nothing and is
     * tried again on the next call. False when the archive does not hold the library yet or the system refuses it.
     */
    @Override
    public synchronized boolean matchesName(String name, int hash) {
        if (loaded.containsKey(name)) {
            return true;
        }
        // A static that may not be set yet. While it is null, every load answers false and a later
        // call tries again.
        ResourceCache3 archive = AnimBone.registry;
        if (archive == null) {
            return false;
        }
        try {
            // -1 means the archive has no file under that name.
            int group = archive.findNamedFileId(name);
            if (group == -1) {
                return false;
            }
            byte[] data = archive.readEntry(group, (byte) 0);
            if (data == null) {
                return false;
            }
            // System.mapLibraryName turns the bare name into the platform's file name, for example
            // "foo" into "foo.dll" on Windows. A file already there is overwritten.
            File file = new File(folder, System.mapLibraryName(name));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the file handle even when the write fails, and the
                // file is always closed before System.load reads it.
                out.close();
            }
            // System.load takes only an absolute path.
            System.load(file.getAbsolutePath());
            loaded.put(name, file);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Forgets every loaded library and deletes its file. True when every file could be deleted, which fails while the
     * system still holds one.
     */
    @Override
    public synchronized boolean isEnabled(int hash) {
        boolean released = true;
        for (File file : loaded.values()) {
            // A file that no longer exists counts as released. Only a failed delete of an existing
            // file makes the result false.
            if (file.exists() && !file.delete()) {
                released = false;
            }
        }
        // The map is cleared even when some deletes failed, so a later matchesName for one of
        // those names writes and loads the file again.
        loaded.clear();
        return released;
    }

    /**
     * Whether the library has been loaded, without loading it.
     */
    @Override
    public synchronized boolean matchesKey(String key, int hash) {
        return loaded.containsKey(key);
    }
}
