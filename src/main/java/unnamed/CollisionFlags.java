/*
 * Static predicates over an int collision bitmask: each ANDs flags with a fixed mask or combines
 * other predicates. Only isPartialBlock, isPassable and canWalkDiagonally read otherFlags
 * directly, each testing it against mask 55. The constructor throws, so the class is used only
 * through its static methods. Several predicates test the same 0x800 bit, and isNeverBlocked
 * always returns false, which makes isUnblockable and isNeverBlockedCorner always false as well.
 */
package unnamed;

public class CollisionFlags {
	CollisionFlags() {
		throw new Error();
	}

	static final boolean isWallNorth(int flags, int otherFlags) {
		return (flags & 33) != 0;
	}

	static final boolean isWallEast(int flags, int otherFlags) {
		return (flags & 34) != 0;
	}

	static final boolean isWallSouth(int flags, int otherFlags) {
		// Any overlap with the mask is enough: flags 4 gives true, while flags 1 gives false
		// because 1 & 52 is 0.
		return (flags & 52) != 0;
	}

	static final boolean isWallWest(int flags, int otherFlags) {
		return (flags & 55) != 0;
	}
	
	static final boolean isFloorBlocked(int flags, int otherFlags) {
		// Uses non-short-circuit &, so both helpers always run; the result is true only when the
		// 16 bit and the 0x800 bit are both set.
		return isLowWall(flags, otherFlags) & isCornerWall(flags, otherFlags);
	}
	
	static final boolean isBridgeOrRoof(int flags, int otherFlags) {
		return (flags & 0x84080) != 0;
	}
	
	static final boolean isStepOverable(int flags, int otherFlags) {
		// True only when no 0x60000 bit and no 16 bit is set, and isPassable and isFloorBlocked
		// are both false.
		return !((flags & 0x60000) != 0 | isLowWall(flags, otherFlags)) && !isPassable(flags, otherFlags) && !isFloorBlocked(flags, otherFlags);
	}
	
	static final boolean isNeverBlocked(int flags, int otherFlags) {
		return false;
	}
	
	static final boolean isBridgeTile(int flags, int otherFlags) {
		return (flags & 0x8000) != 0;
	}
	
	static final boolean isNonWalkable(int flags, int otherFlags) {
		return (flags & 0xc580) != 0;
	}
	
	static final boolean isObjectBlocked(int flags, int otherFlags) {
		return !((flags & 0x40000) != 0 | isObjectPresent(flags, otherFlags)) && !isPassable(flags, otherFlags);
	}
	
	static final boolean isFloorCover(int flags, int otherFlags) {
		return (flags & 0x10000) != 0;
	}
	
	static final boolean isDiagonalWall(int flags, int otherFlags) {
		return (flags & 0x800) != 0;
	}
	
	static final boolean isCornerWall(int flags, int otherFlags) {
		return (flags & 0x800) != 0;
	}
	
	static final boolean isAnyWallBlocked(int flags, int otherFlags) {
		return (isWallNorth(flags, otherFlags) | isWallEast(flags, otherFlags) | isWallSouth(flags, otherFlags)) & isBlockedCorner(flags, otherFlags);
	}
	
	static final boolean isTileTaken(int flags, int otherFlags) {
		return (flags & 0x800) != 0;
	}
	
	static final boolean isDoorOpen(int flags, int otherFlags) {
		return (flags & 32) != 0;
	}
	
	static final boolean canWalkThrough(int flags, int otherFlags) {
		// Parses as ((mask test | isWallEast) || isAnyWallBlocked). canMoveSouthward and
		// canMoveEast have the same shape with a different wall predicate.
		return (flags & 0x70000) != 0 | isWallEast(flags, otherFlags) || isAnyWallBlocked(flags, otherFlags);
	}
	
	static final boolean canWalkDiagonally(int flags, int otherFlags) {
		return (flags & 0x10000) != 0 | isFullBlock(flags, otherFlags) || canMoveDiagonal(flags, otherFlags) || (otherFlags & 55) == 0 && isPassable(flags, otherFlags);
	}
	
	static final boolean isUnblockable(int flags, int otherFlags) {
		return isNeverBlocked(flags, otherFlags) || isNeverBlockedCorner(flags, otherFlags);
	}
	
	static final boolean isDoorway(int flags, int otherFlags) {
		return (flags & 0x180) != 0;
	}
	
	static final boolean canMoveDiagonal(int flags, int otherFlags) {
		return ((flags & 0x2000) != 0 | isFullBlock(flags, otherFlags) | isFloorCover(flags, otherFlags)) & isPartialBlock(flags, otherFlags);
	}
	
	static final boolean isSouthWall(int flags, int otherFlags) {
		return (flags & 0x400) != 0;
	}
	
	static final boolean canMoveNorthward(int flags, int otherFlags) {
		return (flags & 0x800) != 0 | isBridgeTile(flags, otherFlags) || isPassable(flags, otherFlags);
	}
	
	static final boolean isObjectPresent(int flags, int otherFlags) {
		return (flags & 0x100100) != 0;
	}
	
	static final boolean isLowWall(int flags, int otherFlags) {
		return (flags & 16) != 0;
	}
	
	static final boolean canMoveSouthward(int flags, int otherFlags) {
		return (flags & 0x70000) != 0 | isWallNorth(flags, otherFlags) || isAnyWallBlocked(flags, otherFlags);
	}
	
	static final boolean isPassable(int flags, int otherFlags) {
		// Returns false unless the 0x800 bit is set. Then it is true if any 0xb000, bridge/roof or
		// object bit is set, or if otherFlags shares no bit with 55 and isFullBlock or
		// isFloorCover holds.
		return !isTileTaken(flags, otherFlags) ? false : ((flags & 0xb000) != 0 | isBridgeOrRoof(flags, otherFlags) | isObjectPresent(flags, otherFlags)) | ((otherFlags & 55) == 0 & (isFullBlock(flags, otherFlags) | isFloorCover(flags, otherFlags)));
	}
	
	static final boolean isBlockedCorner(int flags, int otherFlags) {
		return (flags & 0x800) != 0;
	}
	
	static final boolean canMoveWest(int flags, int otherFlags) {
		return isBridgeOrRoof(flags, otherFlags) || isPassable(flags, otherFlags);
	}
	
	static final boolean canMoveEast(int flags, int otherFlags) {
		return (flags & 0x70000) != 0 | isWallSouth(flags, otherFlags) || isAnyWallBlocked(flags, otherFlags);
	}
	
	static final boolean isFullBlock(int flags, int otherFlags) {
		// Needs both the 512 and 32 bits, or either bit of 24: flags 544 gives true, but flags 512
		// alone gives false because 512 & 544 is not 544.
		return (flags & 544) == 544 | (flags & 24) != 0;
	}
	
	static final boolean isPartialBlock(int flags, int otherFlags) {
		return (flags & 0x800) != 0 && (otherFlags & 55) != 0;
	}
	
	static final boolean isNeverBlockedCorner(int flags, int otherFlags) {
		return isNeverBlocked(flags, otherFlags) & isDiagonalWall(flags, otherFlags);
	}
}
