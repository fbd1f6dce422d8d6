/*
 * Renders a soft shadow sprite for one object and draws it at a projected screen position.
 * setLightDirection sets the distance, on-screen size, power-of-two texture size and the pitch and
 * yaw toward a light, and drops any existing texture. ensureShadow then builds a new texture
 * through createShadow, which chooses by shadowType between a material-sampled image, a lit render
 * of a loaded model, or a lit shared mesh overlaid with a ring sprite. drawShadow projects an
 * offset from a target point and blits the cached texture centred there. The mesh and the gradient
 * and ring sprites are static, so every instance shares them until clearCache drops them.
 */
package unnamed;

public class BlobShadow {
	static int STATE_NONE = 0;
	int posY;
	static int STATE_OBJECT = 1;
	static int STATE_NPC = 2;
	static int SHADOW_SIZE = 192;
	/**
	 * When true, posX, posY and posZ are read as a direction rather than a point, both in
	 * setLightDirection and when this object is passed as the light to a render method.
	 */
	boolean directional;
	int posX;
	int rotationZ;
	int posZ;
	int rotationY;
	int modelId;
	int distance;
	/**
	 * Side length in pixels of the drawn square, set by setLightDirection and read by drawShadow.
	 */
	int projectedSize;
	int yaw;
	static SpriteRenderer shadowRing;
	/**
	 * Power-of-two side of the offscreen render for ring and model shadows, capped at
	 * MAX_TEX_SIZE.
	 */
	int texSize;
	static int MAX_TEX_SIZE = 512;
	SpriteRenderer shadowTexture;
	int rotationX;
	int pitch;
	/**
	 * 0 samples a material image, 1 renders the shared mesh with a ring, 2 renders a loaded model;
	 * any other value never produces a texture.
	 */
	int shadowType;
	static int SHADOW_SAMPLES = 24;
	static int RING_SEGMENTS = 24;
	int shadowRadius;
	static int SHADOW_TEX_SIZE = 128;
	static int SHADOW_SCALE = 13;
	static int SHADOW_MARGIN = 16;
	int shadowColour;
	static Renderer2 shadowModel;
	static SpriteRenderer shadowGradient;
	/**
	 * Passed to raster.loadPalette before each offscreen render, and its four entries go back to
	 * setBounds afterwards to restore the drawing bounds.
	 */
	static int[] viewport = new int[4];

	/**
	 * shadowRing is not nulled here, but buildGradientTextures rebuilds both sprites together
	 * whenever shadowGradient is null.
	 */
	static final void clearCache() {
		shadowModel = null;
		shadowGradient = null;
	}

	/**
	 * A false result means no texture exists yet, for example an incompatible material or a model
	 * that has not loaded, so the next call tries again.
	 */
	final boolean ensureShadow(RasterContext raster, BlobShadow light) {
		if (shadowTexture == null && !createShadow(raster, light)) {
			return false;
		}
		return true;
	}

