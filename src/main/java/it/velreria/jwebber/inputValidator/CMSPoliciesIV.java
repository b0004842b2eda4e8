package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Policy;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Policies (CMSPoliciesRC): list, new, edit of the description, delete while no profile holds the
 * policy. Edit and delete find only the policies that are not admin ones (Group_mgr.fn_GetPolicy),
 * so the policies the code checks cannot be changed here.
 */
public class CMSPoliciesIV extends InputValidator
{
	/**
	 * Sets USER_CAN_PROCEDE, WARNING_MESSAGE (always, "" when there is nothing to report) and the
	 * policy list. A save writes "ok" or "ko" under its operation key.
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
			// The policy name comes from "id". On "new" it is the name typed in the form.
			String policy=(String)fod.get("id");

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_POLICIES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					String operation=("new".equals(action)?CMSConstants.INSERT:("edit".equals(action)?CMSConstants.UPDATE:CMSConstants.DELETE));
					Policy objPolicy=("new".equals(action)?null:Group_mgr.fn_GetPolicy(policy));
					boolean save=false;
					// For edit and delete, a name that fn_GetPolicy does not find, admin policies
					// included, gets the RISORSA_INESISTENTE warning.
					if(!"new".equals(action) && objPolicy==null)
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if("delete".equals(action))
					{
						// A policy that a profile holds is never deleted, not even asked for.
						if(Group_mgr.fn_GetPoliciesProfile(policy).size()>0)
							strWarning=bundle.getString("msgWRNPolicyNotRemove");
						else
						{
							fod.put("objPolicy", objPolicy);
							// The policy is deleted only on the confirmed form. Without the
							// confirmation it only goes to fod for the confirmation page.
							save=chkForm;
						}
					}
					else if(!chkForm)
					{
						if("edit".equals(action))
							fod.put("descr", objPolicy.getDescr());
					}
					else if("new".equals(action) && policy.trim().length()==0)
						strWarning=bundle.getString("msgMFPolicy");
					else if("new".equals(action) && policyExists(policy))
						strWarning=bundle.getString("msgWRNPolicyExist");
					else
						save=true;

					if(save)
					{
						Connection conn=null;
						try
						{
							conn=DatabaseManager.getInstance().getConnection();
							// Auto-commit is off so a failed write is rolled back.
							conn.setAutoCommit(false);
							if("new".equals(action))
								Group_mgr.fn_CreatePolicy(conn, policy.trim(), (String)fod.get("descr"), logger);
							// The name stays: the profiles' links to the policy keep its name.
							else if("edit".equals(action))
								Group_mgr.fn_UpdatePolicy(conn, policy, policy, (String)fod.get("descr"), logger);
							else
								Group_mgr.fn_DeletePolicy(conn, policy, logger);
							conn.commit();
							fod.put(operation, "ok");
						}
						catch(Exception e)
						{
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
			fod.put("policies", Group_mgr.fn_GetPolicies());
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}

	/**
	 * fn_GetPolicy does not see the admin policies, so the name is looked for among all of them.
	 */
	private boolean policyExists(String policy) throws Exception
	{
		// The name is trimmed and compared ignoring case, so "Foo " matches "foo".
		Vector arrPolicies=Group_mgr.fn_GetPolicies();
		for(int i=0;i<arrPolicies.size();i++)
			if(policy.trim().equalsIgnoreCase(((Policy)arrPolicies.get(i)).getPolicy()))
				return true;
		return false;
	}
}
