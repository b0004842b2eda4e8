package it.velreria.task;

import it.velreria.database.dbconnect.ConnectionManager;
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

	/**
	 * Shared by the single-task read and the full list, so both fill the same columns in readRow.
	 */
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
	/**
	 * What the next update writes instead of the next run: "settings" or "delete".
	 */
	private String write;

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
		// Only 1 counts as true; any other stored value reads as false. The same holds for notify
		// and stackTrace.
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
	 * Writes a new task on insert; on update the next run, or what edit or delete asks for.
	 */
	protected int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {
		if (updateType == UpdateType.INSERT)
			return dbs.execute("INSERT INTO cms_42_task (v42_tsk_name, v42_tsk_class, v42_tsk_params, n42_tsk_run_on_startup, n42_tsk_delay, n42_tsk_rate, "
					+ "n42_tsk_notify, v42_tsk_notify_email, v42_tsk_notify_subject, v42_tsk_notify_message, n42_tsk_stack_trace) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					name, className, paramString, runOnStartup ? 1 : 0, delay, rate, notify ? 1 : 0, notifyEmail, notifySubject, notifyMessage, stackTrace ? 1 : 0);
		if ("settings".equals(write))
			return dbs.execute("UPDATE cms_42_task SET v42_tsk_name = ?, v42_tsk_class = ?, v42_tsk_params = ?, n42_tsk_run_on_startup = ?, n42_tsk_delay = ?, n42_tsk_rate = ?, "
					+ "n42_tsk_notify = ?, v42_tsk_notify_email = ?, v42_tsk_notify_subject = ?, v42_tsk_notify_message = ?, n42_tsk_stack_trace = ? WHERE n42_tsk_oid = ?",
					name, className, paramString, runOnStartup ? 1 : 0, delay, rate, notify ? 1 : 0, notifyEmail, notifySubject, notifyMessage, stackTrace ? 1 : 0, idTask);
		if ("delete".equals(write)) {
			// The log rows go first, so none is left pointing at a task that has been removed.
			dbs.execute("DELETE FROM cms_43_task_log WHERE n43_tsk_oid = ?", idTask);
			return dbs.execute("DELETE FROM cms_42_task WHERE n42_tsk_oid = ?", idTask);
		}
		// Reached by every update that edit or delete did not ask for, including the scheduler's
		// saveNextRun.
		return dbs.execute("UPDATE cms_42_task SET d42_tsk_next_run = ? WHERE n42_tsk_oid = ?", nextRunAt, idTask);
	}

	/**
	 * Writes the task's settings (not its next run); the scheduler reads them at the next start.
	 */
	public void edit(ConnectionManager cm) throws SQLException {
		write = "settings";
		try {
			update(cm);
		} finally {
			// Reset even when the update throws. Otherwise the next scheduled save of the next run
			// would rewrite the settings or delete the task.
			write = null;
		}
	}

	/**
	 * Deletes the task with its log.
	 */
	public void delete(ConnectionManager cm) throws SQLException {
		write = "delete";
		try {
			update(cm);
		} finally {
			write = null;
		}
	}

	/**
	 * The milliseconds before the first run. It records the next run: the delay from now when
	 * none is recorded, when the task is scheduled; after a run, the rate from now, or none for a
	 * task that runs once.
	 */
	public long getDelay() {
		long now = System.currentTimeMillis();
		// With no next run recorded, this is the first scheduling: delay ms from now. Otherwise a
		// run has happened.
		if (nextRunAt == null) nextRunAt = new Timestamp(now + delay);
		else nextRunAt = rate > 0 ? new Timestamp(now + rate * 60 * 1000L) : null;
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

	/**
	 * The milliseconds before the first run, as stored.
	 */
	public long getStartDelay() {
		return delay;
	}

	/**
	 * The next run recorded, or null.
	 */
	public Timestamp getNextRunAt() {
		return nextRunAt;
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
	 * Minutes between two runs; a rate of 0 or below runs the task once.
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

	public void setName(String name) {
		this.name = name;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setParamString(String paramString) {
		this.paramString = paramString;
	}

	public void setRunOnStartup(boolean runOnStartup) {
		this.runOnStartup = runOnStartup;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public void setNotifyEmail(String notifyEmail) {
		this.notifyEmail = notifyEmail;
	}

	public void setNotifySubject(String notifySubject) {
		this.notifySubject = notifySubject;
	}

	public void setNotifyMessage(String notifyMessage) {
		this.notifyMessage = notifyMessage;
	}

	public void setStackTrace(boolean stackTrace) {
		this.stackTrace = stackTrace;
	}
}
