/*
 * Only stores the actor; the stereo flag goes straight to SoundPlayer2's constructor.
 */
package unnamed;

/**
 * An animation player bound to the actor that it animates.
 */
public class ActorSoundPlayer extends SoundPlayer2 {
	Actor actor;

	ActorSoundPlayer(Actor actor, boolean stereo) {
		super(stereo);
		this.actor = actor;
	}
}
