/*
 * Implements a node for a doubly linked list that can unlink itself. It also holds three static
 * helpers that are not tied to the node: one resets input state, one classifies key codes, and one
 * sleeps for a given time.
 */
package unnamed;

public class LinkNode {

    public LinkNode previous;

    public LinkNode next;

    public final void unlink(int opaque) {
        try {
            // A node with no previous link counts as detached, so calling unlink on it does
            // nothing. next is used without a null check, so a linked node must also have a next.
            if (previous != null) {
                previous.next = next;
                next.previous = previous;
                // Clears both links so the node reads as detached afterwards.
                next = null;
                previous = null;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23818) + ')');
        }
    }

    static final void clearInputState(ScriptVm vm, byte opaque) {
        try {
            DateFormatter.clearState(-207102051);
            ScriptState.soundReady = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17856) + ')');
        }
    }

    static final boolean isControlKey(int key, int opaque) {
        try {
            // Key codes 9 through 13 and 1003 count as control keys, and code 8 is accepted by the
            // test below; for example, 10 returns true and 7 returns false.
            if (9 == key || key == 10 || key == 11 || key == 12 || key == 13 || 1003 == key) {
                return true;
            }
            if (key != 8) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7423) + ')');
        }
    }

    static final void sleepQuietly(long millis) {
        try {
            try {
                // An interruption only ends the sleep early; no exception reaches the caller.
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(155) + ')');
        }
    }
}
