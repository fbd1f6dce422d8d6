/*
 * Keeps decoded ObjectDefinition3 entries, keyed by id, in a 64-slot NodeCache, and loads missing
 * ones from a ResourceCache3 file store. loadEntry checks the cache, reads and decodes the child
 * file on a miss, then stores the result. The clear, expire and evict calls act only on that
 * cache. Every cache access holds the cache's lock, and the file read holds the store's lock.
 * Three static script ops push ints onto the ScriptVm stack.
 */
package unnamed;

public class ArchiveCache {

	public static ObjectDefinition3 defaultEntry;
	/**
	 * Shared by every method here. Each use is inside synchronized (cache), so clear, expire and
	 * evict calls from other threads cannot interleave with a get or put.
	 */
	NodeCache cache;
	ModelLoader3 archive;
	/**
	 * Read only inside synchronized (fileStore). This lock is separate from the cache lock, so a
	 * slow read does not block cache lookups.
	 */
	ResourceCache3 fileStore;

	static {
		defaultEntry = new ObjectDefinition3();
	}

	public final void clearCache(int unused) {
		try {
			synchronized (this.cache) {
				this.cache.clear();
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25280) + ')');
		}
	}

	public final void putCached(int id, byte unused) {
		try {
			synchronized (this.cache) {
				this.cache.expire(id, 88605032);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16651) + ')');
		}
	}

	public final void reset(byte unused) {
		try {
			synchronized (this.cache) {
				this.cache.evictUnused();
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10708) + ')');
		}
	}

	/**
	 * The cache lock is released during the file read and decode. It is taken again only for the
	 * final put.
	 */
	public final ObjectDefinition3 loadEntry(int id, byte unused) {
		try {
			ObjectDefinition3 cached;
			synchronized (this.cache) {
				cached = (ObjectDefinition3)this.cache.get(id);
			}

			if(cached != null) {
				return cached;
			} else {
				byte[] data;
				synchronized (this.fileStore) {
					data = this.fileStore.readChildFile(FieldFormat.archiveFormat.typeId, id);
				}

				// definitionContext is set before decode, so decoding can already reach this
				// cache. When the store returns null, the new undecoded entry is still cached and
				// returned.
				ObjectDefinition3 entry = new ObjectDefinition3();
				entry.definitionContext = this;
				if(data != null) {
					entry.decode(new PacketBuffer(data), 162499609);
				}

				synchronized (this.cache) {
					this.cache.put(entry, id);
					return entry;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6823) + ')');
		}
	}

	public ArchiveCache(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 fileStore, ModelLoader3 archive) {
		// The constructor's displayMode and charInfo arguments are not stored.
		this.cache = new NodeCache(64);
		this.fileStore = fileStore;
		this.fileStore.getChildCountOf(FieldFormat.archiveFormat.typeId, -994427694);
		this.archive = archive;
	}

	static final void opPushField(ScriptVm vm, byte unused) {
		try {
			// Pushes one int and pops nothing, so the int stack grows by one.
			vm.intStack[vm.intSp++] = vm.frame.kind;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17566) + ')');
		}
	}

	/**
	 * Pops one int as the new setting value and clears Client2.ready afterwards.
	 */
	static final void opSetSetting(ScriptVm vm, byte unused) {
		try {
			IntState.owner2.process(IntState.owner2.settingId, vm.intStack[--vm.intSp], 951880368);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20232) + ')');
		}
	}

	/**
	 * Pops two ints and pushes one. The result is 1 only when DebugFlags.enabled is true and
	 * AppWindow.window is non-null after the session starts.
	 */
	static final void opCheckLoaded(ScriptVm vm, short unused) {
		try {
			// Both values are popped at once. first is the deeper slot and second the top slot.
			vm.intSp -= 2;
			int first = vm.intStack[vm.intSp];
			int second = vm.intStack[1 + vm.intSp];
			if(DebugFlags.enabled) {
				ClientUtil.startSession(3, first, second, false, -1076746695);
				vm.intStack[vm.intSp++] = AppWindow.window != null?1:0;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11318) + ')');
		}
	}
}
