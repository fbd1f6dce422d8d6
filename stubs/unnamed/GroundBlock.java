// Stand-in for one 128-cell block of the fixed-function OpenGL toolkit's ground shadow (TileMap):
// it keeps its dirty flag; nothing is built or drawn.
package unnamed;

public class GroundBlock {
	boolean dirty;

	GroundBlock(GLContext context, TileMap map, GroundMesh ground, int blockX, int blockY, int shift, int cellX, int cellY) {
	}

	final void draw() {
	}

	final void drawIndices(byte[] indices, int count) {
	}
}
