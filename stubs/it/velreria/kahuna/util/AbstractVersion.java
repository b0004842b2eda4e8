/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version and build of the running program, read from the resource /version.properties
 * (keys "version" and "build") that the build writes.
 */
public abstract class AbstractVersion {

	private final String version;
	private final String build;

	protected AbstractVersion() {
		java.util.Properties values = new java.util.Properties();
		InputStream in = AbstractVersion.class.getResourceAsStream("/version.properties");
		try {
			if (in != null) {
				values.load(in);
				in.close();
			}
		} catch (IOException e) {
			values.clear();
		}
		version = values.getProperty("version", "?");
		build = values.getProperty("build", "?");
	}

	public String get() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	/** Version and build, e.g. "2.2 build 202612120900". */
	public String toString() {
		return version + " build " + build;
	}
}
