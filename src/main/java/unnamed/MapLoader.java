/*
 * Decodes a layered table of entries from child file 0 of an archive and serves each layer's entry
 * list, sometimes shuffled. The header holds a version, then a check of type sizes against
 * EntryTypeTable values. A version below 4 or any mismatch leaves no layers and no default. When a
 * default id is present, it becomes entry 0 of every layer and fills layers the file omits.
 */
package unnamed;

import java.util.Random;

public class MapLoader {
	public MapLoader(final DisplayMode2 displayMode, final CharInfo charInfo, final ResourceCache3 cache) {
		archive = cache;
		final PacketBuffer buffer = new PacketBuffer(archive.readChildFile(0, 0));
		int version;
		// An empty or missing file reads as version -1, which falls into the no-layers branch
		// below.
		if (((buffer.buffer == null) || (buffer.buffer.length < 1))) {
			version = -1;
		} else {
			version = buffer.readUnsignedByte();
		}
		if (version < 4) {
			layers = new EntryTypeTable[0];
			defaultId = -1;
		} else {
			int count = buffer.readUnsignedByte();
			final BufferType[] types = EntryTypeTable.getAllValues(521246259);
			boolean valid = true;
			// The file must list one size byte per known buffer type, in order. A different count
			// or any differing size rejects the whole table.
			if (count == types.length) {
				for (count = 0; count < types.length; count++) {
					if (buffer.readUnsignedByte() != types[count].size) {
						valid = false;
						break;
					}
				}
			} else {
				valid = false;
			}
			if (valid) {
				count = buffer.readUnsignedByte();
				final int maxLayer = buffer.readUnsignedByte();
				int defaultValue;
				int defaultParam;
				if (version > 2) {
					defaultId = buffer.readShort(1770899550);
					defaultValue = buffer.readMedium((byte) -39);
					defaultParam = buffer.readUnsignedShort();
				} else {
					defaultId = -1;
					defaultValue = 0;
					defaultParam = 0;
				}
				// The array is sized by the highest layer id, not by count, so layer ids may be
				// sparse. Gaps are filled after the loop.
				layers = new EntryTypeTable[1 + maxLayer];
				for (int layerIndex = 0; layerIndex < count; layerIndex++) {
					final int layerId = buffer.readUnsignedByte();
					final boolean flag = buffer.readUnsignedByte() == 1;
					final int entryCount = buffer.readUnsignedShort();
					LayerEntry[] entries;
					if (defaultId == -1) {
						entries = new LayerEntry[entryCount];
						for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
							final int id = buffer.readUnsignedShort();
							final int value = buffer.readMedium((byte) -83);
							final int param = buffer.readUnsignedShort();
							entries[entryIndex] = new LayerEntry(id, value, param);
						}
						layers[layerId] = new EntryTypeTable(flag, entries);
					} else {
						// Slot 0 holds the default entry, so file entries shift up by one: with
						// entryCount 3, the layer has 4 entries.
						entries = new LayerEntry[1 + entryCount];
						entries[0] = new LayerEntry(defaultId, defaultValue, defaultParam);
						for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
							final int id = buffer.readUnsignedShort();
							final int value = buffer.readMedium((byte) -59);
							final int param = buffer.readUnsignedShort();
							entries[entryIndex + 1] = new LayerEntry(id, value, param);
						}
					}
					layers[layerId] = new EntryTypeTable(flag, entries);
				}
				// After this loop every slot from 0 to maxLayer is non-null: it holds either a
				// single default entry or an empty list when there is no default.
				for (int layerIndex = 0; layerIndex < (1 + maxLayer); layerIndex++) {
					if (layers[layerIndex] == null) {
						layers[layerIndex] = makeDefaultLayer(defaultValue, defaultParam, 1315448185);
					}
				}
			} else {
				layers = new EntryTypeTable[0];
				defaultId = -1;
			}
		}
	}

	public final boolean hasBaseTile(final byte dummy) {
		try {
			if (-1 != defaultId) {
				return true;
			}
			return false;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10014) + ')');
		}
	}

	/**
	 * Out-of-range indexes get a fresh default layer with value and param 0. Flagged layers with
	 * more than one entry come back as a shuffled copy. Others return the stored array itself,
	 * which callers share.
	 */
	public final LayerEntry[] getShuffledTiles(final int layerIndex, final int dummy) {
		try {
			if (layerIndex < 0 || layerIndex >= this.layers.length) {
				return this.makeDefaultLayer(0, 0, 1721668121).entries;
			} else {
				EntryTypeTable layer = this.layers[layerIndex];
				if (layer.flag && layer.entries.length > 1) {
					int start;
					// The default entry sits at index 0 and stays in place; only later entries are
					// swapped.
					if (this.defaultId == (-1)) {
						start = 0;
					} else {
						start = 1;
					}
					Random random = new Random();
					LayerEntry[] shuffled = new LayerEntry[layer.entries.length];
					System.arraycopy(layer.entries, 0, shuffled, 0, shuffled.length);
					for (int i = start; i < shuffled.length; i++) {
						// j is offset by start so the default slot is never picked: with 4 entries
						// and a default, the bound is 3.
						int j = start + SoundChannel.nextBoundedInt(random, shuffled.length - start, (byte) -54);
						LayerEntry tmp = shuffled[i];
						shuffled[i] = shuffled[j];
						shuffled[j] = tmp;
					}
					return shuffled;
				} else {
					return layer.entries;
				}
			}
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8980) + ')');
		}
	}

	/**
	 * value and param matter only when a default id exists. Otherwise the layer is empty and
	 * unflagged, so it is never shuffled.
	 */
	private final EntryTypeTable makeDefaultLayer(final int value, final int param, final int dummy) {
		try {
			if (-1 == this.defaultId) {
				return new EntryTypeTable(false, new LayerEntry[0]);
			} else {
				LayerEntry entry = new LayerEntry(this.defaultId, value, param);
				return new EntryTypeTable(false, new LayerEntry[] {
					entry,
				});
			}
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8974) + ')');
		}
	}

	/**
	 * Fetches the archive data for fileId and lets ReadPacketSet parse its entries from a fresh
	 * buffer.
	 */
	public final ReadPacketSet decodeModel(final int fileId, final byte dummy) {
		try {
			byte[] data = this.archive.readChildFile(fileId, 0);
			ReadPacketSet set = new ReadPacketSet();
			set.readEntries(new PacketBuffer(data), -391228687);
			return set;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9046) + ')');
		}
	}

	/**
	 * Uses alternateScope when useAlternate is set, else defaultScope, and hands that scope's
	 * entry and owner to StreamLoader.assignString.
	 */
	static final void runLocOp(final ScriptVm vm, final int dummy) {
		try {
			ModelLookup lookup;
			if (vm.useAlternate) {
				lookup = vm.alternateScope;
			} else {
				lookup = vm.defaultScope;
			}
			StreamLoader.assignString(lookup.entry, lookup.owner, vm, 1968177988);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16956) + ')');
		}
	}

	ResourceCache3 archive;
	EntryTypeTable[] layers;
	static int scratch = 0;
	int defaultId;
	static long stamp;
}
