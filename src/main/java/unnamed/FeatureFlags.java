/*
 * One static helper that undoes full screen: the screen's exit runs first, and only then is the
 * frame hidden and disposed.
 */
package unnamed;

import java.awt.Frame;

/**
 * Leaving full screen.
 */
public class FeatureFlags {

    /**
     * Gives the screen back its windowed mode and disposes of the full-screen frame.
     */
    static final void release(SharedCache screen, Frame frame, int dummy) {
        screen.exit();
        frame.setVisible(false);
        frame.dispose();
    }
}
