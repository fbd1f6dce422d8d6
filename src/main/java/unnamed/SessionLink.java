/*
 * Holds a name and a latency for one link, along with static helpers. One records feedback text
 * and, unless the shared index is WINDOWED, passes it in a built script call through the applet.
 * One pushes a found flag onto a ScriptVm, and one decides whether two name/key pairs refer to the
 * same identity.
 */
package unnamed;

/**
 * name and latency are volatile so writes are visible across threads; latency starts at -1.
 */
public final class SessionLink {

    static short lastErrorCode;

    volatile String name;

    public volatile int latency = -1;

    static boolean debugEnabled;

    SessionLink(String name) {
		this.name = name;
	}

    static final void sendFeedback(String text, int dummy) {
		try {
			Client2.feedbackText = text;
			if (ModelCache6.getSharedIndex((byte) -104) != AppState.WINDOWED) {
				// Any Throwable from reading parameters or from the applet call is swallowed here,
				// so a failed call leaves only Client2.feedbackText set.
				try {
					String user = ResourceEntry.applet.getParameter(ParamKeys.USER.key);
					String room = ResourceEntry.applet.getParameter(ParamKeys.ROOM.key);
					String script = user + StringTable.instance.getString(-11267) + text + StringTable.instance.getString(20178) + room;
					// Empty text gets a fixed suffix. Otherwise a date 94608000000 ms ahead of
					// Clock.now is formatted and appended together with the number 94608000.
					if (text.length() == 0) {
						script = script + StringTable.instance.getString(-11257);
					} else {
						String date = CharEntryReader.formatDate(94608000000L + Clock.now((byte) 1));
						script = script + StringTable.instance.getString(-11206) + date + StringTable.instance.getString(-11195) + 94608000L;
					}

					AppletHelper.invokeVoid(ResourceEntry.applet, StringTable.instance.getString(20207) + script + StringTable.instance.getString(599), -1926451476);
				} catch (Throwable ignored) {
					;
				}

			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11184) + ')');
		}
	}

    /**
     * Pushes 1 and hands RegionLoader.sharedState to the stack's dataTable when it is set;
     * otherwise it pushes 0 and leaves dataTable as it was.
     */
    static final void pushOptionalResult(ScriptVm stack, int dummy) {
		try {
			if (RegionLoader.sharedState != null) {
				stack.intStack[stack.intSp++] = 1;
				stack.dataTable = RegionLoader.sharedState;
			} else {
				stack.intStack[stack.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19035) + ')');
		}
	}

    /**
     * Returns false if either name is null. If neither name starts with the StringTable prefix,
     * the keys decide, and keyA must then be non-null. If either name has the prefix, the names
     * are compared.
     */
    public static final boolean sameIdentity(String nameA, String keyA, String nameB, String keyB, int dummy) {
		try {
			if (nameA != null && nameB != null) {
				return !nameA.startsWith(StringTable.instance.getString(12477)) && !nameB.startsWith(StringTable.instance.getString(12477)) ? keyA.equals(keyB) : nameA.equals(nameB);
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12479) + ')');
		}
	}

}
