package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Bundle;
import it.velreria.task.DBTask;
import it.velreria.task.DBTaskLog;
import it.velreria.task.TaskManager;
import it.velreria.task.WebTimerTask;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks and writes the scheduled tasks (cms_42_task) for CMSTasksRC: new, edit and delete write
 * when the form comes back (chkForm "1") without a warning; detail reads the task's log. The
 * list of the tasks and their running state (TaskManager) are put in the fod for every view.
 * Changed tasks are scheduled at the next start.
 */
public class CMSTasksIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=Bundle.getInstance().getBundle(utente);
			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";

			if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_TASK_MANAGER))
			{
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
				strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
			}
			else
			{
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				String id=(String)fod.get("id");
				// "new" always starts from an empty task, even when an id comes with the form. Any
				// other action with an id loads that task, and without an id the empty task
				// stands. An id that is not a number throws here, and the outer catch wraps that
				// in InputValidatorException.
				DBTask task=(id!=null && !"new".equals(action)?new DBTask(Integer.parseInt(id)):new DBTask());

				if(("new".equals(action) || "edit".equals(action)) && chkForm)
				{
					String strName=(String)fod.get("name");
					String className=(String)fod.get("class_name");
					Integer delay=CMSUtilities.getInteger((String)fod.get("delay"));
					Integer rate=CMSUtilities.getInteger((String)fod.get("rate"));
					// The checks stop at the first one that fails, so only one warning is shown.
					// The task is written only when none of them fails.
					if(strName==null || strName.trim().length()==0)
						strWarning=bundle.getString("msgMFTaskName");//"Inserire il nome del task."
					else if(!isTaskClass(className))
						strWarning=bundle.getString("msgWRNTaskClass");//"Indicare una classe che estende WebTimerTask."
					else if(delay==null)
						strWarning=bundle.getString("msgWRNTaskDelay");//"Il ritardo deve essere un numero intero."
					else if(rate==null)
						strWarning=bundle.getString("msgWRNTaskRate");//"La frequenza deve essere un numero intero."
					else
					{
						task.setName(strName.trim());
						task.setClassName(className.trim());
						task.setParamString((String)fod.get("params"));
						// A checkbox sends its parameter only when ticked, so the flags follow its
						// presence, not its value.
						task.setRunOnStartup(fod.get("run_on_startup")!=null);
						task.setDelay(delay.longValue());
						task.setRate(rate.intValue());
						task.setNotify(fod.get("notify")!=null);
						task.setNotifyEmail((String)fod.get("notify_email"));
						task.setNotifySubject((String)fod.get("notify_subject"));
						task.setNotifyMessage((String)fod.get("notify_message"));
						task.setStackTrace(fod.get("stack_trace")!=null);
						try
						{
							if("new".equals(action))
							{
								task.insert(DatabaseManager.getInstance().getCMSConnectionManager());
								fod.put(CMSConstants.INSERT, "ok");
							}
							else
							{
								task.edit(DatabaseManager.getInstance().getCMSConnectionManager());
								fod.put(CMSConstants.UPDATE, "ok");
							}
						}
						catch(Exception e)
						{
							// A failed write becomes a warning, and the task and the lists below
							// are still put, so the page can be drawn again.
							logger.error("Task not saved", e);
							strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
						}
					}
				}
				else if("delete".equals(action) && chkForm)
				{
					try
					{
						task.delete(DatabaseManager.getInstance().getCMSConnectionManager());
						fod.put(CMSConstants.DELETE, "ok");
					}
					catch(Exception e)
					{
						logger.error("Task not deleted", e);
						strWarning=bundle.getString("msgSavingDataError");
					}
				}
				else if("detail".equals(action))
					fod.put("log", DBTaskLog.getLog(task.getIdTask()));

				// These are put for every action, even after a warning, so the view always has the
				// task, the list and the running threads.
				fod.put("task", task);
				fod.put("tasks", DBTask.getAllTasks());
				fod.put("threads", TaskManager.getInstance().getAllThreads());
			}
			// An empty string means no warning. A user without the policy gets only this warning,
			// with nothing else in the fod.
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}

	/**
	 * True for the name of a class that TaskManager can schedule: a subclass of WebTimerTask.
	 */
	private boolean isTaskClass(String className)
	{
		try
		{
			// A null name (from trim), an unknown class or a class outside WebTimerTask all end in
			// false.
			return WebTimerTask.class.isAssignableFrom(Class.forName(className.trim()));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
