/*
 * Fixed status values, each carrying an int code: NONE 0, WAIT 1, IDLE 2, ABORT 3, RETRY 4 and
 * DONE 5, all built when the class initializes.
 */
package unnamed;

public class StatusType {
    public int code;
    static StatusType NONE;
    public static StatusType RETRY;
    public static StatusType WAIT;
    public static StatusType DONE = new StatusType(5);
    public static StatusType ABORT;
    public static StatusType IDLE;

    static {
        WAIT = new StatusType(1);
        ABORT = new StatusType(3);
        RETRY = new StatusType(4);
        IDLE = new StatusType(2);
        NONE = new StatusType(0);
    }

    StatusType(int code) {
        this.code = code;
    }
}
