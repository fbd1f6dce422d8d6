package unnamed;

public class CacheConfig extends AbstractBuffer {

	static int initialCapacity;
	static int minLevel;
	static int maxLevel;
	int capacity;
	int levelCount;
	int levelStep;
	static int shiftBits;
	static int cacheCount;

	/**
	 * capacity starts at 204, the same value as initialCapacity.
	 */
	public CacheConfig() {
		super(0, true);
		this.levelCount = 1;
		this.levelStep = 1;
		this.capacity = initialCapacity;
	}

	/**
	 * Restarts the session over every slot, from 0 to the last index. nextIndex and currentSession
	 * are reset only after startSession returns, so a throw leaves them unchanged.
	 */
	public static final void resetSession(int first, boolean firstEnabled, int second, boolean secondEnabled, int ignored) {
		try {
			SessionHelper.startSession(0, ModelRegistry.definitions.length - 1, first, firstEnabled, second, secondEnabled, (byte)-46);
			ModelRegistry.nextIndex = 0;
			ModelRegistry.currentSession = null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(16873) + ')');
		}
	}

	static {
		initialCapacity = 204;
		minLevel = 1;
		maxLevel = 1;
		shiftBits = 4;
	}
}
