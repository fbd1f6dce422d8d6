/*
 * Holds one shared static ModelLoader3 that other classes set and read.
 */
package unnamed;

/**
 * The equipment slot layout that players' appearance and per-part turning are sized by.
 */
public class SkinTable {
	static ModelLoader3 current;
}
