/*
 * Converts sample rates with a fixed-point windowed-sinc filter of 14 taps per input phase, built
 * once in the constructor from the gcd-reduced rates. resampleBytes and resampleShorts scatter
 * each input sample across 14 output accumulators using the row for its phase, then round and
 * clamp. scaleIndex and scaleIndexPadded map input positions to output positions with the same
 * ratio. With equal rates, filter stays null and each of these returns its input unchanged.
 */
package unnamed;

public class SincResampler {
   /**
    * Stored already divided by the gcd, e.g. 32000 and 48000 become 2 and 3.
    */
   int inRate;
   static int halfTaps = 7;
   static int PAD = 6;
   static int TAP_COUNT = 14;
   int outRate;
   int[][] filter;
   static ResourceCache3 archive;


   final byte[] resampleBytes(byte[] samples, int padding) {
      try {
         if(this.filter != null) {
            // The scaled length gets 14 extra slots so the last sample's taps stay in range; the
            // product is taken in long to avoid int overflow.
            int outLen = (int)((long)this.outRate * (long)samples.length / (long)this.inRate) + 14;
            int[] accum = new int[outLen];
            int outIdx = 0;
            int phase = 0;

            for(int e = 0; e < samples.length; ++e) {
               byte samp = samples[e];
               int[] coeffs = this.filter[phase];

               for(int k = 0; k < 14; ++k) {
                  accum[outIdx + k] += coeffs[k] * samp;
               }

               // Phase counts output progress in units of 1/inRate, and whole units move outIdx
               // on. With inRate 2 and outRate 3, outIdx advances 1, 2, 1, 2, i.e. three outputs
               // per two inputs.
               phase += this.outRate;
               int crossed = phase / this.inRate;
               outIdx += crossed;
               phase -= crossed * this.inRate;
            }

            samples = new byte[outLen];

            for(int i = 0; i < outLen; ++i) {
               // Coefficients carry 16 fractional bits; adding 32768 before the shift rounds to
               // nearest, then the value is clamped to the byte range.
               int value = accum[i] + 32768 >> 16;
               if(value < -128) {
                  samples[i] = -128;
               } else if(value > 127) {
                  samples[i] = 127;
               } else {
                  samples[i] = (byte)value;
               }
            }

            return samples;
         } else {
            return samples;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16474) + ')');
      }
   }

   public final short[] resampleShorts(short[] samples, byte padding) {
      try {
         if(this.filter != null) {
            int outLen = (int)((long)this.outRate * (long)samples.length / (long)this.inRate) + 14;
            int[] accum = new int[outLen];
            int outIdx = 0;
            int phase = 0;

            for(int e = 0; e < samples.length; ++e) {
               short samp = samples[e];
               int[] coeffs = this.filter[phase];

               for(int k = 0; k < 14; ++k) {
                  // Each product is shifted by 2 here and the sum by 14 later, the same total
                  // 16-bit scale as the byte path, with 8192 as the rounding half.
                  accum[outIdx + k] += coeffs[k] * samp >> 2;
               }

               phase += this.outRate;
               int crossed = phase / this.inRate;
               outIdx += crossed;
               phase -= crossed * this.inRate;
            }

            samples = new short[outLen];

            for(int i = 0; i < outLen; ++i) {
               int value = 8192 + accum[i] >> 14;
               if(value < -32768) {
                  samples[i] = -32768;
               } else if(value > 32767) {
                  samples[i] = 32767;
               } else {
                  samples[i] = (short)value;
               }
            }

            return samples;
         } else {
            return samples;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8642) + ')');
      }
   }

   final int scaleIndex(int index, int padding) {
      try {
         if(this.filter != null) {
            index = (int)((long)this.outRate * (long)index / (long)this.inRate);
         }

         return index;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16480) + ')');
      }
   }

   final int scaleIndexPadded(int index, int padding) {
      try {
         if(this.filter != null) {
            // The extra 6 matches the filter centre at tap 6, where a phase-0 input sample's peak
            // lands in the output.
            index = (int)((long)this.outRate * (long)index / (long)this.inRate) + 6;
         }

         return index;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16486) + ')');
      }
   }

   public SincResampler(int inRate, int outRate) {
      if(outRate != inRate) {
         // Reducing first means the table needs only inRate rows, e.g. 22050 to 44100 gives a
         // single row.
         int gcd = ColorTables.gcd(inRate, outRate, -2115860934);
         inRate /= gcd;
         outRate /= gcd;
         this.inRate = inRate;
         this.outRate = outRate;
         this.filter = new int[inRate][14];

         // Hamming-windowed sinc coefficients, one row per input phase
         for(int i = 0; i < inRate; ++i) {
            int[] step = this.filter[i];
            // Row i centres the sinc at 6 + i/inRate; start and end clip the taps to 0–14, so row
            // 0 (centre 6) fills taps 0–12 and leaves tap 13 at zero.
            double center = 6.0D + (double)i / (double)inRate;
            int start = (int)Math.floor(center - 7.0D + 1.0D);
            if(start < 0) {
               start = 0;
            }

            int end = (int)Math.ceil(center + 7.0D);
            if(end > 14) {
               end = 14;
            }

            double gain = (double)outRate / (double)inRate;

            for(int k = start; k < end; ++k) {
               double x = ((double)k - center) * Math.PI;
               double weight = gain;
               // Near x = 0 the sin(x)/x factor is left at its limit of 1 instead of dividing by
               // almost zero.
               if(x < -1.0E-4D || x > 1.0E-4D) {
                  weight *= Math.sin(x) / x;
               }

               weight *= 0.54D + 0.46D * Math.cos(0.2243994752564138D * ((double)k - center));
               // Each weight is scaled by 65536 and rounded to nearest, the 16-bit fixed point
               // that the resample methods undo.
               step[k] = (int)Math.floor(65536.0D * weight + 0.5D);
            }
         }

      }
   }

   static final void clampScrollPosition(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int dummy) {
      try {
         vm.intSp -= 2;
         // Two operands are popped: the deeper one is x and the top one is y.
         component.scrollX = -970389233 * vm.intStack[vm.intSp];
         // Clamps x to 0..scrollWidth−width. The lower bound is applied last, so content narrower
         // than the component, e.g. scrollWidth 80 and width 100, ends at 0 rather than −20.
         if(component.scrollX * 684246511 > component.scrollWidth - component.width) {
            component.scrollX = component.scrollWidth * -970389233 - component.width * -970389233;
         }

         if(684246511 * component.scrollX < 0) {
            component.scrollX = 0;
         }

         component.scrollY = -1915192419 * vm.intStack[1 + vm.intSp];
         if(-1424956747 * component.scrollY > component.scrollHeight - component.height) {
            component.scrollY = component.scrollHeight * -1915192419 - component.height * -1915192419;
         }

         if(component.scrollY * -1424956747 < 0) {
            component.scrollY = 0;
         }

         LocalizedText.markRegionDirty(component, -830371764);
         // The interface opens only when slot is −1 and the group is not shared.
         if(-1 == component.slot && !group.isShared) {
            ToggleComponent.openInterface(component.id, -754597349);
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(12743) + ')');
      }
   }

   static final void pushRenderFlag(ScriptVm vm, int dummy) {
      try {
         // Values outside 5–9 are pushed as 0, e.g. 4 or 10.
         if(Client2.renderFlag >= 5 && Client2.renderFlag <= 9) {
            vm.intStack[vm.intSp++] = Client2.renderFlag;
         } else {
            vm.intStack[vm.intSp++] = 0;
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(15928) + ')');
      }
   }

   static final void pushLookupResult(ScriptVm vm, int dummy) {
      try {
         vm.intSp -= 2;
         int mode = vm.intStack[vm.intSp];
         int xycombo = vm.intStack[vm.intSp + 1];
         // The second operand packs x in bits 14–27 and y in bits 0–13, e.g. (3 << 14) | 7 gives x
         // 3 and y 7; any negative lookup result is pushed as −1.
         int x = xycombo >> 14 & 16383;
         int y = xycombo & 16383;
         int result = SpriteRenderer2.findNearestEntity(mode, x, y, (short)-30782);
         if(result < 0) {
            vm.intStack[vm.intSp++] = -1;
         } else {
            vm.intStack[vm.intSp++] = result;
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16347) + ')');
      }
   }

   static final void pushTransformed(ScriptVm vm, int dummy) {
      try {
         int value = vm.intStack[--vm.intSp];
         vm.intStack[vm.intSp++] = IntState.owner2.stats.computeMode(value, 1352882135);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18821) + ')');
      }
   }

   static final void pushBooleanFlag(ScriptVm vm, int dummy) {
      try {
         vm.intStack[vm.intSp++] = IntState.owner2.flagSet.test((byte)78)?1:0;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16525) + ')');
      }
   }
}
