/*
 * Wraps the default GraphicsDevice for full-screen play. The constructor records the current
 * display mode, and getValues flattens the available modes into an int array. enter saves the mode
 * in use and hands the screen to a frame, and exit puts the saved mode back. exit restores
 * whatever mode enter, or the constructor, last saved, so each enter pairs with the next exit.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * The default screen device for full-screen play: its display modes, and switching a frame into and out of full screen.
 */
public class SharedCache implements PackedIntSource {

    GraphicsDevice device;
    /**
     * The mode to restore on exit; every enter call refreshes it.
     */
    java.awt.DisplayMode windowedMode;

    /**
     * Throws when the screen cannot run full screen; GameApplet then turns full screen off.
     */
    SharedCache() throws Exception {
        this.device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        if (!this.device.isFullScreenSupported()) {
            throw new Exception();
        }
        this.windowedMode = this.device.getDisplayMode();
    }

    /**
     * Every display mode as four values: width, height, bit depth, refresh rate.
     */
    public int[] getValues() {
        java.awt.DisplayMode[] modes = this.device.getDisplayModes();
        // Four ints per mode, so mode i occupies entries 4i to 4i+3, and two modes give eight
        // values.
        int[] values = new int[modes.length << 2];
        for (int index = 0; index < modes.length; index++) {
            values[index << 2] = modes[index].getWidth();
            values[(index << 2) + 1] = modes[index].getHeight();
            values[(index << 2) + 2] = modes[index].getBitDepth();
            values[(index << 2) + 3] = modes[index].getRefreshRate();
        }
        return values;
    }

    /**
     * Makes the frame the full-screen window and switches to the first mode of the given size; a
     * bit depth or refresh rate of 0 accepts any.
     */
    void enter(Frame frame, int width, int height, int bitDepth, int refreshRate) {
        this.windowedMode = this.device.getDisplayMode();
        this.device.setFullScreenWindow(frame);
        // Without display change support the frame still goes full screen, at the current mode.
        if (this.device.isDisplayChangeSupported()) {
            java.awt.DisplayMode[] modes = this.device.getDisplayModes();
            for (int index = 0; index < modes.length; index++) {
                java.awt.DisplayMode mode = modes[index];
                // The first match in device order wins. With bitDepth 0 and refreshRate 0, a
                // request for 800 by 600 takes the first 800 by 600 mode at any depth and rate.
                if (mode.getWidth() == width && mode.getHeight() == height && (bitDepth == 0 || mode.getBitDepth() == bitDepth) && (refreshRate == 0 || mode.getRefreshRate() == refreshRate)) {
                    this.device.setDisplayMode(mode);
                    // When no mode matches, the display mode stays as it was and the frame remains
                    // full screen.
                    return;
                }
            }
        }
    }

    /**
     * Restores the display mode that was in use before enter and leaves full screen.
     */
    void exit() {
        if (this.windowedMode != null && this.device.isDisplayChangeSupported()) {
            this.device.setDisplayMode(this.windowedMode);
        }
        // Passing null leaves full-screen mode.
        this.device.setFullScreenWindow(null);
    }
}
