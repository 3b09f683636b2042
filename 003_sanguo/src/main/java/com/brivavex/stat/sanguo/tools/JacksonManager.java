package com.brivavex.stat.sanguo.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON encoding and decoding of the report beans (property names from their accessors).
 */
public class JacksonManager {
	private static Log log = LogFactory.getLog(JacksonManager.class.getName());

	private static JacksonManager m_self = new JacksonManager();

	private ObjectMapper mapper;

	private JacksonManager() {
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static JacksonManager getInstance() {
		return m_self;
	}

	/**
	 * The object as JSON; null if it can't be written.
	 */
	public String toJsonString(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception e) {
			log.error("[toJsonString] [异常]", e);
			return null;
		}
	}

	/**
	 * The JSON as an object of the given class; null if it doesn't decode.
	 */
	public <T> T jsonDecodeEntity(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			log.error("[jsonDecodeEntity] [异常] [" + json + "]", e);
			return null;
		}
	}
}
