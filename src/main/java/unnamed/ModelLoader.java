/*
 * Builds renderable models from lists of part indexes, remapping them through an optional
 * definition's recolorFrom table. Each result is cached in modelCache under a CRC-64 key from
 * computeChecksum. buildModel hashes first and reuses a cached model when its state fits the
 * requested flags. Otherwise it loads, transforms, merges and optionally animates the parts before
 * storing the result. defaultIndexes starts as a single -1. readColorOverrides stands apart: it
 * copies values from a packet into ModelCache3 pools.
 */
package unnamed;

public class ModelLoader extends CacheNode {
    static NodeCache modelCache;
    static NodeHashTable2 modelPool = new NodeHashTable2(32);
    int[] defaultIndexes;
    int[] scratchIndexes;
    static int loadCounter;
    static int nextRequestId;
    static DataTable guestSettings;

    static {
        modelCache = new NodeCache(10);
    }

    ModelLoader() {
        this.defaultIndexes = new int[]{-1};
        this.scratchIndexes = new int[1];
    }

    final Renderer2 buildModel(RasterContext context, int flags, SoundPlayer2 player, int definitionId, boolean variant, AnimatedModelBuilder animation, byte guard) {
		try {
			Renderer2 model = null;
			int modelFlags = flags;
			ObjectDefinition3 definition = null;
			if (-1 != definitionId) {
				definition = ObjectSpawn.archiveCache.loadEntry(definitionId, (byte)89);
			}

			int[] indexes = this.defaultIndexes;
			if (definition != null && definition.recolorFrom != null) {
				indexes = new int[definition.recolorFrom.length];

				for (int slot = 0; slot < definition.recolorFrom.length; ++slot) {
					int source = definition.recolorFrom[slot];
					// Each recolorFrom entry picks a position in defaultIndexes, and out-of-range
					// positions become -1; with defaultIndexes {7, 12} and recolorFrom {1, 5} the
					// result is {12, -1}.
					if (source >= 0 && source < this.defaultIndexes.length) {
						indexes[slot] = this.defaultIndexes[source];
					} else {
						indexes[slot] = -1;
					}
				}
			}

			if (player != null) {
				modelFlags |= player.getChannelMask(-1790708337);
			}

			long key = this.computeChecksum(indexes, definitionId, animation != null ? animation.frameIndices : null, variant);
			if (modelCache != null) {
				model = (Renderer2)modelCache.get(key);
			}

			// Rebuild when not cached or when the cached model lacks required flags
			if (model == null || context.sampleDepth(model.getState(), modelFlags) != 0) {
				if (model != null) {
					modelFlags = context.getPixel(modelFlags, model.getState());
				}

				int meshFlags = modelFlags;
				boolean missing = false;

				for (int index = 0; index < indexes.length; ++index) {
					if (indexes[index] != -1 && !RenderHost.platform.getDefinition(indexes[index]).hasModels(variant, null, (byte)-79)) {
						missing = true;
					}
				}

				// If any part's models aren't available yet, null is returned and nothing is
				// cached, so a later call tries again.
				if (missing) {
					return null;
				}

				Model2[] parts = new Model2[indexes.length];

				for (int index = 0; index < indexes.length; ++index) {
					if (indexes[index] == -1) {
						// A -1 slot throws IllegalStateException unless guard is 1, in which case
						// that part stays null.
						if (guard != 1) {
							throw new IllegalStateException();
						}
					} else {
						parts[index] = RenderHost.platform.getDefinition(indexes[index]).getModel(variant, null, -1732273011);
					}
				}

				if (definition != null && definition.modelTransforms != null) {
					// modelTransforms must not be longer than indexes, since each entry addresses
					// the part at the same position.
					for (int index = 0; index < definition.modelTransforms.length; ++index) {
						if (definition.modelTransforms[index] != null) {
							if (parts[index] == null) {
								if (guard != 1) {
									throw new IllegalStateException();
								}
							} else {
								int offsetX = definition.modelTransforms[index][0];
								int offsetY = definition.modelTransforms[index][1];
								int offsetZ = definition.modelTransforms[index][2];
								// The shift multiplies each rotation by 8, so a stored 4 becomes
								// 32; rotation is applied before translation.
								int rotationX = definition.modelTransforms[index][3] << 3;
								int rotationY = definition.modelTransforms[index][4] << 3;
								int rotationZ = definition.modelTransforms[index][5] << 3;
								if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
									parts[index].rotate(rotationX, rotationY, rotationZ);
								}

								if (offsetX != 0 || offsetY != 0 || offsetZ != 0) {
									parts[index].translate(offsetX, offsetY, offsetZ);
								}
							}
						}
					}
				}

				Model2 combined = new Model2(parts, parts.length);
				if (animation != null) {
					meshFlags |= 16384;
				}

				model = context.createMeshInstance(combined, meshFlags, loadCounter, 66, 850);
				if (animation != null) {
					for (int group = 0; group < 10; ++group) {
						for (int entry = 0; entry < AnimatedModelBuilder.animGroupIds[group].length; ++entry) {
							// Frame indices past the end of a group's overlay table are skipped
							// rather than failing.
							if (animation.frameIndices[group] < MapDefinitions.overlayData[group][entry].length) {
								model.setUvScale(AnimatedModelBuilder.animGroupIds[group][entry], MapDefinitions.overlayData[group][entry][animation.frameIndices[group]]);
							}
						}
					}
				}

				if (modelCache != null) {
					model.setLighting(modelFlags);
					modelCache.put(model, key);
				}
			}

			if (player == null) {
				return model;
			}

			// With a player, the caller gets the result of copy, not the instance held in the
			// cache.
			Renderer2 child = model.copy((byte)1, modelFlags, true);
			player.renderPositioned(child, 0, -1119502581);
			return child;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-16139) + ')');
		}
    }

    // CRC-64 over the model indexes, definition id, frame data and variant; used as the cache key
    private final long computeChecksum(int[] indexes, int definitionId, int[] frames, boolean variant) {
		long[] table = PacketBuffer.crc64Table;
		long crc = -1L;
		// Only the low 16 bits of definitionId are hashed, high byte first, so ids equal in those
		// bits hash alike here; each index adds all four bytes, most significant first, and each
		// frame and the variant add only their low byte.
		crc = crc >>> 8 ^ table[(int)((crc ^ (long)(definitionId >> 8)) & 255L)];
		crc = crc >>> 8 ^ table[(int)((crc ^ (long)definitionId) & 255L)];

		for (int index = 0; index < indexes.length; ++index) {
			int value = indexes[index];
			crc = crc >>> 8 ^ table[(int)((crc ^ (long)(value >> 24)) & 255L)];
			crc = crc >>> 8 ^ table[(int)((crc ^ (long)(value >> 16)) & 255L)];
			crc = crc >>> 8 ^ table[(int)((crc ^ (long)(value >> 8)) & 255L)];
			crc = crc >>> 8 ^ table[(int)((crc ^ (long)value) & 255L)];
		}

		if (frames != null) {
			// All ten frame groups applied in buildModel are hashed, so frames must hold ten.
			for (int index = 0; index < 10; ++index) {
				crc = crc >>> 8 ^ table[(int)((crc ^ (long)frames[index]) & 255L)];
			}
		}

		return crc >>> 8 ^ table[(int)((crc ^ (long)(variant ? 1 : 0)) & 255L)];
    }

    static final void readColorOverrides(PacketBuffer buffer, int unused) {
		try {
			for (int index = 0; index < SizedRegion.instanceCount; ++index) {
				int poolIndex = buffer.readSmart(1723054621);
				int value = buffer.readUnsignedShort();
				if (value == 65535) {
					value = -1;
				}

				if (ModelCache3.pools[poolIndex] != null) {
					ModelCache3.pools[poolIndex].count = value;
				}
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-11287) + ')');
		}
    }
}
