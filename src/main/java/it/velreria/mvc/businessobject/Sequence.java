package it.velreria.mvc.businessobject;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.UpdatableRow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Sequence extends UpdatableRow {

	/**
	 * Static and shared by all instances, so concurrent calls with different sequence names can
	 * overwrite each other before updateRecord reads it.
	 */
	private static String seqName = "";
	
	protected int getNextId (String seq) throws SQLException {
		seqName = seq;
		return update(DatabaseManager.getInstance().getDefaultConnectionManager());
	}
	
	protected void readRow(ResultSet rs) throws SQLException {
	} 
		
	public int updateRecord(UpdateType updateType, DatabaseStatement dbs)
			throws SQLException {
		// escape quotes so the sequence name stays a literal
		String seqValue = seqName != null ? seqName.replace("'", "''") : null;
		String sql = "SELECT next_id FROM cms_41_sequence WHERE seq='" + seqValue + "'";
		// Read then write in two statements: the new id is the stored value plus one, e.g. stored
		// 41 gives 42, which is also written back.
		int nextId = dbs.getInt(sql) + 1;
		sql = "UPDATE cms_41_sequence SET next_id=" + nextId + " WHERE seq='" + seqValue + "'";
		dbs.execute(sql);
		return nextId;
	}
}
