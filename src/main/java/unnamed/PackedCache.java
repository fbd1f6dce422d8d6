/*
 * Loads an archive of packed entries in stages and decodes them into RenderState objects, each
 * sharing a ScriptChunk named by bytes 1 and 2 of its data. load returns false until both the
 * archive in ModelCache4.sharedStore and every referenced chunk in sharedStore are present, and it
 * keeps already-read raw bytes between calls. Once entries is set, later calls return true at
 * once. The has* queries read flags from entries and need a successful load first.
 */
package unnamed;

public class PackedCache extends CacheBase {

	RenderState[] entries;
	int archiveId;
	byte[][] rawEntries;
	static ResourceCache3 sharedStore;

	public final boolean load(byte ignored) {
		try {
			if(this.entries != null) {
				return true;
			} else {
				int index;
				// Raw bytes are read only once, under the store's lock; if the archive is absent,
				// rawEntries stays null and the next call retries.
				if(this.rawEntries == null) {
					synchronized(ModelCache4.sharedStore) {
						if(!ModelCache4.sharedStore.isEntryPresent(this.archiveId, 334179097)) {
							return false;
						}

						int[] childIds = ModelCache4.sharedStore.getChildIds(this.archiveId);
						this.rawEntries = new byte[childIds.length][];

						for(index = 0; index < childIds.length; ++index) {
							this.rawEntries[index] = ModelCache4.sharedStore.readChildFile(this.archiveId, childIds[index]);
						}
					}
				}

				boolean ready = true;

				for(index = 0; index < this.rawEntries.length; ++index) {
					byte[] data = this.rawEntries[index];
					PacketBuffer buffer = new PacketBuffer(data);
					// Position 1 skips the first byte; the chunk id is the unsigned short after
					// it.
					buffer.position = 1;
					int chunkId = buffer.readUnsignedShort();
					synchronized(sharedStore) {
						ready &= sharedStore.hasChildFile(chunkId, -457216440);
					}
				}

				// A missing chunk returns false but keeps rawEntries, so the next call skips the
				// archive read.
				if(!ready) {
					return false;
				} else {
					LinkedRing chunks = new LinkedRing();
					int[] childIds;
					synchronized(ModelCache4.sharedStore) {
						// entries is sized by the child count and indexed by child id, while
						// rawEntries is indexed by position in childIds.
						this.entries = new RenderState[ModelCache4.sharedStore.getChildCountOf(this.archiveId, -222662329)];
						childIds = ModelCache4.sharedStore.getChildIds(this.archiveId);
					}

					for(int entryIndex = 0; entryIndex < childIds.length; ++entryIndex) {
						int childId = childIds[entryIndex];
						byte[] data = this.rawEntries[entryIndex];
						PacketBuffer buffer = new PacketBuffer(data);
						buffer.position = 1;
						int chunkId = buffer.readUnsignedShort();
						ScriptChunk chunk = null;
						ScriptChunk candidate;
						// Each chunk id is read from sharedStore once per load; later entries with
						// the same id reuse the chunk found in the ring.
						for(candidate = (ScriptChunk)chunks.peekLast(2084946117); candidate != null; candidate = (ScriptChunk)chunks.next((byte)-23)) {
							if(chunkId == candidate.chunkId) {
								chunk = candidate;
								break;
							}
						}

						if(chunk == null) {
							synchronized(sharedStore) {
								chunk = new ScriptChunk(chunkId, sharedStore.readEntry(chunkId, (byte)34));
							}

							chunks.addFirst(chunk, 805140432);
						}

						this.entries[childId] = new RenderState(data, chunk);
					}

					// Dropping the raw bytes leaves entries as the only loaded state.
					this.rawEntries = null;
					return true;
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-16093) + ')');
		}
	}

	public final boolean hasSelfShaded(int index, byte ignored) {
		try {
			return this.entries[index].hasSelfShaded;
		} catch (RuntimeException exception) {
			// Unlike the other queries, any RuntimeException here, such as entries still null or
			// an index out of range, answers true instead of being wrapped.
			return true;
		}
	}

	public final boolean hasShadowed(int index, byte ignored) {
		try {
			return this.entries[index].hasShadowed;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-16113) + ')');
		}
	}

	public PackedCache(int archiveId) {
		this.archiveId = archiveId;
	}

	public final boolean hasTextured(int index, int ignored) {
		try {
			return this.entries[index].hasTextured;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-16106) + ')');
		}
	}
}
