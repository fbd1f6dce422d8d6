package unnamed;

/**
 * A device buffer whose contents are written through a locked native range or uploaded from
 * native memory.
 */
public interface Accumulator {
   int getSize();

   /**
    * Returns the native address of the locked range, to be written before unlock.
    */
   long lock(int offset, int length);

   boolean upload(int offset, int length, long source);

   void unlock();
}
