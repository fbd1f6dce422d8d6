/*
 * Loads objects by id and pairs each with its TextMetrics. Raw bytes come from dataIndex and
 * metrics come from metricsArchive through ResourceLoader2.loadArchive, and a ByteDecoder turns
 * both into the object. Ids in the ids array are decoded up front by resolveAll into the resolved
 * map, keyed by array index, and lookups of those ids read that map, so resolveAll must run first.
 * Every other id goes through a 20-entry NodeCache via lookupEntry, which getResource and
 * loadObject share.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {
	ResourceCache3 dataIndex;
	NodeCache cache = new NodeCache(20);
	/**
	 * Maps an index into ids to the ObjectPair built by resolveAll; it is null before that and
	 * after clearResolved.
	 */
	Map resolved = null;
	ResourceCache3 metricsArchive;
	int[] ids;
	static int activeCount;

	/**
	 * Counts archive files present for the listed ids, one for data and one for metrics per id, so
	 * the result runs from 0 to twice ids.length. For example, three ids all in dataIndex with two
	 * in metricsArchive give 5. With flag false and resolved set, it skips the check and reports
	 * the full count.
	 */
	public final int countEntries(boolean flag, int dummy) {
		try {
			if (ids == null)
				return 0;
			if (!flag && resolved != null)
				return ids.length * 2;
			int result = 0;
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				if (dataIndex.hasChildFile(id, -457216440))
					result++;
				if (metricsArchive.hasChildFile(id, -457216440))
					result++;
			}
			return result;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-9884) + ')');
		}
	}

	public final void clearResolved(int dummy) {
		try {
			resolved = null;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(1692) + ')');
		}
	}

	public final int entryCount(int dummy) {
		try {
			return countEntries(false, -249350940);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-9156) + ')');
		}
	}

	/**
	 * Upper bound of countEntries at 2 per listed id, so 3 ids give 6.
	 */
	public final int keyCapacity(int dummy) {
		try {
			if (ids == null)
				return 0;
			return ids.length * 2;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-9162) + ')');
		}
	}

	/**
	 * Requires metrics and sets the cache flag, then returns the metrics half of the pair rather
	 * than the decoded object.
	 */
	public final TextMetrics getResource(ByteDecoder decoder, int id, int dummy) {
		try {
			ObjectPair pair = lookupEntry(decoder, id, true, true, -160012913);
			if (pair == null)
				return null;
			return (TextMetrics) pair.second;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(1643) + ')');
		}
	}

	public final void clearCache(int dummy) {
		try {
			cache.clear();
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(25220) + ')');
		}
	}

	public final void evict(int id, int dummy) {
		try {
			cache.expire(id, -19915416);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-16711) + ')');
		}
	}

	/**
	 * Decodes each listed id with the cache flag set and stores the pair under its array index,
	 * which is the key lookupEntry reads back.
	 */
	public final void resolveAll(ByteDecoder decoder, byte dummy) {
		try {
			resolved = new HashMap(ids.length);
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				TextMetrics metrics = ResourceLoader2
						.loadArchive(metricsArchive, id, -227622319);
				Object object = decoder.decode(dataIndex.readEntry(id, (byte) 82),
						metrics, true, -2012626904);
				resolved.put(Integer.valueOf(i), new ObjectPair(object, metrics));
			}
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(1686) + ')');
		}
	}

	public final Object loadObject(ByteDecoder decoder, int id, boolean flag, boolean cache,
			int dummy) {
		try {
			ObjectPair pair = lookupEntry(decoder, id, flag, cache, 229227815);
			if (pair == null)
				return null;
			return pair.first;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(1680) + ')');
		}
	}

	public final void releaseAll(int dummy) {
		try {
			cache.evictUnused();
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-10774) + ')');
		}
	}

	/**
	 * Returns null for -1, takes listed ids from resolved, and takes all others from the
	 * NodeCache, loading and decoding on a miss. The flag argument asks for the metrics to be kept
	 * in the pair, and the cache argument goes to the decoder and into the key.
	 */
	private final ObjectPair lookupEntry(ByteDecoder decoder, int id, boolean flag, boolean cache,
			int dummy) {
		try {
			if (-1 == id)
				return null;
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if (id == ids[i])
						return (ObjectPair) resolved.get(i);
				}
			}
			// The key puts the id above the cache bit, so id 5 maps to 11 with cache true and 10
			// without, and the two decodings are cached apart.
			ObjectPair pair = (ObjectPair) this.cache.get((long) (id << 1 | (cache ? 1 : 0)));
			if (pair != null) {
				// An entry cached without metrics gets them loaded on the first lookup with flag
				// set; if that load fails, null is returned and the entry stays unchanged.
				if (flag && pair.second == null) {
					TextMetrics metrics = ResourceLoader2.loadArchive(metricsArchive,
							id, -221293891);
					if (metrics == null)
						return null;
					pair.second = metrics;
				}
				return pair;
			}
			byte[] data = dataIndex.readEntry(id, (byte) 54);
			if (data == null)
				return null;
			TextMetrics metrics = ResourceLoader2.loadArchive(metricsArchive, id,
					1718390038);
			// Metrics are required even when flag is false; without them nothing is decoded or
			// cached, and only with flag does the pair keep them.
			if (metrics == null)
				return null;
			ObjectPair created;
			if (flag)
				created = new ObjectPair(decoder.decode(data, metrics, cache, -1761009560),
						metrics);
			else
				created = new ObjectPair(
						decoder.decode(data, metrics, cache, -2090037397), null);
			this.cache.put(created, id << 1 | (cache ? 1 : 0));
			return created;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(1649) + ')');
		}
	}

	public ResourceCache(ResourceCache3 dataArchive, ResourceCache3 metricsArchive, int[] ids) {
		dataIndex = dataArchive;
		this.metricsArchive = metricsArchive;
		if (ids != null)
			this.ids = ids;
		else
			this.ids = null;
	}

	static final void pushFieldValue(ScriptVm vm, int dummy) {
		try {
			// Reads alternateScope when useAlternate is set, otherwise defaultScope, and pushes
			// that entry's id onto the int stack.
			ObjectDefinition5 fields = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
			vm.intStack[vm.intSp++] = fields.id;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(8516) + ')');
		}
	}

	static final void popAndInvoke(ScriptVm state, int dummy) {
		try {
			int id = state.intStack[--state.intSp];
			ObjectDefinition5 def = ScriptOps6.lookupComponent(id, (byte) 71);
			// The high 16 bits of the popped value pick the shared slot, so 0x00030005 uses slot
			// 3.
			int slotIndex = id >> 16;
			CommandHandler.executeStringOp(def, ModelCache6.sharedSlots[slotIndex], state,
					(byte) 102);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(13846) + ')');
		}
	}

	static final void releaseEntry(int id, boolean flag, int dummy) {
		try {
			// Unlinks the loader found for this id and flag; if none is found, nothing happens.
			ModelLoader loader = ResourceLoader2.lookupCache(id, flag, 1277483186);
			if (loader != null)
				loader.unlink(-1460969981);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(25220) + ')');
		}
	}
}
