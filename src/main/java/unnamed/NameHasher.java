/*
 * Declares one method that maps a name string to a long.
 */
package unnamed;

public interface NameHasher {
   long hashName(String name, byte i);
}
