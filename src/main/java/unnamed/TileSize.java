/*
 * A fixed set of tile size kinds, each with a type id, a slot below 16, a count and a Flags
 * layout; scaledSize is the count times the layout's width. The instances are built once in the
 * static block, and fromId maps slots 0–6 back to instances.
 */
package unnamed;

public class TileSize {

	static TileSize typeNinth;
	public static TileSize typeFirst;
	public static TileSize typeSecond;
	public static TileSize typeSixth;
	public static TileSize typeFourth;
	public static TileSize typeFifth;
	public static TileSize typeThird;
	static TileSize typeSeventh;
	static TileSize typeTenth;
	public int typeId;
	Flags layout;
	static TileSize typeEleventh;
	int slot;
	/**
	 * Matches the constructor's limit of slots below 16.
	 */
	static int maxSlots = 16;
	static int sizeMask;
	public static TileSize typeNone = new TileSize(0, 0, 3, Flags.FLOAT_MAT);
	public int scaledSize;
	int multiplier;
	static TileSize typeEighth;

	static {
		typeFirst = new TileSize(11, 1, 3, Flags.FLOAT_MAT);
		typeSecond = new TileSize(3, 2, 4, Flags.BYTE);
		typeThird = new TileSize(9, 3, 1, Flags.FLOAT_MAT);
		typeFourth = new TileSize(10, 4, 2, Flags.FLOAT_MAT);
		typeFifth = new TileSize(5, 5, 3, Flags.FLOAT_MAT);
		typeSixth = new TileSize(8, 6, 4, Flags.FLOAT_MAT);
		typeSeventh = new TileSize(6, 7, 4, Flags.FLOAT_MAT);
		typeEighth = new TileSize(1, 8, 4, Flags.FLOAT_MAT);
		typeNinth = new TileSize(4, 9, 4, Flags.FLOAT_MAT);
		typeTenth = new TileSize(7, 10, 3, Flags.FLOAT_MAT);
		typeEleventh = new TileSize(2, 11, 3, Flags.FLOAT_MAT);
		sizeMask = AnimationSet2.ilog(16, 1046709218);
	}

	/**
	 * The fields are assigned before the slot check, and a slot of 16 or more throws. typeSecond,
	 * for example, gets scaledSize 4 times Flags.BYTE's width.
	 */
	TileSize(int id, int slotIndex, int count, Flags flags) {
		typeId = id;
		slot = slotIndex;
		multiplier = count;
		layout = flags;
		scaledSize = count * flags.width;

		if (slotIndex >= 16) {
			throw new RuntimeException();
		}
	}

	final static TileSize fromId(int id) {
		// The argument matches the slot field, not typeId: fromId(2) returns typeSecond, whose
		// typeId is 3. Values 7 and up, and negative values, return null even though slots 7–11
		// exist.
		switch (id) {
		case 0:
			return typeNone;
		case 1:
			return typeFirst;
		case 2:
			return typeSecond;
		case 3:
			return typeThird;
		case 4:
			return typeFourth;
		case 5:
			return typeFifth;
		case 6:
			return typeSixth;
		default:
			return null;
		}
	}
}
