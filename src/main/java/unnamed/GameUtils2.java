/*
 * Gathers static helpers for several subsystems plus one filter: accepts passes only StreamReader
 * instances. A script operation writes one element of a component's model data, setSelection
 * starts a component drag in Client2's drag fields, and findMatching resolves a component's parent
 * either directly or through Client2.openGroups. The rest release the audio stream and script
 * context, hand out PooledNode records from a shared pool, and build a raster context sized to a
 * canvas. Each method rethrows RuntimeException wrapped with a StringTable message.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;

final class GameUtils2 implements ObjectFilter {

	@Override
	public final boolean accepts(TileRegion target, int ignored) {
		try {
			return target instanceof StreamReader;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2696) + ')');
		}
	}

	/**
	 * Pops the value and then the index beneath it, so scripts push the index first. The index is
	 * 1-based, e.g. a script index of 1 writes slot 0. modelData is created on first use, and
	 * packedId is refreshed before the range check, so an out-of-range index still leaves a new
	 * packedId. The region is marked dirty only after a successful write.
	 */
	static final void setArrayElement(ObjectDefinition5 component, ScriptVm frame, int ignored) {
		try {
			int value = frame.intStack[--frame.intSp];
			int index = frame.intStack[--frame.intSp] - 1;
			// Only modelType 2 is accepted; anything else throws before any state changes.
			if (2 != component.modelType) {
				throw new RuntimeException("");
			}

			ScriptDef script = ProfileStore.sharedCache.loadModel(component.modelId, -87546938);
			if (component.modelData == null) {
				component.modelData = new ModelData4(script, false);
			}

			component.modelData.packedId = ScriptOpcodes6.nextId(-1683898407);
			if (index < 0 || index >= script.secondaryIds.length) {
				throw new RuntimeException("");
			}

			component.modelData.vertexIndices[index] = value;
			LocalizedText.markRegionDirty(component, -339426215);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18908) + ')');
		}
	}

	/**
	 * Starts a drag only when none is active, debugFlag is off, widget is non-null and canSelect
	 * allows it; otherwise nothing changes, so a second call during a drag keeps the first widget.
	 * The press point becomes the drag start.
	 */
	public static final void setSelection(ObjectDefinition5 widget, int x, int y, int ignored) {
		try {
			if (Client2.draggedComponent == null && !ScriptState.debugFlag && widget != null && ScriptCaller.canSelect(widget, 1470456512)) {
				Client2.draggedComponent = widget;
				Client2.selectedMap = CollisionGrid.buildRegion(widget, (byte) -122);
				Client2.dragStartX = x;
				Client2.dragStartY = y;
				SpawnedObjectDef.sequence = 0;
				Client2.selectionLocked = false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12210) + ')');
		}
	}

	/**
	 * A layer of -1 means no direct parent. Non-shared groups then search Client2.openGroups
	 * for a matching key; shared groups return null.
	 */
	public static final ObjectDefinition5 findMatching(EntityGroup group, ObjectDefinition5 component, int ignored) {
		try {
			if (-1 != component.layer) {
				return group.getEntry(component.layer, (short) 8481);
			} else if (!group.isShared) {
				// The unsigned shift takes the top 16 bits, e.g. id 0x00050003 gives key 5.
				int key = component.id >>> 16;
				NodeIterator iterator = new NodeIterator(Client2.openGroups);

				for (ChildGroup child = (ChildGroup) iterator.first(-2012602178); child != null; child = (ChildGroup) iterator.next()) {
					if (child.groupId == key) {
						// The first open group whose id matches wins; its key is cast to int to
						// look up the component.
						return ScriptOps6.lookupComponent((int) child.key, (byte) -3);
					}
				}

				return null;
			} else {
				return null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10514) + ')');
		}
	}

	/**
	 * Each reference is released only if set; neither field is cleared here, so a later call
	 * releases them again.
	 */
	public static final void clearActive(int ignored) {
		try {
			if (AudioConfig.stream != null) {
				AudioConfig.stream.release((byte) -66);
			}

			if (ScriptRuntime.context != null) {
				ScriptRuntime.context.release((byte) -1);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17610) + ')');
		}
	}

	/**
	 * Reuses the top of the pool stack when poolCount is above 0, else allocates. All five fields
	 * are overwritten under the pool lock, so a reused node keeps none of these values from its
	 * last use.
	 */
	static final PooledNode allocRecord(int originX, int originY, int depth, long time, int index, int ignored) {
		try {
			PooledNode result;
			synchronized (PooledNode.pool) {
				PooledNode node;
				if (PooledNode.poolCount == 0) {
					node = new PooledNode();
				} else {
					node = PooledNode.pool[--PooledNode.poolCount];
				}

				node.originX = originX;
				node.originY = originY;
				node.depth = depth;
				node.timestamp = time;
				node.index = index;
				result = node;
			}

			return result;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6089) + ')');
		}
	}

	public static final RasterContext createCanvasView(int type, Canvas canvas, ModelLoader4 window, ResourceCache3 archive, int flags, int ignored) {
		try {
			int width = 0;
			int height = 0;
			// A null canvas gives a 0 by 0 size rather than failing.
			if (canvas != null) {
				Dimension size = canvas.getSize();
				width = size.width;
				height = size.height;
			}

			return DeferredTask.createWidget(type, canvas, window, archive, flags, width, height, 16777215);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2696) + ')');
		}
	}
}
