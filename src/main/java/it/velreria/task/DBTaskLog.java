package it.velreria.task;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.UpdatableRow;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One step of a task's run (table cms_43_task_log): START, ERROR or STOP, with the tag shared
 * by the steps of one run. Each insert adds a row.
 */
public class DBTaskLog extends UpdatableRow {

	private int idTask;
	private String hashcode;
	private String action;

	public DBTaskLog(DBTask task) {
		this.idTask = task.getIdTask();
	}

	/**
	 * The log is only written.
	 */
	protected void readRow(ResultSet rs) throws SQLException {
	}

	protected int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {
		return dbs.execute("INSERT INTO cms_43_task_log (n43_tsk_oid, v43_log_hashcode, v43_log_action, d43_log_date) VALUES (?, ?, ?, NOW())",
				idTask, hashcode, action);
	}

	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
