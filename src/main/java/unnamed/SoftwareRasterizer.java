package unnamed;

/**
 * A shadow footprint rasterized into a byte mask: its offset from the owner's tile and its size in cells.
 */
public class SoftwareRasterizer extends InterpreterOps {

	int x;
	int y;
	int width;
	int height;
	byte[] pixels;
}
