/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Runs statements on the connection of one transaction, which its owner commits.
 */
public class DatabaseStatement {

	private static final Logger logSQL = Logger.getLogger("it.velreria.database.sql");

	private final Connection connection;

	DatabaseStatement(Connection connection) {
		this.connection = connection;
	}

	/** The logger that traces the SQL of the application. */
	public static Logger getLoggerSQL() {
		return logSQL;
	}

	/**
	 * The first column of the first row, as an int; no row throws NoRecordFoundException. The ?
	 * markers of the query take the parameters.
	 */
	public int getInt(String sql, Object... parameters) throws SQLException {
		PreparedStatement stmt = prepare(connection, sql, parameters);
		try {
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) throw new NoRecordFoundException("No record found: " + sql);
			return rs.getInt(1);
		} finally {
			stmt.close();
		}
	}

	/** Runs an INSERT, UPDATE or DELETE and gives the number of rows it touched. */
	public int execute(String sql, Object... parameters) throws SQLException {
		PreparedStatement stmt = prepare(connection, sql, parameters);
		try {
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	static PreparedStatement prepare(Connection connection, String sql, Object[] parameters) throws SQLException {
		if (logSQL.isTraceEnabled()) logSQL.trace(sql);
		PreparedStatement stmt = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) stmt.setObject(i + 1, parameters[i]);
		return stmt;
	}
}
