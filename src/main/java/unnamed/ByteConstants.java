/*
 * Holds one shared mutable static byte, initially zero; construction always throws.
 */
package unnamed;

public class ByteConstants {
 public static byte value = (byte) 0;
 ByteConstants() throws Error {
  throw new Error();
 }
}
