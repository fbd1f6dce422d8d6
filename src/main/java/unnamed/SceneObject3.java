/*
 * A scene tile object that hands its drawing, picking and stream values to a TileRenderer2 created
 * in the constructor. getSlotAt builds a model and places it over the object's row and column
 * range. It then records whether the model is visible and creates or updates the cached Bounds
 * that getRenderable returns. removeFrom places the model again with the final flag false. Until
 * getSlotAt first succeeds, getRenderable returns null and hasFlagShort reports true. A few static
 * script operations also live here.
 */
package unnamed;

public class SceneObject3 extends TileRegion implements StreamReader {

	boolean restricted;

	boolean visible;

	Bounds model;

	public TileRenderer2 rasterizer;

	@Override
	final SceneRenderer getSlotAt(RasterContext context, int unused) {
		try {
			// A null model returns null early, so visible and model keep the values from an
			// earlier call.
			Renderer2 renderer = this.rasterizer.buildModel(context, 2048, false, true, (byte) -57);
			if (renderer == null) {
				return null;
			}
			AffineMatrix matrix = this.getMatrix();
			// The pooled renderer is taken before placement but only returned once placement,
			// binding and the Bounds update have all finished.
			SceneRenderer result = IntCache.obtainPooled(this.restricted, 2063497884);
			this.rasterizer.placeModel(context, renderer, matrix, this.minRow, this.maxRow, this.minCol, this.maxCol, true, -1012043162);
			renderer.bindSource(matrix, this.itemSlots[0], 0);
			if (this.rasterizer.emitter != null) {
				context.applyOption(this.rasterizer.emitter.getHandle());
			}
			// Read by hasFlagShort; it is true when the model is loaded or an emitter exists, even
			// if the model itself is not loaded.
			this.visible = renderer.isLoaded() || this.rasterizer.emitter != null;
			Transform transform = this.getTransform();
			// The first successful call creates the Bounds at the transform's position, and later
			// calls update that same object in place.
			if (this.model == null) {
				this.model = TileKey2.createTileEntry((int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, renderer, 2102300676);
			} else {
				AlphaSprite.drawModelInfo(this.model, (int) transform.transform.x, (int) transform.transform.y, (int) transform.transform.z, renderer, (byte) 75);
			}
			return result;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14785) + ')');
		}
	}

	@Override
	final void removeFrom(RasterContext context, int unused) {
		try {
			// Same placement as in getSlotAt but with the final flag false, and visibility and
			// Bounds are left as they are.
			Renderer2 renderer = this.rasterizer.buildModel(context, 262144, true, true, (byte) 67);
			if (renderer != null) {
				this.rasterizer.placeModel(context, renderer, this.getMatrix(), this.minRow, this.maxRow, this.minCol, this.maxCol, false, -2006037308);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14546) + ')');
		}
	}

	public final void applyState(AnimationData animation, int unused) {
		try {
			this.rasterizer.applyState(animation, -38768975);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12220) + ')');
		}
	}

	@Override
	final boolean hasFlagShort(short unused) {
		try {
			return this.visible;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23616) + ')');
		}
	}

	@Override
	final boolean tryAddAt(RasterContext context, int x, int y, byte unused) {
		try {
			// With no model there is nothing to hit, so the pick simply reports false.
			Renderer2 renderer = this.rasterizer.buildModel(context, 131072, false, false, (byte) 7);
			if (renderer == null) {
				return false;
			}
			return renderer.pick(x, y, this.getMatrix(), false, 0);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13310) + ')');
		}
	}

	@Override
	final boolean hasFlagInt(int unused) {
		return false;
	}

	@Override
	final boolean isReady(byte unused) {
		return false;
	}

	@Override
	final void linkNeighbor(RasterContext context, SceneLocation location, int offsetX, int offsetY, int offsetZ, boolean flag, int unused) {
		try {
			// This operation is not supported here: it always throws, and the exception is wrapped
			// like any other.
			throw new IllegalStateException();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24016) + ')');
		}
	}

	@Override
	final void resetState(byte unused) {
		try {
			// Always throws, just like linkNeighbor.
			throw new IllegalStateException();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23937) + ')');
		}
	}

	static final void popRenderEntity(ScriptVm vm, int unused) {
		try {
			int componentId = vm.intStack[--vm.intSp];
			TileRenderer2.renderEntity(ScriptOps6.lookupComponent(componentId, (byte) -18), ModelCache6.sharedSlots[componentId >> 16], vm, (byte) 0);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22394) + ')');
		}
	}

	static final void pushSceneByte(ScriptVm vm, byte unused) {
		try {
			// Pushes -1 when there are no sorted indices or the cursor ScriptExecutor.pendingCount
			// has reached Engine2.labelIndex. Otherwise it pushes the low 16 bits of the next
			// entry and advances the cursor, so an entry of 0x10005 pushes 5.
			if (AudioManager.sortedIndices == null || ScriptExecutor.pendingCount >= Engine2.labelIndex) {
				vm.intStack[vm.intSp++] = -1;
				return;
			}
			vm.intStack[vm.intSp++] = AudioManager.sortedIndices[ScriptExecutor.pendingCount++] & 0xFFFF;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13730) + ')');
		}
	}

	public static final void openWidget(int group, int unused) {
		try {
			// Refreshes the expiry of the cached key found for type 5 and the given group.
			ScriptOps10.getCachedKey(5, group).updateExpiry(-1791340902);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18529) + ')');
		}
	}

	@Override
	public final int readByte(byte unused) {
		try {
			// The StreamReader values are read live from the rasterizer's fields, so no state is
			// copied into this object.
			return this.rasterizer.byteValue;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23450) + ')');
		}
	}

	@Override
	public final int readInt(int unused) {
		try {
			return this.rasterizer.intValue;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23414) + ')');
		}
	}

	@Override
	public final int readShort(short unused) {
		try {
			return this.rasterizer.shortValue;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23372) + ')');
		}
	}

	/**
	 * Has nothing to clear, because the reads above take their values live from the rasterizer.
	 */
	@Override
	public final void reset(byte unused) {
	}

	public SceneObject3(CollisionGrid region, RasterContext context, ResourceCache2 cache, CharClassifier classifier, int level, int plane, int x, int y, int z, boolean unrestricted, int startRow, int endRow, int startCol, int endCol, int shape, int rotation, int animationId, int animationCycle) {
		// The superclass receives whether classifier.blockType is 1, plus a mode derived from
		// shape and rotation.
		super(region, level, plane, x, y, z, startRow, endRow, startCol, endCol, classifier.blockType == 1, HuffmanCodec.classifyMode(shape, rotation, -1836023814));
		// visible starts true, so hasFlagShort reports true until getSlotAt works it out.
		this.visible = true;
		// this.level is read here only after super has set it.
		this.rasterizer = new TileRenderer2(context, cache, classifier, shape, rotation, this.level, plane, this, unrestricted, animationId, animationCycle);
		// Restricted only when the classifier's animationId is nonzero and the caller did not ask for
		// unrestricted.
		this.restricted = classifier.animationId != 0 && !unrestricted;
		this.allocateItems(1, 823536706);
	}

	@Override
	public final int getHeightAt(int unused) {
		try {
			return this.rasterizer.getHeight(677575417);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8397) + ')');
		}
	}

	@Override
	public final int getNegHeight(byte unused) {
		try {
			return this.rasterizer.getNegHeight(2130168413);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8453) + ')');
		}
	}

	@Override
	public final boolean hasFlag(int unused) {
		try {
			return this.rasterizer.isEnabled(1788044006);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12573) + ')');
		}
	}

	@Override
	public final void attach(RasterContext context, int unused) {
		try {
			this.rasterizer.attach(context, -475225909);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12615) + ')');
		}
	}

	@Override
	public final Bounds getRenderable(RasterContext context, byte unused) {
		try {
			// Null until getSlotAt has built a model at least once.
			return this.model;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14434) + ')');
		}
	}
}
