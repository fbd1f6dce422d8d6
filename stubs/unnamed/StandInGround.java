// Stand-in base of the hardware toolkits' grounds that the tree does not hold (ChunkData,
// GroundMesh): the heights it is given are kept and read back through TerrainHeightMap; no tile
// geometry, lighting or shadow is built and nothing is drawn, so the shadow footprint queries
// answer as the software ground does (none).
package unnamed;

abstract class StandInGround extends TerrainHeightMap {

	StandInGround(int width, int length, int tileSize, int[][] heights) {
		super(width, length, tileSize, heights);
	}

	@Override
	public final void av(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
	}

	@Override
	public final void raiseShade(int x, int y, int z) {
	}

	@Override
	public final void renderVertices(int x, int y, int[] xs, int[] ys, int[] zs, int[] us, int[] vs, int[] ws, int[] cs, int[] ls, IntBounds buffer, boolean useBuffer) {
	}

	@Override
	public final void renderFaces(int x, int y, int[] faceA, int[] faceB, int[] faceC, int[] faceD, int[] faceE, int[] faceF, int[] faceG, int[] faceH, int[] faceI, int[] faceJ, int[] faceK, IntBounds buffer, boolean useBuffer) {
	}

	@Override
	public final void markVisible(int x, int y, int z, boolean[][] mask, boolean invert, int radius) {
	}

	@Override
	public final void markRegion(int lx, int ly, int lz, int hx, int hy, int hz, int level, boolean[][] mask) {
	}

	@Override
	public final InterpreterOps w(int x, int y, InterpreterOps tile) {
		return null;
	}

	@Override
	public final void UA(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
	}

	@Override
	public final void NA(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
	}

	@Override
	public final void applyColors(BaseSprite sprite, int[] palette) {
	}

	@Override
	public final void ad(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
	}

	@Override
	public final void releaseShading() {
	}

	@Override
	public final void h() {
	}

	@Override
	public final InterpreterOps ax(int x, int y, InterpreterOps tile) {
		return null;
	}

	@Override
	public final InterpreterOps l(int x, int y, InterpreterOps tile) {
		return null;
	}

	@Override
	public final boolean drawTileE(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
		return false;
	}

	@Override
	public final InterpreterOps aa(int x, int y, InterpreterOps tile) {
		return null;
	}

	@Override
	public final void ak(InterpreterOps tile, int x, int y, int w, int d, boolean flip) {
	}

	@Override
	public final void at(int x, int y, int z) {
	}
}
