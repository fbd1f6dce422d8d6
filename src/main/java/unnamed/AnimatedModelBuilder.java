/*
 * Builds composite models for an appearance made of slot entries, frame sets, ten frame indices
 * and a skin id. Each entry is either a store definition or a sprite. The setters and setData
 * change that state and each ends with updateHash, so hashKey follows every change made through
 * them and serves as the cache key. getModel and getModelFromSlots assemble merged models through
 * mergedModelCache, while getAnimatedModel can swap slots, apply skin transforms and cache in
 * modelCache. Each builder returns null while a needed part is not ready, leaving the caller to
 * ask again later.
 */
package unnamed;

/** Builds and caches animated models from slot data, frame tracks, and skin definitions. */
public class AnimatedModelBuilder {

	/** Each entry holds an id in the low 30 bits, flagged with 0x40000000 (store model) or 0x80000000 (sprite model). */
	int[] modelSlots;
    /**
     * Per-slot frame sets indexed like modelSlots; a null array or a null entry means that slot is
     * built without one.
     */
    ModelTemplate[] frameSets;
    /**
     * Selected frame per animation group; updateHash and every builder read entries 0 to 9, so the
     * array needs at least ten entries.
     */
    public int[] frameIndices;
    /**
     * Chooses which offset arrays updateHash hashes and which model variant the store definitions
     * are asked for.
     */
    public boolean useSecondary;
	long hashKey;
	public static int cacheSeed = Integer.MIN_VALUE;
    /**
     * -1 means the model is built from the slots; any other value makes getModel and
     * getAnimatedModel delegate to the override cache instead.
     */
    public int overrideId = -1;
    /**
     * Bit 30 marks a slot as a store model; getModel tests it before the sign bit, so it wins when
     * both are set.
     */
    public static int KIND_FLAG_A = 1073741824;
    /**
     * Strips both flag bits to recover the id, e.g. 0x40000007 & valueMask gives 7.
     */
    static int valueMask = 1073741823;
    /**
     * Hash under which getAnimatedModel last stored a model; it is the fallback when the current
     * parts are not ready.
     */
    long cacheKey;
    /**
     * -1 means no skin entry, so getAnimatedModel applies no transforms or skin matrices.
     */
    int skinId;
    /**
     * Indexed [group][j] in parallel with MapDefinitions.overlayData[group][j], for groups 0 to 9.
     */
    public static short[][] animGroupIds;

    /**
     * Shared by getModel and getModelFromSlots; every get and put is synchronized on the cache
     * itself, but models are built outside the lock.
     */
    static NodeCache mergedModelCache = new NodeCache(5);
    static int modelFlags = 0;

	/**
	 * Maps a loader slot index 0 to 7 onto a position in modelSlots, e.g. index 2 writes slot 4.
	 */
	static int[] slotIndexMap =	new int[] {8, 11, 4, 6, 9, 7, 10, 0};

	/**
	 * Holds getAnimatedModel results keyed by the possibly override-adjusted hash.
	 */
	static NodeCache modelCache = new NodeCache(260);

