package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.CMSUser;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.jwebber.common.modules.Users_mgr;
import it.velreria.jwebber.frameworkImpl.bo.Profilo;
import it.velreria.jwebber.frameworkImpl.security.CMSAdminImplSecurityManager;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businesslogic.Paginatore;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Users of the admin area (CMSUsersRC): list, new, edit (with the state and an optional new
 * password) and the soft delete.
 */
public class CMSUsersIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		Connection conn=null;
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
			String user_id=(String)fod.get("id");
			// The profiles fill the select of the form.
			fod.put("profiliObj", Group_mgr.fn_GetProfiliObj());
			// One connection serves the checks, the writes and the list. Every write ends with its
			// own commit or rollback here, and the finally block closes it.
			conn=DatabaseManager.getInstance().getConnection();

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_USERS) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					// This is the fod key that gets "ok" or "ko" after the write.
					String operation=("new".equals(action)?CMSConstants.INSERT:("edit".equals(action)?CMSConstants.UPDATE:CMSConstants.DELETE));
					Utente objUtente=new Utente();
					// An id that is no number, or no user, is the missing resource that the
					// controller turns into msgWRNUserNotExist.
					if(!"new".equals(action) && !(CMSUtilities.isIntValue(user_id) && retrieve(conn, objUtente, user_id)))
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if("delete".equals(action))
					{
						// The user is shown on the confirmation page; the confirmed form only
						// marks it deleted (stato D).
						fod.put("objUtente", objUtente);
						if(chkForm)
						{
							try
							{
								objUtente.deleteSoft(conn);
								conn.commit();
								fod.put(CMSConstants.DELETE, "ok");
							}
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.DELETE, "ko");
								strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
							}
						}
					}
					else if(chkForm)
					{
						String strUsername=(String)fod.get("username");
						String strPassword=(String)fod.get("password");
						String idProfilo=(String)fod.get("id_profilo");
						String strStato=(String)fod.get("stato");
						// "checked" is put back so that a form redrawn after a warning keeps the
						// box ticked.
						boolean canSeePreview=(fod.get("can_see_preview")!=null);
						if(canSeePreview)
							fod.put("can_see_preview", "checked");
						// The password is required for a new user; on edit an empty one keeps
						// the stored password.
						if(strUsername.trim().length()==0)
							strWarning=bundle.getString("msgMFUsername");
						else if("new".equals(action) && strPassword.length()==0)
							strWarning=bundle.getString("msgMFPassword");
						else if(strPassword.length()>0 && !CMSAdminImplSecurityManager.checkLunghezzaPassword(strPassword))
							strWarning=bundle.getString("msgLengthPwdError");
						else if(idProfilo.trim().length()==0)
							strWarning=bundle.getString("msgMFProfile");
						else if(usernameExists(conn, strUsername, objUtente.getIdUtente()))
							strWarning=bundle.getString("msgWRNUsernameExist");
						else
						{
							try
							{
								if("new".equals(action))
								{
									// The new user's password goes through criptaPassword before
									// fn_CreateUser receives it.
									CMSUser objUser=new CMSUser(0, (String)fod.get("nome"), (String)fod.get("cognome"), strUsername.trim(), CMSAdminImplSecurityManager.criptaPassword(strPassword), idProfilo, "", strStato, canSeePreview);
									Users_mgr.fn_CreateUser(conn, objUser, logger);
								}
								else
								{
									Profilo objProfilo=new Profilo();
									objProfilo.setIdProfilo(idProfilo);
									objUtente.setProfilo(objProfilo);
									objUtente.setUserName(strUsername.trim());
									objUtente.setNome((String)fod.get("nome"));
									objUtente.setCognome((String)fod.get("cognome"));
									objUtente.setStato(strStato);
									objUtente.setCanSeePreview(canSeePreview);
									// The password is written only when a new one was typed, and
									// on the same connection. The single commit below covers both
									// updates, and the rollback undoes both.
									objUtente.updateByKey(conn);
									if(strPassword.length()>0)
									{
										objUtente.setPassword(strPassword);
										objUtente.updatePasswd(conn, false);
									}
								}
								conn.commit();
								fod.put(operation, "ok");
							}
							catch(Exception e)
							{
								conn.rollback();
								fod.put(operation, "ko");
								strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
							}
						}
					}
					else if("edit".equals(action))
					{
						// The form is filled from the stored user; the password stays empty.
						fod.put("username", objUtente.getUserName());
						// A null name or surname is shown as an empty field.
						fod.put("nome", objUtente.getNome()!=null?objUtente.getNome():"");
						fod.put("cognome", objUtente.getCognome()!=null?objUtente.getCognome():"");
						fod.put("id_profilo", objUtente.getIdProfilo());
						fod.put("stato", objUtente.getStato());
						if(objUtente.isCanSeePreview())
							fod.put("can_see_preview", "checked");
					}
				}
			}
			//le altre azioni (l'elenco): procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			// The list is the view of every refusal and of every completed operation, so it is
			// read last, after the changes.
			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put("utenti", new Utente().retrieveAll(conn, "username", new Paginatore(), null));
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
		finally
		{
			DatabaseManager.closeConnection(conn);
		}
	}

	private boolean retrieve(Connection conn, Utente objUtente, String user_id) throws Exception
	{
		// The id is set first because retrieveByKey reads by it. It returns whether the user was
		// found, and fills objUtente with the stored fields.
		objUtente.setIdUtente(user_id);
		return objUtente.retrieveByKey(conn);
	}

	/**
	 * True when a user not deleted, other than userid, has the username (compared as the login
	 * compares it, without regard to case).
	 */
	private boolean usernameExists(Connection conn, String username, int userid) throws Exception
	{
		// Every user is read and compared here, so the cost grows with the number of users.
		ArrayList arrUtenti=new Utente().retrieveAll(conn, null, new Paginatore(), null);
		for(int i=0;i<arrUtenti.size();i++)
		{
			Utente u=(Utente)arrUtenti.get(i);
			// Only the entered name is trimmed; stored names are compared as they are, so "Mario"
			// matches "mario".
			if(u.getIdUtente()!=userid && username.trim().equalsIgnoreCase(u.getUserName()))
				return true;
		}
		return false;
	}
}
