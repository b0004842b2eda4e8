/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String settings read from a .properties file. Values come back as written.
 */
public class Properties {

	private java.util.Properties entries = new java.util.Properties();

	public Properties() {
	}

	/** Adds the entries of the .properties file at the given file-system path. */
	public void load(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			entries.load(in);
		} finally {
			in.close();
		}
	}

	public void put(String key, String value) {
		entries.setProperty(key, value);
	}

	/** The value, or null when the key is missing. */
	public String get(String key) {
		return entries.getProperty(key);
	}

	/** The value, or dflt when the key is missing. */
	public String get(String key, String dflt) {
		return entries.getProperty(key, dflt);
	}

	/** True for "true" (any case), false for any other value, dflt when the key is missing. */
	public boolean getBoolean(String key, boolean dflt) {
		String value = get(key);
		return value == null ? dflt : Boolean.valueOf(value.trim()).booleanValue();
	}

	/** Replaces these entries with those of the other settings. */
	protected void changeProperties(Properties other) {
		java.util.Properties copy = new java.util.Properties();
		copy.putAll(other.entries);
		entries = copy;
	}
}
