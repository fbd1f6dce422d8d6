// Stand-in for the ground of the fixed-function OpenGL toolkit (GLContext; TileMap and
// ChunkLightMesh hold it as GroundMesh): the heights it is given are kept and read back through
// TerrainHeightMap; no tile geometry, lighting or shadow is built and nothing is drawn, so every
// tile holds no faces and no indices, and the shadow footprint queries answer as the software
// ground does (none).
package unnamed;

public class GroundMesh extends StandInGround {
	int[][][] faceData;
	int[][][] texU;
	int[][][] texV;
	short[][] tileIndices;

	GroundMesh(GLContext context, int offsetX, int offsetZ, int width, int length, int[][] heights, int[][] colors, int tileSize) {
		super(width, length, tileSize, heights);
		this.faceData = new int[this.width][this.height][];
		this.texU = new int[this.width][this.height][];
		this.texV = new int[this.width][this.height][];
		this.tileIndices = new short[this.width * this.height][];
	}
}
