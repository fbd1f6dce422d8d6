package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * D2: a GL model copy (MeshModel.copyStateInto) takes its own position buffer when the flags
 * change coordinates (bits 1, 2, 4) and keep buffers (0x800), shares it with 0x800 alone, and
 * has none without 0x800. It takes its own colour buffer with 0x800 and a colour or alpha change
 * (0x80, 0x100), any of the bits 0x1000, 0x2000 and 0x8000, or a normal change (8, 16, or 512
 * with 32) on a model whose attrs have none of the 55 bits; otherwise 0x800 shares it.
 */
public class CollisionFlagsTest {

	@Test
	public void aCopyOwnsItsBuffersOnlyWhenItKeepsAndChangesThem() {
		boolean[] position = {
			CollisionFlags.isAnyWallBlocked(0x801, 0), CollisionFlags.isAnyWallBlocked(0x800, 0),
			CollisionFlags.isBlockedCorner(0x800, 0), CollisionFlags.isAnyWallBlocked(0x001, 0),
			CollisionFlags.isBlockedCorner(0x001, 0), CollisionFlags.isAnyWallBlocked(0x802, 0), CollisionFlags.isAnyWallBlocked(0x804, 0),
		};
		assertArrayEquals(new boolean[] {true, false, true, false, false, true, true}, position);
		boolean[] color = {
			CollisionFlags.isPassable(0x880, 1), CollisionFlags.isPassable(0x900, 1), CollisionFlags.isPassable(0x080, 0),
			CollisionFlags.isPassable(0x808, 0), CollisionFlags.isPassable(0x808, 4), CollisionFlags.isPassable(0xA20, 0),
			CollisionFlags.isPassable(0xA00, 0), CollisionFlags.isTileTaken(0x808, 4),
			CollisionFlags.isPassable(0x1800, 4), CollisionFlags.isPassable(0x2800, 4), CollisionFlags.isPassable(0x8800, 4),
		};
		assertArrayEquals(new boolean[] {true, true, false, true, false, true, false, true, true, true, true}, color);
	}
}
