package com.brivavex.tools.configuration;

/**
 * Stand-in for the maker's configuration node: one XML element with its attributes and children,
 * handed on to Avalon Framework's configuration.
 */
public class Configuration {

	private final org.apache.avalon.framework.configuration.Configuration conf;

	Configuration(org.apache.avalon.framework.configuration.Configuration conf) {
		this.conf = conf;
	}

	/** The child elements with the given name, in document order. */
	public Configuration[] getChildren(String name) {
		org.apache.avalon.framework.configuration.Configuration[] c = conf.getChildren(name);
		Configuration[] result = new Configuration[c.length];
		for (int i = 0; i < c.length; i++) {
			result[i] = new Configuration(c[i]);
		}
		return result;
	}

	/** The attribute's value, or the default where the element lacks it. */
	public String getAttribute(String name, String defaultValue) {
		return conf.getAttribute(name, defaultValue);
	}
}
