/*
 * A single static array slot, with no behaviour of its own.
 */
package unnamed;

/**
 * Holds the 2048-entry noise table that ScriptOps6.initHiConfig generates and SynthTone's waveform 3 samples.
 */
public class MaskHolder {
    static int[] softMask;
}
