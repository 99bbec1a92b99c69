/*
 * Text checks and small conversions used across the app: blank tests, numbers, phone and ID
 * formats, thumbnail URLs and picture file names. Every check treats null as empty or invalid
 * instead of throwing.
 */
package com.galvomex.unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUnit {

	/** Null or blank. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Null, blank, or the text "null" that a JSON null turns into. */
	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str) || str.trim().equalsIgnoreCase("null");
	}

	/** 0 when the text is no whole number. */
	public static int toInt(String str) {
		try {
			// Decimal text such as "12.5" gives 0, as do null and values beyond the int range.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Number of pages for total items, e.g. 21 items at 10 a page give 3. */
	public static int getSize(int total, int pageSize) {
		// Rounds up using whole numbers only. 20 items at 10 a page give 2, 0 items give 0, and a
		// page size of 0 or less gives 0 instead of a division by zero.
		return pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize;
	}

	/** A plain decimal such as "12" or "12.50". */
	public static boolean isFloatNum(String str) {
		// No sign and no bare dot are allowed: "-1", ".5" and "12." all fail.
		return str != null && str.trim().matches("\\d+(\\.\\d+)?");
	}

	/** A mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String str) {
		return str != null && str.trim().matches("1[3-9]\\d{9}");
	}

	/**
	 * A mainland ID number: 15 digits, or 17 digits and a check character (digit or X) that
	 * matches the weighted sum of the first 17.
	 */
	public static boolean isIdCard(String str) {
		if (str == null)
			return false;
		// Upper-casing lets a lower-case x pass as the check character.
		str = str.trim().toUpperCase(Locale.US);
		// A 15-digit number is checked only for being all digits.
		if (str.matches("\\d{15}"))
			return true;
		if (!str.matches("\\d{17}[\\dX]"))
			return false;
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Only the first 17 digits are weighted and summed. The check character is not part of
			// the sum.
			sum += (str.charAt(i) - '0') * weights[i];
		}
		// The remainder, 0 to 10, picks one character of this string, and that character must
		// equal the last character of the number.
		return "10X98765432".charAt(sum % 11) == str.charAt(17);
	}

	/**
	 * The server's thumbnail of a picture URL: "_s" before the extension, e.g. ".../a.png" gives
	 * ".../a_s.png". Local paths and URLs already thumbnailed are returned as they are.
	 */
	public static String imageThumbnaiGet(String url) {
		if (isEmpty(url) || !url.startsWith("http"))
			return url;
		int dot = url.lastIndexOf('.');
		// A last dot that comes before the last slash belongs to the host or a folder, not to an
		// extension, so a URL without an extension is returned unchanged.
		if (dot <= url.lastIndexOf('/') || url.substring(0, dot).endsWith("_s"))
			return url;
		return url.substring(0, dot) + "_s" + url.substring(dot);
	}

	public static String getSmallImgUrl(String url) {
		return imageThumbnaiGet(url);
	}

	/** A new picture file name from the current time. */
	public static String getTempFileName() {
		// Millisecond precision keeps two names made within the same second apart. Two calls
		// within the same millisecond still give the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg";
	}
}
