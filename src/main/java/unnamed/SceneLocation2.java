/*
 * A placed scene object that builds its model from a definition in ResourceCache2 and serves it
 * for drawing, picking and collision. The constructor derives dynamic and effectsEnabled, builds
 * the model through buildModel and keeps any returned effect in pendingEffect. attach adds an
 * effect to levelData as a clip and drawLocEffect removes one. Each takes pendingEffect once;
 * after that, a fresh effect is built only when effects are enabled. findModel reuses the stored
 * model only when the context accepts it for the requested flags. Static helpers null shared
 * caches, build an int mask and set a cycle value.
 */
package unnamed;

public class SceneLocation2 extends Renderer32 implements StreamReader {

	ResourceCache2 definitions;
	/**
	 * Built on the first getRenderable call and then kept, so later changes to the transform do
	 * not rebuild it.
	 */
	Bounds collisionBounds;
	Renderer2 model;
	int id;
	/**
	 * Narrowed from the constructor's int, so values above 127 wrap to negative and readShort
	 * returns them sign-extended.
	 */
	byte rotation;
	byte shapeType;
	/**
	 * When true, buildModel reads altHeightMaps, and the object is never dynamic and never gets
	 * effects.
	 */
	boolean altTiles;
	boolean dynamic;
	boolean effectsEnabled;
	/**
	 * Holds the effect from the constructor's build. attach or drawLocEffect hands it out once,
	 * then it is set to null.
	 */
	InterpreterOps pendingEffect;
	static String cachedText;
	static RecordStore store;

