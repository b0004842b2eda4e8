/*
 * Handles the content type admin screens, reading form values from fod and writing back what the
 * view shows: profiles, checkbox states, labels, result flags, the type list and a warning. new,
 * edit and delete need the content types or superadmin policy; any other action is the list, open
 * to users with admin area access. Saving happens only when chkForm is 1. The type and its
 * per-profile rights are then written on one connection with autocommit off and committed or
 * rolled back together. Any exception is wrapped in an InputValidatorException.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.CntAlias;
import it.velreria.jwebber.common.classes.CntAliasMetadata;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.jwebber.common.modules.Content_mgr;
import it.velreria.jwebber.common.modules.Ctype_mgr;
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
 * Tipi di contenuto: elenco, inserimento e modifica con le etichette dei loro slot (campi
 * lbl_testo1 ... lbl_selection5) e i profili che possono usarli (chk_edit_PROFILO),
 * cancellazione rifiutata finche' esistono contenuti del tipo.
 */
public class CMSCTypesIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			// The locale uses the language code as both language and country, so for language "it"
			// it is it_IT.
			if(utente.getLanguage()!=null)
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

			String action=(String)fod.get("action");
			// A chkForm of 1 marks a submitted form. Without it, new and edit only prepare the
			// form, and delete only shows the confirmation data.
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";
			Vector arrProfili=Group_mgr.fn_GetProfili();
			// The profile list goes into fod on every request, because both the form checkboxes
			// and the save step iterate over it.
			fod.put("profili", arrProfili);

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENT_TYPES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					// For edit and delete, the id must be present and numeric; otherwise the parse
					// failure reaches the outer catch.
					int id=("new".equals(action)?0:Integer.parseInt((String)fod.get("id")));
					ContentType objCType=("new".equals(action)?null:Ctype_mgr.fn_GetContentType(id));
					// A missing type for edit or delete stops here with the nonexistent-resource
					// warning and nothing is saved.
					if(!"new".equals(action) && objCType==null)
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if("delete".equals(action))
					{
						fod.put("objCType", objCType);
						// Un tipo con contenuti non si cancella: il controller torna all'elenco col messaggio.
						if(Content_mgr.fn_GetNumContents(id)>0)
							strWarning=bundle.getString("msgWRNContentTypeNotRemove");
						else if(chkForm)
						{
							Connection conn=null;
							try
							{
								conn=DatabaseManager.getInstance().getConnection();
								// Autocommit is off because the manager methods run on this
								// connection and leave the commit to this code.
								conn.setAutoCommit(false);
								Ctype_mgr.fn_DeleteContentType(conn, id, logger);
								conn.commit();
								fod.put(CMSConstants.DELETE, "ok");
							}
							catch(Exception e)
							{
								conn.rollback();
								strWarning=bundle.getString("msgSavingDataError");
							}
							finally
							{
								if (conn != null && !conn.isClosed())
									DatabaseManager.closeConnection(conn);
							}
						}
					}
					else if(chkForm)
					{
						String strName=(fod.get("name")!=null?(String)fod.get("name"):"");
						String strDescr=(fod.get("descr")!=null?(String)fod.get("descr"):"");
						boolean bolWorkflow=(fod.get("workflow")!=null);
						if(bolWorkflow)
							fod.put("workflow", "checked");
						// A missing or blank max_cnt counts as 0 and is still checked as an
						// integer below.
						String strMaxCnt=(fod.get("max_cnt")!=null && ((String)fod.get("max_cnt")).trim().length()>0?((String)fod.get("max_cnt")).trim():"0");
						Hashtable profiliEdit=new Hashtable();
						for(int i=0;i<arrProfili.size();i++)
						{
							String checkName="chk_edit_"+arrProfili.get(i);
							if(fod.get(checkName)!=null)
								fod.put(checkName, "checked");
							// Every profile gets an entry: "true" if its checkbox was sent,
							// "false" otherwise. The box is also marked checked again for
							// redisplay.
							profiliEdit.put(arrProfili.get(i), (fod.get(checkName)!=null?"true":"false"));
						}

						// The checks run in order and the first failure sets the warning: blank
						// name, then a name over 50 characters, then a non-integer max_cnt.
						if(strName.trim().length()==0)
							strWarning=bundle.getString("msgMFName");//"Inserire il nome."
						else if(strName.length()>50)
							strWarning=bundle.getString("msgWRNNameLength");
						else if(!CMSUtilities.isIntValue(strMaxCnt))
							strWarning=bundle.getString("msgWRNNotNumber")+" "+strMaxCnt;
						else
						{
							objCType=new ContentType(id, strName, strDescr, bolWorkflow, Integer.parseInt(strMaxCnt));
							// Le etichette di ogni tipologia occupano gli slot dal primo in poi, senza buchi:
							// i contenuti scrivono l'n-esimo alias usato della tipologia nella colonna n.
							CntAliasMetadata objAliasMD=new CntAliasMetadata();
							for(int i=0;i<objAliasMD.getMaxSize();i++)
							{
								Vector<String> arrLabels=new Vector<String>();
								for(int j=0;j<objAliasMD.getMaxCount(i);j++)
								{
									// Example: if only fields 1 and 3 of a kind hold "a" and "b",
									// slots 1 to 3 become "a", "b" and "".
									String strLabel=(String)fod.get("lbl_"+objAliasMD.getSQLColumn(i)+(j+1));
									if(strLabel!=null && strLabel.trim().length()>0)
										arrLabels.add(strLabel.trim());
								}
								for(int j=0;j<objAliasMD.getMaxCount(i);j++)
								{
									String strLabel=(j<arrLabels.size()?arrLabels.get(j):"");
									// The compacted labels are written back into fod, so a
									// redisplayed form shows them shifted up; empty slots get kind
									// -1.
									fod.put("lbl_"+objAliasMD.getSQLColumn(i)+(j+1), strLabel);
									objCType.addAlias(new CntAlias("".equals(strLabel)?-1:i, objAliasMD.getName(i), strLabel, 0, false, false, ""));
								}
							}
							String result="new".equals(action)?CMSConstants.INSERT:CMSConstants.UPDATE;
							Connection conn=null;
							try
							{
								conn=DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);
								if("new".equals(action))
								{
									// The profile rows need the created id, so the type is stored
									// first.
									id=Ctype_mgr.fn_CreateContentType(conn, objCType, logger);
									Group_mgr.fn_CreateProfiliTipoContenuto(conn, id, profiliEdit, logger);
								}
								else
								{
									Ctype_mgr.fn_UpdateContentType(conn, objCType, logger);
									Group_mgr.fn_UpdateProfiliTipoContenuto(conn, id, profiliEdit, logger);
								}
								// One commit covers both the type and its profile rights.
								conn.commit();
								fod.put(result, "ok");
								// The id goes back into fod, so after an insert the next view
								// refers to the created type.
								fod.put("id", String.valueOf(id));
							}
							catch(Exception e)
							{
								// Any failure rolls back both writes and marks the result ko.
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
					else if(objCType!=null)
					{
						// Modifica: la form parte dai valori salvati.
						fod.put("name", objCType.getName());
						fod.put("descr", objCType.getDescr());
						if(objCType.hasWorkflow())
							fod.put("workflow", "checked");
						fod.put("max_cnt", String.valueOf(objCType.getMaxCnt()));
						Vector<String> arrColumns=Ctype_mgr.fn_SlotColumns();
						// Label i fills the field named after slot column i, pairing the alias
						// list with fn_SlotColumns by index.
						for(int i=0;i<objCType.getAliasListSize();i++)
							fod.put("lbl_"+arrColumns.get(i), objCType.getAlias(i).getValue());
						Hashtable profiliEdit=Group_mgr.fn_GetProfiliTipoContenutoEdit(id);
						Enumeration en=profiliEdit.keys();
						while(en.hasMoreElements())
						{
							String profilo=(String)en.nextElement();
							// Only profiles stored as "true" get a checked box.
							if("true".equals(profiliEdit.get(profilo)))
								fod.put("chk_edit_"+profilo, "checked");
						}
					}
				}
			}
			//elenco: procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			// The list is loaded after any save or delete, so it already reflects them, and only
			// for users with admin area access.
			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put("arrCTypes", Ctype_mgr.fn_GetContentTypes());
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}
}
