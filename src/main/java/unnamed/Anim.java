/*
 * Plain data holder for note envelope fields that other classes fill and read, plus one static
 * label lookup.
 */
package unnamed;

/**
 * Envelope settings of an instrument note: volume and pan envelopes as (position, level) byte
 * pairs, their curves, decay, and vibrato. Scripts also reach a text entry's label under this name.
 */
public class Anim {
    byte[] volumeEnvelope;
    byte[] panEnvelope;
    int decayRate;
    int decayCurve;
    int volumeCurve;
    int panCurve;
    int phaseStep;
    int vibratoDepth;
    int vibratoDelay;

    /**
     * The label of a text entry for scripts, empty when there is none to show (guessed).
     */
    static final String resolve(TextEntry entry, byte unused) {
        // The debug flag forces the empty label even when the entry has a label.
        if (ScriptState.debugFlag || entry == null || entry.label == null) {
            return "";
        }
        return entry.label;
    }
}
