/*
 * Runs a frame clock from QueryPerformanceCounter. getTime samples the counter, moves baseTime on
 * by the sampled interval, and reports how far targetTime still lies ahead, divided by 1000000.
 * apply then moves targetTime forward by one interval for each loop the caller should run, at most
 * ten, and pulls it up to the current time when it has fallen too far behind. baseTime and
 * lastSample are read through constant multipliers while targetTime is kept as is; all three are
 * shared by every method.
 */
package unnamed;

import jaclib.nanotime.QueryPerformanceCounter;

// Time fields are stored multiplied by fixed constants and decoded on every read.
public class FrameTimer2 extends TimedResource {

	long baseTime;
	
	int sampleCount;
	
	long[] frameIntervals;
	
	int writeIndex;
	
	long targetTime;
	long lastSample;
	
	@Override
	final long getDuration(int dummy) {
		try {
			return baseTime * 7092803054136495365L;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-8297) + ')'));
		}
	}
	
	@Override
	final int apply(long intervalMs) {
		try {
			int loopsExecuted = 0;
			// When targetTime is still ahead, baseTime is set to targetTime in the same stored
			// form the constructor uses, lastSample is adjusted with it, targetTime advances one
			// interval and 1 is returned.
			if (targetTime > 7092803054136495365L * baseTime) {
				lastSample += -809283569091942523L * targetTime - baseTime * -8298770624837138791L;
				baseTime += 805490578470680525L * targetTime - 1L * baseTime;
				targetTime += intervalMs;
				loopsExecuted = 1;
			} else {
				// Otherwise targetTime catches up in whole intervals, at most ten. Example:
				// decoded baseTime 100, targetTime 70 and interval 10 step to 80, 90, then 100,
				// which ends the loop and returns 3.
				do {
					++loopsExecuted;
					targetTime += intervalMs;
				} while (loopsExecuted < 10 && targetTime < 7092803054136495365L * baseTime);
				// A target still behind after ten steps is set to the current time, so the rest of
				// the backlog is dropped rather than reported as more loops.
				if (targetTime < baseTime * 7092803054136495365L) {
					targetTime = this.baseTime * 7092803054136495365L;
				}
			}
			return loopsExecuted;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8304) + ')');
		}
	}
	
	@Override
	final void reset(int dummy) {
		try {
			lastSample = 0L;
			// Clearing lastSample and jumping baseTime forward to a later targetTime keep the next
			// getTime from counting time that has already passed.
			if (targetTime > baseTime * 7092803054136495365L) baseTime += targetTime * 805490578470680525L - 1L * baseTime;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-8311) + ')'));
		}
	}
	
	@Override
	final long getTime(int dummy) {
		try {
			long nanoDelta = averageInterval(970605565);
			baseTime += nanoDelta * 805490578470680525L;
			// Example: with decoded baseTime 10000000 after the update and targetTime 16500000,
			// the result is 6. Any targetTime at or before baseTime returns 0.
			if(targetTime <= baseTime * 7092803054136495365L) {
				return 0L;
			} else {
				return (targetTime - this.baseTime * 7092803054136495365L) / 1000000L;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-8325) + ')'));
		}
	}
	
	private final long averageInterval(int dummy) {
		try {
			long currentTime = QueryPerformanceCounter.nanoTime();
			// The gap since the previous read is stored only if it lies strictly inside
			// ±5000000000, so a jump in the counter leaves the last good interval in place.
			long interval = currentTime - -749596307049612979L * lastSample;
			lastSample = currentTime * -809283569091942523L;
			if ((interval > -5000000000L) && (interval < 5000000000L)) {
				this.frameIntervals[writeIndex] = interval;
				this.writeIndex = (1 + writeIndex) % 10;
				if (this.sampleCount < 1) ++sampleCount;
			}

			long totalInterval = 0L;
			// Walks back sampleCount slots from writeIndex. sampleCount starts at 1 and the guard
			// above only raises it when below 1, so the sum is the single most recently stored
			// interval.
			for (int index = 1; index <= this.sampleCount; ++index) {
				int readIndex = (10 + (writeIndex - index)) % 10;
				totalInterval += this.frameIntervals[readIndex];
			}
			return totalInterval / sampleCount;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-8318) + ')'));
		}
	}
	
	FrameTimer2() {
		super();
		this.baseTime = 0L;
		this.targetTime = 0L;
		this.lastSample = 0L;
		this.frameIntervals = new long[10];
		this.writeIndex = 0;
		// Starting at 1 keeps the division in averageInterval from ever dividing by zero.
		this.sampleCount = 1;
		baseTime = QueryPerformanceCounter.nanoTime() * 805490578470680525L;
		targetTime = this.baseTime * 7092803054136495365L;
		// A decoded start time of 0 is rejected with an exception.
		if (baseTime * 7092803054136495365L == 0L) {
			throw new RuntimeException();
		}
	}
}
