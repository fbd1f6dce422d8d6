/*
 * A one-call wrapper: post passes the type, both ids and the dummy straight to
 * GameScripts.runScript, with null for its two other arguments.
 */
package unnamed;

/**
 * Posts client-script triggers: the script keyed by a trigger type and two ids runs at once.
 */
public class EventQueue2 {

    /**
     * Runs the script for the trigger type and ids on a pooled frame with no event sink; nothing
     * runs when no script is keyed to them.
     */
    static final void post(ClientType type, int first, int second, int dummy) {
        GameScripts.runScript(type, first, second, null, null, dummy);
    }
}
