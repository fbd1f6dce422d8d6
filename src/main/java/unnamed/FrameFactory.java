package unnamed;

import java.awt.Frame;

/** Creates the full-screen frame on the screen device; FeatureFlags.release gives it back. */
public class FrameFactory {

	/**
	 * A bit depth or refresh rate of 0 accepts any display mode of the given size.
	 */
	static final Frame createFrame(SharedCache screen, int width, int height, int bitDepth, int refreshRate, int dummy) {
		Frame frame = new Frame();
		screen.enter(frame, width, height, bitDepth, refreshRate);
		return frame;
	}
}
