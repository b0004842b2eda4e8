package it.velreria.task;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.UpdatableRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One step of a task's run (table cms_43_task_log): START, ERROR or STOP, with the tag shared
 * by the steps of one run. Each insert adds a row; the admin reads them back.
 */
public class DBTaskLog extends UpdatableRow {

	private int idTask;
	private String hashcode;
	private String action;
	private Timestamp date;

	public DBTaskLog() {
	}

	public DBTaskLog(DBTask task) {
		this.idTask = task.getIdTask();
	}

	/**
	 * The steps of the task's runs, the latest first.
	 */
	public static DBTaskLog[] getLog(int idTask) throws SQLException {
		return (DBTaskLog[]) new DBTaskLog().getRows("SELECT n43_tsk_oid, v43_log_hashcode, v43_log_action, d43_log_date FROM cms_43_task_log "
				+ "WHERE n43_tsk_oid = ? ORDER BY n43_log_oid DESC", idTask);
	}

	protected void readRow(ResultSet rs) throws SQLException {
		idTask = rs.getInt("n43_tsk_oid");
		hashcode = rs.getString("v43_log_hashcode");
		action = rs.getString("v43_log_action");
		date = rs.getTimestamp("d43_log_date");
	}

	protected int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {
		// Every update inserts a new row, whatever the updateType. The date comes from the
		// database's NOW(), so getDate is only filled on rows read back.
		return dbs.execute("INSERT INTO cms_43_task_log (n43_tsk_oid, v43_log_hashcode, v43_log_action, d43_log_date) VALUES (?, ?, ?, NOW())",
				idTask, hashcode, action);
	}

	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getHashcode() {
		return hashcode;
	}

	public String getAction() {
		return action;
	}

	public Timestamp getDate() {
		return date;
	}
}
