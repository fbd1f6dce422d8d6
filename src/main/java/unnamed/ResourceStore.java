/*
 * Serves definitions through get: it checks the definition cache, reads the file from the config
 * archive on a miss, decodes it and caches the result. The sprite cache is only sized, cleared and
 * evicted here. Each cache and the archive has its own lock, and the decode runs outside all of
 * them, so two threads missing on one id may both read and decode it.
 */
package unnamed;

/**
 * Cache of the map element definitions (ObjectDefinition4) and of the sprites that they draw.
 */
public class ResourceStore {
	ResourceCache3 configArchive;
	int group;
	ResourceCache3 spriteArchive;
	NodeCache definitions = new NodeCache(128);
	NodeCache sprites = new NodeCache(64);

	/**
	 * Definition id is file id inside the given group of the config archive; spriteArchive holds the
	 * sprites, one group per sprite id.
	 */
	ResourceStore(ResourceCache3 configArchive, int group, ResourceCache3 spriteArchive) {
		this.configArchive = configArchive;
		this.group = group;
		this.spriteArchive = spriteArchive;
	}

	/**
	 * Returns the cached definition for id, or reads, decodes and caches it. A missing file gives
	 * a definition with its defaults, which is cached as well. The definition keeps its id in
	 * cullDist, the key under which ClampedInt.canSpawn finds it in the disabled-element table.
	 */
	public final ObjectDefinition4 get(int id, int unused) {
		ObjectDefinition4 definition;
		// The cache lock is released before the archive read, so lookups of other ids are not held
		// during the read.
		synchronized (this.definitions) {
			definition = (ObjectDefinition4) this.definitions.get(id);
		}

		if (definition != null) {
			return definition;
		}

		byte[] data;
		synchronized (this.configArchive) {
			data = this.configArchive.readChildFile(this.group, id);
		}

		definition = new ObjectDefinition4();
		definition.owner = this;
		definition.cullDist = id;
		if (data != null) {
			definition.decodeFields(new PacketBuffer(data), 0);
		}

		// Bounds are computed for every definition, including one with no data that keeps its
		// defaults.
		definition.computeBounds(0);
		synchronized (this.definitions) {
			this.definitions.put(definition, id);
		}

		return definition;
	}

	/**
	 * Replaces both caches with empty ones of the given capacities.
	 */
	public final void configure(int definitionCapacity, int spriteCapacity, int unused) {
		// The old caches are replaced rather than cleared, and this happens without the locks that
		// get, reset and flush take.
		this.definitions = new NodeCache(definitionCapacity);
		this.sprites = new NodeCache(spriteCapacity);
	}

	/**
	 * Drops every cached definition and sprite.
	 */
	public final void reset(int unused) {
		synchronized (this.definitions) {
			this.definitions.clear();
		}

		// Each cache is cleared under its own lock, one after the other, never both at once.
		synchronized (this.sprites) {
			this.sprites.clear();
		}
	}

	/**
	 * Evicts the unused entries of both caches: the definitions and sprites that have aged out to
	 * soft references go, the strongly held ones stay.
	 */
	public final void flush(int unused) {
		synchronized (this.definitions) {
			this.definitions.evictUnused();
		}

		synchronized (this.sprites) {
			this.sprites.evictUnused();
		}
	}
}
