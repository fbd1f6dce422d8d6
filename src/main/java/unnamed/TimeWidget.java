/*
 * A script operand whose state depends on whether the owner's display context is DEFAULT_MODE.
 * readValue always answers 1, and checkState uses it to turn any state other than 0 or 1 into 1.
 * Two static helpers push client settings onto the script stack and format a timestamp as text.
 */
package unnamed;

import java.util.Calendar;

public class TimeWidget extends ScriptOperand {

	public static int defaultValue = 1;
	public static int resetValue = 0;
	public static TextMetrics metrics;

	@Override
	public final int computeMode(int first, int second) {
		try {
			return this.owner.getContext((byte) -75) != DisplayMode2.DEFAULT_MODE ? 3 : 1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2651) + ')');
		}
	}

	public final boolean isReady(byte guard) {
		try {
			if (this.owner.getContext((byte) -10) != DisplayMode2.DEFAULT_MODE) {
				return false;
			} else {
				return true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20826) + ')');
		}
	}

	@Override
	final int readValue(int guard) {
		return 1;
	}

	public final int getState(int guard) {
		try {
			return this.state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1862) + ')');
		}
	}

	@Override
	final void applyState(int newState, int guard) {
		try {
			this.state = newState;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2553) + ')');
		}
	}

	/**
	 * Outside the default mode, state becomes 1. Inside it, 0 and 1 stay as they are, and any
	 * other value, such as 5, becomes readValue's 1.
	 */
	public final void checkState(int guard) {
		try {
			if (this.owner.getContext((byte) -7) != DisplayMode2.DEFAULT_MODE) {
				this.state = 1;
			}

			if (this.state != 0 && 1 != this.state) {
				this.state = this.readValue(-993111338);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2232) + ')');
		}
	}

	public TimeWidget(ScriptContext context) {
		super(context);
	}

	public TimeWidget(int initialState, ScriptContext context) {
		super(initialState, context);
	}

	static final void pushClientInfo(ScriptVm vm, int guard) {
		try {
			int fontVariant = TextMetrics.pickFontVariant(-1206667424);
			// The same value is stored in counterL and pushed. Two ints are pushed, the toolkit
			// first and then the font variant.
			vm.intStack[vm.intSp++] = ScriptHandlers2.counterL = IntState.owner2.togglePrimary.getCurrentValue(-460463412);
			vm.intStack[vm.intSp++] = fontVariant;
			// After both pushes, the world view is reset, options are saved and Client2.ready is
			// set to false.
			Client2.world.resetView(1422757720);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22754) + ')');
		}
	}

	/**
	 * Builds day, month, two-digit year, hour and minute, separated by StringTable strings. Each
	 * field is padded to two digits with /10 and %10, so day 7 gives "07". utc chooses which
	 * calendar is used and which helper receives the time before any field is read.
	 */
	static final String formatDate(long time, int token, boolean utc, byte guard) {
		try {
			Calendar calendar;
			if (utc) {
				ClientStateHandler3.setTime(time);
				calendar = Calendars.utcCalendar;
			} else {
				SimpleLevel.setSystemTime(time);
				calendar = Calendars.localCalendar;
			}

			// Calendar fields 5, 2, 1, 11 and 12 are day of month, month, year, hour of day
			// (0..23) and minute.
			int day = calendar.get(5);
			// Calendar months count from 0, hence the + 1.
			int month = calendar.get(2) + 1;
			int year = calendar.get(1);
			int hour = calendar.get(11);
			int minute = calendar.get(12);
			return Integer.toString(day / 10) + day % 10 + StringTable.instance.getString(763) + month / 10 + month % 10 + StringTable.instance.getString(763) + year % 100 / 10 + year % 10 + StringTable.instance.getString(2964) + hour / 10 + hour % 10 + StringTable.instance.getString(1189) + minute / 10 + minute % 10;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13402) + ')');
		}
	}
}
