/*
 * Static state only: one shared applet reference and two ints, read and written elsewhere, with no
 * instance ever needed.
 */
package unnamed;

import java.applet.Applet;

/**
 * Holds the applet that hosts the client (its parameters, code base and page context) and the
 * step by which the music volume fades out.
 */
public class ResourceEntry {
    static Applet applet;
    static int decreaseStep;
    /** The group id that ScriptHandlers.loadConfigIds finds by name; nothing reads it. */
    static int groupId;
}
