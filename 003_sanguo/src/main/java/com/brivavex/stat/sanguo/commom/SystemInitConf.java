/*
 * Reads string settings from the resource bundle conf/system, which is loaded once when the class
 * initializes.
 */
package com.brivavex.stat.sanguo.commom;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SystemInitConf {
	private static final String BUNDLE_NAME = "conf/system";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * A missing key gives the key wrapped in exclamation marks, for example "!x!", instead of
	 * throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
