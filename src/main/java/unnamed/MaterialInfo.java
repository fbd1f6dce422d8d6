/*
 * A plain record of material fields with no methods; every field keeps its Java default until
 * EntryTable or another writer sets it.
 */
package unnamed;

/**
 * One texture material as EntryTable decodes it from the material archive.
 */
public class MaterialInfo {
	int id;
	boolean hasData;
	boolean small;
	int size;
	/**
	 * Nothing in this class ties the length of keys to that of keyFlags.
	 */
	int[] keys;
	byte[] keyFlags;
	byte lowNibble;
	byte highNibble;
	boolean enabled;
	byte mode;
	byte modeValue;
	byte scrollSpeedX;
	byte scrollSpeedY;
	byte rangeA;
	byte rangeB;
	int rangeC;
	byte rangeD;
	byte rangeE;
	boolean flagZ;
	boolean flagL;
	byte rangeW;
	byte rangeV;
	short averageColor;
	// The fields below are read by the renderers; nothing in the tree writes them yet.
	boolean skipInLowDetail;
	boolean invisible;
	boolean hidden;
	boolean untextured;
	boolean highQuality;
	byte sortPrimary;
	byte sortSecondary;
	byte colorBlend;
	byte brightness;
	byte kind;
	byte textureType;
	int type;
	int flags;
	byte hasTexture;
	byte hasShadow;
	byte wrapping;
	byte wrapU;
	byte wrapV;
}
