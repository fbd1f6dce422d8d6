/*
 * Reads fixed entries of TrigTable's static tables and checks its toRadians.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Actors turn their footprint (Actor.computeTilt) and models their vertices by sine and cosine
 * at angle & 16383, 16384 steps a turn, scaled by 16384 (>> 14); the particles' spot-light
 * cone (Particle) compares an alignment scaled by 65535 with values[type << 3]
 * (SceneryDefinition.finishDecode), the cosine scaled by 65536 (ViewRegion.interpolate, the noise
 * blend, reads it over half a turn); the actor's rotation (ActorUtil) takes radians through value.
 */
public class TrigTableTest {

	@Test
	public void aQuarterTurnIsIndex4096() {
		// Index 8192, a half turn, brings the sine back to 0 and the cosine to -16384; 12288 gives
		// a sine of -16384.
		assertArrayEquals(new int[] {16384, 0, 0, -16384, -16384},
				new int[] {TrigTable.sine[4096], TrigTable.cosine[4096], TrigTable.sine[8192], TrigTable.cosine[8192], TrigTable.sine[12288]});
		// cosine16 uses the same angle steps: index 8192 is a half turn there too, at -65536.
		assertArrayEquals(new int[] {65536, -65536}, new int[] {TrigTable.cosine16[0], TrigTable.cosine16[8192]});
		// 4096 steps of 2π / 16384 give π / 2.
		assertEquals(Math.PI / 2, TrigTable.toRadians(4096), 1e-6);
	}
}
