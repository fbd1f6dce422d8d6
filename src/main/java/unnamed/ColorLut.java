/*
 * A static array reference, null until initPalette assigns it.
 */
package unnamed;

/** Holds the shared 65536-entry HSL to RGB table that RecordStore.initPalette builds and SoftwareShutdown.end frees. */
public class ColorLut {
	static int[] palette;
}
