/*
 * Only a public static field and a package-private constructor that does nothing.
 */
package unnamed;

/**
 * Holds the shared cache of NPC definitions.
 */
public class ProfileStore {

    public static ModelCache7 sharedCache;

    ProfileStore() {
    }
}
