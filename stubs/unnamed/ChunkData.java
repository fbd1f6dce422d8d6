// Stand-in for the ground of the hardware toolkits (AbstractRenderer2.createTerrain, the OpenGL and
// Direct3D renderers): the heights it is given are kept and read back through TerrainHeightMap;
// no tile geometry, lighting or shadow is built and nothing is drawn, so every tile holds no
// indices, and the shadow footprint queries answer as the software ground does (none).
package unnamed;

public class ChunkData extends StandInGround {
	AbstractRenderer2 renderer;
	short[][] faceIndices;

	ChunkData(AbstractRenderer2 renderer, int offsetX, int offsetZ, int width, int length, int[][] heights, int[][] colors, int tileSize) {
		super(width, length, tileSize, heights);
		this.renderer = renderer;
		this.faceIndices = new short[this.width * this.height][];
	}
}
