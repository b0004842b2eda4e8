/*
 * Base class for timed jobs that TaskManager loads by class name. It parses a "name=value;..."
 * parameter string and holds the linked DBTask record and Timer. TaskManager calls readParams,
 * setConfig and setDbTask, then setScheduled with a Timer or null, and cancelScheduling on
 * shutdown. Each run refreshes the record, inserts a START log entry and calls doRun. On failure
 * it mails the notify list and inserts ERROR, and it always inserts STOP.
 */
package it.velreria.task;

import it.velreria.database.dbconnect.NoRecordFoundException;
import it.velreria.kahuna.mail12.Lettera;
import it.velreria.kahuna.mail12.MailException;
import it.velreria.kahuna.services.PostOffice;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.portal.ApplicationClusterInfo;
import it.velreria.portal.Parameters;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.internet.AddressException;
import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

/**
 * Classe di astrazione per le varie tipologia di timerstack
 *
 */
public abstract class WebTimerTask extends TimerTask {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Fetched once per task instance; run reads "mail.from" from it when sending error mail.
	 */
	private Parameters parameters = Parameters.getInstance();

	
	/*
	 * Record per il controllo / abilitazione dei threads
	 */
	protected DBTask dbTask = null;
	
	/*
	 * Insieme dei parametri associata
	 */
	protected Hashtable<String,String> params = null;
	
	/*
	 * Flag associata allo stato di schedulazione del thread
	 */
	protected boolean isScheduled = false;
	
	/*
	 * Flag di indicazione dell'inizio di una esecuzione del thread
	 */
	protected boolean isRunning = false;
	
	/*
	 * Flag di errore generico
	 */
	protected boolean isRunError = false;
	
	/*
	 * Servlet di startup
	 */
	protected ServletConfig config = null;
	
	/*
	 * Timer associato
	 */
	private Timer linked_timer;
	
