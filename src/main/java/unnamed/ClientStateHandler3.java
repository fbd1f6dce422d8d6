/*
 * Sets the static Calendars.utcCalendar to the given moment, so a later call replaces the moment
 * any earlier caller set.
 */
package unnamed;

import java.util.Date;

/**
 * Sets the shared UTC calendar to a moment, for formatting dates in UTC.
 */
public class ClientStateHandler3 {

    /** time is in milliseconds since the epoch. */
    static final void setTime(long time) {
        Calendars.utcCalendar.setTime(new Date(time));
    }
}
