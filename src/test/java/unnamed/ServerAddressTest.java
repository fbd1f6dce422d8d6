/*
 * Sets a world's id and its two ports by hand, then reads port() before and after each
 * nextAddress(0) call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A world record (initConnection, the lobby reply) has ports 40000 + id and 50000 + id and no base port; each failed login attempt moves to the other one. */
public class ServerAddressTest {

	@Test
	public void failedAttemptsAlternateBetweenTheTwoWorldPorts() {
		ServerAddress world = new ServerAddress();
		world.id = 12;
		world.primaryPort = 40000 + world.id;
		world.secondaryPort = 50000 + world.id;
		int first = world.port();
		world.nextAddress(0);
		int second = world.port();
		world.nextAddress(0);
		// 40012, 50012, 40012: a second failure returns to the first port rather than staying on
		// the second.
		assertArrayEquals(new int[] {40012, 50012, 40012}, new int[] {first, second, world.port()});
	}
}
