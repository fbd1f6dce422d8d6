/*
 * Sets Clock.lastTime a minute ahead of the system time and checks that Clock.now keeps returning
 * values at or past it plus the correction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame loop times its ticks and FPS with Clock.now, which must not run backwards when the system clock steps back. */
public class ClockTest {

	@Test
	public void aClockStepBackIsAddedToTheCorrection() {
		long start = System.currentTimeMillis();
		long ahead = start + 60000L;
		try {
			Clock.correction = 5L;
			Clock.lastTime = ahead;
			// The first call sees the system time behind lastTime, so it returns lastTime plus the
			// correction of 5.
			assertEquals(ahead + 5L, Clock.now((byte) 1));
			long next = Clock.now((byte) 1);
			assertTrue(next >= ahead + 5L && next <= ahead + 5L + System.currentTimeMillis() - start);
		} finally {
			Clock.correction = 0L;
			Clock.lastTime = 0L;
		}
	}
}
