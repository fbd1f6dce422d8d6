package unnamed;

public class AnimatedModel extends Renderer2 {
	byte[] data;
	int flags;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	int faceCount;
	Vec3i[] chunks;
	boolean dirty;
	boolean boundsComputed;
	short scale;
	short minY;
	int[] boxY;
	int animTime;
	int animState;
	Rect[] bones;
	SceneRenderer3 currentState;
	SceneRenderer3 pendingState;
	float[][] faceNormals;
	static int MAGIC_SEED = 618520;
	boolean scaled;
	short minZ;
	short minX;
	short maxZ;
	short maxX;
	short maxY;
	int vertexCount;
	int vertexCount2;

	@Override
	public final void refresh() {
	}

	// Adjusts vertex heights to the terrain; the type selects how the height maps are applied.
	@Override
	public final void drawStretched(int type, int damage, TerrainHeightMap primary, TerrainHeightMap secondary, int ux, int baseHeight, int uz) {
		// Type 3 moves vertices on all three axes and needs flag bits 1, 2 and 4 (mask 7). Every
		// other type changes only Y and needs bit 2.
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
		// Type 4 skips this footprint test against the primary map. Types 4 and 5 are tested
		// against the secondary map below instead.
		if (type == 4 || minWorldX >= 0 && (maxWorldX + primary.tileSize >> primary.tileShift) < primary.height && minWorldZ >= 0 && (maxWorldZ + primary.tileSize >> primary.tileShift) < primary.width) {
			int[][] primaryHeights = primary.heights;
			int[][] secondaryHeights = null;
			if (secondary != null) {
				secondaryHeights = secondary.heights;
			}

			if (type == 4 || type == 5) {
				// Types 4 and 5 need a secondary map that covers the whole footprint. Otherwise
				// the model is left unchanged.
				if (secondary == null || minWorldX < 0 || (maxWorldX + secondary.tileSize >> secondary.tileShift) >= secondary.height || minWorldZ < 0 || (maxWorldZ + secondary.tileSize >> secondary.tileShift) >= secondary.width) {
					return;
				}
			} else {
				int fxMinDiv = minWorldX >> primary.tileShift;
				int fxMaxDiv = maxWorldX + (primary.tileSize - 1) >> primary.tileShift;
				int fzMinDiv = minWorldZ >> primary.tileShift;
				int fzMaxDiv = maxWorldZ + (primary.tileSize - 1) >> primary.tileShift;
				// If all four corner heights equal baseHeight, the ground under the model is level
				// with its base. Nothing moves, and the bounds stay valid.
				if (primaryHeights[fxMinDiv][fzMinDiv] == baseHeight && primaryHeights[fxMaxDiv][fzMinDiv] == baseHeight && primaryHeights[fxMinDiv][fzMaxDiv] == baseHeight && primaryHeights[fxMaxDiv][fzMaxDiv] == baseHeight) {
					return;
				}
			}

			synchronized (this) {
				int i;
				if (type == 1) {
					// The first vertexCount2 vertices are read without a per-vertex range check.
					// They must lie inside the bounds tested above. Later vertices are checked one
					// by one and skipped when outside the map.
					for (i = 0; i < this.vertexCount2; ++i) {
						int vx = this.vertexX[i] + ux;
						int vz = this.vertexZ[i] + uz;
						int fxMod = vx & primary.tileSize - 1;
						int fzMod = vz & primary.tileSize - 1;
						int fxDiv = vx >> primary.tileShift;
						int fzDiv = vz >> primary.tileShift;
						// Bilinear interpolation in fixed point. With tileSize 128, tileShift 7,
						// fxMod 32 and corner heights 100 and 200, the row value is (100*96 +
						// 200*32) >> 7 = 125. The rows are then blended the same way with fzMod.
						int sy0 = ((primaryHeights[fxDiv][fzDiv] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv] * fxMod) >> primary.tileShift) * (primary.tileSize - fzMod) + ((primaryHeights[fxDiv][fzDiv + 1] * (primary.tileSize - fxMod) + primaryHeights[fxDiv + 1][fzDiv + 1] * fxMod) >> primary.tileShift) * fzMod >> primary.tileShift;
						this.vertexY[i] = this.vertexY[i] + sy0 - baseHeight;
					}

					for (i = this.vertexCount2; i < this.vertexCount; ++i) {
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
					if (type == 2) {
						for (i = 0; i < this.vertexCount2; ++i) {
							// Height as a 16.16 fraction of scale, so scale must be nonzero. Only
							// vertices below the damage threshold follow the ground.
							intensity = (this.vertexY[i] << 16) / this.scale;
							if (intensity < damage) {
								heightNS = this.vertexX[i] + ux;
								worldZ = this.vertexZ[i] + uz;
								y0 = heightNS & primary.tileSize - 1;
								lowBits = worldZ & primary.tileSize - 1;
								sampleX = heightNS >> primary.tileShift;
								sampleZ = worldZ >> primary.tileShift;
								blend = ((primaryHeights[sampleX][sampleZ] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ] * y0) >> primary.tileShift) * (primary.tileSize - lowBits) + ((primaryHeights[sampleX][sampleZ + 1] * (primary.tileSize - y0) + primaryHeights[sampleX + 1][sampleZ + 1] * y0) >> primary.tileShift) * lowBits >> primary.tileShift;
								// The pull toward the ground weakens linearly with height. It is
								// full at intensity 0 and none at intensity == damage.
								this.vertexY[i] += (blend - baseHeight) * (damage - intensity) / damage;
							} else {
								this.vertexY[i] = this.vertexY[i];
							}
						}

						for (i = this.vertexCount2; i < this.vertexCount; ++i) {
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
						// Footprint sizes are byte * 4, and the last two parameters are byte << 6.
						// For example, a low byte of 16 gives a footprint of 64.
						heightNS = (damage >> 8 & 255) * 4;
						worldZ = (damage >> 16 & 255) << 6;
						y0 = (damage >> 24 & 255) << 6;
						// The whole footprint, plus one tile, must fit inside the primary map, or
						// the model is left unchanged.
						if (ux - (intensity >> 1) < 0 || ux + (intensity >> 1) + primary.tileSize >= primary.height << primary.tileShift || uz - (heightNS >> 1) < 0 || uz + (heightNS >> 1) + primary.tileSize >= primary.width << primary.tileShift) {
							return;
						}
						this.applyTerrainOffset(primary, ux, baseHeight, uz, intensity, heightNS, worldZ, y0);
					} else if (type == 4) {
						lowBits = secondary.tileSize - 1;
						// heightSpan is the model's vertical extent above scale. Type 4 lifts
						// every vertex by it on top of the ground offset.
						heightSpan = this.maxY - this.scale;

						for (index = 0; index < this.vertexCount2; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> secondary.tileShift;
							cellZ = sampleZ >> secondary.tileShift;
							groundHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
							this.vertexY[index] += groundHeight - baseHeight + heightSpan;
						}

						for (index = this.vertexCount2; index < this.vertexCount; ++index) {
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

						for (index = 0; index < this.vertexCount2; ++index) {
							sampleX = this.vertexX[index] + ux;
							sampleZ = this.vertexZ[index] + uz;
							blend = sampleX & lowBits;
							fracZ = sampleZ & lowBits;
							cellX = sampleX >> primary.tileShift;
							cellZ = sampleZ >> primary.tileShift;
							groundHeight = ((primaryHeights[cellX][cellZ] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ] * blend) >> primary.tileShift) * (primary.tileSize - fracZ) + ((primaryHeights[cellX][cellZ + 1] * (primary.tileSize - blend) + primaryHeights[cellX + 1][cellZ + 1] * blend) >> primary.tileShift) * fracZ >> primary.tileShift;
							secondaryHeight = ((secondaryHeights[cellX][cellZ] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ] * blend) >> secondary.tileShift) * (secondary.tileSize - fracZ) + ((secondaryHeights[cellX][cellZ + 1] * (secondary.tileSize - blend) + secondaryHeights[cellX + 1][cellZ + 1] * blend) >> secondary.tileShift) * fracZ >> secondary.tileShift;
							heightDelta = groundHeight - secondaryHeight - damage;
							// Rescales height from heightSpan to heightDelta. heightSpan must be
							// nonzero. With vertexY 50, heightSpan 100 and heightDelta 40:
							// 50*256/100 = 128, then 128*40 >> 8 = 20.
							this.vertexY[index] = this.vertexY[index] * 256 / heightSpan * heightDelta >> 8;
							// Then shifts by the primary ground height relative to baseHeight.
							this.vertexY[index] -= baseHeight - groundHeight;
						}

						for (index = this.vertexCount2; index < this.vertexCount; ++index) {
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

				// Any height change invalidates the cached min/max, so the next bounds query
				// recomputes them.
				this.boundsComputed = false;
			}
		}
	}

	@Override
	public final void setPitch(int angle) {
		// Pitch rewrites Y and Z, so flag bits 2 and 4 are required.
		if ((this.flags & 6) != 6) {
			throw new IllegalStateException();
		}
		int y1 = TrigTable.sine[angle];
		int z1 = TrigTable.cosine[angle];
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				// The new Y is held in a local. The Z line below must still read the old Y.
				int y = this.vertexY[i] * z1 - this.vertexZ[i] * y1 >> 14;
				this.vertexZ[i] = this.vertexY[i] * y1 + this.vertexZ[i] * z1 >> 14;
				this.vertexY[i] = y;
			}
			recalculateNormals();
		}
	}

