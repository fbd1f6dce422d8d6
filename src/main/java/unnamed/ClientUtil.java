/*
 * Holds static helpers for a script op that pushes the active frame's value, for formatting a time
 * as a two-digit-per-part date string, and for choosing window sizing when a session starts; the
 * class is never instantiated.
 */
package unnamed;

public class ClientUtil {
	
	static LocShape context;
	
	/* constructors */
	
	ClientUtil() {
		throw new Error();
	}
	
	/* static */

	static final void pushCurrentValue(ScriptVm vm, int i) {
		try {
			vm.objectStack[vm.objectSp++] = vm.activeFrame.value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(13437) + ')');
		}
	}

	static final String formatDate(long time, int i, short s) {
		try {
			// The calendar is set first because all three fields are read from it. Each part is
			// written as two digits and the year is taken modulo 100, so day 7 prints 0 then 7.
			SimpleLevel.setSystemTime(time);
			int day = Calendars.localCalendar.get(5);
			int month = Calendars.localCalendar.get(2) + 1;
			int year = Calendars.localCalendar.get(1);
			return Integer.toString(day / 10) + (day % 10)
					+ StringTable.instance.getString(763)
					+ (month / 10) + (month % 10)
					+ StringTable.instance.getString(763)
					+ (year % 100 / 10) + (year % 10);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(21769) + ')');
		}
	}

	public static final void startSession(int sim, int xsize, int ysize,
			boolean allowUpscale, int dummy) {
		try {
			Client2.sessionTime = 0L;
			final int quality = SceneryDefinition.getRenderMode((byte) -125);

			// Upscaling is forced when sim or the render mode is 3, or when the caches are
			// unavailable; otherwise the caller's flag stands.
			if ((3 == sim) || (quality == 3)) {
				allowUpscale = true;
			}

			if (!LocDefinition.caches.isAvailable()) {
				allowUpscale = true;
			}

			WindowRenderer.resizeWindow(quality, sim, xsize, ysize,
					allowUpscale, (byte) 24);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(7179) + ')');
		}
	}

}
