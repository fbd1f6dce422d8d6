/*
 * Holds raw sample bytes with their rate and loop bounds; the four-argument constructor leaves
 * pingPong false, and the five-argument one sets it.
 */
package unnamed;

/**
 * Signed 8-bit sample data at a sample rate, with loop start and end indices and a ping-pong flag.
 */
public class IntervalEntry extends StreamLoad {
    int sampleRate;
    byte[] data;
    int startIndex;
    int endIndex;
    boolean pingPong;

    IntervalEntry(int sampleRate, byte[] data, int startIndex, int endIndex) {
        this.sampleRate = sampleRate;
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    IntervalEntry(int sampleRate, byte[] data, int startIndex, int endIndex, boolean flag) {
        this.sampleRate = sampleRate;
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pingPong = flag;
    }

    /**
     * A copy converted to the resampler's output rate. The loop indices take the resampler's
     * padded mapping, which allows for the filter's delay.
     */
    final IntervalEntry resample(SincResampler resampler) {
        // Only the loop bounds use scaleIndexPadded; the rate uses scaleIndex, and pingPong passes
        // through unchanged, so a looping entry keeps its loop mode after resampling.
        return new IntervalEntry(resampler.scaleIndex(this.sampleRate, 0), resampler.resampleBytes(this.data, 0), resampler.scaleIndexPadded(this.startIndex, 0), resampler.scaleIndexPadded(this.endIndex, 0), this.pingPong);
    }
}
