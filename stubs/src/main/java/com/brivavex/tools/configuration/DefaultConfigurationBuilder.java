package com.brivavex.tools.configuration;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Stand-in for the maker's configuration builder: reads an XML file into a Configuration tree,
 * handed on to Avalon Framework's DefaultConfigurationBuilder.
 */
public class DefaultConfigurationBuilder {

	public Configuration buildFromFile(String file) throws ConfigurationException, SAXException, IOException {
		try {
			return new Configuration(new org.apache.avalon.framework.configuration.DefaultConfigurationBuilder().buildFromFile(file));
		} catch (org.apache.avalon.framework.configuration.ConfigurationException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
	}
}
