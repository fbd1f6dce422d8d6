/*
 * Builds per-tile terrain geometry from face or vertex data, then projects and rasterizes it in 3D
 * or draws it as a flat top-down map. The light at each grid corner is brightness minus shade. The
 * constructor derives brightness from slopes, and raiseShade and at can only raise shade.
 * renderFaces and renderVertices read both arrays while building, so releaseShading or h, which
 * drop them, must come after all building. renderFaces fills flatTiles and overlayTiles;
 * renderVertices fills shadedMeshes when flags bit 32 is clear, otherwise quadTiles with
 * triMeshes. markVisible loads the view matrix into the projection fields and calls renderTile per
 * visible cell, while markRegion draws the map view.
 */
package unnamed;

public class TerrainRenderer extends TerrainHeightMap {
	/**
	 * Supplies the calling thread's RasterLayer, the view matrix read by markVisible, material
	 * lookups through owner, the depth-test switch, and the light direction and alpha used by the
	 * constructor.
	 */
	SoftwareRaster scene;
	/**
	 * viewZ, tiltZ, sideZ and offsetY form the row whose result (w) divides every projected
	 * coordinate. The viewX, tiltX, sideX and offsetX row gives the depth value, and a tile is
	 * dropped when that value falls below minus w.
	 */
	float viewZ;
	float tiltZ;
	static boolean tracing = false;
	static int lodBias = 4;
	static int detailLevel = 1;
	static boolean useLighting = true;
	/**
	 * Face-built tiles indexed [x][z] and allocated together with overlayTiles on the first
	 * renderFaces call. renderFaceTile and drawVisibleTiles fall back to the overlayTiles cell
	 * only when the flatTiles cell is null.
	 */
	FlatTile[][] flatTiles;
	/**
	 * Bit 32 clear makes renderVertices build ShadedMesh cells, and bit 32 set makes it build
	 * QuadTile/TriMesh cells. Bit 8 lets hasOverlayFlag return true.
	 */
	int flags;
	/**
	 * Vertex-built two-triangle tiles. When a cell is null, renderQuadTile and drawVisibleTilesAlt
	 * use the triMeshes cell at the same position.
	 */
	QuadTile[][] quadTiles;
	TriMesh[][] triMeshes;
	OverlayTile[][] overlayTiles;
	static int shadowColor = -1694498816;
	/**
	 * lightX, lightTiltX, lightSideX and originX give the screen-x numerator, and lightY,
	 * lightTiltY, lightSideY and originY give the screen-y numerator. Each numerator is divided by
	 * w and scaled by the Monitor's half size around its centre.
	 */
	float lightY;
	float viewX;
	float lightX;
	float lightTiltX;
	float lightTiltY;
	float tiltX;
	static int unitScale = 64;
	float lightSideX;
	float lightSideY;
	float sideX;
	float sideZ;
	float originX;
	float originY;
	float offsetX;
	float offsetY;
	/**
	 * Per-corner light, (sizeX + 1) by (sizeZ + 1), set once by the constructor. A corner's light
	 * is this value minus shade at the same position.
	 */
	byte[][] brightness;
	byte[][] shade;
	static boolean useFog = true;
	/**
	 * Vertex-built meshes drawn by renderTexturedTile, and drawn on the map only when quadTiles is
	 * null.
	 */
	ShadedMesh[][] shadedMeshes;
	static int spanShift = 2;

