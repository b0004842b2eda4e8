/*
 * Handles the extension-type pages of the admin area, using the same policies as content types.
 * New, edit and delete need the content-type or superadmin policy. Before an edit or delete is
 * confirmed, the stored type is loaded into the form. On a submitted form the slot labels are
 * collected and the type is created, updated or deleted in one transaction. The outcome goes into
 * fod under the operation's key together with the type's id. The list of types is then read for
 * users with admin-area access.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.ExtAlias;
import it.velreria.jwebber.common.classes.ExtAliasMetadata;
import it.velreria.jwebber.common.classes.ExtensionType;
import it.velreria.jwebber.common.modules.ExtType_mgr;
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
 * Tipi di estensione: elenco, inserimento e modifica con le etichette dei loro slot (campi
 * lbl_testo1 ... lbl_selection5), cancellazione.
 */
public class CMSExtTypesIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			if(utente.getLanguage()!=null)
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				// I tipi di estensione completano i tipi di contenuto: servono gli stessi privilegi.
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENT_TYPES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					// On new the id starts at 0 and is replaced by the one the create returns;
					// edit and delete parse the id field.
					int id=("new".equals(action)?0:Integer.parseInt((String)fod.get("id")));
					ExtensionType objExtType=("new".equals(action)?null:ExtType_mgr.fn_GetExtensionType(id));
					// The operation key under which fod records "ok" or "ko" for this request.
					String result="new".equals(action)?CMSConstants.INSERT:("edit".equals(action)?CMSConstants.UPDATE:CMSConstants.DELETE);
					// An unknown id on edit or delete only sets the warning; nothing is shown or
					// saved.
					if(!"new".equals(action) && objExtType==null)
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if("delete".equals(action) && !chkForm)
						fod.put("objExtType", objExtType);
					else if("edit".equals(action) && !chkForm)
					{
						// Modifica: la form parte dai valori salvati.
						fod.put("name", objExtType.getName());
						fod.put("descr", objExtType.getDescr());
						// The code pairs the i-th slot column with the i-th alias of the stored
						// type to name each label field.
						Vector<String> arrColumns=ExtType_mgr.fn_SlotColumns();
						for(int i=0;i<objExtType.getAliasListSize();i++)
							fod.put("lbl_"+arrColumns.get(i), objExtType.getAlias(i).getValue());
					}
					else if(chkForm)
					{
						String strName=(fod.get("name")!=null?(String)fod.get("name"):"");
						String strDescr=(fod.get("descr")!=null?(String)fod.get("descr"):"");
						// Delete skips the empty-name check; names longer than 50 characters are
						// rejected.
						if(!"delete".equals(action) && strName.trim().length()==0)
							strWarning=bundle.getString("msgMFName");//"Inserire il nome."
						else if(strName.length()>50)
							strWarning=bundle.getString("msgWRNNameLength");
						else
						{
							// The type is rebuilt from the form with the id found above; on delete
							// only that id is used.
							objExtType=new ExtensionType(id, strName, strDescr);
							// Come per i tipi di contenuto, le etichette di ogni tipologia occupano gli slot dal primo in poi.
							ExtAliasMetadata objAliasMD=new ExtAliasMetadata();
							// For each slot kind i, the labels lbl_<column>1 to lbl_<column>n are
							// read. Non-empty ones are trimmed and moved to the front. For
							// example, a kind with three slots sent as "", "A", "" becomes "A",
							// "", "".
							for(int i=0;i<objAliasMD.getMaxSize();i++)
							{
								Vector<String> arrLabels=new Vector<String>();
								for(int j=0;j<objAliasMD.getMaxCount(i);j++)
								{
									String strLabel=(String)fod.get("lbl_"+objAliasMD.getSQLColumn(i)+(j+1));
									if(strLabel!=null && strLabel.trim().length()>0)
										arrLabels.add(strLabel.trim());
								}
								for(int j=0;j<objAliasMD.getMaxCount(i);j++)
								{
									String strLabel=(j<arrLabels.size()?arrLabels.get(j):"");
									// The packed labels are written back so a redisplayed form
									// shows them in the order they are saved.
									fod.put("lbl_"+objAliasMD.getSQLColumn(i)+(j+1), strLabel);
									// An empty slot gets type index -1 and a filled one the index
									// of its kind.
									objExtType.addAlias(new ExtAlias("".equals(strLabel)?-1:i, objAliasMD.getName(i), strLabel, 0, false));
								}
							}
							Connection conn=null;
							try
							{
								conn=DatabaseManager.getInstance().getConnection();
								// Autocommit is off so each write is committed or undone as a
								// whole.
								conn.setAutoCommit(false);
								if("new".equals(action))
									id=ExtType_mgr.fn_CreateExtensionType(conn, objExtType, logger);
								else if("edit".equals(action))
									ExtType_mgr.fn_UpdateExtensionType(conn, objExtType, logger);
								else
									ExtType_mgr.fn_DeleteExtensionType(conn, id, logger);
								conn.commit();
								fod.put(result, "ok");
								// The id goes into fod after any success; on new it is the id just
								// created.
								fod.put("id", String.valueOf(id));
							}
							catch(Exception e)
							{
								// Rollback undoes any partial write, and the operation key gets
								// "ko".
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
				}
			}
			//elenco: procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			// The list is read after any change and only for users with admin-area access.
			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put("arrExtTypes", ExtType_mgr.fn_GetExtensionTypes());
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			// Any exception reaches the caller wrapped in an InputValidatorException with an empty
			// message.
			throw new InputValidatorException("", e);
		}
	}
}
