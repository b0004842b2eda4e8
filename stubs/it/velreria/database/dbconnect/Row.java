/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A record read from the default database: a subclass fills itself from the current row.
 */
public abstract class Row {

	protected abstract void readRow(ResultSet rs) throws SQLException;

	/**
	 * Fills this record from the first row of the query, whose ? markers take the parameters;
	 * no row throws NoRecordFoundException.
	 */
	protected void readRow(String sql, Object... parameters) throws SQLException {
		query(sql, parameters, null);
	}

	/**
	 * One new record of this record's class a row, built with its public no-arg constructor,
	 * in an array of that class.
	 */
	protected Row[] getRows(String sql, Object... parameters) throws SQLException {
		List<Row> rows = new ArrayList<Row>();
		query(sql, parameters, rows);
		return rows.toArray((Row[]) Array.newInstance(getClass(), rows.size()));
	}

	private void query(String sql, Object[] parameters, List<Row> rows) throws SQLException {
		ConnectionManager cm = ConnectionManager.getDefault();
		Connection conn = cm.getConnection();
		try {
			PreparedStatement stmt = DatabaseStatement.prepare(conn, sql, parameters);
			try {
				ResultSet rs = stmt.executeQuery();
				if (rows == null) {
					if (!rs.next()) throw new NoRecordFoundException("No record found: " + sql);
					readRow(rs);
				} else while (rs.next()) {
					Row row = newRow();
					row.readRow(rs);
					rows.add(row);
				}
			} finally {
				stmt.close();
				conn.rollback();
			}
		} finally {
			cm.closeConnection(conn);
		}
	}

	private Row newRow() throws SQLException {
		try {
			return getClass().getConstructor().newInstance();
		} catch (Exception e) {
			throw new SQLException("Cannot build a " + getClass().getName() + ": " + e, e);
		}
	}
}
