/*
 * Two static fields and no logic; readers see null and 0 until the fields are assigned.
 */
package unnamed;

import java.applet.Applet;

/**
 * Holds the applet the shell was started with and the height value it was given.
 */
public class AppletRef {
    static Applet applet;
    static int height;
}
