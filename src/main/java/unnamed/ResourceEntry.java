package unnamed;

import java.applet.Applet;

/**
 * Holds the applet that hosts the client: its parameters, code base and page context.
 */
public class ResourceEntry {
    static Applet applet;
}
