package unnamed;

/** The applet parameters that name the user and the room for the page script. */
final class ParamKeys {
	static ParamKeys USER;
	static ParamKeys ROOM;
	String key;
}
