/*
 * Two static instances that each carry a key string; no code here fills them.
 */
package unnamed;

/** The applet parameters that name the user and the room for the page script (guessed; the keys are hidden and never set). */
final class ParamKeys {
	static ParamKeys USER;
	static ParamKeys ROOM;
	String key;
}
