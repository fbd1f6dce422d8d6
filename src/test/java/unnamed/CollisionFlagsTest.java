/*
 * Tests the CollisionFlags predicates against the copy and upload rules of a GL model; each call
 * takes a flag word and a second int, and each boolean array lines up position by position with
 * its expected values. Calls that differ in one bit show which bit decides the result, as 0x801
 * against 0x001 does for keeping against changing. The calls with -1, -1 stand for buffers or
 * arrays that the rules never keep, so even every bit set gives false.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * A GL model copy (MeshModel.copyStateInto) takes its own position buffer when the flags
 * change coordinates (bits 1, 2, 4) and keep buffers (0x800), shares it with 0x800 alone, and
 * has none without 0x800. It takes its own colour buffer with 0x800 and a colour or alpha change
 * (0x80, 0x100), any of the bits 0x1000, 0x2000 and 0x8000, or a normal change (8, 16, or 512
 * with 32) on a model whose attrs have none of the 55 bits; otherwise 0x800 shares it.
 */
public class CollisionFlagsTest {

	@Test
	public void aCopyOwnsItsBuffersOnlyWhenItKeepsAndChangesThem() {
		// isAnyWallBlocked tests owning and isBlockedCorner sharing: 0x801 owns, 0x800 alone
		// shares, 0x001 without 0x800 does neither, and 0x802 and 0x804 own like 0x801.
		boolean[] position = {
			CollisionFlags.isAnyWallBlocked(0x801, 0), CollisionFlags.isAnyWallBlocked(0x800, 0),
			CollisionFlags.isBlockedCorner(0x800, 0), CollisionFlags.isAnyWallBlocked(0x001, 0),
			CollisionFlags.isBlockedCorner(0x001, 0), CollisionFlags.isAnyWallBlocked(0x802, 0), CollisionFlags.isAnyWallBlocked(0x804, 0),
		};
		assertArrayEquals(new boolean[] {true, false, true, false, false, true, true}, position);
		// 0x880 and 0x900 own, but 0x080 lacks 0x800. 0x808 owns with second argument 0 but not
		// with 4, where isTileTaken shows it shares instead. 0xA20 owns but 0xA00, lacking 32,
		// does not; 0x1800, 0x2800 and 0x8800 own even with 4.
		boolean[] color = {
			CollisionFlags.isPassable(0x880, 1), CollisionFlags.isPassable(0x900, 1), CollisionFlags.isPassable(0x080, 0),
			CollisionFlags.isPassable(0x808, 0), CollisionFlags.isPassable(0x808, 4), CollisionFlags.isPassable(0xA20, 0),
			CollisionFlags.isPassable(0xA00, 0), CollisionFlags.isTileTaken(0x808, 4),
			CollisionFlags.isPassable(0x1800, 4), CollisionFlags.isPassable(0x2800, 4), CollisionFlags.isPassable(0x8800, 4),
		};
		assertArrayEquals(new boolean[] {true, true, false, true, false, true, false, true, true, true, true}, color);
	}

	/**
	 * The copy's other GPU sections follow the same own, share or none rule. Its normal
	 * buffer (which a model has only with 0x800 and one of the 55 bits in its attrs) is its own
	 * on a normal change (8), 0x2000 or 0x10000, and shared otherwise; its index buffer is its
	 * own on a triangle change (16) with 0x800 and shared with 0x800 alone; its
	 * texture-coordinate buffer is never its own, and shared with 0x800.
	 */
	@Test
	public void aCopyOwnsItsNormalAndIndexBuffersOnlyWhenThoseChange() {
		// canMoveDiagonal is own, isPartialBlock share: 0x808 with 1 owns but with 0 does not,
		// since no normal buffer exists there; 0x880 with 1 shares; 0x800 with 0 and 0x080 with 1
		// do not share.
		boolean[] normals = {
			CollisionFlags.canMoveDiagonal(0x808, 1), CollisionFlags.canMoveDiagonal(0x2800, 4),
			CollisionFlags.canMoveDiagonal(0x10800, 4), CollisionFlags.canMoveDiagonal(0x808, 0),
			CollisionFlags.canMoveDiagonal(0x880, 1),
			CollisionFlags.isPartialBlock(0x880, 1), CollisionFlags.isPartialBlock(0x800, 0), CollisionFlags.isPartialBlock(0x080, 1),
		};
		assertArrayEquals(new boolean[] {true, true, true, false, false, true, false, false}, normals);
		// isFloorBlocked needs both 16 and 0x800; isCornerWall and isDiagonalWall share on 0x800
		// alone, and 0x7FF, every lower bit set but not 0x800, shares nothing.
		boolean[] indices = {
			CollisionFlags.isFloorBlocked(0x810, 0), CollisionFlags.isFloorBlocked(0x010, 0), CollisionFlags.isFloorBlocked(0x800, 0),
			CollisionFlags.isCornerWall(0x800, 0), CollisionFlags.isCornerWall(0x010, 0),
			CollisionFlags.isNeverBlockedCorner(-1, -1), CollisionFlags.isDiagonalWall(0x800, 0), CollisionFlags.isDiagonalWall(0x7FF, 0),
		};
		assertArrayEquals(new boolean[] {true, false, false, true, false, false, true, false}, indices);
	}

