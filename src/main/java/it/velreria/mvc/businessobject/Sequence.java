package it.velreria.mvc.businessobject;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.UpdatableRow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Sequence extends UpdatableRow {

	/**
	 * The sequence of the call in progress on this instance, which getNextId holds for that call.
	 */
	private String seqName = "";
	
	protected synchronized int getNextId (String seq) throws SQLException {
		seqName = seq;
		return update(DatabaseManager.getInstance().getDefaultConnectionManager());
	}
	
	protected void readRow(ResultSet rs) throws SQLException {
	} 
		
	public int updateRecord(UpdateType updateType, DatabaseStatement dbs)
			throws SQLException {
		// escape quotes so the sequence name stays a literal
		String seqValue = seqName != null ? seqName.replace("'", "''") : null;
		String sql = "SELECT next_id FROM cms_41_sequence WHERE seq='" + seqValue + "' FOR UPDATE";
		// Read then write in two statements: the new id is the stored value plus one, e.g. stored
		// 41 gives 42, which is also written back; the read locks the row until the commit, so
		// another call on the same sequence waits and reads 42.
		int nextId = dbs.getInt(sql) + 1;
		sql = "UPDATE cms_41_sequence SET next_id=" + nextId + " WHERE seq='" + seqValue + "'";
		dbs.execute(sql);
		return nextId;
	}
}
