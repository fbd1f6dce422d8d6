/*
 * Data only: frameId starts at -1, valid at false and owner at null.
 */
package unnamed;

/** A spot-effect definition decoded and cached by ModelCache6: its animation sequence (frameId, -1 for none) and the flag that selects play mode 0 instead of 2. */
public class FrameSet {
	ModelCache6 owner;
	int id;
	int frameId = -1;
	boolean valid;
}
