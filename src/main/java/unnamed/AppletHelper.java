/*
 * Static entry points that take an applet, a name and one argument; the class cannot be
 * instantiated, because its constructor throws an Error.
 */
package unnamed;

import java.applet.Applet;

public class AppletHelper {
	public static final void invokeVoid(Applet applet, String name, int arg) {}

	public static final Object invokeObject(Applet applet, String name, short arg) {
		return null;
	}

	public static final Object invokeObjectArray(Applet applet, String name, Object[] args, byte flag) {
		return null;
	}

	AppletHelper() {
		throw new Error();
	}
}
