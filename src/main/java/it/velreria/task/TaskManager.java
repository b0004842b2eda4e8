package it.velreria.task;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

/**
 * Singleton that loads tasks from the database and keeps one WebTimerTask per task id.
 */
public class TaskManager {
	
	private static TaskManager instance = null;
	
	private boolean forceStop=false;
	
	/**
	 * The constructor registers itself, so getInstance keeps the first instance even if another is
	 * created.
	 */
	private TaskManager(){
		synchronized(TaskManager.class) {
			if (TaskManager.instance == null)
				TaskManager.instance = this;
		}
		forceStop = false;
	}
	
	public static TaskManager getInstance() {
		synchronized(TaskManager.class) {
			if (TaskManager.instance == null)
				new TaskManager();
		}
		return TaskManager.instance;
	}
	
	/**
	 * Declared after the constructor but initialised before its body runs, as instance
	 * initialisers precede it.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	
	/*
	 * Timer thread, chiave associata ai dati del record di riferimento sul database (nella quale oggetto WebTimertask è di fatto il thread da eseguire)
	 */
	private Hashtable<String,WebTimerTask> allThreads = new Hashtable<String,WebTimerTask>();
	
	/*
	 * Servlet config
	 */
	private ServletConfig config;
	
	/**
	 * Waits one minute and retries loading the tasks; used only when the database read fails.
	 */
	class Delayer implements Runnable {
		private Thread iThread;
		public void run() {
			// No retry after stopAllThreads has set forceStop.
			if (forceStop) return;
			logger.info("Delayer thread is waiting");
			iThread=Thread.currentThread();
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				logger.error("Thread interrupted with exception",e);
				stop();
				return;
			}
			logger.info("Delayer thread is awake");
			reloadAllTask();
		}
		public void stop() {
			if (iThread == null) return;
			try {
				iThread.interrupt();
			} catch (Exception e) {
				logger.error(e.getClass().getSimpleName()+" interrupting delayer thread",e);
			}
			logger.info("Delayer thread stopped");
		}
	}
	
	/**
	 * Counts failed loads; it only grows and is used in log messages and thread names.
	 */
	private int startcount;
	
	/**
	 * Basato sulla lettura dei task su database, determina i threads temporali da avviare/riavviare
	 */
	private synchronized void reloadAllTask() {
		// forceStop is final; after stopAllThreads no reload happens.
		if (forceStop) return;
		DBTask[] arrDBTasks;
		try {
			arrDBTasks = DBTask.getAllTasks();
		}catch(SQLException e) {
			startcount++;
			logger.warn("Task do not started, retry later ("+startcount+")",e);
			// A daemon thread, so a pending retry never stops the JVM from shutting down.
			Thread delayer = new Thread(new Delayer(),"delay-task-starter("+startcount+")");
			delayer.setDaemon(true);
			delayer.start();
			return;
		} catch (Exception e) {
			logger.fatal("Unhandled exception starting thread",e);
			return;
		} catch (Error e) {
			logger.fatal("Very grave error starting thread",e);
			return;
		}
		try {
			//Svuoto il vecchio hashtable
			allThreads = new Hashtable<String,WebTimerTask>();
			
			// A class that fails to load or cast aborts the remaining tasks, as the single catch
			// covers the whole loop.
			for (int i =0;i<arrDBTasks.length;i++) {
				
				//Record del task
				DBTask task = arrDBTasks[i];
				/*
				 * Istanzio l'oggetto timertask associato
				 */
				Class <?> c = Class.forName(task.getClassName()); //Carico la classe
				// The class must have a public no-argument constructor and extend WebTimerTask.
				WebTimerTask timerTask = (WebTimerTask)c.newInstance(); //Istanzio la classe come oggetto WebTimerTask 
				timerTask.readParams(task.getParamString()); //Inietto i parametrii
				timerTask.setConfig(config);
				/*
				 * Imposto il record DB linkato
				 */
				timerTask.setDbTask(task);
	
				if (task.isRunOnStartup()) { //E' un task da far partire al caricamento ?
					Timer timer = new Timer(true); //Imposto come daemon (non è richiesto che blocchi l'arresto)
					long delay = task.getDelay();
					logger.info("Starting new "+timerTask.getClass().getSimpleName()+" (delay: "+delay+")");
					// A rate above 0 counts in minutes, e.g. 5 becomes 300000 ms; a rate of 0 or
					// below means a single run after the delay.
					if (task.getRate()>0) timer.scheduleAtFixedRate(timerTask, delay, task.getRate() * 60 * 1000L);
					else timer.schedule(timerTask, delay);
					timerTask.setScheduled(timer);
				} else timerTask.setScheduled(null); //Esplicito il no-scheduling
				/*
				 * Registro il thread timer
				 */
				if (logger.isDebugEnabled()) logger.debug("Timertask #"+task.getIdTask()+" add to threads list");
				// Task ids are the keys; a repeated id replaces the earlier entry.
				allThreads.put(String.valueOf(task.getIdTask()), timerTask);
			}
		} catch (Exception e) {
			logger.error("Errore nel caricamento dei Tasks all'avvio.", e);
		}
	}

	/**
	 * Viene avviato al caricamento del contesto web
	 * 
	 * @param config
	 */
	public void startThreadsOnStartup(ServletConfig config){
		// config must be set before loading so every task receives it through setConfig.
		this.config = config;
		reloadAllTask();
	}
	
	/**
	 * Metodo di stop dei threads temporali
	 */
	public synchronized void stopAllThreads() {
		// Set first so a pending Delayer or reload does nothing after shutdown.
		forceStop=true;
		if (getAllThreads() != null){
			logger.info("Stopping all timertask thread ("+getAllThreads().size()+")");
			for (Enumeration<String> key = getAllThreads().keys(); key.hasMoreElements();){
				String idTask = key.nextElement();
				WebTimerTask timerTask = allThreads.get(idTask);
				// Only scheduled tasks are cancelled and have their next run reset.
				if (timerTask.isScheduled()) {
					timerTask.cancelScheduling();
					timerTask.getDbTask().resetNextRunAt();
				}
			}
		}
	}
	
	public Hashtable<String,WebTimerTask> getAllThreads(){
		return allThreads;
	}

	public ServletConfig getConfig() {
		return config;
	}

	public void setConfig(ServletConfig config) {
		this.config = config;
	}

}
