/*
 * A static archive holder and a factory for the three alignment constants.
 */
package unnamed;

/**
 * Holds the first archive of the login file-count list and builds the table of horizontal
 * alignments that definitions index by number.
 */
public class ArrayOps {
    static ResourceCache3 archive;

    /**
     * Returns a new array on each call, in the order the alignments are created: index 0 gives no
     * offset, 1 half the free span and 2 the whole of it, as HuffmanCodec.getDefaultTypes does for
     * the vertical Orientation.
     */
    static final ScriptExecutor2[] getScripts(byte unused) {
        // Callers index the result by alignment number, so the order must not change. A fresh
        // array on each call means no caller can alter a shared copy.
        return new ScriptExecutor2[]{ScriptExecutor2.ZERO_SPAN, ScriptExecutor2.HALF_SPAN, ScriptExecutor2.GREATER_SPAN};
    }
}