	/**
	 * Once a GL model is uploaded (MeshModel.refreshState) it drops each source array that
	 * its flags will not copy again. Coordinates stay for any of the bits 55; then x (1 or 32),
	 * y (2 or 32) and z (4, 16 or 32) each stay for their own change, for 0x10000 to 0x40000, or
	 * for a position buffer that is rebuilt from all three (a change with 0x800). Normals stay for
	 * a normal change, for 0x10000, for a normal buffer that copies own (0x2000), or, where the
	 * attrs allow no normal buffer, for a colour buffer that copies own, which bakes the lighting
	 * in; face colours for a colour change (0x80, 0x4000) or a colour buffer that copies own (an
	 * alpha change, 0x100, with 0x800), not one they share; face textures for 0x8000 or 0x800;
	 * face groups for a colour or alpha change, vertex groups for 32, billboard groups for 0x400;
	 * texture coordinates never.
	 */
	@Test
	public void uploadKeepsWhatLaterCopiesRead() {
		// isWallWest covers the coordinate bits, where 0x010 keeps and 0x808 does not;
		// canMoveSouthward, canWalkThrough and canMoveEast are x, y and z. Each keeps for its own
		// change bit, one of 0x10000 to 0x40000, or a change with 0x800, and 0x002 keeps y but not
		// x or z.
		boolean[] vertices = {
			CollisionFlags.isWallWest(0x010, 0), CollisionFlags.isWallWest(0x808, 0),
			CollisionFlags.canMoveSouthward(0x001, 0), CollisionFlags.canMoveSouthward(0x002, 0),
			CollisionFlags.canMoveSouthward(0x802, 0), CollisionFlags.canMoveSouthward(0x40000, 0),
			CollisionFlags.canWalkThrough(0x002, 0), CollisionFlags.canWalkThrough(0x001, 0),
			CollisionFlags.canWalkThrough(0x804, 0), CollisionFlags.canWalkThrough(0x20000, 0),
			CollisionFlags.canMoveEast(0x010, 0), CollisionFlags.canMoveEast(0x002, 0),
			CollisionFlags.canMoveEast(0x801, 0), CollisionFlags.canMoveEast(0x10000, 0),
		};
		assertArrayEquals(new boolean[] {true, false, true, false, true, true, true, false, true, true, true, false, true, true}, vertices);
		// canWalkDiagonally keeps normals for 8, 0x10000 or 0x2800, and for 0x880 only with 0,
		// where the colour buffer owns them; with 1, 0x880 does not keep them.
		boolean[] normals = {
			CollisionFlags.canWalkDiagonally(0x008, 1), CollisionFlags.canWalkDiagonally(0x10000, 1),
			CollisionFlags.canWalkDiagonally(0x2800, 1), CollisionFlags.canWalkDiagonally(0x880, 0),
			CollisionFlags.canWalkDiagonally(0x880, 1), CollisionFlags.canWalkDiagonally(0x800, 0),
		};
		assertArrayEquals(new boolean[] {true, true, true, true, false, false}, normals);
		// canMoveWest keeps face colours for 0x080, 0x4000 or 0x900 with 1, not for 0x800 alone.
		// canMoveNorthward keeps textures for 0x8000 or 0x800. isDoorway, isDoorOpen and
		// isSouthWall cover face, vertex and billboard groups.
		boolean[] faces = {
			CollisionFlags.canMoveWest(0x080, 0), CollisionFlags.canMoveWest(0x4000, 0),
			CollisionFlags.canMoveWest(0x900, 1), CollisionFlags.canMoveWest(0x800, 1),
			CollisionFlags.canMoveNorthward(0x8000, 0), CollisionFlags.canMoveNorthward(0x800, 1),
			CollisionFlags.canMoveNorthward(0x080, 0),
			CollisionFlags.isDoorway(0x080, 0), CollisionFlags.isDoorway(0x100, 0), CollisionFlags.isDoorway(0x200, 0),
			CollisionFlags.isDoorOpen(0x020, 0), CollisionFlags.isDoorOpen(0x001, 0),
			CollisionFlags.isSouthWall(0x400, 0), CollisionFlags.isSouthWall(0x200, 0),
			CollisionFlags.isUnblockable(-1, -1),
		};
		assertArrayEquals(new boolean[] {true, true, true, false, true, true, false, true, true, false, true, false, true, false, false}, faces);
	}
}
