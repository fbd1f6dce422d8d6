/*
 * Keeps a jaclib Buffer from the engine's nativeHeap and passes byte arrays to its b method;
 * uploadBytes calls f for a new buffer only when none is held or a() is below length.
 */
package unnamed;

import jaclib.memory.Buffer;

public class TextureBuffer {
   Buffer buffer;
   GLContext engine;


   final void uploadBytes(byte[] bytes, int length) {
      if(this.buffer == null || this.buffer.a() < length) {
         this.buffer = this.engine.nativeHeap.f(length, false);
      }

      this.buffer.b(bytes, 0, 0, length);
   }

   TextureBuffer(GLContext engine, Buffer buffer) {
      this.engine = engine;
      this.buffer = buffer;
   }

   TextureBuffer(GLContext engine, byte[] bytes, int length) {
      this.engine = engine;
      this.buffer = this.engine.nativeHeap.f(length, false);
      if(bytes != null) {
         this.buffer.b(bytes, 0, 0, length);
      }

   }
}
