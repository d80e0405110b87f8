/*
 * Parses numeric strings, returning 0 instead of throwing when the input is null or not a valid
 * number.
 */
package com.solrenor.brother.util2;

public class NumberParser {

	public static int parseInt(String name) {
		int value = 0;
		try {
			// Any parse failure, for example "12.5" or null, leaves value at 0, so a real 0 and a
			// bad input look the same.
			value = Integer.valueOf(name);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static float parseFloat(String name) {
		float value = 0f;
		try {
			value = Float.valueOf(name);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static long parseLong(String name) {
		long value = 0L;
		try {
			value = Long.valueOf(name);
		} catch (Exception e) {
		}
		return value;
	}
}
