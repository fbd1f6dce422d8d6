/*
 * Two queries that take an int argument; implementations decide what it selects.
 */
package unnamed;

/**
 * A source that reports its load progress (0..100) and the entry kind it serves.
 */
public interface IndexedLookup {
	int getProgress(int i);

	ScriptOpcodes8 getEntry(int i);
}
