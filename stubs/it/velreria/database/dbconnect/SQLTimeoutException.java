/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

/**
 * No connection was free in the pool in time.
 */
public class SQLTimeoutException extends java.sql.SQLTimeoutException {

	private static final long serialVersionUID = 1L;

	public SQLTimeoutException(Throwable cause) {
		super(cause);
	}
}
