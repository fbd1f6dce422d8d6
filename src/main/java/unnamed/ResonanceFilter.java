/*
 * Decodes up to two sets of value pairs, each with a start and an end form, plus two gain levels.
 * It then expands them into polynomial coefficients for a position between start and end. decode
 * must run first. computeCoefficients interpolates every value linearly by pos and writes float
 * results and 16.16 fixed-point results into static arrays shared by all instances, so each call
 * overwrites the previous call's output for that channel.
 */
package unnamed;

public class ResonanceFilter {
 int[][][] cosTable;
 static int order = 4;
 int[] levels;
 static int gainFixed;
 int[] counts = new int[2];
 static float[][] coefs = new float[2][8];
 static int[][] fixedCoefs = new int[2][8];
 int[][][] params;
 static float gainLinear;
 static float scaleHigh = 100.0F;
 static float scaleLow = 8.0F;
 static float baseFreq = 32.703197F;
 final void decode(PacketBuffer bb,Envelope env) {
  int header = bb.readUnsignedByte();
  // The upper nibble is the pair count for set 0 and the lower nibble for set 1, e.g. header 0x21
  // gives counts 2 and 1.
  this.counts[0] = header >> 4;
  this.counts[1] = header & 15;
  if(header != 0) {
   this.levels[0] = bb.readUnsignedShort();
   this.levels[1] = bb.readUnsignedShort();
   int mask = bb.readUnsignedByte();
   for(int i = 0;i < 2;i++) {
    for(int j = 0;j < counts[i];j++) {
     this.cosTable[i][0][j] = bb.readUnsignedShort();
     this.params[i][0][j] = bb.readUnsignedShort();
    }
   }
   for(int k = 0;k < 2;k++) {
    for(int l = 0;l < this.counts[k];l++) {
     // Bit k*4+l of mask marks pair l of set k as having its own end values; otherwise the end
     // copies the start, so pos leaves it fixed. E.g. mask 0x10 reads end values only for pair 0
     // of set 1.
     if((mask&1<<k*4<<l) != 0) {
      this.cosTable[k][1][l] = bb.readUnsignedShort();
      this.params[k][1][l] = bb.readUnsignedShort();
     } else {
      this.cosTable[k][1][l] = this.cosTable[k][0][l];
      this.params[k][1][l] = this.params[k][0][l];
     }
    }
   }
   // Envelope points are read only when some end value was read or the two levels differ.
   if(mask != 0||this.levels[1] != this.levels[0])
    env.readPoints(bb);
  } else this.levels[1] = this.levels[0] = 0;
 }
 final int computeCoefficients(int channel,float pos) {
  if(channel == 0) {
   // Gain is set for channel 0 even when it has no pairs, since this runs before the early return.
   // At pos 0 it is 0.1 raised to levels[0]*0.0030517578/20, so level 0 gives 1.0, or 65536 in
   // fixed point.
   gainLinear = (float) Math.pow(0.1D,(levels[0] + pos * (this.levels[1] - this.levels[0])) * 0.0030517578F / 20.0F);
   gainFixed = (int)(gainLinear * 65536.0F);
  }
  if(this.counts[channel] == 0)
   return 0;
  float amplitude = amplitude(channel,0,pos);
  coefs[channel][0] = -2.0F * amplitude * (float) Math.cos(angle(channel,0,pos));
  coefs[channel][1] = amplitude * amplitude;
  // Each further pair multiplies the running polynomial by (1 + u0·x + u1·x²). coefs[n] holds the
  // coefficient of x^(n+1), and the leading 1 is implicit. Indices are updated from highest to
  // lowest so that each step still reads the old lower terms.
  for(int i = 1;i < this.counts[channel];i++) {
   float anotherAmplitude = amplitude(channel,i,pos);
   float u0 = -2.0F * anotherAmplitude * (float) Math.cos(angle(channel,i,pos));
   float u1 = anotherAmplitude * anotherAmplitude;
   coefs[channel][i * 2 + 1] = coefs[channel][i * 2 - 1] * u1;
   coefs[channel][i * 2] = coefs[channel][i * 2 - 1] * u0 + coefs[channel][i * 2 - 2] * u1;
   for(int j = i * 2 - 1;j >= 2;j--)
    coefs[channel][j] += coefs[channel][j-1] * u0 + coefs[channel][j-2] * u1;
   coefs[channel][1] += coefs[channel][0] * u0 + u1;
   coefs[channel][0] += u0;
  }
  // Only channel 0's coefficients carry the gain.
  if(channel == 0) {
   for(int i = 0;i < this.counts[0] * 2;i++)
    coefs[0][i] *= gainLinear;
  }
  for(int i = 0;i < this.counts[channel] * 2;i++)
   fixedCoefs[channel][i] = (int)(coefs[channel][i] * 65536.0F);
  // Returns the number of coefficients written, two per pair.
  return this.counts[channel] * 2;
 }
 private final float angle(int channel,int index,float pos) {
  // cosTable values count octaves in units of 1/8192 (factor 0.00012207031), e.g. an interpolated
  // 8192 gives frequency(1).
  return frequency((this.cosTable[channel][0][index] + (this.cosTable[channel][1][index] - this.cosTable[channel][0][index]) * pos) * 0.00012207031F);
 }
 private static final float frequency(float octaves) {
  return 32.703197F * (float) Math.pow(2.0D,octaves) * (float)(3.141592653589793D) / 11025.0F;
 }
 ResonanceFilter() {
  this.cosTable = new int[2][2][4];
  this.params = new int[2][2][4];
  this.levels = new int[2];
 }
 private final float amplitude(int channel,int index,float pos) {
  // An interpolated param of 0 gives amplitude 0, and larger params bring it closer to 1.
  return 1.0F - (float) Math.pow(10.0D,-((this.params[channel][0][index] + (this.params[channel][1][index] - this.params[channel][0][index]) * pos) * 0.0015258789F) / 20.0F);
 }
}
