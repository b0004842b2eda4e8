/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A record that writes itself in one transaction, committed when updateRecord succeeds.
 */
public abstract class UpdatableRow extends Row {

	public enum UpdateType {
		INSERT, UPDATE
	}

	protected abstract int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException;

	protected int update(ConnectionManager cm) throws SQLException {
		return write(cm, UpdateType.UPDATE);
	}

	public int insert(ConnectionManager cm) throws SQLException {
		return write(cm, UpdateType.INSERT);
	}

	private int write(ConnectionManager cm, UpdateType updateType) throws SQLException {
		Connection conn = cm.getConnection();
		try {
			int result = updateRecord(updateType, new DatabaseStatement(conn));
			conn.commit();
			return result;
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			cm.closeConnection(conn);
		}
	}
}
