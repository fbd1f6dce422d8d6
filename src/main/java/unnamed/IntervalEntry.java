package unnamed;

/**
 * Signed 8-bit sample data at a sample rate, with loop start and end indices and a ping-pong flag.
 */
public class IntervalEntry extends StreamLoad {
    int sampleRate;
    byte[] data;
    int startIndex;
    int endIndex;
    boolean flag;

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
        this.flag = flag;
    }
}
