package it.velreria.portal;

import it.velreria.kahuna.util.Properties;

import java.io.IOException;

/**
 * The settings of the site statistics, read from the file that the web.xml parameter
 * "logAnalyzerFile" names.
 */
public class LogAnalyzerProperties extends Properties {

	private static final LogAnalyzerProperties instance = new LogAnalyzerProperties();

	private LogAnalyzerProperties() {
	}

	public static LogAnalyzerProperties getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two loads cannot run at once.
	 */
	public synchronized void initialize(String file) throws IOException {
		load(file);
	}
}
