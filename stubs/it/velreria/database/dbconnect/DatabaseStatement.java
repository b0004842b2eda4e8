/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Runs statements on the connection of one transaction, which its owner commits.
 */
public class DatabaseStatement {

	private static final Logger logSQL = Logger.getLogger("it.velreria.database.sql");

	private final Statement statement;

	DatabaseStatement(Connection connection) throws SQLException {
		statement = connection.createStatement();
	}

	/** The logger that traces the SQL of the application. */
	public static Logger getLoggerSQL() {
		return logSQL;
	}

	/** The first column of the first row, as an int; no row throws NoRecordFoundException. */
	public int getInt(String sql) throws SQLException {
		if (logSQL.isTraceEnabled()) logSQL.trace(sql);
		ResultSet rs = statement.executeQuery(sql);
		try {
			if (!rs.next()) throw new NoRecordFoundException("No record found: " + sql);
			return rs.getInt(1);
		} finally {
			rs.close();
		}
	}

	/** Runs an INSERT, UPDATE or DELETE and gives the number of rows it touched. */
	public int execute(String sql) throws SQLException {
		if (logSQL.isTraceEnabled()) logSQL.trace(sql);
		return statement.executeUpdate(sql);
	}

	void close() throws SQLException {
		statement.close();
	}
}
