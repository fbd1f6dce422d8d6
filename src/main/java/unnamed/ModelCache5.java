/*
 * Loads LocDefEntry records by id from one archive's child files into a 64-slot NodeCache,
 * synchronizing on the cache for each cache access and on the archive for each read. getModel
 * fills the cache; clearCache, clearEntries and evict drop entries. Its static helpers list the
 * display sources and run two script operations.
 */
package unnamed;

public class ModelCache5 {

	/**
	 * The loader of the LocDefEntry records that LocationRenderer's landscape decoder reads for tones of
	 * preset 31; the start-up code that creates it is not in the tree.
	 */
	static ModelCache5 instance;

	public final void clearCache(byte ignored) {
		try {
			synchronized (this.cache) {
				this.cache.clear();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25250) + ')');
		}
	}

	public final void clearEntries(int ignored) {
		try {
			synchronized (this.cache) {
				this.cache.evictUnused();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10744) + ')');
		}
	}

	/**
	 * archive must not be null: it is dereferenced at once, and the child-count result is
	 * discarded.
	 */
	public ModelCache5(DisplayMode2 mode, CharInfo info, ResourceCache3 archive) {
		this.archive = archive;
		this.archive.getChildCountOf(FieldFormat.indexFormat.typeId, 236791533);
	}

	/**
	 * A miss reads the file under the archive's lock but outside the cache lock, so two threads
	 * missing one id can each decode an entry. A missing file still yields an empty entry, which
	 * is cached.
	 */
	public final LocDefEntry getModel(int id, int ignored) {
		try {
			LocDefEntry entry;
			synchronized (this.cache) {
				entry = (LocDefEntry) this.cache.get((long) id);
			}

			if (entry != null) {
				return entry;
			} else {
				byte[] bytes;
				synchronized (this.archive) {
					bytes = this.archive.readChildFile(FieldFormat.indexFormat.typeId, id);
				}

				LocDefEntry created = new LocDefEntry();
				if (bytes != null) {
					created.decode(new PacketBuffer(bytes), -420636240);
				}

				synchronized (this.cache) {
					this.cache.put(created, id);
					return created;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24951) + ')');
		}
	}

	public final void evict(int id, int ignored) {
		try {
			synchronized (this.cache) {
				this.cache.expire(id, -862651401);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16687) + ')');
		}
	}

	static final DisplayMode2[] allSources(byte ignored) {
		try {
			// A new five-element array each call, in index order, 0 to 4.
			return (new DisplayMode2[]{DisplayMode2.DEFAULT_MODE, DisplayMode2.FULLSCREEN, DisplayMode2.WINDOWED, DisplayMode2.BORDERLESS, DisplayMode2.RESIZABLE});
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24951) + ')');
		}
	}

	/**
	 * Leaves the frame untouched; it only resets the palette.
	 */
	static final void pushUnused(ScriptVm frame, int ignored) {
		try {
			Dispatcher3.resetPalette((byte) 11);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10702) + ')');
		}
	}

	/**
	 * When readIntArray returns non-null, the last character is dropped, e.g. a 4-character string
	 * keeps its first 3; an empty string would then throw from substring. The text is then
	 * formatted, and dirty is set so the change is picked up.
	 */
	static final void setString(ObjectDefinition5 component, EntityGroup group, ScriptVm frame, byte ignored) {
		try {
			String text = (String) frame.objectStack[--frame.objectSp];
			if (BoundingBox.readIntArray(text, frame, -1825255771) != null) {
				text = text.substring(0, text.length() - 1);
			}

			component.stringValue = TextFormatter.format(text, frame, -2046058202);
			component.dirty = true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13489) + ')');
		}
	}

	NodeCache cache = new NodeCache(64);
	public static ResourceCache3 sharedStore;
	ResourceCache3 archive;
}
