/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out the connections of one database; the process-wide default serves the rows
 * that are read without a manager of their own.
 */
public abstract class ConnectionManager {

	private static volatile ConnectionManager defaultManager;

	private final DBMS dbms;

	protected ConnectionManager(DBMS dbms) {
		this.dbms = dbms;
	}

	/** A connection with auto-commit off: who takes it commits or rolls back. */
	public abstract Connection getConnection() throws SQLException;

	public abstract void closeConnection(Connection conn) throws SQLException;

	public static void setDefault(ConnectionManager cm) {
		defaultManager = cm;
	}

	static ConnectionManager getDefault() throws SQLException {
		ConnectionManager cm = defaultManager;
		if (cm == null) throw new SQLException("No default ConnectionManager");
		return cm;
	}
}
