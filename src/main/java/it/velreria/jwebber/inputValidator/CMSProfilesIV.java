package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Policy;
import it.velreria.jwebber.common.classes.ProfiloUtente;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Profiles of the users (CMSProfilesRC): list, new and edit with the policies the profile holds,
 * delete while no user holds the profile.
 */
public class CMSProfilesIV extends InputValidator
{
	/**
	 * Sets USER_CAN_PROCEDE, WARNING_MESSAGE (always, "" when there is nothing to report), the
	 * policies and the profile list. A save writes "ok" or "ko" under its operation key.
	 */
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			if(utente.getLanguage()!=null)
			{
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());
			}
			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";
			String id_profilo=(String)fod.get("id");
			// Every policy gets a checkbox chk_<policy> in the form.
			Vector arrPolicies=Group_mgr.fn_GetPolicies();
			fod.put("policies", arrPolicies);

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_PROFILES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					String operation=("new".equals(action)?CMSConstants.INSERT:("edit".equals(action)?CMSConstants.UPDATE:CMSConstants.DELETE));
					// On "new" the profile is built from the form and is never null. Only edit and
					// delete can end with RISORSA_INESISTENTE.
					ProfiloUtente objProfilo=("new".equals(action)?new ProfiloUtente(id_profilo, (String)fod.get("descr")):Group_mgr.fn_GetProfilo(id_profilo));
					// As for the channels, each known policy gets an explicit "true" or "false",
					// so an unchecked policy is taken away from the profile on edit.
					Hashtable policies=new Hashtable();
					// The map is built for every action, but only a save uses it.
					for(int i=0;i<arrPolicies.size();i++)
					{
						String policy=((Policy)arrPolicies.get(i)).getPolicy();
						String checkName="chk_"+policy;
						if(fod.get(checkName)!=null)
						{
							fod.put(checkName, "checked");
							policies.put(policy, "true");
						}
						else
							policies.put(policy, "false");
					}
					boolean save=false;
					if(objProfilo==null)
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if("delete".equals(action))
					{
						fod.put("objProfilo", objProfilo);
						save=chkForm;
					}
					else if(!chkForm)
					{
						if("edit".equals(action))
						{
							fod.put("descr", objProfilo.getDescr());
							// First display of the edit form: every key of the stored map ticks
							// its box.
							Enumeration en=Group_mgr.fn_GetProfilePolicies(id_profilo).keys();
							while(en.hasMoreElements())
								fod.put("chk_"+en.nextElement(), "checked");//policy del profilo
						}
					}
					else if("new".equals(action) && id_profilo.trim().length()==0)
						strWarning=bundle.getString("msgMFProfileId");
					else if(((String)fod.get("descr")).trim().length()==0)
						strWarning=bundle.getString("msgMFProfileDescr");
					else if("new".equals(action) && Group_mgr.fn_ExistsProfile(id_profilo))
						strWarning=bundle.getString("msgWRNProfileExist");
					else
						save=true;

					if(save)
					{
						Connection conn=null;
						try
						{
							conn=DatabaseManager.getInstance().getConnection();
							// Auto-commit is off so the profile and its policy rows are committed
							// or rolled back together.
							conn.setAutoCommit(false);
							// The profile and its policies are written in one transaction.
							if("new".equals(action))
							{
								Group_mgr.fn_CreateProfile(conn, objProfilo, logger);
								Group_mgr.fn_CreatePoliciesProfile(conn, id_profilo, policies, logger);
								fod.put(operation, "ok");
							}
							else if("edit".equals(action))
							{
								objProfilo.setDescr((String)fod.get("descr"));
								Group_mgr.fn_UpdateProfile(conn, objProfilo, logger);
								Group_mgr.fn_UpdatePoliciesProfile(conn, id_profilo, policies, logger);
								fod.put(operation, "ok");
							}
							// A profile that users hold is not deleted: the controller shows the
							// list with the warning.
							else if(Group_mgr.fn_DeleteProfile(conn, objProfilo, logger))
								fod.put(operation, "ok");
							else
								strWarning=bundle.getString("msgWRNProfileNotRemove");
							// This commit also runs when the delete is refused. In that case no
							// result key is set, only the warning.
							conn.commit();
						}
						catch(Exception e)
						{
							// On failure the operation key is "ko" and the warning replaces any
							// earlier one.
							conn.rollback();
							fod.put(operation, "ko");
							strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
						}
						finally
						{
							if (conn != null && !conn.isClosed())
							{
								DatabaseManager.closeConnection(conn);
							}
						}
					}
				}
			}
			//le altre azioni (l'elenco): procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			// Read after the changes: the list is the view that follows them.
			fod.put("profiliObj", Group_mgr.fn_GetProfiliObj());
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}
}
