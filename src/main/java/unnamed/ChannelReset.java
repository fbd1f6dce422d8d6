/*
 * Holds a single static step for the second leg of an actor's forced move, run once per tick.
 */
package unnamed;

/**
 * ActorUtil's name for the holder of the forced move's second leg (updateMapRegion, from
 * forceStartCycle to forceEndCycle). SoundPlayer's ChannelReset.run names another class.
 */
public class ChannelReset {

	/**
	 * Moves the actor an equal share of the remaining way to the centre of its forceEnd tile each
	 * tick, as PingThread.updateActorMovement does toward the forceStart tile before
	 * forceStartCycle. The tick of forceEndCycle is counted as one still to go, so the actor
	 * arrives on it and the division never meets 0. Guessed: that count, and that this leg, unlike
	 * the first, neither resets the step nor turns the actor (neither is shown).
	 */
	static final void update(Actor actor, int dummy) {
		// Example: forceEndCycle 105 at tick 103 gives 3 ticks left, so the actor covers a third
		// of the gap now, half of what is left at tick 104, and the rest at tick 105.
		int ticksLeft = actor.forceEndCycle - Client2.currentTick + 1;
		// Tile to world units is 512 per tile plus stance times 256; for example tile 10 with
		// stance 1 gives 5376.
		int targetX = actor.forceEndX * 512 + actor.getStance() * 256;
		int targetZ = actor.forceEndZ * 512 + actor.getStance() * 256;
		Vector32 position = actor.getTransform().transform;
		// The division truncates, so a gap smaller than ticksLeft does not move until the last
		// tick; y is kept unchanged.
		actor.setPosition((targetX - (int) position.x) / ticksLeft + (int) position.x, (int) position.y, (int) position.z + (targetZ - (int) position.z) / ticksLeft);
	}
}
