package unnamed;

/**
 * Store of long values addressed by an index and a key. count and clear act on the whole store.
 */
public interface Accumulator {
   int count();

   long valueAt(int index, int key);

   boolean tryStore(int index, int key, long value);

   void clear();
}
