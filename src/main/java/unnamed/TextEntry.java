/*
 * A plain data node: the constructor copies every argument into a field, computes nothing and
 * leaves tag unset.
 */
package unnamed;

/** One option of the right-click menu: its texts, action code, cursor, target and group key. */
public class TextEntry extends CacheBase {

	String name;
	String label;
	String tag;
	int action;
	int cursor;
	int extra;
	long targetKey;
	int index;
	int height;
	boolean visible;
	boolean enabled;
	long groupKey;
	boolean locked;

	TextEntry(String name, String label, int x, int y, int extra, long time, int index, int height, boolean visible, boolean enabled, long duration, boolean locked) {
		this.name = name;
		this.label = label;
		// The x argument goes to cursor and y to action, and time and duration go to targetKey and
		// groupKey.
		this.cursor = x;
		this.action = y;
		this.extra = extra;
		this.targetKey = time;
		this.index = index;
		this.height = height;
		this.visible = visible;
		this.enabled = enabled;
		this.groupKey = duration;
		this.locked = locked;
	}
}
