/*
 * Reads and writes the server's date text with formatters fixed to UTC+8 and the US locale, so
 * results do not depend on the phone's zone or language. Each call makes a fresh formatter, so the
 * static methods share no formatter state between threads. Parse failures give null or the input
 * text back instead of throwing.
 */
package com.galvomex.unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss"), read and shown in China time, the
 * zone the date picker uses too.
 */
public class DateUnit {
	public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SmallForMat = "MM-dd HH:mm";
	/**
	 * A fixed +8 offset with no daylight-saving rules.
	 */
	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

	/**
	 * A new formatter every time, because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(ZONE);
		return f;
	}

	public static long getCurrtentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static Date getCurrtentTimes() {
		return new Date();
	}

	public static String getCurrtentTime(String pattern) {
		return format(pattern).format(new Date());
	}

	/** null when the text is not a full date and time. */
	public static Date toDate(String str) {
		if (StringUnit.isNullOrEmpty(str))
			return null;
		try {
			// Spaces around the text are trimmed. The formatter is lenient by default, so an
			// out-of-range field such as month 13 rolls into the next year instead of failing.
			return format(TIMEFORMAT).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Year, month (1 to 12), day, hour, minute and second. */
	public static int[] getDateTime(Date date) {
		Calendar c = Calendar.getInstance(ZONE);
		c.setTime(date);
		// Calendar months start at 0, hence the +1.
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/** Two digits: "5" gives "05". */
	public static String pad(String str) {
		// Only text of length 1 is padded. Null, empty and longer text come back unchanged.
		return str != null && str.length() == 1 ? "0" + str : str;
	}

	/** The server date in another pattern; the text itself when it does not parse. */
	public static String toString(String str, String pattern) {
		Date date = toDate(str);
		// Null input gives "". Text that does not parse is returned as it is, so "tomorrow" stays
		// "tomorrow".
		return date == null ? (str == null ? "" : str) : format(pattern).format(date);
	}

	public static String toStringSmall(String str) {
		return toString(str, SmallForMat);
	}

	/** The date part only. */
	public static String FormatToDate(String str) {
		return toString(str, "yyyy-MM-dd");
	}
}
