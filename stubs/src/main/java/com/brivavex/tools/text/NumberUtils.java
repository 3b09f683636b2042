package com.brivavex.tools.text;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the maker's number helper.
 */
public class NumberUtils {

	/** The value rounded half up to the given number of decimal places. */
	public static float round(float value, int scale) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}
}
