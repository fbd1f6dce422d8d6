package unnamed;

/**
 * The width of the client's window: the canvas width, plus both side borders when it runs in a window of its own.
 */
public class BufferSink {
    static int debugLevel;
}
