/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.sql.SQLException;

/**
 * A query that had to find a row found none.
 */
public class NoRecordFoundException extends SQLException {

	private static final long serialVersionUID = 1L;

	public NoRecordFoundException(String message) {
		super(message);
	}
}
