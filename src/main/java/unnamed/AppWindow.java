/*
 * A single static field; it is null until some code assigns a frame.
 */
package unnamed;

import java.awt.Frame;

/**
 * The full-screen window, when one is open: it takes the place of the main frame and applet.
 */
public class AppWindow {
    static Frame window;
}
