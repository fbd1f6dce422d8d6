package unnamed;

/** A spot-effect definition decoded and cached by ModelCache6: its animation sequence and whether the sequence restarts on replay. */
public class FrameSet {
	ModelCache6 owner;
	int id;
	int frameId = -1;
	boolean valid;
}
