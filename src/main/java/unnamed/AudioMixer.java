/*
 * Decodes a partitioned, vector-quantized signal into a float array using BlockAudioDecoder's bit
 * reader. The constructor reads the header and mix reads the body from the same stream, so their
 * calls must follow the stream order. mix splits the range from begin to end into partitions of
 * step entries. It reads a class for each partition on pass 0, then on each of eight passes adds
 * codebook vectors for the partitions whose class has a book on that pass.
 */
package unnamed;

public class AudioMixer {

   int end;
   int begin;
   int classCount;
   int step;
   /**
    * Field initializers run before the constructor body, so these 16 bits are read first, ahead of
    * begin, end and step. A value of 0 selects the interleaved layout in mix, and any other value
    * selects the sequential layout.
    */
   int mode = BlockAudioDecoder.readBits(16);
   int phase;
   int[] entries;

   final void mix(float[] output, int length, boolean skip) {
      for(int index = 0; index < length; ++index) {
         output[index] = 0.0F;
      }

      if(!skip) {
         int perCode = BlockAudioDecoder.modes[this.phase].dimension;
         // Integer division drops a trailing part shorter than step. For example, begin 0, end 100
         // and step 32 give 3 partitions covering entries 0 to 95.
         int partitions = (this.end - this.begin) / this.step;
         // Classes decoded on pass 0 stay in this array for passes 1 to 7, which read no class
         // codes.
         int[] classes = new int[partitions];

         for(int pass = 0; pass < 8; ++pass) {
            int partition = 0;

            while(partition < partitions) {
               if(pass == 0) {
                  // Only on pass 0, one code holds perCode class numbers in base classCount,
                  // with the last slot least significant. For example, code 7 with base 3 gives
                  // classes 2, 1.
                  int code = BlockAudioDecoder.modes[this.phase].readCode();

                  for(int slot = perCode - 1; slot >= 0; --slot) {
                     if(partition + slot < partitions) {
                        classes[partition + slot] = code % this.classCount;
                     }

                     code /= this.classCount;
                  }
               }

               for(int slot = 0; slot < perCode; ++slot) {
                  int classId = classes[partition];
                  int bookIndex = this.entries[classId * 8 + pass];
                  if(bookIndex >= 0) {
                     int base = partition * this.step + this.begin;
                     VectorCodebook book = BlockAudioDecoder.modes[bookIndex];
                     int span;
                     if(this.mode == 0) {
                        // In the interleaved layout, vector entry col lands span positions apart.
                        // For example, step 8 and dimension 2 give span 4, so row 0 writes base
                        // and base + 4, and row 3 writes base + 3 and base + 7.
                        span = this.step / book.dimension;

                        for(int row = 0; row < span; ++row) {
                           float[] vector = book.getVector();

                           for(int col = 0; col < book.dimension; ++col) {
                              output[base + row + col * span] += vector[col];
                           }
                        }
                     } else {
                        span = 0;

                        while(true) {
                           if(span >= this.step) {
                              break;
                           }

                           float[] vector = book.getVector();

                           for(int col = 0; col < book.dimension; ++col) {
                              output[base + span] += vector[col];
                              ++span;
                           }
                        }
                     }
                  }

                  ++partition;
                  if(partition >= partitions) {
                     break;
                  }
               }
            }
         }

      }
   }

   AudioMixer() {
      this.begin = BlockAudioDecoder.readBits(24);
      this.end = BlockAudioDecoder.readBits(24);
      // The stored fields hold the value minus one, so step and classCount are at least 1.
      this.step = BlockAudioDecoder.readBits(24) + 1;
      this.classCount = BlockAudioDecoder.readBits(6) + 1;
      this.phase = BlockAudioDecoder.readBits(8);
      int[] cascades = new int[this.classCount];

      for(int channel = 0; channel < this.classCount; ++channel) {
         int highBits = 0;
         int lowBits = BlockAudioDecoder.readBits(3);
         boolean hasHighBits = BlockAudioDecoder.readBit() != 0;
         if(hasHighBits) {
            highBits = BlockAudioDecoder.readBits(5);
         }

         // Each class gets an 8-bit mask with one bit per pass: the three low bits are always
         // read, and the five high bits only when the flag is set. For example, low bits 5 and
         // high bits 2 give 2 << 3 | 5 = 21, binary 10101, so passes 0, 2 and 4 have books.
         cascades[channel] = highBits << 3 | lowBits;
      }

      this.entries = new int[this.classCount * 8];

      for(int index = 0; index < this.classCount * 8; ++index) {
         // index >> 3 is the class and index & 7 is the pass, so a book index byte is read only
         // for passes whose mask bit is set. All other entries stay -1 and are skipped in mix.
         this.entries[index] = (cascades[index >> 3] & 1 << (index & 7)) != 0?BlockAudioDecoder.readBits(8):-1;
      }

   }
}