	@Override
	public final int readByte(byte guard) {
		try {
			return this.id;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23462) + ')');
		}
	}

	@Override
	public final int readShort(short guard) {
		try {
			return this.rotation;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23384) + ')');
		}
	}

	@Override
	public final int readInt(int guard) {
		try {
			return this.shapeType;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1517) + ')');
		}
	}

	@Override
	public final void reset(byte guard) {
		try {
			if (this.model != null) {
				this.model.refresh();
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14619) + ')');
		}
	}

	@Override
	public final boolean hasFlag(int guard) {
		try {
			return this.effectsEnabled;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24447) + ')');
		}
	}

	@Override
	public final int getHeightAt(int guard) {
		try {
			return this.model != null ? this.model.getMinY() : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8411) + ')');
		}
	}

	@Override
	final boolean isReady(byte guard) {
		try {
			// An object with no model counts as ready.
			return null == this.model ? true : !this.model.isDirty();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23681) + ')');
		}
	}

	@Override
	final boolean hasFlagShort(short guard) {
		try {
			// An object with no model answers false here.
			return null == this.model ? false : this.model.isLoaded();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23630) + ')');
		}
	}

	@Override
	final void removeFrom(RasterContext context, int guard) {
	}

	@Override
	final boolean tryAddAt(RasterContext context, int x, int y, byte guard) {
		try {
			Renderer2 found = this.findModel(context, 131072, 1991691041);
			return found == null ? false : found.pick(x, y, this.getMatrix(), false, 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13288) + ')');
		}
	}

	@Override
	public final Bounds getRenderable(RasterContext context, byte guard) {
		try {
			Vector32 position = this.getTransform().transform;
			// Built only once. The position and the findModel result (flags 0) at the first call
			// are fixed into the bounds.
			if (this.collisionBounds == null) {
				this.collisionBounds = TileKey2.createTileEntry((int) position.x, (int) position.y, (int) position.z, this.findModel(context, 0, 1964135899), 2090651504);
			}

			return this.collisionBounds;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14413) + ')');
		}
	}

	@Override
	final SceneRenderer getSlotAt(RasterContext context, int guard) {
		try {
			if (null == this.model) {
				return null;
			} else {
				AffineMatrix matrix = context.getViewport();
				matrix.set(this.getMatrix());
				matrix.translate(this.offsetX, 0.0F, this.offsetZ);
				SceneRenderer renderer = IntCache.obtainPooled(this.dynamic, 1295089573);
				this.model.bindSource(matrix, this.itemSlots[0], 0);
				return renderer;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14694) + ')');
		}
	}

	private final Renderer2 findModel(RasterContext context, int flags, int guard) {
		try {
			// The stored model is reused only when sampleDepth returns 0 for its state and these
			// flags. Otherwise a fresh model is built, returned and not stored.
			if (null != this.model && context.sampleDepth(this.model.getState(), flags) == 0) {
				return this.model;
			} else {
				ObjectPair pair = this.buildModel(context, flags, false, -1045378786);
				// A null pair from buildModel makes findModel return null as well.
				return null == pair ? null : (Renderer2) pair.first;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14406) + ')');
		}
	}

	public SceneLocation2(CollisionGrid grid, RasterContext context, ResourceCache2 definitions, CharClassifier definition, int level, int plane, int x, int y, int z, boolean altTiles, int offsetX, int offsetZ, int shape, int orientation) {
		super(grid, x, y, z, level, plane, offsetX, offsetZ);
		this.definitions = definitions;
		this.id = definition.id;
		this.altTiles = altTiles;
		this.rotation = (byte) orientation;
		this.shapeType = (byte) shape;
		// An animated definition makes the object dynamic only on normal tiles.
		this.dynamic = definition.animationId != 0 && !this.altTiles;
		// Effects need a double-buffered context, a shadow-casting definition, normal tiles and a
		// nonzero detail setting.
		this.effectsEnabled = context.isDoubleBuffered() && definition.castsShadow && !this.altTiles && 0 != IntState.owner2.detailSetting.getValue(-208809184);
		// Flags accumulate: a dynamic, tinted object gets 2048 | 65536 | 524288 = 591872.
		int flags = 2048;
		if (this.dynamic) {
			flags |= 65536;
		}

		if (definition.hasTint) {
			flags |= 524288;
		}

		// effectsEnabled is passed as withEffects. The second half of the pair becomes
		// pendingEffect, ready for the first attach or drawLocEffect.
		ObjectPair pair = this.buildModel(context, flags, this.effectsEnabled, -772904584);
		if (pair != null) {
			this.model = (Renderer2) pair.first;
			this.pendingEffect = (InterpreterOps) pair.second;
			if (definition.hasTint) {
				// Tinted objects swap their model for a child built with the same flags, then
				// apply the scene tint.
				this.model = this.model.copy((byte) 0, flags, false);
				if (definition.hasTint) {
					Client settings = Client2.world.getViewport(-2114342399);
					this.model.fillRect(settings.hue, settings.saturation, settings.lightness, settings.amount);
				}
			}
		}

		// Must create at least one item slot, because getSlotAt binds itemSlots[0].
		this.allocateItems(1, -1063190052);
	}

	/**
	 * Picks the height map for this plane plus the one above it. Alt tiles always pair with
	 * heightMaps[0] above. Normal tiles take heightMaps[plane + 1] above, except plane 3, which has none.
	 */
	private final ObjectPair buildModel(RasterContext context, int flags, boolean withEffects, int guard) {
		try {
			// The definition is fetched from definitions on every build rather than kept in a
			// field.
			CharClassifier definition = this.definitions.loadModel(this.id);
			TerrainHeightMap heights;
			TerrainHeightMap heightsAbove;
			if (this.altTiles) {
				heights = this.levelData.altHeightMaps[this.plane];
				heightsAbove = this.levelData.heightMaps[0];
			} else {
				heights = this.levelData.heightMaps[this.plane];
				if (this.plane < 3) {
					heightsAbove = this.levelData.heightMaps[this.plane + 1];
				} else {
					heightsAbove = null;
				}
			}

			Vector32 position = this.getTransform().transform;
			// Each axis of the position is truncated to int before it is passed on.
			return definition.createModel(context, flags, this.shapeType, this.rotation, heights, heightsAbove, (int) position.x, (int) position.y, (int) position.z, withEffects, null, -911505460);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24404) + ')');
		}
	}

	@Override
	public final void attach(RasterContext context, int guard) {
		try {
			Object pair = null;
			InterpreterOps effect;
			if (null == this.pendingEffect && this.effectsEnabled) {
				ObjectPair built = this.buildModel(context, 262144, true, -1658395754);
				effect = (InterpreterOps) (built != null ? built.second : null);
			} else {
				effect = this.pendingEffect;
				this.pendingEffect = null;
			}

			Vector32 position = this.getTransform().transform;
			if (null != effect) {
				this.levelData.addClip(effect, this.plane, (int) position.x, (int) position.z, null, 1462465403);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12603) + ')');
		}
	}

	/**
	 * Chooses the effect the same way as attach, consuming pendingEffect if it is still set, but
	 * removes the clip at this plane and position instead of adding it.
	 */
	public final void drawLocEffect(RasterContext context, int guard) {
		try {
			Object pair = null;
			InterpreterOps effect;
			if (this.pendingEffect == null && this.effectsEnabled) {
				ObjectPair built = this.buildModel(context, 262144, true, 443427270);
				effect = (InterpreterOps) (built != null ? built.second : null);
			} else {
				effect = this.pendingEffect;
				this.pendingEffect = null;
			}

			Vector32 position = this.getTransform().transform;
			if (effect != null) {
				this.levelData.removeClip(effect, this.plane, (int) position.x, (int) position.z, null, -1121841328);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24391) + ')');
		}
	}

	/**
	 * Sets ten shared static references to null. restoreFrame calls this before reloading its
	 * saved values.
	 */
	public static final void clearCaches(int guard) {
		try {
			RenderState.activeDisplay = null;
			WidgetTable.leftCap = null;
			ScriptEventNode.cacheTable = null;
			WeakCache.sceneStore = null;
			TileType.renderer = null;
			ScriptOps2.sharedStream = null;
			MouseTask.middleTile = null;
			LocDefinition.defs = null;
			MenuFont.font = null;
			OpCode.metrics = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1597) + ')');
		}
	}

	/**
	 * Returns an array of size ints filled by MaskBuilder. strength becomes fixed point scaled by
	 * 4096, so 0.5 gives 2048. The order is: configure the builder, init, GridSetup.prepare(size,
	 * 1), then generate writes into mask.
	 */
	public static final int[] generateMask(int size, int innerRadius, int cellX, int cellY, int cellZ, float strength, boolean smooth, int guard) {
		try {
			int[] mask = new int[size];
			MaskBuilder builder = new MaskBuilder();
			builder.innerRadius = innerRadius;
			builder.smooth = smooth;
			builder.cellX = cellX;
			builder.cellY = cellY;
			builder.cellZ = cellZ;
			builder.strength = (int) (4096.0F * strength);
			builder.init(-369839691);
			GridSetup.prepare(size, 1, (byte) 24);
			builder.generate(0, mask, -2040071008);
			return mask;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23681) + ')');
		}
	}

	/**
	 * Stores cycle in LightingModes.FLAT and empties MiscUtil.cache while holding its lock, so no
	 * cached entry outlives the change.
	 */
	static final void setCurrentCycle(int cycle, byte guard) {
		try {
			LightingModes.FLAT = cycle;
			synchronized (MiscUtil.cache) {
				MiscUtil.cache.clear();
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1517) + ')');
		}
	}
}
