/*
 * Static bit tests over an int flags word and, in some methods, a second int mask. Most methods
 * are built from the one-bit and mask helpers, and none keep state. The single-mask helpers ignore
 * their second argument but still take it, so every predicate has the same signature. Bitwise |
 * and & evaluate both sides; since no helper has side effects, this changes nothing but cost.
 */
package unnamed;

public class AccessFlags {

	/**
	 * Throwing from the constructor keeps the class from being instantiated, so it is used only
	 * through its static methods.
	 */
	AccessFlags() {
		throw new Error();
	}

	/**
	 * isSpecialVisible returns false unless bit 0x800 is set, so the result equals whether a has
	 * 0x800 or 0x8000, and b never changes it; a = 0x8000 gives true and a = 0x2000 gives false.
	 */
	static final boolean isExempt(int a, int b) {
		if (!((a & 0x800) != 0 | hasBit8000(a, b))
				&& !isSpecialVisible(a, b))
			return false;
		return true;
	}

	static final boolean hasBit800Only(int a, int b) {
		return (a & 0x800) != 0;
	}

	static final boolean hasMask34(int flags, int dummy1) {
		return (flags & 0x34) != 0;
	}

	static final boolean isFlagged800(int flags, int dummy1) {
		return (flags & 0x800) != 0;
	}

	static final boolean hasMask84080(int flags, int dummy1) {
		return (flags & 0x84080) != 0;
	}

	/**
	 * Always false, so combinesNeverAndBit800 and isNeverEither are always false as well.
	 */
	static final boolean alwaysFalse(int flags, int dummy1) {
		return false;
	}

	static final boolean hasBit8000(int flags, int dummy1) {
		return (flags & 0x8000) != 0;
	}

	static final boolean hasBit800AndMask37(int flags, int mask) {
		return (flags & 0x800) != 0 && (mask & 0x37) != 0;
	}

	static final boolean hasBit800Only2(int flags, int dummy1) {
		return (flags & 0x800) != 0;
	}

	/**
	 * The masks 0x21, 0x22 and 0x34 together cover 0x37, so this is true when flags has bit 0x800
	 * and any 0x37 bit; flags 0x801 gives true, 0x001 gives false.
	 */
	static final boolean hasAnyCombinedFlag(int flags, int mask) {
		return (hasMask21(flags, mask) | hasMask22(flags, mask) | hasMask34(flags, mask))
				& hasBit800Test(flags, mask);
	}

	static final boolean isCombinedPredicate(int a, int b) {
		return hasBit800AndMask37(a, b)
				& ((((a & 0x2000) != 0 | hasMask220Or18(a, b)) | hasBit10000(a, b)));
	}

	/**
	 * Bit 0x800 is required first. Any of 0x9000, 0x84080 or 0x100 then wins outright; otherwise
	 * the mask must share no bit with 0x37. For example, flags 0x2800 with mask 0 gives true, and
	 * with mask 0x4 gives false.
	 */
	static final boolean isSpecialVisible(int flags, int mask) {
		if (!hasBit800Only2(flags, mask))
			return false;
		if ((flags & 0x9000) != 0 | hasMask84080(flags, mask)
				| hasBit100(flags, mask))
			return true;
		return (mask & 0x37) == 0 & ((flags & 0x2000) != 0
				| hasMask220Or18(flags, mask) | hasBit10000(flags, mask));
	}

	static final boolean combinesNeverAndBit800(int flags, int mask) {
		return alwaysFalse(flags, mask) & hasBit800Only(flags, mask);
	}

	static final boolean hasBit10AndBit800(int flags, int mask) {
		return hasBit10(flags, mask) & isFlagged800(flags, mask);
	}

	static final boolean hasMask70000OrMask21(int flags, int mask) {
		return (flags & 0x70000) != 0 || hasMask21(flags, mask)
				|| hasAnyCombinedFlag(flags, mask);
	}

	static final boolean hasMask220Or18(int flags, int dummy1) {
		// 544 is 0x220, so the first test needs both 0x20 and 0x200 set; 0x20 alone fails it,
		// while 0x8 alone passes the second test.
		return (flags & 0x220) == 544 | (flags & 0x18) != 0;
	}

	static final boolean hasMask70000OrMask34(int flags, int mask) {
		return (flags & 0x70000) != 0 || hasMask34(flags, mask)
				|| hasAnyCombinedFlag(flags, mask);
	}

	static final boolean isMaskedOrCombined(int flags, int mask) {
		// A mask with any 0x37 bit routes to isCombinedPredicate, and any other mask to
		// isSpecialVisible; bit 0x10000 or hasMask220Or18 then makes the result true either way.
		boolean maskOrCombined = ((mask & 0x37) != 0
				? isCombinedPredicate(flags, mask) : isSpecialVisible(flags, mask));
		return ((flags & 0x10000) != 0 | hasMask220Or18(flags, mask)
				| maskOrCombined);
	}

	static final boolean hasMask40000OrVisible(int flags, int mask) {
		if (!((flags & 0x40000) != 0 | hasBit100(flags, mask))
				&& !isSpecialVisible(flags, mask))
			return false;
		return true;
	}

	static final boolean isNeverEither(int flags, int mask) {
		if (!alwaysFalse(flags, mask) && !combinesNeverAndBit800(flags, mask))
			return false;
		return true;
	}

	static final boolean hasBit20(int flags, int dummy1) {
		return (flags & 0x20) != 0;
	}

	static final boolean hasBit400(int flags, int dummy1) {
		return (flags & 0x400) != 0;
	}

	static final boolean hasMask60000OrBit10(int flags, int mask) {
		// The last clause also needs bit 0x10, so it can only be true when the middle test already
		// is.
		return (((flags & 0x60000) != 0 | hasBit10(flags, mask)) || hasBit10AndBit800(flags, mask));
	}

	static final boolean hasMask180(int flags, int dummy1) {
		return (flags & 0x180) != 0;
	}

	static final boolean hasMask37(int flags, int dummy1) {
		return (flags & 0x37) != 0;
	}

	static final boolean hasMask70000OrMask22(int flags, int mask) {
		return (flags & 0x70000) != 0 || hasMask22(flags, mask)
				|| hasAnyCombinedFlag(flags, mask);
	}

	static final boolean hasMaskC580(int flags, int dummy1) {
		return (flags & 0xc580) != 0;
	}

	static final boolean hasBit100(int flags, int mask) {
		return (flags & 0x100) != 0;
	}

	static final boolean hasMask21(int flags, int dummy1) {
		return (flags & 0x21) != 0;
	}

	static final boolean hasMask22(int flags, int dummy1) {
		return (flags & 0x22) != 0;
	}

	static final boolean hasBit800Test(int flags, int dummy1) {
		return (flags & 0x800) != 0;
	}

	static final boolean hasMask84080OrVisible(int flags, int mask) {
		if (!hasMask84080(flags, mask) && !isSpecialVisible(flags, mask))
			return false;
		return true;
	}

	static final boolean hasBit10000(int flags, int dummy1) {
		return (flags & 0x10000) != 0;
	}

	static final boolean hasBit10(int flags, int dummy1) {
		return (flags & 0x10) != 0;
	}
}
