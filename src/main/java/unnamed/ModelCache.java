/*
 * Caches decoded Model objects by id in a 64-entry NodeCache that is backed by an archive. The
 * cache and the archive each have their own lock, held only around each access. getModel checks
 * the cache first; on a miss it reads the child file, decodes it and stores the result. Static
 * helpers draw queued sprite bounds, either directly or through a shared 36x32 canvas view, run a
 * script op that reads a parameter as an object or an int, and periodically flush stream buffers.
 */
package unnamed;

import java.awt.Canvas;
import java.io.IOException;

public class ModelCache {
	public int fileCount;
	NodeCache cache;
	public static ResourceCache3 sharedArchive;
	static SpriteRenderer[] extraSprites;
	ResourceCache3 archive;

	public final void evict(int id, int i) {
		try {
			synchronized (cache) {
				cache.expire(id, -583338746);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(-16639) + ')'));
		}
	}

	public final void clear(int i) {
		try {
			synchronized (cache) {
				cache.clear();
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(25292) + ')'));
		}
	}

	public final void clearAll(byte i) {
		try {
			synchronized (cache) {
				cache.evictUnused();
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(-10696) + ')'));
		}
	}

	public final Model getModel(int id, int i) {
		try {
			Object object = null;
			synchronized (cache) {
				object = cache.get(id);
			}
			// The cache lock is released before the archive is read, so the archive read runs
			// under the archive's lock only.
			if (object != null)
				return (Model) object;
			byte[] data;
			synchronized (archive) {
				data = archive.readChildFile(FieldFormat.MODEL_INDEX.typeId, id);
			}
			Model model = new Model();
			// Missing data still yields an empty Model, and it is cached, so later calls for that
			// id get the empty model without reading the archive again.
			if (data != null)
				model.load(new PacketBuffer(data), -1099657695);
			synchronized (cache) {
				cache.put(model, id);
			}
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(13451) + ')'));
		}
	}

	public ModelCache(DisplayMode2 graphics, CharInfo provider, ResourceCache3 archive) {
		// Capacity is 64 entries; graphics and provider are not stored.
		cache = new NodeCache(64);
		this.archive = archive;
		if (this.archive != null)
			fileCount = this.archive.getChildCountOf(FieldFormat.MODEL_INDEX.typeId, 650803238);
		else
			fileCount = 0;
	}

	static final void drawSprites(RasterContext sprite, int i) {
		try {
			// An empty list does nothing. Each entry is unlinked after it is drawn.
			if (StateHelper.sharedList.size(1828905535) != 0) {
				// A holder value of 0 draws straight to sprite with Definition2.sharedCache and
				// then marks all regions dirty; any other value draws through StateHelper's shared
				// canvas view and text renderer.
				if (IntState.owner2.holder.getValue(-627187888) == 0) {
					for (Bounds2 bounds = (Bounds2) StateHelper.sharedList.peekFirst(1766612795); bounds != null; bounds = (Bounds2) StateHelper.sharedList.next(49146)) {
						// With wrap set, the local player's model is passed; otherwise null.
						RenderHost.platform.renderSprite(sprite, sprite, bounds.left, bounds.top, bounds.right, bounds.bottom, false, false, bounds.depth, Definition2.sharedCache, (bounds.wrap ? Client2.localPlayer.model : null), 1788760477);
						bounds.unlink(-1460969981);
					}
					ScriptOpcodes5.markAllRegionsDirty(-1387034810);
				} else {
					// The 36x32 canvas view and its text renderer are built on the first call and
					// kept in StateHelper statics for later calls.
					if (StateHelper.sharedNode == null) {
						Canvas canvas = new Canvas();
						canvas.setSize(36, 32);
						StateHelper.sharedNode = GameUtils2.createCanvasView(0, canvas, LruCache.materialSource, TileRenderer3.resourceCache, 0, -753690122);
						StateHelper.sharedMap = StateHelper.sharedNode.createTextRenderer(PoolNode.loadArchive(MapObjectDef.sharedSprite, RenderState.cameraXOffset, 0, (byte) 78), Sprite.loadAllFromGroup(ScriptWidgetOps.dispatcher, RenderState.cameraXOffset, 0), true);
					}
					for (Bounds2 bounds = (Bounds2) StateHelper.sharedList.peekFirst(1766612795); bounds != null; bounds = (Bounds2) StateHelper.sharedList.next(49146)) {
						RenderHost.platform.renderSprite(StateHelper.sharedNode, sprite, bounds.left, bounds.top, bounds.right, bounds.bottom, false, false, bounds.depth, StateHelper.sharedMap, (bounds.wrap ? Client2.localPlayer.model : null), 1451736551);
						bounds.unlink(-1460969981);
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(25292) + ')'));
		}
	}

	static final void executeUnaryOp(ScriptVm state, int i) {
		try {
			// Pops two ints: the first is the id handed to loadModel and the second is the
			// parameter key whose definition picks the result type.
			state.intSp -= 2;
			int first = state.intStack[state.intSp];
			int second = state.intStack[1 + state.intSp];
			Definition definition = DateFormatter.stateStore.loadEntry(second, 1417186539);
			// Special-kind keys push onto objectStack, passing definition.name; others push onto
			// intStack, passing definition.size. The int stack ends either one lower, or two lower
			// with one object added.
			if (definition.isSpecialKind(1883696427))
				state.objectStack[state.objectSp++] = ProfileStore.sharedCache.loadModel(first, 745591351).getParam(second, definition.name, 1273707892);
			else
				state.intStack[state.intSp++] = ProfileStore.sharedCache.loadModel(first, 1830480683).getParam(second, definition.size, (byte) 106);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(12695) + ')'));
		}
	}

	public static final void tickAnimations(boolean force, int i) {
		try {
			CharFilter.releaseResources(2092159420);
			// Nothing runs unless the current game state passes AnimationData.isSpecialCode.
			if (AnimationData.isSpecialCode(Client2.gameState, (byte) -21)) {
				StreamBuffer[] buffers = GameState2.buffers;
				for (int idx = 0; idx < buffers.length; idx++) {
					StreamBuffer buffer = buffers[idx];
					// Each call raises the counter; unless force is set, the first buffer still
					// under 50 returns early, which skips the remaining buffers and the final
					// releaseResources.
					buffer.bufferUsed++;
					if (buffer.bufferUsed < 50 && !force)
						return;
					buffer.bufferUsed = 0;
					// Buffers already marked ready or without a stream are skipped. Otherwise a
					// packet is queued and flushed, and an IOException sets ready so the buffer is
					// skipped from then on.
					if (!buffer.ready && buffer.getStream(537308016) != null) {
						buffer.enqueue(Transform2.createBuffer(EntityType.type21, buffer.outputQueue, (byte) 20), (byte) -114);
						try {
							if (false) {
								throw (IOException) null;
							}
							buffer.flushBuffer(-1411124831);
						} catch (IOException ioexception) {
							buffer.ready = true;
						}
					}
				}
				CharFilter.releaseResources(1802810094);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(13451) + ')'));
		}
	}
}
