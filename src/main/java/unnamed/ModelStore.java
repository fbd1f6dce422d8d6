/*
 * Turns item ids into decoded ItemDef objects by splitting each id into a group and a file of the
 * config archive, and memoizes them in definitions. It also renders item icons into sprites keyed
 * by every drawing argument. Each of the three NodeCache instances is guarded by its own lock.
 * apply, setMembers and reset drop caches so that later calls rebuild them from the new settings;
 * startTrack is a separate static that hands a new music track to the loader.
 */
package unnamed;

/**
 * Cache of the item definitions (ItemDef), of the meshes built from them and of their icon sprites;
 * also holds the music start step, startTrack.
 */
public class ModelStore {
	/** When set, items use their high-detail model ids where they have them. */
	static boolean highDetail;
	ResourceCache3 configArchive;
	FieldFormat format;
	ResourceCache3 loader;
	CharInfo textSource;
	int lightSetting;
	int lastIndex;
	/** The members flag that the login reply gives; a change drops every cached definition. */
	boolean members;
	NodeCache definitions = new NodeCache(64);
	NodeCache cache = new NodeCache(50);
	NodeCache sprites = new NodeCache(100);

	/**
	 * The format splits a definition id into a group and a file of the config archive; loader holds
	 * the models, and textSource is the language of the labels that definitions take.
	 */
	ModelStore(ResourceCache3 configArchive, FieldFormat format, ResourceCache3 loader, CharInfo textSource) {
		this.configArchive = configArchive;
		this.format = format;
		this.loader = loader;
		this.textSource = textSource;
		int groups = configArchive.getSubCount(0);
		// lastIndex counts every id up to the last group: with 3 groups, a range size of 256 and
		// 10 files in group 2, it is 2 * 256 + 10 = 522; an empty archive gives 0.
		this.lastIndex = groups > 0 ? (groups - 1) * format.rangeSize((short) 0) + configArchive.getChildCountOf(groups - 1, 0) : 0;
	}

	/**
	 * Returns the cached definition for id, or reads, decodes and caches it. A definition that
	 * names a template takes its view from the template and the rest from the item it names.
	 */
	public final ItemDef getDefinition(int id) {
		ItemDef definition;
		synchronized (this.definitions) {
			definition = (ItemDef) this.definitions.get((long) id);
		}
		// The lock is held only for the lookup, so two threads that miss the same id can both
		// decode it.
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (this.configArchive) {
			// The archive lock serializes reads; decoding happens outside it.
			data = this.configArchive.readChildFile(this.format.shiftValue(id, 0), this.format.maskValue(id, 0));
		}
		definition = new ItemDef();
		definition.cacheTag = id;
		definition.cachedId = id;
		definition.store = this;
		definition.options = new String[5];
		definition.labels = new String[5];
		// A missing file still yields a cached definition, with default fields and five-slot
		// option and label arrays that hold only nulls.
		if (data != null) {
			definition.decode(new PacketBuffer(data));
		}
		// Template ids are resolved through getDefinition itself, so a chain of templates is built
		// recursively and each link is cached before the definition that names it.
		if (definition.primarySlot != -1) {
			definition.inheritFrom(this.getDefinition(definition.primarySlot), this.getDefinition(definition.primarySpriteId), 0);
		}
		if (definition.secondarySlot != -1) {
			definition.inheritFromFull(this.getDefinition(definition.secondarySlot), this.getDefinition(definition.secondarySpriteId), 0);
		}
		if (definition.tertiarySlot != -1) {
			definition.inheritFromAlt(this.getDefinition(definition.tertiarySlot), this.getDefinition(definition.tertiarySpriteId), 0);
		}
		synchronized (this.definitions) {
			this.definitions.put(definition, (long) id);
		}
		return definition;
	}

