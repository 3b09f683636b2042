package com.brivavex.tools.text;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Stand-in for the maker's string helper.
 */
public class StringUtil {

	/** 1234567 gives "1,234,567". */
	public static String addcommas(long n) {
		return String.format("%,d", n);
	}

	/** The number left-padded with zeros to at least the given number of digits. */
	public static String formatNum(long n, int digits) {
		return String.format("%0" + digits + "d", n);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** The entries as "key:value" separated by commas, in the map's order. */
	public static String mapToString(Map<?, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(e.getKey()).append(":").append(e.getValue());
		}
		return sb.toString();
	}
}
