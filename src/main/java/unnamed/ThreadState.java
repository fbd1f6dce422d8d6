/*
 * Three shared instances wrap the state codes 0, 1 and 2. getCurrentMode returns ArrayUtil.cache,
 * or SlotType.SLOT_NEG_TWO while that cache is null.
 */
package unnamed;

public class ThreadState {

    static ThreadState STATE_IDLE = new ThreadState(0);
    public static ThreadState STATE_RUNNING = new ThreadState(1);
    static ThreadState STATE_DONE = new ThreadState(2);
    public int state;
    static Thread workerThread;

    ThreadState(int state) {
        this.state = state;
    }

    public static final SlotType getCurrentMode(byte offset) {
        try {
            return ArrayUtil.cache == null ? SlotType.SLOT_NEG_TWO : ArrayUtil.cache;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10189) + ')');
        }
    }

}
