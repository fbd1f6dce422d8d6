/*
 * Runs as a background thread that repaints the current loading screen while StateUpdater, on
 * another thread, swaps screens and stage values. Every accessor is synchronized on the instance,
 * and run takes the same lock around each draw, so a screen is never replaced part-way through a
 * draw. The thread stops itself once NetworkThread.handle points elsewhere.
 */
package unnamed;

/**
 * The loading-screen thread held in NetworkThread.handle: it keeps the stage values that
 * StateUpdater passes each tick (read nowhere yet) and shows the loading screens that StateUpdater submits in turn.
 */
public class SharedHandle implements Runnable {

	long startTime;
	String statusText;
	int percent;
	AnimationType type;
	ChannelControl screen;
	/**
	 * The clock time at which screen was submitted; isReady and getValue both measure from it.
	 */
	long screenTime;

	/** Takes the first stage's start time, text, percent and type; called before the thread starts. */
	final synchronized void configure(long startTime, String statusText, int percent, AnimationType type, int unused) {
		this.startTime = startTime;
		this.statusText = statusText;
		this.percent = percent;
		this.type = type;
	}

	/** Takes the current stage's start time, text, percent and type; StateUpdater calls it every tick. */
	final synchronized void update(long startTime, String statusText, int percent, AnimationType type, int unused) {
		this.startTime = startTime;
		this.statusText = statusText;
		this.percent = percent;
		this.type = type;
	}

	/**
	 * True when the next loading screen may be submitted. Guessed: when no screen is shown yet, or
	 * the shown one has stayed up for its minimum time (ChannelControl.isExpired).
	 */
	final synchronized boolean isReady(int unused) {
		return this.screen == null || this.screen.isExpired(this.screenTime);
	}

	/** Makes the given loading screen, already loaded by StateUpdater, the one shown from now on. */
	final synchronized void submit(ChannelControl screen, int unused) {
		this.screen = screen;
		// Resetting the time here restarts getValue at about 0 for the new screen and restarts the
		// expiry wait that isReady checks.
		this.screenTime = Clock.now((byte) 1);
	}

	/**
	 * The clock that loading-screen elements animate by (SliderRenderer scrolls one step per 10).
	 * Guessed: milliseconds since the current screen was submitted.
	 */
	final synchronized int getValue(int unused) {
		return (int) (Clock.now((byte) 1) - this.screenTime);
	}

	/**
	 * Guessed: while this is still NetworkThread.handle, draws the shown screen (setEnabled draws
	 * each of its elements) about every 20 ms. StateUpdater drops the handle to end the thread.
	 */
	@Override
	public final void run() {
		// The handle is read again on every loop, so once it changes the loop ends after at most
		// one more draw.
		while (NetworkThread.handle == this) {
			synchronized (this) {
				if (this.screen != null) {
					this.screen.setEnabled(true, 0);
				}
			}
			// The sleep runs outside the lock, so submit and update are not held back during the
			// wait.
			LinkNode.sleepQuietly(20L);
		}
	}
}