	// Builds a sphere mesh: two pole vertices plus rings of vertices joined by faces.
	private static final void buildShadowModel(RasterContext raster) {
		// Trig values are scaled by 16384, so cosine >> 7 and sine*sine >> 21 both give a radius
		// of 128, matching the two poles at y = ±128. There are 25 rings of 23 vertices plus 2
		// poles, giving 577 vertices, within the 580 reserved. There are 24 ring joins of 46 faces
		// each, giving exactly the 1104 faces reserved.
		if (shadowModel == null) {
			Model2 model = new Model2(580, 1104, 1);
			model.addTexture((short) 0, (short) 32767, (short) 0, (short) 1024, (short) 1024, (short) 1024, (byte) 0, (byte) 0, (byte) 0);
			model.addVertex(0, 128, 0);
			model.addVertex(0, -128, 0);
			for (int ring = 0; ring <= SHADOW_SAMPLES; ring++) {
				// Ring angles only run from 0 to 8192, half of the 16384-unit turn, so depth is
				// never negative and every generated vertex has z ≤ 0.
				int angle = ring * 8192 / SHADOW_SAMPLES;
				int sinA = TrigTable.sine[angle];
				int cosA = TrigTable.cosine[angle];
				for (int segment = 1; segment < SHADOW_SAMPLES; segment++) {
					int segAngle = segment * 8192 / SHADOW_SAMPLES;
					int height = TrigTable.cosine[segAngle] >> 7;
					int depth = TrigTable.sine[segAngle] * sinA >> 21;
					model.addVertex(TrigTable.sine[segAngle] * cosA >> 21, height, -depth);
				}
				if (ring > 0) {
					// Ring r starts at vertex 2 + 23r, after the two poles; for ring 1, upper is
					// 25 and lower is 2.
					int upper = ring * (SHADOW_SAMPLES - 1) + 2;
					int lower = upper - (SHADOW_SAMPLES - 1);
					// Joins the first segment of each ring pair to pole 0 at the top. The closing
					// face below joins the last segment to pole 1 at the bottom.
					model.addFace(0, lower, upper, (byte) 0, (byte) 0, (short) 127, (byte) 0, (short) 0);
					for (int step = 1; step < SHADOW_SAMPLES - 1; step++) {
						int nextLower = lower + 1;
						int nextUpper = upper + 1;
						model.addFace(lower, nextLower, upper, (byte) 0, (byte) 0, (short) 127, (byte) 0, (short) 0);
						model.addFace(nextLower, nextUpper, upper, (byte) 0, (byte) 0, (short) 127, (byte) 0, (short) 0);
						lower = nextLower;
						upper = nextUpper;
					}
					model.addFace(upper, lower, 1, (byte) 0, (byte) 0, (short) 127, (byte) 0, (short) 0);
				}
			}
			model.vertexLimit = model.vertexCount;
			model.faceGroup = null;
			model.vertexLabel = null;
			model.facePriority = null;
			shadowModel = raster.createMeshInstance(model, 51200, 33, 64, 768);
		}
	}

	final void drawShadow(RasterContext raster, int clipX, int clipY, int clipRight, int clipBottom, int sizeHint, int variant, int targetX, int targetY, int targetZ, int alpha) {
		if (shadowTexture != null) {
			float[] screen = new float[3];
			// Horizontal offsets are scaled by 65536 and the vertical offset by 32768, then added
			// to the camera translation before projection.
			float dx = -(posX - targetX << 16);
			float dy = posY - targetY << 15;
			float dz = -(posZ - targetZ << 16);
			float[] cam = new float[3];
			raster.getViewMatrix().getTranslation(cam);
			raster.projectPoint(dx + cam[0], dy + cam[1], dz + cam[2], screen);
			// A negative depth means the point is behind the viewer, so nothing is drawn.
			if (!(screen[2] < 0.0F)) {
				// The square is centred on the projected point: size 64 at (100, 80) gives a left
				// of 68 and a top of 48. It is blitted only if it overlaps the area from 0 to
				// clipRight and clipBottom.
				int left = (int) (screen[0] - projectedSize / 2);
				int top = (int) (screen[1] - projectedSize / 2);
				if (top < clipBottom && top + projectedSize > 0 && left < clipRight && left + projectedSize > 0) {
					// alpha is placed in the top byte over white, so it should lie in 0..255.
					shadowTexture.blitAt(left, top, projectedSize, projectedSize, 0, alpha << 24 | 0xFFFFFF, 1);
				}
			}
		}
	}

	private final boolean createShadow(RasterContext raster, BlobShadow light) {
		if (shadowTexture == null) {
			if (shadowType == 0) {
				MaterialInfo material = raster.owner.lookup(modelId, 0);
				if (raster.owner.isCompatible(material)) {
					// Only this path sizes the texture from material.size rather than texSize.
					shadowTexture = raster.createAlphaImage(raster.owner.computeSamples(material.id, 0.7F, material.size, material.size, false, 2), 0, material.size, material.size, material.size, -1518966523);
				}
			} else if (shadowType == 2) {
				renderModelShadow(raster, light);
			} else if (shadowType == 1) {
				renderRingShadow(raster, light);
			}
		}
		if (shadowTexture != null) {
			return true;
		}
		return false;
	}

