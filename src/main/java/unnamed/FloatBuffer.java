/*
 * Extends PacketBuffer with writes of a float's raw bits as four bytes, either most significant
 * byte first or least significant first. Each write advances position by four.
 */
package unnamed;

import jaclib.memory.Stream;

public class FloatBuffer extends PacketBuffer {
   /**
    * If the bits are 0x3F800000, the bytes written are 3F 80 00 00; the little-endian variant
    * writes 00 00 80 3F.
    */
   final void writeFloatBE(float value) {
      int bits = Stream.floatToRawIntBits(value);
      this.buffer[this.position++] = (byte)(bits >> 24);
      this.buffer[this.position++] = (byte)(bits >> 16);
      this.buffer[this.position++] = (byte)(bits >> 8);
      this.buffer[this.position++] = (byte)bits;
   }

   FloatBuffer(int capacity) {
      super(capacity);
   }

   final void writeFloatLE(float value) {
      int bits = Stream.floatToRawIntBits(value);
      this.buffer[this.position++] = (byte)bits;
      this.buffer[this.position++] = (byte)(bits >> 8);
      this.buffer[this.position++] = (byte)(bits >> 16);
      this.buffer[this.position++] = (byte)(bits >> 24);
   }
}
