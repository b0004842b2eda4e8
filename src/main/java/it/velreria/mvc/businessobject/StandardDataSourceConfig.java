package it.velreria.mvc.businessobject;

import it.velreria.database.dbconnect.DBMS;

/**
 * One data source of the settings: its JNDI name under java:/comp/env, e.g. "jdbc/cms", on a
 * MariaDB server.
 */
public class StandardDataSourceConfig {

	private final String name;
	private final boolean readonly;

	/**
	 * The spec must not be null. The trim stops spaces around the name in the settings from
	 * reaching the JNDI lookup.
	 */
	public StandardDataSourceConfig(String spec, boolean readonly) {
		this.name = spec.trim();
		this.readonly = readonly;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always MariaDB, whatever the name.
	 */
	public DBMS getDbms() {
		return DBMS.MARIADB;
	}

	public String toString() {
		return name + (readonly ? " (readonly)" : "") + " on " + getDbms();
	}
}
