/*
 * Predicates for matching a name or key with a hash, and for testing whether an id is enabled.
 */
package unnamed;

public interface ConfigQuery {

  boolean matchesName(String name, int hash);

  boolean isEnabled(int id);

  boolean matchesKey(String key, int hash);
}