	/**
	 * Renders the icon of item id (of its variant for quantity) on raster. A nested sprite, drawn
	 * into another icon on raster, is made on raster and not cached; any other sprite is made on
	 * target and cached, unless a builder recolours it. Gives null while the model is not loaded.
	 */
	final SpriteRenderer renderSprite(RasterContext raster, RasterContext target, int id, int quantity, int outline, int shadow, boolean large, boolean nested, int numMode, AbstractTextRenderer font, AnimatedModelBuilder builder, int unused) {
		// Only a non-nested sprite with no builder is looked up and stored; every other sprite is
		// rendered again on each call.
		boolean cached = !nested && builder == null;
		// id takes the high 32 bits and quantity the low 32; outline, shadow, numMode, large and
		// target.slotIndex are folded in with the multiplier 31, so the same icon made for another
		// target is a separate entry.
		long key = ((long) id << 32 | quantity & 0xffffffffL) * 31L + outline;
		key = ((key * 31L + shadow) * 31L + numMode) * 31L + (large ? 1 : 0);
		key = key * 31L + target.slotIndex;
		if (cached) {
			SpriteRenderer sprite;
			synchronized (this.sprites) {
				sprite = (SpriteRenderer) this.sprites.get(key);
			}
			if (sprite != null) {
				return sprite;
			}
		}
		ItemDef definition = this.getDefinition(id).resolveVariant(quantity, 0);
		int[] pixels = definition.renderIcon(raster, target, quantity, outline, shadow, large, numMode, font, builder, 0);
		// Nothing is cached while the model is not loaded, so a later call tries again.
		if (pixels == null) {
			return null;
		}
		// The pixels form a 36 by 36 image.
		SpriteRenderer sprite = (nested ? raster : target).createAlphaImage(pixels, 0, 36, 36, 32, 0);
		if (cached) {
			synchronized (this.sprites) {
				this.sprites.put(sprite, key);
			}
		}
		return sprite;
	}

	/**
	 * The icon of item id as an interface shows it, with the count drawn in the small font.
	 */
	public final SpriteRenderer getItemSprite(RasterContext raster, int id, int count, int outline, int shadow, int numMode, AnimatedModelBuilder builder, int unused) {
		// One raster serves both roles, and the sprite is never large or nested, so with no
		// builder the result is cached.
		return this.renderSprite(raster, raster, id, count, outline, shadow, false, false, numMode, Definition2.sharedCache, builder, 0);
	}

	/**
	 * Takes the mesh flags that every renderer receives; meshes built with the old flags are
	 * dropped.
	 */
	public final void apply(int flags, int unused) {
		this.lightSetting = flags;
		// The flags are stored first, so any mesh built after the clear uses them.
		this.clearModelCache(0);
	}

	/**
	 * Drops the cached meshes, so that they are built again.
	 */
	public final void clearModelCache(int unused) {
		synchronized (this.cache) {
			this.cache.clear();
		}
	}

	/**
	 * Drops the cached icon sprites, so that they are rendered again.
	 */
	public final void rebuild(int unused) {
		synchronized (this.sprites) {
			this.sprites.clear();
		}
	}

	/**
	 * Evicts the unused entries of every cache.
	 */
	public final void clear(int unused) {
		synchronized (this.definitions) {
			this.definitions.evictUnused();
		}
		synchronized (this.cache) {
			this.cache.evictUnused();
		}
		synchronized (this.sprites) {
			this.sprites.evictUnused();
		}
	}

	/**
	 * Drops every cached definition, mesh and sprite.
	 */
	public final void reset(short unused) {
		synchronized (this.definitions) {
			this.definitions.clear();
		}
		// The definitions are cleared under their own lock, then the meshes and sprites through
		// their methods, each of which takes its own lock in turn.
		this.clearModelCache(0);
		this.rebuild(0);
	}

	/**
	 * Stores the members flag of the login reply and drops the cached definitions when it changes,
	 * as the loc and npc definition lists do. Guessed: what the flag changes when items are decoded.
	 */
	final void setMembers(boolean members, int unused) {
		// A repeated value leaves every cache untouched.
		if (this.members != members) {
			this.members = members;
			this.reset((short) 0);
		}
	}

	/**
	 * Stops the current track at once and leaves the new one for the loader (state 2), which
	 * starts it at volume.
	 */
	public static final void startTrack(ResourceCache3 cache, int groupId, int fileId, int volume, boolean loaded, int unused) {
		// The synthesizer is stopped and flushed before the new archive and ids are stored.
		TimeFormat.musicSynthesizer.reset((byte) 0);
		TimeFormat.musicSynthesizer.flushAll((byte) 0);
		TimeFormat.musicArchive = cache;
		TimeFormat.musicGroupId = groupId;
		TimeFormat.musicFileId = fileId;
		TimeFormat.pendingSynthesizer = null;
		TimeFormat.musicVolume = volume;
		ScriptUtil2.loaded = loaded;
		ModelInfo.sharedCache = null;
		NetworkGlobals.glyphCache = null;
		// musicState is written last, after every track field is in place.
		TimeFormat.musicState = 2;
	}
}
