/*
 * Holds one mesh for the software renderer and edits it in place. The constructor takes vertex and
 * face arrays from a Model2, sorts the faces, and builds anchor sprites and per-corner texture
 * coordinates. The transform, colour and terrain methods then change those arrays directly, most
 * of them only when the matching capability bit is set in flags. Lighting is lazy: animState 0
 * means normals must be rebuilt and colours lit by computeLighting, 1 means only applyShading must
 * re-colour stored light levels, and 2 means colorA, colorB and colorC are current. render
 * projects the vertices into scratch arrays that bindSource borrows from the calling thread's
 * RasterLayer, and drawFaces then passes the faces through drawFace and drawFace2 to the monitor.
 * When the engine has several layers, the ready flag with wait and notifyAll lets only one thread
 * render or batch-edit a model at a time.
 */
package unnamed;

public class AnimatedModel extends Renderer2 {
	/**
	 * Set by the colour ops (type or mode 7) after face colours change; flushBatch, clearCache,
	 * sortItems, commitChanges and invalidate then run flushPending so the new colours are shaded,
	 * and clear it again.
	 */
	boolean dirty;
	/**
	 * Aliased from boundSource.boxX by bindSource; pick writes the X of its eight bounding-box
	 * corners here before projecting them.
	 */
	int[] boxX;
	/**
	 * The layer whose scratch arrays are currently aliased into this model's fields. bindSource
	 * swaps the arrays only when a different layer is passed, so a thread that draws the same
	 * model repeatedly keeps its arrays bound between calls.
	 */
	RasterLayer boundSource;
	/**
	 * The layer last seen by bindThread; cacheA and cacheB are reloaded from it only when the
	 * calling thread maps to a different layer.
	 */
	RasterLayer secondarySource;
	/**
	 * Rasterizer of the bound layer. bindSource sets it on every call and render sets it back to
	 * null after drawing, so the draw methods that use it only work while render is running.
	 */
	Monitor monitor;
	/**
	 * For each textured face, the first texture coordinate of each of its three corners, indexed
	 * by original face number. Rows stay null for untextured faces, and the whole array is null
	 * when no face ended up textured. The textured drawTriangle calls read it alongside
	 * diffuseTints.
	 */
	float[][] faceNormals;
	short waitTime;
	/**
	 * Per-face normals for faces whose faceAlpha type is 1, which are lit flat.
	 * computeVertexNormals builds them scaled to length 256. They are null when no such face
	 * exists or after lighting has used and released them.
	 */
	Vec3i[] chunks;
	static int SHADE_STEPS = 7;
	/**
	 * Vertices below this index get normal sums in bones and alone define the bounds. Vertices
	 * from here up to vertexCount move with the model, but the terrain methods check each one
	 * against the map before sampling it.
	 */
	int baseVertexCount;
	/**
	 * computeBounds stores the minimum Y of the base vertices here. getMinY and getRowStride
	 * return it, and the terrain fade modes divide by it.
	 */
	short scale;
	short extent;
	static int BASE_FLAG_MASK = 618520;
	/**
	 * Per-vertex clip-space W written by render, passed one value per corner to the textured
	 * drawTriangle calls.
	 */
	float[] uvScale;
	/**
	 * Capability and option bits. Bits 1, 2 and 4 gate changes along X, Y and Z, 8 joins them for
	 * the normal-preserving turns, 16 gates mirroring, 4096 the lightness scale, 8192 the light
	 * divisor, 0x10000 normal merging, 0x80000 colour blending and 0x100000 writeBytes. The
	 * constructor reads 32, 256, 384 and 1024, and copyState replaces the whole value with the
	 * copy flags.
	 */
	int flags;
	/**
	 * Lightness scale in 128ths applied before shading: the low 7 bits of each face colour are
	 * multiplied by it and shifted right 7, so 128 keeps a colour and 64 halves its lightness.
	 * setOpacity and setTint change it and force full relighting.
	 */
	int animTime;
	/**
	 * Divisor for the directional light terms in computeLighting: frontScale is lightR * 768 /
	 * frame and backScale uses lightG the same way. At 0 both scales stay 0 and only the ambient
	 * term lights the model.
	 */
	int frame;
	static int DEFAULT_MODE = 4;
	/**
	 * Placement records shared with the source model; setSource writes the transformed positions
	 * of three of the model's vertices into each record, or into its next record when one is
	 * linked.
	 */
	ObjectPlacement[] textures;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/**
	 * Billboards shared with the source model; setSource gives each one a copy of the model matrix
	 * and the transformed position of its vertex.
	 */
	Billboard[] billboards;
	/**
	 * Per-vertex normal sums for the base vertices: x, y and z add up the length-256 normals of
	 * every type-0 face touching the vertex, and count says how many were added. Null until
	 * ensureLoaded builds it, and released again once lighting has run.
	 */
	NormalSum[] bones;
	/**
	 * True when any face is translucent or uses a mode-2 material. It selects the two-pass or
	 * sorted draw order in drawFaces, and it is what isLoaded and isLooping report.
	 */
	boolean visible;
	int faceCount;
	/**
	 * Vertex indices of each face's corners. reset and finish swap the faceA and faceC arrays so
	 * the winding flips back after a mirror.
	 */
	short[] faceA;
	short[] faceB;
	short[] faceC;
	/**
	 * Aliased from the bound layer; pick stores the Z of its box corners here.
	 */
	int[] boneIndex;
	/**
	 * Second texture coordinate of each corner of textured faces, laid out like faceNormals and
	 * swapped with it when mirroring.
	 */
	float[][] diffuseTints;
	/**
	 * Per-face lit colours, one per corner. colorC of -1 marks a flat face that draws with colorA
	 * only, and -2 marks a face that is never drawn. Untextured entries keep the light level from
	 * bit 17 up above a colour index; textured entries keep it from bit 24 up above an RGB value.
	 */
	int[] colorA;
	int[] colorB;
	/**
	 * Same value as the literal 618648 that computeLighting tests when deciding whether faceColor
	 * can be released.
	 */
	static int COLOR_FLAG_MASK = 618648;
	static int MODE_NONE = 0;
	static int DEFAULT_SCALE = 1;
	static int MODE_GOURAUD = 2;
	SoftwareRaster engine;
	/**
	 * Rounded-up distance of the farthest base vertex from the model origin, filled by
	 * computeBounds and returned by getIndex, getBufferSize, getMaxLevel and getStride.
	 */
	short boundRadius;
	/**
	 * Per-face shading type: 0 smooth from vertex normals, 1 flat from chunks, 3 a fixed unlit
	 * colour for untextured faces, and any other value hides the face. A transparency byte of -1
	 * or -2 overrides it with 2 or 3, and copyFrom writes 2 on faces whose corners all touch the
	 * other model.
	 */
	byte[] faceAlpha;
	/**
	 * Per-face priority from the source model. It forms the top of the sort key when flag 256 is
	 * set or the face is translucent, and drawFaces draws its second pass in priorities 0 to 11.
	 */
	byte[] data;
	/**
	 * Per-face transparency byte, 0 for opaque. The untextured draws pass it to the monitor, and
	 * the textured draws fold 255 minus it into the top colour byte. The alpha ops add multiples
	 * of 8 to it and clamp the result to 0..255.
	 */
	byte[] faceAlpha2;
	/**
	 * Material id per face, -1 for untextured faces; the array is null when no face keeps a usable
	 * material.
	 */
	short[] faceTextures;
	/**
	 * Packed HSL per face: hue in bits 10 to 15, saturation in bits 7 to 9 and lightness in bits 0
	 * to 6. It can be released after lighting when no flag and no texture coordinates still need
	 * it.
	 */
	short[] faceColor;
	/**
	 * Per-face mask bits. The masked face ops skip any face that shares no bit with the op's mask,
	 * and a null array lets every face through.
	 */
	short[] faceGroup;
	/**
	 * Set by the constructor and by the texture-swap methods when a material scrolls; none of them
	 * clears it. isDirty, isComplete, isPlaying and isEnabled all return it.
	 */
	boolean hasScrollingTexture;
	/**
	 * Vertex indices per animation group, built only when flag 32 was set at construction. The
	 * group ops look groups up here, and hasContent, isOpaque and isTransparent report false when
	 * it is null.
	 */
	int[][] vertexGroups;
	/**
	 * Face indices per group for the alpha and colour ops, built when flag 128 or 256 was set;
	 * while it is null those ops leave the model unchanged.
	 */
	int[][] faceGroups;
	/**
	 * True while vertex coordinates carry 4 extra fractional bits. The first group op that needs
	 * the precision shifts every vertex left by 4, and flushBatch and its siblings shift back with
	 * rounding before clearing it.
	 */
	boolean scaled;
	/**
	 * Pivot set by the last op 0, in the vertex units in force at that moment; the rotation and
	 * scale ops move vertices about it.
	 */
	int centerX;
	int centerY;
	int centerZ;
	/**
	 * Per-vertex projected X from render, or -5000 when the vertex fails the mvZ >= -mvW test.
	 * pick reuses the array with -999999 as its own marker.
	 */
	float[] screenX;
	/**
	 * Set when op 0 took the pivot from vertices. The next rotate or scale given a matrix maps the
	 * pivot through that matrix once and then clears the flag.
	 */
	boolean centerDirty;
	/**
	 * Per-vertex normal sums extended by copyFrom with the normals of coincident vertices in
	 * another model. Lighting uses an entry here in place of the bones entry whenever it exists.
	 */
	NormalSum[] mergedVertices;
	static int RES_SCALE;
	/** Light limits of the software renderer, set together by SoftwareRaster.setTextureFilter. */
	static int maxLights;
	static int activeLights;
	/**
	 * Number of anchored faces, equal to the length of the source model's bones array.
	 */
	int anchorCount;
	/**
	 * For each anchor, the face it sits on plus values copied from its MapObjectDef. drawFace
	 * checks hidden, and render reads width, height and depth.
	 */
	VertexRef[] anchorPoints;
	/**
	 * Sprite transform for each anchor. key holds ARGB taken from the face colour and
	 * transparency, the sprite ops change offset, scale and rotation, and render fills the screen
	 * fields.
	 */
	Transform2[] anchorSprites;
	/**
	 * Anchor indices per group for sprite ops 8, 9 and 10, built only when flag 1024 was set.
	 */
	int[][] animFrames;
	/**
	 * Cleared whenever vertices move; each bounds getter then recomputes through computeBounds on
	 * demand.
	 */
	boolean boundsComputed;
	/**
	 * Stamp array from the bound layer. copyFrom indexes it by the other model's vertex numbers.
	 */
	int[] extraIndex;
	short maxX;
	short minZ;
	short maxY;
	short minX;
	static int NO_INDEX = -2;
	int vertexCount;
	short maxZ;
	int[] colorC;
	static int NONE = -1;
	/**
	 * Face order from the constructor's sort, kept only when the model is visible or anchored;
	 * drawFaces walks faces in this order unless flag 256 is set.
	 */
	short[] origIndices;
	/**
	 * Pool from the thread's layer for lod 1 to 7. copy reuses arrays from the entry here and
	 * returns the matching cacheB entry.
	 */
	AnimatedModel[] cacheA;
	/**
	 * Stamp increased by each copyFrom, so seqIndex and extraIndex entries equal to it mark
	 * vertices matched during that call without the arrays ever being cleared.
	 */
	static int counter;
	float[] screenY;
	float[] screenDepth;
	/**
	 * Busy flag guarded by this object's monitor: set while one thread renders or edits the model
	 * in a batch, and cleared with notifyAll when it finishes.
	 */
	boolean ready = false;
	int[] boxY;
	static int TABLE_SIZE = 4096;
	/**
	 * Stamp array from the bound layer. copyFrom indexes it by this model's vertex numbers.
	 */
	int[] seqIndex;
	/**
	 * Lighting state: 0 needs normals and full lighting, 1 needs applyShading to re-colour from
	 * the stored light levels, 2 is up to date. Colour swaps move 2 to 1, while geometry,
	 * lightness and light-divisor changes reset it to 0.
	 */
	int animState;
	/**
	 * Per-face anchor slot, or -1, from the bound layer. drawFaces fills it and render resets the
	 * slots to -1 after drawing.
	 */
	int[] anchorIndex;
	/**
	 * Per-vertex view-space Y written by render when boundSource.visible is set, and read by the
	 * paused fog path of drawFace.
	 */
	int[] faceColors;
	/**
	 * Models returned by copy for lod 1 to 7, taken from the thread's layer.
	 */
	AnimatedModel[] cacheB;
	/**
	 * Per-vertex mask bits. The masked vertex ops skip vertices that share no bit with the mask,
	 * and setTexture does nothing when this is null.
	 */
	short[] vertexSourceMask;

	/**
	 * Rounded-up horizontal distance of the farthest base vertex from the Y axis, used as the
	 * margin in frustum culling and for the state padding in render.
	 */
	short horizontalRadius;

	static {
		RES_SCALE = 4096;
		counter = 0;
	}

	@Override
	public final InterpreterOps cloneWith(InterpreterOps interactive) {
		return null;
	}

	/**
	 * Builds a drawable model from model. The vertex and face arrays are shared with model by
	 * reference, so in-place edits made here change them too. flags chooses which groupings are
	 * built, animTime and frame feed lighting, and bit 64 of materialFlags treats faces with
	 * skipInLowDetail materials as untextured.
	 */
	AnimatedModel(SoftwareRaster engine, Model2 model, int flags, int animTime, int frame, int materialFlags) {
		this.vertexCount = 0;
		this.baseVertexCount = 0;
		this.faceCount = 0;
		this.animState = 0;
		this.scaled = false;
		this.centerDirty = false;
		this.boundsComputed = false;
		this.visible = false;
		this.hasScrollingTexture = false;
		this.engine = engine;
		this.flags = flags;
		this.animTime = animTime;
		this.frame = frame;
		ModelLoader4 loader = this.engine.owner;
		this.vertexCount = model.vertexCount;
		this.baseVertexCount = model.vertexLimit;
		this.vertexX = model.vertexX;
		this.vertexY = model.vertexY;
		this.vertexZ = model.vertexZ;
		this.faceCount = model.faceCount;
		this.faceA = model.faceVertexA;
		this.faceB = model.faceVertexB;
		this.faceC = model.faceVertexC;
		this.data = model.facePriority;
		this.faceColor = model.faceColor;
		this.faceAlpha2 = model.faceTransparency;
		this.faceGroup = model.faceSourceMask;
		this.faceAlpha = model.faceAlpha;
		this.textures = model.textures;
		this.billboards = model.billboards;
		this.vertexSourceMask = model.vertexSourceMask;
		// faceOrder starts as the identity and sortPairs permutes it together with the keys, so
		// faceOrder[i] ends up as the original face drawn in position i.
		int[] faceOrder = new int[this.faceCount];

		for (int face = 0; face < this.faceCount; ++face) {
			faceOrder[face] = face;
		}

		long[] sortKeys = new long[this.faceCount];
		boolean sortByPriority;
		// Flag 256 makes every face sort by its priority byte; without it only translucent faces
		// do.
		if ((this.flags & 256) != 0) {
			sortByPriority = true;
		} else {
			sortByPriority = false;
		}

		// Each face gets a 64-bit sort key. The high word holds priority, the translucency bit and
		// the material's two sort bytes; the low word holds the material id and the face's own
		// position, which keeps keys distinct for up to 65536 faces.
		for (int index = 0; index < this.faceCount; ++index) {
			int face = faceOrder[index];
			MaterialInfo material = null;
			int priorityKey = 0;
			int extraKey = 0;
			byte textureMode = 0;
			byte textureFlags = 0;
			boolean translucent = false;
			// Every anchor on this face is checked, and one casting a shadow is enough: such faces
			// get the largest possible key, Long.MAX_VALUE, and skip the rest of key building.
			if (model.bones != null) {
				boolean castsShadow = false;

				for (int bone = 0; bone < model.bones.length; ++bone) {
					QuadInts anchor = model.bones[bone];
					if (face == anchor.top) {
						MapObjectDef definition = CacheNode.loadModel(anchor.left, 222052700);
						if (definition.castsShadow) {
							castsShadow = true;
						}

						// A mode 2 material on an anchored face sets visible, which isLoaded
						// reports.
						if (definition.modelId != -1 && loader.lookup(definition.modelId, 133087577).mode == 2) {
							this.visible = true;
						}
					}
				}

				if (castsShadow) {
					sortKeys[index] = Long.MAX_VALUE;
					continue;
				}
			}

			// texture keeps the material id, or becomes -1 when the low-detail bit drops the
			// material, so the key's texture field then reads 0xFFFF.
			short texture = -1;
			if (model.faceTextureId != null) {
				texture = model.faceTextureId[face];
				if (texture != -1) {
					material = loader.lookup(texture & '\uffff', 2033118818);
					// Bit 64 of materialFlags makes faces with skipInLowDetail materials count as
					// untextured.
					if ((materialFlags & 64) != 0 && material.skipInLowDetail) {
						texture = -1;
					} else {
						textureMode = material.sortPrimary;
						textureFlags = material.sortSecondary;
					}
				}
			}

			// A face counts as translucent when its transparency byte is non-zero or its material
			// has mode 2.
			translucent = this.faceAlpha2 != null && this.faceAlpha2[face] != 0 || material != null && material.mode == 2;
			if (sortByPriority || translucent) {
				if (this.data != null) {
					// The priority byte is sign-extended before the shift, so a negative priority
					// lowers the key.
					priorityKey += this.data[face] << 17;
				}
			}

			if (translucent) {
				// Translucent faces add bit 16 to the high word, so among equal priorities they
				// sort after opaque ones. Example: priority 3 and translucent gives (3 << 17) +
				// 65536 = 458752.
				priorityKey += 65536;
			}

			// High word: priority, mode and flags; low word: texture and position in the order.
			sortKeys[index] = ((long) (priorityKey + ((textureMode & 255) << 8) + (textureFlags & 255)) << 32)
					+ (extraKey + ((texture & '\uffff') << 16) + (index & '\uffff'));
			// visible gathers translucency across all faces; an anchored mode-2 material may
			// already have set it above.
			this.visible |= translucent;
		}

		// sortPairs reorders faceOrder alongside sortKeys.
		CachedModel.sortPairs(sortKeys, faceOrder, (byte) -26);
		// Each anchor becomes a VertexRef for its face and a Transform2 whose key packs the face
		// colour as RGB with 255 minus the face transparency as alpha; anchor i keeps the index of
		// model.bones[i] in both arrays.
		if (model.bones != null) {
			this.anchorCount = model.bones.length;
			this.anchorPoints = new VertexRef[this.anchorCount];
			this.anchorSprites = new Transform2[this.anchorCount];

			for (int index = 0; index < model.bones.length; ++index) {
				QuadInts anchor = model.bones[index];
				MapObjectDef definition = CacheNode.loadModel(anchor.left, -919855044);
				int rgb = ScriptHandlers.hslToRgb[model.faceColor[anchor.top] & '\uffff'] & 16777215;
				// The shift applies to the whole difference: a transparency byte of 64 gives (255
				// - 64) << 24, so 191 in the top byte.
				int alpha = 255
						- (model.faceTransparency != null ? model.faceTransparency[anchor.top] & 255 : 0) << 24;
				int argb = alpha | rgb;
				this.anchorPoints[index] = new VertexRef(anchor.top, model.faceVertexA[anchor.top],
						model.faceVertexB[anchor.top], model.faceVertexC[anchor.top], definition.clipHeight, definition.sizeY,
						definition.modelId, definition.sizeX, definition.sizeZ, definition.castsShadow, anchor.bottom);
				this.anchorSprites[index] = new Transform2(argb);
			}
		}

		// Texture coordinates are indexed by original face number, not by position in faceOrder,
		// so the sort does not change where they are stored.
		this.faceNormals = new float[this.faceCount][];
		this.diffuseTints = new float[this.faceCount][];
		// buildMeshData prepares per-mapping data that the spherical, cube and cylindrical cases
		// read below by mapping index.
		MeshData mesh = buildMeshData(model, faceOrder, this.faceCount);
		// scratch receives the two coordinates returned by each compute call; it belongs to the
		// calling thread's layer.
		float[] scratch = this.engine.getLayer(Thread.currentThread()).scratch;
		boolean hasMaterial = false;

		for (int i = 0; i < this.faceCount; ++i) {
			int origFace = faceOrder[i];
			short materialId = model.faceSecondaryTexture == null ? -1 : model.faceSecondaryTexture[origFace];
			short textureId = model.faceTextureId == null ? -1 : model.faceTextureId[origFace];
			// The same low-detail rule as in the sort loop, so faces the sort key treated as
			// untextured get no coordinates.
			if (textureId != -1 && (materialFlags & 64) != 0 && loader.lookup(textureId & 0xFFFF, 112924147).skipInLowDetail) {
				textureId = -1;
			}

			// Only faces that are still textured get coordinate rows; every other face keeps null
			// rows.
			if (textureId != -1) {
				this.faceNormals[origFace] = new float[3];
				this.diffuseTints[origFace] = new float[3];
				hasMaterial = true;

				// Id 32766 takes stored per-corner coordinates: each corner's label byte is an
				// offset from labelStart of that corner's vertex into labelX and labelY.
				if (materialId == 32766) {
					int tria = model.faceLabel1[origFace] & 255;
					int trib = model.faceLabel2[origFace] & 255;
					int tric = model.faceLabel3[origFace] & 255;
					tria += model.labelStart[model.faceVertexA[origFace]];
					trib += model.labelStart[model.faceVertexB[origFace]];
					tric += model.labelStart[model.faceVertexC[origFace]];
					this.faceNormals[origFace][0] = model.labelX[tria];
					this.diffuseTints[origFace][0] = model.labelY[tria];
					this.faceNormals[origFace][1] = model.labelX[trib];
					this.diffuseTints[origFace][1] = model.labelY[trib];
					this.faceNormals[origFace][2] = model.labelX[tric];
					this.diffuseTints[origFace][2] = model.labelY[tric];
				} else if (materialId == -1) {
					this.faceNormals[origFace][0] = 0.0F;
					this.diffuseTints[origFace][0] = 1.0F;
					this.faceNormals[origFace][1] = 1.0F;
					this.diffuseTints[origFace][1] = 1.0F;
					this.faceNormals[origFace][2] = 0.0F;
					this.diffuseTints[origFace][2] = 0.0F;
				} else {
					int textureIndex = materialId & 65535;
					byte textureType = model.faceTypes[textureIndex];
					// Type 0 is planar. Each corner is expressed in the basis of the mapping
					// triangle's two edges: crossSecond lies in the triangle's plane perpendicular
					// to edge2, so its dot product with the corner over its dot product with edge1
					// gives the first coordinate, and crossThird does the same for edge2. Example:
					// mapping triangle (0,0,0), (1,0,0), (0,1,0) and a corner at (1,0,0) give 1
					// and 0.
					if (textureType == 0) {
						short vertexA = this.faceA[origFace];
						short vertexB = this.faceB[origFace];
						short vertexC = this.faceC[origFace];
						short materialVertexA = model.textureTriangleA[textureIndex];
						short materialVertexB = model.textureTriangleB[textureIndex];
						short materialVertexC = model.textureTriangleC[textureIndex];
						float baseX = (float) this.vertexX[materialVertexA];
						float baseY = (float) this.vertexY[materialVertexA];
						float baseZ = (float) this.vertexZ[materialVertexA];
						float edge1X = (float) this.vertexX[materialVertexB] - baseX;
						float edge1Y = (float) this.vertexY[materialVertexB] - baseY;
						float edge1Z = (float) this.vertexZ[materialVertexB] - baseZ;
						float edge2X = (float) this.vertexX[materialVertexC] - baseX;
						float edge2Y = (float) this.vertexY[materialVertexC] - baseY;
						float edge2Z = (float) this.vertexZ[materialVertexC] - baseZ;
						float localAX = (float) this.vertexX[vertexA] - baseX;
						float localAY = (float) this.vertexY[vertexA] - baseY;
						float localAZ = (float) this.vertexZ[vertexA] - baseZ;
						float localBX = (float) this.vertexX[vertexB] - baseX;
						float localBY = (float) this.vertexY[vertexB] - baseY;
						float localBZ = (float) this.vertexZ[vertexB] - baseZ;
						float localCX = (float) this.vertexX[vertexC] - baseX;
						float localCY = (float) this.vertexY[vertexC] - baseY;
						float localCZ = (float) this.vertexZ[vertexC] - baseZ;
						float crossFirstX = edge1Y * edge2Z - edge1Z * edge2Y;
						float crossFirstY = edge1Z * edge2X - edge1X * edge2Z;
						float crossFirstZ = edge1X * edge2Y - edge1Y * edge2X;
						float crossSecondX = edge2Y * crossFirstZ - edge2Z * crossFirstY;
						float crossSecondY = edge2Z * crossFirstX - edge2X * crossFirstZ;
						float crossSecondZ = edge2X * crossFirstY - edge2Y * crossFirstX;
						// A degenerate mapping triangle makes this a float division by 0, which
						// gives infinite or NaN coordinates rather than an exception.
						float inverseA = 1.0F / (crossSecondX * edge1X + crossSecondY * edge1Y + crossSecondZ * edge1Z);
						this.faceNormals[origFace][0] = inverseA * (crossSecondX * localAX + crossSecondY * localAY + crossSecondZ * localAZ);
						this.faceNormals[origFace][1] = inverseA * (crossSecondX * localBX + crossSecondY * localBY + crossSecondZ * localBZ);
						this.faceNormals[origFace][2] = inverseA * (crossSecondX * localCX + crossSecondY * localCY + crossSecondZ * localCZ);
						float crossThirdX = edge1Y * crossFirstZ - edge1Z * crossFirstY;
						float crossThirdY = edge1Z * crossFirstX - edge1X * crossFirstZ;
						float crossThirdZ = edge1X * crossFirstY - edge1Y * crossFirstX;
						float inverseB = 1.0F / (crossThirdX * edge2X + crossThirdY * edge2Y + crossThirdZ * edge2Z);
						this.diffuseTints[origFace][0] = inverseB * (crossThirdX * localAX + crossThirdY * localAY + crossThirdZ * localAZ);
						this.diffuseTints[origFace][1] = inverseB * (crossThirdX * localBX + crossThirdY * localBY + crossThirdZ * localBZ);
						this.diffuseTints[origFace][2] = inverseB * (crossThirdX * localCX + crossThirdY * localCY + crossThirdZ * localCZ);
					} else {
						int vertA = this.faceA[origFace];
						int vertB = this.faceB[origFace];
						int vertC = this.faceC[origFace];
						// Types 1 to 3 read the mapping data from mesh by mapping index; uvRepeat
						// is the stored repeat in 256ths.
						int sourceArea = mesh.sizes[textureIndex];
						int meshBase = mesh.vertexOffsets[textureIndex];
						int semAOffset = mesh.indices[textureIndex];
						float[] placement = mesh.weights[textureIndex];
						byte semUMaskAndTangentSource = model.faceTypeBrightness[textureIndex];
						float uvRepeat = (float) model.facePriorityType[textureIndex] / 256.0F;
						if (textureType == 1) {
							// Spherical mapping (type 1): wrap is the period of the wrapping
							// coordinate, stored in 1024ths.
							float wrap = (float) model.textureOriginZ[textureIndex] / 1024.0F;
							computeSphereUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeSphereUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeSphereUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
							// A corner that lies more than half a period from corner A is moved by
							// one period so the triangle does not stretch across the seam.
							// Example: wrap 1, A at 0.9 and B at 0.1 differ by 0.8, so B becomes
							// 1.1. Bit 0 of the mapping byte picks which of the two coordinates
							// wraps.
							float halfWrap = wrap / 2.0F;
							if ((semUMaskAndTangentSource & 1) == 0) {
								if (this.faceNormals[origFace][1] - this.faceNormals[origFace][0] > halfWrap) {
									this.faceNormals[origFace][1] -= wrap;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][1] > halfWrap) {
									this.faceNormals[origFace][1] += wrap;
								}

								if (this.faceNormals[origFace][2] - this.faceNormals[origFace][0] > halfWrap) {
									this.faceNormals[origFace][2] -= wrap;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][2] > halfWrap) {
									this.faceNormals[origFace][2] += wrap;
								}
							} else {
								if (this.diffuseTints[origFace][1] - this.diffuseTints[origFace][0] > halfWrap) {
									this.diffuseTints[origFace][1] -= wrap;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][1] > halfWrap) {
									this.diffuseTints[origFace][1] += wrap;
								}

								if (this.diffuseTints[origFace][2] - this.diffuseTints[origFace][0] > halfWrap) {
									this.diffuseTints[origFace][2] -= wrap;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][2] > halfWrap) {
									this.diffuseTints[origFace][2] += wrap;
								}
							}
						} else if (textureType == 2) {
							// Cube mapping (type 2): the face normal from the cross product of two
							// edges is turned by the placement rows and multiplied by each origin
							// value over 64. The axis chosen from it is passed to all three corner
							// calls, so the corners share one projection.
							float mapA = (float) model.textureMapA[textureIndex] / 256.0F;
							float mapB = (float) model.textureMapB[textureIndex] / 256.0F;
							int abX = this.vertexX[vertB] - this.vertexX[vertA];
							int abY = this.vertexY[vertB] - this.vertexY[vertA];
							int abZ = this.vertexZ[vertB] - this.vertexZ[vertA];
							int acX = this.vertexX[vertC] - this.vertexX[vertA];
							int acY = this.vertexY[vertC] - this.vertexY[vertA];
							int acZ = this.vertexZ[vertC] - this.vertexZ[vertA];
							int normalX = abY * acZ - acY * abZ;
							int normalY = abZ * acX - acZ * abX;
							int normalZ = abX * acY - acX * abY;
							float invScaleX = 64.0F / (float) model.textureOriginX[textureIndex];
							float invScaleY = 64.0F / (float) model.textureOriginY[textureIndex];
							float invScaleZ = 64.0F / (float) model.textureOriginZ[textureIndex];
							float projX = ((float) normalX * placement[0] + (float) normalY * placement[1] + (float) normalZ * placement[2]) / invScaleX;
							float projY = ((float) normalX * placement[3] + (float) normalY * placement[4] + (float) normalZ * placement[5]) / invScaleY;
							float projZ = ((float) normalX * placement[6] + (float) normalY * placement[7] + (float) normalZ * placement[8]) / invScaleZ;
							int dominantAxis = selectCubeFace(projX, projY, projZ);
							computeCubeUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeCubeUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeCubeUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
						} else if (textureType == 3) {
							// Cylindrical mapping (type 3) has a fixed period of 1, so the seam
							// fix below compares against 0.5.
							computeCylindricalUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeCylindricalUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeCylindricalUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
							if ((semUMaskAndTangentSource & 1) == 0) {
								if (this.faceNormals[origFace][1] - this.faceNormals[origFace][0] > 0.5F) {
									this.faceNormals[origFace][1] -= 1.0F;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][1] > 0.5F) {
									this.faceNormals[origFace][1] += 1.0F;
								}

								if (this.faceNormals[origFace][2] - this.faceNormals[origFace][0] > 0.5F) {
									this.faceNormals[origFace][2] -= 1.0F;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][2] > 0.5F) {
									this.faceNormals[origFace][2] += 1.0F;
								}
							} else {
								if (this.diffuseTints[origFace][1] - this.diffuseTints[origFace][0] > 0.5F) {
									this.diffuseTints[origFace][1] -= 1.0F;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][1] > 0.5F) {
									this.diffuseTints[origFace][1] += 1.0F;
								}