	@Override
	public final void setYaw(int angle) {
		// Yaw here rewrites X and Y, so flag bits 1 and 2 are required.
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
			recalculateNormals();
		}
	}

	@Override
	public final void setScale(int sx, int sy, int sz) {
		// 128 means unchanged (value >> 7), so an axis needs its flag only when it is actually
		// scaled. For example, 192 gives 1.5x.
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
			// Scaling changes extents, so cached bounds are dropped.
			this.boundsComputed = false;
		}
	}

	@Override
	public final int getHandle() {
		// The bounds are computed lazily on first query so that minZ is valid.
		if (!this.boundsComputed) {
			this.computeBounds();
		}
		return this.minZ;
	}

	private final int clampSize(int value) {
		// The result is held to 2..126 so it stays inside the 7-bit low field.
		if (value < 2) {
			value = 2;
		} else if (value > 126) {
			value = 126;
		}
		return value;
	}

	private final int blendAngle(int angle, int scale) {
		// Only the low 7 bits are scaled. With angle 300 (256 + 44) and scale 64: 64*44 >> 7 = 22.
		int blended = scale * (angle & 127) >> 7;
		blended = this.clampSize(blended);
		// The bits above the low 7 are kept. The example above gives 256 + 22 = 278.
		return (angle & '\uff80') + blended;
	}

	private final void rotateCounterClockwise() {
		// Exact coordinate swap: (x, z) becomes (-z, x). This matches the general rotation at
		// 12288 without fixed-point rounding.
		synchronized (this) {
			int i;
			int width;
			for (i = 0; i < this.vertexCount2; ++i) {
				width = this.vertexZ[i];
				this.vertexZ[i] = this.vertexX[i];
				this.vertexX[i] = -width;
				// bones is indexed by vertex and covers only the first vertexCount2 entries. Those
				// entries rotate with their vertex.
				if (this.bones[i] != null) {
					width = this.bones[i].width;
					this.bones[i].width = this.bones[i].y;
					this.bones[i].y = -width;
				}
			}

			// chunks is optional and indexed by face. Null entries are skipped.
			if (this.chunks != null) {
				for (i = 0; i < this.faceCount; ++i) {
					if (this.chunks[i] != null) {
						width = this.chunks[i].z;
						this.chunks[i].z = this.chunks[i].x;
						this.chunks[i].x = -width;
					}
				}
			}

			for (i = this.vertexCount2; i < this.vertexCount; ++i) {
				width = this.vertexZ[i];
				this.vertexZ[i] = this.vertexX[i];
				this.vertexX[i] = -width;
			}

			// Any rotation resets animState and marks the bounds stale.
			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	/**
	 * Exact half turn: x and z are negated. This matches the general rotation at 8192.
	 */
	private final void rotateHalfTurn() {
		synchronized (this) {
			int i;
			for (i = 0; i < this.vertexCount2; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
				if (this.bones[i] != null) {
					this.bones[i].y = -this.bones[i].y;
					this.bones[i].width = -this.bones[i].width;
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

			for (i = this.vertexCount2; i < this.vertexCount; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
			}

			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	/**
	 * Exact quarter turn: (x, z) becomes (z, -x). This matches the general rotation at 4096.
	 */
	private final void rotateQuarterTurn() {
		synchronized (this) {
			int i;
			int width;
			for (i = 0; i < this.vertexCount2; ++i) {
				width = this.vertexX[i];
				this.vertexX[i] = this.vertexZ[i];
				this.vertexZ[i] = -width;
				if (this.bones[i] != null) {
					width = this.bones[i].y;
					this.bones[i].y = this.bones[i].width;
					this.bones[i].width = -width;
				}
			}

			if (this.chunks != null) {
				for (i = 0; i < this.faceCount; ++i) {
					if (this.chunks[i] != null) {
						width = this.chunks[i].x;
						this.chunks[i].x = this.chunks[i].z;
						this.chunks[i].z = -width;
					}
				}
			}

			for (i = this.vertexCount2; i < this.vertexCount; ++i) {
				width = this.vertexX[i];
				this.vertexX[i] = this.vertexZ[i];
				this.vertexZ[i] = -width;
			}

			this.animState = 0;
			this.boundsComputed = false;
		}
	}

	@Override
	public final void setClip(int angle) {
		// Rotation about Y needs flag bits 1, 4 and 8 (mask 13).
		if ((this.flags & 13) != 13) {
			throw new IllegalStateException();
		} else if (this.bones != null) {
			// Quarter, half and three-quarter turns use exact swaps. This avoids the >> 14
			// rounding that would slowly shrink coordinates over repeated turns.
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
					for (i = 0; i < this.vertexCount2; ++i) {
						oldX = this.vertexX[i];
						int oldZ = this.vertexZ[i];
						// Both new values are computed from saved old coordinates. Writing X first
						// must not feed into Z.
						this.vertexX[i] = oldZ * sin + oldX * cos >> 14;
						this.vertexZ[i] = oldZ * cos - oldX * sin >> 14;
						if (this.bones[i] != null) {
							oldX = this.bones[i].y;
							int oldZ1 = this.bones[i].width;
							this.bones[i].y = oldZ1 * sin + oldX * cos >> 14;
							this.bones[i].width = oldZ1 * cos - oldX * sin >> 14;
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

					for (i = this.vertexCount2; i < this.vertexCount; ++i) {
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
			// Models without bones take a different path.
			this.setStretch(angle);
		}
	}

	/**
	 * Flips X and Z of every vertex, a half turn about Y. Unlike the setClip turns, bones and
	 * chunks are left untouched and normals are recomputed.
	 */
	private final void negate() {
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; ++i) {
				this.vertexX[i] = -this.vertexX[i];
				this.vertexZ[i] = -this.vertexZ[i];
			}

			this.recalculateNormals();
		}
	}

}
