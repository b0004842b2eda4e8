/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.sql;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Writes SQL statements to a log.
 */
public class QueryFormatter {

	public static void logTrace(Logger log, String sql) {
		log.trace("SQL: " + sql);
	}

	/** The statement may be null when the failure came before it was built. */
	public static void logError(Logger log, String sql, SQLException e) {
		log.error("SQL error " + e.getErrorCode() + " (" + e.getSQLState() + ") on: " + sql, e);
	}
}