								if (this.diffuseTints[origFace][2] - this.diffuseTints[origFace][0] > 0.5F) {
									this.diffuseTints[origFace][2] -= 1.0F;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][2] > 0.5F) {
									this.diffuseTints[origFace][2] += 1.0F;
								}
							}
						}
					}
				}
			}
		}

		// When no face ended up textured, both coordinate arrays are dropped, so a null
		// faceNormals later means the model has no textured face.
		if (!hasMaterial) {
			this.diffuseTints = null;
			this.faceNormals = null;
		}

		// Vertex groups are built only with flag 32, face groups with 128 or 256, and anchor
		// groups with 1024; the matching group ops depend on these arrays.
		if (model.vertexLabel != null && (this.flags & 32) != 0) {
			this.vertexGroups = model.groupVerticesByLabel(true);
		}

		if (model.faceGroup != null && (this.flags & 384) != 0) {
			this.faceGroups = model.groupFacesByGroup();
		}

		if (model.bones != null && (this.flags & 1024) != 0) {
			this.animFrames = model.groupBonesByIndex();
		}

		// faceTextures applies the low-detail rule per original face, records mode-2 materials in
		// visible and scrolling materials in hasScrollingTexture, and is dropped when no face
		// keeps a material.
		if (model.faceTextureId != null) {
			this.faceTextures = new short[this.faceCount];
			boolean anyTexture = false;

			for (int face = 0; face < this.faceCount; ++face) {
				short texture = model.faceTextureId[face];
				if (texture != -1) {
					MaterialInfo material = this.engine.owner.lookup(texture, 1737067393);
					if ((materialFlags & 64) != 0 && material.skipInLowDetail) {
						this.faceTextures[face] = -1;
					} else {
						this.faceTextures[face] = texture;
						anyTexture = true;
						if (material.mode == 2) {
							this.visible = true;
						}

						if (material.scrollSpeedX != 0 || material.scrollSpeedY != 0) {
							this.hasScrollingTexture = true;
						}
					}
				} else {
					this.faceTextures[face] = -1;
				}
			}

			if (!anyTexture) {
				this.faceTextures = null;
			}
		} else {
			this.faceTextures = null;
		}

		// The sorted order is saved only where drawFaces can use it, that is for visible or
		// anchored models.
		if (this.visible || this.anchorPoints != null) {
			this.origIndices = new short[this.faceCount];

			for (int index = 0; index < this.faceCount; ++index) {
				this.origIndices[index] = (short) faceOrder[index];
			}
		}

	}

	/**
	 * Points this model's scratch fields at the given layer's arrays. The monitor is refreshed on
	 * every call because render clears it, while the arrays are reassigned only when the layer
	 * changes.
	 */
	private final void bindSource(RasterLayer source) {
		this.monitor = source.rasterizer;
		if (source != this.boundSource) {
			this.boundSource = source;
			this.boxX = this.boundSource.boxX;
			this.screenX = this.boundSource.screenX;
			this.screenY = this.boundSource.screenY;
			this.screenDepth = this.boundSource.screenDepth;
			this.uvScale = this.boundSource.uvScale;
			this.boxY = this.boundSource.boxY;
			this.boneIndex = this.boundSource.boneIndex;
			this.seqIndex = this.boundSource.seqIndex;
			this.extraIndex = this.boundSource.extraIndex;
			this.anchorIndex = this.boundSource.anchorIndex;
			this.faceColors = this.boundSource.faceColors;
		}
	}

	/**
	 * Replaces every face colour equal to oldColor with newColor, then refreshes the RGB part of
	 * each anchor sprite key while keeping its alpha byte. A lit model drops to animState 1, so
	 * the next draw only re-shades the colours and does not rebuild normals.
	 */
	@Override
	public final void setUv(short oldColor, short newColor) {
		for (int face = 0; face < this.faceCount; ++face) {
			if (this.faceColor[face] == oldColor) {
				this.faceColor[face] = newColor;
			}
		}

		if (this.anchorPoints != null) {
			for (int anchor = 0; anchor < this.anchorCount; ++anchor) {
				VertexRef point = this.anchorPoints[anchor];
				Transform2 sprite = this.anchorSprites[anchor];
				sprite.key = sprite.key & -16777216
						| ScriptHandlers.hslToRgb[MapObjectDef.packHsl(this.faceColor[point.face], 0) & '\uffff']
								& 16777215;
			}
		}

		if (this.animState == 2) {
			this.animState = 1;
		}

	}

	/**
	 * Returns visible, which the constructor sets for translucent faces and mode-2 materials.
	 */
	@Override
	public final boolean isLoaded() {
		return this.visible;
	}

	/**
	 * Brings colorA, colorB and colorC up to date according to animState, then frees data that is
	 * no longer needed. releaseTypes also drops faceAlpha: render and the flag setters pass true,
	 * while copyState passes false.
	 */
	private final void computeLighting(boolean releaseTypes) {
		// State 1 needs only re-shading, so flushPending runs applyShading; state 2 goes straight
		// to the release steps at the end.
		if (this.animState == 1) {
			this.flushPending();
		} else if (this.animState != 2) {
			// State 0: ensureLoaded builds the vertex normals if they are missing, before any face
			// reads bones.
			this.ensureLoaded();
			int lightX = this.engine.lightX;
			int lightY = this.engine.lightY;
			int lightZ = this.engine.lightZ;
			// Ambient light is engine.alpha shifted right 8. Untextured faces add half of it and
			// textured faces a quarter.
			int ambient = this.engine.alpha >> 8;
			int frontScale = 0;
			int backScale = 0;
			// The directional scale depends on the dot product: results above 256 use frontScale,
			// anything else uses backScale. Example: lightR 256 and frame 768 give frontScale 256
			// * 768 / 768 = 256.
			if (this.frame != 0) {
				frontScale = this.engine.lightR * 768 / this.frame;
				backScale = this.engine.lightG * 768 / this.frame;
			}

			// The colour arrays are allocated once and reused by later relights.
			if (this.colorA == null) {
				this.colorA = new int[this.faceCount];
				this.colorB = new int[this.faceCount];
				this.colorC = new int[this.faceCount];
			}

			for (int face = 0; face < this.faceCount; ++face) {
				byte type;
				if (this.faceAlpha == null) {
					type = 0;
				} else {
					type = this.faceAlpha[face];
				}

				byte alpha;
				if (this.faceAlpha2 == null) {
					alpha = 0;
				} else {
					alpha = this.faceAlpha2[face];
				}

				short texture;
				if (this.faceTextures == null) {
					texture = -1;
				} else {
					texture = this.faceTextures[face];
				}

				// Transparency bytes -2 and -1 override the shading type with 3 and 2.
				if (alpha == -2) {
					type = 3;
				}

				if (alpha == -1) {
					type = 2;
				}

				// Untextured faces store the light level shifted left 17 above a colour index from
				// ColorMath.shadeColor; applyShading later gets the level back with >> 17.
				if (texture == -1) {
					if (type == 0) {
						int hsl = this.faceColor[face] & '\uffff';
						// Lightness is scaled by animTime in 128ths before shading while hue and
						// saturation stay: lightness 100 with animTime 64 becomes 50.
						short shadedHsl = MapObjectDef.packHsl(hsl & -128 | (hsl & 127) * this.animTime >> 7, 0);
						NormalSum normal;
						if (this.mergedVertices != null && this.mergedVertices[this.faceA[face]] != null) {
							normal = this.mergedVertices[this.faceA[face]];
						} else {
							normal = this.bones[this.faceA[face]];
						}

						// normal.count divides the dot product, so it must be nonzero. A result
						// above 256 picks frontScale, and anything else picks backScale.
						int dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						// Example: ambient 100, dot 1000 and frontScale 256 give 50 + (256000 >>
						// 17) = 51.
						int light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorA[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						if (this.mergedVertices != null && this.mergedVertices[this.faceB[face]] != null) {
							normal = this.mergedVertices[this.faceB[face]];
						} else {
							normal = this.bones[this.faceB[face]];
						}

						dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorB[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						if (this.mergedVertices != null && this.mergedVertices[this.faceC[face]] != null) {
							normal = this.mergedVertices[this.faceC[face]];
						} else {
							normal = this.bones[this.faceC[face]];
						}

						dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorC[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
					} else if (type == 1) {
						int hsl = this.faceColor[face] & '\uffff';
						short shadedHsl = MapObjectDef.packHsl(hsl & -128 | (hsl & 127) * this.animTime >> 7, 0);
						Vec3i faceNormal = this.chunks[face];
						int dot = lightX * faceNormal.x + lightY * faceNormal.y + lightZ * faceNormal.z >> 16;
						int light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorA[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						this.colorC[face] = -1;
					} else if (type == 3) {
						// Type 3 gets a fixed colorA of 128 with no lighting and is drawn flat.
						this.colorA[face] = 128;
						this.colorC[face] = -1;
					} else {
						// Any other type, including 2, hides the face.
						this.colorC[face] = -2;
					}
				} else {
					// Textured faces keep the material colour from shadeColor with the light level
					// in the top byte. The light uses ambient >> 2 and >> 18, half the untextured
					// terms, and is clamped to 2..126.
					int hsl = this.faceColor[face] & '\uffff';
					if (type == 0) {
						NormalSum normal;
						if (this.mergedVertices != null && this.mergedVertices[this.faceA[face]] != null) {
							normal = this.mergedVertices[this.faceA[face]];
						} else {
							normal = this.bones[this.faceA[face]];
						}

						int dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						int light = clampLightness((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorA[face] = light << 24 | shadeColor(hsl, texture, light);
						if (this.mergedVertices != null && this.mergedVertices[this.faceB[face]] != null) {
							normal = this.mergedVertices[this.faceB[face]];
						} else {
							normal = this.bones[this.faceB[face]];
						}

						dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						light = clampLightness((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorB[face] = light << 24 | shadeColor(hsl, texture, light);
						if (this.mergedVertices != null && this.mergedVertices[this.faceC[face]] != null) {
							normal = this.mergedVertices[this.faceC[face]];
						} else {
							normal = this.bones[this.faceC[face]];
						}

						dot = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / normal.count >> 16;
						light = clampLightness((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorC[face] = light << 24 | shadeColor(hsl, texture, light);
					} else if (type == 1) {
						Vec3i faceNormal = this.chunks[face];
						int dot = lightX * faceNormal.x + lightY * faceNormal.y + lightZ * faceNormal.z >> 16;
						int light = clampLightness((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorA[face] = light << 24 | shadeColor(hsl, texture, light);
						this.colorC[face] = -1;
					} else {
						this.colorC[face] = -2;
					}
				}
			}

			// Normals are freed once the colours are lit; ensureLoaded rebuilds them only after
			// animState returns to 0.
			this.bones = null;
			this.mergedVertices = null;
			this.chunks = null;
			// Face colours are only kept when the flags or texture coordinates still need them.
			if ((this.flags & 618648) == 0 && this.faceNormals == null) {
				this.faceColor = null;
			}

			// faceAlpha is kept when releaseTypes is false because a later relight from state 0
			// reads the shading types again.
			if (releaseTypes) {
				this.faceAlpha = null;
			}

			// The model is now fully lit.
			this.animState = 2;
		} else {
			// Already lit: only the release steps run.
			if ((this.flags & 618648) == 0 && this.faceNormals == null) {
				this.faceColor = null;
			}

			if (releaseTypes) {
				this.faceAlpha = null;
			}

		}
	}


	/**
	 * Blends vertex normals across the seam between this model and other, which sits at (offX,
	 * offY, offZ) from this one. Both models must have flag 0x10000. Each base vertex here that
	 * falls inside other's bounds and matches one of other's vertices exactly adds its normal sum
	 * to the other's merged entry and takes the other's in return, so both models light the shared
	 * vertices alike.
	 */
	@Override
	public final void copyFrom(Renderer2 other, int offX, int offY, int offZ,
			boolean markFaces) {
		AnimatedModel model = (AnimatedModel) other;
		if ((flags & 0x10000) != 65536) {
			throw new IllegalStateException("");
		} else if ((model.flags & 0x10000) != 65536) {
			throw new IllegalStateException("");
		} else {
			// The layer is bound first so seqIndex and extraIndex are this thread's stamp arrays.
			bindSource(engine.getLayer(Thread.currentThread()));
			// Both models need their bounds and vertex normals before the search.
			computeBounds();
			ensureLoaded();
			model.computeBounds();
			model.ensureLoaded();
			// A fresh stamp marks this call's matches without clearing the stamp arrays.
			counter++;
			int matchCount = 0;
			int[] otherX = model.vertexX;
			int otherCount = model.baseVertexCount;
			for (int i = 0; i < baseVertexCount; i++) {
				NormalSum vi = bones[i];
				// Vertices with no type-0 face have count 0 and are skipped. The Y, X and Z bounds
				// tests prune most vertices before the inner scan over all of other's base
				// vertices.
				if (vi.count != 0) {
					int dy = vertexY[i] - offY;
					if (dy >= model.scale && dy <= model.maxY) {
						int dx = vertexX[i] - offX;
						if (dx >= model.minX && dx <= model.maxX) {
							int dz = vertexZ[i] - offZ;
							if (dz >= model.minZ && dz <= model.maxZ) {
								for (int j = 0; j < otherCount; j++) {
									NormalSum vj = model.bones[j];
									if (dx == otherX[j]
											&& dz == model.vertexZ[j]
											&& dy == model.vertexY[j]
											&& vj.count != 0) {
										// The merged arrays are created lazily, and each entry
										// starts as a copy of its vertex's own sum before the
										// other sum is added. Example: counts 3 and 2 both become
										// 5.
										if (mergedVertices == null) {
											mergedVertices = new NormalSum[baseVertexCount];
										}
										if (model.mergedVertices == null) {
											model.mergedVertices = new NormalSum[otherCount];
										}
										NormalSum mi = mergedVertices[i];
										if (mi == null) {
											mi = mergedVertices[i] = new NormalSum(
													vi);
										}
										NormalSum mj = model.mergedVertices[j];
										if (mj == null) {
											mj = model.mergedVertices[j] = new NormalSum(
													vj);
										}
										mi.x += vj.x;
										mi.y += vj.y;
										mi.z += vj.z;
										mi.count += vj.count;
										mj.x += vi.x;
										mj.y += vi.y;
										mj.z += vi.z;
										mj.count += vi.count;
										matchCount++;
										seqIndex[i] = counter;
										// extraIndex belongs to this model but is indexed by the
										// other model's vertices, so it must hold at least
										// model.baseVertexCount entries.
										extraIndex[j] = counter;
									}
								}
							}
						}
					}
				}
			}
			// With at least three shared vertices, faces whose three corners all matched become
			// type 2 in faceAlpha, which computeLighting hides the next time it runs from state 0.
			if (matchCount >= 3 && markFaces) {
				for (int i = 0; i < faceCount; i++) {
					if (seqIndex[faceA[i]] == counter
							&& seqIndex[faceB[i]] == counter
							&& seqIndex[faceC[i]] == counter) {
						if (faceAlpha == null) {
							faceAlpha = new byte[faceCount];
						}
						faceAlpha[i] = 2;
					}
				}
				for (int i = 0; i < model.faceCount; i++) {
					if (extraIndex[model.faceA[i]] == counter
							&& extraIndex[model.faceB[i]] == counter
							&& extraIndex[model.faceC[i]] == counter) {
						if (model.faceAlpha == null) {
							model.faceAlpha = new byte[model.faceCount];
						}
						model.faceAlpha[i] = 2;
					}
				}
			}
		}
	}

	/**
	 * Returns a model that shares or copies this one's data according to copyFlags. lod 1 to 7
	 * reuses the thread's pooled pair for that level: the cacheB entry is returned, and the cacheA
	 * entry lends its arrays when they are large enough. Any other lod creates a new model that
	 * fills both roles.
	 */
	@Override
	public final Renderer2 copy(byte lod, int copyFlags, boolean force) {
		// Refreshes cacheA and cacheB for the calling thread's layer.
		bindThread(Thread.currentThread());
		AnimatedModel child;
		AnimatedModel copy;
		boolean cached = false;
		if (lod > 0 && lod <= 7) {
			child = cacheA[lod - 1];
			copy = cacheB[lod - 1];
			cached = true;
		} else {
			child = new AnimatedModel(this.engine);
			copy = child;
		}
		return copyState(copy, child, copyFlags, cached, force);
	}

	/**
	 * Fills child from this model. Arrays selected by copyFlags are copied element by element into
	 * parent's arrays when those are long enough, otherwise into new arrays that parent also keeps
	 * for later reuse; unselected arrays are shared by reference. With cached set, some arrays get
	 * 100 spare entries so larger models can reuse them later.
	 */
	private final Renderer2 copyState(AnimatedModel child,
			AnimatedModel parent, int copyFlags, boolean cached,
			boolean force) {
		// Cached bounds are copied only when valid; otherwise the copy computes its own on demand.
		child.boundsComputed = boundsComputed;
		if (boundsComputed) {
			child.maxX = maxX;
			child.maxY = maxY;
			child.maxZ = maxZ;
			child.minX = minX;
			child.scale = scale;
			child.minZ = minZ;
			child.horizontalRadius = horizontalRadius;
			child.boundRadius = boundRadius;
		}
		child.animTime = animTime;
		child.frame = frame;
		child.vertexCount = vertexCount;
		child.baseVertexCount = baseVertexCount;
		child.faceCount = faceCount;
		child.anchorCount = anchorCount;
		// Bit 0x100 forces the copy into the visible draw path and gives it its own transparency
		// bytes below; through drawFaces it also selects the two-pass order.
		if ((copyFlags & 0x100) != 0) {
			child.visible = true;
		} else {
			child.visible = visible;
		}
		child.hasScrollingTexture = hasScrollingTexture;
		// Bits 1, 2 and 4 copy X, Y and Z. All three together, or bit 0x20, copy every axis, and
		// bit 0x10, which mirroring requires, also copies Z because mirroring negates it.
		boolean fullCopy = (copyFlags & 0x7) == 7 || (copyFlags & 0x20) != 0;
		boolean copyRawX = fullCopy || (copyFlags & 0x1) != 0;
		boolean copyRawY = fullCopy || (copyFlags & 0x2) != 0;
		boolean copyRawZ = fullCopy || (copyFlags & 0x4) != 0;
		copyRawZ = copyRawZ || (copyFlags & 0x10) != 0;
		if (copyRawX || copyRawY || copyRawZ) {
			if (copyRawX) {
				if (parent.vertexX != null
						&& parent.vertexX.length >= vertexCount) {
					child.vertexX = parent.vertexX;
				} else {
					child.vertexX = parent.vertexX = new int[vertexCount];
				}
				for (int i = 0; i < vertexCount; i++) {
					child.vertexX[i] = vertexX[i];
				}
			} else {
				child.vertexX = vertexX;
			}
			if (copyRawY) {
				if (parent.vertexY != null
						&& parent.vertexY.length >= vertexCount) {
					child.vertexY = parent.vertexY;
				} else {
					child.vertexY = parent.vertexY = new int[vertexCount];
				}
				for (int i = 0; i < vertexCount; i++) {
					child.vertexY[i] = vertexY[i];
				}
			} else {
				child.vertexY = vertexY;
			}
			if (copyRawZ) {
				if (parent.vertexZ != null
						&& parent.vertexZ.length >= vertexCount) {
					child.vertexZ = parent.vertexZ;
				} else {
					child.vertexZ = parent.vertexZ = new int[vertexCount];
				}
				for (int i = 0; i < vertexCount; i++) {
					child.vertexZ[i] = vertexZ[i];
				}
			} else {
				child.vertexZ = vertexZ;
			}
		} else {
			child.vertexX = vertexX;
			child.vertexY = vertexY;
			child.vertexZ = vertexZ;
		}
		// Any bit of 0x84080, which includes the 0x80000 bit that fillRect requires, gives the
		// copy its own face colours.
		if ((copyFlags & 0x84080) != 0) {
			if (parent.faceColor != null
					&& parent.faceColor.length >= faceCount) {
				child.faceColor = parent.faceColor;
			} else {
				child.faceColor = parent.faceColor = new short[faceCount];
			}
			for (int i = 0; i < faceCount; i++) {
				child.faceColor[i] = faceColor[i];
			}
		} else {
			child.faceColor = faceColor;
		}
		// The bits of 0x97018 include the 4096, 8192, 0x10000 and 16 bits that gate lightness,
		// light divisor, normal merging and mirroring, so such a copy starts unlit with no colour
		// arrays.
		if ((copyFlags & 0x97018) != 0) {
			child.animState = 0;
			child.colorA = child.colorB = child.colorC = null;
		} else if ((copyFlags & 0x80) != 0) {
			if (force) {
				computeLighting(false);
			}
			if (colorA != null) {
				if (parent.colorA != null
						&& parent.colorA.length >= faceCount) {
					child.colorA = parent.colorA;
					child.colorB = parent.colorB;
					child.colorC = parent.colorC;
				} else {
					child.colorA = parent.colorA = new int[faceCount];
					child.colorB = parent.colorB = new int[faceCount];
					child.colorC = parent.colorC = new int[faceCount];
				}
				for (int i = 0; i < faceCount; i++) {
					child.colorA[i] = colorA[i];
					child.colorB[i] = colorB[i];
					child.colorC[i] = colorC[i];
				}
			}
			child.animState = animState;
		} else {
			if (force) {
				computeLighting(false);
			}
			child.colorA = colorA;
			child.colorB = colorB;
			child.colorC = colorC;
			child.animState = animState;
		}
		// The copy gets its own transparency bytes, zero-filled when this model has none.
		if ((copyFlags & 0x100) != 0) {
			if (parent.faceAlpha2 != null
					&& parent.faceAlpha2.length >= faceCount) {
				child.faceAlpha2 = parent.faceAlpha2;
			} else {
				child.faceAlpha2 = parent.faceAlpha2 = new byte[faceCount];
			}
			if (faceAlpha2 != null) {
				for (int i = 0; i < faceCount; i++) {
					child.faceAlpha2[i] = faceAlpha2[i];
				}
			} else {
				for (int i = 0; i < faceCount; i++) {
					child.faceAlpha2[i] = 0;
				}
			}
		} else {
			child.faceAlpha2 = faceAlpha2;
		}
		// Bit 8, required by the normal-preserving turns, and bit 16, required by mirroring, both
		// edit normals, so the normal sums and flat normals are deep-copied. The copy's bones
		// becomes null when this model has none.
		if ((copyFlags & 0x8) != 0 || (copyFlags & 0x10) != 0) {
			if (parent.bones != null && parent.bones.length >= baseVertexCount) {
				child.bones = parent.bones;
			} else {
				child.bones = parent.bones = new NormalSum[baseVertexCount];
			}
			if (bones != null) {
				for (int i = 0; i < baseVertexCount; i++) {
					child.bones[i] = new NormalSum(bones[i]);
				}
			} else {
				child.bones = null;
			}
			if (chunks != null) {
				if (parent.chunks != null
						&& parent.chunks.length >= faceCount) {
					child.chunks = parent.chunks;
				} else {
					child.chunks = parent.chunks = new Vec3i[faceCount];
				}
				for (int i = 0; i < faceCount; i++) {
					child.chunks[i] = chunks[i] != null ? new Vec3i(chunks[i])
							: null;
				}
			} else {
				child.chunks = null;
			}
		} else {
			// With force, this model is loaded before its bones and chunks are shared.
			if (force) {
				ensureLoaded();
			}
			child.bones = bones;
			child.chunks = chunks;
		}
		// Bit 0x8000 gives the copy its own material ids.
		if ((copyFlags & 0x8000) != 0) {
			if (faceTextures != null) {
				if (parent.faceTextures != null
						&& parent.faceTextures.length >= faceCount) {
					child.faceTextures = parent.faceTextures;
				} else {
					child.faceTextures = parent.faceTextures = new short[faceCount];
				}
				for (int i = 0; i < faceCount; i++) {
					child.faceTextures[i] = faceTextures[i];
				}
			} else {
				child.faceTextures = null;
			}
		} else {
			child.faceTextures = faceTextures;
		}
		// Bit 0x10000, the one copyFrom requires, gives the copy its own shading types, since
		// copyFrom writes them.
		if ((copyFlags & 0x10000) != 0) {
			if (faceAlpha != null) {
				if (parent.faceAlpha != null
						&& parent.faceAlpha.length >= faceCount) {
					child.faceAlpha = parent.faceAlpha;
				} else {
					child.faceAlpha = parent.faceAlpha = new byte[cached ? faceCount + 100
							: faceCount];
				}
				for (int i = 0; i < faceCount; i++) {
					child.faceAlpha[i] = faceAlpha[i];
				}
			} else {
				child.faceAlpha = null;
			}
		} else {
			child.faceAlpha = faceAlpha;
		}
		// The bits of 0xc580 include 1024 and 0x100, which govern sprite groups and sprite alpha.
		// The copy gets its own sprite transforms, refreshed with assignFrom in reused arrays or
		// copied into new ones.
		if ((copyFlags & 0xc580) != 0) {
			if (parent.anchorSprites != null
					&& parent.anchorSprites.length >= anchorCount) {
				child.anchorSprites = parent.anchorSprites;
				for (int i = 0; i < anchorCount; i++) {
					child.anchorSprites[i].assignFrom(anchorSprites[i],
							1628993725);
				}
			} else {
				child.anchorSprites = parent.anchorSprites = new Transform2[anchorCount];
				for (int i = 0; i < anchorCount; i++) {
					child.anchorSprites[i] = anchorSprites[i].copy(-1999450159);
				}
			}
		} else {
			child.anchorSprites = anchorSprites;
		}
		// Texture coordinates are copied only with bit 0x10, the mirroring bit, because mirroring
		// swaps their corners. Rows that are null in this model are skipped.
		if (faceNormals != null && (copyFlags & 0x10) != 0) {
			if (parent.faceNormals != null
					&& parent.faceNormals.length >= faceCount) {
				child.faceNormals = parent.faceNormals;
			} else {
				child.faceNormals = parent.faceNormals = new float[cached ? faceCount + 100
						: faceCount][3];
			}
			for (int i = 0; i < faceCount; i++) {
				if (faceNormals[i] != null) {
					child.faceNormals[i][0] = faceNormals[i][0];
					child.faceNormals[i][1] = faceNormals[i][1];
					child.faceNormals[i][2] = faceNormals[i][2];
				}
			}
			if (parent.diffuseTints != null
					&& parent.diffuseTints.length >= faceCount) {
				child.diffuseTints = parent.diffuseTints;
			} else {
				child.diffuseTints = parent.diffuseTints = new float[cached ? faceCount + 100
						: faceCount][3];
			}
			for (int i = 0; i < faceCount; i++) {
				if (diffuseTints[i] != null) {
					child.diffuseTints[i][0] = diffuseTints[i][0];
					child.diffuseTints[i][1] = diffuseTints[i][1];
					child.diffuseTints[i][2] = diffuseTints[i][2];
				}
			}
		} else {
			child.faceNormals = faceNormals;
			child.diffuseTints = diffuseTints;
		}
		// Groupings, priorities, face indices, placements and anchor refs are always shared, and
		// the copy's flags become copyFlags.
		child.vertexGroups = vertexGroups;
		child.faceGroups = faceGroups;
		child.animFrames = animFrames;
		child.vertexSourceMask = vertexSourceMask;
		child.faceGroup = faceGroup;
		child.data = data;
		child.faceA = faceA;
		child.faceB = faceB;
		child.faceC = faceC;
		child.textures = textures;
		child.billboards = billboards;
		child.anchorPoints = anchorPoints;
		child.origIndices = origIndices;
		child.flags = copyFlags;
		return child;
	}

	// Blends the shaded colour toward grey and scales its brightness by the material's settings.
	private final int shadeColor(int light, short groupIdx, int baseColor) {
		// computeLighting passes the face HSL as light, the material id as groupIdx and the
		// clamped light level (2..126) as baseColor; the starting colour is the palette entry
		// computed from the first and last.
		int color = ColorLut.palette[MeshModel.adjustShade(light, baseColor)];
		MaterialInfo info = engine.owner.lookup(groupIdx & 0xffff, 978917350);
		int blend = info.colorBlend & 0xff;
		if (blend != 0) {
			// The grey has all three channels at twice baseColor, so level 64 gives 0x808080. Red
			// and blue are blended in one multiply and green in another, weighted by blend and 256
			// minus blend.
			int fg = 0x20202 * baseColor;
			if (blend == 256) {
				color = fg;
			} else {
				int fgWeight = blend;
				int bgWeight = 256 - blend;
				color = ((fg & 0xff00ff) * fgWeight + (color & 0xff00ff) * bgWeight
						& 0xff00ff00)
						+ ((fg & 0xff00) * fgWeight + (color & 0xff00) * bgWeight
								& 0xff0000) >> 8;
			}
		}
		// A brightness b multiplies each channel by (256 + b) / 256, capped at 255: with b 64, a
		// channel of 200 becomes 250.
		int boost = info.brightness & 0xff;
		if (boost != 0) {
			boost += 256;
			int r = ((color & 0xff0000) >> 16) * boost;
			if (r > 65535) {
				r = 65535;
			}
			int g = ((color & 0xff00) >> 8) * boost;
			if (g > 65535) {
				g = 65535;
			}
			int b = (color & 0xff) * boost;
			if (b > 65535) {
				b = 65535;
			}
			color = ((r << 8 & 0xff0000) + (g & 0xff00) + (b >> 8));
		}
		return color;
	}

	/**
	 * Brings a state-0 model to full lighting; otherwise it re-shades the stored light levels,
	 * holding this object's lock when several layers may draw the model.
	 */
	private final void flushPending() {
		if (animState == 0) {
			computeLighting(false);
		} else if (engine.layerCount > 1) {
			synchronized (this) {
				applyShading();
			}
		} else {
			applyShading();
		}
	}

	@Override
	public final void refresh() {
	}

	// Adjusts vertex heights to the terrain; the type selects how the height maps are applied.
	@Override
	public final void drawStretched(int type, int damage, TerrainHeightMap primary, TerrainHeightMap secondary, int ux, int baseHeight, int uz) {
		// Type 3 needs all three axis bits because orientToBox can move the model on every axis;
		// the other types change only Y.
		if (type == 3) {
			if ((this.flags & 7) != 7) {
				throw new IllegalStateException();
			}
		} else if ((this.flags & 2) != 2) {
			throw new IllegalStateException();
		}

		if (!this.boundsComputed) {
			this.computeBounds();
		}

		int minWorldX = ux + this.minX;
		int maxWorldX = ux + this.maxX;
		int minWorldZ = uz + this.minZ;
		int maxWorldZ = uz + this.maxZ;
		// Types other than 4 require the whole footprint, plus one tile past its far edges, to lie
		// inside the primary map, and that is what lets the base-vertex loops skip range checks.
		if (type == 4 || minWorldX >= 0 && (maxWorldX + primary.tileSize >> primary.tileShift) < primary.height && minWorldZ >= 0 && (maxWorldZ + primary.tileSize >> primary.tileShift) < primary.width) {
			int[][] primaryHeights = primary.heights;
			int[][] secondaryHeights = null;
			if (secondary != null) {
				secondaryHeights = secondary.heights;
			}

			if (type == 4 || type == 5) {
				if (secondary == null || minWorldX < 0 || (maxWorldX + secondary.tileSize >> secondary.tileShift) >= secondary.height || minWorldZ < 0 || (maxWorldZ + secondary.tileSize >> secondary.tileShift) >= secondary.width) {
					return;
				}
			} else {
				// Types 1 to 3 stop early when the ground at all four footprint corners already
				// equals baseHeight; the corners round outward to whole tiles.
				int fxMinDiv = minWorldX >> primary.tileShift;
				int fxMaxDiv = maxWorldX + (primary.tileSize - 1) >> primary.tileShift;
				int fzMinDiv = minWorldZ >> primary.tileShift;
				int fzMaxDiv = maxWorldZ + (primary.tileSize - 1) >> primary.tileShift;
				if (primaryHeights[fxMinDiv][fzMinDiv] == baseHeight && primaryHeights[fxMaxDiv][fzMinDiv] == baseHeight && primaryHeights[fxMinDiv][fzMaxDiv] == baseHeight && primaryHeights[fxMaxDiv][fzMaxDiv] == baseHeight) {
					return;
				}
			}

			synchronized (this) {
				int i;
				if (type == 1) {
					// The first baseVertexCount vertices are read without a per-vertex range check.
					// They must lie inside the bounds tested above. Later vertices are checked one
					// by one and skipped when outside the map.
					for (i = 0; i < this.baseVertexCount; ++i) {
						int vx = this.vertexX[i] + ux;
						int vz = this.vertexZ[i] + uz;
						int fxMod = vx & primary.tileSize - 1;
						int fzMod = vz & primary.tileSize - 1;
						int fxDiv = vx >> primary.tileShift;
						int fzDiv = vz >> primary.tileShift;
						// Bilinear sample: two blends along X, then one along Z, each in tileSize
						// parts. Example: tileSize 128 and vx 200 give cell 1 with fraction 72, so
						// heights 0 and 128 at cells 1 and 2 blend to 72.
						int sy0 = ((primaryHeights[fxDiv][fzDiv] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv] * fxMod) >> primary.tileShift) * (primary.tileSize - fzMod) + ((primaryHeights[fxDiv][fzDiv + 1] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv + 1] * fxMod) >> primary.tileShift) * fzMod >> primary.tileShift;
						this.vertexY[i] = this.vertexY[i] + sy0 - baseHeight;
					}

					for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
						int vx = this.vertexX[i] + ux;
						int vz = this.vertexZ[i] + uz;
						int fxMod = vx & primary.tileSize - 1;
						int fzMod = vz & primary.tileSize - 1;
						int fxDiv = vx >> primary.tileShift;
						int fzDiv = vz >> primary.tileShift;
						if (fxDiv >= 0 && fxDiv < primaryHeights.length - 1 && fzDiv >= 0 && fzDiv < primaryHeights[0].length - 1) {
							int sy0 = ((primaryHeights[fxDiv][fzDiv] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv] * fxMod) >> primary.tileShift) * (primary.tileSize - fzMod) + ((primaryHeights[fxDiv][fzDiv + 1] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv + 1] * fxMod) >> primary.tileShift) * fzMod >> primary.tileShift;
							this.vertexY[i] = this.vertexY[i] + sy0 - baseHeight;
						}
					}
				} else {
					int intensity;
					int heightNS;
					int worldZ;
					int y0;
					int lowBits;
					int sampleX;
					int sampleZ;
					int blend;
					int index;
					int cellX;
					int cellZ;
					int groundHeight;
					int fracZ;
					int heightSpan;
					int secondaryHeight;
					int heightDelta;
					// Type 2 fades the adjustment with height. intensity is Y over the minimum Y
					// in 16.16, and vertices below damage move by the ground offset times (damage
					// - intensity) / damage. Example: damage 65536 and intensity 16384 move a
					// vertex three quarters of the way.
					if (type == 2) {
						for (i = 0; i < this.baseVertexCount; ++i) {
							intensity = (this.vertexY[i] << 16) / this.scale;
							if (intensity < damage) {
								heightNS = this.vertexX[i] + ux;
								worldZ = this.vertexZ[i] + uz;
								y0 = heightNS & primary.tileSize - 1;
								lowBits = worldZ & primary.tileSize - 1;
								sampleX = heightNS >> primary.tileShift;
								sampleZ = worldZ >> primary.tileShift;
								blend = ((primaryHeights[sampleX][sampleZ] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ] * y0) >> primary.tileShift) * (primary.tileSize - lowBits) + ((primaryHeights[sampleX][sampleZ + 1] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ + 1] * y0) >> primary.tileShift) * lowBits >> primary.tileShift;
								this.vertexY[i] += (blend - baseHeight) * (damage - intensity) / damage;
							} else {
								this.vertexY[i] = this.vertexY[i];
							}
						}

						for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
							intensity = (this.vertexY[i] << 16) / this.scale;
							if (intensity < damage) {
								heightNS = this.vertexX[i] + ux;
								worldZ = this.vertexZ[i] + uz;
								y0 = heightNS & primary.tileSize - 1;
								lowBits = worldZ & primary.tileSize - 1;
								sampleX = heightNS >> primary.tileShift;
								sampleZ = worldZ >> primary.tileShift;
								if (sampleX >= 0 && sampleX < primary.height - 1 && sampleZ >= 0 && sampleZ < primary.width - 1) {
									blend = ((primaryHeights[sampleX][sampleZ] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ] * y0) >> primary.tileShift) * (primary.tileSize - lowBits) + ((primaryHeights[sampleX][sampleZ + 1] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ + 1] * y0) >> primary.tileShift) * lowBits >> primary.tileShift;
									this.vertexY[i] += (blend - baseHeight) * (damage - intensity) / damage;
								}
							} else {
								this.vertexY[i] = this.vertexY[i];
							}
						}
					} else if (type == 3) {
						// damage packs four byte-sized parameters
						intensity = (damage & 255) * 4;
						heightNS = (damage >> 8 & 255) * 4;
						worldZ = (damage >> 16 & 255) << 6;
						y0 = (damage >> 24 & 255) << 6;
						if (ux - (intensity >> 1) < 0 || ux + (intensity >> 1) + primary.tileSize >= primary.height << primary.tileShift || uz - (heightNS >> 1) < 0 || uz + (heightNS >> 1) + primary.tileSize >= primary.width << primary.tileShift) {
							return;
						}
						// orientToBox receives the two footprint spans and the two values unpacked
						// from the upper bytes.
						this.orientToBox(primary, ux, baseHeight, uz, intensity, heightNS, worldZ, y0);
					} else if (type == 4) {
						lowBits = secondary.tileSize - 1;
						heightSpan = this.maxY - this.scale;

						for (index = 0; index < this.baseVertexCount; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> secondary.tileShift;
							cellZ = sampleZ >> secondary.tileShift;
							groundHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
							this.vertexY[index] += groundHeight - baseHeight + heightSpan;
						}

						for (index = this.baseVertexCount; index < this.vertexCount; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> secondary.tileShift;
							cellZ = sampleZ >> secondary.tileShift;
							if (cellX >= 0 && cellX < secondary.height - 1 && cellZ >= 0 && cellZ < secondary.width - 1) {
								groundHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
								this.vertexY[index] += groundHeight - baseHeight + heightSpan;
							}
						}
					} else if (type == 5) {
						lowBits = secondary.tileSize - 1;
						heightSpan = this.maxY - this.scale;

						for (index = 0; index < this.baseVertexCount; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> primary.tileShift;
							cellZ = sampleZ >> primary.tileShift;
							groundHeight = ((primaryHeights[cellX][cellZ] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ] * blend) >> primary.tileShift) * (primary.tileSize - fracZ) + ((primaryHeights[cellX][cellZ + 1] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ + 1] * blend) >> primary.tileShift) * fracZ >> primary.tileShift;
							secondaryHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
							heightDelta = groundHeight - secondaryHeight - damage;
							this.vertexY[index] = this.vertexY[index] * 256 / heightSpan * heightDelta >> 8;
							this.vertexY[index] -= baseHeight - groundHeight;
						}

						for (index = this.baseVertexCount; index < this.vertexCount; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> primary.tileShift;
							cellZ = sampleZ >> primary.tileShift;
							if (cellX >= 0 && cellX < primary.height - 1 && cellX < secondary.height - 1 && cellZ >= 0 && cellZ < primary.width - 1 && cellZ < secondary.width - 1) {
								groundHeight = ((primaryHeights[cellX][cellZ] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ] * blend) >> primary.tileShift) * (primary.tileSize - fracZ) + ((primaryHeights[cellX][cellZ + 1] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ + 1] * blend) >> primary.tileShift) * fracZ >> primary.tileShift;
								secondaryHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
								heightDelta = groundHeight - secondaryHeight - damage;
								this.vertexY[index] = this.vertexY[index] * 256 / heightSpan * heightDelta >> 8;
								this.vertexY[index] -= baseHeight - groundHeight;
							}
						}
					}
				}

				// Heights changed, so the bounds are recomputed on the next query.
				this.boundsComputed = false;
			}
		}
	}

	/**
	 * Rotates every vertex about the X axis by angle, a TrigTable index, with flooring 14-bit
	 * fixed point: y' = y cos - z sin and z' = y sin + z cos. It needs the Y and Z bits and drops
	 * normals and bounds afterwards.
	 */
	@Override
	public final void setPitch(int angle) {
		if ((this.flags & 6) != 6) {
			throw new IllegalStateException();
		}
		int y1 = TrigTable.sine[angle];
		int z1 = TrigTable.cosine[angle];
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				int y = this.vertexY[i] * z1 - this.vertexZ[i] * y1 >> 14;
				this.vertexZ[i] = this.vertexY[i] * y1 + this.vertexZ[i] * z1 >> 14;
				this.vertexY[i] = y;
			}
			clearCachedData();
		}
	}

	/**
	 * Rotates every vertex about the Z axis: x' = x cos + y sin and y' = y cos - x sin, floored
	 * after the 14-bit shift. It needs the X and Y bits and drops normals and bounds.
	 */
	@Override
	public final void setYaw(int angle) {
		if ((this.flags & 3) != 3) {
			throw new IllegalStateException();
		}
		int y1 = TrigTable.sine[angle];
		int z1 = TrigTable.cosine[angle];
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				int x = this.vertexY[i] * y1 + this.vertexX[i] * z1 >> 14;
				this.vertexY[i] = this.vertexY[i] * z1 - this.vertexX[i] * y1 >> 14;
				this.vertexX[i] = x;
			}
			clearCachedData();
		}
	}

	/**
	 * Scales every vertex per axis in 128ths, so 128 keeps the size and 256 doubles it, floored by
	 * the shift. An axis left at 128 needs no flag bit. Normals and animState are kept, and only
	 * the bounds are marked stale.
	 */
	@Override
	public final void setScale(int sx, int sy, int sz) {
		if (sx != 128 && (this.flags & 1) != 1) {
			throw new IllegalStateException();
		}
		if (sy != 128 && (this.flags & 2) != 2) {
			throw new IllegalStateException();
		}
		if (sz != 128 && (this.flags & 4) != 4) {
			throw new IllegalStateException();
		}
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				this.vertexX[i] = this.vertexX[i] * sx >> 7;
				this.vertexY[i] = this.vertexY[i] * sy >> 7;
				this.vertexZ[i] = this.vertexZ[i] * sz >> 7;
			}
			this.boundsComputed = false;
		}
	}

	/**
	 * Returns minZ, computing the bounds first if needed.
	 */
	@Override
	public final int getHandle() {
		if (!this.boundsComputed) {
			this.computeBounds();
		}
		return this.minZ;
	}

	/**
	 * Clamps a lightness to 2..126, the range computeLighting uses for textured faces.
	 */
	private final int clampLightness(int value) {
		if (value < 2) {
			value = 2;
		} else if (value > 126) {
			value = 126;
		}
		return value;
	}

	/**
	 * Scales only the lightness bits of a packed colour and clamps them to 2..126, keeping hue and
	 * saturation.
	 */
	private final int scaleLightness(int color, int scale) {
		// Only the low 7 bits are scaled. With color 300 (256 + 44) and scale 64: 64*44 >> 7 = 22.
		int blended = scale * (color & 127) >> 7;
		blended = this.clampLightness(blended);
		return (color & '\uff80') + blended;
	}

	/**
	 * Exact turn mapping (x, z) to (-z, x) for vertices, normal sums and flat normals alike, so
	 * lighting can be redone from the turned normals without rebuilding them. Example: (10, 0)
	 * becomes (0, 10). bones must be present; every caller checks that first.
	 */
	private final void rotateCounterClockwise() {
		synchronized (this) {
			int i;
			int tmp;
			for (i = 0; i < this.baseVertexCount; ++i) {
				tmp = this.vertexZ[i];
				this.vertexZ[i] = this.vertexX[i];
				this.vertexX[i] = -tmp;
				// bones is indexed by vertex and covers only the first baseVertexCount entries. Those
				// entries rotate with their vertex.
				if (this.bones[i] != null) {
					tmp = this.bones[i].z;
					this.bones[i].z = this.bones[i].x;
					this.bones[i].x = -tmp;
				}
			}

			if (this.chunks != null) {
				for (i = 0; i < this.faceCount; ++i) {
					if (this.chunks[i] != null) {
						tmp = this.chunks[i].z;
						this.chunks[i].z = this.chunks[i].x;
						this.chunks[i].x = -tmp;
					}
				}
			}

			for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
				tmp = this.vertexZ[i];
				this.vertexZ[i] = this.vertexX[i];
				this.vertexX[i] = -tmp;
			}

			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	/**
	 * Negates X and Z of vertices, normal sums and flat normals so they stay consistent; animState
	 * returns to 0 so colours are relit from the turned normals.
	 */
	private final void rotateHalfTurn() {
		synchronized (this) {
			int i;
			for (i = 0; i < this.baseVertexCount; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
				if (this.bones[i] != null) {
					this.bones[i].x = -this.bones[i].x;
					this.bones[i].z = -this.bones[i].z;
				}
			}

			if (this.chunks != null) {
				for (i = 0; i < this.faceCount; ++i) {
					if (this.chunks[i] != null) {
						this.chunks[i].x = -this.chunks[i].x;
						this.chunks[i].z = -this.chunks[i].z;
					}
				}
			}

			for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
			}

			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	/**
	 * Exact turn mapping (x, z) to (z, -x) for vertices, normal sums and flat normals: (10, 0)
	 * becomes (0, -10). Normals are kept, and animState returns to 0.
	 */
	private final void rotateQuarterTurn() {
		synchronized (this) {
			int i;
			int tmp;
			for (i = 0; i < this.baseVertexCount; ++i) {
				tmp = this.vertexX[i];
				this.vertexX[i] = this.vertexZ[i];
				this.vertexZ[i] = -tmp;
				if (this.bones[i] != null) {
					tmp = this.bones[i].x;
					this.bones[i].x = this.bones[i].z;
					this.bones[i].z = -tmp;
				}
			}

			if (this.chunks != null) {
				for (i = 0; i < this.faceCount; ++i) {
					if (this.chunks[i] != null) {
						tmp = this.chunks[i].x;
						this.chunks[i].x = this.chunks[i].z;
						this.chunks[i].z = -tmp;
					}
				}
			}

			for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
				tmp = this.vertexX[i];
				this.vertexX[i] = this.vertexZ[i];
				this.vertexZ[i] = -tmp;
			}

			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	/**
	 * Turns the model about the Y axis by angle and needs the 8, 4 and 1 bits. With normals
	 * present they turn with the vertices, using exact swaps for 4096, 8192 and 12288; without
	 * them setStretch turns the vertices alone.
	 */
	@Override
	public final void setClip(int angle) {
		if ((this.flags & 13) != 13) {
			throw new IllegalStateException();
		} else if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterTurn();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				// 14-bit fixed-point sine and cosine
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					int i;
					int oldX;
					for (i = 0; i < this.baseVertexCount; ++i) {
						oldX = this.vertexX[i];
						int oldZ = this.vertexZ[i];
						// x' = z sin + x cos and z' = z cos - x sin, floored after the 14-bit
						// shift; the normal sums turn by the same formula.
						this.vertexX[i] = oldZ * sin + oldX * cos >> 14;
						this.vertexZ[i] = oldZ * cos - oldX * sin >> 14;
						if (this.bones[i] != null) {
							oldX = this.bones[i].x;
							int oldZ1 = this.bones[i].z;
							this.bones[i].x = oldZ1 * sin + oldX * cos >> 14;
							this.bones[i].z = oldZ1 * cos - oldX * sin >> 14;
						}
					}

					if (this.chunks != null) {
						for (i = 0; i < this.faceCount; ++i) {
							if (this.chunks[i] != null) {
								oldX = this.chunks[i].x;
								int oldZ = this.chunks[i].z;
								this.chunks[i].x = oldZ * sin + oldX * cos >> 14;
								this.chunks[i].z = oldZ * cos - oldX * sin >> 14;
							}
						}
					}

					for (i = this.baseVertexCount; i < this.vertexCount; ++i) {
						oldX = this.vertexX[i];
						int oldZ = this.vertexZ[i];
						this.vertexX[i] = oldZ * sin + oldX * cos >> 14;
						this.vertexZ[i] = oldZ * cos - oldX * sin >> 14;
					}

					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	/**
	 * Flips X and Z of every vertex, a half turn about Y. Unlike the setClip turns, bones and
	 * chunks are dropped, with the bounds, and rebuilt from the new vertices.
	 */
	private final void negate() {
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
			}

			this.clearCachedData();
		}
	}

	/*
	 * Adjusts the vertex heights to the ground below the model. Vertices before baseVertexCount
	 * are assumed to lie inside the height map; the rest are checked against its bounds.
	 */
	@Override
	public final void drawProjected(int mode, int modeArgument, TerrainHeightMap ground, TerrainHeightMap secondaryGround, int offsetX,
			int offsetY, int offsetZ) {
		// Mode 3 needs all three axis bits; every other mode needs only Y.
		if(mode == 3) {
			if((flags & 7) != 7) throw new IllegalStateException();
		} else if((flags & 2) != 2) throw new IllegalStateException();
		if(!boundsComputed) computeBounds();
		int left = offsetX + minX;
		int right = offsetX + maxX;
		int front = offsetZ + minZ;
		int back = offsetZ + maxZ;
		// Unless mode is 4, the footprint plus one tile must sit inside ground; modes 4 and 5 also
		// need the secondary map check below.
		if(mode == 4 || left >= 0 && right + ground.tileSize >> ground.tileShift < ground.height && front >= 0
				&& back + ground.tileSize >> ground.tileShift < ground.width) {
			int[][] heights = ground.heights;
			int[][] secondaryHeights = null;
			if(secondaryGround != null) secondaryHeights = secondaryGround.heights;
			if(mode != 4 && mode != 5) {
				int tileLeft = left >> ground.tileShift;
				// Rounds up to the corner at or past the far edge. For example, with tileSize 128 and
				// tileShift 7, right = 130 gives (130 + 127) >> 7 = 2.
				int tileRight = right + (ground.tileSize - 1) >> ground.tileShift;
				int tileFront = front >> ground.tileShift;
				int tileBack = back + (ground.tileSize - 1) >> ground.tileShift;
				// flat ground under the whole model needs no adjustment
				if(heights[tileLeft][tileFront] == offsetY && heights[tileRight][tileFront] == offsetY
						&& heights[tileLeft][tileBack] == offsetY && heights[tileRight][tileBack] == offsetY) return;
			} else if(secondaryGround == null || left < 0
					|| right + secondaryGround.tileSize >> secondaryGround.tileShift >= secondaryGround.height || front < 0
					|| back + secondaryGround.tileSize >> secondaryGround.tileShift >= secondaryGround.width) {
				return;
			}
			synchronized(this) {
				// Mode 1 moves each vertex by the ground height under it minus offsetY.
				if(mode == 1) {
					int mask = ground.tileSize - 1;
					for(int vertex = 0; vertex < baseVertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
						int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
								+ heights[x + 1][z + 1] * mX >> ground.tileShift;
						// Example: tileSize 128, nearEdge 0, farEdge 128 and mZ 32 give groundY (0
						// * 96 + 128 * 32) >> 7 = 32.
						int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
						vertexY[vertex] = vertexY[vertex] + groundY - offsetY;
					}
					for(int vertex = baseVertexCount; vertex < vertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						// Vertices past baseVertexCount may fall outside the map and are left
						// unchanged there.
						if(x >= 0 && x < heights.length - 1 && z >= 0 && z < heights[0].length - 1) {
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
									* mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							vertexY[vertex] = vertexY[vertex] + groundY - offsetY;
						}
					}
				} else if(mode == 2) {
					int mask = ground.tileSize - 1;
					for(int vertex = 0; vertex < baseVertexCount; vertex++) {
						// Vertex height relative to scale in 16.16 fixed point. scale of zero throws
						// ArithmeticException.
						int ratio = (vertexY[vertex] << 16) / scale;
						// At or above modeArgument in that ratio the vertex stays put; below it,
						// the vertex moves by the ground offset times (modeArgument - ratio) /
						// modeArgument.
						if(ratio >= modeArgument) {
							vertexY[vertex] = vertexY[vertex];
						} else {
							int x = vertexX[vertex] + offsetX;
							int z = vertexZ[vertex] + offsetZ;
							int mX = x & mask;
							int mZ = z & mask;
							x >>= ground.tileShift;
							z >>= ground.tileShift;
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
									* mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							vertexY[vertex] = vertexY[vertex] + (groundY - offsetY) * (modeArgument - ratio) / modeArgument;
						}
					}
					for(int vertex = baseVertexCount; vertex < vertexCount; vertex++) {
						int ratio = (vertexY[vertex] << 16) / scale;
						if(ratio >= modeArgument) {
							vertexY[vertex] = vertexY[vertex];
						} else {
							int x = vertexX[vertex] + offsetX;
							int z = vertexZ[vertex] + offsetZ;
							int mX = x & mask;
							int mZ = z & mask;
							x >>= ground.tileShift;
							z >>= ground.tileShift;
							if(x >= 0 && x < ground.height - 1 && z >= 0 && z < ground.width - 1) {
								int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
								int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
										* mX >> ground.tileShift;
								int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
								vertexY[vertex] = vertexY[vertex] + (groundY - offsetY) * (modeArgument - ratio) / modeArgument;
							}
						}
					}
				} else if(mode == 3) {
					// Mode 3 unpacks the two low bytes as footprint width and length in units of 4
					// and the two high bytes in units of 64, and gives up when the footprint
					// reaches outside the map.
					int footprintWidth = (modeArgument & 0xff) * 4;
					int footprintLength = (modeArgument >> 8 & 0xff) * 4;
					int thirdByte = (modeArgument >> 16 & 0xff) << 6;
					int fourthByte = (modeArgument >> 24 & 0xff) << 6;
					if(offsetX - (footprintWidth >> 1) < 0
							|| offsetX + (footprintWidth >> 1) + ground.tileSize >= ground.height << ground.tileShift
							|| offsetZ - (footprintLength >> 1) < 0
							|| offsetZ + (footprintLength >> 1) + ground.tileSize >= ground.width << ground.tileShift) return;
					orientToBox(ground, offsetX, offsetY, offsetZ, footprintWidth, footprintLength, thirdByte, fourthByte);
				} else if(mode == 4) {
					int mask = secondaryGround.tileSize - 1;
					// Modes 4 and 5 use the model height, maxY minus the minimum Y: mode 4 adds it
					// as a lift and mode 5 divides by it.
					int modelHeight = maxY - scale;
					for(int vertex = 0; vertex < baseVertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= secondaryGround.tileShift;
						z >>= secondaryGround.tileShift;
						int nearEdge = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
						int farEdge = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
						int groundY = nearEdge * (secondaryGround.tileSize - mZ) + farEdge * mZ >> secondaryGround.tileShift;
						vertexY[vertex] = vertexY[vertex] + (groundY - offsetY) + modelHeight;
					}
					for(int vertex = baseVertexCount; vertex < vertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= secondaryGround.tileShift;
						z >>= secondaryGround.tileShift;
						if(x >= 0 && x < secondaryGround.height - 1 && z >= 0 && z < secondaryGround.width - 1) {
							int nearEdge = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
							int farEdge = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
							int groundY = nearEdge * (secondaryGround.tileSize - mZ) + farEdge * mZ >> secondaryGround.tileShift;
							vertexY[vertex] = vertexY[vertex] + (groundY - offsetY) + modelHeight;
						}
					}
				} else if(mode == 5) {
					int mask = secondaryGround.tileSize - 1;
					int modelHeight = maxY - scale;
					for(int vertex = 0; vertex < baseVertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
						int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
								+ heights[x + 1][z + 1] * mX >> ground.tileShift;
						int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
						int secondaryNear = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
						int secondaryFar = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
						// gap is primary ground minus secondary ground minus modeArgument. Each
						// height is rescaled by gap over the model height in 8-bit fixed point,
						// then moved by groundY minus offsetY.
						int gap = groundY
								- (secondaryNear * (secondaryGround.tileSize - mZ) + secondaryFar * mZ >> secondaryGround.tileShift)
								- modeArgument;
						vertexY[vertex] = ((vertexY[vertex] << 8) / modelHeight * gap >> 8) - (offsetY - groundY);
					}
					for(int vertex = baseVertexCount; vertex < vertexCount; vertex++) {
						int x = vertexX[vertex] + offsetX;
						int z = vertexZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						if(x >= 0 && x < ground.height - 1 && x < secondaryGround.height - 1 && z >= 0 && z < ground.width - 1
								&& z < secondaryGround.width - 1) {
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
									+ heights[x + 1][z + 1] * mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							int secondaryNear = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
							int secondaryFar = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
							int gap = groundY
									- (secondaryNear * (secondaryGround.tileSize - mZ) + secondaryFar * mZ >> secondaryGround.tileShift)
									- modeArgument;
							vertexY[vertex] = ((vertexY[vertex] << 8) / modelHeight * gap >> 8) - (offsetY - groundY);
						}
					}
				}
				// Bounds are stale after any height change.
				boundsComputed = false;
			}
		}
	}

	/**
	 * Drops the vertex normals, merged normals and flat normals and marks the bounds stale, so a
	 * later state-0 lighting pass rebuilds the normals from the current vertices; animState itself
	 * is not changed here.
	 */
	private final void clearCachedData() {
		bones = null;
		mergedVertices = null;
		chunks = null;
		boundsComputed = false;
	}

	/**
	 * Releases the ready claim made by beginBatch and wakes any thread waiting in beginBatch or
	 * render.
	 */
	@Override
	final void endBatch() {
		// Locking and notifyAll happen only when more than one thread shares the engine.
		if(engine.layerCount > 1) synchronized(this) {
			ready = false;
			notifyAll();
		}
	}

	/**
	 * Returns the maximum Y of the base vertices.
	 */
	@Override
	public final int getMaxY() {
		if(!boundsComputed) computeBounds();
		return maxY;
	}

	// Tests whether the point lies within the bounding box of the triangle's corners.
	private final boolean isInsideTriangleBounds(int x, int y, float y0, float y1, float y2, float x0,
			float x1, float x2) {
		// Example: corners (0,0), (10,0), (0,10) and point (9,9) pass, because only the box 0..10
		// on each axis is tested; a point exactly on a corner value also passes.
		if(y < y0 && y < y1 && y < y2) return false;
		if(y > y0 && y > y1 && y > y2) return false;
		if(x < x0 && x < x1 && x < x2) return false;
		if(x > x0 && x > x1 && x > x2) return false;
		return true;
	}

	/**
	 * Returns minZ, the same value getHandle and getMinZ give.
	 */
	@Override
	public final int getPaletteSize() {
		if(!boundsComputed) computeBounds();
		return minZ;
	}

	// Applies one animation transform to the vertices, faces or sprites of the given groups:
	// 0 sets the pivot, 1 translates, 2 rotates, 3 scales, 5 changes face alpha,
	// 7 shifts face colour, 8 moves, 9 rotates and 10 scales the attached sprites.
	// Vertex coordinates are kept at 4 extra bits of precision once a transform has run.
	@Override
	final void applyMasked(int type, int[] groups, int x, int y, int z,
			boolean flag, int mask, int[] matrix) {
		int groupCount = groups.length;
		// Type 0 sets the pivot to the mean of the selected vertices plus the offset (x, y, z),
		// all in scaled units, and marks it for the matrix path; with no selected vertex the pivot
		// is just the offset.
		if (type == 0) {
			int offsetX = x << 4;
			int offsetY = y << 4;
			int offsetZ = z << 4;
			if (!this.scaled) {
				for (int vertex = 0; vertex < this.vertexCount; vertex++) {
					this.vertexX[vertex] <<= 4;
					this.vertexY[vertex] <<= 4;
					this.vertexZ[vertex] <<= 4;
				}

				this.scaled = true;
			}

			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;

			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						// A null vertexSourceMask selects every vertex in the group; otherwise only
						// vertices sharing a bit with mask are used.
						if (this.vertexSourceMask == null
								|| (mask & this.vertexSourceMask[vertex]) != 0) {
							this.centerX += this.vertexX[vertex];
							this.centerY += this.vertexY[vertex];
							this.centerZ += this.vertexZ[vertex];
							count++;
						}
					}
				}
			}

			if (count > 0) {
				this.centerX = this.centerX / count + offsetX;
				this.centerY = this.centerY / count + offsetY;
				this.centerZ = this.centerZ / count + offsetZ;
				this.centerDirty = true;
				return;
			}

			this.centerX = offsetX;
			this.centerY = offsetY;
			this.centerZ = offsetZ;
			return;
		}

		if (type == 1) {
			// With a matrix, the translation is first turned through its 3x3 part with 14-bit
			// rounding, then scaled into vertex units.
			if (matrix != null) {
				int transformedX = matrix[0] * x + matrix[1] * y + matrix[2] * z
						+ 8192 >> 14;
				int transformedY = matrix[3] * x + matrix[4] * y + matrix[5] * z
						+ 8192 >> 14;
				int transformedZ = matrix[6] * x + matrix[7] * y + matrix[8] * z
						+ 8192 >> 14;
				x = transformedX;
				y = transformedY;
				z = transformedZ;
			}

			int deltaX = x << 4;
			int deltaY = y << 4;
			int deltaZ = z << 4;
			if (!this.scaled) {
				for (int vertex = 0; vertex < this.vertexCount; vertex++) {
					this.vertexX[vertex] <<= 4;
					this.vertexY[vertex] <<= 4;
					this.vertexZ[vertex] <<= 4;
				}

				this.scaled = true;
			}

			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.vertexSourceMask == null
								|| (mask & this.vertexSourceMask[vertex]) != 0) {
							this.vertexX[vertex] += deltaX;
							this.vertexY[vertex] += deltaY;
							this.vertexZ[vertex] += deltaZ;
						}
					}
				}
			}
			return;
		}

		if (type == 2) {
			if (matrix != null) {
				if (!this.scaled) {
					for (int vertex = 0; vertex < this.vertexCount; vertex++) {
						this.vertexX[vertex] <<= 4;
						this.vertexY[vertex] <<= 4;
						this.vertexZ[vertex] <<= 4;
					}

					this.scaled = true;
				}

				int originX = matrix[9] << 4;
				int originY = matrix[10] << 4;
				int originZ = matrix[11] << 4;
				int translateX = matrix[12] << 4;
				int translateY = matrix[13] << 4;
				int translateZ = matrix[14] << 4;
				// The pivot from type 0 is mapped through the transposed 3x3 part and moved by the
				// matrix translation once, then reused by later rotations.
				if (this.centerDirty) {
					int newCenterX = matrix[0] * this.centerX + matrix[3] * this.centerY
							+ matrix[6] * this.centerZ + 8192 >> 14;
					int newCenterY = matrix[1] * this.centerX + matrix[4] * this.centerY
							+ matrix[7] * this.centerZ + 8192 >> 14;
					int newCenterZ = matrix[2] * this.centerX + matrix[5] * this.centerY
							+ matrix[8] * this.centerZ + 8192 >> 14;
					this.centerX = newCenterX + translateX;
					this.centerY = newCenterY + translateY;
					this.centerZ = newCenterZ + translateZ;
					this.centerDirty = false;
				}

				// rotation is built from the Euler angles x, y and z. The per-vertex matrix result
				// equals matrix times (rotation times the transpose of matrix), so the rotation
				// acts in the frame matrix describes, and shiftX, shiftY and shiftZ carry the
				// pivot and both translations.
				int[] rotation = new int[9];
				int cosX = TrigTable.cosine[x];
				int sinX = TrigTable.sine[x];
				int cosY = TrigTable.cosine[y];
				int sinY = TrigTable.sine[y];
				int cosZ = TrigTable.cosine[z];
				int sinZ = TrigTable.sine[z];
				int sinXCosZ = sinX * cosZ + 8192 >> 14;
				int sinXSinZ = sinX * sinZ + 8192 >> 14;
				rotation[0] = cosY * cosZ + sinY * sinXSinZ + 8192 >> 14;
				rotation[1] = -cosY * sinZ + sinY * sinXCosZ + 8192 >> 14;
				rotation[2] = sinY * cosX + 8192 >> 14;
				rotation[3] = cosX * sinZ + 8192 >> 14;
				rotation[4] = cosX * cosZ + 8192 >> 14;
				rotation[5] = -sinX;
				rotation[6] = -sinY * cosZ + cosY * sinXSinZ + 8192 >> 14;
				rotation[7] = sinY * sinZ + cosY * sinXCosZ + 8192 >> 14;
				rotation[8] = cosY * cosX + 8192 >> 14;
				int pivotX = rotation[0] * -this.centerX + rotation[1] * -this.centerY
						+ rotation[2] * -this.centerZ + 8192 >> 14;
				int pivotY = rotation[3] * -this.centerX + rotation[4] * -this.centerY
						+ rotation[5] * -this.centerZ + 8192 >> 14;
				int pivotZ = rotation[6] * -this.centerX + rotation[7] * -this.centerY
						+ rotation[8] * -this.centerZ + 8192 >> 14;
				int pivotOffsetX = pivotX + this.centerX;
				int pivotOffsetY = pivotY + this.centerY;
				int pivotOffsetZ = pivotZ + this.centerZ;
				int[] combined = new int[9];

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += rotation[row * 3 + k] * matrix[col * 3 + k];
						}

						combined[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int rotatedX = rotation[0] * translateX + rotation[1] * translateY
						+ rotation[2] * translateZ + 8192 >> 14;
				int rotatedY = rotation[3] * translateX + rotation[4] * translateY
						+ rotation[5] * translateZ + 8192 >> 14;
				int rotatedZ = rotation[6] * translateX + rotation[7] * translateY
						+ rotation[8] * translateZ + 8192 >> 14;
				int localX = rotatedX + pivotOffsetX;
				int localY = rotatedY + pivotOffsetY;
				int localZ = rotatedZ + pivotOffsetZ;
				int[] result = new int[9];

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += matrix[row * 3 + k] * combined[col + k * 3];
						}

						result[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int finalX = matrix[0] * localX + matrix[1] * localY + matrix[2] * localZ
						+ 8192 >> 14;
				int finalY = matrix[3] * localX + matrix[4] * localY + matrix[5] * localZ
						+ 8192 >> 14;
				int finalZ = matrix[6] * localX + matrix[7] * localY + matrix[8] * localZ
						+ 8192 >> 14;
				int shiftX = finalX + originX;
				int shiftY = finalY + originY;
				int shiftZ = finalZ + originZ;

				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.vertexGroups.length) {
						int[] vertices = this.vertexGroups[group];

						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (this.vertexSourceMask == null
									|| (mask & this.vertexSourceMask[vertex]) != 0) {
								int newX = result[0] * this.vertexX[vertex]
										+ result[1] * this.vertexY[vertex]
										+ result[2] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newY = result[3] * this.vertexX[vertex]
										+ result[4] * this.vertexY[vertex]
										+ result[5] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newZ = result[6] * this.vertexX[vertex]
										+ result[7] * this.vertexY[vertex]
										+ result[8] * this.vertexZ[vertex]
										+ 8192 >> 14;
								this.vertexX[vertex] = newX + shiftX;
								this.vertexY[vertex] = newY + shiftY;
								this.vertexZ[vertex] = newZ + shiftZ;
							}
						}
					}
				}
				return;
			}

			// Without a matrix, the vertices rotate about the pivot around Z, then X, then Y,
			// rounding with +16383.
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.vertexSourceMask == null
								|| (mask & this.vertexSourceMask[vertex]) != 0) {
							this.vertexX[vertex] -= this.centerX;
							this.vertexY[vertex] -= this.centerY;
							this.vertexZ[vertex] -= this.centerZ;
							if (z != 0) {
								int sin = TrigTable.sine[z];
								int cos = TrigTable.cosine[z];
								int rotated = this.vertexY[vertex] * sin
										+ this.vertexX[vertex] * cos + 16383 >> 14;
								this.vertexY[vertex] = this.vertexY[vertex] * cos
										- this.vertexX[vertex] * sin + 16383 >> 14;
								this.vertexX[vertex] = rotated;
							}
							if (x != 0) {
								int sin = TrigTable.sine[x];
								int cos = TrigTable.cosine[x];
								int rotated = this.vertexY[vertex] * cos
										- this.vertexZ[vertex] * sin + 16383 >> 14;
								this.vertexZ[vertex] = this.vertexY[vertex] * sin
										+ this.vertexZ[vertex] * cos + 16383 >> 14;
								this.vertexY[vertex] = rotated;
							}
							if (y != 0) {
								int sin = TrigTable.sine[y];
								int cos = TrigTable.cosine[y];
								int rotated = this.vertexZ[vertex] * sin
										+ this.vertexX[vertex] * cos + 16383 >> 14;
								this.vertexZ[vertex] = this.vertexZ[vertex] * cos
										- this.vertexX[vertex] * sin + 16383 >> 14;
								this.vertexX[vertex] = rotated;
							}
							this.vertexX[vertex] += this.centerX;
							this.vertexY[vertex] += this.centerY;
							this.vertexZ[vertex] += this.centerZ;
						}
					}
				}
			}
			return;
		}

		if (type == 3) {
			if (matrix != null) {
				if (!this.scaled) {
					for (int vertex = 0; vertex < this.vertexCount; vertex++) {
						this.vertexX[vertex] <<= 4;
						this.vertexY[vertex] <<= 4;
						this.vertexZ[vertex] <<= 4;
					}

					this.scaled = true;
				}

				int originX = matrix[9] << 4;
				int originY = matrix[10] << 4;
				int originZ = matrix[11] << 4;
				int translateX = matrix[12] << 4;
				int translateY = matrix[13] << 4;
				int translateZ = matrix[14] << 4;
				if (this.centerDirty) {
					int newCenterX = matrix[0] * this.centerX + matrix[3] * this.centerY
							+ matrix[6] * this.centerZ + 8192 >> 14;
					int newCenterY = matrix[1] * this.centerX + matrix[4] * this.centerY
							+ matrix[7] * this.centerZ + 8192 >> 14;
					int newCenterZ = matrix[2] * this.centerX + matrix[5] * this.centerY
							+ matrix[8] * this.centerZ + 8192 >> 14;
					this.centerX = newCenterX + translateX;
					this.centerY = newCenterY + translateY;
					this.centerZ = newCenterZ + translateZ;
					this.centerDirty = false;
				}

				// x << 15 >> 7 equals x << 8 while nothing overflows, so 64 gives 16384; the scale
				// matrix is then built the same way as the rotation case.
				int scaleX = x << 15 >> 7;
				int scaleY = y << 15 >> 7;
				int scaleZ = z << 15 >> 7;
				int pivotX = scaleX * -this.centerX + 8192 >> 14;
				int pivotY = scaleY * -this.centerY + 8192 >> 14;
				int pivotZ = scaleZ * -this.centerZ + 8192 >> 14;
				int pivotOffsetX = pivotX + this.centerX;
				int pivotOffsetY = pivotY + this.centerY;
				int pivotOffsetZ = pivotZ + this.centerZ;
				int[] scaling = new int[9];
				scaling[0] = scaleX * matrix[0] + 8192 >> 14;
				scaling[1] = scaleX * matrix[3] + 8192 >> 14;
				scaling[2] = scaleX * matrix[6] + 8192 >> 14;
				scaling[3] = scaleY * matrix[1] + 8192 >> 14;
				scaling[4] = scaleY * matrix[4] + 8192 >> 14;
				scaling[5] = scaleY * matrix[7] + 8192 >> 14;
				scaling[6] = scaleZ * matrix[2] + 8192 >> 14;
				scaling[7] = scaleZ * matrix[5] + 8192 >> 14;
				scaling[8] = scaleZ * matrix[8] + 8192 >> 14;
				int scaledX = scaleX * translateX + 8192 >> 14;
				int scaledY = scaleY * translateY + 8192 >> 14;
				int scaledZ = scaleZ * translateZ + 8192 >> 14;
				int localX = scaledX + pivotOffsetX;
				int localY = scaledY + pivotOffsetY;
				int localZ = scaledZ + pivotOffsetZ;
				int[] result = new int[9];

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += matrix[row * 3 + k] * scaling[col + k * 3];
						}

						result[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int finalX = matrix[0] * localX + matrix[1] * localY + matrix[2] * localZ
						+ 8192 >> 14;
				int finalY = matrix[3] * localX + matrix[4] * localY + matrix[5] * localZ
						+ 8192 >> 14;
				int finalZ = matrix[6] * localX + matrix[7] * localY + matrix[8] * localZ
						+ 8192 >> 14;
				int shiftX = finalX + originX;
				int shiftY = finalY + originY;
				int shiftZ = finalZ + originZ;

				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.vertexGroups.length) {
						int[] vertices = this.vertexGroups[group];

						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (this.vertexSourceMask == null
									|| (mask & this.vertexSourceMask[vertex]) != 0) {
								int newX = result[0] * this.vertexX[vertex]
										+ result[1] * this.vertexY[vertex]
										+ result[2] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newY = result[3] * this.vertexX[vertex]
										+ result[4] * this.vertexY[vertex]
										+ result[5] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newZ = result[6] * this.vertexX[vertex]
										+ result[7] * this.vertexY[vertex]
										+ result[8] * this.vertexZ[vertex]
										+ 8192 >> 14;
								this.vertexX[vertex] = newX + shiftX;
								this.vertexY[vertex] = newY + shiftY;
								this.vertexZ[vertex] = newZ + shiftZ;
							}
						}
					}
				}
				return;
			}

			// Without a matrix, each axis scales about the pivot in 128ths, truncating toward
			// zero.
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.vertexSourceMask == null
								|| (mask & this.vertexSourceMask[vertex]) != 0) {
							this.vertexX[vertex] -= this.centerX;
							this.vertexY[vertex] -= this.centerY;
							this.vertexZ[vertex] -= this.centerZ;
							this.vertexX[vertex] = this.vertexX[vertex] * x / 128;
							this.vertexY[vertex] = this.vertexY[vertex] * y / 128;
							this.vertexZ[vertex] = this.vertexZ[vertex] * z / 128;
							this.vertexX[vertex] += this.centerX;
							this.vertexY[vertex] += this.centerY;
							this.vertexZ[vertex] += this.centerZ;
						}
					}
				}
			}
			return;
		}

		// Type 5 needs both face groups and transparency bytes. Each selected face moves by x * 8,
		// clamped to 0..255, and anchor keys take 255 minus the new value as alpha. Example: 100
		// with x = -20 becomes 0.
		if (type == 5) {
			if (this.faceGroups != null && this.faceAlpha2 != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.faceGroups.length) {
						int[] faces = this.faceGroups[group];

						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (this.faceGroup == null
									|| (mask & this.faceGroup[face]) != 0) {
								int alpha = (this.faceAlpha2[face] & 0xff) + x * 8;
								if (alpha < 0) {
									alpha = 0;
								} else if (alpha > 255) {
									alpha = 255;
								}

								this.faceAlpha2[face] = (byte) alpha;
							}
						}
					}
				}

				if (this.anchorPoints != null) {
					for (int i = 0; i < this.anchorCount; i++) {
						VertexRef point = this.anchorPoints[i];
						Transform2 sprite = this.anchorSprites[i];
						sprite.key = sprite.key & 0xffffff
								| 255 - (this.faceAlpha2[point.face] & 0xff) << 24;
					}
				}
				return;
			}
		} else if (type == 7) {
			// Type 7 shifts hue modulo 64 and clamps saturation to 0..7 and lightness to 0..127,
			// then sets dirty so the next flush re-shades. Example: hue 60 plus 10 wraps to 6.
			if (this.faceGroups != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.faceGroups.length) {
						int[] faces = this.faceGroups[group];

						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (this.faceGroup == null
									|| (mask & this.faceGroup[face]) != 0) {
								int hsl = this.faceColor[face] & 0xffff;
								int hue = hsl >> 10 & 0x3f;
								int saturation = hsl >> 7 & 7;
								int lightness = hsl & 0x7f;
								hue = hue + x & 0x3f;
								saturation += y;
								if (saturation < 0) {
									saturation = 0;
								} else if (saturation > 7) {
									saturation = 7;
								}

								lightness += z;
								if (lightness < 0) {
									lightness = 0;
								} else if (lightness > 127) {
									lightness = 127;
								}

								this.faceColor[face] = (short) (hue << 10
										| saturation << 7 | lightness);
							}
						}

						this.dirty = true;
					}
				}

				if (this.anchorPoints != null) {
					for (int i = 0; i < this.anchorCount; i++) {
						VertexRef point = this.anchorPoints[i];
						Transform2 sprite = this.anchorSprites[i];
						sprite.key = sprite.key
								& ~0xffffff
								| ScriptHandlers.hslToRgb[MapObjectDef
										.packHsl(
												this.faceColor[point.face] & 0xffff,
												0) & 0xffff] & 0xffffff;
					}
				}
				return;
			}
		} else if (type == 8) {
			// Type 8 moves the sprites of the selected anchor groups by (x, y) in their own offset
			// units.
			if (this.animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.animFrames.length) {
						int[] sprites = this.animFrames[group];

						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = this.anchorSprites[sprites[j]];
							sprite.offsetX += x;
							sprite.offsetY += y;
						}
					}
				}
				return;
			}
		} else if (type == 10) {
			// Type 10 scales sprites in 128ths, and type 9 below turns them within 0..16383.
			if (this.animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.animFrames.length) {
						int[] sprites = this.animFrames[group];

						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = this.anchorSprites[sprites[j]];
							sprite.scaleX = sprite.scaleX * x / 128.0F;
							sprite.scaleY = sprite.scaleY * y / 128.0F;
						}
					}
				}
				return;
			}
		} else if (type == 9 && this.animFrames != null) {
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.animFrames.length) {
					int[] sprites = this.animFrames[group];

					for (int j = 0; j < sprites.length; j++) {
						Transform2 sprite = this.anchorSprites[sprites[j]];
						sprite.rotation = sprite.rotation + x & 0x3fff;
					}
				}
			}
			return;
		}
	}

	@Override
	final void setVertexColor(int mode, int x, int y, int z) {
		if (mode == 0) {
			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (int index = 0; index < this.vertexCount; ++index) {
				this.centerX += this.vertexX[index];
				this.centerY += this.vertexY[index];
				this.centerZ += this.vertexZ[index];
				++count;
			}
			if (count > 0) {
				this.centerX = this.centerX / count + x;
				this.centerY = this.centerY / count + y;
				this.centerZ = this.centerZ / count + z;
			} else {
				this.centerX = x;
				this.centerY = y;
				this.centerZ = z;
			}
			return;
		}
		if (mode == 1) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] += x;
				this.vertexY[index] += y;
				this.vertexZ[index] += z;
			}
			return;
		}
		if (mode == 2) {
			// fixed-point rotation around the center: z axis, then x axis, then y axis
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				if (z != 0) {
					int sin = TrigTable.sine[z];
					int cos = TrigTable.cosine[z];
					int tmp = this.vertexY[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexY[index] = this.vertexY[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				if (x != 0) {
					int sin = TrigTable.sine[x];
					int cos = TrigTable.cosine[x];
					int tmp = this.vertexY[index] * cos - this.vertexZ[index] * sin + 16383 >> 14;
					this.vertexZ[index] = this.vertexY[index] * sin + this.vertexZ[index] * cos + 16383 >> 14;
					this.vertexY[index] = tmp;
				}
				if (y != 0) {
					int sin = TrigTable.sine[y];
					int cos = TrigTable.cosine[y];
					int tmp = this.vertexZ[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexZ[index] = this.vertexZ[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 3) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				this.vertexX[index] = this.vertexX[index] * x / 128;
				this.vertexY[index] = this.vertexY[index] * y / 128;
				this.vertexZ[index] = this.vertexZ[index] * z / 128;
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 5) {
			int index = 0;

			while (index < this.faceCount) {
				// faceAlpha2 must be non-null here, since this path does not check it as
				// applyTransform does.
				int alpha = (this.faceAlpha2[index] & 255) + x * 8;
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}

				this.faceAlpha2[index] = (byte) alpha;
				++index;
			}

			if (this.anchorPoints != null) {
				for (index = 0; index < this.anchorCount; ++index) {
					VertexRef anchor = this.anchorPoints[index];
					Transform2 inst = this.anchorSprites[index];
					inst.key = inst.key & 16777215 | 255 - (this.faceAlpha2[anchor.face] & 255) << 24;
				}
			}
			return;
		}
		// Mode 7 recolours every face and refreshes all anchor keys, then sets dirty for the next
		// flush.
		if (mode == 7) {
			for (int index = 0; index < this.faceCount; ++index) {
				int faceColor = this.faceColor[index] & '\uffff';
				int hue = faceColor >> 10 & 63;
				int sat = faceColor >> 7 & 7;
				int light = faceColor & 127;
				hue = hue + x & 63;
				sat += y;
				if (sat < 0) {
					sat = 0;
				} else if (sat > 7) {
					sat = 7;
				}
				light += z;
				if (light < 0) {
					light = 0;
				} else if (light > 127) {
					light = 127;
				}

				this.faceColor[index] = (short) (hue << 10 | sat << 7 | light);
			}
			this.dirty = true;
			if (this.anchorPoints != null) {
				for (int index = 0; index < this.anchorCount; ++index) {
					VertexRef anchor = this.anchorPoints[index];
					Transform2 inst = this.anchorSprites[index];
					inst.key = inst.key & -16777216 | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(this.faceColor[anchor.face] & '\uffff', 0) & '\uffff'] & 16777215;
				}
			}
			return;
		}
		// Modes 8, 10 and 9 act on every anchor sprite.
		if (mode == 8) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.offsetX += x;
				inst.offsetY += y;
			}
			return;
		}
		if (mode == 10) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.scaleX = inst.scaleX * x / 128.0f;
				inst.scaleY = inst.scaleY * y / 128.0f;
			}
			return;
		}
		if (mode == 9) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.rotation = inst.rotation + x & 16383;
			}
		}
	}

	/**
	 * Draws the model with the given placement, delegating to render.
	 */
	@Override
	public final void bindSource(AffineMatrix matrix_a, RenderState2 state, int renderFlags) {
		this.render(matrix_a, state, renderFlags);
	}

	/**
	 * Group version of the transform ops without mask filtering and without matrix support. Mode 0
	 * computes the pivot in scaled units but leaves centerDirty unchanged, and bit 0 of op_mode
	 * selects the rotation order for mode 2.
	 */
	@Override
	final void applyTransform(int mode, int[] group_ids, int a, int b, int c, int op_mode, boolean translate_op) {
		int count = group_ids.length;
		int index1;
		if (mode == 0) {
			int a_offset = a << 4;
			int b_offset = b << 4;
			int c_offset = c << 4;
			if (!this.scaled) {
				// vertices get 4 extra fractional bits before the first group transform
				for (index1 = 0; index1 < this.vertexCount; ++index1) {
					this.vertexX[index1] <<= 4;
					this.vertexY[index1] <<= 4;
					this.vertexZ[index1] <<= 4;
				}

				this.scaled = true;
			}

			int vertexTotal = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					int[] vg = this.vertexGroups[gid];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.centerX += this.vertexX[vi];
						this.centerY += this.vertexY[vi];
						this.centerZ += this.vertexZ[vi];
						++vertexTotal;
					}
				}
			}
			if (vertexTotal > 0) {
				this.centerX = this.centerX / vertexTotal + a_offset;
				this.centerY = this.centerY / vertexTotal + b_offset;
				this.centerZ = this.centerZ / vertexTotal + c_offset;
			} else {
				this.centerX = a_offset;
				this.centerY = b_offset;
				this.centerZ = c_offset;
			}
			return;
		}
		int[] vg;
		if (mode == 1) {
			int a_offset = a << 4;
			int b_offset = b << 4;
			int c_offset = c << 4;
			if (!this.scaled) {
				for (index1 = 0; index1 < this.vertexCount; ++index1) {
					this.vertexX[index1] <<= 4;
					this.vertexY[index1] <<= 4;
					this.vertexZ[index1] <<= 4;
				}

				this.scaled = true;
			}

			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					vg = this.vertexGroups[gid];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.vertexX[vi] += a_offset;
						this.vertexY[vi] += b_offset;
						this.vertexZ[vi] += c_offset;
					}
				}
			}
			return;
		}
		if (mode == 2) {
			// Mode 2 rotates each selected group about the pivot; unlike modes 0 and 1 it does not
			// switch the model into scaled units itself.
			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					vg = this.vertexGroups[gid];
					if ((op_mode & 1) == 0) {
						// rotation order: z axis, x axis, y axis
						for (int i = 0; i < vg.length; ++i) {
							int vi = vg[i];
							this.vertexX[vi] -= this.centerX;
							this.vertexY[vi] -= this.centerY;
							this.vertexZ[vi] -= this.centerZ;
							if (c != 0) {
								int sin = TrigTable.sine[c];
								int cos = TrigTable.cosine[c];
								int tmp = this.vertexY[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = this.vertexY[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							if (a != 0) {
								int sin = TrigTable.sine[a];
								int cos = TrigTable.cosine[a];
								int tmp = this.vertexY[vi] * cos - this.vertexZ[vi] * sin + 16383 >> 14;
								this.vertexZ[vi] = this.vertexY[vi] * sin + this.vertexZ[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = tmp;
							}
							if (b != 0) {
								int sin = TrigTable.sine[b];
								int cos = TrigTable.cosine[b];
								int tmp = this.vertexZ[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexZ[vi] = this.vertexZ[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							this.vertexX[vi] += this.centerX;
							this.vertexY[vi] += this.centerY;
							this.vertexZ[vi] += this.centerZ;
						}
					} else {
						// rotation order: x axis, z axis, y axis
						for (int i = 0; i < vg.length; ++i) {
							int vi = vg[i];
							this.vertexX[vi] -= this.centerX;
							this.vertexY[vi] -= this.centerY;
							this.vertexZ[vi] -= this.centerZ;
							if (a != 0) {
								int sin = TrigTable.sine[a];
								int cos = TrigTable.cosine[a];
								int tmp = this.vertexY[vi] * cos - this.vertexZ[vi] * sin + 16383 >> 14;
								this.vertexZ[vi] = this.vertexY[vi] * sin + this.vertexZ[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = tmp;
							}
							if (c != 0) {
								int sin = TrigTable.sine[c];
								int cos = TrigTable.cosine[c];
								int tmp = this.vertexY[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = this.vertexY[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							if (b != 0) {
								int sin = TrigTable.sine[b];
								int cos = TrigTable.cosine[b];
								int tmp = this.vertexZ[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexZ[vi] = this.vertexZ[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							this.vertexX[vi] += this.centerX;
							this.vertexY[vi] += this.centerY;
							this.vertexZ[vi] += this.centerZ;
						}
					}
				}
			}
			return;
		}
		if (mode == 3) {
			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					vg = this.vertexGroups[gid];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.vertexX[vi] -= this.centerX;
						this.vertexY[vi] -= this.centerY;
						this.vertexZ[vi] -= this.centerZ;
						this.vertexX[vi] = this.vertexX[vi] * a / 128;
						this.vertexY[vi] = this.vertexY[vi] * b / 128;
						this.vertexZ[vi] = this.vertexZ[vi] * c / 128;
						this.vertexX[vi] += this.centerX;
						this.vertexY[vi] += this.centerY;
						this.vertexZ[vi] += this.centerZ;
					}
				}
			}
			return;
		}
		// Mode 5 adjusts whole face groups without the faceGroup mask, then refreshes every
		// anchor's alpha.
		if (mode == 5) {
			if (this.faceGroups != null && this.faceAlpha2 != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.faceGroups.length) {
						vg = this.faceGroups[i];

						for (int face_index = 0; face_index < vg.length; ++face_index) {
							int face = vg[face_index];
							int alpha = (this.faceAlpha2[face] & 255) + a * 8;
							if (alpha < 0) {
								alpha = 0;
							} else if (alpha > 255) {
								alpha = 255;
							}

							this.faceAlpha2[face] = (byte) alpha;
						}
					}
				}

				if (this.anchorPoints != null) {
					for (i = 0; i < this.anchorCount; ++i) {
						VertexRef anchor = this.anchorPoints[i];
						Transform2 inst = this.anchorSprites[i];
						inst.key = inst.key & 16777215 | 255 - (this.faceAlpha2[anchor.face] & 255) << 24;
					}
				}
			}
			return;
		}
		// Mode 7 recolours whole face groups and sets dirty for each group it visits.
		if (mode == 7) {
			if (this.faceGroups != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.faceGroups.length) {
						vg = this.faceGroups[i];

						for (int face_index = 0; face_index < vg.length; ++face_index) {
							int face = vg[face_index];
							int faceColor = this.faceColor[face] & '\uffff';
							int hue = faceColor >> 10 & 63;
							int sat = faceColor >> 7 & 7;
							int light = faceColor & 127;
							hue = hue + a & 63;
							sat += b;
							if (sat < 0) {
								sat = 0;
							} else if (sat > 7) {
								sat = 7;
							}

							light += c;
							if (light < 0) {
								light = 0;
							} else if (light > 127) {
								light = 127;
							}

							this.faceColor[face] = (short) (hue << 10 | sat << 7 | light);
						}

						this.dirty = true;
					}
				}

				if (this.anchorPoints != null) {
					for (i = 0; i < this.anchorCount; ++i) {
						VertexRef anchor = this.anchorPoints[i];
						Transform2 inst = this.anchorSprites[i];
						inst.key = inst.key & -16777216 | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(this.faceColor[anchor.face] & '\uffff', 0) & '\uffff'] & 16777215;
					}
				}
			}
			return;
		}
		// Modes 8, 10 and 9 act on the anchor sprites listed by each group.
		if (mode == 8) {
			if (this.animFrames != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							Transform2 inst = this.anchorSprites[vg[frame_index]];
							inst.offsetX += a;
							inst.offsetY += b;
						}
					}
				}
			}
		} else if (mode == 10) {
			if (this.animFrames != null) {
				for (index1 = 0; index1 < count; ++index1) {
					int i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							Transform2 inst = this.anchorSprites[vg[frame_index]];
							inst.scaleX = inst.scaleX * a / 128.0f;
							inst.scaleY = inst.scaleY * b / 128.0f;
						}
					}
				}
			}
		} else if (mode == 9) {
			if (this.animFrames != null) {
				for (index1 = 0; index1 < count; ++index1) {
					int i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							Transform2 inst = this.anchorSprites[vg[frame_index]];
							inst.rotation = inst.rotation + a & 16383;
						}
					}
				}
			}
		}
	}

	/**
	 * Same whole-model ops as setVertexColor.
	 */
	@Override
	public final void setRegion(int mode, int x, int y, int z) {
		if (mode == 0) {
			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (int index = 0; index < this.vertexCount; ++index) {
				this.centerX += this.vertexX[index];
				this.centerY += this.vertexY[index];
				this.centerZ += this.vertexZ[index];
				++count;
			}
			if (count > 0) {
				this.centerX = this.centerX / count + x;
				this.centerY = this.centerY / count + y;
				this.centerZ = this.centerZ / count + z;
			} else {
				this.centerX = x;
				this.centerY = y;
				this.centerZ = z;
			}
			return;
		}
		if (mode == 1) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] += x;
				this.vertexY[index] += y;
				this.vertexZ[index] += z;
			}
			return;
		}
		if (mode == 2) {
			// fixed-point rotation around the center: z axis, then x axis, then y axis
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				if (z != 0) {
					int sin = TrigTable.sine[z];
					int cos = TrigTable.cosine[z];
					int tmp = this.vertexY[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexY[index] = this.vertexY[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				if (x != 0) {
					int sin = TrigTable.sine[x];
					int cos = TrigTable.cosine[x];
					int tmp = this.vertexY[index] * cos - this.vertexZ[index] * sin + 16383 >> 14;
					this.vertexZ[index] = this.vertexY[index] * sin + this.vertexZ[index] * cos + 16383 >> 14;
					this.vertexY[index] = tmp;
				}
				if (y != 0) {
					int sin = TrigTable.sine[y];
					int cos = TrigTable.cosine[y];
					int tmp = this.vertexZ[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexZ[index] = this.vertexZ[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 3) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				this.vertexX[index] = this.vertexX[index] * x / 128;
				this.vertexY[index] = this.vertexY[index] * y / 128;
				this.vertexZ[index] = this.vertexZ[index] * z / 128;
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 5) {
			int index = 0;

			while (index < this.faceCount) {
				int alpha = (this.faceAlpha2[index] & 255) + x * 8;
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}

				this.faceAlpha2[index] = (byte) alpha;
				++index;
			}

			if (this.anchorPoints != null) {
				for (index = 0; index < this.anchorCount; ++index) {
					VertexRef anchor = this.anchorPoints[index];
					Transform2 inst = this.anchorSprites[index];
					inst.key = inst.key & 16777215 | 255 - (this.faceAlpha2[anchor.face] & 255) << 24;
				}
			}
			return;
		}
		if (mode == 7) {
			for (int index = 0; index < this.faceCount; ++index) {
				int faceColor = this.faceColor[index] & '\uffff';
				int hue = faceColor >> 10 & 63;
				int sat = faceColor >> 7 & 7;
				int light = faceColor & 127;
				hue = hue + x & 63;
				sat += y;
				if (sat < 0) {
					sat = 0;
				} else if (sat > 7) {
					sat = 7;
				}
				light += z;
				if (light < 0) {
					light = 0;
				} else if (light > 127) {
					light = 127;
				}

				this.faceColor[index] = (short) (hue << 10 | sat << 7 | light);
			}
			this.dirty = true;
			if (this.anchorPoints != null) {
				for (int index = 0; index < this.anchorCount; ++index) {
					VertexRef anchor = this.anchorPoints[index];
					Transform2 inst = this.anchorSprites[index];
					inst.key = inst.key & -16777216 | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(this.faceColor[anchor.face] & '\uffff', 0) & '\uffff'] & 16777215;
				}
			}
			return;
		}
		if (mode == 8) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.offsetX += x;
				inst.offsetY += y;
			}
			return;
		}
		if (mode == 10) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.scaleX = inst.scaleX * x / 128.0f;
				inst.scaleY = inst.scaleY * y / 128.0f;
			}
			return;
		}
		if (mode == 9) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Transform2 inst = this.anchorSprites[index];
				inst.rotation = inst.rotation + x & 16383;
			}
		}
	}

	/**
	 * True when the face has a non-zero transparency byte; false for every face when there is no
	 * transparency array.
	 */
	final boolean hasFaceAlpha(int index) {
		if (this.faceAlpha2 == null) {
			return false;
		} else {
			return this.faceAlpha2[index] != 0;
		}
	}

	/**
	 * Turns the vertices about Y without keeping normals, then drops them with the bounds. It
	 * needs the X and Z bits. 4096, 8192 and 12288 use exact swaps; any other value must index
	 * TrigTable.
	 */
	@Override
	public final void setStretch(int opcode) {
		if ((this.flags & 5) == 5) {
			if (opcode == 4096) {
				this.rotateQuarter();
			} else if (opcode == 8192) {
				this.negate();
			} else if (opcode == 12288) {
				this.rotateQuarterBack();
			} else {
				int sin = TrigTable.sine[opcode];
				int cos = TrigTable.cosine[opcode];
				// This turns X and Z together. Unlike transform, there is no rounding bias, so
				// results floor. Normals and bounds are dropped inside the lock so that readers
				// synchronized on this model do not see rotated vertices with stale normals.
				synchronized (this) {
					for (int index0 = 0; index0 < this.vertexCount; ++index0) {
						int tmp = this.vertexZ[index0] * sin + this.vertexX[index0] * cos >> 14;
						this.vertexZ[index0] = this.vertexZ[index0] * cos - this.vertexX[index0] * sin >> 14;
						this.vertexX[index0] = tmp;
					}
					this.clearCachedData();
				}
			}
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Decides whether and how one face is drawn. Hidden faces (colorC -2) are skipped, faces with
	 * a clipped corner are skipped when includeClipped is set, unanchored faces turned away are
	 * culled, and edge clipping is switched on when a corner leaves the clip width. sortByDistance
	 * sends the face to the fog path; otherwise drawFace2 draws it and any anchor sprite follows,
	 * even when the anchor is hidden.
	 */
	final void drawFace(boolean aa, boolean drawTransparent, boolean flipX, int index, boolean includeClipped, boolean sortByDistance) {
		if (this.colorC[index] == -2) {
		} else {
			int vi0 = this.faceA[index];
			int vi1 = this.faceB[index];
			int vi2 = this.faceC[index];
			float screenX0 = this.screenX[vi0];
			float screenX1 = this.screenX[vi1];
			float screenX2 = this.screenX[vi2];
			// -5000 is the X that render stores for vertices failing the near-plane test.
			if (includeClipped && (screenX0 == -5000.0f || screenX1 == -5000.0f || screenX2 == -5000.0f)) {
			} else {
				float screenY0 = this.screenY[vi0];
				float screenY1 = this.screenY[vi1];
				float screenY2 = this.screenY[vi2];
				// faces without an anchor are culled unless they face the viewer
				if (this.anchorIndex[index] == -1 && !((screenX0 - screenX1) * (screenY2 - screenY1) - (screenY0 - screenY1) * (screenX2 - screenX1) > 0.0f)) {
				} else {
					// Edge clipping is enabled when any vertex lies left of 0 or right of
					// boundSource.clipWidth. Screen Y is not checked.
					if (!(screenX0 < 0.0f) && !(screenX1 < 0.0f) && !(screenX2 < 0.0f) && !(screenX0 > this.boundSource.clipWidth) && !(screenX1 > this.boundSource.clipWidth) && !(screenX2 > this.boundSource.clipWidth)) {
						this.monitor.clipEdges = false;
					} else {
						this.monitor.clipEdges = true;
					}

					// On the fog path, anchor sprites are not drawn at all.
					if (sortByDistance) {
						int anchorSlot = this.anchorIndex[index];
						if (anchorSlot == -1 || !this.anchorPoints[anchorSlot].hidden) {
							this.drawFace(aa, drawTransparent, flipX, index);
						}
					} else {
						int anchorSlot = this.anchorIndex[index];
						if (anchorSlot != -1) {
							VertexRef anchor = this.anchorPoints[anchorSlot];
							Transform2 inst = this.anchorSprites[anchorSlot];
							if (!anchor.hidden) {
								this.drawFace2(aa, drawTransparent, flipX, index);
							}

							this.engine.drawSpriteAt(aa, drawTransparent, flipX, inst.startTime, inst.frameCount, inst.weight, inst.fontSize, inst.endTime, anchor.material & '\uffff', inst.key, anchor.frame, anchor.mode);
						} else {
							this.drawFace2(aa, drawTransparent, flipX, index);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws one face with distance fog. When the layer is not paused, each corner's stored depth
	 * is turned back into a linear depth through entries 10, 11, 14 and 15 of the engine's model
	 * matrix and mapped to a fog factor. A face fully fogged at every corner is skipped, one with
	 * no fog goes to drawFace2, and the rest are drawn with colours blended toward fogColor.
	 */
	final void drawFace(boolean clippedNear, boolean clippedFar, boolean clippedLeft, int faceIndex) {
		int tex = -1;
		if(this.faceTextures != null && this.faceTextures[faceIndex] != -1) {
			tex = this.engine.owner.lookup(this.faceTextures[faceIndex] & '\uffff', 0).id;
		}

		if(!this.boundSource.paused) {
			short vertexA = this.faceA[faceIndex];
			short vertexB = this.faceB[faceIndex];
			short vertexC = this.faceC[faceIndex];
			Matrix4 perspective = this.engine.modelMatrix;
			float y1 = perspective.values[10];
			float z2 = perspective.values[14];
			float w1 = perspective.values[11];
			float z1 = perspective.values[15];
			float nw = w1 * z2 - y1 * z1;
			// Normalising with depthOffset and inverseDepthScale undoes the mapping render used,
			// leaving mvZ / mvW.
			float fa = (this.screenDepth[vertexA] - this.boundSource.depthOffset) * this.boundSource.inverseDepthScale;
			float fb = (this.screenDepth[vertexB] - this.boundSource.depthOffset) * this.boundSource.inverseDepthScale;
			float fc = (this.screenDepth[vertexC] - this.boundSource.depthOffset) * this.boundSource.inverseDepthScale;
			fa = fa * nw / (w1 * fa - y1);
			fb = fb * nw / (w1 * fb - y1);
			fc = fc * nw / (w1 * fc - y1);
			// Per-vertex fog factors, clamped to [0, 1]
			float fa2 = (fa - this.boundSource.cullDepth) / this.boundSource.fadeRange;
			// Example: cullDepth 1000, fadeRange 500 and depth 1250 give 0.5, a fog weight of
			// 127.5.
			if(fa2 > 1.0F) {
				fa2 = 1.0F;
			} else if(fa2 < 0.0F) {
				fa2 = 0.0F;
			}

			float fb2 = (fb - this.boundSource.cullDepth) / this.boundSource.fadeRange;
			if(fb2 > 1.0F) {
				fb2 = 1.0F;
			} else if(fb2 < 0.0F) {
				fb2 = 0.0F;
			}

			float fc2 = (fc - this.boundSource.cullDepth) / this.boundSource.fadeRange;
			if(fc2 > 1.0F) {
				fc2 = 1.0F;
			} else if(fc2 < 0.0F) {
				fc2 = 0.0F;
			}

			// A sum of 3 means every corner is fully fogged, so the face is not drawn.
			float fca = fa2 + fb2 + fc2;
			if(!(fca >= 3.0F)) {
				if(fca <= 0.0F) {
					this.drawFace2(clippedNear, clippedFar, clippedLeft, faceIndex);
				} else {
					// The untextured draws take the raw transparency byte from the monitor's alpha
					// field.
					if(this.faceAlpha2 == null) {
						this.monitor.alpha = 0;
					} else {
						this.monitor.alpha = this.faceAlpha2[faceIndex] & 255;
					}

					if(tex == -1) {
						if(this.colorC[faceIndex] == -1) {
							// hslToRgb is indexed by the low 16 bits of the packed colour.
							this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorA[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fa2, -528080657), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorA[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fb2, -794747300), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorA[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fc2, 1603189595));
						} else {
							this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorA[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fa2, 2033179026), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorB[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fb2, -851580975), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[(this.colorC[faceIndex]) & '\uffff'], this.boundSource.fogColor, 255.0F * fc2, -1739107001));
						}
					} else {
						// Textured faces carry 255 minus the transparency byte in the top byte of
						// each corner colour, or 0xFF000000 when there is no transparency array.
						int alphaBase = -16777216;
						if(this.faceAlpha2 != null) {
							alphaBase = 255 - (this.faceAlpha2[faceIndex] & 255) << 24;
						}

						int packedA;
						if(this.colorC[faceIndex] == -1) {
							packedA = alphaBase | this.colorA[faceIndex] & 16777215;
							this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], this.uvScale[vertexA], this.uvScale[vertexB], this.uvScale[vertexC], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], packedA, packedA, packedA, this.boundSource.fogColor, fa2 * 255.0F, fb2 * 255.0F, fc2 * 255.0F, this.faceTextures[faceIndex] & 4095, tex);
						} else {
							this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], this.uvScale[vertexA], this.uvScale[vertexB], this.uvScale[vertexC], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], alphaBase | this.colorA[faceIndex] & 16777215, alphaBase | this.colorB[faceIndex] & 16777215, alphaBase | this.colorC[faceIndex] & 16777215, this.boundSource.fogColor, fa2 * 255.0F, fb2 * 255.0F, fc2 * 255.0F, this.faceTextures[faceIndex], tex);
						}
					}

				}
			}
		} else {
			// Unlike the branch above, this path never skips a fully fogged face and never falls
			// back to drawFace2.
			short vertexA1 = this.faceA[faceIndex];
			short vertexB1 = this.faceB[faceIndex];
			short vertexC1 = this.faceC[faceIndex];
			float fa1 = 0.0F;
			float fb1 = 0.0F;
			float fc1 = 0.0F;
			// While paused, the factor comes from the per-vertex value in faceColors, which is
			// indexed by vertex. It runs from 0 at boundSource.lastIndex to 1 at boundSource.state. Example:
			// lastIndex 100, state 200 and value 150 give (100 - 150) / (100 - 200) = 0.5. Values
			// at or below lastIndex stay 0.
			if(this.faceColors[vertexA1] > this.boundSource.state) {
				fa1 = 1.0F;
			} else if(this.faceColors[vertexA1] > this.boundSource.lastIndex) {
				fa1 = (this.boundSource.lastIndex - this.faceColors[vertexA1]) * 1.0F / (this.boundSource.lastIndex - this.boundSource.state);
			}

			if(this.faceColors[vertexB1] > this.boundSource.state) {
				fb1 = 1.0F;
			} else if(this.faceColors[vertexB1] > this.boundSource.lastIndex) {
				fb1 = (this.boundSource.lastIndex - this.faceColors[vertexB1]) * 1.0F / (this.boundSource.lastIndex - this.boundSource.state);
			}

			if(this.faceColors[vertexC1] > this.boundSource.state) {
				fc1 = 1.0F;
			} else if(this.faceColors[vertexC1] > this.boundSource.lastIndex) {
				fc1 = (this.boundSource.lastIndex - this.faceColors[vertexC1]) * 1.0F / (this.boundSource.lastIndex - this.boundSource.state);
			}

			if(this.faceAlpha2 == null) {
				this.monitor.alpha = 0;
			} else {
				this.monitor.alpha = this.faceAlpha2[faceIndex] & 255;
			}

			if(tex == -1) {
				if(this.colorC[faceIndex] == -1) {
					this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorA[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fa1, 886179764), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorA[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fb1, 246996122), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorA[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fc1, -99900090));
				} else {
					this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorA[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fa1, 1366677082), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorB[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fb1, 1481945329), ObjectDefinition3.interpolate(ScriptHandlers.hslToRgb[this.colorC[faceIndex] & '\uffff'], this.boundSource.fogColor, 255.0F * fc1, 153021321));
				}
			} else {
				int alphaBase1 = -16777216;
				if(this.faceAlpha2 != null) {
					alphaBase1 = 255 - (this.faceAlpha2[faceIndex] & 255) << 24;
				}

				int colA;
				if(this.colorC[faceIndex] == -1) {
					colA = alphaBase1 | this.colorA[faceIndex] & 16777215;
					this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], this.uvScale[vertexA1], this.uvScale[vertexB1], this.uvScale[vertexC1], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], colA, colA, colA, this.boundSource.fogColor, fa1 * 255.0F, fb1 * 255.0F, fc1 * 255.0F, this.faceTextures[faceIndex], tex);
				} else {
					this.monitor.drawTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], this.uvScale[vertexA1], this.uvScale[vertexB1], this.uvScale[vertexC1], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], alphaBase1 | this.colorA[faceIndex] & 16777215, alphaBase1 | this.colorB[faceIndex] & 16777215, alphaBase1 | this.colorC[faceIndex] & 16777215, this.boundSource.fogColor, fa1 * 255.0F, fb1 * 255.0F, fc1 * 255.0F, this.faceTextures[faceIndex], tex);
				}
			}
		}

	}

	/**
	 * Re-colours untextured faces from the stored light levels without touching normals: the level
	 * from bit 17 up is kept and the colour bits are recomputed from the current face colour and
	 * animTime. Textured and hidden faces keep their values, and animState becomes 2.
	 */
	private final void applyShading() {
		for(int i = 0; i < this.faceCount; ++i) {
			int texture = this.faceTextures != null ? this.faceTextures[i] : -1;
			if(texture == -1) {
				int faceC = this.faceColor[i] & '\uffff';
				short color = MapObjectDef.packHsl(faceC & -128 | (faceC & 127) * this.animTime >> 7, 0);
				int color2;
				if(this.colorC[i] == -1) {
					// -131072 keeps bits 17 and up, the light level computeLighting wrote.
					color2 = this.colorA[i] & -131072;
					this.colorA[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
				} else if(this.colorC[i] != -2) {
					color2 = this.colorA[i] & -131072;
					this.colorA[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
					color2 = this.colorB[i] & -131072;
					this.colorB[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
					color2 = this.colorC[i] & -131072;
					this.colorC[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
				}
			}
		}

		this.animState = 2;
	}

	/**
	 * Reports whether the model has vertex groups and, when it does, zeroes the pivot before a new
	 * run of group ops.
	 */
	@Override
	final boolean hasContent() {
		if(this.vertexGroups == null) {
			return false;
		} else {
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			return true;
		}
	}

	/**
	 * Maps (x, z) to (-z, x), so (10, 0) becomes (0, 10), then drops the normals and bounds.
	 */
	private final void rotateQuarterBack() {
		synchronized(this) {
			for(int vertex = 0; vertex < this.vertexCount; ++vertex) {
				int temp = this.vertexZ[vertex];
				this.vertexZ[vertex] = this.vertexX[vertex];
				this.vertexX[vertex] = -temp;
			}

			this.clearCachedData();
		}
	}

	/**
	 * Places the model's attachments for the given transform. The layer's model matrix is set from
	 * it, each placement record gets the transformed positions of its plane, size and rotation
	 * vertices, and each billboard gets the matrix and its vertex position. Positions are
	 * truncated to int.
	 */
	@Override
	public final void setSource(AffineMatrix fullRef) {
		this.bindSource(this.engine.getLayer(Thread.currentThread()));
		Matrix4 matrix = this.boundSource.modelMatrix;
		matrix.setFromAffine(fullRef);
		ObjectPlacement definition;
		ObjectPlacement target;
		if(this.textures != null) {
			for(int index = 0; index < this.textures.length; ++index) {
				definition = this.textures[index];
				// Writes go to the linked next record when there is one, so the definition keeps
				// its own values.
				target = definition.next != null ? definition.next : definition;

				target.cacheKey = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.plane] + matrix.values[4] * this.vertexY[definition.plane] + matrix.values[8]
						* this.vertexZ[definition.plane]));
				target.layer = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.plane] + matrix.values[5] * this.vertexY[definition.plane] + matrix.values[9] * this.vertexZ[definition.plane]));
				target.weight = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.plane] + matrix.values[6] * this.vertexY[definition.plane] + matrix.values[10]
						* this.vertexZ[definition.plane]));
				target.worldY = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.size] + matrix.values[4] * this.vertexY[definition.size] + matrix.values[8] * this.vertexZ[definition.size]));
				target.gridX = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.size] + matrix.values[5] * this.vertexY[definition.size] + matrix.values[9] * this.vertexZ[definition.size]));
				target.gridY = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.size] + matrix.values[6] * this.vertexY[definition.size] + matrix.values[10] * this.vertexZ[definition.size]));
				target.worldX = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.rotation] + matrix.values[4] * this.vertexY[definition.rotation] + matrix.values[8] * this.vertexZ[definition.rotation]));
				target.tint = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.rotation] + matrix.values[5] * this.vertexY[definition.rotation] + matrix.values[9] * this.vertexZ[definition.rotation]));
				target.alpha = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.rotation] + matrix.values[6] * this.vertexY[definition.rotation] + matrix.values[10] * this.vertexZ[definition.rotation]));
			}
		}

		Billboard childDefinition;
		Billboard childTarget;
		if(this.billboards != null) {
			for(int index = 0; index < this.billboards.length; ++index) {
				childDefinition = this.billboards[index];
				childTarget = childDefinition.next != null ? childDefinition.next : childDefinition;

				// An existing billboard matrix is overwritten in place; a new one is created only
				// the first time.
				if(childDefinition.matrix != null) {
					childDefinition.matrix.set(matrix);
				} else {
					childDefinition.matrix = new Matrix4(matrix);
				}

				childTarget.positionX = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[childDefinition.vertex] + matrix.values[4] * this.vertexY[childDefinition.vertex] + matrix.values[8] * this.vertexZ[childDefinition.vertex]));
				childTarget.positionY = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[childDefinition.vertex] + matrix.values[5] * this.vertexY[childDefinition.vertex] + matrix.values[9] * this.vertexZ[childDefinition.vertex]));
				childTarget.positionZ = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[childDefinition.vertex] + matrix.values[6] * this.vertexY[childDefinition.vertex] + matrix.values[10] * this.vertexZ[childDefinition.vertex]));
			}
		}

	}

	@Override
	public final InterpreterOps wrapState(InterpreterOps state) {
		return null;
	}

	/**
	 * Runs only while boundsComputed is false. scale receives the minimum Y. With baseVertexCount of
	 * 0 the minimums stay 32767, the maximums -32768, and both radii 0.
	 */
	private final void computeBounds() {
		if(!this.boundsComputed) {
			int maxXzSq = 0;
			int maxSq = 0;
			int minXv = '\u7fff';
			int minYv = '\u7fff';
			int minZv = '\u7fff';
			int maxXv = -32768;
			int maxYv = -32768;
			int maxZv = -32768;

			for(int vertex = 0; vertex < this.baseVertexCount; ++vertex) {
				int x = this.vertexX[vertex];
				int y = this.vertexY[vertex];
				int z = this.vertexZ[vertex];
				if(x < minXv) {
					minXv = x;
				}

				if(x > maxXv) {
					maxXv = x;
				}

				if(y < minYv) {
					minYv = y;
				}

				if(y > maxYv) {
					maxYv = y;
				}

				if(z < minZv) {
					minZv = z;
				}

				if(z > maxZv) {
					maxZv = z;
				}

				int xzSq = x * x + z * z;
				if(xzSq > maxXzSq) {
					maxXzSq = xzSq;
				}

				int lengthSq = xzSq + y * y;
				if(lengthSq > maxSq) {
					maxSq = lengthSq;
				}
			}

			this.minX = (short) minXv;
			this.maxX = (short) maxXv;
			this.scale = (short) minYv;
			this.maxY = (short) maxYv;
			this.minZ = (short) minZv;
			this.maxZ = (short) maxZv;
			// Rounded up by adding 0.99 before truncating: a squared radius of 26 gives 5.099 +
			// 0.99 and is stored as 6, while 25 gives exactly 5.
			this.horizontalRadius = (short) (int) (Math.sqrt(maxXzSq) + 0.99D);
			this.boundRadius = (short) (int) (Math.sqrt(maxSq) + 0.99D);
			this.boundsComputed = true;
		}
	}

	/**
	 * Returns horizontalRadius, computing the bounds first if needed.
	 */
	@Override
	public final int getRadius() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.horizontalRadius;
	}

	/**
	 * Returns boundRadius, computing the bounds first if needed.
	 */
	@Override
	public final int getIndex() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.boundRadius;
	}

	/**
	 * Returns minX, computing the bounds first if needed.
	 */
	@Override
	public final int getMinX() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.minX;
	}

	/**
	 * Returns maxX, computing the bounds first if needed.
	 */
	@Override
	public final int getMaxX() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.maxX;
	}

	/**
	 * Returns the minimum Y, which computeBounds stores in scale.
	 */
	@Override
	public final int getMinY() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.scale;
	}

	/**
	 * Rebuilds the per-vertex normal sums from the face geometry. Each face normal is the cross
	 * product of the two edges from corner A, halved until every component lies within ±8192 so
	 * the squared length fits in an int, then resized to length 256. Type-0 faces add it to all
	 * three corners' sums, type-1 faces keep it in chunks, and other types contribute nothing.
	 */
	private final void computeVertexNormals() {
		// Every base vertex gets an empty sum, so vertices used by no type-0 face end with count
		// 0.
		this.bones = new NormalSum[this.baseVertexCount];

		for(int vertex = 0; vertex < this.baseVertexCount; ++vertex) {
			this.bones[vertex] = new NormalSum();
		}

		for(int face = 0; face < this.faceCount; ++face) {
			short a = this.faceA[face];
			short b = this.faceB[face];
			short c = this.faceC[face];
			int abX = this.vertexX[b] - this.vertexX[a];
			int abY = this.vertexY[b] - this.vertexY[a];
			int abZ = this.vertexZ[b] - this.vertexZ[a];
			int acX = this.vertexX[c] - this.vertexX[a];
			int acY = this.vertexY[c] - this.vertexY[a];
			int acZ = this.vertexZ[c] - this.vertexZ[a];
			int normalX = abY * acZ - acY * abZ;
			int normalY = abZ * acX - acZ * abX;
			int normalZ = abX * acY - acX * abY;

			// Scale down so the squared length fits in an int
			while(normalX > 8192 || normalY > 8192 || normalZ > 8192 || normalX < -8192 || normalY < -8192 || normalZ < -8192) {
				normalX >>= 1;
				normalY >>= 1;
				normalZ >>= 1;
			}

			// Example: (0, 20000, 0) halves twice to (0, 5000, 0), length 5000, and becomes (0,
			// 256, 0). A zero-area face gets length 1 and a zero normal.
			int length = (int) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
			if(length <= 0) {
				length = 1;
			}

			normalX = normalX * 256 / length;
			normalY = normalY * 256 / length;
			normalZ = normalZ * 256 / length;
			byte type;
			if(this.faceAlpha == null) {
				type = 0;
			} else {
				type = this.faceAlpha[face];
			}

			if(type == 0) {
				NormalSum group = this.bones[a];
				group.x += normalX;
				group.y += normalY;
				group.z += normalZ;
				++group.count;
				group = this.bones[b];
				group.x += normalX;
				group.y += normalY;
				group.z += normalZ;
				++group.count;
				group = this.bones[c];
				group.x += normalX;
				group.y += normalY;
				group.z += normalZ;
				++group.count;
			} else if(type == 1) {
				if(this.chunks == null) {
					this.chunks = new Vec3i[this.faceCount];
				}

				Vec3i faceNormal = this.chunks[face] = new Vec3i();
				faceNormal.x = normalX;
				faceNormal.y = normalY;
				faceNormal.z = normalZ;
			}
		}

	}

	/**
	 * Returns minZ, computing the bounds first if needed.
	 */
	@Override
	public final int getMinZ() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.minZ;
	}

	/**
	 * Same turn about Y as setStretch and setFilter.
	 */
	@Override
	public final void setBlendMode(int blendMode) {
		if((this.flags & 5) != 5) {
			throw new IllegalStateException();
		} else {
			// Quarter, half and three-quarter turns are handled without the trig tables
			if(blendMode == 4096) {
				this.rotateQuarter();
			} else if(blendMode == 8192) {
				this.negate();
			} else if(blendMode == 12288) {
				this.rotateQuarterBack();
			} else {
				int sin = TrigTable.sine[blendMode];
				int cos = TrigTable.cosine[blendMode];
				// This takes the same lock as rotateQuarterBack, so no other synchronized caller
				// sees vertices half-rotated.
				synchronized(this) {
					for(int vertex = 0; vertex < this.vertexCount; ++vertex) {
						int newX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 14;
						int newZ = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 14;
						this.vertexZ[vertex] = newZ;
						this.vertexX[vertex] = newX;
					}

					this.clearCachedData();
				}
			}

		}
	}

	/**
	 * Sets the lightness scale and forces full relighting; it needs bit 4096.
	 */
	@Override
	public final void setOpacity(int alpha) {
		if((this.flags & 4096) != 4096) {
			throw new IllegalStateException();
		} else {
			this.animTime = alpha;
			this.animState = 0;
		}
	}

	/**
	 * Hit-tests the screen point (x, y) against the model placed by transform. First the bounding
	 * box, with each half extent shifted left by boundsShift around its centre, is projected, and
	 * the point must lie strictly inside the rectangle of its visible corners. boundsOnly stops
	 * there; otherwise every vertex is projected and the first face whose screen bounding box
	 * holds the point returns true.
	 */
	@Override
	public final boolean pick(int x, int y, AffineMatrix transform, boolean boundsOnly, int boundsShift) {
		// The per-thread layer must be bound before this.boundSource is read.
		this.bindSource(this.engine.getLayer(Thread.currentThread()));
		Matrix4 model = this.boundSource.modelMatrix;
		model.setFromAffine(transform);
		Matrix4 perspective = this.boundSource.combinedMatrix;
		perspective.set(model);
		perspective.multiplyBy(this.engine.viewMatrix);
		boolean visible = false;
		int minScreenX = Integer.MAX_VALUE;
		int maxScreenX = Integer.MIN_VALUE;
		int minScreenY = Integer.MAX_VALUE;
		int maxScreenY = Integer.MIN_VALUE;
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		// Example: minX -10 and maxX 30 give half 20 and middle 10; boundsShift 1 widens the box
		// to -30..50.
		int halfX = this.maxX - this.minX >> 1;
		int halfY = this.maxY - this.scale >> 1;
		int halfZ = this.maxZ - this.minZ >> 1;
		int midX = this.minX + halfX;
		int midY = this.scale + halfY;
		int midZ = this.minZ + halfZ;
		int lowX = midX - (halfX << boundsShift);
		int lowY = midY - (halfY << boundsShift);
		int lowZ = midZ - (halfZ << boundsShift);
		int highX = midX + (halfX << boundsShift);
		int highY = midY + (halfY << boundsShift);
		int highZ = midZ + (halfZ << boundsShift);
		this.boxX[0] = lowX;
		this.boxY[0] = lowY;
		this.boneIndex[0] = lowZ;
		this.boxX[1] = highX;
		this.boxY[1] = lowY;
		this.boneIndex[1] = lowZ;
		this.boxX[2] = lowX;
		this.boxY[2] = highY;
		this.boneIndex[2] = lowZ;
		this.boxX[3] = highX;
		this.boxY[3] = highY;
		this.boneIndex[3] = lowZ;
		this.boxX[4] = lowX;
		this.boxY[4] = lowY;
		this.boneIndex[4] = highZ;
		this.boxX[5] = highX;
		this.boxY[5] = lowY;
		this.boneIndex[5] = highZ;
		this.boxX[6] = lowX;
		this.boxY[6] = highY;
		this.boneIndex[6] = highZ;
		this.boxX[7] = highX;
		this.boxY[7] = highY;
		this.boneIndex[7] = highZ;

		int index;
		// Project the corners of the bounding box to get its screen rectangle
		for(index = 0; index < 8; ++index) {
			int cornerX = this.boxX[index];
			int cornerY = this.boxY[index];
			int cornerZ = this.boneIndex[index];
			float clipZ = perspective.values[2] * cornerX + perspective.values[6] * cornerY + perspective.values[10] * cornerZ + perspective.values[14];
			float clipW = perspective.values[3] * cornerX + perspective.values[7] * cornerY + perspective.values[11] * cornerZ + perspective.values[15];
			// Corners failing clipZ >= -clipW are left out of the rectangle; when none pass,
			// visible stays false and the pick fails.
			if(clipZ >= -clipW) {
				float clipX = perspective.values[0] * cornerX + perspective.values[4] * cornerY + perspective.values[8] * cornerZ + perspective.values[12];
				float clipY = perspective.values[1] * cornerX + perspective.values[5] * cornerY + perspective.values[9] * cornerZ + perspective.values[13];
				int projectedX = (int) (this.engine.centerX + this.engine.focalX * clipX / clipW);
				int projectedY = (int) (this.engine.centerY + this.engine.focalY * clipY / clipW);
				if(projectedX < minScreenX) {
					minScreenX = projectedX;
				}

				if(projectedX > maxScreenX) {
					maxScreenX = projectedX;
				}

				if(projectedY < minScreenY) {
					minScreenY = projectedY;
				}

				if(projectedY > maxScreenY) {
					maxScreenY = projectedY;
				}

				visible = true;
			}
		}

		// The comparisons are strict, so a point exactly on the rectangle's edge misses.
		if(visible && x > minScreenX && x < maxScreenX && y > minScreenY && y < maxScreenY) {
			if(boundsOnly) {
				return true;
			} else {
				for(index = 0; index < this.vertexCount; ++index) {
					int vx = this.vertexX[index];
					int vy = this.vertexY[index];
					int vz = this.vertexZ[index];
					float clipZ = perspective.values[2] * vx + perspective.values[6] * vy + perspective.values[10] * vz + perspective.values[14];
					float clipW = perspective.values[3] * vx + perspective.values[7] * vy + perspective.values[11] * vz + perspective.values[15];
					if(clipZ >= -clipW) {
						float clipX = perspective.values[0] * vx + perspective.values[4] * vy + perspective.values[8] * vz + perspective.values[12];
						float clipY = perspective.values[1] * vx + perspective.values[5] * vy + perspective.values[9] * vz + perspective.values[13];
						this.screenX[index] = (int) (this.engine.centerX + this.engine.focalX * clipX / clipW);
						this.screenY[index] = (int) (this.engine.centerY + this.engine.focalY * clipY / clipW);
					} else {
						// -999999 marks a vertex behind the near plane; faces using it are skipped
						// below.
						this.screenX[index] = -999999.0F;
					}
				}

				for(index = 0; index < this.faceCount; ++index) {
					if(this.screenX[this.faceA[index]] != -999999.0F && this.screenX[this.faceB[index]] != -999999.0F && this.screenX[this.faceC[index]] != -999999.0F) {
						// Arguments go Y first, then X, as in Monitor.drawTriangle. The method
						// returns on the first face hit.
						if(this.isInsideTriangleBounds(x, y, this.screenY[this.faceA[index]], this.screenY[this.faceB[index]], this.screenY[this.faceC[index]], this.screenX[this.faceA[index]], this.screenX[this.faceB[index]],
								this.screenX[this.faceC[index]])) {
							return true;
						}
					}
				}

				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same turn about Y as setStretch.
	 */
	@Override
	public final void setFilter(int mode) {
		if ((flags & 5) != 5) {
			throw new IllegalStateException();
		}
		if (mode == 4096) {
			rotateQuarter();
		} else if (mode == 8192) {
			negate();
		} else if (mode == 12288) {
			rotateQuarterBack();
		} else {
			int sinValue = TrigTable.sine[mode];
			int cosValue = TrigTable.cosine[mode];
			synchronized (this) {
				for (int index = 0; index < vertexCount; index++) {
					int temp = vertexZ[index] * sinValue + vertexX[index] * cosValue >> 14;
					vertexZ[index] = vertexZ[index] * cosValue - vertexX[index] * sinValue >> 14;
					vertexX[index] = temp;
				}
				clearCachedData();
			}
		}
	}

	/**
	 * Same whole-model ops as setVertexColor, with dx, dy and dz as the three arguments.
	 */
	@Override
	final void drawLine(int op, int dx, int dy, int dz) {
		if (op == 0) {
			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (int j = 0; j < vertexCount; j++) {
				this.centerX += vertexX[j];
				this.centerY += vertexY[j];
				this.centerZ += vertexZ[j];
				count++;
			}
			if (count > 0) {
				this.centerX = this.centerX / count + dx;
				this.centerY = this.centerY / count + dy;
				this.centerZ = this.centerZ / count + dz;
			} else {
				this.centerX = dx;
				this.centerY = dy;
				this.centerZ = dz;
			}
		} else if (op == 1) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] += dx;
				vertexY[k] += dy;
				vertexZ[k] += dz;
			}
		} else if (op == 2) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] -= this.centerX;
				vertexY[k] -= this.centerY;
				vertexZ[k] -= this.centerZ;
				if (dz != 0) {
					int sinValue = TrigTable.sine[dz];
					int cosValue = TrigTable.cosine[dz];
					// Angles index TrigTable, whose values are 14-bit fixed point. Adding 16383
					// before the shift rounds up instead of truncating. The rotations run about Z,
					// then X, then Y, and each one reads the result of the one before.
					int temp = (vertexY[k] * sinValue + vertexX[k] * cosValue + 16383) >> 14;
					vertexY[k] = (vertexY[k] * cosValue - vertexX[k] * sinValue + 16383) >> 14;
					vertexX[k] = temp;
				}
				if (dx != 0) {
					int sinValue = TrigTable.sine[dx];
					int cosValue = TrigTable.cosine[dx];
					int temp = (vertexY[k] * cosValue - vertexZ[k] * sinValue + 16383) >> 14;
					vertexZ[k] = (vertexY[k] * sinValue + vertexZ[k] * cosValue + 16383) >> 14;
					vertexY[k] = temp;
				}
				if (dy != 0) {
					int sinValue = TrigTable.sine[dy];
					int cosValue = TrigTable.cosine[dy];
					int temp = (vertexZ[k] * sinValue + vertexX[k] * cosValue + 16383) >> 14;
					vertexZ[k] = (vertexZ[k] * cosValue - vertexX[k] * sinValue + 16383) >> 14;
					vertexX[k] = temp;
				}
				vertexX[k] += this.centerX;
				vertexY[k] += this.centerY;
				vertexZ[k] += this.centerZ;
			}
		} else if (op == 3) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] -= this.centerX;
				vertexY[k] -= this.centerY;
				vertexZ[k] -= this.centerZ;
				vertexX[k] = vertexX[k] * dx / 128;
				vertexY[k] = vertexY[k] * dy / 128;
				vertexZ[k] = vertexZ[k] * dz / 128;
				vertexX[k] += this.centerX;
				vertexY[k] += this.centerY;
				vertexZ[k] += this.centerZ;
			}
		} else if (op == 5) {
			for (int k = 0; k < faceCount; k++) {
				// Each unit of dx moves the byte by 8, clamped to 0..255. faceAlpha2 must already
				// exist, since this op does not allocate it.
				int value = (faceAlpha2[k] & 255) + dx * 8;
				if (value < 0)
					value = 0;
				else if (value > 255)
					value = 255;
				faceAlpha2[k] = (byte) value;
			}
			if (anchorPoints != null) {
				for (int k = 0; k < anchorCount; k++) {
					VertexRef anchor = anchorPoints[k];
					Transform2 sprite = anchorSprites[k];
					sprite.key = ((255 - (faceAlpha2[anchor.face] & 255)) << 24) | (sprite.key & 16777215);
				}
			}
		} else if (op == 7) {
			for (int k = 0; k < faceCount; k++) {
				int packed = faceColor[k] & 65535;
				int hue = packed >> 10 & 63;
				int sat = packed >> 7 & 7;
				int lum = packed & 127;
			int newHue = hue + dx & 63;
				int newSat = sat + dy;
		if (newSat < 0)
			newSat = 0;
					else if (newSat > 7)
						newSat = 7;
		int newLum = lum + dz;
				if (newLum < 0)
			newLum = 0;
			else if (newLum > 127)
				newLum = 127;
			faceColor[k] = (short) (newHue << 10 | newSat << 7 | newLum);
			}
			dirty = true;
			if (anchorPoints != null) {
				for (int k = 0; k < anchorCount; k++) {
					VertexRef anchor = anchorPoints[k];
					Transform2 sprite = anchorSprites[k];
					sprite.key = (ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[anchor.face] & '\uffff', 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
				}
			}
		} else if (op == 8) {
			for (int k = 0; k < anchorCount; k++) {
				Transform2 sprite = anchorSprites[k];
				sprite.offsetX += dx;
				sprite.offsetY += dy;
			}
		} else if (op == 10) {
			for (int k = 0; k < anchorCount; k++) {
				Transform2 sprite = anchorSprites[k];
				sprite.scaleX = sprite.scaleX * dx / 128.0F;
				sprite.scaleY = sprite.scaleY * dy / 128.0F;
			}
		} else if (op == 9) {
			for (int k = 0; k < anchorCount; k++) {
				Transform2 sprite = anchorSprites[k];
				sprite.rotation = sprite.rotation + dx & 16383;
			}
		}
	}

	/**
	 * Returns the transparency array itself, so writes through it change this model; null when
	 * there is none.
	 */
	@Override
	public final byte[] getPixelData() {
		return faceAlpha2;
	}

	/**
	 * Same colour swap as setUv.
	 */
	@Override
	public final void setUvScale(short from, short to) {
		short[] colors = faceColor;
		for (int index = 0; index < faceCount; index++) {
			if (colors[index] == from) {
				colors[index] = to;
			}
		}
		VertexRef[] refs = anchorPoints;
		if (refs != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef anchor = refs[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = (ScriptHandlers.hslToRgb[MapObjectDef.packHsl(colors[anchor.face], 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Sets every face's transparency; it needs bit 0x100000 and creates the array when missing.
	 * Without source every face gets value. With source each face combines both so the result is
	 * at least the larger of the two: 255 - (255 - s)(255 - v) / 255.
	 */
	@Override
	public final void writeBytes(byte value, byte[] source) {
		if ((flags & 1048576) == 0) {
			throw new RuntimeException();
		}
		if (faceAlpha2 == null) {
			faceAlpha2 = new byte[faceCount];
		}
		if (source == null) {
			for (int index = 0; index < faceCount; index++) {
				faceAlpha2[index] = value;
			}
		} else {
			for (int index = 0; index < faceCount; index++) {
				// Example: s 128 and v 128 give 255 - 16129 / 255 = 255 - 63 = 192.
				int blended = 255 - (255 - (source[index] & 255)) * (255 - (value & 255)) / 255;
				faceAlpha2[index] = (byte) blended;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Ends a batch of group ops: it undoes the 4-bit scaling with rounding, re-shades when colours
	 * changed, and marks the bounds stale. Example: 40 becomes (40 + 7) >> 4 = 2 and 41 becomes 3.
	 */
	@Override
	final void flushBatch() {
		if (scaled) {
			for (int index = 0; index < vertexCount; index++) {
				vertexX[index] = (vertexX[index] + 7) >> 4;
				vertexY[index] = (vertexY[index] + 7) >> 4;
				vertexZ[index] = (vertexZ[index] + 7) >> 4;
			}
			scaled = false;
		}
		if (dirty) {
			flushPending();
			dirty = false;
		}
		boundsComputed = false;
	}

	/**
	 * Returns the shared billboard array.
	 */
	@Override
	public final Billboard[] getCells() {
		return this.billboards;
	}

	/**
	 * Reports whether the material of every face is ready to draw; a model with no materials
	 * always is.
	 */
	@Override
	public final boolean isVisible() {
		short[] usedMaterials = faceTextures;
		if (usedMaterials == null) {
			return true;
		}
		for (int index = 0; index < usedMaterials.length; index++) {
			MaterialInfo material = engine.owner.lookup(usedMaterials[index] & '\uffff', 0);
			// A material with id -1 is never waited on. Any other material that isn't ready
			// hides the model.
			if (material.id != -1 && !engine.isTextureReady(material, -1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same as setOpacity: sets the lightness scale and forces full relighting; it needs bit 4096.
	 */
	@Override
	public final void setTint(int tint) {
		if ((flags & 4096) != 4096) {
			throw new IllegalStateException();
		}
		animTime = tint;
		animState = 0;
	}

	/**
	 * Returns hasScrollingTexture.
	 */
	@Override
	public final boolean isDirty() {
		return hasScrollingTexture;
	}

	/**
	 * Mirrors the model in Z and needs bit 16. Vertex Z, normal Z and flat-normal Z are negated,
	 * faceA and faceC swap so the winding flips back, and the first and third texture coordinates
	 * swap to follow their corners. Bounds and lighting are redone.
	 */
	@Override
	public final void reset() {
		if ((flags & 16) != 16) {
			throw new IllegalStateException();
		}
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				vertexZ[index] = -vertexZ[index];
			}
			if (bones != null) {
				for (int index = 0; index < baseVertexCount; index++) {
					if (bones[index] != null) {
						bones[index].z = -bones[index].z;
					}
				}
			}
			if (mergedVertices != null) {
				for (int index = 0; index < baseVertexCount; index++) {
					if (mergedVertices[index] != null) {
						mergedVertices[index].z = -mergedVertices[index].z;
					}
				}
			}
			if (chunks != null) {
				for (int index = 0; index < faceCount; index++) {
					if (chunks[index] != null) {
						chunks[index].z = -chunks[index].z;
					}
				}
			}
			short[] swap = faceA;
			faceA = faceC;
			faceC = swap;
			if (faceNormals != null) {
				for (int index = 0; index < faceCount; index++) {
					if (faceNormals[index] != null) {
						float tmp = faceNormals[index][0];
						faceNormals[index][0] = faceNormals[index][2];
						faceNormals[index][2] = tmp;
					}
					if (diffuseTints[index] != null) {
						float tmp = diffuseTints[index][0];
						diffuseTints[index][0] = diffuseTints[index][2];
						diffuseTints[index][2] = tmp;
					}
				}
			}
			boundsComputed = false;
			animState = 0;
		}
	}

	/**
	 * Replaces flags. When bit 0x10000 goes from set to clear, lighting is finished first through
	 * computeBounds(true), so normals merged by copyFrom end up in the colours before the model
	 * leaves that mode.
	 */
	@Override
	public final void setOrder(int newFlags) {
		if (engine.layerCount > 1) {
			synchronized (this) {
				if ((flags & 65536) == 65536 && (newFlags & 65536) == 0) {
					computeBounds(true);
				}
				flags = newFlags;
			}
		} else {
			if ((flags & 65536) == 65536 && (newFlags & 65536) == 0) {
				computeBounds(true);
			}
			flags = newFlags;
		}
	}

	/**
	 * Returns maxZ, computing the bounds first if needed.
	 */
	@Override
	public final int getOverflow() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxZ;
	}

	/**
	 * Moves each face colour's hue, saturation and lightness toward the targets by blend / 128,
	 * skipping components whose target is -1. Example: hue 10, target 42 and blend 64 give 10 +
	 * (32 * 64 >> 7) = 26. It needs bit 0x80000, and anchors and shading follow as in setUv.
	 */
	@Override
	public final void fillRect(int targetX, int targetY, int targetZ, int blend) {
		if ((flags & 524288) != 524288) {
			throw new IllegalStateException();
		}
		for (int index = 0; index < faceCount; index++) {
			int packed = faceColor[index] & 65535;
				int hue = packed >> 10 & 63;
				int sat = packed >> 7 & 7;
				int lum = packed & 127;
			if (targetX != -1) {
				hue += (targetX - hue) * blend >> 7;
			}
			if (targetY != -1) {
				sat += (targetY - sat) * blend >> 7;
			}
			if (targetZ != -1) {
				lum += (targetZ - lum) * blend >> 7;
			}
					faceColor[index] = (short) (hue << 10 | sat << 7 | lum);
		}
		if (anchorPoints != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef anchor = anchorPoints[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = (ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[anchor.face] & '\uffff', 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Returns minX, computing the bounds first if needed.
	 */
	@Override
	public final int getFlags() {
		if (!boundsComputed) {
			computeBounds();
		}
		return minX;
	}

	/**
	 * Maps (x, z) to (z, -x) for every vertex and drops the normals and bounds.
	 */
	private final void rotateQuarter() {
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				int temp = vertexX[index];
				vertexX[index] = vertexZ[index];
				vertexZ[index] = -temp;
			}
			clearCachedData();
		}
	}

	/**
	 * Runs computeLighting with lit as releaseTypes, under this object's lock when several layers
	 * exist.
	 */
	private final void computeBounds(boolean lit) {
		if (engine.layerCount > 1) {
			synchronized (this) {
				computeLighting(lit);
			}
		} else {
			computeLighting(lit);
		}
	}

	/**
	 * Moves the base vertices whose mask bits meet mask by the affine transform, which is inverted
	 * first when normalize is set. The layer's bounds and target matrices serve as scratch, and
	 * results are truncated to int.
	 */
	@Override
	public final void setTexture(AffineMatrix transform, int mask, boolean normalize) {
		if (vertexSourceMask == null) {
			return;
		}
		RasterLayer renderer = engine.getLayer(Thread.currentThread());
		AffineMatrix bounds = renderer.bounds;
		bounds.set(transform);
		if (normalize) {
			bounds.invert();
		}
		Matrix4 matrix = renderer.target;
		matrix.setFromAffine(bounds);
		float[] coords = new float[3];
		for (int k = 0; k < baseVertexCount; k++) {
			if ((mask & vertexSourceMask[k]) != 0) {
				matrix.transformPoint(vertexX[k], vertexY[k], vertexZ[k], coords);
				vertexX[k] = (int) coords[0];
				vertexY[k] = (int) coords[1];
				vertexZ[k] = (int) coords[2];
			}
		}
	}

	/**
	 * Adds (dx, dy, dz) to every vertex; an axis left at 0 needs no flag bit. The bounds are
	 * marked stale, while the normals are kept because a translation does not change them.
	 */
	@Override
	public final void translate(int dx, int dy, int dz) {
		if (dx != 0 && (flags & 1) != 1) {
			throw new IllegalStateException();
		}
		if (dy != 0 && (flags & 2) != 2) {
			throw new IllegalStateException();
		}
		if (dz != 0 && (flags & 4) != 4) {
			throw new IllegalStateException();
		}
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				vertexX[index] += dx;
				vertexY[index] += dy;
				vertexZ[index] += dz;
			}
			boundsComputed = false;
		}
	}

	/**
	 * Same checks and offsets as translate, but boundsComputed is left as it is.
	 */
	@Override
	public final void setPosition(int x, int y, int z) {
		if (x != 0 && (flags & 1) != 1) {
			throw new IllegalStateException();
		}
		if (y != 0 && (flags & 2) != 2) {
			throw new IllegalStateException();
		}
		if (z != 0 && (flags & 4) != 4) {
			throw new IllegalStateException();
		}
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				vertexX[index] += x;
				vertexY[index] += y;
				vertexZ[index] += z;
			}
		}
	}

	/**
	 * Draws the model for one thread. It culls against the six frustum planes, claims the ready
	 * flag when several layers exist, binds the thread's layer, projects every vertex, places
	 * anchor sprites, optionally fills state with the projected Y span, completes lighting and
	 * draws through drawFaces. Exceptions from drawing are swallowed, and the ready flag is
	 * released at the end.
	 */
	private final void render(AffineMatrix transform, RenderState2 state, int flags) {
		// A model with no vertices below baseVertexCount draws nothing and does not take the ready
		// flag.
		if (baseVertexCount < 1) {
			return;
		}
		// The layer's target matrix and tint array serve as scratch for this call.
		RasterLayer layer = engine.getLayer(Thread.currentThread());

		// Build model-view matrix
		Matrix4 modelView = layer.target;
		modelView.setFromAffine(transform);
		Matrix4 projection = engine.projectionMatrix;
		Matrix4 modelMatrix = engine.modelMatrix;

		if (!this.boundsComputed)
			this.computeBounds();
		boolean modelViewIdentity = modelView.isIdentity();

		// Transform the top and bottom points, using layer.tint as scratch buffer
		float[] scratch = layer.tint;
		modelView.transformPoint(0, this.scale, 0, scratch);
		float minDepthWorld = scratch[0];
		float minDepthDepth = scratch[1];
		float minDepth = scratch[2];

		modelView.transformPoint(0, this.maxY, 0, scratch);
		float maxDepthWorld = scratch[0];
		float maxDepthDepth = scratch[1];
		float maxDepth = scratch[2];

		// Frustum culling — skip the model when both points lie outside one of the 6 planes
		for (int i = 0; i < 6; i++) {
			float[] nv = engine.frustumPlanes[i];
			float stateDepth = nv[0] * minDepthWorld + nv[1] * minDepthDepth + nv[2] * minDepth + nv[3]
					+ this.horizontalRadius;
			float endDepth = nv[0] * maxDepthWorld + nv[1] * maxDepthDepth + nv[2] * maxDepth + nv[3] + this.horizontalRadius;
			// horizontalRadius pads both plane distances, so the model is culled only when both
			// end points lie farther than that outside a single plane.
			if (stateDepth < 0 && endDepth < 0)
				return;
		}

		// Projected depth of the farther end point
		float centerDepth, centerDepthDepth;
		// With an identity model-view, the projection's translation and Y column give the depth
		// directly; otherwise the model-view translation and Y column pass through the
		// projection's third row.
		if (modelViewIdentity) {
			centerDepth = projection.values[14];
			centerDepthDepth = projection.values[6];
		} else {
			centerDepth = modelView.values[12] * projection.values[2] + modelView.values[13] * projection.values[6]
					+ modelView.values[14] * projection.values[10] + projection.values[14];
			centerDepthDepth = modelView.values[4] * projection.values[2] + modelView.values[5] * projection.values[6]
					+ modelView.values[6] * projection.values[10];
		}
		float stateDepth = centerDepth + this.scale * centerDepthDepth;
		float endDepth = centerDepth + this.maxY * centerDepthDepth;
		// The farther of the two projected end depths, plus horizontalRadius, feeds projectedDepth.
		// That value is compared with boundSource.cullDepth when choosing the last drawFaces argument.
		float centerDepth2 = (stateDepth > endDepth ? stateDepth : endDepth) + this.horizontalRadius;
		float projectedDepth = modelMatrix.values[10] * centerDepth2 + modelMatrix.values[14];

		// Only one thread may use this model's shared draw state at a time: this waits until ready
		// is false and then claims it. The early returns above happen before the claim, so they
		// release nothing.
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				while (this.ready) {
					try {
						this.wait();
					} catch (InterruptedException ignored) {
						// keep waiting until the other thread is done
					}
				}
				this.ready = true;
			}
		}
		this.bindSource(layer);

		// Combine model-view with view matrix
		Matrix4 mvTransform = this.boundSource.ghost;
		mvTransform.set(modelView);
		mvTransform.multiplyBy(engine.viewMatrix);
		float mvX, mvY, mvZ, mvW;
		boolean clipFrustum = false;
		// Bit 2 of flags switches the monitor's backface mode.
		if ((flags & 0x2) != 0)
			this.monitor.setBackface(true);
		else
			this.monitor.setBackface(false);
		// The monitor's viewport values are copied into the layer so the draw methods can read
		// them from boundSource.
		this.boundSource.halfWidth = this.monitor.halfWidth;
		this.boundSource.halfHeight = this.monitor.halfHeight;
		this.boundSource.depthScale = this.monitor.depthScale;
		// inverseDepthScale is float division, so a depthScale of 0 yields Infinity rather than throwing.
		this.boundSource.inverseDepthScale = 1.0F / this.monitor.depthScale;
		this.boundSource.centerX = this.monitor.centerX;
		this.boundSource.centerY = this.monitor.centerY;
		this.boundSource.depthOffset = this.monitor.depthOffset;
		this.boundSource.clipWidth = this.monitor.clipWidth;
		int vertexX;
		int vertexY;
		int vertexZ;
		for (int i = 0; i < this.vertexCount; i++) {
			vertexX = this.vertexX[i];
			vertexY = this.vertexY[i];
			vertexZ = this.vertexZ[i];

			mvX = mvTransform.values[0] * vertexX + mvTransform.values[4] * vertexY
					+ mvTransform.values[8] * vertexZ + mvTransform.values[12];
			mvY = mvTransform.values[1] * vertexX + mvTransform.values[5] * vertexY
					+ mvTransform.values[9] * vertexZ + mvTransform.values[13];
			mvZ = mvTransform.values[2] * vertexX + mvTransform.values[6] * vertexY
					+ mvTransform.values[10] * vertexZ + mvTransform.values[14];
			mvW = mvTransform.values[3] * vertexX + mvTransform.values[7] * vertexY
					+ mvTransform.values[11] * vertexZ + mvTransform.values[15];

			// Example: depthOffset 0, depthScale 100 and mvZ / mvW of 0.5 store a depth of 50.
			this.screenDepth[i] = this.boundSource.depthOffset + this.boundSource.depthScale * mvZ / mvW;
			this.uvScale[i] = mvW;

			// Vertices failing mvZ >= -mvW get X -5000, and clipFrustum tells drawFaces that some
			// corner was clipped.
			if (mvZ >= -mvW) {
				this.screenX[i] = (int) (this.boundSource.centerX + this.boundSource.halfWidth * mvX / mvW);
				this.screenY[i] = (int) (this.boundSource.centerY + this.boundSource.halfHeight * mvY / mvW);
			} else {
				this.screenX[i] = -5000;
				clipFrustum = true;
			}

			// When boundSource.visible is set, faceColors receives each vertex's view-space Y from
			// modelView alone, without the view or projection step.
			if (this.boundSource.visible)
				this.faceColors[i] = (int) (modelView.values[13] + (modelView.values[1] * vertexX
						+ modelView.values[5] * vertexY + modelView.values[9] * vertexZ));
		}

		// Each anchor sprite is centred on its face's centroid moved by the sprite offset. Its
		// screen size is the projected distance to a second point moved by the anchor's scaled
		// width and height, and it gets size 0 when behind the near plane.
		if (this.anchorPoints != null) {
			for (int i = 0; i < this.anchorCount; i++) {
				VertexRef anchor = this.anchorPoints[i];
				Transform2 info = this.anchorSprites[i];
				short vertexA = this.faceA[anchor.face];
				short vertexB = this.faceB[anchor.face];
				short vertexC = this.faceC[anchor.face];
				int centerX = (this.vertexX[vertexA] + this.vertexX[vertexB] + this.vertexX[vertexC]) / 3;
				int centerY = (this.vertexY[vertexA] + this.vertexY[vertexB] + this.vertexY[vertexC]) / 3;
				int centerZ = (this.vertexZ[vertexA] + this.vertexZ[vertexB] + this.vertexZ[vertexC]) / 3;

				mvX = mvTransform.values[0] * centerX + mvTransform.values[4] * centerY
						+ mvTransform.values[8] * centerZ + mvTransform.values[12];
				mvY = mvTransform.values[1] * centerX + mvTransform.values[5] * centerY
						+ mvTransform.values[9] * centerZ + mvTransform.values[13];
				mvZ = mvTransform.values[2] * centerX + mvTransform.values[6] * centerY
						+ mvTransform.values[10] * centerZ + mvTransform.values[14];
				mvW = mvTransform.values[3] * centerX + mvTransform.values[7] * centerY
						+ mvTransform.values[11] * centerZ + mvTransform.values[15];

				// Depth and W of the face centre moved by the sprite offset
				float viewSpaceZ = mvZ + (modelMatrix.values[2] * info.offsetX + modelMatrix.values[6] * info.offsetY);
				float viewSpaceW = mvW + (modelMatrix.values[3] * info.offsetX + modelMatrix.values[7] * info.offsetY);

				if (viewSpaceZ > -viewSpaceW) {
					// Screen coordinates of the offset face centre
					float screenSpaceX = mvX + (modelMatrix.values[0] * info.offsetX + modelMatrix.values[4] * info.offsetY);
					float screenSpaceY = mvY + (modelMatrix.values[1] * info.offsetX + modelMatrix.values[5] * info.offsetY);

					float screenX0 = screenSpaceX;
					float screenY0 = screenSpaceY;
					float depthW0 = viewSpaceW;

					float screenX = this.engine.centerX + this.engine.focalX * screenX0 / depthW0;
					float screenY = this.engine.centerY + this.engine.focalY * screenY0 / depthW0;

					float virtualX = info.scaleX * anchor.width;
					float virtualY = info.scaleY * anchor.height;

					float screenSpaceX2 = screenSpaceX + modelMatrix.values[0] * virtualX + modelMatrix.values[4] * virtualY;
					float screenSpaceY2 = screenSpaceY + modelMatrix.values[1] * virtualX + modelMatrix.values[5] * virtualY;
					float depthW2 = depthW0 + modelMatrix.values[3] * virtualX + modelMatrix.values[7] * virtualY;

					float screenX2 = this.engine.centerX + this.engine.focalX * screenSpaceX2 / depthW2;
					float screenY2 = this.engine.centerY + this.engine.focalY * screenSpaceY2 / depthW2;

					info.startTime = (int) screenX;
					info.frameCount = (int) screenY;
					// weight receives the depth of the sprite centre less anchor.depth along entry
					// 10 of the model matrix, mapped with engine.offsetX and engine.scaleX.
					info.weight = engine.offsetX + engine.scaleX * (viewSpaceZ - modelMatrix.values[10] * anchor.depth) / viewSpaceW;

					float sizeX = screenX2 < screenX ? screenX - screenX2 : screenX2 - screenX;
					float sizeY = screenY2 < screenY ? screenY - screenY2 : screenY2 - screenY;
					info.fontSize = (int) sizeX;
					info.endTime = (int) sizeY;
				} else {
					info.endTime = 0;
					info.fontSize = 0;
				}
			}
		}

		// Project the top and bottom centre points into the render state
		if (state != null) {
			// state receives the projected points of the bottom and top of the Y span, taken at
			// the horizontal centre of the bounds.
			boolean nipClipped = false;
			int originX = (this.minX + this.maxX) >> 1;
			int originZ = (this.minZ + this.maxZ) >> 1;
			int offsetX = originX;
			int offsetY = this.scale;
			int offsetZ = originZ;

			float nipMinW = mvTransform.values[0] * offsetX + mvTransform.values[4] * offsetY
					+ mvTransform.values[8] * offsetZ + mvTransform.values[12];
			float nipMinH = mvTransform.values[1] * offsetX + mvTransform.values[5] * offsetY
					+ mvTransform.values[9] * offsetZ + mvTransform.values[13];
			float nipMinDepth = mvTransform.values[2] * offsetX + mvTransform.values[6] * offsetY
					+ mvTransform.values[10] * offsetZ + mvTransform.values[14];
			float nipMinLen = mvTransform.values[3] * offsetX + mvTransform.values[7] * offsetY
					+ mvTransform.values[11] * offsetZ + mvTransform.values[15];

			if (nipMinDepth >= -nipMinLen) {
				state.startX = (int) (this.engine.centerX + this.engine.focalX * nipMinW / nipMinLen);
				state.startY = (int) (this.engine.centerY + this.engine.focalY * nipMinH / nipMinLen);
			} else {
				nipClipped = true;
			}

			offsetX = originX;
			offsetY = this.maxY;
			offsetZ = originZ;

			float nipMaxW = mvTransform.values[0] * offsetX + mvTransform.values[4] * offsetY
					+ mvTransform.values[8] * offsetZ + mvTransform.values[12];
			float nipMaxH = mvTransform.values[1] * offsetX + mvTransform.values[5] * offsetY
					+ mvTransform.values[9] * offsetZ + mvTransform.values[13];
			float nipMaxLen = mvTransform.values[2] * offsetX + mvTransform.values[6] * offsetY
					+ mvTransform.values[10] * offsetZ + mvTransform.values[14];
			float nipMaxDepth = mvTransform.values[3] * offsetX + mvTransform.values[7] * offsetY
					+ mvTransform.values[11] * offsetZ + mvTransform.values[15];

			if (nipMaxLen >= -nipMaxDepth) {
				state.endX = (int) (this.engine.centerX + this.engine.focalX * nipMaxW / nipMaxDepth);
				state.endY = (int) (this.engine.centerY + this.engine.focalY * nipMaxH / nipMaxDepth);
			} else {
				nipClipped = true;
			}

			boolean visible = true;
			// If both ends are behind the near plane, the state is left untouched with visible
			// false. Otherwise only the end that failed the test has its screen point replaced by
			// one extrapolated along the segment's line.
			if (nipClipped) {
				// Clip the segment against the near plane
				if (nipMinDepth < -nipMinLen && nipMaxLen < -nipMaxDepth) {
					visible = false;
				} else if (nipMinDepth < -nipMinLen) {
					float t = (nipMinDepth + nipMinLen) / (nipMaxLen + nipMaxDepth) - 1.0F;
					float tx = nipMinW + t * (nipMaxW - nipMinW);
					float ty = nipMinH + t * (nipMaxH - nipMinH);
					float tw = nipMinLen + t * (nipMaxDepth - nipMinLen);
					state.startX = (int) (this.engine.centerX + this.engine.focalX * tx / tw);
					state.startY = (int) (this.engine.centerY + this.engine.focalY * ty / tw);
				} else if (nipMaxLen < -nipMaxDepth) {
					float t = (nipMaxLen + nipMaxDepth) / (nipMinDepth + nipMinLen) - 1.0F;
					float tx = nipMaxW + t * (nipMinW - nipMaxW);
					float ty = nipMaxH + t * (nipMinH - nipMaxH);
					float tw = nipMaxDepth + t * (nipMinLen - nipMaxDepth);
					state.endX = (int) (this.engine.centerX + this.engine.focalX * tx / tw);
					state.endY = (int) (this.engine.centerY + this.engine.focalY * ty / tw);
				}
			}

			if (visible) {
				// state.padding is measured from whichever end has the larger z/w ratio, offset by
				// horizontalRadius along the model matrix X column.
				if (nipMinDepth / nipMinLen > nipMaxLen / nipMaxDepth) {
					float depthX = nipMinW + modelMatrix.values[0] * this.horizontalRadius + modelMatrix.values[12];
					float depthY = nipMinLen + modelMatrix.values[3] * this.horizontalRadius + modelMatrix.values[15];
					state.padding = (int) (this.engine.centerX - state.startX + this.engine.focalX * depthX / depthY);
				} else {
					float depthX = nipMaxW + modelMatrix.values[0] * this.horizontalRadius + modelMatrix.values[12];
					float depthY = nipMaxDepth + modelMatrix.values[3] * this.horizontalRadius + modelMatrix.values[15];
					state.padding = (int) (this.engine.centerX - state.endX + this.engine.focalX * depthX / depthY);
				}
				state.visible = true;
			}
		}

		// Lighting is completed here, after projection, and faceAlpha may be released.
		this.computeBounds(true);

		// Flag bit 0x1 clear turns smoothing on. Bit 0x2 set the monitor's backface flag above, and
		// bit 0x4 is passed through to drawFaces.
		boolean filtering = (flags & 0x1) == 0;
		if (filtering) {
			this.monitor.smoothing = true;
		} else {
			this.monitor.smoothing = false;
		}

		this.monitor.clipEdges = false;
		try {
			// The arguments say whether a pixel buffer exists, whether a depth buffer exists, bit
			// 4 of flags, whether any vertex was clipped, and whether the fog path is needed,
			// which is when fog is on and the far end lies past cullDepth, or when the layer's
			// visible flag is set.
			this.drawFaces(this.engine.pixels != null, this.engine.depthBuffer != null, (flags & 0x4) != 0, clipFrustum,
					this.boundSource.fogEnabled && projectedDepth > this.boundSource.cullDepth || this.boundSource.visible);
		} catch (Exception exception) {
			// drawing errors are ignored
		}

		// anchorIndex belongs to the layer, so the slots drawFaces filled are cleared before
		// another model uses it.
		if (this.anchorPoints != null) {
			for (int i = 0; i < this.faceCount; i++) {
				if (i < this.anchorIndex.length)
					this.anchorIndex[i] = -1;
			}
		}
		// monitor is cleared so no draw method runs outside render.
		this.monitor = null;
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				this.ready = false;
				this.notifyAll();
			}
		}
	}

	/**
	 * Returns the shared placement records.
	 */
	@Override
	public final ObjectPlacement[] getFaces() {
		return this.textures;
	}

	/**
	 * Returns the flags value.
	 */
	@Override
	public final int getEdgeCount() {
		return this.flags;
	}

	/**
	 * Same flag replacement as setOrder.
	 */
	@Override
	public final void setSpeed(int newFlags) {
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
					this.computeBounds(true);
				this.flags = newFlags;
			}
		} else {
			if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
				this.computeBounds(true);
			this.flags = newFlags;
		}
	}

	/**
	 * Same flag replacement as setOrder.
	 */
	@Override
	public final void setPriority(int newFlags) {
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
					this.computeBounds(true);
				this.flags = newFlags;
			}
		} else {
			if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
				this.computeBounds(true);
			this.flags = newFlags;
		}
	}

	/**
	 * Same rotation about the X axis as setPitch.
	 */
	@Override
	public final void setFrame(int angle) {
		if ((this.flags & 0x6) != 6)
			throw new IllegalStateException();
		int sin = TrigTable.sine[angle];
		int cos = TrigTable.cosine[angle];
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; i++) {
				int rotatedY = (cos * this.vertexY[i] - this.vertexZ[i] * sin) >> 14;
				this.vertexZ[i] = (sin * this.vertexY[i] + cos * this.vertexZ[i]) >> 14;
				this.vertexY[i] = rotatedY;
			}
			this.clearCachedData();
		}
	}

	/**
	 * Creates an empty model whose arrays copyState fills; copy uses it when no pooled model
	 * applies.
	 */
	AnimatedModel(SoftwareRaster engine) {
		this.vertexCount = 0;
		this.baseVertexCount = 0;
		this.faceCount = 0;
		this.animState = 0;
		this.scaled = false;
		this.visible = false;
		this.boundsComputed = false;
		this.dirty = false;
		this.hasScrollingTexture = false;
		this.engine = engine;
	}

	/**
	 * Draws one face without fog. Untextured faces go to drawTriangle with one RGB colour when
	 * flat, or to drawPaletteTriangle with three colour indices when smooth. Textured faces go to
	 * the textured drawTriangle with their coordinate rows and fog weights of 0.
	 */
	final void drawFace2(boolean flagA, boolean flagB, boolean flagC, int faceIndex) {
		int texId = -1;

		// The material's id, not the face's material number, selects the texture; -1 keeps the
		// face on the untextured path.
		if (this.faceTextures != null && this.faceTextures[faceIndex] != -1) {
			texId = this.engine.owner
					.lookup(this.faceTextures[faceIndex] & 0xffff, 0).id;
		}

		short faceAIdx = this.faceA[faceIndex];
		short faceBIdx = this.faceB[faceIndex];
		short faceCIdx = this.faceC[faceIndex];

		// The untextured path passes faceAlpha2 unchanged, while the textured path inverts it into
		// the colour's top byte.
		if (texId == -1) {
			if (this.faceAlpha2 == null) {
				this.monitor.alpha = 0;
			} else {
				this.monitor.alpha = this.faceAlpha2[faceIndex] & 0xff;
			}

			// A colorC of -1 selects flat shading. In that case only colorA is used: its low 16
			// bits index ScriptHandlers.hslToRgb for the untextured draw, and the same colour
			// fills all three corners for the textured draw.
			if (this.colorC[faceIndex] == -1) {
				this.monitor.drawTriangle(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], ScriptHandlers.hslToRgb[this.colorA[faceIndex] & 0xffff]);
			} else {
				this.monitor.drawPaletteTriangle(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.colorA[faceIndex] & 0xffff,
						this.colorB[faceIndex] & 0xffff, this.colorC[faceIndex] & 0xffff);
			}
		} else {
			// The textured path stores 255 minus faceAlpha2 in the top byte. A face alpha of 0
			// gives 255 << 24 = -16777216, which is also the default when faceAlpha2 is null. A
			// face alpha of 64 gives 191 << 24.
			int alphaByte = -16777216;
			if (this.faceAlpha2 != null) {
				alphaByte = (255 - (this.faceAlpha2[faceIndex] & 255)) << 24;
			}

			if (this.colorC[faceIndex] == -1) {
				int color = alphaByte | this.colorA[faceIndex] & 0xffffff;
				this.monitor.drawTriangle(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.uvScale[faceAIdx], this.uvScale[faceBIdx],
						this.uvScale[faceCIdx], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1],
						this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1],
						this.diffuseTints[faceIndex][2], color, color, color,
						this.boundSource.fogColor, 0, 0, 0, this.faceTextures[faceIndex] & 0xffff, texId);
			} else {
				this.monitor.drawTriangle(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.uvScale[faceAIdx], this.uvScale[faceBIdx],
						this.uvScale[faceCIdx], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1],
						this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1],
						this.diffuseTints[faceIndex][2], alphaByte | this.colorA[faceIndex] & 0xffffff,
						alphaByte | this.colorB[faceIndex] & 0xffffff, alphaByte | this.colorC[faceIndex] & 0xffffff,
						this.boundSource.fogColor, 0, 0, 0, this.faceTextures[faceIndex] & 0xffff, texId);
			}
		}
	}

	/**
	 * Same turn about Y as setClip.
	 */
	@Override
	public final void setDepth(int angle) {
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterTurn();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					// Bones and chunks are rotated with the vertices so their offsets stay
					// aligned. Only the first baseVertexCount vertices have bones; the rest are
					// rotated in the later loop.
					for (int i = 0; i < this.baseVertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.baseVertexCount; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	/**
	 * Same turn about Y as setClip.
	 */
	@Override
	public final void setWrap(int angle) {
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterTurn();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					for (int i = 0; i < this.baseVertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.baseVertexCount; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	/**
	 * Same turn about Y as setClip.
	 */
	@Override
	public final void setCull(int angle) {
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterTurn();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					for (int i = 0; i < this.baseVertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.baseVertexCount; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	/**
	 * Returns hasScrollingTexture.
	 */
	@Override
	public final boolean isComplete() {
		return this.hasScrollingTexture;
	}

	@Override
	public final void setSize(short oldTexture, short newTexture) {
		if (this.faceTextures != null) {
			// This method only sets hasScrollingTexture, never clears it; the constructor, setRange, setScroll,
			// setCropXY, setSkew and setZoom set it the same way. Once any replacement material
			// scrolls, isComplete stays true. A negative newTexture skips the
			// material check but is still written into faceTextures.
			if (!this.hasScrollingTexture && newTexture >= 0) {
				MaterialInfo material = this.engine.owner
						.lookup(newTexture & 0xffff, 1755234581);
				if (material.scrollSpeedX != 0 || material.scrollSpeedY != 0)
					this.hasScrollingTexture = true;
			}
			for (int faceIndex = 0; faceIndex < this.faceCount; faceIndex++) {
				if (this.faceTextures[faceIndex] == oldTexture)
					this.faceTextures[faceIndex] = newTexture;
			}
		}
	}

	/**
	 * Applies one transform operation to the given groups. Ops 0 to 3 set the pivot, translate,
	 * rotate and scale vertices (with an optional 3x3 matrix plus offsets in {@code flags}),
	 * 5 and 7 change face alpha and colour, 8 to 10 move, rotate and scale attached sprites.
	 */
	@Override
	final void transformVertices(int op, int[] ids, int a1, int a2, int a3, boolean mask, int matrix, int[] flags) {
		// Here the int named matrix is the mask and the array named flags is the optional matrix,
		// laid out as in applyMasked.
		int n = ids.length;
		if (op == 0) {
			int x = a1 << 4;
			int y = a2 << 4;
			int z = a3 << 4;
			// vertices are kept with 4 extra bits of precision once transformed
			if (!scaled) {
				for (int k = 0; k < vertexCount; k++) {
					vertexX[k] <<= 4;
					vertexY[k] <<= 4;
					vertexZ[k] <<= 4;
				}
				scaled = true;
			}
			int cnt = 0;
			centerX = 0;
			centerY = 0;
			centerZ = 0;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < vertexGroups.length) {
					int[] idx = vertexGroups[group];
					for (int i = 0; i < idx.length; i++) {
						int v = idx[i];
						if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
							centerX += vertexX[v];
							centerY += vertexY[v];
							centerZ += vertexZ[v];
							cnt++;
						}
					}
				}
			}
			if (cnt > 0) {
				centerX = centerX / cnt + x;
				centerY = centerY / cnt + y;
				centerZ = centerZ / cnt + z;
				centerDirty = true;
			} else {
				centerX = x;
				centerY = y;
				centerZ = z;
			}
			return;
		}
		// Op 1 moves the selected vertices; with a matrix, the offset is first turned through its
		// 3x3 part.
		if (op == 1) {
			if (flags != null) {
				int rx = flags[0] * a1 + flags[1] * a2 + flags[2] * a3 + 8192 >> 14;
				int ry = flags[3] * a1 + flags[4] * a2 + flags[5] * a3 + 8192 >> 14;
				int rz = flags[6] * a1 + flags[7] * a2 + flags[8] * a3 + 8192 >> 14;
				a1 = rx;
				a2 = ry;
				a3 = rz;
			}
			int x = a1 << 4;
			int y = a2 << 4;
			int z = a3 << 4;
			if (!scaled) {
				for (int k = 0; k < vertexCount; k++) {
					vertexX[k] <<= 4;
					vertexY[k] <<= 4;
					vertexZ[k] <<= 4;
				}
				scaled = true;
			}
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < vertexGroups.length) {
					int[] idx = vertexGroups[group];
					for (int i = 0; i < idx.length; i++) {
						int v = idx[i];
						if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
							vertexX[v] += x;
							vertexY[v] += y;
							vertexZ[v] += z;
						}
					}
				}
			}
			return;
		}
		// Op 2 with a matrix builds the Euler rotation from a1, a2 and a3 and applies matrix4 =
		// flags times (rotation times the transpose of flags), plus the pivot and translations, as
		// applyMasked does.
		if (op == 2) {
			if (flags != null) {
				if (!scaled) {
					for (int k = 0; k < vertexCount; k++) {
						vertexX[k] <<= 4;
						vertexY[k] <<= 4;
						vertexZ[k] <<= 4;
					}
					scaled = true;
				}
				int nx = flags[9] << 4;
				int ny = flags[10] << 4;
				int nz = flags[11] << 4;
				int ox = flags[12] << 4;
				int oy = flags[13] << 4;
				int oz = flags[14] << 4;
				if (centerDirty) {
					int cx = flags[0] * centerX + flags[3] * centerY + flags[6] * centerZ + 8192 >> 14;
					int cy = flags[1] * centerX + flags[4] * centerY + flags[7] * centerZ + 8192 >> 14;
					int cz = flags[2] * centerX + flags[5] * centerY + flags[8] * centerZ + 8192 >> 14;
					cx += ox;
					cy += oy;
					cz += oz;
					centerX = cx;
					centerY = cy;
					centerZ = cz;
					centerDirty = false;
				}
				// a1, a2 and a3 are reused below to hold the turned pivot once the angles have
				// been read.
				int[] matrix2 = new int[9];
				int cosX = TrigTable.cosine[a1];
				int sinX = TrigTable.sine[a1];
				int cosY = TrigTable.cosine[a2];
				int sinY = TrigTable.sine[a2];
				int cosZ = TrigTable.cosine[a3];
				int sinZ = TrigTable.sine[a3];
				int sinXcosZ = sinX * cosZ + 8192 >> 14;
				int sinXsinZ = sinX * sinZ + 8192 >> 14;
				matrix2[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
				matrix2[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
				matrix2[2] = sinY * cosX + 8192 >> 14;
				matrix2[3] = cosX * sinZ + 8192 >> 14;
				matrix2[4] = cosX * cosZ + 8192 >> 14;
				matrix2[5] = -sinX;
				matrix2[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
				matrix2[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
				matrix2[8] = cosY * cosX + 8192 >> 14;
				a1 = matrix2[0] * -centerX + matrix2[1] * -centerY + matrix2[2] * -centerZ + 8192 >> 14;
				a2 = matrix2[3] * -centerX + matrix2[4] * -centerY + matrix2[5] * -centerZ + 8192 >> 14;
				a3 = matrix2[6] * -centerX + matrix2[7] * -centerY + matrix2[8] * -centerZ + 8192 >> 14;
				a1 += centerX;
				a2 += centerY;
				a3 += centerZ;
				int matrix3[] = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++)
							sum += matrix2[row * 3 + k] * flags[col * 3 + k];
						matrix3[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int px = matrix2[0] * ox + matrix2[1] * oy + matrix2[2] * oz + 8192 >> 14;
				int py = matrix2[3] * ox + matrix2[4] * oy + matrix2[5] * oz + 8192 >> 14;
				int pz = matrix2[6] * ox + matrix2[7] * oy + matrix2[8] * oz + 8192 >> 14;
				px += a1;
				py += a2;
				pz += a3;
				int matrix4[] = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++)
							sum += flags[row * 3 + k] * matrix3[col + k * 3];
						matrix4[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int tx = flags[0] * px + flags[1] * py + flags[2] * pz + 8192 >> 14;
				int ty = flags[3] * px + flags[4] * py + flags[5] * pz + 8192 >> 14;
				int tz = flags[6] * px + flags[7] * py + flags[8] * pz + 8192 >> 14;
				tx += nx;
				ty += ny;
				tz += nz;
				for (int k = 0; k < n; k++) {
					int group = ids[k];
					if (group < vertexGroups.length) {
						int[] verts = vertexGroups[group];
						for (int i = 0; i < verts.length; i++) {
							int v = verts[i];
							if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
								int rx = matrix4[0] * vertexX[v] + matrix4[1] * vertexY[v] + matrix4[2] * vertexZ[v] + 8192 >> 14;
								int ry = matrix4[3] * vertexX[v] + matrix4[4] * vertexY[v] + matrix4[5] * vertexZ[v] + 8192 >> 14;
								int rz = matrix4[6] * vertexX[v] + matrix4[7] * vertexY[v] + matrix4[8] * vertexZ[v] + 8192 >> 14;
								rx += tx;
								ry += ty;
								rz += tz;
								vertexX[v] = rx;
								vertexY[v] = ry;
								vertexZ[v] = rz;
							}
						}
					}
				}

				return;
			}
			// Without a matrix, op 2 rotates about the pivot around Z (a3), then X (a1), then Y
			// (a2).
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < vertexGroups.length) {
					int[] verts = vertexGroups[group];
					for (int i = 0; i < verts.length; i++) {
						int v = verts[i];
						if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
							vertexX[v] -= centerX;
							vertexY[v] -= centerY;
							vertexZ[v] -= centerZ;
							if (a3 != 0) {
								int sin = TrigTable.sine[a3];
								int cos = TrigTable.cosine[a3];
								int rotatedX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
								vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
								vertexX[v] = rotatedX;
							}
							if (a1 != 0) {
								int sin = TrigTable.sine[a1];
								int cos = TrigTable.cosine[a1];
								int rotatedY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
								vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
								vertexY[v] = rotatedY;
							}
							if (a2 != 0) {
								int sin = TrigTable.sine[a2];
								int cos = TrigTable.cosine[a2];
								int rotatedX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
								vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
								vertexX[v] = rotatedX;
							}
							vertexX[v] += centerX;
							vertexY[v] += centerY;
							vertexZ[v] += centerZ;
						}
					}
				}
			}
			return;
		}
		// Op 3 scales about the pivot: through matrix3 when a matrix is given, otherwise per axis
		// in 128ths.
		if (op == 3) {
			if (flags != null) {
				if (!scaled) {
					for (int k = 0; k < vertexCount; k++) {
						vertexX[k] <<= 4;
						vertexY[k] <<= 4;
						vertexZ[k] <<= 4;
					}
					scaled = true;
				}
				int nx = flags[9] << 4;
				int ny = flags[10] << 4;
				int nz = flags[11] << 4;
				int ox = flags[12] << 4;
				int oy = flags[13] << 4;
				int oz = flags[14] << 4;
				if (centerDirty) {
					int cx = flags[0] * centerX + flags[3] * centerY + flags[6] * centerZ + 8192 >> 14;
					int cy = flags[1] * centerX + flags[4] * centerY + flags[7] * centerZ + 8192 >> 14;
					int cz = flags[2] * centerX + flags[5] * centerY + flags[8] * centerZ + 8192 >> 14;
					cx += ox;
					cy += oy;
					cz += oz;
					centerX = cx;
					centerY = cy;
					centerZ = cz;
					centerDirty = false;
				}
				int matrix2[] = new int[9];
				// a1, a2 and a3 become 14-bit scale factors here, so 64 becomes 16384.
				a1 = a1 << 15 >> 7;
				a2 = a2 << 15 >> 7;
				a3 = a3 << 15 >> 7;
				int tx = a1 * -centerX + 8192 >> 14;
				int ty = a2 * -centerY + 8192 >> 14;
				int tz = a3 * -centerZ + 8192 >> 14;
				tx += centerX;
				ty += centerY;
				tz += centerZ;
				matrix2[0] = a1 * flags[0] + 8192 >> 14;
				matrix2[1] = a1 * flags[3] + 8192 >> 14;
				matrix2[2] = a1 * flags[6] + 8192 >> 14;
				matrix2[3] = a2 * flags[1] + 8192 >> 14;
				matrix2[4] = a2 * flags[4] + 8192 >> 14;
				matrix2[5] = a2 * flags[7] + 8192 >> 14;
				matrix2[6] = a3 * flags[2] + 8192 >> 14;
				matrix2[7] = a3 * flags[5] + 8192 >> 14;
				matrix2[8] = a3 * flags[8] + 8192 >> 14;
				int ix = a1 * ox + 8192 >> 14;
				int iy = a2 * oy + 8192 >> 14;
				int iz = a3 * oz + 8192 >> 14;
				ix += tx;
				iy += ty;
				iz += tz;
				int matrix3[] = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++)
							sum += flags[row * 3 + k] * matrix2[col + k * 3];
						matrix3[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int px = flags[0] * ix + flags[1] * iy + flags[2] * iz + 8192 >> 14;
				int py = flags[3] * ix + flags[4] * iy + flags[5] * iz + 8192 >> 14;
				int pz = flags[6] * ix + flags[7] * iy + flags[8] * iz + 8192 >> 14;
				px += nx;
				py += ny;
				pz += nz;
				for (int k = 0; k < n; k++) {
					int group = ids[k];
					if (group < vertexGroups.length) {
						int[] verts = vertexGroups[group];
						for (int i = 0; i < verts.length; i++) {
							int v = verts[i];
							if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
								int rx = matrix3[0] * vertexX[v] + matrix3[1] * vertexY[v] + matrix3[2] * vertexZ[v] + 8192 >> 14;
								int ry = matrix3[3] * vertexX[v] + matrix3[4] * vertexY[v] + matrix3[5] * vertexZ[v] + 8192 >> 14;
								int rz = matrix3[6] * vertexX[v] + matrix3[7] * vertexY[v] + matrix3[8] * vertexZ[v] + 8192 >> 14;
								rx += px;
								ry += py;
								rz += pz;
								vertexX[v] = rx;
								vertexY[v] = ry;
								vertexZ[v] = rz;
							}
						}
					}
				}
				return;
			}
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < vertexGroups.length) {
					int[] verts = vertexGroups[group];
					for (int i = 0; i < verts.length; i++) {
						int v = verts[i];
						if (vertexSourceMask == null || (matrix & vertexSourceMask[v]) != 0) {
							vertexX[v] -= centerX;
							vertexY[v] -= centerY;
							vertexZ[v] -= centerZ;
							vertexX[v] = vertexX[v] * a1 / 128;
							vertexY[v] = vertexY[v] * a2 / 128;
							vertexZ[v] = vertexZ[v] * a3 / 128;
							vertexX[v] += centerX;
							vertexY[v] += centerY;
							vertexZ[v] += centerZ;
						}
					}
				}
			}
			return;
		}
		// Op 5 returns early when there are no face groups or no transparency bytes.
		if (op == 5) {
			if (faceGroups == null)
				return;
			if (faceAlpha2 == null)
				return;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < faceGroups.length) {
					int[] faces = faceGroups[group];
					for (int i = 0; i < faces.length; i++) {
						int face = faces[i];
						if (faceGroup == null || (matrix & faceGroup[face]) != 0) {
							int alpha = (faceAlpha2[face] & 0xff) + a1 * 8;
							if (alpha < 0)
								alpha = 0;
							else if (alpha > 255)
								alpha = 255;
							faceAlpha2[face] = (byte) alpha;
						}
					}
				}
			}

			if (anchorPoints != null) {
				for (int i = 0; i < anchorCount; i++) {
					VertexRef anchor = anchorPoints[i];
					Transform2 sprite = anchorSprites[i];
					sprite.key = (sprite.key & 0xffffff) | (255 - (faceAlpha2[anchor.face] & 0xff) << 24);
				}
				return;
			}
		} else if (op == 7) {
			// Op 7 edits the colours of selected faces and marks dirty per group visited.
			if (faceGroups == null)
				return;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < faceGroups.length) {
					int[] faces = faceGroups[group];
					for (int i = 0; i < faces.length; i++) {
						int face = faces[i];
						if (faceGroup == null || (matrix & faceGroup[face]) != 0) {
							// colour is packed as 6 bits hue, 3 bits saturation, 7 bits lightness
							int hsl = faceColor[face] & 0xffff;
							int hue = hsl >> 10 & 0x3f;
							int saturation = hsl >> 7 & 7;
							int lightness = hsl & 0x7f;
							hue = hue + a1 & 0x3f;
							saturation += a2;
							if (saturation < 0)
								saturation = 0;
							else if (saturation > 7)
								saturation = 7;
							lightness += a3;
							if (lightness < 0)
								lightness = 0;
							else if (lightness > 127)
								lightness = 127;
							faceColor[face] = (short) (hue << 10 | saturation << 7 | lightness);
						}
					}
					dirty = true;
				}
			}

			if (anchorPoints != null) {
				for (int i = 0; i < anchorCount; i++) {
					VertexRef anchor = anchorPoints[i];
					Transform2 sprite = anchorSprites[i];
					sprite.key = (sprite.key & 0xff000000)
							| (ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[anchor.face] & 0xffff, 0) & 0xffff] & 0xffffff);
				}
				return;
			}
		} else if (op == 8) {
			// Ops 8, 10 and 9 edit the sprites listed for each group.
			if (animFrames == null)
				return;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < animFrames.length) {
					int[] anchors = animFrames[group];
					for (int i = 0; i < anchors.length; i++) {
						int index = anchors[i];
						Transform2 sprite = anchorSprites[index];
						sprite.offsetX += a1;
						sprite.offsetY += a2;
					}
				}
			}
		} else if (op == 10) {
			if (animFrames == null)
				return;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < animFrames.length) {
					int[] anchors = animFrames[group];
					for (int i = 0; i < anchors.length; i++) {
						int index = anchors[i];
						Transform2 sprite = anchorSprites[index];
						sprite.scaleX = sprite.scaleX * a1 / 128F;
						sprite.scaleY = sprite.scaleY * a2 / 128F;
					}
				}
			}
		} else if (op == 9) {
			if (animFrames == null)
				return;
			for (int k = 0; k < n; k++) {
				int group = ids[k];
				if (group < animFrames.length) {
					int[] anchors = animFrames[group];
					for (int i = 0; i < anchors.length; i++) {
						int index = anchors[i];
						Transform2 sprite = anchorSprites[index];
						sprite.rotation = sprite.rotation + a1 & 0x3fff;
					}
				}
			}
		}
	}

	/**
	 * Returns visible.
	 */
	@Override
	public final boolean isLooping() {
		return visible;
	}

	/**
	 * Returns the flags value.
	 */
	@Override
	public final int getState() {
		return flags;
	}

	/**
	 * Same rotation about the Z axis as setYaw.
	 */
	@Override
	public final void setDither(int i) {
		if ((flags & 3) != 3)
			throw new IllegalStateException();
		int sin = TrigTable.sine[i];
		int cos = TrigTable.cosine[i];
		synchronized (this) {
			for (int k = 0; k < vertexCount; k++) {
				int x = (vertexY[k] * sin + vertexX[k] * cos) >> 14;
				vertexY[k] = (vertexY[k] * cos - vertexX[k] * sin) >> 14;
				vertexX[k] = x;
			}

			// Normals depend on the rotated positions, so they are dropped, with the bounds, inside the same lock.
			clearCachedData();
		}
	}

	/**
	 * Same checks and offsets as setPosition; the bounds are not marked stale.
	 */
	@Override
	public final void setRect(int dx, int dy, int dz) {
		if (dx != 0 && (flags & 1) != 1)
			throw new IllegalStateException();
		if (dy != 0 && (flags & 2) != 2)
			throw new IllegalStateException();
		if (dz != 0 && (flags & 4) != 4)
			throw new IllegalStateException();
		synchronized (this) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] += dx;
				vertexY[k] += dy;
				vertexZ[k] += dz;
			}
		}
	}

	/**
	 * Same checks and offsets as setPosition.
	 */
	@Override
	public final void setPivot(int dx, int dy, int dz) {
		if (dx != 0 && (flags & 1) != 1)
			throw new IllegalStateException();
		if (dy != 0 && (flags & 2) != 2)
			throw new IllegalStateException();
		if (dz != 0 && (flags & 4) != 4)
			throw new IllegalStateException();
		synchronized (this) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] += dx;
				vertexY[k] += dy;
				vertexZ[k] += dz;
			}
		}
	}

	/**
	 * Same checks and offsets as setPosition.
	 */
	@Override
	public final void setTiming(int dx, int dy, int dz) {
		if (dx != 0 && (flags & 1) != 1)
			throw new IllegalStateException();
		if (dy != 0 && (flags & 2) != 2)
			throw new IllegalStateException();
		if (dz != 0 && (flags & 4) != 4)
			throw new IllegalStateException();
		synchronized (this) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] += dx;
				vertexY[k] += dy;
				vertexZ[k] += dz;
			}
		}
	}

	/**
	 * Same per-axis scaling as setScale.
	 */
	@Override
	public final void setAnchor(int sx, int sy, int sz) {
		if (sx != 128 && (flags & 1) != 1)
			throw new IllegalStateException();
		if (sy != 128 && (flags & 2) != 2)
			throw new IllegalStateException();
		if (sz != 128 && (flags & 4) != 4)
			throw new IllegalStateException();
		synchronized (this) {
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] = vertexX[k] * sx >> 7;
				vertexY[k] = vertexY[k] * sy >> 7;
				vertexZ[k] = vertexZ[k] * sz >> 7;
			}

			boundsComputed = false;
		}
	}

	/**
	 * Same end-of-batch steps as flushBatch.
	 */
	@Override
	final void clearCache() {
		if (this.scaled) {
			for (int i = 0; i < this.vertexCount; i++) {
				this.vertexX[i] = this.vertexX[i] + 7 >> 4;
				this.vertexY[i] = this.vertexY[i] + 7 >> 4;
				this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
			}
			this.scaled = false;
		}
		if (this.dirty) {
			this.flushPending();
			this.dirty = false;
		}
		this.boundsComputed = false;
	}

	/**
	 * Same end-of-batch steps as flushBatch.
	 */
	@Override
	final void sortItems() {
		if (this.scaled) {
			for (int i = 0; i < this.vertexCount; i++) {
				this.vertexX[i] = this.vertexX[i] + 7 >> 4;
				this.vertexY[i] = this.vertexY[i] + 7 >> 4;
				this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
			}
			this.scaled = false;
		}
		if (this.dirty) {
			this.flushPending();
			this.dirty = false;
		}
		this.boundsComputed = false;
	}

	/**
	 * Same end-of-batch steps as flushBatch.
	 */
	@Override
	final void commitChanges() {
		if (this.scaled) {
			for (int i = 0; i < this.vertexCount; i++) {
				this.vertexX[i] = this.vertexX[i] + 7 >> 4;
				this.vertexY[i] = this.vertexY[i] + 7 >> 4;
				this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
			}
			this.scaled = false;
		}
		if (this.dirty) {
			this.flushPending();
			this.dirty = false;
		}
		this.boundsComputed = false;
	}

	/**
	 * Same end-of-batch steps as flushBatch.
	 */
	@Override
	final void invalidate() {
		if (this.scaled) {
			for (int i = 0; i < this.vertexCount; i++) {
				this.vertexX[i] = this.vertexX[i] + 7 >> 4;
				this.vertexY[i] = this.vertexY[i] + 7 >> 4;
				this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
			}
			this.scaled = false;
		}
		if (this.dirty) {
			this.flushPending();
			this.dirty = false;
		}
		this.boundsComputed = false;
	}

	/**
	 * Returns maxX, computing the bounds first if needed.
	 */
	@Override
	public final int getLevelCount() {
		if (!this.boundsComputed) {
			this.computeBounds();
		}
		return this.maxX;
	}

	@Override
	public final void setLayer(int layer) {
		// The layer can only be set when flag 0x2000 is present. Setting it resets animState, so
		// the lighting is computed again.
		if ((this.flags & 0x2000) != 8192) {
			throw new IllegalStateException();
		}
		this.frame = layer;
		this.animState = 0;
	}

	/**
	 * Like hasContent, but it also sets animTime to 0, so the next shading pass scales every
	 * lightness to 0 until animTime is set again; centerZ is not reset here.
	 */
	@Override
	final boolean isOpaque() {
		if (this.vertexGroups == null) {
			return false;
		}
		this.animTime = 0;
		this.centerX = 0;
		this.centerY = 0;
		return true;
	}

	/**
	 * Same as isOpaque.
	 */
	@Override
	final boolean isTransparent() {
		if (this.vertexGroups == null) {
			return false;
		}
		this.animTime = 0;
		this.centerX = 0;
		this.centerY = 0;
		return true;
	}

	/**
	 * Same terrain fitting as drawStretched and drawProjected, with op as the mode and param as
	 * its argument.
	 */
	@Override
	public final void drawTiled(int op, int param, TerrainHeightMap map1, TerrainHeightMap map2, int x, int y, int z) {
		if (op == 3) {
			if ((this.flags & 7) != 7) {
				throw new IllegalStateException();
			}
		} else if ((this.flags & 2) != 2) {
			throw new IllegalStateException();
		}

		if (!this.boundsComputed) {
			this.computeBounds();
		}

		int minX = x + this.minX;
		int maxX = x + this.maxX;
		int minZ = z + this.minZ;
		int maxZ = z + this.maxZ;
		// Unless op is 4, the footprint plus one tile must lie inside map1.
		if (op != 4 && (minX < 0 || (maxX + map1.tileSize >> map1.tileShift) >= map1.height || minZ < 0 || (maxZ + map1.tileSize >> map1.tileShift) >= map1.width)) {
			return;
		}

		int[][] heights = map1.heights;
		int[][] heights2 = null;
		if (map2 != null) {
			heights2 = map2.heights;
		}

		// Ops 1 to 3 return when the four corner heights already equal y; ops 4 and 5 need map2 to
		// cover the footprint.
		if (op != 4 && op != 5) {
			int startTileX = minX >> map1.tileShift;
			int endTileX = (maxX + map1.tileSize - 1) >> map1.tileShift;
			int startTileZ = minZ >> map1.tileShift;
			int endTileZ = (maxZ + map1.tileSize - 1) >> map1.tileShift;
			if (heights[startTileX][startTileZ] == y && heights[endTileX][startTileZ] == y && heights[startTileX][endTileZ] == y
				&& heights[endTileX][endTileZ] == y) {
				return;
			}
		} else if (map2 == null || minX < 0
			|| (maxX + map2.tileSize >> map2.tileShift) >= map2.height
			|| minZ < 0
			|| (maxZ + map2.tileSize >> map2.tileShift) >= map2.width) {
			return;
		}
		synchronized (this) {
			if (op == 1) {//shift every vertex by the ground height below it
				int mask = map1.tileSize - 1;
				for (int i = 0; i < this.baseVertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map1.tileShift;
					int tz = sampleZ >> map1.tileShift;
					int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
					int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
					int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
					this.vertexY[i] = this.vertexY[i] + interpolatedY - y;
				}
				// Vertices from baseVertexCount onward are checked one by one. Any vertex off the grid keeps
				// its height.
				for (int i = baseVertexCount; i < vertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map1.tileShift;
					int tz = sampleZ >> map1.tileShift;
					if (tx < 0 || tx >= heights.length - 1 || tz < 0 || tz >= heights[0].length - 1) {
						continue;
					}
					int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
					int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
					int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
					this.vertexY[i] = this.vertexY[i] + interpolatedY - y;
				}
			} else if (op == 2) {//same, fading out for vertices up to the height given by param
				int mask = map1.tileSize - 1;
				for (int i = 0; i < this.baseVertexCount; i++) {
					// Example: param 65536 and localY 32768 move a vertex half of the ground
					// offset.
					int localY = (this.vertexY[i] << 16) / this.scale;
					if (localY < param) {
						int sampleX = this.vertexX[i] + x;
						int sampleZ = this.vertexZ[i] + z;
						int fx = sampleX & mask;
						int fz = sampleZ & mask;
						int tx = sampleX >> map1.tileShift;
						int tz = sampleZ >> map1.tileShift;
						int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
						int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
						int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
						this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) * (param - localY) / param;
					} else {
						this.vertexY[i] = this.vertexY[i];
					}
				}
				for (int i = baseVertexCount; i < vertexCount; i++) {
					int localY = (this.vertexY[i] << 16) / this.scale;
					if (localY < param) {
						int sampleX = this.vertexX[i] + x;
						int sampleZ = this.vertexZ[i] + z;
						int fx = sampleX & mask;
						int fz = sampleZ & mask;
						int tx = sampleX >> map1.tileShift;
						int tz = sampleZ >> map1.tileShift;
						if (tx < 0 || tx >= map1.height - 1 || tz < 0 || tz >= map1.width - 1) {
							continue;
						}
						int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
						int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
						int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
						this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) * (param - localY) / param;
					} else {
						this.vertexY[i] = this.vertexY[i];
					}
				}
			} else if (op == 3) {//param packs four byte-sized box values
				int p0 = (param & 0xFF) * 4;
				int p1 = ((param >> 8) & 0xFF) * 4;
				int p2 = ((param >> 16) & 0xFF) << 6;
				int p3 = ((param >> 24) & 0xFF) << 6;
				if (x - (p0 >> 1) < 0
					|| x + (p0 >> 1) + map1.tileSize >= map1.height << map1.tileShift
					|| z - (p1 >> 1) < 0
					|| z + (p1 >> 1) + map1.tileSize >= map1.width << map1.tileShift) {
					return;
				}
				// orientToBox gets the two spans and the two upper-byte values.
				this.orientToBox(map1, x, y, z, p0, p1, p2, p3);
			} else if (op == 4) {//follow the second map, offset by maxY - scale
				int mask = map2.tileSize - 1;
				// Each vertex gets the same extra lift of maxY - scale.
				int deltaY = this.maxY - this.scale;
				for (int i = 0; i < this.baseVertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map2.tileShift;
					int tz = sampleZ >> map2.tileShift;
					int northBlendY = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
					int southBlendY = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
					int interpolatedY = northBlendY * (map2.tileSize - fz) + southBlendY * fz >> map2.tileShift;
					this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) + deltaY;
				}
				for (int i = baseVertexCount; i < vertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map2.tileShift;
					int tz = sampleZ >> map2.tileShift;
					if (tx < 0 || tx >= map2.height - 1 || tz < 0 || tz >= map2.width - 1) {
						continue;
					}
					int northBlendY = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
					int southBlendY = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
					int interpolatedY = northBlendY * (map2.tileSize - fz) + southBlendY * fz >> map2.tileShift;
					this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) + deltaY;
				}
			} else if (op == 5) {//stretch between the heights of both maps
				int mask = map2.tileSize - 1;
				int deltaY = this.maxY - this.scale;
				for (int i = 0; i < this.baseVertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map1.tileShift;
					int tz = sampleZ >> map1.tileShift;
					int northBlendY1 = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
					int southBlendY1 = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
					int interpolatedY1 = northBlendY1 * (map1.tileSize - fz) + southBlendY1 * fz >> map1.tileShift;
					int northBlendY2 = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
					int southBlendY2 = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
					int interpolatedY2 = northBlendY2 * (map2.tileSize - fz) + southBlendY2 * fz >> map2.tileShift;
					int inflations = interpolatedY1 - interpolatedY2 - param;
					// The height is rescaled by inflations over deltaY in 8-bit fixed point, then
					// moved by interpolatedY1 - y.
					this.vertexY[i] = ((this.vertexY[i] << 8) / deltaY * inflations >> 8) - (y - interpolatedY1);
				}
				for (int i = baseVertexCount; i < vertexCount; i++) {
					int sampleX = this.vertexX[i] + x;
					int sampleZ = this.vertexZ[i] + z;
					int fx = sampleX & mask;
					int fz = sampleZ & mask;
					int tx = sampleX >> map1.tileShift;
					int tz = sampleZ >> map1.tileShift;
					if (tx < 0 || tx >= map1.height - 1 || tx >= map2.height - 1 || tz < 0 || tz >= map1.width - 1 || tz >= map2.width - 1) {
						continue;
					}
					int northBlendY1 = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
					int southBlendY1 = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
					int interpolatedY1 = northBlendY1 * (map1.tileSize - fz) + southBlendY1 * fz >> map1.tileShift;
					int northBlendY2 = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
					int southBlendY2 = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
					int interpolatedY2 = northBlendY2 * (map2.tileSize - fz) + southBlendY2 * fz >> map2.tileShift;
					int inflations = interpolatedY1 - interpolatedY2 - param;
					this.vertexY[i] = ((this.vertexY[i] << 8) / deltaY * inflations >> 8) - (y - interpolatedY1);
				}
			}
			this.boundsComputed = false;
		}
	}

	// Fixed-point arithmetic: matrices are scaled by 1 << 14, vertices by 1 << 4 once "scaled" is set.
	// type 0 = set origin, 1 = translate, 2 = rotate, 3 = scale, 5 = alpha, 7 = colour,
	// 8 = sprite offset, 9 = sprite rotation, 10 = sprite scale
	@Override
	final void renderTexturedTriangle(int type, int[] list, int x, int y, int z, boolean isRelative, int mask, int[] matrix) {
		// Every op reads vertexGroups or faceGroups by list entry; the boolean argument is not
		// read.
		int listlength = list.length;
		if (type == 0) {
			x <<= 4;
			y <<= 4;
			z <<= 4;
			if (!scaled) {
				for (int i = 0; i < vertexCount; i++) {
					vertexX[i] <<= 4;
					vertexY[i] <<= 4;
					vertexZ[i] <<= 4;
				}
				scaled = true;
			}
			int groupno = 0;
			centerX = 0;
			centerY = 0;
			centerZ = 0;
			for (int i = 0; i < listlength; i++) {
				int group = list[i];
				if (group < vertexGroups.length) {
					int[] groups = vertexGroups[group];
					for (int vertex : groups) {
						// Mask filter used throughout: with vertexSourceMask null every vertex
						// qualifies; otherwise at least one bit must match. List entries at or past
						// the array length are skipped; negative ones throw.
						if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
							centerX += vertexX[vertex];
							centerY += vertexY[vertex];
							centerZ += vertexZ[vertex];
							groupno++;
						}
					}
				}
			}
			if (groupno > 0) {
				centerX = centerX / groupno + x;
				centerY = centerY / groupno + y;
				centerZ = centerZ / groupno + z;
				centerDirty = true;
			} else {
				centerX = x;
				centerY = y;
				centerZ = z;
			}
			return;
		}
		// Type 1 turns the offset through the matrix before scaling it into vertex units.
		if (type == 1) {
			if (matrix != null) {
				int xx = matrix[0] * x + matrix[1] * y + matrix[2] * z + 8192 >> 14;
				int yy = matrix[3] * x + matrix[4] * y + matrix[5] * z + 8192 >> 14;
				int zz = matrix[6] * x + matrix[7] * y + matrix[8] * z + 8192 >> 14;
				x = xx;
				y = yy;
				z = zz;
			}
			x <<= 4;
			y <<= 4;
			z <<= 4;
			if (!scaled) {
				for (int i = 0; i < vertexCount; i++) {
					vertexX[i] <<= 4;
					vertexY[i] <<= 4;
					vertexZ[i] <<= 4;
				}
				scaled = true;
			}
			for (int i = 0; i < listlength; i++) {
				int group = list[i];
				if (group < vertexGroups.length) {
					int[] groups = vertexGroups[group];
					for (int vertex : groups) {
						if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
							vertexX[vertex] += x;
							vertexY[vertex] += y;
							vertexZ[vertex] += z;
						}
					}
				}
			}
			return;
		}
		// Type 2 with a matrix moves the pivot into the matrix frame once, then matneg = matrix
		// times (mata times the transpose of matrix) turns the selected vertices, and rotpointx1,
		// rotpointy1 and rotpointz1 add the pivot and translations.
		if (type == 2) {
			if (matrix != null) {
				if (!scaled) {
					for (int i = 0; i < vertexCount; i++) {
						vertexX[i] <<= 4;
						vertexY[i] <<= 4;
						vertexZ[i] <<= 4;
					}
					scaled = true;
				}
				int tranX = matrix[9] << 4;
				int tranY = matrix[10] << 4;
				int tranZ = matrix[11] << 4;
				int rotpointx = matrix[12] << 4;
				int rotpointy = matrix[13] << 4;
				int rotpointz = matrix[14] << 4;
				if (centerDirty) {
					int x1 = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
					int y1= matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
					int z1 = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
					x1 += rotpointx;
					y1 += rotpointy;
					z1 += rotpointz;
					centerX = x1;
					centerY = y1;
					centerZ = z1;
					centerDirty = false;
				}
				int[] mata = new int[9];
				int coz1 = TrigTable.cosine[x];
				int soz1 = TrigTable.sine[x];
				int coz2 = TrigTable.cosine[y];
				int soz2 = TrigTable.sine[y];
				int coz3 = TrigTable.cosine[z];
				int soz3 = TrigTable.sine[z];
				int onetwo = (soz1 * coz3 + 8192) >> 14;
				int onefour = (soz1 * soz3 + 8192) >> 14;
				mata[0] = (coz2 * coz3 + soz2 * onefour + 8192) >> 14;
				mata[1] = (-coz2 * soz3 + soz2 * onetwo + 8192) >> 14;
				mata[2] = (soz2 * coz1 + 8192) >> 14;
				mata[3] = (coz1 * soz3 + 8192) >> 14;
				mata[4] = (coz1 * coz3 + 8192) >> 14;
				mata[5] = -soz1;
				mata[6] = (-soz2 * coz3 + coz2 * onefour + 8192) >> 14;
				mata[7] = (soz2 * soz3 + coz2 * onetwo + 8192) >> 14;
				mata[8] = (coz2 * coz1 + 8192) >> 14;
				int transx = (mata[0] * -centerX + mata[1] * -centerY + mata[2] * -centerZ + 8192) >> 14;
				int transy = (mata[3] * -centerX + mata[4] * -centerY + mata[5] * -centerZ + 8192) >> 14;
				int transz = (mata[6] * -centerX + mata[7] * -centerY + mata[8] * -centerZ + 8192) >> 14;
				transx += centerX;
				transy += centerY;
				transz += centerZ;
				int[] matj = new int[9];
				for (int l = 0; l < 3; l++) {
					for (int i1 = 0; i1 < 3; i1++) {
						int matjval = 0;
						for (int j1 = 0; j1 < 3; j1++)
							matjval += mata[l * 3 + j1] * matrix[i1 * 3 + j1];

						matj[l * 3 + i1] = matjval + 8192 >> 14;
					}

				}

				int rotpointx2 = mata[0] * rotpointx + mata[1] * rotpointy + mata[2] * rotpointz + 8192 >> 14;
				int rotpointy2 = mata[3] * rotpointx + mata[4] * rotpointy + mata[5] * rotpointz + 8192 >> 14;
				int rotpointz2 = mata[6] * rotpointx + mata[7] * rotpointy + mata[8] * rotpointz + 8192 >> 14;
				rotpointx2 += transx;
				rotpointy2 += transy;
				rotpointz2 += transz;
				int[] matneg = new int[9];
				for (int property = 0; property < 3; property++) {
					for (int i1 = 0; i1 < 3; i1++) {
						int matnegval = 0;
						for (int j1 = 0; j1 < 3; j1++)
							matnegval += matrix[property * 3 + j1] * matj[i1 + j1 * 3];

						matneg[property * 3 + i1] = matnegval + 8192 >> 14;
					}

				}

				int rotpointx1 = matrix[0] * rotpointx2 + matrix[1] * rotpointy2 + matrix[2] * rotpointz2 + 8192 >> 14;
				int rotpointy1 = matrix[3] * rotpointx2 + matrix[4] * rotpointy2 + matrix[5] * rotpointz2 + 8192 >> 14;
				int rotpointz1 = matrix[6] * rotpointx2 + matrix[7] * rotpointy2 + matrix[8] * rotpointz2 + 8192 >> 14;
				rotpointx1 += tranX;
				rotpointy1 += tranY;
				rotpointz1 += tranZ;
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < vertexGroups.length) {
						int[] grps = vertexGroups[grp];
						for (int vertex : grps) {
							if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
								int vertexx = matneg[0] * vertexX[vertex] + matneg[1] * vertexY[vertex] + matneg[2] * vertexZ[vertex] + 8192 >> 14;
								int vertexy = matneg[3] * vertexX[vertex] + matneg[4] * vertexY[vertex] + matneg[5] * vertexZ[vertex] + 8192 >> 14;
								int vertexz = matneg[6] * vertexX[vertex] + matneg[7] * vertexY[vertex] + matneg[8] * vertexZ[vertex] + 8192 >> 14;
								vertexx += rotpointx1;
								vertexy += rotpointy1;
								vertexz += rotpointz1;
								vertexX[vertex] = vertexx;
								vertexY[vertex] = vertexy;
								vertexZ[vertex] = vertexz;
							}
						}

					}
				}

				return;
			}

			// Without a matrix, rotation about the pivot runs around Z, then X, then Y.
			for (int i1 = 0; i1 < listlength; i1++) {
				int grp = list[i1];
				if (grp < vertexGroups.length) {
					int[] grps = vertexGroups[grp];
					for (int vertex : grps) {
						if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
							vertexX[vertex] -= centerX;
							vertexY[vertex] -= centerY;
							vertexZ[vertex] -= centerZ;
							if (z != 0) {
								int sin = TrigTable.sine[z];
								int cos = TrigTable.cosine[z];
								int xz = vertexY[vertex] * sin + vertexX[vertex] * cos + 16383 >> 14;
								vertexY[vertex] = vertexY[vertex] * cos - vertexX[vertex] * sin + 16383 >> 14;
								vertexX[vertex] = xz;
							}
							if (x != 0) {
								int sin = TrigTable.sine[x];
								int cos = TrigTable.cosine[x];
								int xz = vertexY[vertex] * cos - vertexZ[vertex] * sin + 16383 >> 14;
								vertexZ[vertex] = vertexY[vertex] * sin + vertexZ[vertex] * cos + 16383 >> 14;
								vertexY[vertex] = xz;
							}
							if (y != 0) {
								int sin = TrigTable.sine[y];
								int cos = TrigTable.cosine[y];
								int xz = vertexZ[vertex] * sin + vertexX[vertex] * cos + 16383 >> 14;
								vertexZ[vertex] = vertexZ[vertex] * cos - vertexX[vertex] * sin + 16383 >> 14;
								vertexX[vertex] = xz;
							}
							vertexX[vertex] += centerX;
							vertexY[vertex] += centerY;
							vertexZ[vertex] += centerZ;
						}
					}
				}
			}
			return;
		}
		// Type 3 scales about the pivot: with a matrix the factor is x << 8 in 14-bit fixed point,
		// without one it is x in 128ths.
		if (type == 3) {
			if (matrix != null) {
				if (!scaled) {
					for (int i1 = 0; i1 < vertexCount; i1++) {
						vertexX[i1] <<= 4;
						vertexY[i1] <<= 4;
						vertexZ[i1] <<= 4;
					}
					scaled = true;
				}
				int offsetx = matrix[9] << 4;
				int offsety = matrix[10] << 4;
				int offsetz = matrix[11] << 4;
				int px = matrix[12] << 4;
				int py = matrix[13] << 4;
				int pz = matrix[14] << 4;
				if (centerDirty) {
					int i2 = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
					int j2 = matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
					int k1 = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
					i2 += px;
					j2 += py;
					k1 += pz;
					centerX = i2;
					centerY = j2;
					centerZ = k1;
					centerDirty = false;
				}
				int xx = x << 15 >> 7;
				int yy = y << 15 >> 7;
				int zz = z << 15 >> 7;
				int ox1 = xx * -centerX + 8192 >> 14;
				int oy1 = yy * -centerY + 8192 >> 14;
				int oz1 = zz * -centerZ + 8192 >> 14;
				ox1 += centerX;
				oy1 += centerY;
				oz1 += centerZ;
				int[] oi = new int[9];
				oi[0] = xx * matrix[0] + 8192 >> 14;
				oi[1] = xx * matrix[3] + 8192 >> 14;
				oi[2] = xx * matrix[6] + 8192 >> 14;
				oi[3] = yy * matrix[1] + 8192 >> 14;
				oi[4] = yy * matrix[4] + 8192 >> 14;
				oi[5] = yy * matrix[7] + 8192 >> 14;
				oi[6] = zz * matrix[2] + 8192 >> 14;
				oi[7] = zz * matrix[5] + 8192 >> 14;
				oi[8] = zz * matrix[8] + 8192 >> 14;
				int ox2 = xx * px + 8192 >> 14;
				int oy2 = yy * py + 8192 >> 14;
				int oz2 = zz * pz + 8192 >> 14;
				ox2 += ox1;
				oy2 += oy1;
				oz2 += oz1;
				int[] mat2 = new int[9];
				for (int b = 0; b < 3; b++) {
					for (int c = 0; c < 3; c++) {
						int t = 0;
						for (int d = 0; d < 3; d++) {
							t += matrix[b * 3 + d] * oi[c + d * 3];
						}
						mat2[b * 3 + c] = t + 8192 >> 14;
					}
				}
				int ox3 = matrix[0] * ox2 + matrix[1] * oy2 + matrix[2] * oz2 + 8192 >> 14;
				int oy3 = matrix[3] * ox2 + matrix[4] * oy2 + matrix[5] * oz2 + 8192 >> 14;
				int oz3 = matrix[6] * ox2 + matrix[7] * oy2 + matrix[8] * oz2 + 8192 >> 14;
				ox3 += offsetx;
				oy3 += offsety;
				oz3 += offsetz;
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < vertexGroups.length) {
						int[] grps = vertexGroups[grp];
						for (int k : grps) {
							if (vertexSourceMask == null || (mask & vertexSourceMask[k]) != 0) {
								int uo1 = mat2[0] * vertexX[k] + mat2[1] * vertexY[k] + mat2[2] * vertexZ[k] + 8192 >> 14;
								int vo1 = mat2[3] * vertexX[k] + mat2[4] * vertexY[k] + mat2[5] * vertexZ[k] + 8192 >> 14;
								int wo1 = mat2[6] * vertexX[k] + mat2[7] * vertexY[k] + mat2[8] * vertexZ[k] + 8192 >> 14;
								uo1 += ox3;
								vo1 += oy3;
								wo1 += oz3;
								vertexX[k] = uo1;
								vertexY[k] = vo1;
								vertexZ[k] = wo1;
							}
						}
					}
				}
				return;
			}
			for (int i1 = 0; i1 < listlength; i1++) {
				int grp = list[i1];
				if (grp < vertexGroups.length) {
					int[] grps = vertexGroups[grp];
					for (int k : grps) {
						if (vertexSourceMask == null || (mask & vertexSourceMask[k]) != 0) {
							vertexX[k] -= centerX;
							vertexY[k] -= centerY;
							vertexZ[k] -= centerZ;
							vertexX[k] = vertexX[k] * x / 128;
							vertexY[k] = vertexY[k] * y / 128;
							vertexZ[k] = vertexZ[k] * z / 128;
							vertexX[k] += centerX;
							vertexY[k] += centerY;
							vertexZ[k] += centerZ;
						}
					}
				}
			}
		} else if (type == 5) {
			// Types 5 and 7 edit the faces of the listed face groups that pass the faceGroup mask,
			// then refresh the anchor keys.
			if (faceGroups != null && faceAlpha2 != null) {
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < faceGroups.length) {
						int[] grps = faceGroups[grp];
						for (int a : grps) {
							if (faceGroup == null || (mask & faceGroup[a]) != 0) {
								int alpha2 = (faceAlpha2[a] & 0xFF) + x * 8;
								if (alpha2 < 0) {
									alpha2 = 0;
								} else if (alpha2 > 255) {
									alpha2 = 255;
								}

								faceAlpha2[a] = (byte) alpha2;
							}
						}
					}
				}

				if (anchorPoints != null) {
					for (int i1 = 0; i1 < anchorCount; i1++) {
						VertexRef ar = anchorPoints[i1];
						Transform2 ma = anchorSprites[i1];
						ma.key = (ma.key & 0xffffff) | ((255 - (faceAlpha2[ar.face] & 0xFF)) << 24);
					}
				}
			}
		} else if (type == 7) {
			// Type 7 sets dirty per group so the next flush re-shades the new colours.
			if (faceGroups != null) {
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < faceGroups.length) {
						int[] grps = faceGroups[grp];
						for (int a : grps) {
							if (faceGroup == null || (mask & faceGroup[a]) != 0) {
								int color = faceColor[a] & 0xFFFF;
								int h1 = color >> 10 & 0x3f;
								int s = color >> 7 & 7;
								int l = color & 0x7f;
								h1 = h1 + x & 0x3f;
								s += y;
								if (s < 0) {
									s = 0;
								} else if (s > 7) {
									s = 7;
								}

								l += z;
								if (l < 0) {
									l = 0;
								} else if (l > 127) {
									l = 127;
								}

								faceColor[a] = (short) (h1 << 10 | s << 7 | l);
							}
						}

						dirty = true;
					}
				}

				if (anchorPoints != null) {
					for (int i1 = 0; i1 < anchorCount; i1++) {
						VertexRef ar = anchorPoints[i1];
						Transform2 ma = anchorSprites[i1];
						int color = MapObjectDef.packHsl(faceColor[ar.face] & 0xFFFF, 0);
						ma.key = (ma.key & 0xff000000) | (ScriptHandlers.hslToRgb[color & 0xFFFF] & 0xffffff);
					}
				}

			}
		} else if (type == 8) {
			// Types 8, 10 and 9 edit the sprites listed for each group.
			if (animFrames != null) {
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < animFrames.length) {
						int[] grps = animFrames[grp];
						for (int cf : grps) {
							Transform2 ma = anchorSprites[cf];
							ma.offsetX += x;
							ma.offsetY += y;
						}
					}
				}
			}
		} else if (type == 10) {
			if (animFrames != null) {
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < animFrames.length) {
						int[] grps = animFrames[grp];
						for (int cf : grps) {
							Transform2 ma = anchorSprites[cf];
							ma.scaleX = ma.scaleX * x / 128F;
							ma.scaleY = ma.scaleY * y / 128F;
						}
					}
				}
			}
		} else if (type == 9) {
			if (animFrames != null) {
				for (int i1 = 0; i1 < listlength; i1++) {
					int grp = list[i1];
					if (grp < animFrames.length) {
						int[] grps = animFrames[grp];
						for (int cf : grps) {
							Transform2 ma = anchorSprites[cf];
							ma.rotation = ma.rotation + x & 0x3fff;
						}
					}
				}
			}
		}
	}

	// Applies one animation transform of the given type to the selected vertex, face or sprite groups
	@Override
	final void applyPatch(int type, int[] groups, int x, int y, int z, boolean flag, int mask, int[] matrix) {
		int groupCount = groups.length;
		// Type 0 switches to scaled units, then stores the mean of the masked group vertices plus
		// the offset as the pivot.
		if (type == 0) {
			x <<= 4;
			y <<= 4;
			z <<= 4;
			// Vertex coordinates carry 4 extra bits of precision while animated
			if (!scaled) {
				for (int vertex = 0; vertex < vertexCount; vertex++) {
					vertexX[vertex] <<= 4;
					vertexY[vertex] <<= 4;
					vertexZ[vertex] <<= 4;
				}
				scaled = true;
			}
			int count = 0;
			centerX = 0;
			centerY = 0;
			centerZ = 0;
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < vertexGroups.length) {
					int[] vertices = vertexGroups[group];
					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						// vertexSourceMask, when present, holds per-vertex bits tested against mask;
						// when null, every vertex of the group is used.
						if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
							centerX += vertexX[vertex];
							centerY += vertexY[vertex];
							centerZ += vertexZ[vertex];
							count++;
						}
					}
				}
			}
			if (count > 0) {
				centerX = centerX / count + x;
				centerY = centerY / count + y;
				centerZ = centerZ / count + z;
				centerDirty = true;
			} else {
				centerX = x;
				centerY = y;
				centerZ = z;
			}
		} else if (type == 1) {
			// With a matrix, the offset is turned through its 3x3 part before it is scaled.
			if (matrix != null) {
				int rotatedX = (x * matrix[0] + y * matrix[1] + z * matrix[2] + 8192 >> 14);
				int rotatedY = (x * matrix[3] + y * matrix[4] + z * matrix[5] + 8192 >> 14);
				int rotatedZ = (x * matrix[6] + y * matrix[7] + z * matrix[8] + 8192 >> 14);
				x = rotatedX;
				y = rotatedY;
				z = rotatedZ;
			}
			x <<= 4;
			y <<= 4;
			z <<= 4;
			if (!scaled) {
				for (int vertex = 0; vertex < vertexCount; vertex++) {
					vertexX[vertex] <<= 4;
					vertexY[vertex] <<= 4;
					vertexZ[vertex] <<= 4;
				}
				scaled = true;
			}
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < vertexGroups.length) {
					int[] vertices = vertexGroups[group];
					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (vertexSourceMask == null || (mask & vertexSourceMask[vertex]) != 0) {
							vertexX[vertex] += x;
							vertexY[vertex] += y;
							vertexZ[vertex] += z;
						}
					}
				}
			}
		} else if (type == 2) {
			// With a matrix, rotation and pivot work as in applyMasked type 2.
			if (matrix != null) {
				if (!scaled) {
					for (int vertex = 0; vertex < vertexCount; vertex++) {
						vertexX[vertex] <<= 4;
						vertexY[vertex] <<= 4;
						vertexZ[vertex] <<= 4;
					}
					scaled = true;
				}
				int translateX = matrix[9] << 4;
				int translateY = matrix[10] << 4;
				int translateZ = matrix[11] << 4;
				int pivotX = matrix[12] << 4;
				int pivotY = matrix[13] << 4;
				int pivotZ = matrix[14] << 4;
				if (centerDirty) {
					int newX = (centerX * matrix[0] + centerY * matrix[3] + centerZ * matrix[6] + 8192 >> 14);
					int newY = (centerX * matrix[1] + centerY * matrix[4] + centerZ * matrix[7] + 8192 >> 14);
					int newZ = (centerX * matrix[2] + centerY * matrix[5] + centerZ * matrix[8] + 8192 >> 14);
					newX += pivotX;
					newY += pivotY;
					newZ += pivotZ;
					centerX = newX;
					centerY = newY;
					centerZ = newZ;
					centerDirty = false;
				}
				int[] rotation = new int[9];
				int cosX = TrigTable.cosine[x];
				int sinX = TrigTable.sine[x];
				int cosY = TrigTable.cosine[y];
				int sinY = TrigTable.sine[y];
				int cosZ = TrigTable.cosine[z];
				int sinZ = TrigTable.sine[z];
				int sinXcosZ = sinX * cosZ + 8192 >> 14;
				int sinXsinZ = sinX * sinZ + 8192 >> 14;
				rotation[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
				rotation[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
				rotation[2] = sinY * cosX + 8192 >> 14;
				rotation[3] = cosX * sinZ + 8192 >> 14;
				rotation[4] = cosX * cosZ + 8192 >> 14;
				rotation[5] = -sinX;
				rotation[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
				rotation[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
				rotation[8] = cosY * cosX + 8192 >> 14;
				int originX = (rotation[0] * -centerX + rotation[1] * -centerY
						+ rotation[2] * -centerZ + 8192) >> 14;
				int originY = (rotation[3] * -centerX + rotation[4] * -centerY
						+ rotation[5] * -centerZ + 8192) >> 14;
				int originZ = (rotation[6] * -centerX + rotation[7] * -centerY
						+ rotation[8] * -centerZ + 8192) >> 14;
				originX += centerX;
				originY += centerY;
				originZ += centerZ;
				int[] combined = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (rotation[row * 3 + k]
									* matrix[col * 3 + k]);
						}
						combined[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int offsetX = (rotation[0] * pivotX + rotation[1] * pivotY
						+ rotation[2] * pivotZ + 8192) >> 14;
				int offsetY = (rotation[3] * pivotX + rotation[4] * pivotY
						+ rotation[5] * pivotZ + 8192) >> 14;
				int offsetZ = (rotation[6] * pivotX + rotation[7] * pivotY
						+ rotation[8] * pivotZ + 8192) >> 14;
				offsetX += originX;
				offsetY += originY;
				offsetZ += originZ;
				int[] transform = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (matrix[row * 3 + k]
									* combined[col + k * 3]);
						}
						transform[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int finalX = (matrix[0] * offsetX + matrix[1] * offsetY
						+ matrix[2] * offsetZ + 8192) >> 14;
				int finalY = (matrix[3] * offsetX + matrix[4] * offsetY
						+ matrix[5] * offsetZ + 8192) >> 14;
				int finalZ = (matrix[6] * offsetX + matrix[7] * offsetY
						+ matrix[8] * offsetZ + 8192) >> 14;
				finalX += translateX;
				finalY += translateY;
				finalZ += translateZ;
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (vertexSourceMask == null
									|| (vertexSourceMask[vertex] & mask) != 0) {
								int newX = (transform[0] * vertexX[vertex]
										+ transform[1] * vertexY[vertex]
										+ transform[2] * vertexZ[vertex] + 8192) >> 14;
								int newY = (transform[3] * vertexX[vertex]
										+ transform[4] * vertexY[vertex]
										+ transform[5] * vertexZ[vertex] + 8192) >> 14;
								int newZ = (transform[6] * vertexX[vertex]
										+ transform[7] * vertexY[vertex]
										+ transform[8] * vertexZ[vertex] + 8192) >> 14;
								newX += finalX;
								newY += finalY;
								newZ += finalZ;
								vertexX[vertex] = newX;
								vertexY[vertex] = newY;
								vertexZ[vertex] = newZ;
							}
						}
					}
				}
			} else {
				// Without a matrix, rotation about the pivot runs around Z, then X, then Y with
				// rounding.
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (vertexSourceMask == null
									|| (vertexSourceMask[vertex] & mask) != 0) {
								vertexX[vertex] -= centerX;
								vertexY[vertex] -= centerY;
								vertexZ[vertex] -= centerZ;
								if (z != 0) {
									int sin = TrigTable.sine[z];
									int cos = TrigTable.cosine[z];
									int newX = (vertexY[vertex] * sin
											+ vertexX[vertex] * cos + 16383) >> 14;
									vertexY[vertex] = (vertexY[vertex] * cos
											- vertexX[vertex] * sin
											+ 16383) >> 14;
									vertexX[vertex] = newX;
								}
								if (x != 0) {
									int sin = TrigTable.sine[x];
									int cos = TrigTable.cosine[x];
									int newY = (vertexY[vertex] * cos
											- vertexZ[vertex] * sin
											+ 16383) >> 14;
									vertexZ[vertex] = (vertexY[vertex] * sin
											+ vertexZ[vertex] * cos
											+ 16383) >> 14;
									vertexY[vertex] = newY;
								}
								if (y != 0) {
									int sin = TrigTable.sine[y];
									int cos = TrigTable.cosine[y];
									int newX = (vertexZ[vertex] * sin
											+ vertexX[vertex] * cos
											+ 16383) >> 14;
									vertexZ[vertex] = (vertexZ[vertex] * cos
											- vertexX[vertex] * sin
											+ 16383) >> 14;
									vertexX[vertex] = newX;
								}
								vertexX[vertex] += centerX;
								vertexY[vertex] += centerY;
								vertexZ[vertex] += centerZ;
							}
						}
					}
				}
			}
		} else if (type == 3) {
			// Type 3 scales about the pivot, as applyMasked type 3 does.
			if (matrix != null) {
				if (!scaled) {
					for (int vertex = 0; vertex < vertexCount; vertex++) {
						vertexX[vertex] <<= 4;
						vertexY[vertex] <<= 4;
						vertexZ[vertex] <<= 4;
					}
					scaled = true;
				}
				int translateX = matrix[9] << 4;
				int translateY = matrix[10] << 4;
				int translateZ = matrix[11] << 4;
				int pivotX = matrix[12] << 4;
				int pivotY = matrix[13] << 4;
				int pivotZ = matrix[14] << 4;
				if (centerDirty) {
					int newX = (centerX * matrix[0] + centerY * matrix[3] + centerZ * matrix[6] + 8192 >> 14);
					int newY = (centerX * matrix[1] + centerY * matrix[4] + centerZ * matrix[7] + 8192 >> 14);
					int newZ = (centerX * matrix[2] + centerY * matrix[5] + centerZ * matrix[8] + 8192 >> 14);
					newX += pivotX;
					newY += pivotY;
					newZ += pivotZ;
					centerX = newX;
					centerY = newY;
					centerZ = newZ;
					centerDirty = false;
				}
				int scaleX = x << 15 >> 7;
				int scaleY = y << 15 >> 7;
				int scaleZ = z << 15 >> 7;
				int originX = scaleX * -centerX + 8192 >> 14;
				int originY = scaleY * -centerY + 8192 >> 14;
				int originZ = scaleZ * -centerZ + 8192 >> 14;
				originX += centerX;
				originY += centerY;
				originZ += centerZ;
				int[] scaling = new int[9];
				scaling[0] = scaleX * matrix[0] + 8192 >> 14;
				scaling[1] = scaleX * matrix[3] + 8192 >> 14;
				scaling[2] = scaleX * matrix[6] + 8192 >> 14;
				scaling[3] = scaleY * matrix[1] + 8192 >> 14;
				scaling[4] = scaleY * matrix[4] + 8192 >> 14;
				scaling[5] = scaleY * matrix[7] + 8192 >> 14;
				scaling[6] = scaleZ * matrix[2] + 8192 >> 14;
				scaling[7] = scaleZ * matrix[5] + 8192 >> 14;
				scaling[8] = scaleZ * matrix[8] + 8192 >> 14;
				int offsetX = scaleX * pivotX + 8192 >> 14;
				int offsetY = scaleY * pivotY + 8192 >> 14;
				int offsetZ = scaleZ * pivotZ + 8192 >> 14;
				offsetX += originX;
				offsetY += originY;
				offsetZ += originZ;
				int[] transform = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (matrix[row * 3 + k]
									* scaling[col + k * 3]);
						}
						transform[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int finalX = (matrix[0] * offsetX + matrix[1] * offsetY
						+ matrix[2] * offsetZ + 8192) >> 14;
				int finalY = (matrix[3] * offsetX + matrix[4] * offsetY
						+ matrix[5] * offsetZ + 8192) >> 14;
				int finalZ = (matrix[6] * offsetX + matrix[7] * offsetY
						+ matrix[8] * offsetZ + 8192) >> 14;
				finalX += translateX;
				finalY += translateY;
				finalZ += translateZ;
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (vertexSourceMask == null
									|| (vertexSourceMask[vertex] & mask) != 0) {
								int newX = (transform[0] * vertexX[vertex]
										+ transform[1] * vertexY[vertex]
										+ transform[2] * vertexZ[vertex] + 8192) >> 14;
								int newY = (transform[3] * vertexX[vertex]
										+ transform[4] * vertexY[vertex]
										+ transform[5] * vertexZ[vertex] + 8192) >> 14;
								int newZ = (transform[6] * vertexX[vertex]
										+ transform[7] * vertexY[vertex]
										+ transform[8] * vertexZ[vertex] + 8192) >> 14;
								newX += finalX;
								newY += finalY;
								newZ += finalZ;
								vertexX[vertex] = newX;
								vertexY[vertex] = newY;
								vertexZ[vertex] = newZ;
							}
						}
					}
				}
			} else {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (vertexSourceMask == null
									|| (vertexSourceMask[vertex] & mask) != 0) {
								vertexX[vertex] -= centerX;
								vertexY[vertex] -= centerY;
								vertexZ[vertex] -= centerZ;
								vertexX[vertex] = (vertexX[vertex] * x
										/ 128);
								vertexY[vertex] = (vertexY[vertex] * y
										/ 128);
								vertexZ[vertex] = (vertexZ[vertex] * z
										/ 128);
								vertexX[vertex] += centerX;
								vertexY[vertex] += centerY;
								vertexZ[vertex] += centerZ;
							}
						}
					}
				}
			}
		} else if (type == 5) {
			// Type 5 clamps each selected face's transparency after adding x * 8, then refreshes
			// the anchor alphas.
			if (faceGroups != null && faceAlpha2 != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < faceGroups.length) {
						int[] faces = faceGroups[group];
						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (faceGroup == null
									|| (faceGroup[face] & mask) != 0) {
								int alpha = (faceAlpha2[face] & 0xff)
										+ x * 8;
								if (alpha < 0) {
									alpha = 0;
								} else if (alpha > 255) {
									alpha = 255;
								}
								faceAlpha2[face] = (byte) alpha;
							}
						}
					}
				}
				if (anchorPoints != null) {
					for (int i = 0; i < anchorCount; i++) {
						VertexRef anchor = anchorPoints[i];
						Transform2 sprite = anchorSprites[i];
						sprite.key = (sprite.key & 16777215
								| ((255 - (faceAlpha2[anchor.face] & 0xff)) << 24));
					}
				}
			}
		} else if (type == 7) {
			// Type 7 shifts hue, saturation and lightness of the selected faces and marks dirty.
			if (faceGroups != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < faceGroups.length) {
						int[] faces = faceGroups[group];
						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (faceGroup == null
									|| (faceGroup[face] & mask) != 0) {
								int color = faceColor[face] & 0xffff;
								int hue = color >> 10 & 0x3f;
								int saturation = color >> 7 & 0x7;
								int lightness = color & 0x7f;
								hue = hue + x & 0x3f;
								saturation += y;
								if (saturation < 0) {
									saturation = 0;
								} else if (saturation > 7) {
									saturation = 7;
								}
								lightness += z;
								if (lightness < 0) {
									lightness = 0;
								} else if (lightness > 127) {
									lightness = 127;
								}
								faceColor[face] = (short) (hue << 10
										| saturation << 7 | lightness);
							}
						}
						dirty = true;
					}
				}
				if (anchorPoints != null) {
					for (int i = 0; i < anchorCount; i++) {
						VertexRef anchor = anchorPoints[i];
						Transform2 sprite = anchorSprites[i];
						sprite.key = (sprite.key & ~0xffffff
								| (ScriptHandlers.hslToRgb[MapObjectDef.packHsl(
										(faceColor[anchor.face] & 0xffff), 0) & 0xffff] & 0xffffff));
					}
				}
			}
		} else if (type == 8) {
			// Types 8, 10 and 9 edit the sprites listed for each group.
			if (animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < animFrames.length) {
						int[] sprites = animFrames[group];
						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = (anchorSprites[sprites[j]]);
							sprite.offsetX += x;
							sprite.offsetY += y;
						}
					}
				}
			}
		} else if (type == 10) {
			if (animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < animFrames.length) {
						int[] sprites = animFrames[group];
						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = (anchorSprites[sprites[j]]);
							sprite.scaleX = sprite.scaleX * x / 128.0F;
							sprite.scaleY = sprite.scaleY * y / 128.0F;
						}
					}
				}
			}
		} else if (type == 9 && animFrames != null) {
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < animFrames.length) {
					int[] sprites = animFrames[group];
					for (int j = 0; j < sprites.length; j++) {
						Transform2 sprite = (anchorSprites[sprites[j]]);
						sprite.rotation = sprite.rotation + x & 0x3fff;
					}
				}
			}
		}
	}

	/**
	 * Chooses the order in which faces are drawn. Anchored faces first record their slot in
	 * anchorIndex. Visible or anchored models either draw plain opaque faces first and the rest
	 * afterwards, by priority when priorities exist, or follow origIndices; plain models draw
	 * faces in index order.
	 */
	final void drawFaces(boolean first, boolean second, boolean third, boolean fourth, boolean fifth) {
		// The slot lets hasLabel and drawFace find each face's anchor during this draw.
		if (anchorPoints != null) {
			for (int i = 0; i < anchorCount; i++) {
				VertexRef anchor = anchorPoints[i];
				anchorIndex[anchor.face] = i;
			}
		}
		if (visible || anchorPoints != null) {
			// The two-pass order is used when flag 256 is set or no sorted order was kept.
			if ((flags & 0x100) != 0 || origIndices == null) {
				// Translucent or labelled faces are drawn after the rest, by priority when one is set
				for (int i = 0; i < faceCount; i++) {
					if (!hasFaceAlpha(i) && !hasLabel(i)) {
						drawFace(first, second, third, i, fourth,
								fifth);
					}
				}
				if (data == null) {
					for (int i = 0; i < faceCount; i++) {
						if (hasFaceAlpha(i) || hasLabel(i)) {
							drawFace(first, second, third, i, fourth,
									fifth);
						}
					}
				} else {
					// Faces with a priority outside 0..11 are not drawn in this pass.
					for (int priority = 0; priority < 12; priority++) {
						for (int face = 0; face < faceCount; face++) {
							if (data[face] == priority
									&& (hasFaceAlpha(face) || hasLabel(face))) {
								drawFace(first, second, third, face,
										fourth, fifth);
							}
						}
					}
				}
			} else {
				// Otherwise faces follow the order sorted in the constructor.
				for (int i = 0; i < faceCount; i++) {
					drawFace(first, second, third, origIndices[i],
							fourth, fifth);
				}
			}
		} else {
			for (int i = 0; i < faceCount; i++) {
				drawFace(first, second, third, i, fourth, fifth);
			}
		}
	}

	/**
	 * Builds vertex normals only when lighting is pending (animState 0) and none exist, under the
	 * lock when several layers exist.
	 */
	private final void ensureLoaded() {
		if (animState == 0 && bones == null) {
			if (engine.layerCount > 1) {
				synchronized (this) {
					computeVertexNormals();
				}
			} else {
				computeVertexNormals();
			}
		}
	}

	@Override
	public final InterpreterOps mergeState(InterpreterOps other) {
		return null;
	}

	/**
	 * Returns animTime.
	 */
	@Override
	public final int getBrightness() {
		return animTime;
	}

	/**
	 * Same as setLayer: sets the light divisor and forces full relighting; it needs bit 8192.
	 */
	@Override
	public final void setGroup(int i) {
		if ((flags & 0x2000) != 8192) {
			throw new IllegalStateException();
		}
		frame = i;
		animState = 0;
	}

	/**
	 * Returns boundRadius, computing the bounds first if needed.
	 */
	@Override
	public final int getBufferSize() {
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	/**
	 * Returns boundRadius, computing the bounds first if needed.
	 */
	@Override
	public final int getMaxLevel() {
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	/**
	 * Returns boundRadius, computing the bounds first if needed.
	 */
	@Override
	public final int getStride() {
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	/**
	 * Returns minX, computing the bounds first if needed.
	 */
	@Override
	public final int getOffsetX() {
		if (!boundsComputed) {
			computeBounds();
		}
		return minX;
	}

	/**
	 * Same turn about Y as setClip.
	 */
	@Override
	public final void setFog(int value) {
		if ((flags & 0xd) != 13)
			throw new IllegalStateException();
		if (bones != null) {
			// These three values go to the dedicated rotate methods. Any other value must be a
			// valid index into TrigTable.sine and TrigTable.cosine.
			if (value == 4096)
				rotateQuarterTurn();
			else if (value == 8192)
				rotateHalfTurn();
			else if (value == 12288)
				rotateCounterClockwise();
			else {
				int sin = TrigTable.sine[value];
				int cos = TrigTable.cosine[value];
				synchronized(this) {
					// Only the first baseVertexCount vertices have bones entries. The rest are
					// rotated in the later loop.
					for (int index = 0; index < baseVertexCount; index++) {
						int tempX = vertexZ[index] * sin + vertexX[index] * cos >> 14;
						vertexZ[index] = vertexZ[index] * cos - vertexX[index] * sin >> 14;
						vertexX[index] = tempX;
						if (bones[index] != null) {
							int tempY = bones[index].z * sin + bones[index].x * cos >> 14;
							bones[index].z = bones[index].z * cos - bones[index].x * sin >> 14;
							bones[index].x = tempY;
						}
					}
					if (chunks != null) {
						for (int index = 0; index < faceCount; index++) {
							if (chunks[index] != null) {
								int tempX = chunks[index].z * sin + chunks[index].x * cos >> 14;
								chunks[index].z = chunks[index].z * cos - chunks[index].x * sin >> 14;
								chunks[index].x = tempX;
							}
						}
					}
					for (int index = baseVertexCount; index < vertexCount; index++) {
						int temp = vertexZ[index] * sin + vertexX[index] * cos >> 14;
						vertexZ[index] = vertexZ[index] * cos - vertexX[index] * sin >> 14;
						vertexX[index] = temp;
					}
					animState = 0;
					boundsComputed = false;
				}
			}
		} else
			setStretch(value);
	}

	/**
	 * Same colour blend as fillRect.
	 */
	@Override
	public final void setViewport(int targetHue, int targetSat, int targetLight, int rate) {
		if ((flags & 0x80000) != 524288)
			throw new IllegalStateException();
		for (int index = 0; index < faceCount; index++) {
			int packed = faceColor[index] & 0xffff;
			int hue = packed >> 10 & 0x3f;
			int sat = packed >> 7 & 0x7;
			int light = packed & 0x7f;
			if (targetHue != -1) {
				hue += (targetHue - hue) * rate >> 7;
			}
			if (targetSat != -1) {
				sat += (targetSat - sat) * rate >> 7;
			}
			if (targetLight != -1) {
				light += (targetLight - light) * rate >> 7;
			}
			faceColor[index] = (short) (hue << 10 | sat << 7 | light);
		}
		if (anchorPoints != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef vertex = anchorPoints[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = sprite.key & ~0xffffff | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[vertex.face] & 0xffff, 0) & 0xffff] & 0xffffff;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Same colour blend as fillRect.
	 */
	@Override
	public final void setMargin(int targetHue, int targetSat, int targetLight, int rate) {
		if ((flags & 0x80000) != 524288)
			throw new IllegalStateException();
		for (int index = 0; index < faceCount; index++) {
			int packed = faceColor[index] & 0xffff;
			int hue = packed >> 10 & 0x3f;
			int sat = packed >> 7 & 0x7;
			int light = packed & 0x7f;
			if (targetHue != -1) {
				hue += (targetHue - hue) * rate >> 7;
			}
			if (targetSat != -1) {
				sat += (targetSat - sat) * rate >> 7;
			}
			if (targetLight != -1) {
				light += (targetLight - light) * rate >> 7;
			}
			faceColor[index] = (short) (hue << 10 | sat << 7 | light);
		}
		if (anchorPoints != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef vertex = anchorPoints[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = sprite.key & ~0xffffff | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[vertex.face] & 0xffff, 0) & 0xffff] & 0xffffff;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Same colour blend as fillRect.
	 */
	@Override
	public final void setPadding(int targetHue, int targetSat, int targetLight, int rate) {
		if ((flags & 0x80000) != 524288)
			throw new IllegalStateException();
		for (int index = 0; index < faceCount; index++) {
			int packed = faceColor[index] & 0xffff;
			int hue = packed >> 10 & 0x3f;
			int sat = packed >> 7 & 0x7;
			int light = packed & 0x7f;
			if (targetHue != -1) {
				hue += (targetHue - hue) * rate >> 7;
			}
			if (targetSat != -1) {
				sat += (targetSat - sat) * rate >> 7;
			}
			if (targetLight != -1) {
				light += (targetLight - light) * rate >> 7;
			}
			faceColor[index] = (short) (hue << 10 | sat << 7 | light);
		}
		if (anchorPoints != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef vertex = anchorPoints[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = sprite.key & ~0xffffff | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[vertex.face] & 0xffff, 0) & 0xffff] & 0xffffff;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Same as setLayer: sets the light divisor and forces full relighting.
	 */
	@Override
	public final void setDepthOffset(int value) {
		if ((flags & 0x2000) != 8192)
			throw new IllegalStateException();
		frame = value;
		animState = 0;
	}

	/**
	 * Same mirror in Z as reset.
	 */
	@Override
	public final void finish() {
		if ((flags & 0x10) != 16)
			throw new IllegalStateException();
		synchronized(this) {
			for (int index = 0; index < vertexCount; index++) {
				vertexZ[index] = -vertexZ[index];
			}
			if (bones != null) {
				for (int index = 0; index < baseVertexCount; index++) {
					if (bones[index] != null) {
						bones[index].z = -bones[index].z;
					}
				}
			}
			if (mergedVertices != null) {
				for (int index = 0; index < baseVertexCount; index++) {
					if (mergedVertices[index] != null) {
						mergedVertices[index].z = -mergedVertices[index].z;
					}
				}
			}
			if (chunks != null) {
				for (int index = 0; index < faceCount; index++) {
					if (chunks[index] != null) {
						chunks[index].z = -chunks[index].z;
					}
				}
			}
			short[] swapFaces = faceA;
			faceA = faceC;
			faceC = swapFaces;
			if (faceNormals != null) {
				for (int index = 0; index < faceCount; index++) {
					if (faceNormals[index] != null) {
						float temp = faceNormals[index][0];
						faceNormals[index][0] = faceNormals[index][2];
						faceNormals[index][2] = temp;
					}
					if (diffuseTints[index] != null) {
						float temp = diffuseTints[index][0];
						diffuseTints[index][0] = diffuseTints[index][2];
						diffuseTints[index][2] = temp;
					}
				}
			}
			boundsComputed = false;
			animState = 0;
		}
	}

	// Samples the height maps bilinearly under each vertex and shifts its height according to the mode.
	@Override
	public final void drawWarped(int mode, int limit, TerrainHeightMap heightMap, TerrainHeightMap maskMap, int offsetX, int baseHeight, int offsetZ) {

		// Mode 3 needs all three axis bits; the other modes need only Y.
		if (mode == 3) {
			if ((flags & 0x7) != 0x7)
				throw new IllegalStateException();
		} else if ((flags & 0x2) != 0x2) {
			throw new IllegalStateException();
		}
		if (!boundsComputed) {
			computeBounds();
		}
		int left = offsetX + minX;
		int right = offsetX + maxX;
		int top = offsetZ + minZ;
		int bottom = offsetZ + maxZ;
		// Unless mode is 4, the footprint plus one tile must fit inside heightMap; modes 4 and 5
		// also need maskMap to cover it.
		if ((mode == 4) || ((left >= 0) && ((right + heightMap.tileSize >> heightMap.tileShift) < heightMap.height) && (top >= 0) && ((bottom + heightMap.tileSize >> heightMap.tileShift) < heightMap.width))) {
			int heights[][] = heightMap.heights;
			int maskHeights[][] = null;
			if (maskMap != null)
				maskHeights = maskMap.heights;
			if ((mode == 4) || (mode == 5)) {
				if (maskMap == null || left < 0 || (right + maskMap.tileSize >> maskMap.tileShift) >= maskMap.height || top < 0 || (bottom + maskMap.tileSize >> maskMap.tileShift) >= maskMap.width)
					return;
			} else {
				// Modes 1 to 3 return when the four corner heights already equal baseHeight.
				int cellX0 = left >> heightMap.tileShift;
				int cellX1 = (right + (heightMap.tileSize - 1)) >> heightMap.tileShift;
				int cellZ0 = top >> heightMap.tileShift;
				int cellZ1 = (bottom + (heightMap.tileSize - 1)) >> heightMap.tileShift;
				if (heights[cellX0][cellZ0] == baseHeight && heights[cellX1][cellZ0] == baseHeight && heights[cellX0][cellZ1] == baseHeight && heights[cellX1][cellZ1] == baseHeight)
					return;
			}
			synchronized(this) {
				// Mode 1 moves each vertex by the ground height under it minus baseHeight.
				if (mode == 1) {
					int mask = heightMap.tileSize - 1;
					for (int index = 0; index < baseVertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> heightMap.tileShift;
						int cellZ = pz >> heightMap.tileShift;
						int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
						int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
						int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
						vertexY[index] = vertexY[index] + sample - baseHeight;
					}
					// Vertices past baseVertexCount are range-checked one by one. Those off the map
					// keep their height.
					for (int index = baseVertexCount; index < vertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> heightMap.tileShift;
						int cellZ = pz >> heightMap.tileShift;
						if (cellX >= 0 && cellX < heights.length - 1 && cellZ >= 0 && cellZ < heights[0].length - 1) {
							int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
							int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
							int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
							vertexY[index] = vertexY[index] + sample - baseHeight;
						}
					}
				} else if (mode == 2) {
					// Mode 2 fades the move with height: weight is Y over the minimum Y in 16.16,
					// and only vertices with weight below limit move.
					int mask = heightMap.tileSize - 1;
					for (int index = 0; index < baseVertexCount; index++) {
						int weight = (vertexY[index] << 16) / scale;
						if (weight < limit) {
							int px = vertexX[index] + offsetX;
							int pz = vertexZ[index] + offsetZ;
							int fracX = px & mask;
							int fracZ = pz & mask;
							int cellX = px >> heightMap.tileShift;
							int cellZ = pz >> heightMap.tileShift;
							int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
							int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
							int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
							vertexY[index] = vertexY[index] + ((sample - baseHeight) * (limit - weight) / limit);
						} else {
							vertexY[index] = vertexY[index];
						}
					}
					for (int index = baseVertexCount; index < vertexCount; index++) {
						int weight = (vertexY[index] << 16) / scale;
						if (weight < limit) {
							int px = vertexX[index] + offsetX;
							int pz = vertexZ[index] + offsetZ;
							int fracX = px & mask;
							int fracZ = pz & mask;
							int cellX = px >> heightMap.tileShift;
							int cellZ = pz >> heightMap.tileShift;
							if (cellX >= 0 && cellX < heightMap.height - 1 && cellZ >= 0 && cellZ < heightMap.width - 1) {
								int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
								int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
								int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
								vertexY[index] = vertexY[index] + ((sample - baseHeight) * (limit - weight) / limit);
							}
						} else {
							vertexY[index] = vertexY[index];
						}
					}
				} else if (mode == 3) {
					// Mode 3 unpacks limit into two spans in units of 4 and two values in units of
					// 64, and gives up when the span reaches outside the map.
					int spanX = (limit & 0xff) * 4;
					int spanZ = (limit >> 8 & 0xff) * 4;
					int weightX = (limit >> 16 & 0xff) << 6;
					int weightZ = (limit >> 24 & 0xff) << 6;
					if (offsetX - (spanX >> 1) < 0 || offsetX + (spanX >> 1) + heightMap.tileSize >= (heightMap.height << heightMap.tileShift) || offsetZ - (spanZ >> 1) < 0 || offsetZ + (spanZ >> 1) + heightMap.tileSize >= (heightMap.width << heightMap.tileShift)) {
						return;
					}
					orientToBox(heightMap, offsetX, baseHeight, offsetZ, spanX, spanZ, weightX, weightZ);
				} else if (mode == 4) {
					// Mode 4 follows maskMap and lifts every vertex by the model height.
					int mask = maskMap.tileSize - 1;
					int offset = maxY - scale;
					for (int index = 0; index < baseVertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> maskMap.tileShift;
						int cellZ = pz >> maskMap.tileShift;
						int hA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
						int hB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
						int sample = (hA * (maskMap.tileSize - fracZ) + hB * fracZ) >> maskMap.tileShift;
						vertexY[index] = vertexY[index] + (sample - baseHeight) + offset;
					}
					for (int index = baseVertexCount; index < vertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> maskMap.tileShift;
						int cellZ = pz >> maskMap.tileShift;
						if (cellX >= 0 && cellX < maskMap.height - 1 && cellZ >= 0 && cellZ < maskMap.width - 1) {
							int hA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
							int hB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
							int sample = (hA * (maskMap.tileSize - fracZ) + hB * fracZ) >> maskMap.tileShift;
							vertexY[index] = vertexY[index] + (sample - baseHeight) + offset;
						}
					}
				} else if (mode == 5) {
					// Mode 5 samples both maps with heightMap's cell index and maskMap's fraction
					// mask.
					int mask = maskMap.tileSize - 1;
					int offset = maxY - scale;
					for (int index = 0; index < baseVertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> heightMap.tileShift;
						int cellZ = pz >> heightMap.tileShift;
						int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
						int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
						int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
						int maskA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
						int maskB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
						// diff is the height gap less limit; each height is rescaled by diff over
						// the model height in 8-bit fixed point.
						int diff = sample - ((maskA * (maskMap.tileSize - fracZ) + maskB * fracZ) >> maskMap.tileShift) - limit;
						vertexY[index] = (((vertexY[index] << 8) / offset) * diff >> 8) - (baseHeight - sample);
					}
					for (int index = baseVertexCount; index < vertexCount; index++) {
						int px = vertexX[index] + offsetX;
						int pz = vertexZ[index] + offsetZ;
						int fracX = px & mask;
						int fracZ = pz & mask;
						int cellX = px >> heightMap.tileShift;
						int cellZ = pz >> heightMap.tileShift;
						if (cellX >= 0 && cellX < heightMap.height - 1 && cellX < maskMap.height - 1 && cellZ >= 0 && cellZ < heightMap.width - 1 && cellZ < maskMap.width - 1) {
							int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
							int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
							int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
							int maskA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
							int maskB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
							int diff = sample - ((maskA * (maskMap.tileSize - fracZ) + maskB * fracZ) >> maskMap.tileShift) - limit;
							vertexY[index] = (((vertexY[index] << 8) / offset) * diff >> 8) - (baseHeight - sample);
						}
					}
				}
				// Heights changed, so the bounds are stale.
				boundsComputed = false;
			}
		}
	}

	/**
	 * Same flag replacement as setOrder.
	 */
	@Override
	public final void setLighting(int lighting) {
		if (engine.layerCount > 1) {
			synchronized(this) {
				if ((flags & 0x10000) == 65536)
					if ((lighting & 0x10000) == 0)
						computeBounds(true);
				flags = lighting;
			}
		} else {
			if ((flags & 0x10000) == 65536)
				if ((lighting & 0x10000) == 0)
					computeBounds(true);
			flags = lighting;
		}
	}

	/**
	 * Returns maxX, computing the bounds first if needed.
	 */
	@Override
	public final int getColumnCount() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxX;
	}

	/**
	 * Returns maxY, computing the bounds first if needed.
	 */
	@Override
	public final int getRowCount() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxY;
	}

	/**
	 * Returns maxX, computing the bounds first if needed.
	 */
	@Override
	public final int getMipLevels() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxX;
	}

	/**
	 * Returns maxZ, computing the bounds first if needed.
	 */
	@Override
	public final int getMaxZ() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxZ;
	}

	/**
	 * Returns maxZ, computing the bounds first if needed.
	 */
	@Override
	public final int getSlot() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxZ;
	}

	/**
	 * Returns maxZ, computing the bounds first if needed.
	 */
	@Override
	public final int getUsage() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxZ;
	}

	/**
	 * Returns extent after making sure the bounds are computed.
	 */
	@Override
	public final int getTextureId() {
		if (!boundsComputed) {
			computeBounds();
		}
		return extent;
	}

	/**
	 * Returns animTime.
	 */
	@Override
	public final int getLineCount() {
		return animTime;
	}

	/**
	 * Returns frame, the light divisor.
	 */
	@Override
	public final int getColorIndex() {
		return frame;
	}

	/**
	 * Returns frame, the light divisor.
	 */
	@Override
	public final int getBoneCount() {
		return frame;
	}

	/**
	 * Returns animTime.
	 */
	@Override
	public final int getGroupCount() {
		return animTime;
	}

	/**
	 * Returns the minimum Y, computing the bounds first if needed.
	 */
	@Override
	public final int getRowStride() {
		if (!boundsComputed) {
			computeBounds();
		}
		return scale;
	}

	/**
	 * True when the face holds an anchor slot for the current draw; false when no layer has been
	 * bound yet.
	 */
	final boolean hasLabel(int index) {
		if (anchorIndex == null)
			return false;
		if (anchorIndex[index] == -1) {
			return false;
		}
		return true;
	}

	@Override
	public final void setRange(short oldValue, short newValue) {
		if (faceTextures != null) {
			// hasScrollingTexture is sticky here. It is set once any replacement texture scrolls and is never
			// cleared. A negative newValue skips the texture lookup.
			if (!hasScrollingTexture && newValue >= 0) {
				MaterialInfo texture = engine.owner.lookup(newValue & 0xffff, 2079617446);
				if (texture.scrollSpeedX != 0 || texture.scrollSpeedY != 0) {
					hasScrollingTexture = true;
				}
			}
			for (int index = 0; index < faceCount; index++) {
				if (faceTextures[index] == oldValue) {
					faceTextures[index] = newValue;
				}
			}
		}
	}

	/**
	 * Same material swap as setRange.
	 */
	@Override
	public final void setScroll(short oldValue, short newValue) {
		if (faceTextures != null) {
			if (!hasScrollingTexture && newValue >= 0) {
				MaterialInfo texture = engine.owner.lookup(newValue & 0xffff, 1323236979);
				if (texture.scrollSpeedX != 0 || texture.scrollSpeedY != 0) {
					hasScrollingTexture = true;
				}
			}
			for (int index = 0; index < faceCount; index++) {
				if (faceTextures[index] == oldValue) {
					faceTextures[index] = newValue;
				}
			}
		}
	}

	/**
	 * Same material swap as setRange.
	 */
	@Override
	public final void setCropXY(short oldValue, short newValue) {
		if (faceTextures != null) {
			if (!hasScrollingTexture && newValue >= 0) {
				MaterialInfo texture = engine.owner.lookup(newValue & 0xffff, 520606939);
				if (texture.scrollSpeedX != 0 || texture.scrollSpeedY != 0) {
					hasScrollingTexture = true;
				}
			}
			for (int index = 0; index < faceCount; index++) {
				if (faceTextures[index] == oldValue) {
					faceTextures[index] = newValue;
				}
			}
		}
	}

	/**
	 * Same colour swap as setUv.
	 */
	@Override
	public final void setOffsetXY(short from, short to) {
		for (int index = 0; index < faceCount; index++) {
			if (faceColor[index] == from) {
				faceColor[index] = to;
			}
		}
		if (anchorPoints != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef vertex = anchorPoints[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = sprite.key & ~0xffffff | ScriptHandlers.hslToRgb[MapObjectDef.packHsl(faceColor[vertex.face], 0) & 0xffff] & 0xffffff;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	/**
	 * Same material swap as setRange.
	 */
	@Override
	public final void setSkew(short oldValue, short newValue) {
		if (faceTextures != null) {
			if (!hasScrollingTexture && newValue >= 0) {
				MaterialInfo texture = engine.owner.lookup(newValue & 0xffff, 1021833960);
				if (texture.scrollSpeedX != 0 || texture.scrollSpeedY != 0) {
					hasScrollingTexture = true;
				}
			}
			for (int index = 0; index < faceCount; index++) {
				if (faceTextures[index] == oldValue) {
					faceTextures[index] = newValue;
				}
			}
		}
	}

	/**
	 * Same material swap as setRange.
	 */
	@Override
	public final void setZoom(short oldValue, short newValue) {
		if (faceTextures != null) {
			if (!hasScrollingTexture && newValue >= 0) {
				MaterialInfo texture = engine.owner.lookup(newValue & 0xffff, 2036101546);
				if (texture.scrollSpeedX != 0 || texture.scrollSpeedY != 0) {
					hasScrollingTexture = true;
				}
			}
			for (int index = 0; index < faceCount; index++) {
				if (faceTextures[index] == oldValue) {
					faceTextures[index] = newValue;
				}
			}
		}
	}

	/**
	 * Returns hasScrollingTexture.
	 */
	@Override
	public final boolean isPlaying() {
		return hasScrollingTexture;
	}

	/**
	 * Returns hasScrollingTexture.
	 */
	@Override
	public final boolean isEnabled() {
		return hasScrollingTexture;
	}

	/**
	 * cacheA and cacheB always belong to secondarySource. They are reloaded only when the thread maps
	 * to a different layer.
	 */
	private final void bindThread(Thread thread) {
		// copy calls this before reading either pool, so the entries always come from the calling
		// thread's layer.
		RasterLayer layer = engine.getLayer(thread);
		if (layer != secondarySource) {
			secondarySource = layer;
			cacheB = secondarySource.slots;
			cacheA = secondarySource.backSlots;
		}
	}

	@Override
	final void beginBatch() {
		// With one layer there is no locking. Otherwise this waits until ready is false, then
		// claims it. Interrupts are swallowed and the wait continues, so a waiter wakes only when
		// ready is cleared and this object is notified.
		if (engine.layerCount > 1) {
			synchronized(this) {
				while (ready)
					try {
						this.wait();
					} catch (InterruptedException _ex) {
					}
				ready = true;
			}
		}
	}
}
