package com.brivavex.tools.configuration;

/**
 * Stand-in for the maker's configuration exception: a configuration file that can't be turned into a tree.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
