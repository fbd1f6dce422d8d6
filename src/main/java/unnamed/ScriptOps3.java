/*
 * Static script helpers. sendCommand fetches a cached entry, marks it pending and stores depth and
 * rows on it. assignTextField pops a string from the script's object stack, formats it and sets it
 * as a dialog's text, flagging the dialog dirty. Runtime errors are rewrapped with a context
 * string.
 */
package unnamed;

public class ScriptOps3 extends ClientHelpers {
	/**
	 * The constructor always throws, so the class is used only through its static methods.
	 */
	ScriptOps3() {
		throw new Error();
	}

	static final void sendCommand(int depth, int rows, int i) {
		try {
			LinkableEntry linkableentry = ScriptOps10.getCachedKey(15,
					0L);
			linkableentry.markPending((byte) 19);
			linkableentry.depth = depth;
			linkableentry.rows = rows;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-11664) + ')');
		}
	}

	static final void assignTextField(ObjectDefinition5 dialog, EntityGroup style,
			ScriptVm script, int i) {
		try {
			String text = (String) script.objectStack[--script.objectSp];
			// If readIntArray returns non-null for the popped text, its last character is dropped
			// before formatting.
			if (BoundingBox.readIntArray(text, script, -923339363) != null)
				text = text.substring(0, text.length() - 1);
			dialog.text = TextFormatter.format(text, script, -2046058202);
			// dirty is set on every assignment, even when the text is unchanged.
			dialog.dirty = true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(16181) + ')');
		}
	}
}
