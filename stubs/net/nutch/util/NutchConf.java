/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings, read once from nutch-site.properties on the class path. A missing or
 * unreadable file gives no settings.
 */
public class NutchConf {

	private static final Properties settings = new Properties();

	static {
		// Reads a properties file, while Nutch reads nutch-default.xml and nutch-site.xml.
		try (InputStream in = NutchConf.class.getResourceAsStream("/nutch-site.properties")) {
			if (in != null) settings.load(in);
		} catch (IOException e) {
			settings.clear();
		}
	}

	/**
	 * The value of a setting, trimmed, or null when it is missing. Used by NutchBean for
	 * searcher.dir.
	 */
	public static String get(String name) {
		String value = settings.getProperty(name);
		return value == null ? null : value.trim();
	}

	/**
	 * The value of a setting as an int, or dflt when it is missing or not a number.
	 */
	public static int getInt(String name, int dflt) {
		String value = get(name);
		if (value == null) return dflt;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
