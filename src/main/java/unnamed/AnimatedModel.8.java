package unnamed;

/**
 * A mesh holding per-vertex positions and per-face colour, transparency and
 * material data, with in-place transforms and recolouring helpers.
 */
public class AnimatedModel extends Renderer2 {

	boolean dirty;
	int[] boxY;
	SceneRenderer3 layer;
	float[][] faceNormals;
	Vec3i[] chunks;
	int vertexCount2;
	static int DEFAULT_FLAGS = 618520;
	int flags;
	int animTime;
	static int DEFAULT_MODE = 4;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	AudioManager[] cells;
	Rect[] bones;
	int faceCount;
	/** Face vertex indices. */
	short[] faceA;
	short[] faceB;
	short[] faceC;
	int[] faceColor2;
	float[][] diffuseTints;
	SoftwareRaster engine;
	/** Per-face transparency bytes; allocated lazily by {@link #writeBytes}. */
	byte[] faceAlpha2;
	/** Per-face material ids. */
	short[] faceTextures;
	/** Per-face packed HSL colour (6 bits hue, 3 bits saturation, 7 bits lightness). */
	short[] faceColor;
	boolean dirty2;
	boolean scaled;
	int centerZ;
	int centerX;
	int centerY;
	Rect[] mergedVertices;
	int anchorCount;
	VertexRef[] anchorPoints;
	Transform2[] anchorSprites;
	boolean boundsComputed;
	short minX;
	int vertexCount;
	short maxZ;
	int animState;
	/** Per-vertex group mask tested by {@link #setTexture}. */
	short[] faceGroup;

