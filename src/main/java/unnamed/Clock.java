/*
 * Formats the current local time as 24-hour H:MM, padding the minutes but not the hours, for
 * example 9:05 or 14:30.
 */
package unnamed;

import java.util.Calendar;

/**
 * The time of day.
 */
public final class Clock {
	public static String now() {
		Calendar c = Calendar.getInstance();
		int m = c.get(Calendar.MINUTE);
		return c.get(Calendar.HOUR_OF_DAY) + ":" + (m < 10 ? "0" : "") + m;
	}
}
