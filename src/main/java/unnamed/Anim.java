package unnamed;

/**
 * Envelope settings of an instrument note: volume and pan envelopes as (position, level) byte
 * pairs, their curves, decay, and vibrato.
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
}
