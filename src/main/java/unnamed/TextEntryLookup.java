/*
 * While ScriptState.debugFlag is set, every entry reads as empty whatever its tag.
 */
package unnamed;

/** Reads the tag of a text entry for scripts, empty when there is none to show. */
public final class TextEntryLookup {

    static final String resolve(TextEntry entry, int unused) {
        if (ScriptState.debugFlag || entry == null || entry.tag == null) {
            return "";
        }
        return entry.tag;
    }
}