	/**
	 * Does nothing.
	 */
	@Override
	public final void av(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {}

	/**
	 * Keeps the larger of the stored and the new shade, so repeated calls in any order leave the
	 * maximum. Example: with 10 stored, val 4 leaves 10, while val 20 stores 20 and lowers that
	 * corner's light by 10 more.
	 */
	@Override
	public final void raiseShade(int lx, int lz, int val) {
		if (shade[lx][lz] < val) shade[lx][lz] = (byte) val;
	}

	/**
	 * Builds the face-based tile for cell (tx, tz): a FlatTile when the geometry is a plain
	 * two-face tile, otherwise an OverlayTile holding every vertex and each drawable face. faceX
	 * and faceZ are vertex offsets within the tile and faceY holds optional height offsets.
	 * faceIndices1..3 are each face's vertex indices, faceColors and faceTextures are two colour
	 * sources per face, faceShading is a material id per face (-1 for none) and faceTextureIds is
	 * a per-face tint. Corners tx + 1 and tz + 1 of brightness and shade are read.
	 */
	@Override
	public final void renderFaces(int tx, int tz, int[] faceX, int[] faceY, int[] faceZ, int[] faceLabels, int[] faceIndices1, int[] faceIndices2, int[] faceIndices3, int[] faceColors, int[] faceTextures, int[] faceShading, int[] faceTextureIds, IntBounds modelInfo, boolean flag) {
		// The first call allocates both face grids. Once renderVertices has built quad or shaded
		// grids, face tiles are refused with IllegalStateException.
		if (flatTiles == null) {
			flatTiles = new FlatTile[this.height][this.width];
			overlayTiles = new OverlayTile[this.height][this.width];
		} else if (quadTiles != null || shadedMeshes != null) throw new IllegalStateException();
		// The flat shortcut needs exactly two faces that share a colour or share a material other
		// than -1, and the vertex that faceIndices1[1] points to must sit on a tile corner.
		// Example with tileSize 128: a vertex at (128, 0) passes, and one at (64, 0) turns the
		// shortcut off.
		boolean fast = false;
		if (faceColors.length == 2 && faceIndices1.length == 2) {
			if (faceColors[0] == faceColors[1] || faceShading[0] != -1 && faceShading[0] == faceShading[1]) {
				fast = true;
				for (int a = 1; a < 2; ++a) {
					int fx = faceX[faceIndices1[a]];
					int fz = faceZ[faceIndices1[a]];
					if (fx != 0 && fx != this.tileSize || fz != 0 && fz != this.tileSize) {
						fast = false;
						break;
					}
				}
			}
		}
		if (fast) {
			// Nothing is stored when the first face has neither a colour nor a texture colour, so
			// the cell keeps whatever it held.
			if (faceColors[0] >= 0 || faceTextures != null && faceTextures[0] >= 0) {
				FlatTile flat = new FlatTile();
				int tex = faceColors[0];
				int shade = faceShading[0];
				if (faceTextures != null) {
					// color is the texture colour shaded by the light of corner (tx, tz) alone.
					// Flag 2 is set when faceColors[0] is -1; renderFaceTile then skips the tile,
					// while the top-down map still draws it from color.
					flat.color = ColorMath.shadeColor(MapObjectDef.packHsl(faceTextures[0], 0), this.brightness[tx][tz] - this.shade[tx][tz], -952106382);
					if (tex == -1) flat.flags |= 2;
				}
				// Flag 1 marks all four corner heights as equal, so renderFaceTile projects every
				// corner with the single height of (tx, tz).
				if (this.heights[tx][tz] == this.heights[tx + 1][tz] && this.heights[tx][tz] == this.heights[tx + 1][tz + 1] && this.heights[tx][tz] == this.heights[tx][tz + 1]) flat.flags |= 1;
				MaterialInfo mat = null;
				// A material is looked up only for an id other than -1.
				if (shade != -1) mat = this.scene.owner.lookup(shade, 2110054256);
				// With a visible material, the corners keep raw light levels and textureId is set,
				// and renderFaceTile later turns each level into a colour through hslToRgb. Flag 4
				// decides which cullMask bit hides the tile: bit 1 hides flagged tiles and bit 2
				// hides the rest.
				if (mat != null && (flat.flags & 2) == 0 && !mat.hidden) {
					flat.cornerA = (short) (this.brightness[tx][tz] - this.shade[tx][tz]);
					flat.cornerB = (short) (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]);
					flat.cornerC = (short) (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]);
					flat.cornerD = (short) (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]);
					flat.textureId = (short) shade;
					if (this.hasOverlayFlag(mat.type) || mat.hasTexture != 0 || mat.hasShadow != 0) flat.flags |= 4;
				} else {
					tex = MapObjectDef.packHsl(tex, 0);
					flat.cornerA = (short) ColorMath.shadeColor(tex, this.brightness[tx][tz] - this.shade[tx][tz], -952106382);
					flat.cornerB = (short) ColorMath.shadeColor(tex, this.brightness[tx + 1][tz] - this.shade[tx + 1][tz], -952106382);
					flat.cornerC = (short) ColorMath.shadeColor(tex, this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1], -952106382);
					flat.cornerD = (short) ColorMath.shadeColor(tex, this.brightness[tx][tz + 1] - this.shade[tx][tz + 1], -952106382);
					flat.textureId = -1;
				}
				this.flatTiles[tx][tz] = flat;
			}
		} else {
			// General path: every input vertex is kept, and only faces with a colour or a texture
			// colour are stored.
			short numVertices = (short) faceX.length;
			short numFaces = (short) faceColors.length;
			OverlayTile overlay = new OverlayTile();
			overlay.vertexCount = numVertices;
			overlay.vertexLight = new short[numVertices];
			overlay.vertexOffsetX = new short[numVertices];
			overlay.vertexHeight = new short[numVertices];
			overlay.vertexOffsetZ = new short[numVertices];
			for (int n = 0; n < numVertices; ++n) {
				int vx = faceX[n];
				int vz = faceZ[n];
				int lightLevel;
				// A vertex on a corner takes that corner's light; any other vertex blends the four
				// corners bilinearly. The shift by tileShift * 2 divides by tileSize squared when
				// tileSize is 1 << tileShift. Example with tileSize 128 and tileShift 7, NW and SW
				// 100, NE and SE 60, and a vertex at (64, 0): both rows give 100*64 + 60*64 =
				// 10240, and (10240*128 + 10240*0) >> 14 = 80.
				if (vx == 0 && vz == 0) lightLevel = this.brightness[tx][tz] - this.shade[tx][tz];
				else if (vx == 0 && vz == this.tileSize) lightLevel = this.brightness[tx][tz + 1] - this.shade[tx][tz + 1];
				else if (vx == this.tileSize && vz == this.tileSize) lightLevel = this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1];
				else if (vx == this.tileSize && vz == 0) lightLevel = this.brightness[tx + 1][tz] - this.shade[tx + 1][tz];
				else {
					int bx00z0 = (this.brightness[tx][tz] - this.shade[tx][tz]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]) * vx;
					int bx01z1 = (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]) * vx;
					lightLevel = (bx00z0 * (this.tileSize - vz) + bx01z1 * vz >> this.tileShift * 2);
				}
				// World position of the vertex, used only to sample the terrain height under it.
				int px = tx << this.tileShift;
				int pz = tz << this.tileShift;
				px += vx;
				pz += vz;
				overlay.vertexOffsetX[n] = (short) vx;
				overlay.vertexOffsetZ[n] = (short) vz;
				// Height is the sampled terrain height plus the optional per-vertex offset from
				// faceY.
				overlay.vertexHeight[n] = (short) (this.sampleHeight(px, pz, -1429601116) + (faceY != null ? faceY[n] : 0));
				overlay.vertexLight[n] = (short) lightLevel;
				// Light is floored at 2, so a shade above brightness also ends up as 2.
				if (overlay.vertexLight[n] < 2) overlay.vertexLight[n] = 2;
			}
			// The first pass counts drawable faces to size the arrays, and notes whether any face
			// has a visible material so the tertiary arrays are needed. Every face whose material
			// id is not -1 is looked up here, drawable or not. A visible material with an overlay
			// type, a texture or a shadow sets flag 4 on the tile.
			boolean needHiddenTest = false;
			int polyCount = 0;
			for (int n = 0; n < numFaces; ++n) {
				if (faceColors[n] >= 0 || faceTextures != null && faceTextures[n] >= 0) ++polyCount;
				int mi = faceShading[n];
				if (mi != -1) {
					MaterialInfo material = this.scene.owner.lookup(mi, 416661720);
					if (!material.hidden) {
						needHiddenTest = true;
						if (this.hasOverlayFlag(material.type) || material.hasTexture != 0 || material.hasShadow != 0) overlay.flags |= 4;
					}
				}
			}
			// The arrays hold only drawable faces and faceCount is the write cursor, so a stored
			// face can sit at a lower position than its input index when earlier faces were
			// skipped. textureB exists only when faceTextures was given.
			overlay.textureA = new int[polyCount];
			if (faceTextures != null) overlay.textureB = new int[polyCount];
			overlay.indexA = new short[polyCount];
			overlay.indexB = new short[polyCount];
			overlay.indexC = new short[polyCount];
			if (needHiddenTest) {
				overlay.tertiaryTexture = new short[polyCount];
				overlay.tertiaryTint = new short[polyCount];
			}
			for (int n = 0; n < numFaces; ++n) {
				if (faceColors[n] >= 0 || faceTextures != null && faceTextures[n] >= 0) {
					// Colours are packed through packHsl, and -1 marks a missing colour.
					if (faceColors[n] >= 0) overlay.textureA[overlay.faceCount] = MapObjectDef.packHsl(faceColors[n], 0);
					else overlay.textureA[overlay.faceCount] = -1;
					if (faceTextures != null) {
						if (faceTextures[n] != -1) overlay.textureB[overlay.faceCount] = MapObjectDef.packHsl(faceTextures[n], 0);
						else overlay.textureB[overlay.faceCount] = -1;
					}
					overlay.indexA[overlay.faceCount] = (short) faceIndices1[n];
					overlay.indexB[overlay.faceCount] = (short) faceIndices2[n];
					overlay.indexC[overlay.faceCount] = (short) faceIndices3[n];
					if (needHiddenTest) {
						// The tertiary entry holds the face's material, with its tint from
						// faceTextureIds, only when that material is visible. Otherwise the entry
						// is -1, and drawVisibleTiles then uses the plain colours.
						if (faceShading[n] != -1 && !this.scene.owner.lookup(faceShading[n], 849589384).hidden) {
							overlay.tertiaryTexture[overlay.faceCount] = (short) faceShading[n];
							overlay.tertiaryTint[overlay.faceCount] = (short) faceTextureIds[n];
						} else overlay.tertiaryTexture[overlay.faceCount] = -1;
					}
					++overlay.faceCount;
				}
			}
			this.overlayTiles[tx][tz] = overlay;
		}
	}

	/**
	 * Returns true only when flags bit 8 is set and the material type is 4, 8 or 9; with bit 8
	 * clear, every type gives false. Callers use the result to swap in a different alpha mask or
	 * overlayAlpha.
	 */
	final boolean hasOverlayFlag(int type) {
		if ((this.flags & 8) == 0) return false;
		if (type == 4) return true;
		if (type == 8) return true;
		if (type == 9) return true;
		return false;
	}

	/**
	 * Scales each 8-bit channel of an RGB colour by light / 128 and clamps it to 2..253; each
	 * mask-and-shift pair folds the divide by 128 into the channel's own shift. Example: 0x804020
	 * at light 64 gives channels 64, 32 and 16, so 0x402010. Light 128 keeps the colour, apart
	 * from the clamp. The red product stays within int for light up to 128.
	 */
	static final int scaleColor(int color, int light) {
		int r = (color & 16711680) * light >> 23;
		if (r < 2) r = 2;
		else if (r > 253) r = 253;
		int g = (color & '\uff00') * light >> 15;
		if (g < 2) g = 2;
		else if (g > 253) g = 253;
		int b = (color & 255) * light >> 7;
		if (b < 2) b = 2;
		else if (b > 253) b = 253;
		return r << 16 | g << 8 | b;
	}

	/**
	 * Drops both light arrays. renderFaces, renderVertices, raiseShade and at all dereference
	 * them, so building must be finished first.
	 */
	@Override
	public final void releaseShading() {
		this.brightness = null;
		this.shade = null;
	}

	/**
	 * Builds the vertex-based tile for (tx, tz) from a flat vertex list taken three per triangle.
	 * Per vertex, faceX/faceY/faceZ give the position offsets and faceLabels give the opacity
	 * numerator and the amount a vertex is lowered while paused. faceIndices1 is the main colour,
	 * faceColors an optional second colour, faceShading a material id and faceTextures a scale or
	 * tint. modelInfo.startX is the blend colour and modelInfo.startY the opacity divisor.
	 */
	@Override
	public final void renderVertices(int tx, int tz, int[] faceX, int[] faceY, int[] faceZ, int[] faceLabels, int[] faceIndices1, int[] faceColors, int[] faceShading, int[] faceTextures, IntBounds modelInfo, boolean flag) {
		// The first call allocates the grids for the chosen layout. A later call throws when its
		// grid already exists and face-built flatTiles exist too.
		boolean shaded = (this.flags & 32) == 0;
		if (this.quadTiles == null && !shaded) {
			this.quadTiles = new QuadTile[this.height][this.width];
			this.triMeshes = new TriMesh[this.height][this.width];
		} else if (this.shadedMeshes == null && shaded) this.shadedMeshes = new ShadedMesh[this.height][this.width];
		else if (this.flatTiles != null) throw new IllegalStateException();
		// A null or empty vertex list stores nothing.
		if (faceX != null && faceX.length != 0) {
			for (int n = 0; n < faceIndices1.length; ++n) {
				// Each entry of faceIndices1 (and of faceColors below) is rewritten in place. -1
				// becomes 0; any other value becomes the hslToRgb colour shifted left 8 with 255
				// in the low byte. Every converted entry is therefore nonzero, and 0 later means
				// "no colour". The caller's arrays are changed, so passing the same arrays twice
				// would convert them twice. Example: a looked-up colour 0x123456 is stored as
				// 0x123456FF, and ">> 8" gives 0x123456 back.
				if (faceIndices1[n] == -1) faceIndices1[n] = 0;
				else faceIndices1[n] = ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceIndices1[n], 0) & '\uffff'] << 8 | 255;
			}
			if (faceColors != null) {
				for (int n = 0; n < faceColors.length; ++n) {
					if (faceColors[n] == -1) faceColors[n] = 0;
					else faceColors[n] = ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColors[n], 0) & '\uffff'] << 8 | 255;
				}
			}
			// Shaded layout: one ShadedMesh keeps every vertex with its own colour, material and
			// scale.
			if (shaded) {
				ShadedMesh tile = new ShadedMesh();
				tile.vertexCount = (short) faceX.length;
				tile.triCount = (short) (faceX.length / 3);
				tile.vertexX = new short[tile.vertexCount];
				tile.vertexY = new short[tile.vertexCount];
				tile.vertexZ = new short[tile.vertexCount];
				tile.colors = new int[tile.vertexCount];
				tile.textureIds = new short[tile.vertexCount];
				tile.texScale = new short[tile.vertexCount];
				tile.brightness = new byte[tile.vertexCount];
				// alphas exist only when faceLabels was given, and renderTexturedTile reads them
				// while paused.
				if (faceLabels != null) tile.alphas = new short[tile.vertexCount];
				for (int n = 0; n < tile.vertexCount; ++n) {
					int vx = faceX[n];
					int vz = faceZ[n];
					int lightLevel;
					// Corner-or-bilinear light, computed the same way as in renderFaces.
					if (vx == 0 && vz == 0) lightLevel = this.brightness[tx][tz] - this.shade[tx][tz];
					else if (vx == 0 && vz == this.tileSize) lightLevel = this.brightness[tx][tz + 1] - this.shade[tx][tz + 1];
					else if (vx == this.tileSize && vz == this.tileSize) lightLevel = this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1];
					else if (vx == this.tileSize && vz == 0) lightLevel = this.brightness[tx + 1][tz] - this.shade[tx + 1][tz];
					else {
						int bx00z0 = (this.brightness[tx][tz] - this.shade[tx][tz]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]) * vx;
						int bx01z1 = (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]) * vx;
						lightLevel = (bx00z0 * (this.tileSize - vz) + bx01z1 * vz >> this.tileShift * 2);
					}
					int px = tx << this.tileShift;
					int pz = tz << this.tileShift;
					px += vx;
					pz += vz;
					tile.vertexX[n] = (short) vx;
					tile.vertexZ[n] = (short) vz;
					tile.vertexY[n] = (short) (this.sampleHeight(px, pz, -1931764542) + (faceY != null ? faceY[n] : 0));
					// Light from a shade above brightness is clamped to 0 here, whereas
					// renderFaces floors it at 2.
					if (lightLevel < 0) lightLevel = 0;
					// A converted colour of 0 means no colour: colors stays 0, and
					// renderTexturedTile skips any triangle whose first vertex has it.
					if (faceIndices1[n] == 0) {
						tile.colors[n] = 0;
						if (faceColors != null) tile.brightness[n] = (byte) lightLevel;
					} else {
						int opacity = 0;
						// Opacity is 255 * label / modelInfo.startY clamped to 0..255. It stays 0
						// without labels or with a zero divisor. Example: label 32 with startY 128
						// gives 63.
						if (faceLabels != null) {
							tile.alphas[n] = (short) faceLabels[n];
							if (modelInfo.startY != 0) {
								opacity = 255 * tile.alphas[n] / modelInfo.startY;
								if (opacity < 0) opacity = 0;
								else if (opacity > 255) opacity = 255;
							}
						}
						// The stored colour is the main colour scaled by light and blended with
						// modelInfo.startX by that opacity. It sits under an alpha mask, which a
						// material with an overlay type replaces.
						int alphaMask = -16777216;
						MaterialInfo material = this.scene.owner.lookup(faceShading[n], 0);
						if (material.id != -1 && this.hasOverlayFlag(material.type)) alphaMask = -1694498816;
						tile.colors[n] = alphaMask | ColorShade.blend(scaleColor(faceIndices1[n] >> 8, lightLevel), modelInfo.startX, opacity, 1420703605);
						if (faceColors != null) tile.brightness[n] = (byte) lightLevel;
					}
					// renderTexturedTile compares these per-vertex values to decide whether a
					// triangle uses one texture or a separate one per vertex.
					tile.textureIds[n] = (short) faceShading[n];
					tile.texScale[n] = (short) faceTextures[n];
				}
				// A per-triangle colour comes from its first vertex's second colour, shifted back
				// to RGB with a full top byte. Triangles whose first vertex has none keep 0, and
				// drawVisibleTilesAlt then uses the vertex colours.
				if (faceColors != null) tile.faceColors = new int[tile.triCount];
				for (int n = 0; n < tile.triCount; ++n) {
					int idx = n * 3;
					if (faceColors != null && faceColors[idx] != 0) tile.faceColors[n] = 0xFF000000 | faceColors[idx] >> 8;
				}
				this.shadedMeshes[tx][tz] = tile;
			} else {
				// Quad test: the tile must have exactly six vertices, and vertices on the same
				// corner must share a main colour. Vertices that sit on no corner are passed over
				// by this loop.
				byte quad = 1;
				int idxNW = -1;
				int idxNE = -1;
				int idxSE = -1;
				int idxSW = -1;
				if (faceX.length == 6) {
					for (int n = 0; n < 6; ++n)
						if (faceX[n] == 0 && faceZ[n] == 0) {
							if (idxNW != -1 && faceIndices1[idxNW] != faceIndices1[n]) {
								quad = 0;
								break;
							}
							idxNW = n;
						} else if (faceX[n] == this.tileSize && faceZ[n] == 0) {
							if (idxNE != -1 && faceIndices1[idxNE] != faceIndices1[n]) {
								quad = 0;
								break;
							}
							idxNE = n;
						} else if (faceX[n] == this.tileSize && faceZ[n] == this.tileSize) {
							if (idxSE != -1 && faceIndices1[idxSE] != faceIndices1[n]) {
								quad = 0;
								break;
							}
							idxSE = n;
						} else if (faceX[n] == 0 && faceZ[n] == this.tileSize) {
							if (idxSW != -1 && faceIndices1[idxSW] != faceIndices1[n]) {
								quad = 0;
								break;
							}
							idxSW = n;
						}
					// If any of the four corners never appeared, the tile is not a quad.
					if (idxNW == -1 || idxNE == -1 || idxSE == -1 || idxSW == -1) quad = 0;
					if (quad != 0) {
						// The first four vertices must have no height offset and lie 0 or one
						// tileSize from vertex 0 on each axis. Example with tileSize 128: x values
						// 0 and 128 pass, while 64 fails.
						if (faceY != null) {
							for (int n = 0; n < 4; ++n) {
								if (faceY[n] != 0) {
									quad = 0;
									break;
								}
							}
						}
						if (quad != 0) for (int n = 1; n < 4; ++n) {
							if (faceX[n] != faceX[0] && faceX[n] != faceX[0] + this.tileSize && faceX[n] != faceX[0] - this.tileSize) {
								quad = 0;
								break;
							}
							if (faceZ[n] != faceZ[0] && faceZ[n] != faceZ[0] + this.tileSize && faceZ[n] != faceZ[0] - this.tileSize) {
								quad = 0;
								break;
							}
						}
					}
				} else quad = 0;
				// A QuadTile keeps one colour per corner: colorA NW, colorB NE, colorC SE and
				// colorD SW. renderQuadTile draws it as triangles SE-SW-NE and NW-NE-SW.
				if (quad != 0) {
					QuadTile quadTile = new QuadTile();
					int faceColor0 = faceIndices1[0];
					int faceShading0 = faceShading[0];
					if (faceColors != null) {
						// translucency is vertex 0's second colour as RGB. With a second colour
						// present but no main colour, flag 2 hides the tile from renderQuadTile.
						// With neither, nothing is stored and the method returns.
						quadTile.translucency = faceColors[0] >> 8;
						if (faceColor0 == 0) quadTile.flags |= 2;
					} else if (faceColor0 == 0) return;
					// Flag 1 means all four corner heights are equal, which lets renderQuadTile
					// project the tile with one height unless paused.
					if (this.heights[tx][tz] == this.heights[tx + 1][tz] && this.heights[tx][tz] == this.heights[tx + 1][tz + 1] && this.heights[tx][tz] == this.heights[tx][tz + 1]) quadTile.flags |= 1;
					// Both branches compute the same four corner colours; only textureId differs.
					// It is set to the material when vertex 0 has a visible one and the tile is
					// not hidden, and to -1 otherwise.
					if (faceShading0 != -1 && (quadTile.flags & 2) == 0 && !this.scene.owner.lookup(faceShading0, 285040637).hidden) {
						int opacity;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity = 255 * faceLabels[idxNW] / modelInfo.startY;
							if (opacity < 0) opacity = 0;
							else if (opacity > 255) opacity = 255;
						} else opacity = 0;
						// A corner colour is the main colour of that corner's vertex, scaled by
						// the corner light and blended with modelInfo.startX by the label opacity.
						// With translucency, (255 - light) << 25 is ORed in; only its low seven
						// bits survive the shift, landing in the top seven bits.
						int ex = ColorShade.blend(scaleColor(faceIndices1[idxNW] >> 8, this.brightness[tx][tz] - this.shade[tx][tz]), modelInfo.startX, opacity, 1805401631);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx][tz] - this.shade[tx][tz]) << 25;
						quadTile.colorA = ex;
						int opacity1;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity1 = 255 * faceLabels[idxNE] / modelInfo.startY;
							if (opacity1 < 0) opacity1 = 0;
							else if (opacity1 > 255) opacity1 = 255;
						} else opacity1 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxNE] >> 8, this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]), modelInfo.startX, opacity1, 1836463174);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]) << 25;
						quadTile.colorB = ex;
						int opacity2;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity2 = 255 * faceLabels[idxSE] / modelInfo.startY;
							if (opacity2 < 0) opacity2 = 0;
							else if (opacity2 > 255) opacity2 = 255;
						} else opacity2 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxSE] >> 8, this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]), modelInfo.startX, opacity2, 1746783911);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]) << 25;

						quadTile.colorC = ex;
						int opacity3;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity3 = 255 * faceLabels[idxSW] / modelInfo.startY;
							if (opacity3 < 0) opacity3 = 0;
							else if (opacity3 > 255) opacity3 = 255;
						} else opacity3 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxSW] >> 8, this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]), modelInfo.startX, opacity3, 1813550716);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]) << 25;
						quadTile.colorD = ex;
						quadTile.textureId = (short) faceShading0;
					} else {
						int opacity;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity = 255 * faceLabels[idxNW] / modelInfo.startY;
							if (opacity < 0) opacity = 0;
							else if (opacity > 255) opacity = 255;
						} else opacity = 0;
						int ex = ColorShade.blend(scaleColor(faceIndices1[idxNW] >> 8, this.brightness[tx][tz] - this.shade[tx][tz]), modelInfo.startX, opacity, 2101653274);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx][tz] - this.shade[tx][tz]) << 25;

						quadTile.colorA = ex;
						int opacity4;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity4 = 255 * faceLabels[idxNE] / modelInfo.startY;
							if (opacity4 < 0) opacity4 = 0;
							else if (opacity4 > 255) opacity4 = 255;
						} else opacity4 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxNE] >> 8, this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]), modelInfo.startX, opacity4, 2112012401);

						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]) << 25;
						quadTile.colorB = ex;
						int opacity5;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity5 = 255 * faceLabels[idxSE] / modelInfo.startY;
							if (opacity5 < 0) opacity5 = 0;
							else if (opacity5 > 255) opacity5 = 255;
						} else opacity5 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxSE] >> 8, this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]), modelInfo.startX, opacity5, 1949068625);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]) << 25;
						quadTile.colorC = ex;
						int opacity6;
						if (faceLabels != null && modelInfo.startY != 0) {
							opacity6 = 255 * faceLabels[idxSW] / modelInfo.startY;
							if (opacity6 < 0) opacity6 = 0;
							else if (opacity6 > 255) opacity6 = 255;
						} else opacity6 = 0;
						ex = ColorShade.blend(scaleColor(faceIndices1[idxSW] >> 8, this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]), modelInfo.startX, opacity6, 1419239335);
						if (quadTile.translucency != 0) ex |= 255 - (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]) << 25;
						quadTile.colorD = ex;
						quadTile.textureId = -1;
					}
					// Tints are the per-corner label values: A from SE, B from SW, C from NE and D
					// from NW. renderQuadTile lowers each corner by its tint while paused.
					if (faceLabels != null) {
						quadTile.tintA = (short) faceLabels[idxSE];
						quadTile.tintB = (short) faceLabels[idxSW];
						quadTile.tintC = (short) faceLabels[idxNE];
						quadTile.tintD = (short) faceLabels[idxNW];
					}
					this.quadTiles[tx][tz] = quadTile;
				} else {
					// Any vertex list that is not a plain quad becomes a TriMesh with per-vertex
					// colours.
					TriMesh tile = new TriMesh();
					tile.vertexCount = (short) faceX.length;
					tile.triCount = (short) (faceX.length / 3);
					tile.vertexX = new short[tile.vertexCount];
					tile.vertexY = new short[tile.vertexCount];
					tile.vertexZ = new short[tile.vertexCount];
					tile.vertexColor = new int[tile.vertexCount];
					if (faceLabels != null) tile.vertexAlpha = new short[tile.vertexCount];
					for (int n = 0; n < tile.vertexCount; ++n) {
						int vx = faceX[n];
						int vz = faceZ[n];
						int l;
						if (vx == 0 && vz == 0) l = this.brightness[tx][tz] - this.shade[tx][tz];
						else if (vx == 0 && vz == this.tileSize) l = this.brightness[tx][tz + 1] - this.shade[tx][tz + 1];
						else if (vx == this.tileSize && vz == this.tileSize) l = this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1];
						else if (vx == this.tileSize && vz == 0) l = this.brightness[tx + 1][tz] - this.shade[tx + 1][tz];
						else {
							int bx00z0 = (this.brightness[tx][tz] - this.shade[tx][tz]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz] - this.shade[tx + 1][tz]) * vx;
							int bx01z1 = (this.brightness[tx][tz + 1] - this.shade[tx][tz + 1]) * (this.tileSize - vx) + (this.brightness[tx + 1][tz + 1] - this.shade[tx + 1][tz + 1]) * vx;
							l = (bx00z0 * (this.tileSize - vz) + bx01z1 * vz >> this.tileShift * 2);
						}
						int px = tx << this.tileShift;
						int pz = tz << this.tileShift;
						px += vx;
						pz += vz;
						tile.vertexX[n] = (short) vx;
						tile.vertexZ[n] = (short) vz;
						tile.vertexY[n] = (short) (this.sampleHeight(px, pz, -1382494062) + (faceY != null ? faceY[n] : 0));
						if (l < 0) l = 0;
						// Without a main colour, the vertex keeps only its light in the top bits
						// when a second colour array exists, and 0 otherwise. renderQuadTile skips
						// untextured triangles whose first vertex has zero low 24 bits.
						if (faceIndices1[n] == 0) {
							if (faceColors != null) tile.vertexColor[n] = l << 25;
							else tile.vertexColor[n] = 0;
						} else {
							int opacity = 0;
							if (faceLabels != null) {
								tile.vertexAlpha[n] = (short) faceLabels[n];
								if (modelInfo.startY != 0) {
									opacity = 255 * tile.vertexAlpha[n] / modelInfo.startY;
									if (opacity < 0) opacity = 0;
									else if (opacity > 255) opacity = 255;
								}
							}
							tile.vertexColor[n] = ColorShade.blend(scaleColor(faceIndices1[n] >> 8, l), modelInfo.startX, opacity, 1325895467);
							// With a second colour array, the light is also stored as l << 25
							// above the colour bits.
							if (faceColors != null) tile.vertexColor[n] |= l << 25;
						}
					}
					// Texture arrays are made only if the first vertex of some triangle has a
					// visible material.
					boolean anyTextured = false;
					for (int n = 0; n < tile.triCount; ++n)
						if (faceShading[n * 3] != -1 && !this.scene.owner.lookup(faceShading[n * 3], 2143447780).hidden) anyTextured = true;

					if (faceColors != null) tile.faceColor = new int[tile.triCount];
					if (anyTextured) {
						tile.faceTexture = new short[tile.triCount];
						tile.faceTint = new short[tile.triCount];
					}
					for (int n = 0; n < tile.triCount; ++n) {
						int base = n * 3;
						if (faceColors != null && faceColors[base] != 0) tile.faceColor[n] = faceColors[base] >> 8;
						if (!anyTextured) continue;
						int b1 = base + 1;
						int b2 = b1 + 1;
						// deepTex records whether any of the three vertices has a visible
						// material, and allResolved whether all of them do.
						boolean deepTex = false;
						boolean allResolved = true;
						int mi1 = faceShading[base];
						if (mi1 != -1 && !this.scene.owner.lookup(mi1, 983325299).hidden) deepTex = true;
						else allResolved = false;
						int mi2 = faceShading[b1];
						if (mi2 != -1 && !this.scene.owner.lookup(mi2, 474134304).hidden) deepTex = true;
						else allResolved = false;
						int mi3 = faceShading[b2];
						if (mi3 != -1 && !this.scene.owner.lookup(mi3, 1093441537).hidden) deepTex = true;
						else allResolved = false;
						// A triangle keeps its texture only when all three vertices have a visible
						// material; it then takes the third vertex's material and the first
						// vertex's tint. If only some vertices are textured, those vertices'
						// colours are replaced by the colour looked up from the material's
						// averageColor. In that case faceTexture is -1, so the triangle is drawn
						// untextured.
						if (allResolved) {
							tile.faceTexture[n] = (short) mi3;
							tile.faceTint[n] = (short) faceTextures[base];
						} else {
							if (deepTex) {
								if (faceShading[base] != -1 && !this.scene.owner.lookup(faceShading[base], 534720229).hidden) {
									int texId = this.scene.owner.lookup(faceShading[base], 2084283479).averageColor;
									tile.vertexColor[base] = ScriptHandlers.hslToRgb[MapObjectDef.packHsl(texId & '\uffff', 0) & '\uffff'];
								}
								if (faceShading[b1] != -1 && !this.scene.owner.lookup(faceShading[b1], 2025975294).hidden) {
									int texId = this.scene.owner.lookup(faceShading[b1], 537097363).averageColor;
									tile.vertexColor[b1] = ScriptHandlers.hslToRgb[MapObjectDef.packHsl(texId & '\uffff', 0) & '\uffff'];
								}
								if (faceShading[b2] != -1 && !this.scene.owner.lookup(faceShading[b2], 644933930).hidden) {
									int texId = this.scene.owner.lookup(faceShading[b2], 2115246212).averageColor;
									tile.vertexColor[b2] = ScriptHandlers.hslToRgb[MapObjectDef.packHsl(texId & '\uffff', 0) & '\uffff'];
								}
							}
							tile.faceTexture[n] = -1;
						}
					}
					this.triMeshes[tx][tz] = tile;
				}
			}
		}
	}

	/**
	 * Draws one cell with the calling thread's RasterLayer, picking the routine by layout:
	 * quadTiles (with triMeshes) first, then flatTiles, then shadedMeshes. The layer's scratch,
	 * colorBuffer, pixelsC, pixelsA and pixelsB arrays serve as the screen x, screen y, depth, w
	 * and fade arrays, so they need one entry per vertex of the largest tile. overlayAlpha is
	 * reset so nothing from an earlier draw carries over.
	 */
	final void renderTile(int lx, int lz, int cullMask) {
		RasterLayer renderer = this.scene.getLayer(Thread.currentThread());
		Monitor tracker = renderer.rasterizer;
		tracker.overlayAlpha = 0;
		if (this.quadTiles != null) this.renderQuadTile(lx, lz, renderer.paused, renderer, renderer.rasterizer, renderer.scratch, renderer.colorBuffer, renderer.pixelsC, renderer.pixelsA, renderer.pixelsB, cullMask);
		else if (this.flatTiles != null) this.renderFaceTile(lx, lz, renderer.rasterizer, renderer.scratch, renderer.colorBuffer, renderer.pixelsC, renderer.pixelsA, renderer.pixelsB, cullMask);
		else if (this.shadedMeshes != null)
			this.renderTexturedTile(lx, lz, renderer.paused, renderer, renderer.rasterizer, renderer.scratch, renderer.colorBuffer, renderer.pixelsC, renderer.pixelsA, renderer.pixelsB, cullMask);
	}

	/**
	 * Projects and draws one QuadTile, or the TriMesh at the same cell when the quad cell is null.
	 * While paused, vertices past cullDepth are lowered by their tint; otherwise fogEnabled only
	 * fades colours. The projection fields come from markVisible, so that call must come first.
	 */
	private final void renderQuadTile(int lx, int lz, boolean paused, RasterLayer renderer, Monitor tracker, float[] screenX, float[] screenY, float[] screenZ, float[] screenW, float[] fades, int cullMask) {
		QuadTile tile = this.quadTiles[lx][lz];
		if (tile != null) {
			// Flag-2 tiles are not drawn, and the TriMesh cell is not consulted for them.
			if ((tile.flags & 2) == 0) {
				// cullMask 0 draws every tile. Bit 1 skips flag-4 tiles and bit 2 skips the rest,
				// so 3 draws none.
				if (cullMask != 0) {
					if ((tile.flags & 4) != 0) {
						if ((cullMask & 1) != 0) return;
					} else if ((cullMask & 2) != 0) return;
				}
				// World coordinates of the tile's corners, spaced tileSize apart.
				int lxBase = lx * this.tileSize;
				int lxNext = lxBase + this.tileSize;
				int lzBase = lz * this.tileSize;
				int lzNext = lzBase + this.tileSize;
				float fadeNW = 0.0F;
				float fadeNE = 0.0F;
				float fadeSE = 0.0F;
				float fadeSW = 0.0F;
				float szwNW;
				float szwNE;
				float szwSE;
				float szwSW;
				float zNW;
				float zNE;
				float zSE;
				float zSW;
				float sxNW;
				float syNW;
				float sxNE;
				float syNE;
				float sxSE;
				float sySE;
				float sxSW;
				float sySW;
				// On a flat tile all corners share one height, so the height products are computed
				// once. Paused tiles take the general path, because each corner may be lowered by
				// a different amount.
				if ((tile.flags & 1) != 0 && !paused) {
					int heightBase = this.heights[lx][lz];
					float tiltXh = this.tiltX * heightBase;
					float tiltZh = this.tiltZ * heightBase;
					float sxwNW = this.offsetX + (this.viewX * lxBase + tiltXh + this.sideX * lzBase);
					szwNW = this.offsetY + (this.viewZ * lxBase + tiltZh + this.sideZ * lzBase);
					// If any corner's depth value is below minus its w, the whole tile is dropped
					// rather than clipped.
					if (sxwNW < -szwNW) return;
					float sxwNE = this.offsetX + (this.viewX * lxNext + tiltXh + this.sideX * lzBase);
					szwNE = this.offsetY + (this.viewZ * lxNext + tiltZh + this.sideZ * lzBase);
					if (sxwNE < -szwNE) return;
					float sxwSE = this.offsetX + (this.viewX * lxNext + tiltXh + this.sideX * lzNext);
					szwSE = this.offsetY + (this.viewZ * lxNext + tiltZh + this.sideZ * lzNext);
					if (sxwSE < -szwSE) return;
					float sxwSW = this.offsetX + (this.viewX * lxBase + tiltXh + this.sideX * lzNext);
					szwSW = this.offsetY + (this.viewZ * lxBase + tiltZh + this.sideZ * lzNext);
					if (sxwSW < -szwSW) return;
					// Depth for the z-buffer is depthOffset + depthScale * depth value / w.
					zNW = tracker.depthOffset + tracker.depthScale * sxwNW / szwNW;
					zNE = tracker.depthOffset + tracker.depthScale * sxwNE / szwNE;
					zSE = tracker.depthOffset + tracker.depthScale * sxwSE / szwSE;
					zSW = tracker.depthOffset + tracker.depthScale * sxwSW / szwSW;
					if (renderer.fogEnabled) {
						float depthNW = sxwNW - renderer.cullDepth;
						// Fade is the distance past cullDepth divided by fadeRange,
						// capped at 1. Example: cullDepth 1000, fadeRange 500 and depth
						// 1250 give 0.5, which is passed on as 127.5 out of 255.
						if (depthNW > 0.0F) {
							fadeNW = depthNW / renderer.fadeRange;
							if (fadeNW > 1.0F) fadeNW = 1.0F;
						}
						float depthNE = sxwNE - renderer.cullDepth;
						if (depthNE > 0.0F) {
							fadeNE = depthNE / renderer.fadeRange;
							if (fadeNE > 1.0F) fadeNE = 1.0F;
						}
						float depthSE = sxwSE - renderer.cullDepth;
						if (depthSE > 0.0F) {
							fadeSE = depthSE / renderer.fadeRange;
							if (fadeSE > 1.0F) fadeSE = 1.0F;
						}
						float depthSW = sxwSW - renderer.cullDepth;
						if (depthSW > 0.0F) {
							fadeSW = depthSW / renderer.fadeRange;
							if (fadeSW > 1.0F) fadeSW = 1.0F;
						}
					}
					// Screen position is the centre plus the half size times the numerator over w.
					// Example: centerX 320, halfWidth 320, numerator 50 and w 100 give x 480.
					float tiltXH = this.lightTiltX * heightBase;
					float tiltYH = this.lightTiltY * heightBase;
					float cxNW = this.originX + (this.lightX * lxBase + tiltXH + this.lightSideX * lzBase);
					sxNW = tracker.centerX + tracker.halfWidth * cxNW / szwNW;
					float cyNW = this.originY + (this.lightY * lxBase + tiltYH + this.lightSideY * lzBase);
					syNW = tracker.centerY + tracker.halfHeight * cyNW / szwNW;
					float cxNE = this.originX + (this.lightX * lxNext + tiltXH + this.lightSideX * lzBase);
					sxNE = tracker.centerX + tracker.halfWidth * cxNE / szwNE;
					float cyNE = this.originY + (this.lightY * lxNext + tiltYH + this.lightSideY * lzBase);
					syNE = tracker.centerY + tracker.halfHeight * cyNE / szwNE;
					float cxSE = this.originX + (this.lightX * lxNext + tiltXH + this.lightSideX * lzNext);
					sxSE = tracker.centerX + tracker.halfWidth * cxSE / szwSE;
					float cySE = this.originY + (this.lightY * lxNext + tiltYH + this.lightSideY * lzNext);
					sySE = tracker.centerY + tracker.halfHeight * cySE / szwSE;
					float cxSW = this.originX + (this.lightX * lxBase + tiltXH + this.lightSideX * lzNext);
					sxSW = tracker.centerX + tracker.halfWidth * cxSW / szwSW;
					float cySW = this.originY + (this.lightY * lxBase + tiltYH + this.lightSideY * lzNext);
					sySW = tracker.centerY + tracker.halfHeight * cySW / szwSW;
				} else {
					int hNW = this.heights[lx][lz];
					int hNE = this.heights[lx + 1][lz];
					int hSE = this.heights[lx + 1][lz + 1];
					int hSW = this.heights[lx][lz + 1];
					float sxwNW = this.offsetX + (this.viewX * lxBase + this.tiltX * hNW + this.sideX * lzBase);
					szwNW = this.offsetY + (this.viewZ * lxBase + this.tiltZ * hNW + this.sideZ * lzBase);
					if (sxwNW < -szwNW) return;
					float sxwNE = this.offsetX + (this.viewX * lxNext + this.tiltX * hNE + this.sideX * lzBase);
					szwNE = this.offsetY + (this.viewZ * lxNext + this.tiltZ * hNE + this.sideZ * lzBase);
					if (sxwNE < -szwNE) return;
					float sxwSE = this.offsetX + (this.viewX * lxNext + this.tiltX * hSE + this.sideX * lzNext);
					szwSE = this.offsetY + (this.viewZ * lxNext + this.tiltZ * hSE + this.sideZ * lzNext);
					if (sxwSE < -szwSE) return;
					float sxwSW = this.offsetX + (this.viewX * lxBase + this.tiltX * hSW + this.sideX * lzNext);
					szwSW = this.offsetY + (this.viewZ * lxBase + this.tiltZ * hSW + this.sideZ * lzNext);
					if (sxwSW < -szwSW) return;
					zNW = tracker.depthOffset + tracker.depthScale * sxwNW / szwNW;
					zNE = tracker.depthOffset + tracker.depthScale * sxwNE / szwNE;
					zSE = tracker.depthOffset + tracker.depthScale * sxwSE / szwSE;
					zSW = tracker.depthOffset + tracker.depthScale * sxwSW / szwSW;
					// When paused, each corner beyond cullDepth is lowered by its tint times
					// the fade fraction, and the lowered height is used for the screen position
					// only. The depth and the near test above were already computed from the
					// original height.
					if (paused) {
						float depthNW = sxwNW - renderer.cullDepth;
						if (depthNW > 0.0F) {
							float sub = depthNW / renderer.fadeRange;
							if (sub > 1.0F) sub = 1.0F;
							fadeNW = sub;
							int damp = (int) (tile.tintD * sub);
							if (damp > 0) hNW -= damp;
						}
						float depthNE = sxwNE - renderer.cullDepth;
						if (depthNE > 0.0F) {
							float sub = depthNE / renderer.fadeRange;
							if (sub > 1.0F) sub = 1.0F;
							fadeNE = sub;
							int damp = (int) (tile.tintC * sub);
							if (damp > 0) hNE -= damp;
						}
						float depthSE = sxwSE - renderer.cullDepth;
						if (depthSE > 0.0F) {
							float sub = depthSE / renderer.fadeRange;
							if (sub > 1.0F) sub = 1.0F;
							fadeSE = sub;
							int damp = (int) (tile.tintA * sub);
							if (damp > 0) hSE -= damp;
						}
						float depthSW = sxwSW - renderer.cullDepth;
						if (depthSW > 0.0F) {
							float sub = depthSW / renderer.fadeRange;
							if (sub > 1.0F) sub = 1.0F;
							fadeSW = sub;
							int damp = (int) (tile.tintB * sub);
							if (damp > 0) hSW -= damp;
						}
					} else if (renderer.fogEnabled) {
						float depthNW = sxwNW - renderer.cullDepth;
						if (depthNW > 0.0F) {
							fadeNW = depthNW / renderer.fadeRange;
							if (fadeNW > 1.0F) fadeNW = 1.0F;
						}
						float depthNE = sxwNE - renderer.cullDepth;
						if (depthNE > 0.0F) {
							fadeNE = depthNE / renderer.fadeRange;
							if (fadeNE > 1.0F) fadeNE = 1.0F;
						}
						float depthSE = sxwSE - renderer.cullDepth;
						if (depthSE > 0.0F) {
							fadeSE = depthSE / renderer.fadeRange;
							if (fadeSE > 1.0F) fadeSE = 1.0F;
						}
						float depthSW = sxwSW - renderer.cullDepth;
						if (depthSW > 0.0F) {
							fadeSW = depthSW / renderer.fadeRange;
							if (fadeSW > 1.0F) fadeSW = 1.0F;
						}
					}
					float cxNW = this.originX + (this.lightX * lxBase + this.lightTiltX * hNW + this.lightSideX * lzBase);
					sxNW = tracker.centerX + tracker.halfWidth * cxNW / szwNW;
					float cyNW = this.originY + (this.lightY * lxBase + this.lightTiltY * hNW + this.lightSideY * lzBase);
					syNW = tracker.centerY + tracker.halfHeight * cyNW / szwNW;
					float cxNE = this.originX + (this.lightX * lxNext + this.lightTiltX * hNE + this.lightSideX * lzBase);
					sxNE = tracker.centerX + tracker.halfWidth * cxNE / szwNE;
					float cyNE = this.originY + (this.lightY * lxNext + this.lightTiltY * hNE + this.lightSideY * lzBase);
					syNE = tracker.centerY + tracker.halfHeight * cyNE / szwNE;
					float cxSE = this.originX + (this.lightX * lxNext + this.lightTiltX * hSE + this.lightSideX * lzNext);
					sxSE = tracker.centerX + tracker.halfWidth * cxSE / szwSE;
					float cySE = this.originY + (this.lightY * lxNext + this.lightTiltY * hSE + this.lightSideY * lzNext);
					sySE = tracker.centerY + tracker.halfHeight * cySE / szwSE;
					float cxSW = this.originX + (this.lightX * lxBase + this.lightTiltX * hSW + this.lightSideX * lzNext);
					sxSW = tracker.centerX + tracker.halfWidth * cxSW / szwSW;
					float cySW = this.originY + (this.lightY * lxBase + this.lightTiltY * hSW + this.lightSideY * lzNext);
					sySW = tracker.centerY + tracker.halfHeight * cySW / szwSW;
				}
				// The material is looked up once for both triangles; a texId below 0 means the
				// tile is drawn untextured.
				MaterialInfo mat = null;
				int texId = -1;
				if (tile.textureId != -1) {
					mat = this.scene.owner.lookup(tile.textureId & 0xffff, 0);
					texId = mat.id;
				}
				boolean hasOverlay = mat != null && this.hasOverlayFlag(mat.type);
				// Sum of the fades at the first triangle's corners SE, SW and NE.
				float totalDampA = fadeNE + fadeSE + fadeSW;
				// A positive signed area in this vertex order means the triangle faces the viewer.
				// Back-facing triangles are not drawn.
				if ((sxSE - sxSW) * (syNE - sySW) - (sySE - sySW) * (sxNE - sxSW) > 0.0F) {
					// clipEdges is set when any vertex x lies left of 0 or right of clipWidth; y
					// is not tested.
					tracker.clipEdges = sxSE < 0.0F || sxSW < 0.0F || sxNE < 0.0F || sxSE > tracker.clipWidth || sxSW > tracker.clipWidth || sxNE > tracker.clipWidth;
					// A sum of 3 means all three vertices are fully faded, and the triangle is
					// drawn with the single renderer.fogColor value. A sum of 0 means none are
					// faded and the plain colours are used. Anything in between blends each vertex
					// by its own fade.
					if (totalDampA < 3.0F) {
						if (totalDampA > 0.0F) {
							if (texId >= 0) {
								int alphaMask = -16777216;
								if (hasOverlay) alphaMask = -1694498816;
								// The textured draw also takes the w values, fixed texture
								// coordinates, and fogColor with a 0..255 fade per vertex.
								tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, szwSE, szwSW, szwNE, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, alphaMask | tile.colorC & 16777215, alphaMask | tile.colorD & 16777215, alphaMask | tile.colorB & 16777215, renderer.fogColor, fadeSE * 255.0F, fadeSW * 255.0F, fadeNE * 255.0F, tile.textureId, texId);
							} else {
								// overlayAlpha is set only for this draw, then reset to 0 so later
								// triangles are unaffected.
								if (hasOverlay) tracker.overlayAlpha = 100;
								// For untextured fog, each corner colour is blended with fogColor,
								// using fade * 255 as the top byte.
								tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, ColorBlend.blend(tile.colorC, (int) (fadeSE * 255.0F) << 24 | renderer.fogColor, 1183249329), ColorBlend.blend(tile.colorD, (int) (fadeSW * 255.0F) << 24 | renderer.fogColor, 1625753097), ColorBlend.blend(tile.colorB, (int) (fadeNE * 255.0F) << 24 | renderer.fogColor, 1260334891));
								tracker.overlayAlpha = 0;
							}
						} else if (texId >= 0) {
							int alphaMask = -16777216;
							if (hasOverlay) alphaMask = -1694498816;
							tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, szwSE, szwSW, szwNE, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, alphaMask | tile.colorC & 16777215, alphaMask | tile.colorD & 16777215, alphaMask | tile.colorB & 16777215, 0, 0.0F, 0.0F, 0.0F, tile.textureId, texId);
						} else {
							if (hasOverlay) tracker.overlayAlpha = 100;
							tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, tile.colorC, tile.colorD, tile.colorB);
							tracker.overlayAlpha = 0;
						}
					} else tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, renderer.fogColor);
				}
				// The second triangle, NW-NE-SW, shares the NE-SW diagonal with the first.
				float totalDampB = fadeNW + fadeNE + fadeSW;
				if ((sxNW - sxNE) * (sySW - syNE) - (syNW - syNE) * (sxSW - sxNE) > 0.0F) {
					tracker.clipEdges = sxNW < 0.0F || sxNE < 0.0F || sxSW < 0.0F || sxNW > tracker.clipWidth || sxNE > tracker.clipWidth || sxSW > tracker.clipWidth;
					if (totalDampB < 3.0F) {
						if (hasOverlay) tracker.overlayAlpha = -1694498816;
						if (totalDampB > 0.0F) {
							if (texId >= 0) {
								int alphaMask = -16777216;
								if (hasOverlay) alphaMask = -1694498816;
								tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, szwNW, szwNE, szwSW, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, alphaMask | tile.colorA & 16777215, alphaMask | tile.colorB & 16777215, alphaMask | tile.colorD & 16777215, renderer.fogColor, fadeNW * 255.0F, fadeNE * 255.0F, fadeSW * 255.0F, tile.textureId, texId);
							} else {
								if (hasOverlay) tracker.overlayAlpha = 100;
								tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, ColorBlend.blend(tile.colorA, (int) (fadeNW * 255.0F) << 24 | renderer.fogColor, -865428811), ColorBlend.blend(tile.colorB, (int) (fadeNE * 255.0F) << 24 | renderer.fogColor, 555680362), ColorBlend.blend(tile.colorD, (int) (fadeSW * 255.0F) << 24 | renderer.fogColor, -466486142));
								tracker.overlayAlpha = 0;
							}
						} else if (texId >= 0) {
							int alphaMask = -16777216;
							if (hasOverlay) alphaMask = -1694498816;
							tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, szwNW, szwNE, szwSW, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, alphaMask | tile.colorA & 16777215, alphaMask | tile.colorB & 16777215, alphaMask | tile.colorD & 16777215, 0, 0.0F, 0.0F, 0.0F, tile.textureId, texId);
						} else {
							if (hasOverlay) tracker.overlayAlpha = 100;
							tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, tile.colorA, tile.colorB, tile.colorD);
							tracker.overlayAlpha = 0;
						}
					} else tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, renderer.fogColor);
				}
			}
		} else {
			// For triangle-mesh cells, vertices are projected into the scratch arrays by index,
			// then triangles are read three vertices at a time.
			TriMesh mesh = this.triMeshes[lx][lz];
			if (mesh != null) {
				if (cullMask != 0) {
					if ((mesh.flags & 4) != 0) {
						if ((cullMask & 1) != 0) return;
					} else if ((cullMask & 2) != 0) return;
				}
				for (int n = 0; n < mesh.vertexCount; ++n) {
					int px = mesh.vertexX[n] + (lx << this.tileShift);
					int y = mesh.vertexY[n];
					int pz = mesh.vertexZ[n] + (lz << this.tileShift);
					float sx = this.offsetX + (this.viewX * px + this.tiltX * y + this.sideX * pz);
					float sz = this.offsetY + (this.viewZ * px + this.tiltZ * y + this.sideZ * pz);
					// One vertex past the near limit drops the whole mesh.
					if (sx < -sz) return;
					float depth = tracker.depthOffset + tracker.depthScale * sx / sz;
					fades[n] = 0.0F;
					if (paused) {
						float dist = sx - renderer.cullDepth;
						if (dist > 0.0F) {
							float fade = dist / renderer.fadeRange;
							if (fade > 1.0F) fade = 1.0F;
							fades[n] = fade;
							// While paused, the vertex is lowered by vertexAlpha times its fade.
							// This moves its screen position, but not the depth computed above.
							int damp = (int) (mesh.vertexAlpha[n] * fade);
							if (damp > 0) y -= damp;
						}
					} else if (renderer.fogEnabled) {
						float dist = sx - renderer.cullDepth;
						if (dist > 0.0F) {
							fades[n] = dist / renderer.fadeRange;
							if (fades[n] > 1.0F) fades[n] = 1.0F;
						}
					}
					float light = this.originX + (this.lightX * px + this.lightTiltX * y + this.lightSideX * pz);
					float lightOy = this.originY + (this.lightY * px + this.lightTiltY * y + this.lightSideY * pz);
					screenX[n] = tracker.centerX + tracker.halfWidth * light / sz;
					screenY[n] = tracker.centerY + tracker.halfHeight * lightOy / sz;
					screenZ[n] = depth;
					screenW[n] = sz;
				}
				// Meshes with texture arrays are drawn here and the method returns. Texture
				// coordinates are vertex offsets divided by tileSize, so they run from 0 to 1
				// across the tile.
				if (mesh.faceTexture != null) {
					for (int n = 0; n < mesh.triCount; ++n) {
						int base = n * 3;
						int b1 = base + 1;
						int b2 = b1 + 1;
						float v1x = screenX[base];
						float v2x = screenX[b1];
						float v3x = screenX[b2];
						float v1y = screenY[base];
						float v2y = screenY[b1];
						float v3y = screenY[b2];
						float fadeSum = fades[base] + fades[b1] + fades[b2];
						if ((v1x - v2x) * (v3y - v2y) - (v1y - v2y) * (v3x - v2x) > 0.0F) {
							tracker.clipEdges = v1x < 0.0F || v2x < 0.0F || v3x < 0.0F || v1x > tracker.clipWidth || v2x > tracker.clipWidth || v3x > tracker.clipWidth;
							short texture = mesh.faceTexture[n];
							MaterialInfo material = null;
							int texId = -1;
							if (texture != -1) {
								material = this.scene.owner.lookup(texture & 0xffff, 0);
								texId = material.id;
							}
							if (fadeSum < 3.0F) {
								if (fadeSum > 0.0F) {
									// texId -1 covers both a faceTexture of -1 and a material
									// whose id is -1. Such triangles draw from vertex colours,
									// unless the first vertex has zero low 24 bits.
									if (texId != -1) {
										int alphaMask = -16777216;
										if (texId != -1 && this.hasOverlayFlag(material.type)) alphaMask = -1694498816;
										tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], screenW[base], screenW[b1], screenW[b2], (float) mesh.vertexX[base] / this.tileSize, (float) mesh.vertexX[b1] / this.tileSize, (float) mesh.vertexX[b2] / this.tileSize, (float) mesh.vertexZ[base] / this.tileSize, (float) mesh.vertexZ[b1] / this.tileSize, (float) mesh.vertexZ[b2] / this.tileSize, alphaMask | mesh.vertexColor[base] & 16777215, alphaMask | mesh.vertexColor[b1] & 16777215, alphaMask | mesh.vertexColor[b2] & 16777215, renderer.fogColor, fades[base] * 255.0F, fades[b1] * 255.0F, fades[b2] * 255.0F, texture, texId);
									} else if ((mesh.vertexColor[base] & 16777215) != 0) {
										if (texId != -1 && this.hasOverlayFlag(material.type)) tracker.overlayAlpha = -1694498816;
										tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], ColorBlend.blend(mesh.vertexColor[base], (int) (fades[base] * 255.0F) << 24 | renderer.fogColor, 849679881), ColorBlend.blend(mesh.vertexColor[b1], (int) (fades[b1] * 255.0F) << 24 | renderer.fogColor, 705980790), ColorBlend.blend(mesh.vertexColor[b2], (int) (fades[b2] * 255.0F) << 24 | renderer.fogColor, 1153707665));
										tracker.overlayAlpha = 0;
									}
								} else if (texId != -1) {
									int alphaMask = -16777216;
									if (texId != -1 && this.hasOverlayFlag(material.type)) alphaMask = -1694498816;
									tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], screenW[base], screenW[b1], screenW[b2], (float) mesh.vertexX[base] / this.tileSize, (float) mesh.vertexX[b1] / this.tileSize, (float) mesh.vertexX[b2] / this.tileSize, (float) mesh.vertexZ[base] / this.tileSize, (float) mesh.vertexZ[b1] / this.tileSize, (float) mesh.vertexZ[b2] / this.tileSize, alphaMask | mesh.vertexColor[base] & 16777215, alphaMask | mesh.vertexColor[b1] & 16777215, alphaMask | mesh.vertexColor[b2] & 16777215, 0, 0.0F, 0.0F, 0.0F, texture, texId);
								} else if ((mesh.vertexColor[base] & 16777215) != 0) {
									if (texId != -1 && this.hasOverlayFlag(material.type)) tracker.overlayAlpha = -1694498816;
									tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], mesh.vertexColor[base], mesh.vertexColor[b1], mesh.vertexColor[b2]);
									tracker.overlayAlpha = 0;
								}
							} else tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], renderer.fogColor);
						}
					}
					return;
				}
				// In untextured meshes, fog moves each vertex colour toward fogColor through
				// ObjectDefinition3.interpolate, weighted by fade * 255.
				for (int n = 0; n < mesh.triCount; ++n) {
					int base = n * 3;
					int b1 = base + 1;
					int b2 = b1 + 1;
					float v1x = screenX[base];
					float v2x = screenX[b1];
					float v3x = screenX[b2];
					float v1y = screenY[base];
					float v2y = screenY[b1];
					float v3y = screenY[b2];
					float fadeSum = fades[base] + fades[b1] + fades[b2];
					if ((v1x - v2x) * (v3y - v2y) - (v1y - v2y) * (v3x - v2x) > 0.0F) {
						tracker.clipEdges = v1x < 0.0F || v2x < 0.0F || v3x < 0.0F || v1x > tracker.clipWidth || v2x > tracker.clipWidth || v3x > tracker.clipWidth;
						if (fadeSum < 3.0F) {
							if (fadeSum > 0.0F) {
								if ((mesh.vertexColor[base] & 16777215) != 0) tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], ObjectDefinition3.interpolate(mesh.vertexColor[base], renderer.fogColor, fades[base] * 255.0F, -833068669), ObjectDefinition3.interpolate(mesh.vertexColor[b1], renderer.fogColor, fades[b1] * 255.0F, -6644641), ObjectDefinition3.interpolate(mesh.vertexColor[b2], renderer.fogColor, fades[b2] * 255.0F, 1179362294));
							} else if ((mesh.vertexColor[base] & 16777215) != 0) tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], mesh.vertexColor[base], mesh.vertexColor[b1], mesh.vertexColor[b2]);
						} else tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], renderer.fogColor);
					}
				}
			}
		}
	}

	/**
	 * Projects and draws one ShadedMesh. cullMask bit 2 skips the mesh, and bit 1 alone has no
	 * effect here. Lowering while paused reads alphas, which were built only when labels were
	 * supplied.
	 */
	private final void renderTexturedTile(int lx, int lz, boolean paused, RasterLayer renderer, Monitor tracker, float[] screenX, float[] screenY, float[] screenZ, float[] screenW, float[] fades, int cullMask) {
		ShadedMesh tile = this.shadedMeshes[lx][lz];
		if ((cullMask == 0 || (cullMask & 2) == 0) && tile != null) {
			for (int n = 0; n < tile.vertexCount; ++n) {
				int px = tile.vertexX[n] + (lx << this.tileShift);
				int y = tile.vertexY[n];
				int pz = tile.vertexZ[n] + (lz << this.tileShift);
				float sx = this.offsetX + (this.viewX * px + this.tiltX * y + this.sideX * pz);
				float sz = this.offsetY + (this.viewZ * px + this.tiltZ * y + this.sideZ * pz);
				// One vertex past the near limit drops the whole mesh.
				if (sx < -sz) return;
				fades[n] = 0.0F;
				if (paused) {
					float depth = sx - renderer.cullDepth;
					if (depth > 0.0F) {
						float fade = depth / renderer.fadeRange;
						if (fade > 1.0F) fade = 1.0F;
						fades[n] = fade;
						int damp = (int) (tile.alphas[n] * fade);
						if (damp > 0) y -= damp;
					}
				} else if (renderer.fogEnabled) {
					float depth = sx - renderer.cullDepth;
					if (depth > 0.0F) {
						fades[n] = depth / renderer.fadeRange;
						if (fades[n] > 1.0F) fades[n] = 1.0F;
					}
				}
				float light = this.originX + (this.lightX * px + this.lightTiltX * y + this.lightSideX * pz);
				float lightOy = this.originY + (this.lightY * px + this.lightTiltY * y + this.lightSideY * pz);
				screenX[n] = tracker.centerX + tracker.halfWidth * light / sz;
				screenY[n] = tracker.centerY + tracker.halfHeight * lightOy / sz;
				screenZ[n] = tracker.depthOffset + tracker.depthScale * sx / sz;
				screenW[n] = sz;
			}
			float tF = this.tileSize;
			for (int n = 0; n < tile.triCount; ++n) {
				int base = n * 3;
				int b1 = base + 1;
				int b2 = b1 + 1;
				float v1x = screenX[base];
				float v2x = screenX[b1];
				float v3x = screenX[b2];
				float v1y = screenY[base];
				float v2y = screenY[b1];
				float v3y = screenY[b2];
				if ((v1x - v2x) * (v3y - v2y) - (v1y - v2y) * (v3x - v2x) > 0.0F) {
					tracker.clipEdges = v1x < 0.0F || v2x < 0.0F || v3x < 0.0F || v1x > tracker.clipWidth || v2x > tracker.clipWidth || v3x > tracker.clipWidth;
					// When all three vertices are fully faded, the triangle is drawn in fogColor
					// only.
					if (fades[base] + fades[b1] + fades[b2] < 3.0F) {
						int baseX = lx << this.tileShift;
						int baseZ = lz << this.tileShift;
						// Triangles whose first vertex has no colour are skipped.
						if ((tile.colors[base] & 16777215) != 0) {
							// When all three vertices share a material and a scale, the texture
							// coordinate is world position over texScale, so the texture repeats
							// every texScale units across tile borders. Example: texScale 256 and
							// world x 384 give 1.5. Otherwise the coordinate is world position
							// over tileSize, and each vertex passes its own material, its id and
							// its tileSize / texScale ratio.
							if (tile.textureIds[base] == tile.textureIds[b1] && tile.textureIds[base] == tile.textureIds[b2] && tile.texScale[base] == tile.texScale[b1] && tile.texScale[base] == tile.texScale[b2]) tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], screenW[base], screenW[b1], screenW[b2], (float) (baseX + tile.vertexX[base]) / tile.texScale[base], (float) (baseX + tile.vertexX[b1]) / tile.texScale[b1], (float) (baseX + tile.vertexX[b2]) / tile.texScale[b2], (float) (baseZ + tile.vertexZ[base]) / tile.texScale[base], (float) (baseZ + tile.vertexZ[b1]) / tile.texScale[b1], (float) (baseZ + tile.vertexZ[b2]) / tile.texScale[b2], tile.colors[base], tile.colors[b1], tile.colors[b2], renderer.fogColor, fades[base] * 255.0F, fades[b1] * 255.0F, fades[b2] * 255.0F, tile.textureIds[base] & '\uffff', this.scene.owner.lookup(tile.textureIds[base] & '\uffff', 0).id);
							else tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], screenW[base], screenW[b1], screenW[b2], (baseX + tile.vertexX[base]) / tF, (baseX + tile.vertexX[b1]) / tF, (baseX + tile.vertexX[b2]) / tF, (baseZ + tile.vertexZ[base]) / tF, (baseZ + tile.vertexZ[b1]) / tF, (baseZ + tile.vertexZ[b2]) / tF, tile.colors[base], tile.colors[b1], tile.colors[b2], renderer.fogColor, fades[base] * 255.0F, fades[b1] * 255.0F, fades[b2] * 255.0F, tile.textureIds[base], this.scene.owner.lookup(tile.textureIds[base] & '\uffff', 0).id, tF / tile.texScale[base], tile.textureIds[b1], this.scene.owner.lookup(tile.textureIds[b1] & '\uffff', 0).id, tF / tile.texScale[b1], tile.textureIds[b2], this.scene.owner.lookup(tile.textureIds[b2] & '\uffff', 0).id, tF / tile.texScale[b2]);
						}
					} else tracker.drawTriangle(true, true, false, v1y, v2y, v3y, v1x, v2x, v3x, screenZ[base], screenZ[b1], screenZ[b2], renderer.fogColor);
				}
			}
		}
	}

	/**
	 * Same rule as raiseShade: shade only rises.
	 */
	@Override
	public final void at(int lx, int lz, int val) {
		if (this.shade[lx][lz] < val) this.shade[lx][lz] = (byte) val;
	}

	/**
	 * Draws the face-built layout as a top-down map. Each cell is cellSize = zoom >> 8 pixels; x
	 * moves right with tile x, and y moves up with tile z from a start yOffset below top. Example:
	 * zoom 1024 gives 4-pixel cells, and 10 rows of z give yOffset 40, so the last row ends at
	 * top. visible is indexed relative to (tx0, tz0).
	 */
	final void drawVisibleTiles(int left, int top, int zoom, int tx0, int tz0, int tx1, int tz1, boolean[][] visible, RasterLayer renderer, Monitor tracker, float[] pointX, float[] pointY) {
		int yOffset = (tz1 - tz0) * zoom / 256;
		int cellSize = zoom >> 8;
		// The depth test and batching are switched off for the flat 2D pass and restored afterwards.
		// Every drawn triangle uses the same depth of 100.
		boolean wasSmooth = renderer.wireframe;
		this.scene.setDepthTest(false);
		tracker.batchOpen = false;
		tracker.clampEdges = false;
		int x = left;
		int y = top + yOffset;
		for (int lx = tx0; lx < tx1; lx++) {
			for (int lz = tz0; lz < tz1; lz++) {
				if (visible[lx - tx0][lz - tz0]) {
					// flatTiles is read without a null check; markRegion calls this only when it
					// exists.
					if (this.flatTiles[lx][lz] != null) {
						FlatTile flat = this.flatTiles[lx][lz];
						// There are three cases. A visible textured tile shades the material's map
						// colour by each raw corner light. A tile whose color is -1 draws its
						// corner values directly. Otherwise the single colour fills both
						// triangles.
						if (flat.textureId != -1 && (flat.flags & 2) == 0 && flat.color == -1) {
							int spriteColor = this.scene.getMaterialFlags(flat.textureId);
							tracker.drawPaletteTriangle(true, true, false, (float) (y - cellSize), (float) (y - cellSize), (float) y, (float) (x + cellSize), (float) x, (float) (x + cellSize), 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(spriteColor, flat.cornerC & '\uffff', -952106382), (float) ColorMath.shadeColor(spriteColor, flat.cornerD & '\uffff', -952106382), (float) ColorMath.shadeColor(spriteColor, flat.cornerB & '\uffff', -952106382));
							tracker.drawPaletteTriangle(true, true, false, (float) y, (float) y, (float) (y - cellSize), (float) x, (float) (x + cellSize), (float) x, 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(spriteColor, flat.cornerA & '\uffff', -952106382), (float) ColorMath.shadeColor(spriteColor, flat.cornerB & '\uffff', -952106382), (float) ColorMath.shadeColor(spriteColor, flat.cornerD & '\uffff', -952106382));
						} else if (flat.color == -1) {
							tracker.drawPaletteTriangle(true, true, false, (float) (y - cellSize), (float) (y - cellSize), (float) y, (float) (x + cellSize), (float) x, (float) (x + cellSize), 100.0F, 100.0F, 100.0F, (float) (flat.cornerC & '\uffff'), (float) (flat.cornerD & '\uffff'), (float) (flat.cornerB & '\uffff'));
							tracker.drawPaletteTriangle(true, true, false, (float) y, (float) y, (float) (y - cellSize), (float) x, (float) (x + cellSize), (float) x, 100.0F, 100.0F, 100.0F, (float) (flat.cornerA & '\uffff'), (float) (flat.cornerB & '\uffff'), (float) (flat.cornerD & '\uffff'));
						} else {
							int color = flat.color;
							tracker.drawPaletteTriangle(true, true, false, (float) (y - cellSize), (float) (y - cellSize), (float) y, (float) (x + cellSize), (float) x, (float) (x + cellSize), 100.0F, 100.0F, 100.0F, (float) color, (float) color, (float) color);
							tracker.drawPaletteTriangle(true, true, false, (float) y, (float) y, (float) (y - cellSize), (float) x, (float) (x + cellSize), (float) x, 100.0F, 100.0F, 100.0F, (float) color, (float) color, (float) color);
						}
					} else if (this.overlayTiles[lx][lz] != null) {
						OverlayTile overlay = this.overlayTiles[lx][lz];
						for (int n = 0; n < overlay.vertexCount; ++n) {
							// Vertex offsets scale to the cell with integer division. Example:
							// tileSize 128, cellSize 4 and offset 64 give 2 pixels.
							pointX[n] = x + overlay.vertexOffsetX[n] * cellSize / this.tileSize;
							pointY[n] = y - overlay.vertexOffsetZ[n] * cellSize / this.tileSize;
						}
						for (int n = 0; n < overlay.faceCount; ++n) {
							short a = overlay.indexA[n];
							short b = overlay.indexB[n];
							short c = overlay.indexC[n];
							float x0 = pointX[a];
							float x1 = pointX[b];
							float x2 = pointX[c];
							float y0 = pointY[a];
							float y1 = pointY[b];
							float y2 = pointY[c];
							// Colours are taken from textureB first, then the tertiary material's
							// map colour, then textureA, each shaded by the vertex light.
							if (overlay.textureB != null && overlay.textureB[n] != -1) {
								int color = overlay.textureB[n];
								tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(color, overlay.vertexLight[a], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[b], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[c], -952106382));
							} else if (overlay.tertiaryTexture != null && overlay.tertiaryTexture[n] != -1) {
								int color = this.scene.getMaterialFlags(overlay.tertiaryTexture[n]);
								tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(color, overlay.vertexLight[a], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[b], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[c], -952106382));
							} else {
								int color = overlay.textureA[n];
								tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(color, overlay.vertexLight[a], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[b], -952106382), (float) ColorMath.shadeColor(color, overlay.vertexLight[c], -952106382));
							}
						}
					}
				}
				// The next z row is cellSize higher on screen; y resets at each new x column.
				y -= cellSize;
			}
			y = top + yOffset;
			x += cellSize;
		}
		tracker.batchOpen = true;
		this.scene.setDepthTest(wasSmooth);
	}

	/**
	 * Returns null.
	 */
	@Override
	public final InterpreterOps w(int x, int z, InterpreterOps ops) {
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void UA(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {}

	/**
	 * Does nothing.
	 */
	@Override
	public final void NA(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {}

	/**
	 * Ignores the sprite and the colours.
	 */
	@Override
	public final void applyColors(BaseSprite sprite, int[] colors) {}

	/**
	 * Same effect as releaseShading.
	 */
	@Override
	public final void h() {
		this.brightness = null;
		this.shade = null;
	}

	/**
	 * Entry point for the map view. It clears the depth buffer and turns on edge clipping, then
	 * picks the routine by the layout that was built; with no tiles built, nothing is drawn.
	 * scratch and colorBuffer serve as the per-vertex point arrays.
	 */
	@Override
	public final void markRegion(int cx, int cy, int zoom, int dxMin, int dyMin, int dxMax, int dyMax, boolean[][] mask) {
		RasterLayer renderer = this.scene.getLayer(Thread.currentThread());
		Monitor tracker = renderer.rasterizer;
		tracker.overlayAlpha = 0;
		tracker.clipEdges = true;
		this.scene.clearDepth();
		if (this.quadTiles != null || this.shadedMeshes != null) this.drawVisibleTilesAlt(cx, cy, zoom, dxMin, dyMin, dxMax, dyMax, mask, renderer, tracker, renderer.scratch, renderer.colorBuffer);
		else if (this.flatTiles != null) this.drawVisibleTiles(cx, cy, zoom, dxMin, dyMin, dxMax, dyMax, mask, renderer, tracker, renderer.scratch, renderer.colorBuffer);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void ad(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {}

	/**
	 * Returns false and draws nothing.
	 */
	@Override
	public final boolean drawTileE(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {
		return false;
	}

	/**
	 * Returns null.
	 */
	@Override
	public final InterpreterOps ax(int x, int z, InterpreterOps ops) {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public final InterpreterOps l(int x, int z, InterpreterOps ops) {
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void ak(InterpreterOps ops, int x, int z, int sizeX, int sizeZ, boolean flag) {}

	/**
	 * Map drawing for the vertex-built layouts, using the same cell layout and z-upward rows as
	 * drawVisibleTiles. When quadTiles is allocated it takes precedence, falling back to triMeshes
	 * per cell; otherwise shadedMeshes are read.
	 */
	final void drawVisibleTilesAlt(int left, int top, int zoom, int tx0, int tz0, int tx1, int tz1, boolean[][] visible, RasterLayer renderer, Monitor tracker, float[] pointX, float[] pointY) {
		int yOffset = (tz1 - tz0) * zoom / 256;
		int cellSize = zoom >> 8;
		boolean wasSmooth = renderer.wireframe;
		this.scene.setDepthTest(false);
		tracker.batchOpen = false;
		tracker.clampEdges = false;
		int x = left;
		int y = top + yOffset;
		for (int lx = tx0; lx < tx1; lx++) {
			for (int lz = tz0; lz < tz1; lz++) {
				if (visible[lx - tx0][lz - tz0]) {
					if (this.quadTiles != null) {
						if (this.quadTiles[lx][lz] != null) {
							QuadTile quad = this.quadTiles[lx][lz];
							// Opaque textured quads shade the material's map colour, using the
							// stored corner colours as light values. Opaque untextured quads draw
							// the corner colours. Translucent quads blend the translucency colour
							// by each corner's top byte.
							if (quad.textureId != -1 && (quad.flags & 2) == 0 && quad.translucency == 0) {
								int spriteColor = this.scene.getMaterialFlags(quad.textureId);
								tracker.drawPaletteTriangle(true, true, false, (float) (y - cellSize), (float) (y - cellSize), (float) y, (float) (x + cellSize), (float) x, (float) (x + cellSize), 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(spriteColor, quad.colorC, -952106382), (float) ColorMath.shadeColor(spriteColor, quad.colorD, -952106382), (float) ColorMath.shadeColor(spriteColor, quad.colorB, -952106382));
								tracker.drawPaletteTriangle(true, true, false, (float) y, (float) y, (float) (y - cellSize), (float) x, (float) (x + cellSize), (float) x, 100.0F, 100.0F, 100.0F, (float) ColorMath.shadeColor(spriteColor, quad.colorA, -952106382), (float) ColorMath.shadeColor(spriteColor, quad.colorB, -952106382), (float) ColorMath.shadeColor(spriteColor, quad.colorD, -952106382));
							} else if (quad.translucency == 0) {
								tracker.drawTriangle(true, true, false, y - cellSize, y - cellSize, y, x + cellSize, x, x + cellSize, 100.0F, 100.0F, 100.0F, quad.colorC, quad.colorD, quad.colorB);
								tracker.drawTriangle(true, true, false, y, y, y - cellSize, x, x + cellSize, x, 100.0F, 100.0F, 100.0F, quad.colorA, quad.colorB, quad.colorD);
							} else {
								int translucency = quad.translucency;
								tracker.drawTriangle(true, true, false, y - cellSize, y - cellSize, y, x + cellSize, x, x + cellSize, 100.0F, 100.0F, 100.0F, ColorBlend.blend(translucency, quad.colorC & -16777216, 335533519), ColorBlend.blend(translucency, quad.colorD & -16777216, -1260528057), ColorBlend.blend(translucency, quad.colorB & -16777216, -1356989871));
								tracker.drawTriangle(true, true, false, y, y, y - cellSize, x, x + cellSize, x, 100.0F, 100.0F, 100.0F, ColorBlend.blend(translucency, quad.colorA & -16777216, 1935967232), ColorBlend.blend(translucency, quad.colorB & -16777216, -614860911), ColorBlend.blend(translucency, quad.colorD & -16777216, 604792555));
							}
						} else if (this.triMeshes[lx][lz] != null) {
							TriMesh tile = this.triMeshes[lx][lz];
							for (int n = 0; n < tile.vertexCount; ++n) {
								pointX[n] = x + tile.vertexX[n] * cellSize / this.tileSize;
								pointY[n] = y - tile.vertexZ[n] * cellSize / this.tileSize;
							}
							for (int n = 0; n < tile.triCount; ++n) {
								int base = n * 3;
								int b1 = base + 1;
								int b2 = b1 + 1;
								float x0 = pointX[base];
								float x1 = pointX[b1];
								float x2 = pointX[b2];
								float y0 = pointY[base];
								float y1 = pointY[b1];
								float y2 = pointY[b2];
								// A triangle with its own colour and no texture blends that colour
								// by the full top byte minus the vertex's top byte. A textured
								// triangle is filled with the material's map colour. Otherwise the
								// vertex colours are used.
								if (tile.faceColor != null && tile.faceColor[n] != 0 && (tile.faceTexture == null || tile.faceTexture != null && tile.faceTexture[n] == -1)) {
									int color = tile.faceColor[n];
									tracker.drawTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, ColorBlend.blend(color, -16777216 - (tile.vertexColor[base] & -16777216), 412802637), ColorBlend.blend(color, -16777216 - (tile.vertexColor[b1] & -16777216), -232734877), ColorBlend.blend(color, -16777216 - (tile.vertexColor[b2] & -16777216), 2113694902));
								} else if (tile.faceTexture != null && tile.faceTexture[n] != -1) {
									int spriteColor = this.scene.getMaterialFlags(tile.faceTexture[n]);
									tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, (float) spriteColor, (float) spriteColor, (float) spriteColor);
								} else {
									tracker.drawTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, tile.vertexColor[base], tile.vertexColor[b1], tile.vertexColor[b2]);
								}
							}
						}
					} else if (this.shadedMeshes[lx][lz] != null) {
						ShadedMesh tile = this.shadedMeshes[lx][lz];
						for (int n = 0; n < tile.vertexCount; ++n) {
							pointX[n] = x + tile.vertexX[n] * cellSize / this.tileSize;
							pointY[n] = y - tile.vertexZ[n] * cellSize / this.tileSize;
						}
						for (int n = 0; n < tile.triCount; ++n) {
							int base = n * 3;
							int b1 = base + 1;
							int b2 = b1 + 1;
							float x0 = pointX[base];
							float x1 = pointX[b1];
							float x2 = pointX[b2];
							float y0 = pointY[base];
							float y1 = pointY[b1];
							float y2 = pointY[b2];
							// Shaded meshes use the per-triangle colour when it is set, and
							// otherwise the lit vertex colours.
							if (tile.faceColors != null && tile.faceColors[n] != 0) {
								int color = tile.faceColors[n];
								tracker.drawTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, color, color, color);
							} else {
								tracker.drawTriangle(true, true, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, tile.colors[base], tile.colors[b1], tile.colors[b2]);
							}
						}
					}
				}
				y -= cellSize;
			}
			y = top + yOffset;
			x += cellSize;
		}
		tracker.batchOpen = true;
		this.scene.setDepthTest(wasSmooth);
	}

	/**
	 * Returns null.
	 */
	@Override
	public final InterpreterOps aa(int tx, int tz, InterpreterOps ops) {
		return null;
	}

	/**
	 * Renders the visible square of cells around (tx, tz). It needs the scene's pixel and depth
	 * buffers, loads the view matrix into the projection fields, then calls renderTile for each
	 * marked cell. visible covers 2 * radius cells per side, starting at (tx - radius, tz -
	 * radius), and cells off the grid are skipped. Example: tx 10 with radius 3 covers x 7 to 12.
	 */
	@Override
	public final void markVisible(int tx, int tz, int radius, boolean[][] visible, boolean flag, int cullMask) {
		if (this.scene.pixels == null || this.scene.depthBuffer == null) throw new IllegalStateException("");
		else {
			Matrix4 matrix = this.scene.viewMatrix;
			// values is read in groups of four: entries 0-3 multiply the x coordinate, 4-7 the
			// height, 8-11 the z coordinate, and 12-15 are constants. In each group, the first two
			// feed screen x and y, the third the depth value and the fourth w.
			this.lightX = matrix.values[0];
			this.lightY = matrix.values[1];
			this.viewX = matrix.values[2];
			this.viewZ = matrix.values[3];
			this.lightTiltX = matrix.values[4];
			this.lightTiltY = matrix.values[5];
			this.tiltX = matrix.values[6];
			this.tiltZ = matrix.values[7];
			this.lightSideX = matrix.values[8];
			this.lightSideY = matrix.values[9];
			this.sideX = matrix.values[10];
			this.sideZ = matrix.values[11];
			this.originX = matrix.values[12];
			this.originY = matrix.values[13];
			this.offsetX = matrix.values[14];
			this.offsetY = matrix.values[15];
			for (int lx = 0; lx < radius + radius; lx++) {
				for (int lz = 0; lz < radius + radius; lz++) if (visible[lx][lz]) {
					int x = tx - radius + lx;
					int z = tz - radius + lz;
					if (x >= 0 && x < this.height && z >= 0 && z < this.width) this.renderTile(x, z, cullMask);
				}
			}
		}
	}

	/**
	 * Projects and draws one face-built cell. Unlike renderQuadTile, it applies no fog and no
	 * lowering while paused. A FlatTile draws as two triangles; when the flat cell is null, the
	 * OverlayTile is drawn face by face.
	 */
	private final void renderFaceTile(int lx, int lz, Monitor tracker, float[] screenX, float[] screenY, float[] screenZ, float[] screenW, float[] fades, int cullMask) {
		FlatTile tile = this.flatTiles[lx][lz];
		if (tile != null) {
			// Flag 2 hides the tile here, though the map still draws it.
			if ((tile.flags & 2) == 0) {
				if (cullMask != 0) {
					if ((tile.flags & 4) != 0) {
						if ((cullMask & 1) != 0) return;
					} else if ((cullMask & 2) != 0) return;
				}
				int lxBase = lx * this.tileSize;
				int lxNext = lxBase + this.tileSize;
				int lzBase = lz * this.tileSize;
				int lzNext = lzBase + this.tileSize;
				float szwNW;
				float szwNE;
				float szwSE;
				float szwSW;
				float sxNW;
				float syNW;
				float zNW;
				float sxNE;
				float syNE;
				float zNE;
				float sxSE;
				float sySE;
				float zSE;
				float sxSW;
				float sySW;
				float zSW;
				// Flag 1 means one height is used for all four corners.
				if ((tile.flags & 1) != 0) {
					int heightBase = this.heights[lx][lz];
					float tiltXh = this.tiltX * heightBase;
					float tiltZh = this.tiltZ * heightBase;
					float sxwNW = this.offsetX + (this.viewX * lxBase + tiltXh + this.sideX * lzBase);
					szwNW = this.offsetY + (this.viewZ * lxBase + tiltZh + this.sideZ * lzBase);
					// A tile with any corner past the near limit is dropped whole.
					if (sxwNW < -szwNW) return;
					float sxwNE = this.offsetX + (this.viewX * lxNext + tiltXh + this.sideX * lzBase);
					szwNE = this.offsetY + (this.viewZ * lxNext + tiltZh + this.sideZ * lzBase);
					if (sxwNE < -szwNE) return;
					float sxwSE = this.offsetX + (this.viewX * lxNext + tiltXh + this.sideX * lzNext);
					szwSE = this.offsetY + (this.viewZ * lxNext + tiltZh + this.sideZ * lzNext);
					if (sxwSE < -szwSE) return;
					float sxwSW = this.offsetX + (this.viewX * lxBase + tiltXh + this.sideX * lzNext);
					szwSW = this.offsetY + (this.viewZ * lxBase + tiltZh + this.sideZ * lzNext);
					if (sxwSW < -szwSW) return;
					float tiltXH = this.lightTiltX * heightBase;
					float tiltYH = this.lightTiltY * heightBase;
					float cxNW = this.originX + (this.lightX * lxBase + tiltXH + this.lightSideX * lzBase);
					sxNW = tracker.centerX + tracker.halfWidth * cxNW / szwNW;
					float cyNW = this.originY + (this.lightY * lxBase + tiltYH + this.lightSideY * lzBase);
					syNW = tracker.centerY + tracker.halfHeight * cyNW / szwNW;
					zNW = tracker.depthOffset + tracker.depthScale * sxwNW / szwNW;
					float cxNE = this.originX + (this.lightX * lxNext + tiltXH + this.lightSideX * lzBase);
					sxNE = tracker.centerX + tracker.halfWidth * cxNE / szwNE;
					float cyNE = this.originY + (this.lightY * lxNext + tiltYH + this.lightSideY * lzBase);
					syNE = tracker.centerY + tracker.halfHeight * cyNE / szwNE;
					zNE = tracker.depthOffset + tracker.depthScale * sxwNE / szwNE;
					float cxSE = this.originX + (this.lightX * lxNext + tiltXH + this.lightSideX * lzNext);
					sxSE = tracker.centerX + tracker.halfWidth * cxSE / szwSE;
					float cySE = this.originY + (this.lightY * lxNext + tiltYH + this.lightSideY * lzNext);
					sySE = tracker.centerY + tracker.halfHeight * cySE / szwSE;
					zSE = tracker.depthOffset + tracker.depthScale * sxwSE / szwSE;
					float cxSW = this.originX + (this.lightX * lxBase + tiltXH + this.lightSideX * lzNext);
					sxSW = tracker.centerX + tracker.halfWidth * cxSW / szwSW;
					float cySW = this.originY + (this.lightY * lxBase + tiltYH + this.lightSideY * lzNext);
					sySW = tracker.centerY + tracker.halfHeight * cySW / szwSW;
					zSW = tracker.depthOffset + tracker.depthScale * sxwSW / szwSW;
				} else {
					int heightNW = this.heights[lx][lz];
					int heightNE = this.heights[lx + 1][lz];
					int heightSE = this.heights[lx + 1][lz + 1];
					int heightSW = this.heights[lx][lz + 1];
					float sxwNW = this.offsetX + (this.viewX * lxBase + this.tiltX * heightNW + this.sideX * lzBase);
					szwNW = this.offsetY + (this.viewZ * lxBase + this.tiltZ * heightNW + this.sideZ * lzBase);
					if (sxwNW < -szwNW) return;
					float sxwNE = this.offsetX + (this.viewX * lxNext + this.tiltX * heightNE + this.sideX * lzBase);
					szwNE = this.offsetY + (this.viewZ * lxNext + this.tiltZ * heightNE + this.sideZ * lzBase);
					if (sxwNE < -szwNE) return;
					float sxwSE = this.offsetX + (this.viewX * lxNext + this.tiltX * heightSE + this.sideX * lzNext);
					szwSE = this.offsetY + (this.viewZ * lxNext + this.tiltZ * heightSE + this.sideZ * lzNext);
					if (sxwSE < -szwSE) return;
					float sxwSW = this.offsetX + (this.viewX * lxBase + this.tiltX * heightSW + this.sideX * lzNext);
					szwSW = this.offsetY + (this.viewZ * lxBase + this.tiltZ * heightSW + this.sideZ * lzNext);
					if (sxwSW < -szwSW) return;
					float cxNW = this.originX + (this.lightX * lxBase + this.lightTiltX * heightNW + this.lightSideX * lzBase);
					sxNW = tracker.centerX + tracker.halfWidth * cxNW / szwNW;
					float cyNW = this.originY + (this.lightY * lxBase + this.lightTiltY * heightNW + this.lightSideY * lzBase);
					syNW = tracker.centerY + tracker.halfHeight * cyNW / szwNW;
					zNW = tracker.depthOffset + tracker.depthScale * sxwNW / szwNW;
					float cxNE = this.originX + (this.lightX * lxNext + this.lightTiltX * heightNE + this.lightSideX * lzBase);
					sxNE = tracker.centerX + tracker.halfWidth * cxNE / szwNE;
					float cyNE = this.originY + (this.lightY * lxNext + this.lightTiltY * heightNE + this.lightSideY * lzBase);
					syNE = tracker.centerY + tracker.halfHeight * cyNE / szwNE;
					zNE = tracker.depthOffset + tracker.depthScale * sxwNE / szwNE;
					float cxSE = this.originX + (this.lightX * lxNext + this.lightTiltX * heightSE + this.lightSideX * lzNext);
					sxSE = tracker.centerX + tracker.halfWidth * cxSE / szwSE;
					float cySE = this.originY + (this.lightY * lxNext + this.lightTiltY * heightSE + this.lightSideY * lzNext);
					sySE = tracker.centerY + tracker.halfHeight * cySE / szwSE;
					zSE = tracker.depthOffset + tracker.depthScale * sxwSE / szwSE;
					float cxSW = this.originX + (this.lightX * lxBase + this.lightTiltX * heightSW + this.lightSideX * lzNext);
					sxSW = tracker.centerX + tracker.halfWidth * cxSW / szwSW;
					float cySW = this.originY + (this.lightY * lxBase + this.lightTiltY * heightSW + this.lightSideY * lzNext);
					sySW = tracker.centerY + tracker.halfHeight * cySW / szwSW;
					zSW = tracker.depthOffset + tracker.depthScale * sxwSW / szwSW;
				}
				int texId = -1;
				// texId comes from the material. Without a texture, or with id -1, the tile is
				// drawn with palette triangles.
				if (tile.textureId != -1) texId = this.scene.owner.lookup(tile.textureId, 0).id;
				if ((sxSE - sxSW) * (syNE - sySW) - (sySE - sySW) * (sxNE - sxSW) > 0.0F) {
					tracker.clipEdges = sxSE < 0.0F || sxSW < 0.0F || sxNE < 0.0F || sxSE > tracker.clipWidth || sxSW > tracker.clipWidth || sxNE > tracker.clipWidth;
					// With a texture, each corner value is used as an index into hslToRgb.
					// Without one, it is used directly as the colour.
					if (texId >= 0) tracker.drawTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, szwSE, szwSW, szwNE, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerC & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerD & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerB & '\uffff'] & 16777215, 0, 0.0F, 0.0F, 0.0F, tile.textureId, texId);
					else tracker.drawPaletteTriangle(true, true, false, sySE, sySW, syNE, sxSE, sxSW, sxNE, zSE, zSW, zNE, (float) (tile.cornerC & '\uffff'), (float) (tile.cornerD & '\uffff'), (float) (tile.cornerB & '\uffff'));
				}
				if ((sxNW - sxNE) * (sySW - syNE) - (syNW - syNE) * (sxSW - sxNE) > 0.0F) {
					tracker.clipEdges = sxNW < 0.0F || sxNE < 0.0F || sxSW < 0.0F || sxNW > tracker.clipWidth || sxNE > tracker.clipWidth || sxSW > tracker.clipWidth;
					if (texId >= 0) tracker.drawTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, szwNW, szwNE, szwSW, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerA & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerB & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile.cornerD & '\uffff'] & 16777215, 0, 0.0F, 0.0F, 0.0F, tile.textureId, texId);
					else tracker.drawPaletteTriangle(true, true, false, syNW, syNE, sySW, sxNW, sxNE, sxSW, zNW, zNE, zSW, (float) (tile.cornerA & '\uffff'), (float) (tile.cornerB & '\uffff'), (float) (tile.cornerD & '\uffff'));
				}
			}
		} else {
			// Overlay cells project every vertex first, then draw faces by their three stored
			// indices.
			OverlayTile tile2 = this.overlayTiles[lx][lz];
			if (tile2 != null) {
				if (cullMask != 0) {
					if ((tile2.flags & 4) != 0) {
						if ((cullMask & 1) != 0) return;
					} else if ((cullMask & 2) != 0) return;
				}
				for (int n = 0; n < tile2.vertexCount; ++n) {
					int px = tile2.vertexOffsetX[n] + (lx << this.tileShift);
					short y = tile2.vertexHeight[n];
					int pz = tile2.vertexOffsetZ[n] + (lz << this.tileShift);
					float sx = this.offsetX + (this.viewX * px + this.tiltX * y + this.sideX * pz);
					float sz = this.offsetY + (this.viewZ * px + this.tiltZ * y + this.sideZ * pz);
					// One vertex past the near limit drops the whole overlay.
					if (sx < -sz) return;
					float cx = this.originX + (this.lightX * px + this.lightTiltX * y + this.lightSideX * pz);
					float cy = this.originY + (this.lightY * px + this.lightTiltY * y + this.lightSideY * pz);
					screenX[n] = tracker.centerX + tracker.halfWidth * cx / sz;
					screenY[n] = tracker.centerY + tracker.halfHeight * cy / sz;
					screenZ[n] = tracker.depthOffset + tracker.depthScale * sx / sz;
					screenW[n] = sz;
				}
				// With tertiary arrays present, faces are drawn here and the method returns. A
				// face whose material resolves to id -1 uses textureA instead, and is skipped when
				// that is -1 too.
				if (tile2.tertiaryTexture != null) {
					for (int n = 0; n < tile2.faceCount; ++n) {
						short a = tile2.indexA[n];
						short b = tile2.indexB[n];
						short c = tile2.indexC[n];
						float x0 = screenX[a];
						float x1 = screenX[b];
						float x2 = screenX[c];
						float y0 = screenY[a];
						float y1 = screenY[b];
						float y2 = screenY[c];
						if ((x0 - x1) * (y2 - y1) - (y0 - y1) * (x2 - x1) > 0.0F) {
							tracker.clipEdges = x0 < 0.0F || x1 < 0.0F || x2 < 0.0F || x0 > tracker.clipWidth || x1 > tracker.clipWidth || x2 > tracker.clipWidth;
							short texture = tile2.tertiaryTexture[n];
							int texId = this.scene.owner.lookup(texture, 0).id;
							// Texture coordinates are the vertex offsets over tileSize, and the
							// vertex light values index hslToRgb for the vertex colours.
							if (texId != -1) tracker.drawTriangle(true, true, false, y0, y1, y2, x0, x1, x2, screenZ[a], screenZ[b], screenZ[c], screenW[a], screenW[b], screenW[c], (float) tile2.vertexOffsetX[a] / this.tileSize, (float) tile2.vertexOffsetX[b] / this.tileSize, (float) tile2.vertexOffsetX[c] / this.tileSize, (float) tile2.vertexOffsetZ[a] / this.tileSize, (float) tile2.vertexOffsetZ[b] / this.tileSize, (float) tile2.vertexOffsetZ[c] / this.tileSize, 0xff000000 | ScriptHandlers.hslToRgb[tile2.vertexLight[a] & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile2.vertexLight[b] & '\uffff'] & 16777215, 0xff000000 | ScriptHandlers.hslToRgb[tile2.vertexLight[c] & '\uffff'] & 16777215, 0, 0.0F, 0.0F, 0.0F, texture, texId);
							else {
								int color = tile2.textureA[n];
								if (color != -1) tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, screenZ[a], screenZ[b], screenZ[c], (float) ColorMath.shadeColor(color, tile2.vertexLight[a], -952106382), (float) ColorMath.shadeColor(color, tile2.vertexLight[b], -952106382), (float) ColorMath.shadeColor(color, tile2.vertexLight[c], -952106382));
							}
						}
					}
					return;
				}
				// In plain overlays, faces with textureA -1 are skipped, and clipEdges is set only
				// for faces that are drawn.
				for (int n = 0; n < tile2.faceCount; ++n) {
					short a = tile2.indexA[n];
					short b = tile2.indexB[n];
					short c = tile2.indexC[n];
					float x0 = screenX[a];
					float x1 = screenX[b];
					float x2 = screenX[c];
					float y0 = screenY[a];
					float y1 = screenY[b];
					float y2 = screenY[c];
					if ((x0 - x1) * (y2 - y1) - (y0 - y1) * (x2 - x1) > 0.0F) {
						int color = tile2.textureA[n];
						if (color != -1) {
							tracker.clipEdges = x0 < 0.0F || x1 < 0.0F || x2 < 0.0F || x0 > tracker.clipWidth || x1 > tracker.clipWidth || x2 > tracker.clipWidth;
							tracker.drawPaletteTriangle(true, true, false, y0, y1, y2, x0, x1, x2, screenZ[a], screenZ[b], screenZ[c], (float) ColorMath.shadeColor(color, tile2.vertexLight[a], -952106382), (float) ColorMath.shadeColor(color, tile2.vertexLight[b], -952106382), (float) ColorMath.shadeColor(color, tile2.vertexLight[c], -952106382));
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the scene and flags, then lights every interior grid point from the slope of
	 * shadingHeights, which must reach index sizeX and sizeZ. Border entries of brightness stay 0,
	 * the Java array default.
	 */
	TerrainRenderer(SoftwareRaster scene, int index, int flags, int sizeX, int sizeZ, int[][] tileHeights, int[][] shadingHeights, int tileScale) {
		super(sizeX, sizeZ, tileScale, tileHeights);
		this.scene = scene;
		this.flags = flags;
		this.brightness = new byte[sizeX + 1][sizeZ + 1];
		// ambient is the scene alpha divided by 512.
		int ambient = this.scene.alpha >> 9;
		for (int lz = 1; lz < sizeZ; ++lz) {
			for (int lx = 1; lx < sizeX; ++lx) {
				int base = ambient;
				// Central differences across two grid steps give the slope, and the 512 *
				// tileScale term supplies the vertical part. Example: tileScale 128 with dx = dz =
				// 0 gives length 256 and normal (0, -256, 0).
				int dx = shadingHeights[lx + 1][lz] - shadingHeights[lx - 1][lz];
				int dz = shadingHeights[lx][lz + 1] - shadingHeights[lx][lz - 1];
				int length = (int) Math.sqrt(dx * dx + 512 * tileScale + dz * dz);
				int normalX = (dx << 8) / length;
				int normalY = -512 * tileScale / length;
				int normalZ = (dz << 8) / length;
				// diffuse term from the surface normal against the scene light direction
				int level = base + (this.scene.lightX * normalX + this.scene.lightY * normalY + this.scene.lightZ * normalZ >> 17) >> 1;
				// level is (ambient + (dot >> 17)) >> 1, clamped to 2..126. Example: ambient 64,
				// lightY -8192 and the flat normal give dot 2097152, and 2097152 >> 17 = 16, so
				// (64 + 16) >> 1 = 40.
				if (level < 2) level = 2;
				else if (level > 126) level = 126;
				this.brightness[lx][lz] = (byte) level;
			}
		}
		// shade starts at zero everywhere and can only rise, through LA and at.
		this.shade = new byte[sizeX + 1][sizeZ + 1];
	}
}
