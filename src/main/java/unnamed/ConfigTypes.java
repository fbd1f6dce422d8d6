/*
 * A single static reference; nothing in this file sets or reads it.
 */
package unnamed;

/** Holds the loader of the typed config entries (ConfigDecoder), whose type char gives an absent IntCache key its default. */
public class ConfigTypes {
    static ArchiveLoader loader;
}
