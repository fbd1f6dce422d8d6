package unnamed;

/** One option of the right-click menu: its texts, action code, cursor, target and group key. */
public class TextEntry extends CacheBase {

	String name;
	String label;
	String tag;
	int y;
	int x;
	int extra;
	long time;
	int index;
	int height;
	boolean visible;
	boolean enabled;
	long duration;
	boolean locked;

	TextEntry(String name, String label, int x, int y, int extra, long time, int index, int height, boolean visible, boolean enabled, long duration, boolean locked) {
		this.name = name;
		this.label = label;
		this.x = x;
		this.y = y;
		this.extra = extra;
		this.time = time;
		this.index = index;
		this.height = height;
		this.visible = visible;
		this.enabled = enabled;
		this.duration = duration;
		this.locked = locked;
	}
}