	@Override
	public final void setFilter(int mode) {
		// Needs both the X (1) and Z (4) flag bits, since this rewrites both axes.
		if ((flags & 5) != 5) {
			throw new IllegalStateException();
		}
		// These three modes skip the table lookup and its rounding.
		if (mode == 4096) {
			rotateQuarter();
		} else if (mode == 8192) {
			negate();
		} else if (mode == 12288) {
			rotateQuarterTurn();
		} else {
			int sinValue = TrigTable.sin[mode];
			int cosValue = TrigTable.cos[mode];
			synchronized (this) {
				for (int index = 0; index < vertexCount; index++) {
					// The new X goes into temp because the next line still needs the old X.
					int temp = vertexZ[index] * sinValue + vertexX[index] * cosValue >> 14;
					vertexZ[index] = vertexZ[index] * cosValue - vertexX[index] * sinValue >> 14;
					vertexX[index] = temp;
				}
				recalculateNormals();
			}
		}
	}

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
			// With no vertices the centre is just the offset. Otherwise it is the truncated mean
			// plus the offset. Example: X values 1, 2, 4 with dx 10 give 7/3 + 10 = 12.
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
			// This uses the centre from op 0, so op 0 must run first on the same vertices.
			for (int k = 0; k < vertexCount; k++) {
				vertexX[k] -= this.centerX;
				vertexY[k] -= this.centerY;
				vertexZ[k] -= this.centerZ;
				if (dz != 0) {
					int sinValue = TrigTable.sin[dz];
					int cosValue = TrigTable.cos[dz];
					// Angles index TrigTable, whose values are 14-bit fixed point. Adding 16383
					// before the shift rounds instead of truncating. The rotations run about Z,
					// then X, then Y, and each one reads the result of the one before.
					int temp = (vertexY[k] * sinValue + vertexX[k] * cosValue + 16383) >> 14;
					vertexY[k] = (vertexY[k] * cosValue - vertexX[k] * sinValue + 16383) >> 14;
					vertexX[k] = temp;
				}
				if (dx != 0) {
					int sinValue = TrigTable.sin[dx];
					int cosValue = TrigTable.cos[dx];
					int temp = (vertexY[k] * cosValue - vertexZ[k] * sinValue + 16383) >> 14;
					vertexZ[k] = (vertexY[k] * sinValue + vertexZ[k] * cosValue + 16383) >> 14;
					vertexY[k] = temp;
				}
				if (dy != 0) {
					int sinValue = TrigTable.sin[dy];
					int cosValue = TrigTable.cos[dy];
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
				// A factor of 128 leaves the size unchanged and 256 doubles it. The division
				// truncates toward zero.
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
				// exist, since only writeBytes allocates it.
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
					// The top byte of the key becomes 255 minus the face byte. The low 24 bits are
					// kept.
					sprite.key = ((255 - (faceAlpha2[anchor.index] & 255)) << 24) | (sprite.key & 16777215);
				}
			}
		} else if (op == 7) {
			for (int k = 0; k < faceCount; k++) {
				int packed = faceColor[k] & 65535;
				int hue = packed >> 10 & 63;
				int sat = packed >> 7 & 7;
				int lum = packed & 127;
			// Hue wraps modulo 64 (60 + 6 gives 2), while saturation and lightness clamp to their
			// ranges.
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
			// This makes flushBatch call flushPending.
			dirty = true;
			if (anchorPoints != null) {
				for (int k = 0; k < anchorCount; k++) {
					VertexRef anchor = anchorPoints[k];
					Transform2 sprite = anchorSprites[k];
					// The low 24 bits are reloaded from the palette for the new colour, and the
					// top byte is kept.
					sprite.key = (ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[anchor.index] & '\uffff', 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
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
				// Rotation wraps into 0..16383.
				sprite.rotation = sprite.rotation + dx & 16383;
			}
		}
	}

	@Override
	public final byte[] getPixelData() {
		return faceAlpha2;
	}

	@Override
	public final void setUvScale(short from, short to) {
		short[] colors = faceColor;
		for (int index = 0; index < faceCount; index++) {
			// Only exact packed matches are replaced. Every anchor sprite is still refreshed.
			if (colors[index] == from) {
				colors[index] = to;
			}
		}
		VertexRef[] refs = anchorPoints;
		if (refs != null) {
			for (int index = 0; index < anchorCount; index++) {
				VertexRef anchor = refs[index];
				Transform2 sprite = anchorSprites[index];
				sprite.key = (ScriptHandlers.intStackA[MapObjectDef.packColor(colors[anchor.index], 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
			}
		}
		// This drops state 2 back to 1. State 0 stays 0.
		if (animState == 2) {
			animState = 1;
		}
	}

	@Override
	public final void writeBytes(byte value, byte[] source) {
		// This needs flag bit 1048576. The array is sized from faceCount on first use.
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
				// Combines the stored and new transparency so the result is never below either
				// input. Example: source 128 and value 128 give 255 - 127*127/255 = 255 - 63 =
				// 192.
				int blended = 255 - (255 - (source[index] & 255)) * (255 - (value & 255)) / 255;
				faceAlpha2[index] = (byte) blended;
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	@Override
	final void flushBatch() {
		if (scaled) {
			for (int index = 0; index < vertexCount; index++) {
				// This divides by 16, rounding at 9/16. Example: 40 becomes 47 >> 4 = 2.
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
		// Forces the next bounds getter to recompute.
		boundsComputed = false;
	}

	@Override
	public final AudioManager[] getCells() {
		return cells;
	}

	@Override
	public final boolean isVisible() {
		short[] usedMaterials = faceTextures;
		if (usedMaterials == null) {
			return true;
		}
		for (int index = 0; index < usedMaterials.length; index++) {
			Material material = engine.materials.getMaterial(usedMaterials[index] & '\uffff', 0);
			// A material with loadIndex -1 is never waited on. Any other material that isn't ready
			// hides the model.
			if (material.loadIndex != -1 && !engine.isMaterialReady(material, -1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void setTint(int tint) {
		if ((flags & 4096) != 4096) {
			throw new IllegalStateException();
		}
		animTime = tint;
		animState = 0;
	}

	@Override
	public final boolean isDirty() {
		return dirty2;
	}

	@Override
	public final void resetTransform() {
		if ((flags & 16) != 16) {
			throw new IllegalStateException();
		}
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				vertexZ[index] = -vertexZ[index];
			}
			if (bones != null) {
				for (int index = 0; index < vertexCount2; index++) {
					if (bones[index] != null) {
						bones[index].width = -bones[index].width;
					}
				}
			}
			if (mergedVertices != null) {
				for (int index = 0; index < vertexCount2; index++) {
					if (mergedVertices[index] != null) {
						mergedVertices[index].width = -mergedVertices[index].width;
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
			// Mirroring Z reverses face winding, and swapping two corners restores it.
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
					// diffuseTints is read only when faceNormals is non-null, so both must be
					// allocated together.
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

	@Override
	public final void setOrder(int newFlags) {
		// Locking is needed only when more than one layer exists.
		if (engine.layerCount > 1) {
			synchronized (this) {
				// Clearing bit 65536 runs computeBounds(true) before the old flags are lost.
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

	@Override
	public final int getOverflow() {
		if (!boundsComputed) {
			computeBounds();
		}
		return maxZ;
	}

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
				// -1 leaves a channel unchanged. blend 128 moves it fully to the target. Example:
				// hue 10, target 30, blend 64 gives 10 + (20*64 >> 7) = 20.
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
				sprite.key = (ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[anchor.index] & '\uffff', 0) & '\uffff'] & 16777215) | (sprite.key & -16777216);
			}
		}
		if (animState == 2) {
			animState = 1;
		}
	}

	@Override
	public final int getOffsetY() {
		if (!boundsComputed) {
			computeBounds();
		}
		return minX;
	}

	private final void rotateQuarter() {
		synchronized (this) {
			for (int index = 0; index < vertexCount; index++) {
				int temp = vertexX[index];
				vertexX[index] = vertexZ[index];
				vertexZ[index] = -temp;
			}
			recalculateNormals();
		}
	}

	private final void computeBounds(boolean lit) {
		if (engine.layerCount > 1) {
			synchronized (this) {
				computeLighting(lit);
			}
		} else {
			computeLighting(lit);
		}
	}

	@Override
	public final void setTexture(AffineMatrix transform, int mask, boolean normalize) {
		if (faceGroup == null) {
			return;
		}
		// The matrices are per-thread scratch objects, so concurrent callers don't share them.
		SceneRenderer3 renderer = engine.findLayer(Thread.currentThread());
		AffineMatrix bounds = renderer.bounds;
		bounds.set(transform);
		if (normalize) {
			bounds.invert();
		}
		Matrix4 matrix = renderer.target;
		matrix.setFromAffine(bounds);
		float[] coords = new float[3];
		for (int k = 0; k < vertexCount2; k++) {
			// Only vertices whose group mask overlaps mask are moved. The float results are cast
			// to int, which truncates toward zero.
			if ((mask & faceGroup[k]) != 0) {
				matrix.transformPoint(vertexX[k], vertexY[k], vertexZ[k], coords);
				vertexX[k] = (int) coords[0];
				vertexY[k] = (int) coords[1];
				vertexZ[k] = (int) coords[2];
			}
		}
	}

	@Override
	public final void translate(int dx, int dy, int dz) {
		// Each nonzero axis needs its own flag bit (1, 2 or 4). A zero offset passes without any
		// flag.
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
		}
	}

	@Override
	public final void setPosition(int x, int y, int z) {
		// This applies the same offset-and-flag rules as translate.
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

}
