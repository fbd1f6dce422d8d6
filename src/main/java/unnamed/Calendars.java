/*
 * Both calendars are created once at class load and shared, so any field set during one use
 * remains for the next user; monthNames starts null.
 */
package unnamed;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The two shared calendars that dates are formatted with, one in UTC, one in the local zone, and
 * the month names they are written with, one row per language style.
 */
public class Calendars {
    static Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone(ZoneOffset.UTC));
    static Calendar localCalendar = Calendar.getInstance();
    static String[][] monthNames;
}
