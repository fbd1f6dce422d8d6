package unnamed;

/** One option of the right-click menu: its texts, action code, cursor, target and group key. */
public class TextEntry extends CacheBase {

	String name;
	String label;
	String tag;
	int y;
	int x;
	long time;
	int index;
	int height;
	boolean visible;
	boolean enabled;
	long duration;
	boolean locked;

	TextEntry(String name, String label, String tag, int y, int x, long time, int index, int height, boolean visible, boolean enabled, long duration, boolean locked) {
		this.name = name;
		this.label = label;
		this.tag = tag;
		this.y = y;
		this.x = x;
		this.time = time;
		this.index = index;
		this.height = height;
		this.visible = visible;
		this.enabled = enabled;
		this.duration = duration;
		this.locked = locked;
	}
}
