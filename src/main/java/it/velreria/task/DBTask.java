package it.velreria.task;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.UpdatableRow;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * A scheduled task (table cms_42_task): the WebTimerTask class that runs it with its parameters,
 * when it runs, and who is told by mail when it fails. The next run it records is shown to the
 * administrators.
 */
public class DBTask extends UpdatableRow {

	private static final String SELECT = "SELECT n42_tsk_oid, v42_tsk_name, v42_tsk_class, v42_tsk_params, n42_tsk_run_on_startup, "
			+ "n42_tsk_delay, n42_tsk_rate, d42_tsk_next_run, n42_tsk_notify, v42_tsk_notify_email, v42_tsk_notify_subject, "
			+ "v42_tsk_notify_message, n42_tsk_stack_trace FROM cms_42_task";

	private Logger log = Logger.getLogger(getClass());

	private int idTask;
	private String name;
	private String className;
	private String paramString;
	private boolean runOnStartup;
	private long delay;
	private int rate;
	private Timestamp nextRunAt;
	private boolean notify;
	private String notifyEmail;
	private String notifySubject;
	private String notifyMessage;
	private boolean stackTrace;

	public DBTask() {
	}

	public DBTask(int idTask) throws SQLException {
		readRow(SELECT + " WHERE n42_tsk_oid = ?", idTask);
	}

	public static DBTask[] getAllTasks() throws SQLException {
		return (DBTask[]) new DBTask().getRows(SELECT + " ORDER BY n42_tsk_oid");
	}

	protected void readRow(ResultSet rs) throws SQLException {
		idTask = rs.getInt("n42_tsk_oid");
		name = rs.getString("v42_tsk_name");
		className = rs.getString("v42_tsk_class");
		paramString = rs.getString("v42_tsk_params");
		runOnStartup = rs.getInt("n42_tsk_run_on_startup") == 1;
		delay = rs.getLong("n42_tsk_delay");
		rate = rs.getInt("n42_tsk_rate");
		nextRunAt = rs.getTimestamp("d42_tsk_next_run");
		notify = rs.getInt("n42_tsk_notify") == 1;
		notifyEmail = rs.getString("v42_tsk_notify_email");
		notifySubject = rs.getString("v42_tsk_notify_subject");
		notifyMessage = rs.getString("v42_tsk_notify_message");
		stackTrace = rs.getInt("n42_tsk_stack_trace") == 1;
	}

	/**
	 * Writes the next run.
	 */
	protected int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {
		return dbs.execute("UPDATE cms_42_task SET d42_tsk_next_run = ? WHERE n42_tsk_oid = ?", nextRunAt, idTask);
	}

	/**
	 * The milliseconds before the first run. It records the next run: the delay from now when
	 * none is recorded, when the task is scheduled; after a run, the rate from now, or none for a
	 * task that runs once.
	 */
	public long getDelay() {
		long now = System.currentTimeMillis();
		if (nextRunAt == null) nextRunAt = new Timestamp(now + delay);
		else nextRunAt = rate >= 0 ? new Timestamp(now + rate * 60 * 1000L) : null;
		saveNextRun();
		return delay;
	}

	/**
	 * Clears the next run, when the task is no longer scheduled.
	 */
	public void resetNextRunAt() {
		nextRunAt = null;
		saveNextRun();
	}

	private void saveNextRun() {
		try {
			update(DatabaseManager.getInstance().getCMSConnectionManager());
		} catch (SQLException e) {
			log.error("Next run of task #" + idTask + " not saved", e);
		}
	}

	public int getIdTask() {
		return idTask;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getParamString() {
		return paramString;
	}

	public boolean isRunOnStartup() {
		return runOnStartup;
	}

	/**
	 * Minutes between two runs; a negative rate runs the task once.
	 */
	public int getRate() {
		return rate;
	}

	public boolean isNotify() {
		return notify;
	}

	/**
	 * The comma list of the addresses told of a failure.
	 */
	public String getNotifyEmail() {
		return notifyEmail;
	}

	public String getNotifySubject() {
		return notifySubject;
	}

	public String getNotifyMessage() {
		return notifyMessage;
	}

	public boolean isStackTrace() {
		return stackTrace;
	}
}
