/*
 * Static UI state shared by every caller, plus getOptionText, which returns a component's
 * interactionText field unchanged.
 */
package unnamed;

/** Shared UI statics: the open right-click menu's left screen edge, the highlight fade counter and the timer tick countdown. */
public class ActionRouter {

    static int menuX;

    static int highlightFadeCounter;

    static int countdown;

    static final String getOptionText(ObjectDefinition5 widget, int unused) {
        return widget.interactionText;
    }
}
