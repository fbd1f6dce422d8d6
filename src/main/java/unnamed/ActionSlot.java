/*
 * Tracks whether a slot is active and locked, with two Lifecycle targets. isReady requires the
 * slot to be active and unlocked, and reset runs the secondary target before clearing active.
 */
package unnamed;

public class ActionSlot {

    Lifecycle primaryTarget;
    boolean locked;
    Lifecycle secondaryTarget;
    boolean active;

    ActionSlot(boolean locked) {
        this.locked = locked;
    }

    final boolean isReady() {
        if(!active || locked) {
            return false;
        }
        return true;
    }

    final void reset() {
        if(secondaryTarget != null) {
            secondaryTarget.execute();
        }
        active = false;
    }
}
