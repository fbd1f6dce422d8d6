/*
 * Only stores the owning scene location; the stereo flag goes straight to SoundPlayer2's
 * constructor.
 */
package unnamed;

/**
 * An animation player bound to the scene object that it animates.
 */
public class Animator extends SoundPlayer2 {
	SceneLocation owner;

	Animator(SceneLocation owner, boolean stereo) {
		super(stereo);
		this.owner = owner;
	}
}
