/*
 * Combines SlotTarget and Refreshable and adds one int setter, setLevel.
 */
package unnamed;

public interface SoundControl extends SlotTarget, Refreshable {
	void setLevel(int i);
}
