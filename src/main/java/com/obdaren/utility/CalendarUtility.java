package com.obdaren.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared date formats, one SimpleDateFormat per thread because the class is not thread-safe, and
 * helpers for comparing Calendars by day.
 */
public class CalendarUtility {

	public static final ThreadLocal<SimpleDateFormat> _mmddTextFormat = newFormat("MM/dd", Locale.getDefault());
	public static final ThreadLocal<SimpleDateFormat> _hhmmAMTextFormat = newFormat("h:mm a", Locale.getDefault());
	public static final ThreadLocal<SimpleDateFormat> _monddhhmmTextFormat = newFormat("MMM dd h:mm a", Locale.getDefault());
	public static final ThreadLocal<SimpleDateFormat> _daymmddyyyyTextFormat = newFormat("EEE, MM/dd/yyyy", Locale.getDefault());
	/**
	 * Dates in the data files, e.g. "01/02/12 10:30 GMT".
	 */
	public static final ThreadLocal<SimpleDateFormat> _mmddyyhhmmz = newFormat("MM/dd/yy HH:mm z", Locale.US);
	/**
	 * HTTP dates, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
	 */
	public static final ThreadLocal<SimpleDateFormat> _daymmyyyyhhmmssz = newFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	private static ThreadLocal<SimpleDateFormat> newFormat(final String pattern, final Locale locale) {
		return new ThreadLocal<SimpleDateFormat>() {
			@Override
			protected SimpleDateFormat initialValue() {
				// Each thread builds its own instance on its first get().
				return new SimpleDateFormat(pattern, locale);
			}
		};
	}

	/**
	 * Sets the time of day to midnight, so Calendars of the same day are equal.
	 */
	public static void clearTimePortion(Calendar cal) {
		// HOUR_OF_DAY, not HOUR, so a PM time also goes to midnight; the date is kept.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static boolean hasDifferentDate(Calendar cal1, Calendar cal2) {
		// The time of day is ignored, and each Calendar is read in its own time zone.
		return cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)
				|| cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR);
	}
}
