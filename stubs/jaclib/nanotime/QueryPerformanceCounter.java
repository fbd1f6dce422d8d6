// Stand-in for jaclib.nanotime.QueryPerformanceCounter (jaclib high-resolution timer), over System.nanoTime.
package jaclib.nanotime;

public final class QueryPerformanceCounter {
	private static volatile boolean started;

	private QueryPerformanceCounter() {
	}

	/** Starts the timer; System.nanoTime needs no native set-up, so this only records the state. */
	public static void init() {
		started = true;
	}

	public static void quit() {
		started = false;
	}

	/** Monotonic time in nanoseconds. */
	public static long nanoTime() {
		return System.nanoTime();
	}
}