	final boolean setLightDirection(int x, int y, int z, int maxSize) {
		int dirX;
		int dirY;
		int dirZ;
		if (!directional) {
			// For a point light, the offset is divided by its length (at least 1, which avoids a
			// division by zero) after a shift of 8, which gives a direction of length about 256.
			int dx = posX - x;
			int dy = posY - y;
			int dz = posZ - z;
			distance = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (distance == 0) {
				distance = 1;
			}
			dirX = (dx << 8) / distance;
			dirY = (dy << 8) / distance;
			dirZ = (dz << 8) / distance;
		} else {
			// A directional light gets a huge distance and uses its own position as the direction.
			// Its size is divided by 1024 rather than by the distance.
			distance = 1073741823;
			dirX = posX;
			dirY = posY;
			dirZ = posZ;
		}
		// len is 256 times the vector length, so (d << 16) / len rescales the direction to length
		// 256. A vector of length 0.5 or less counts as no direction and gives size 0.
		int len = (int) (Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ) * 256.0);
		if (len > 128) {
			dirX = (dirX << 16) / len;
			dirY = (dirY << 16) / len;
			dirZ = (dirZ << 16) / len;
			// For example, radius 64, maxSize 512 and distance 2048 give 16 pixels. A result below
			// 8 discards the texture and returns false.
			projectedSize = shadowRadius * maxSize / (directional ? 1024 : distance);
		} else {
			projectedSize = 0;
		}
		if (projectedSize < 8) {
			shadowTexture = null;
			return false;
		} else {
			int size = BufferPool.nextPowerOfTwo(projectedSize, (byte) 16);
			if (size > maxSize) {
				size = ModeState.clearHighestBit(maxSize, 2050702522);
			}
			if (size > MAX_TEX_SIZE) {
				size = MAX_TEX_SIZE;
			}
			if (size != texSize) {
				texSize = size;
			}
			// Radians converted to 14-bit angle units (16384 per full turn).
			pitch = (int) (Math.asin(dirY / 256.0F) * 2607.5945876176133) & 0x3fff;
			// Masking with 0x3fff wraps negative angles into 0..16383; for example, -4096 becomes
			// 12288.
			yaw = (int) (Math.atan2(dirX, -dirZ) * 2607.5945876176133) & 0x3fff;
			// Cleared even on success, so the next ensureShadow renders again for the new
			// direction and size.
			shadowTexture = null;
			return true;
		}
	}

	/**
	 * Must finish by restoring the saved projection and bounds, otherwise later drawing stays
	 * aimed at the offscreen square.
	 */
	private final void renderRingShadow(RasterContext raster, BlobShadow light) {
		buildShadowModel(raster);
		buildGradientTextures(raster);
		raster.loadPalette(viewport);
		raster.setBounds(0, 0, texSize, texSize);
		raster.setOffset(2, 0);
		raster.drawBox(0, 0, texSize, texSize, 0xff000000 | shadowColour, 0);
		// With no light, the light vector defaults to (0, 0, 256) along +z.
		int lightX = 0; int lightY = 0; int lightZ = 256;
		if (light != null) {
			if (light.directional) {
				lightX = -light.posX;
				lightY = -light.posY;
				lightZ = -light.posZ;
			} else {
				lightX = posX - light.posX;
				lightY = posY - light.posY;
				lightZ = posZ - light.posZ;
			}
		}
		// Rotates the light vector by pitch and then by yaw in 14-bit fixed point (>> 14), so the
		// light is expressed in the shadow's frame. Unlike renderModelShadow, the angles are used
		// without negation.
		if (pitch != 0) {
			int sin = TrigTable.sine[pitch];
			int cos = TrigTable.cosine[pitch];
			int tmp = lightY * cos - lightZ * sin >> 14;
			lightZ = lightY * sin + lightZ * cos >> 14;
			lightY = tmp;
		}
		if (yaw != 0) {
			int sin = TrigTable.sine[yaw];
			int cos = TrigTable.cosine[yaw];
			int tmp = lightZ * sin + lightX * cos >> 14;
			lightZ = lightZ * cos - lightX * sin >> 14;
			lightX = tmp;
		}
		// modelId is applied through setSize to this copy, not to the shared shadowModel.
		Renderer2 renderer = shadowModel.copy((byte) 0, 51200, true);
		renderer.setSize((short) 0, (short) modelId);
		raster.setGamma(1.0F);
		raster.setSunLight(16777215, 1.0F, 1.0F, lightX, lightY, lightZ);
		// The mesh's x extent is scaled to fill the texture. If it spans 256 units at texSize 128,
		// scale is 512, or 416 after the 13/16 factor when shadowColour is nonzero.
		int scale = 1024 * texSize / (renderer.getMaxX() - renderer.getMinX());
		if (shadowColour != 0) {
			scale = scale * SHADOW_SCALE / 16;
		}
		Matrix4 savedProjection = raster.getProjectionMatrix();
		Matrix4 projection = raster.getModelMatrix();
		projection.setPerspective(texSize / 2, texSize / 2, scale, scale, 50.0F, 50000.0F, raster.getTarget(17114).getWidth(), raster.getTarget(-20188).getHeight(), 1024.0F);
		raster.setMatrixState(projection);
		raster.setViewMatrix(new AffineMatrix());
		AffineMatrix camera = new AffineMatrix();
		// Moves the camera so the nearest mesh point lands at z = 50, the near plane given to
		// setPerspective.
		camera.setTranslation(0.0F, 0.0F, 50 - renderer.getMinZ());
		renderer.bindSource(camera, null, 1);
		// At texSize 128, the ring is 104 pixels wide and inset by 12 on each side.
		int ringSize = texSize * SHADOW_SCALE / 16;
		int ringOffset = (texSize - ringSize) / 2;
		shadowRing.blitAt(ringOffset, ringOffset, ringSize, ringSize, 0, 0xff000000 | shadowColour, 1);
		shadowTexture = raster.createImageRegion(0, 0, texSize, texSize, true);
		raster.setOffset(2, 0);
		raster.drawBox(0, 0, texSize, texSize, 0, 0);
		shadowGradient.blitAt(0, 0, texSize, texSize, 1, 0, 0);
		shadowTexture.setPixel(0, 0, 3);
		raster.setMatrixState(savedProjection);
		raster.setBounds(viewport[0], viewport[1], viewport[2], viewport[3]);
	}

	private static final void buildGradientTextures(RasterContext raster) {
		if (shadowGradient == null) {
			int[] colours = new int[16384];
			int[] alphas = new int[16384];
			for (int row = 0; row < 64; row++) {
				int invRow = 64 - row;
				int invRowSq = invRow * invRow;
				int mirrorRow = 128 - row - 1;
				int rowBase = row * 128;
				int mirrorBase = mirrorRow * 128;
				for (int col = 0; col < 64; col++) {
					int invCol = 64 - col;
					int invColSq = invCol * invCol;
					int mirrorCol = 128 - col - 1;
					int value = (256 - (invColSq + invRowSq << 8) / 4096) * 3072 / 1536;
					if (value < 0) {
						value = 0;
					} else if (value > 255) {
						value = 255;
					}
					int half = value / 2;
					int argb = 0xff000000 | value << 16;
					colours[mirrorBase + mirrorCol] = argb;
					colours[mirrorBase + col] = argb;
					colours[rowBase + mirrorCol] = argb;
					colours[rowBase + col] = argb;
					int alpha = 127 - half << 24 | 0xFFFFFF;
					alphas[mirrorBase + mirrorCol] = alpha;
					alphas[mirrorBase + col] = alpha;
					alphas[rowBase + mirrorCol] = alpha;
					alphas[rowBase + col] = alpha;
				}
			}
			shadowGradient = raster.createAlphaImage(colours, 0, 128, 128, 128, -529255066);
			shadowRing = raster.createAlphaImage(alphas, 0, 128, 128, 128, -965635972);
		}
	}

	/**
	 * If the model is not loaded yet, nothing is touched and shadowTexture stays null, so
	 * ensureShadow retries later.
	 */
	private final void renderModelShadow(RasterContext raster, BlobShadow light) {
		Model2 model = Model2.load(ChecksumKey.logger, modelId, 0);
		if (model != null) {
			raster.loadPalette(viewport);
			raster.setBounds(0, 0, texSize, texSize);
			raster.setOffset(2, 0);
			raster.drawBox(0, 0, texSize, texSize, 0, 0);
			int lightX = 0; int lightY = 0; int lightZ = 256;
			if (light != null) {
				if (light.directional) {
					lightX = -light.posX;
					lightY = -light.posY;
					lightZ = -light.posZ;
				} else {
					lightX = posX - light.posX;
					lightY = posY - light.posY;
					lightZ = posZ - light.posZ;
				}
			}
			if (pitch != 0) {
				int angle = -pitch & 0x3fff;
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				int tmp = lightY * cos - lightZ * sin >> 14;
				lightZ = lightY * sin + lightZ * cos >> 14;
				lightY = tmp;
			}
			if (yaw != 0) {
				int angle = -yaw & 0x3fff;
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				int tmp = lightZ * sin + lightX * cos >> 14;
				lightZ = lightZ * cos - lightX * sin >> 14;
				lightX = tmp;
			}
			raster.setGamma(1.0F);
			// Unlike the ring path, the sun colour here is shadowColour, not white.
			raster.setSunLight(shadowColour, 1.0F, 1.0F, lightX, lightY, lightZ);
			model.rotate(rotationX & 0x3fff, rotationY & 0x3fff, rotationZ & 0x3fff);
			Renderer2 renderer = raster.createMeshInstance(model, 2048, 0, 64, 768);
			int width = renderer.getMaxX() - renderer.getMinX();
			int height = renderer.getMaxY() - renderer.getMinY();
			// Scales by the larger of the two screen extents. Width 512 and height 300 at texSize
			// 256 give a scale of 512.
			int extent = (width > height) ? width : height;
			int scale = 1024 * texSize / extent;
			Matrix4 savedProjection = raster.getProjectionMatrix();
			Matrix4 projection = raster.getModelMatrix();
			projection.setPerspective(texSize / 2, texSize / 2, scale, scale, 50.0F, 50000.0F, raster.getTarget(-8264).getWidth(), raster.getTarget(11671).getHeight(), 1024.0F);
			raster.setMatrixState(projection);
			raster.setViewMatrix(new AffineMatrix());
			AffineMatrix camera = raster.getViewport();
			camera.setTranslation(0.0F, 0.0F, 50 - renderer.getMinZ());
			renderer.bindSource(camera, null, 1);
			shadowTexture = raster.createImageRegion(0, 0, texSize, texSize, true);
			shadowTexture.setPixel(0, 0, 3);
			raster.setMatrixState(savedProjection);
			raster.setBounds(viewport[0], viewport[1], viewport[2], viewport[3]);
		}
	}

	/**
	 * texSize, pitch and yaw stay 0 until setLightDirection runs, so ring and model shadows need
	 * that call before ensureShadow.
	 */
	public BlobShadow(int shadowType, int modelId, int posX, int posY, int posZ, int shadowRadius, int shadowColour, boolean directional, int rotationX, int rotationY, int rotationZ) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.directional = directional;
		this.modelId = modelId;
		this.shadowColour = shadowColour;
		this.shadowRadius = shadowRadius;
		this.shadowType = shadowType;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
	}
}
