/*
 * The two static fields are guarded by the class lock, so every thread shares one clock and gets
 * the wall time with all backward steps folded in.
 */
package unnamed;

/**
 * The client's millisecond clock: wall-clock time that never runs backwards.
 */
public class Clock {
    static long lastTime;
    static long correction;

    /**
     * When the system clock steps back, the step is added to the correction, so the values
     * returned keep rising. Guessed: the callers show only that the clock keeps state (five of
     * them call it and drop the result).
     */
    public static final synchronized long now(byte unused) {
        long time = System.currentTimeMillis();
        // Example: with lastTime 1000, correction 0 and time 900, correction becomes 100 and 1000
        // is returned again.
        if (time < lastTime)
            correction += lastTime - time;
        lastTime = time;
        return time + correction;
    }
}
