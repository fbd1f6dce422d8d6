/*
 * Checks that Vector32.obtainDifference returns actor minus target as a vector and leaves both
 * arguments unchanged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Actors turn to face their target from obtainDifference(actor position, target position)
 * (BlendMode, Npc); the positions themselves must stay where they are.
 */
public class Vector32Test {

	@Test
	public void differenceIsFirstMinusSecondAndLeavesBothPositionsAlone() {
		Vector32 actor = new Vector32(1536.0F, 0.0F, 2560.0F);
		Vector32 target = new Vector32(1024.0F, 0.0F, 3584.0F);
		Vector32 delta = Vector32.obtainDifference(actor, target);
		// 1536 - 1024 = 512 and 2560 - 3584 = -1024, all exact in float, hence the zero tolerance.
		assertArrayEquals(new float[] {512.0F, 0.0F, -1024.0F}, new float[] {delta.x, delta.y, delta.z}, 0.0F);
		// These two checks fail if the difference is written into either argument.
		assertArrayEquals(new float[] {1536.0F, 0.0F, 2560.0F}, new float[] {actor.x, actor.y, actor.z}, 0.0F);
		assertArrayEquals(new float[] {1024.0F, 0.0F, 3584.0F}, new float[] {target.x, target.y, target.z}, 0.0F);
	}
}
