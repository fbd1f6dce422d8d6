/*
 * Holds one overhead text with its timing fields. Other classes fill and count it down; here it
 * only returns the text.
 */
package unnamed;

/**
 * The text shown over an actor's head: Actor.showOverlay fills it and Actor.tickOverlay counts
 * remaining down each tick, clearing text when it reaches 0.
 */
public class Overlay {

    String text;
    int startTime;
    int duration;
    int fadeIn;
    int remaining;

    Overlay() {
    }

    public final String getText(byte unused) {
        return this.text;
    }
}
