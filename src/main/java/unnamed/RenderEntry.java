/*
 * An abstract base holding only the active flag; subclasses supply the pass count, filter, alpha
 * use, readiness and per-pass work.
 */
package unnamed;

/** One multi-pass entry in TileRenderer's chain: it is sized to the chain, binds its inputs for each pass and reports how many passes, which filter and whether alpha it needs. */
public abstract class RenderEntry extends CacheNode {

	/**
	 * Nothing here changes this flag; other code sets and reads it.
	 */
	boolean active;

	/**
	 * Every pass index given to bind and advance runs from 0 to getCount() - 1.
	 */
	abstract int getCount();

	abstract Flags getFilter();

	abstract boolean hasAlpha();

	abstract boolean isReady();

	abstract boolean isQueued();

	abstract void resize(int width, int height);

	abstract void bind(int pass, Texture2D input, Texture2D mask);

	abstract void advance(int pass);

	abstract void clear();
}
