/*
 * Handles the channel-type pages of the admin area. It reads the request fields from fod and
 * writes back the outcome, the form values to show and the warning text. For new, edit and delete
 * it first checks the caller's policies. It then fills the form from the stored type, deletes the
 * type, or checks the submitted fields and writes the type in one transaction. Any other action
 * only needs admin-area access. The list of all types is read after any change, so the page shows
 * the state that follows it.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.ChannelType;
import it.velreria.jwebber.common.modules.ChanType_mgr;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Tipi di canale (le lingue del sito): elenco, inserimento, modifica (anche del tipo di
 * default) e cancellazione.
 */
public class CMSChanTypesIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			// The dictionary locale repeats the language code as the country in upper case, so
			// language "it" gives it_IT.
			if(utente.getLanguage()!=null)
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

			String action=(String)fod.get("action");
			// Only "1" counts as a submitted form; without it the request just opens the form or
			// the delete confirmation.
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";
			// A missing cha_type becomes "", which the empty-code check below rejects when the
			// form is saved.
			String chaType=(fod.get("cha_type")!=null?((String)fod.get("cha_type")).trim():"");

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNEL_TYPE) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					// Null when no type has this code: on new that means the code is free, on edit
					// or delete the form stays empty.
					ChannelType objChaType=ChanType_mgr.fn_GetChannelTypes(chaType);
					if("delete".equals(action))
					{
						if(objChaType!=null)
							fod.put("objChaType", objChaType);
						// Without chkForm a delete only shows the confirmation with the type
						// found.
						if(chkForm)
						{
							ChanType_mgr.fn_DeleteChanType(chaType);
							fod.put(CMSConstants.DELETE, "ok");
						}
					}
					else if(chkForm)
					{
						String strDescr=(fod.get("descr")!=null?(String)fod.get("descr"):"");
						String strContainer=(fod.get("container")!=null?(String)fod.get("container"):"");
						// Any value of the default field counts as ticked; it is stored back as
						// "checked" so a redisplayed form keeps the box ticked.
						boolean isDefault=(fod.get("default")!=null);
						if(isDefault)
							fod.put("default", "checked");
						// Il codice del tipo e' la chiave: in modifica resta quello ricevuto.
						if(chaType.length()==0)
							strWarning=bundle.getString("msgMFChanType");//"Inserire il codice del tipo di canale."
						else if(chaType.length()>20)
							strWarning=bundle.getString("msgWRNChanTypeLength");
						else if("new".equals(action) && objChaType!=null)
							strWarning=bundle.getString("msgWRNChanTypeExist");
						else if(strDescr.trim().length()==0)
							strWarning=bundle.getString("msgMFChanTypeDescr");
						else
						{
							// Un tipo nuovo non ha ancora un canale radice; in modifica il flag resta quello salvato.
							boolean isCreated=(objChaType!=null && objChaType.isChaTypeCrea());
							ChannelType objNew=new ChannelType(chaType, strDescr, isDefault, strContainer, isCreated);
							String result="new".equals(action)?CMSConstants.INSERT:CMSConstants.UPDATE;
							Connection conn=null;
							try
							{
								conn=DatabaseManager.getInstance().getConnection();
								// Autocommit is off so the create and the update that follows it
								// are committed or undone together.
								conn.setAutoCommit(false);
								if("new".equals(action))
									ChanType_mgr.fn_CreateChannelTypes(conn, objNew, logger);
								// Salvare il tipo come default toglie il flag a tutti gli altri.
								if("edit".equals(action) || isDefault)
									ChanType_mgr.fn_UpdateChanType(conn, objNew, logger);
								conn.commit();
								fod.put(result, "ok");
							}
							catch(Exception e)
							{
								// Rollback undoes whatever part of the write ran, and the
								// operation key gets "ko" instead of "ok".
								conn.rollback();
								fod.put(result, "ko");
								strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
							}
							finally
							{
								if (conn != null && !conn.isClosed())
									DatabaseManager.closeConnection(conn);
							}
						}
					}
					else if(objChaType!=null)
					{
						// Without a submitted form the fields start from the stored type; this
						// also happens on new when the code given already exists.
						fod.put("descr", objChaType.getChaTypeDescr());
						fod.put("container", objChaType.getContainer()!=null?objChaType.getContainer():"");
						if(objChaType.isDefault())
							fod.put("default", "checked");
					}
				}
			}
			//elenco: procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			// The list is loaded only with admin-area access, even after a change by a user who
			// holds the channel-type policy.
			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put("arrChaTypes", ChanType_mgr.fn_GetChannelTypesAll());
			// An empty string here means the operation raised no warning.
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			// Any exception, including failures to read messages or to close the connection,
			// reaches the caller wrapped with an empty message.
			throw new InputValidatorException("", e);
		}
	}
}
