package unnamed;

/**
 * name and ownerIndex are volatile so writes are visible across threads; ownerIndex starts at -1.
 */
public final class SessionLink {

    static short lastErrorCode;

    volatile String name;

    public volatile int ownerIndex = -1;

    static boolean debugEnabled;

    SessionLink(String name) {
		this.name = name;
	}

    /**
     * The text is always stored; the page script runs only when the shared index differs from the
     * current state, and any error from it is ignored.
     */
    static final void sendFeedback(String text, int dummy) {
		try {
			Client2.feedbackText = text;
			if (ModelCache6.getSharedIndex((byte) -104) != AppState.state) {
				try {
					String user = ResourceEntry.applet.getParameter(ParamKeys.USER.key);
					String room = ResourceEntry.applet.getParameter(ParamKeys.ROOM.key);
					String script = user + StringTable.secondTable.lookup(-11267) + text + StringTable.secondTable.lookup(20178) + room;
					// Empty text takes a different suffix with no date.
					if (text.length() == 0) {
						script = script + StringTable.secondTable.lookup(-11257);
					} else {
						String date = CharEntryReader.formatDate(94608000000L + Clock.now((byte) 1));
						script = script + StringTable.secondTable.lookup(-11206) + date + StringTable.secondTable.lookup(-11195) + 94608000L;
					}

					AppletHelper.invokeVoid(ResourceEntry.applet, StringTable.secondTable.lookup(20207) + script + StringTable.secondTable.lookup(599), -1926451476);
				} catch (Throwable ignored) {
					;
				}

			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.secondTable.lookup(-11184) + ')');
		}
	}

    static final void pushOptionalResult(ScriptStack stack, int dummy) {
		try {
			if (RegionLoader.sharedState != null) {
				stack.intStack[stack.intSp++] = 1;
				stack.stringResult = RegionLoader.sharedState;
			} else {
				stack.intStack[stack.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.secondTable.lookup(19035) + ')');
		}
	}

    /**
     * Returns false if either name is null; unless a name starts with the prefix, the keys decide
     * and keyA must be non-null.
     */
    public static final boolean sameIdentity(String nameA, String keyA, String nameB, String keyB, int dummy) {
		try {
			if (nameA != null && nameB != null) {
				return !nameA.startsWith(StringTable.secondTable.lookup(12477)) && !nameB.startsWith(StringTable.secondTable.lookup(12477)) ? keyA.equals(keyB) : nameA.equals(nameB);
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.secondTable.lookup(12479) + ')');
		}
	}

}
