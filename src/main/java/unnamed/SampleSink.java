/*
 * Two callbacks: an int value with three extras, and a flag.
 */
package unnamed;

public interface SampleSink {

    void writeValue(int value, int second, int third, short fourth);

    void markFlag(boolean flag, byte opaque);
}
