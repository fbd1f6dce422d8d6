/*
 * Each flag drops one reference count, and when a count reaches zero the matching static tables
 * are set to null.
 */
package unnamed;

/** Lets go of the shared colour tables that StatTracker.incrementCounters counts, freeing each once no renderer holds it. */
public class SoftwareShutdown {

    static final void end(boolean releaseFirst, boolean releaseSecond, short unused) {
        if (releaseFirst) {
            ScriptHandlers.stackPointer--;
            // Only the call that brings the count to exactly zero frees the tables.
            if (ScriptHandlers.stackPointer == 0) {
                ScriptHandlers.hslToRgb = null;
            }
        }
        if (releaseSecond) {
            ScriptHandlers.counter--;
            if (ScriptHandlers.counter == 0) {
                ColorLut.palette = null;
                ScriptHandlers.intStackB = null;
            }
        }
    }
}
