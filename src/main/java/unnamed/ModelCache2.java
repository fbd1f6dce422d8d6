/*
 * Caches ConfigDefinition objects by id in a 64-entry NodeCache and decodes them from the archive
 * on a miss; every access to entries or archive is synchronized on that object. Static helpers
 * alongside it test whether the message cache has a first entry, open an interface window titled
 * with localized text, and queue location changes.
 */
package unnamed;

public class ModelCache2 {
	
	NodeCache entries;
	ResourceCache3 archive;

	public final void evict(int id, int filter) {
		try {
			synchronized (entries) {
				entries.expire(id, -1076736355);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-16645) + ')');
		}
	}

	public final void flush(byte idontcare) {
		try {
			synchronized (entries) {
				entries.clear();
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(25286) + ')');
		}
	}

	public final void clear(int idontcare) {
		try {
			synchronized (entries) {
				entries.evictUnused();
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10702) + ')');
		}
	}

	public final ConfigDefinition get(int id, int filter) {
		try {
			ConfigDefinition config;

			// The entries lock covers only the lookup and, later, the insert; it is not held
			// across the archive read and decode.
			synchronized (entries) {
				config = (ConfigDefinition) entries.get(id);
			}

			if (config != null) {
				return config;
			}

			byte[] data;
			synchronized (archive) {
				data = archive.readChildFile(FieldFormat.DEFAULT.typeId, id);
			}

			// A missing child file still produces a default ConfigDefinition, cached the same way
			// as a decoded one.
			config = new ConfigDefinition();

			if (data != null) {
				config.decodeAll(new PacketBuffer(data), 1705012994);
			}

			synchronized (entries) {
				entries.put(config, id);
			}

			return config;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(12321) + ')');
		}
	}
	
	public ModelCache2(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 archive) {
		entries = new NodeCache(64);
		this.archive = archive;
		
		// The child count is queried only when an archive is given, and its result is not stored.
		if (this.archive != null) {
			this.archive.getChildCountOf(FieldFormat.DEFAULT.typeId,
					-279300149);		
		}
	}

	public static final boolean isModalOpen(byte i) {
		try {
			// True exactly when peekFirst returns a node.
			return ((ChatLogger) (MessageCache.cache
					.peekFirst(1766612795)) != null);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(25286) + ')');
		}
	}

	public static final void openInterface(int interfaceId, boolean flag, int i) {
		try {
			final String interfaceName = LocalizedText.textLoader.getText(SynthTone.sharedPatch, -875414210);
			DefinitionReader.showWindow(interfaceId, interfaceName, flag, (byte) 31);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(1348) + ')');
		}
	}
	
	
	/**
	 * Finds the node matching all four keys with a linear scan, and appends a new one only when
	 * none matches, so the pending list holds one node per key set. Every call updates id, shape
	 * and config, sets needsUpdate and clears removed.
	 */
	static final void registerLocChange(int plane, int x, int y, int layer, int id, int shape, AnimationData config, byte b) {
		try {
			LocChange widget = null;
			
			// next takes no position, so the list keeps the cursor itself; peekFirst restarts it
			// for each scan.
			for (LocChange entry = (LocChange) (LocChange.pendingChanges.peekFirst(1766612795)); entry != null; entry = (LocChange) (LocChange.pendingChanges.next(49146))) {
				if (plane == entry.plane && x == entry.x && y == entry.y && entry.layer == layer) {
					widget = entry;
					break;
				}
			}
			
			if (widget == null) {
				widget = new LocChange();
				widget.plane = plane;
				widget.layer = layer;
				widget.x = x;
				widget.y = y;
				LocChange.pendingChanges.addLast(widget);
			}
			
			widget.id = id;
			widget.shape = shape;
			widget.config = config;
			widget.needsUpdate = true;
			widget.removed = false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(25286) + ')');
		}
	}
	
}
