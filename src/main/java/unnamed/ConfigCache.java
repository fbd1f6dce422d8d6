/*
 * Loads RecordReader entries by id from one archive's child files and keeps them in a 64-slot
 * NodeCache, synchronizing on the cache object for every cache access. getEntry serves hits from
 * the cache and on a miss reads, decodes and inserts the entry, while clearCache, putEntry and
 * removeEntries drop entries. Three static script operations also pop or push single values on a
 * ScriptVm int stack.
 */
package unnamed;

public class ConfigCache {

	public final void clearCache(byte ignored) {
		try {
			synchronized (this.cache) {
				this.cache.clear();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25298) + ')');
		}
	}

	public ConfigCache(DisplayMode2 mode, CharInfo info, ResourceCache3 archive) {
		this.archive = archive;
		// archive may be null here; the child-count call only runs when it is not, and its result
		// is discarded.
		if (this.archive != null) {
			this.archive.getChildCountOf(FieldFormat.cacheFormat.typeId, -1236940551);
		}

	}

	public final RecordReader getEntry(int id, int ignored) {
		try {
			RecordReader reader;
			synchronized (this.cache) {
				reader = (RecordReader)this.cache.get(id);
			}

			if (reader != null) {
				return reader;
			} else {
				// The archive is read outside the lock, so two threads missing the same id can
				// each build a reader. When the file is absent, the empty reader is still cached,
				// so later lookups hit it while it stays in the cache.
				byte[] bytes = this.archive.readChildFile(FieldFormat.cacheFormat.typeId, id);
				RecordReader created = new RecordReader();
				if (bytes != null) {
					created.readAll(new PacketBuffer(bytes), 2030266422);
				}

				synchronized (this.cache) {
					this.cache.put(created, id);
					return created;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21069) + ')');
		}
	}

	/**
	 * Only calls expire for id on the cache; nothing is added.
	 */
	public final void putEntry(int id, int ignored) {
		try {
			synchronized (this.cache) {
				this.cache.expire(id, -1679910575);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16633) + ')');
		}
	}

	static final void pushConfig(ScriptVm frame, int ignored) {
		try {
			frame.intStack[frame.intSp++] = EntityType.nextTypeIndex;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22549) + ')');
		}
	}

	public final void removeEntries(int ignored) {
		try {
			synchronized (this.cache) {
				this.cache.evictUnused();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10690) + ')');
		}
	}

	/**
	 * Pops only in game state 14; otherwise the stack is left alone. Only the value 1 gives
	 * true.
	 */
	static final void popFlag(ScriptVm frame, short ignored) {
		try {
			if (14 == Client2.gameState) {
				ModelRegistry.flag = frame.intStack[--frame.intSp] == 1;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14069) + ')');
		}
	}

	static final void pushFlag(ScriptVm frame, int ignored) {
		try {
			frame.intStack[frame.intSp++] = SoundPlayer.activeCount;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18427) + ')');
		}
	}

	static int count;
	ResourceCache3 archive;
	NodeCache cache = new NodeCache(64);
}
