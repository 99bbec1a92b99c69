/*
 * Formats amounts with two decimals and a dot as the separator.
 */
package com.galvomex.unit;

import java.util.Locale;

/**
 * Money with two decimals.
 */
public class FloatUnit {
	public static String toString(float value) {
		// Locale.US fixes the dot whatever the phone's language. For example, 2.5 gives "2.50".
		return String.format(Locale.US, "%.2f", value);
	}

	/** Text that is no number is returned as it is. */
	public static String toString(String value) {
		// Null input fails in trim, lands in the catch and comes back as null.
		try {
			return toString(Float.parseFloat(value.trim()));
		} catch (Exception e) {
			return value;
		}
	}
}
