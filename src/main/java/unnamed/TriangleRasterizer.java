/*
 * Holds the mask fields only; all behaviour comes from InterpreterOps.
 */
package unnamed;

/**
 * The shadow footprint of a model under the AbstractRenderer2 toolkits: a byte mask and its offset and size in cells.
 */
public class TriangleRasterizer extends InterpreterOps {

	int x;
	int y;
	int height;
	int stride;
	byte[] pixels;
}
