package unnamed;

/**
 * Holds the outer width of the shell's own window, the canvas width plus the borders.
 */
public class BufferSink {
    static int debugLevel;
}