	/**
	 * Sets a sprite-backed slot only when the loader already knows the sprite; an unknown id
	 * leaves the slot and hash unchanged.
	 */
	public final void setSlotFromLoader(int slotIndex, int spriteId, SpriteLoader loader, int dummy) {
		try {
			int mapped = slotIndexMap[slotIndex];
			if (loader.getSprite(spriteId, -1709524743) != null) {
				// The sign bit marks a sprite slot, and the id is recovered later with valueMask.
				modelSlots[mapped] = spriteId | Integer.MIN_VALUE;
				updateHash(-1951489461);
			}
		} catch (RuntimeException wrap) {
            // Failures are rethrown wrapped with a message taken from StringTable, as in every
            // method here.
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(19861) + ')');
		}
	}

	/**
	 * Any index from 0 to 9 reaches updateHash, and through it the cache key.
	 */
	public final void setFrameIndex(int group, int frame, byte dummy) {
		try {
			frameIndices[group] = frame;
			updateHash(2147284588);
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(14583) + ')');
		}
	}

	public final void setUseSecondary(boolean secondary, int dummy) {
		try {
			useSecondary = secondary;
			updateHash(1206946871);
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(10130) + ')');
		}
	}

	public final void setSlotFromStore(int slot, int modelId, ModelStore store, byte dummy) {
		try {
			// An id of -1 empties the slot, and an unknown id leaves it as it was. Emptying a
			// slot re-keys the appearance as setting one does, so the model cached for the old
			// parts is not reused.
			if (-1 == modelId) {
				modelSlots[slot] = 0;
				updateHash(-1390071548);
			} else if (store.getDefinition(modelId) != null) {
				// E.g. model id 7 is stored as 0x40000007.
				modelSlots[slot] = KIND_FLAG_A | modelId;
				updateHash(-1390071548);
			}
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(13951) + ')');
		}
	}

	/** Recomputes the table-driven hash of the current appearance, used as the cache key. */
	private final void updateHash(int dummy) {
		try {
			long[] table = PacketBuffer.crc64Table;
			// Starts from all ones, then folds in each byte: shift right 8 and XOR the table entry
			// picked by the low byte of hash XOR input.
			hashKey = -1L;
			// skinId enters as two bytes, high then low, so only its low 16 bits affect the key.
			hashKey = hashKey >>> 8
					^ table[(int) ((hashKey ^ skinId >> 8) & 255L)];
			hashKey = hashKey >>> 8
					^ table[(int) ((hashKey ^ skinId) & 255L)];
			// Each slot enters as four bytes, high first, so the flag bits count too and a sprite
			// and a store model with the same id give different keys.
			for (int slot = 0; slot < modelSlots.length; slot++) {
				hashKey = hashKey >>> 8
						^ table[(int) ((hashKey ^ modelSlots[slot] >> 24) & 255L)];
				hashKey = hashKey >>> 8
						^ table[(int) ((hashKey ^ modelSlots[slot] >> 16) & 255L)];
				hashKey = hashKey >>> 8
						^ table[(int) ((hashKey ^ modelSlots[slot] >> 8) & 255L)];
				hashKey = hashKey >>> 8
						^ table[(int) ((hashKey ^ modelSlots[slot]) & 255L)];
			}
			if (null != frameSets) {
				for (int slot = 0; slot < frameSets.length; slot++) {
					if (null != frameSets[slot]) {
						int[] forward;
						int[] reverse;
						// Only the arrays that match useSecondary are hashed, mirroring the
						// variant the builders will request.
						if (useSecondary) {
							forward = frameSets[slot].secondaryOffsets;
							reverse = frameSets[slot].extraPair;
						} else {
							forward = frameSets[slot].primaryOffsets;
							reverse = frameSets[slot].xOffsets;
						}
						if (null != forward) {
							// Each offset contributes only its low 16 bits, as two bytes.
							for (int i = 0; i < forward.length; i++) {
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ forward[i] >> 8) & 255L)];
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ forward[i]) & 255L)];
							}
						}
						if (null != reverse) {
							for (int i = 0; i < reverse.length; i++) {
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ reverse[i] >> 8) & 255L)];
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ reverse[i]) & 255L)];
							}
						}
						if (null != frameSets[slot].shortDataA) {
							for (int i = 0; i < frameSets[slot].shortDataA.length; i++) {
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ frameSets[slot].shortDataA[i] >> 8) & 255L)];
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ frameSets[slot].shortDataA[i]) & 255L)];
							}
						}
						if (null != frameSets[slot].shortDataB) {
							for (int i = 0; i < frameSets[slot].shortDataB.length; i++) {
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ frameSets[slot].shortDataB[i] >> 8) & 255L)];
								hashKey = hashKey >>> 8
										^ table[(int) ((hashKey ^ frameSets[slot].shortDataB[i]) & 255L)];
							}
						}
					}
				}
			}
			// Only the low byte of each frame index enters, so indices 1 and 257 hash alike.
			for (int i = 0; i < 10; i++) {
				hashKey = hashKey >>> 8
						^ table[(int) ((hashKey ^ frameIndices[i]) & 255L)];
			}
			hashKey = hashKey >>> 8
					^ table[(int) ((hashKey ^ (useSecondary ? 1 : 0)) & 255L)];
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(10136) + ')');
		}
	}

	/**
	 * Returns a merged model of all slots, rebuilding it only when the cached one is absent or
	 * incompatible with the requested flags.
	 */
	public final Renderer2 getModel(RasterContext context, int baseFlags, SpriteLoader sprites, ModelCache7 overrides, ModelStore store,
			DefinitionCache definitions, ValueMapper mapper, SoundPlayer2 player, int dummy) {
		try {
			if (-1 != overrideId) {
				return overrides.loadModel(overrideId,491367243).getModel(context, baseFlags, mapper, player, null, -218177955);
			}
			// The player's channel mask is added so the cached model carries whatever the player
			// will need.
			int flags = player != null ? baseFlags | player.getChannelMask(-1790708337)
					: baseFlags;
			Renderer2 merged;
			synchronized (mergedModelCache) {
				merged = ((Renderer2) mergedModelCache.get(hashKey));
			}
			// A non-zero sampleDepth means the cached model's state cannot serve these flags, so
			// it is rebuilt with merged flags.
			if (merged == null
					|| 0 != context.sampleDepth(merged.getState(), flags)) {
				if (null != merged) {
					flags = context.getPixel(flags, merged.getState());
				}
				int newFlags = flags;
				int missing = 0;
				// First pass only checks readiness, so nothing is built while any part is still
				// loading.
				for (int i = 0; i < modelSlots.length; i++) {
					int slot = modelSlots[i];
					ModelTemplate frame = null;
					if ((slot & KIND_FLAG_A) != 0) {
						if (null != frameSets && null != frameSets[i]) {
							frame = frameSets[i];
						}
						if (!store.getDefinition(valueMask & slot).hasSecondaryModels(
								useSecondary, frame, (byte) 0)) {
							missing = 1;
						}
					} else if ((slot & Integer.MIN_VALUE) != 0
							&& !sprites.getSprite(valueMask & slot, -939984800).isReady(-783889357)) {
						missing = 1;
					}
				}
				// Returning null here lets the caller retry once the missing definition or sprite
				// has loaded.
				if (0 != missing) {
					return null;
				}
				// Parts are packed to the front and count says how many are filled, since empty or
				// failed slots contribute nothing.
				Model2[] parts = new Model2[modelSlots.length];
				int count = 0;
				for (int i = 0; i < modelSlots.length; i++) {
					int slot = modelSlots[i];
					ModelTemplate frame = null;
					if ((slot & KIND_FLAG_A) != 0) {
						if (null != frameSets && null != frameSets[i]) {
							frame = frameSets[i];
						}
						Model2 part = store.getDefinition(valueMask
								& slot).getSecondaryModel(useSecondary, frame, 327827223);
						if (null != part) {
							parts[count++] = part;
						}
					} else if ((slot & Integer.MIN_VALUE) != 0) {
						Model2 part = sprites.getSprite(
								valueMask & slot, -276971058).buildFallback(1209505122);
						if (null != part) {
							parts[count++] = part;
						}
					}
				}
				merged = context.createMeshInstance(new Model2(parts,
								count), newFlags | 0x4000, modelFlags, 64, 768);
				// Group i applies its current frame to each listed id, skipping ids whose overlay
				// row is shorter than the frame index.
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < animGroupIds[i].length; j++) {
						if (frameIndices[i] < MapDefinitions.overlayData[i][j].length) {
							merged.setUvScale(animGroupIds[i][j],
											MapDefinitions.overlayData[i][j][frameIndices[i]]);
						}
					}
				}
				merged.setLighting(flags);
				synchronized (mergedModelCache) {
					// Stored under hashKey, so a later call with unchanged appearance reuses it.
					mergedModelCache.put(merged, hashKey);
				}
			}
			if (null == player) {
				// Without a player the cached instance itself is returned and shared with other
				// callers.
				return merged;
			}
			// The player renders onto a copy so the cached model is left untouched.
			Renderer2 child = merged.copy((byte) 4, flags, true);
			player.renderPositioned(child, 0, -1353467740);
			return child;
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(-15996) + ')');
		}
	}

	/**
	 * Builds a merged model from three sprite ids alone, ignoring modelSlots.
	 */
	public final Renderer2 getModelFromSlots(RasterContext context, int baseFlags, SpriteLoader sprites,
			DefinitionCache definitions, SoundPlayer2 player, int first, int second, int third, byte dummy) {
		try {
			int flags = player != null ? baseFlags | player.getChannelMask(-1790708337)
					: baseFlags;
			// Packs the ids as third in the high 32 bits, second shifted by 16 and first in the
			// low bits, e.g. 5, 2, 1 give 4295098373.
			long hash = ((long) third << 32 | second << 16) | first;
			Renderer2 merged;
			synchronized (mergedModelCache) {
				merged = (Renderer2) mergedModelCache.get(hash);
			}
			if (merged == null || context.sampleDepth(merged.getState(), flags) != 0) {
				if (null != merged) {
					flags = context.getPixel(flags, merged.getState());
				}
				int newFlags = flags;
				Model2[] parts = new Model2[3];
				int count = 0;
				// All three sprites must be ready before any part is built; otherwise null is
				// returned.
				boolean ready = sprites.getSprite(first, -1760783131).isReady(-783889357)
						&& sprites.getSprite(second, -1162557302).isReady(-783889357)
						&& sprites.getSprite(third, -839635617).isReady(-783889357);
				if(!ready) {
					return null;
				}
				Model2 part = sprites.getSprite(first, -156721354).buildFallback(1042420956);
				if(null != part) {
					parts[count++] = part;
				}
				part = sprites.getSprite(second, 773247218).buildFallback(74933704);
				if(null != part) {
					parts[count++] = part;
				}
				part = sprites.getSprite(third, 744132841).buildFallback(552695292);
				if(null != part) {
					parts[count++] = part;
				}
				merged = context.createMeshInstance(new Model2(parts,
								count), newFlags | 0x4000, modelFlags, 64, 768);
				// Uses the same group scaling as getModel, driven by this builder's frameIndices.
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < animGroupIds[i].length; j++) {
						if (frameIndices[i] < MapDefinitions.overlayData[i][j].length) {
							merged.setUvScale(animGroupIds[i][j],
											MapDefinitions.overlayData[i][j][frameIndices[i]]);
						}
					}
				}
				merged.setLighting(flags);
				synchronized (mergedModelCache) {
					mergedModelCache.put(merged, hash);
				}
			}
			if (null == player) {
				return merged;
			}
			Renderer2 child = merged.copy((byte) 4, flags, true);
			player.renderPositioned(child, 0, -716564268);
			return child;
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(-16014) + ')');
		}
	}

	/**
	 * Builds the animated model: primaryPlayer's definition may swap slots, skin data adds
	 * per-part transforms and matrices, and the result is cached and copied per call.
	 */
	public final Renderer2 getAnimatedModel(RasterContext context, int baseFlags, ArchiveCache archive,
			SpriteLoader sprites, ModelCache7 overrides, ModelStore store, DefinitionCache definitions,
			ValueMapper mapper, SoundPlayer2 primaryPlayer, SoundPlayer2 secondaryPlayer, SoundPlayer2[] extraPlayers, int[] angles,
			int dy, boolean storeInCache, ModelLoader3 layout, int guard) {
		try {
			if (overrideId != -1) {
				return overrides.loadModel(overrideId, 1899433887).getAnimatedModel(context, baseFlags, archive, mapper, primaryPlayer,
						secondaryPlayer, extraPlayers, angles, dy, null, -884053309);
			}
			int flags = baseFlags;
			// Working copies, so overrides never change modelSlots or hashKey.
			long hash = hashKey;
			int[] slots = modelSlots;
			boolean primaryOverride = false;
			boolean secondaryOverride = false;
			if (primaryPlayer != null) {
				LocationDefinition def = primaryPlayer.getSound(28542107);
				if (def != null && (def.mapFunction >= 0 || def.rotation >= 0)) {
					// The slots are copied before any override writes into them.
					slots = new int[modelSlots.length];
					for (int i = 0; i < slots.length; i++) {
						slots[i] = modelSlots[i];
					}
					if (def.mapFunction >= 0 && -1 != layout.primarySlot) {
						primaryOverride = true;
						// 65535 clears the primary slot and its linked slots and flips the upper
						// 32 bits of the key.
						if (65535 == def.mapFunction) {
							slots[layout.primarySlot] = 0;
							for (int i = 0; i < layout.primaryLinkedSlots.length; i++) {
								slots[layout.primaryLinkedSlots[i]] = 0;
							}
							hash ^= 4294967295L << 32;
						} else {
							slots[layout.primarySlot] = def.mapFunction | KIND_FLAG_A;
							for (int i = 0; i < layout.primaryLinkedSlots.length; i++) {
								slots[layout.primaryLinkedSlots[i]] = 0;
							}
							// E.g. mapFunction 12 stores 0x4000000C and XORs that value, shifted
							// 32 bits, into the key.
							hash ^= (long) slots[layout.primarySlot] << 32;
						}
					}
					if (def.rotation >= 0 && -1 != layout.secondarySlot) {
						secondaryOverride = true;
						if (def.rotation == 65535) {
							slots[layout.secondarySlot] = 0;
							for (int i = 0; i < layout.secondaryLinkedSlots.length; i++) {
								slots[layout.secondaryLinkedSlots[i]] = 0;
							}
							// Secondary overrides work the same way on the lower 32 bits of the
							// key.
							hash ^= 4294967295L;
						} else {
							slots[layout.secondarySlot] = def.rotation | KIND_FLAG_A;
							for (int i = 0; i < layout.secondaryLinkedSlots.length; i++) {
								slots[layout.secondaryLinkedSlots[i]] = 0;
							}
							hash ^= slots[layout.secondarySlot];
						}
					}
				}
			}
			boolean hasLoc = false;
			// A null extraPlayers array counts as zero entries.
			int locCount = extraPlayers != null ? extraPlayers.length : 0;
			for (int i = 0; i < locCount; i++) {
				if (extraPlayers[i] != null) {
					flags |= extraPlayers[i].getChannelMask(-1790708337);
					hasLoc = true;
				}
			}
			if (primaryPlayer != null) {
				flags |= primaryPlayer.getChannelMask(-1790708337);
				hasLoc = true;
			}
			if (secondaryPlayer != null) {
				flags |= secondaryPlayer.getChannelMask(-1790708337);
				hasLoc = true;
			}
			boolean hasTex = false;
			if (angles != null) {
				for (int i = 0; i < angles.length; i++) {
					// Any angle other than -1 turns on bit 0x20 and the texture pass below.
					if (angles[i] != -1) {
						flags |= 0x20;
						hasTex = true;
					}
				}
			}
			Renderer2 merged;
			synchronized (modelCache) {
				merged = (Renderer2) modelCache.get(hash);
			}
			ObjectDefinition3 animData = null;
			if (skinId != -1) {
				animData = archive.loadEntry(skinId, (byte) 29);
			}
			// The rebuild test matches getModel's but uses modelCache and the adjusted hash.
			if (merged == null || 0 != context.sampleDepth(merged.getState(), flags)) {
				if (null != merged) {
					flags = context.getPixel(flags, merged.getState());
				}
				int newFlags = flags;
				int missing = 0;
				for (int i = 0; i < slots.length; i++) {
					int slot = slots[i];
					ModelTemplate frame = null;
					boolean override = false;
					// A slot counts as overridden when it is the override slot or listed among its
					// linked slots; such slots are built without their frame set.
					if (primaryOverride) {
						if (layout.primarySlot != i) {
							for (int j = 0; j < layout.primaryLinkedSlots.length; j++) {
								if (layout.primaryLinkedSlots[j] == i) {
									override = true;
									break;
								}
							}
						} else {
							override = true;
						}
					}
					if (secondaryOverride) {
						if (i != layout.secondarySlot) {
							for (int j = 0; j < layout.secondaryLinkedSlots.length; j++) {
								if (layout.secondaryLinkedSlots[j] == i) {
									override = true;
									break;
								}
							}
						} else {
							override = true;
						}
					}
					if ((slot & KIND_FLAG_A) != 0) {
						if (false == override
								&& null != frameSets
								&& null != frameSets[i]) {
							frame = frameSets[i];
						}
						if (!store.getDefinition(valueMask & slot).hasModels(
								useSecondary, frame, (byte) -1)) {
							missing = 1;
						}
					} else if ((slot & Integer.MIN_VALUE) != 0
							&& !sprites.getSprite(
									valueMask & slot, 1033806901).isLoaded(169549971)) {
						missing = 1;
					}
				}
				// When parts are missing, the model last stored by this builder is returned if its
				// state still fits the flags; otherwise null.
				if (0 != missing) {
					if (-1L != cacheKey) {
						synchronized (modelCache) {
							merged = ((Renderer2) modelCache
									.get(cacheKey));
						}
					}
					if (merged == null || 0 != context.sampleDepth(merged.getState(), flags)) {
						return null;
					}
				} else {
					// Parts keep their slot positions rather than being packed, because
					// modelTransforms is indexed by slot.
					Model2[] parts = new Model2[slots.length];
					for (int i = 0; i < slots.length; i++) {
						int slot = slots[i];
						ModelTemplate frame = null;
						boolean override = i == 5 && primaryOverride
								|| i == 3 && secondaryOverride;
						if ((slot & KIND_FLAG_A) != 0) {
							if (false == override
									&& null != frameSets
									&& null != frameSets[i]) {
								frame = frameSets[i];
							}
							Model2 part = store.getDefinition(valueMask & slot)
									.getModel(useSecondary, frame, -1675025463);
							if (null != part) {
								parts[i] = part;
							}
						} else if ((slot & Integer.MIN_VALUE) != 0) {
							Model2 part = sprites.getSprite(
									valueMask & slot, -959041423).buildModel((byte) 93);
							if (null != part) {
								parts[i] = part;
							}
						}
					}
					// modelTransforms must have no more entries than there are slots, since it
					// indexes parts directly.
					if (null != animData
							&& null != animData.modelTransforms) {
						for (int i = 0; i < animData.modelTransforms.length; i++) {
							if (parts[i] == null) {
								// Slots without a part are skipped; the guard comparison decides
								// whether that throws instead.
								if (guard <= -992714828) {
									throw new IllegalStateException();
								} else {
									continue;
								}
							}
							int tx = 0;
							int ty = 0;
							int tz = 0;
							int pitch = 0;
							int yaw = 0;
							int roll = 0;
							if (animData.modelTransforms[i] != null) {
								tx = animData.modelTransforms[i][0];
								ty = animData.modelTransforms[i][1];
								tz = animData.modelTransforms[i][2];
								// Stored angles are multiplied by 8, e.g. 256 becomes 2048.
								pitch = animData.modelTransforms[i][3] << 3;
								yaw = animData.modelTransforms[i][4] << 3;
								roll = animData.modelTransforms[i][5] << 3;
							}
							// Each part is rotated about its own origin before being moved, so
							// swapping these two steps would move parts to other places.
							if (pitch != 0 || yaw != 0 || roll != 0) {
								parts[i].rotate(pitch, yaw, roll);
							}
							if (tx != 0 || ty != 0 || tz != 0) {
								parts[i].translate(tx, ty, tz);
							}
						}
					}
					// The full slot-length array goes in, null entries included.
					merged = context.createMeshInstance(new Model2(parts,
									parts.length), newFlags | 0x4000, modelFlags, 64, 850);
					for (int i = 0; i < 10; i++) {
						for (int j = 0; j < animGroupIds[i].length; j++) {
							if (frameIndices[i] < MapDefinitions.overlayData[i][j].length) {
								merged.setUvScale(animGroupIds[i][j],
												MapDefinitions.overlayData[i][j][frameIndices[i]]);
							}
						}
					}
					// Only when storeInCache is set is the model lit, cached, and remembered in
					// cacheKey for the fallback above.
					if (storeInCache) {
						merged.setLighting(flags);
						synchronized (modelCache) {
							modelCache.put(merged, hash);
						}
						cacheKey = hash;
					}
				}
			}
			// A copy is always returned, so per-call texture and player changes never reach the
			// cached model.
			Renderer2 child = merged.copy((byte) 4, flags, true);
			if (hasLoc || hasTex) {
				AffineMatrix[] matrices = null;
				if (null != animData) {
					matrices = animData.buildModels((byte) 92);
				}
				// matrices must have at least as many entries as angles.
				if (hasTex && null != matrices) {
					for (int i = 0; i < angles.length; i++) {
						if (null != matrices[i]) {
							child.setTexture(matrices[i],
									1 << i, true);
						}
					}
				}
				// Bit i of mask matches extraPlayers index i, shifting even past null entries.
				int mask = 1;
				for (int i = 0; i < locCount; i++) {
					if (null != extraPlayers[i]) {
						extraPlayers[i].renderWithPosition(child, 0, mask, (byte) 57);
					}
					mask <<= 1;
				}
				if (hasTex) {
					for (int i = 0; i < angles.length; i++) {
						if (-1 == angles[i]) {
							if (guard <= -992714828) {
								throw new IllegalStateException();
							} else {
								continue;
							}
						}
						// The angle is relative to dy and wrapped to 0 to 16383, e.g. 100 - 300
						// gives 16184.
						int angle = angles[i] - dy & 16383;
						AffineMatrix rotation = new AffineMatrix();
						rotation.setAxisAngle(0.0F, 1.0F, 0.0F,
								TrigTable.toRadians(angle));
						child.setTexture(rotation,
								1 << i, false);
					}
				}
				// The skin matrices are applied again, with false this time, after the rotations.
				if (hasTex && null != matrices) {
					for (int i = 0; i < angles.length; i++) {
						if (null != matrices[i]) {
							child.setTexture(matrices[i],
									1 << i, false);
						}
					}
				}
				// With both players present their results are combined; otherwise the one present
				// renders alone.
				if (null != primaryPlayer && null != secondaryPlayer) {
					LocationResolver.combineModels(child, primaryPlayer, secondaryPlayer, -2147197181);
				} else if (null != primaryPlayer) {
					primaryPlayer.renderPositioned(child, 0, -390031954);
				} else if (null != secondaryPlayer) {
					secondaryPlayer.renderPositioned(child, 0, 1377070013);
				}
			}
			return child;
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(-16068) + ')');
		}
	}

	/**
	 * Replaces the whole appearance at once and recomputes the key; the arrays are held by
	 * reference, so hashKey reflects their contents at this call.
	 */
	public final void setData(int skin, int[] slots, ModelTemplate[] frames,
			int[] indices, boolean secondary, int override, int dummy) {
		try {
			if (skin != skinId) {
				skinId = skin;
			}
			modelSlots = slots;
			frameSets = frames;
			frameIndices = indices;
			useSecondary = secondary;
			overrideId = override;
			updateHash(-330295212);
		} catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(-12451) + ')');
		}
	}

    /**
     * Advances the state manager, then either restarts the loader or, once activeCount has reached
     * 2, clears the buffer and switches game state.
     */
    static final void clearStatics(int dummy) {
        try {
            Client2.stateManager.advance((byte)4);
            // Each restart resets pendingCount and counts itself, so repeated calls take this
            // branch only while activeCount is below 2.
            if(ScriptHelpers3.activeCount < 2) {
                ResourceLoader.loader.restart(-1528906992);
                ScriptHelpers3.pendingCount = 0;
                ++ScriptHelpers3.activeCount;
            } else {
                // After the limit the buffer is dropped and the record and game state are reset
                // instead of restarting.
                ScriptHelpers3.cacheBuffer = null;
                ScriptHelpers3.stateRecord = LevelConstant.LEVEL_N5;
                ActionDispatcher.setGameState(19, 561881815);
            }

        } catch (RuntimeException wrap) {
            throw ErrorHelper.wrapException(wrap, StringTable.instance.getString(-10065) + ')');
        }
    }
}
