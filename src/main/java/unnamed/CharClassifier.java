/*
 * Stores a location definition, whose defaults are set in the field initializers. It resolves
 * transforms driven by a varbit or varp to another definition through the owning ResourceCache2,
 * looks up typed params by key, and offers a static ASCII alphanumeric test. resolve and
 * needsModel both load children through owner, so owner must be set before either is called.
 */
package unnamed;

/**
 * Definition of a location type (wall, decoration or object) as ResourceCache2.loadModel loads it.
 */
public class CharClassifier {

	static short[] lookupTable = new short[256];
	int id;
	ResourceCache2 owner;
	String[] localNames;
	boolean memberRestricted;
	boolean resetOnLoad;
	int stage;
	boolean ready;
	int[] keys;
	int[][] values;
	short[] shortsA;
	short[] shortsB;
	int sizeX;
	int sizeY;
	int blockType;
	boolean blockFlags;
	boolean walkable;
	/**
	 * decorType, varbitId, varpId, soundId and the menu fields use -1 for none; decorOffset starts
	 * at 64 and scale at 256.
	 */
	int decorType = -1;
	int decorOffset = 64;
	boolean smooth;
	int lightA;
	int lightB;
	boolean clipped;
	boolean occludes;
	boolean disableShadow;
	boolean clipsRoof;
	boolean forceDraw;
	int loopFlag;
	int animationId;
	boolean castsShadow;
	boolean hasTint;
	int tileSize;
	int[] transforms;
	int varbitId = -1;
	int varpId = -1;
	int heightOffset;
	int scaleShift;
	int offsetY;
	/** Upper and lower bound of the ambient sound's random rate; 256 and 256 leave it unchanged, as in ScriptDef. */
	int ambient = 256;
	int scale = 256;
	boolean isHidden;
	int intervalMin;
	int tileX;
	int[] colors;
	boolean dirty;
	/** The ambient sound that ActorState plays for this location, -1 for none; colors holds the random ones. */
	int soundId = -1;
	/**
	 * The default name is fetched from the shared string table each time a definition is created.
	 */
	String displayName = StringTable.instance.getString(891);
	/** Menu option index and colour pairs: option primaryIndex is drawn in primaryColour, and secondaryIndex in secondaryColour. */
	int primaryIndex = -1;
	int primaryColour = -1;
	int secondaryIndex = -1;
	int secondaryColour = -1;
	NodeHashTable2 params;
	/** The map element drawn for this location, -1 for none. */
	int objectId = -1;

	/** The definition this one turns into for the current varbit (or varp) value, or null. */
	final CharClassifier resolve(ValueMapper mapper, int unused) {
		// varbitId wins when both are set; with neither, value stays -1 and the method returns
		// null without reading transforms.
		int value = -1;
		if (varbitId != -1) {
			value = mapper.forward(varbitId, (byte) 24);
		} else if (varpId != -1) {
			value = mapper.inverse(varpId, (byte) 44);
		}
		// An out-of-range value also gives -1; for example value 5 with four transforms returns
		// null instead of throwing.
		int childId = value >= 0 && value < transforms.length ? transforms[value] : -1;
		if (childId == -1) {
			return null;
		}
		return owner.loadModel(childId);
	}

	/**
	 * Without transforms, true when this definition has an ambient sound (its own or random ones);
	 * with them, when one it turns into has. Such a location takes part in the ambient sound list.
	 */
	final boolean needsModel(int unused) {
		if (transforms == null) {
			return soundId != -1 || colors != null;
		}
		// Entries of -1 are skipped, and the first child that has a sound ends the search.
		for (int i = 0; i < transforms.length; i++) {
			if (transforms[i] != -1) {
				CharClassifier child = owner.loadModel(transforms[i]);
				if (child.soundId != -1 || child.colors != null) {
					return true;
				}
			}
		}
		return false;
	}

	/** The int param stored under key, or fallback when there is none. */
	final int getParam(int key, int fallback, byte unused) {
		if (params == null) {
			return fallback;
		}
		// Int and string params share one table, so the key must hold an IntNode here or the cast
		// throws.
		IntNode node = (IntNode) params.find((long) key);
		if (node == null) {
			return fallback;
		}
		return node.value;
	}

	/** The string param stored under key, or fallback when there is none. */
	final String getParam(int key, String fallback, int unused) {
		if (params == null) {
			return fallback;
		}
		// Likewise the node must be a ConstantValue whose value is a String.
		ConstantValue node = (ConstantValue) params.find((long) key);
		if (node == null) {
			return fallback;
		}
		return (String) node.value;
	}

	/** True for the ASCII letters and digits only. */
	static final boolean isAlphanumeric(char c, short unused) {
		// Uses character ranges only, so accented letters and digits from other scripts give
		// false.
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9';
	}
}
