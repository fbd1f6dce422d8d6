/*
 * Holds one static CursorSetter reference, null until it is assigned.
 */
package unnamed;

public class CursorHolder {
	static CursorSetter cursorSetter;
}
