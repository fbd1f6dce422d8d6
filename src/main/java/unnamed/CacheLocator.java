/*
 * A single static File that stays null until some code assigns it.
 */
package unnamed;

import java.io.File;

/**
 * Holds the pointer file in the user home that records the cache folder in use.
 */
public class CacheLocator {
    static File cacheDir;
}