	/**
	 * Lettura e perforazione dei parametri su Hashtable<String,String>
	 * 
	 * @param paramString
	 */
	public void readParams(String paramString) {
		// Tokens are split on ';' and then on '='. The first piece is the name and the last piece
		// the value, so "a=1;b=2" gives {a=1, b=2}, "a=1=2" gives a=2, and "a=" or "flag" is
		// skipped. A repeated name keeps its last value. Null or blank input leaves an empty
		// table, and setParams runs in every case.
		if (paramString != null && !paramString.trim().equals("")) {
			params = new Hashtable<String,String>();
			StringTokenizer tokenizer = new StringTokenizer(paramString,";");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim();
				StringTokenizer tokenizer2 = new StringTokenizer(token,"=");
				String paramName = null;
				String paramValue = null;
				int i=0;
				while (tokenizer2.hasMoreTokens()) {
					if (i == 0) paramName = tokenizer2.nextToken().trim();
					else paramValue = tokenizer2.nextToken().trim();
					i++;
				}
				if (paramName != null && paramValue !=null) params.put(paramName, paramValue);
			}
		} else params = new Hashtable<String,String>();
		//Azione da compiere da parte della classe figlia
		setParams();
	}
	
	/**
	 * Metodo astratto per impostare gli eventuali parametri
	 * contenuti nella lista String/String in input.
	 */
	protected abstract void setParams();

	/**
	 * Metodo astratto di esecuzione del thread (al punto di schedulazione)
	 */
	protected abstract void doRun() throws Exception;
	
	public void run() {
		// Every Exception and Error is caught and logged, because a throwable leaving a TimerTask
		// ends the Timer's thread and with it all later runs.
		try {
			isRunning = true;
			// One key per run, the time in milliseconds joined with this object's hashCode. It is
			// set on the START, ERROR and STOP entries so they can be paired.
			String hashcode = (System.currentTimeMillis()+"-"+hashCode());
			DBTaskLog dbTaskLog = null;
			// The record is reloaded by id so the notify settings used below are current; if the
			// reload fails, the previous record is kept.
			try {
				/* 
				 * Aggiorno il dbTask
				 */
				if (dbTask != null)	dbTask = new DBTask(dbTask.getIdTask());
			} catch (NoRecordFoundException e) {
			} catch (SQLException e) {
				log.error("Error in accessig task log database",e);
			}
			try {
				if (dbTask != null) dbTaskLog = new DBTaskLog(dbTask); //Viene pinzato il timertask
				if (dbTaskLog != null) {
					dbTaskLog.setHashcode(hashcode);
					dbTaskLog.setAction("START");
					dbTaskLog.insert(DatabaseManager.getInstance().getCMSConnectionManager());
				}
			} catch (SQLException e) {
				log.error("Error in register START in timertask thread",e);
			}
			try {
				doRun();
			} catch (Exception e) {
				isRunError=true;
				log.error("Unhandled exception in running thread",e);
				if (dbTask!= null && dbTask.isNotify()) {
					// Each comma-separated address gets its own letter; a mail failure is logged
					// and the loop moves on to the next address.
					String[] listNotifyEmail = dbTask.getNotifyEmail().split(",");
					for (int i = 0; i < listNotifyEmail.length; i++) {
						try {
							PostOffice postOffice = PostOffice.getInstance();
							if (postOffice != null) {
								Lettera lettera = new Lettera();
								String hostname = ApplicationClusterInfo.getInstance().getHostNameAddress();
								String _from = parameters.get("mail.from");
								// A bare sender A becomes "Host h<A>" with this machine's host
								// name, or "Unknown host<A>" when that is null; a sender already
								// containing '<' is kept.
								if (_from.indexOf("<") < 0 ) {
									_from = ((hostname != null) ? "Host "+hostname : "Unknown host")+"<"+_from+">";
								}
								lettera.setMittente(_from);
								lettera.addDestinatario(listNotifyEmail[i]);
								lettera.setOggetto(dbTask.getNotifySubject());
								String message = "ERROR TASK: " + dbTask.getName() +"("+dbTask.getClassName()+")";
								message += "\n\n " + dbTask.getNotifyMessage();
								// Every stack frame is appended, separated by blank lines.
								if(dbTask.isStackTrace()){
									message += "\n\nSTACK TRACE :";
									StackTraceElement[] st = e.getStackTrace();
									for(int y = 0; y < st.length; y++){
										message += "\n\n " + st[y];
									}
								}
								lettera.setTesto(message);
								postOffice.spedisci(lettera);
							}
						} catch (MailException e2) {
							log.error("Problem sending mail",e2);
						} catch (AddressException e2) {
							log.error("Address problem sending mail",e2);
						}
					}
				}
				try {
					// The same log object is inserted again with action ERROR, and the finally
					// block inserts it once more with STOP.
					if (dbTaskLog != null) {
						dbTaskLog.setHashcode(hashcode);
						dbTaskLog.setAction("ERROR");
						dbTaskLog.insert(DatabaseManager.getInstance().getCMSConnectionManager());
					}
				} catch (SQLException e2) {
					log.error("Error in register ERROR in timertask thread",e2);
				}
			} finally {
				try {
					if (dbTaskLog != null) {
						dbTaskLog.setHashcode(hashcode);
						dbTaskLog.setAction("STOP");
						dbTaskLog.insert(DatabaseManager.getInstance().getCMSConnectionManager());
					}
				} catch (SQLException e) {
					log.error("Error in register STOP in timertask thread",e);
				}
				if (dbTask != null) dbTask.getDelay();
				// Cleared in finally, so isRunning is true only while a run is in progress.
				isRunning = false;
			}
		} catch (Exception e) {
			/*
			 * Exception inaspettata in analisi schedulazione etc
			 */
			log.fatal("Unhandled exception in timertask run cycle",e);
		} catch (Error e) {
			log.fatal("Unhandled grave error in timertask run cycle",e);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	
	public boolean isScheduled() {
		return isScheduled;
	}

	/**
	 * Imposta il flag di schedulazione di un task
	 * 
	 * @param timer
	 */
	public void setScheduled(Timer timer) {
		// A null timer marks the task as unscheduled; TaskManager passes null for tasks not run on
		// startup.
		isScheduled = timer!=null;
		this.linked_timer = timer;
	}

	/**
	 * Elimina la schedulazione dello specifico task
	 */
	public void cancelScheduling() {
		log.info("Stop "+getClass().getSimpleName()+" task #"+(getDbTask() != null? getDbTask().getIdTask() : "?"));
		// Cancel and purge sit in separate try blocks, so a failure in one still lets the other
		// run. Cancel stops every task on that Timer, and TaskManager gives each task its own.
		isScheduled = false;
		if (linked_timer!=null) {
			try {
				if (log.isDebugEnabled()) log.debug("Cancel timer linked with task #"+(getDbTask() != null ? getDbTask().getIdTask() : "?"));
				linked_timer.cancel();
			} catch (Exception e) {
				log.error("Unhandled exception in cancel timer",e);
			}
			try {
				if (log.isDebugEnabled()) log.debug("Purge timer linked with task #"+(getDbTask() != null ? getDbTask().getIdTask() : "?"));
				linked_timer.purge();
			} catch (Exception e) {
				log.error("Unhandled exception in purge timer",e);
			}
		}
	}
	
	public DBTask getDbTask() {
		return dbTask;
	}

	public void setDbTask(DBTask dbTask) {
		this.dbTask = dbTask;
	}

	public boolean isRunError() {
		return isRunError;
	}

	public void setRunError(boolean isRunError) {
		this.isRunError = isRunError;
	}

	public Timer getLinkedTimer() {
		return linked_timer;
	}

	/**
	 * TaskManager passes the servlet config here after readParams; getConfig returns the field
	 * only if the subclass stores it.
	 */
	protected abstract void setConfig(ServletConfig config);
	
	public ServletConfig getConfig() {
		return this.config;
	}
	

}
