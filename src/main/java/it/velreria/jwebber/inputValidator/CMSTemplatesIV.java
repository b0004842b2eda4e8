/*
 * Handles template list, insert, edit and delete. For new, edit and delete it needs the templates
 * or superadmin policy; without chkForm it copies the stored template and its aliases into the fod
 * to fill the form. With chkForm it reads the form, rebuilds the alias list, checks the fields in
 * order, and only when no warning is left writes the template in one transaction. The template
 * list and the final warning are put in the fod on every request.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.jwebber.common.classes.TPAliasMetadata;
import it.velreria.jwebber.common.classes.Template;
import it.velreria.jwebber.common.modules.Template_mgr;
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
 * Template: elenco, inserimento e modifica con il percorso della JSP e della miniatura (come li
 * lascia il caricamento dei file sotto CMSTmpltRoot e CMSThumbRoot) e gli alias (campi
 * als_id_N, als_name_N, als_type_N, als_del_N per N da 0 a num_als-1), cancellazione.
 */
public class CMSTemplatesIV extends InputValidator
{
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			// The dictionary locale repeats the language as country, so "it" gives it_IT.
			if(utente.getLanguage()!=null)
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_TEMPLATES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					// New starts at id 0, which is replaced by the id that fn_CreateTemplate
					// returns.
					int id=("new".equals(action)?0:Integer.parseInt((String)fod.get("id")));
					Template objTemplate=("new".equals(action)?null:Template_mgr.fn_GetTemplate(id));
					// The same fod key takes "ok" or "ko": INSERT for new, UPDATE for edit, DELETE
					// for delete.
					String result="new".equals(action)?CMSConstants.INSERT:("edit".equals(action)?CMSConstants.UPDATE:CMSConstants.DELETE);
					// Edit or delete of an id with no stored template puts RISORSA_INESISTENTE as
					// the warning, and nothing is read or written.
					if(!"new".equals(action) && objTemplate==null)
						strWarning=CMSConstants.RISORSA_INESISTENTE;
					else if(!chkForm && objTemplate!=null)
					{
						// Modifica e conferma della cancellazione mostrano il template salvato.
						fod.put("objTemplate", objTemplate);
						fod.put("name", objTemplate.getName());
						fod.put("descr", objTemplate.getDescription());
						fod.put("type", String.valueOf(objTemplate.getType()));
						fod.put("thumb", objTemplate.getThumbnail());
						fod.put("path", objTemplate.getPath());
						fod.put("num_ctypes", String.valueOf(objTemplate.getNumCTypes()));
						// Aliases are numbered by their position, so two aliases give the keys
						// als_id_0, als_id_1 and so on, with num_als "2".
						Vector<TPAlias> arrAlias=Template_mgr.fn_GetTemplateAliasByRef(String.valueOf(id));
						for(int i=0;i<arrAlias.size();i++)
						{
							fod.put("als_id_"+i, String.valueOf(arrAlias.get(i).getDBIndex()));
							fod.put("als_name_"+i, arrAlias.get(i).getAlias());
							fod.put("als_type_"+i, String.valueOf(arrAlias.get(i).getType()));
						}
						fod.put("num_als", String.valueOf(arrAlias.size()));
					}
					else if(chkForm)
					{
						String strName=(fod.get("name")!=null?(String)fod.get("name"):"");
						String strDescr=(fod.get("descr")!=null?(String)fod.get("descr"):"");
						// A blank type or number of content types becomes "0", so only a non-blank
						// value can fail the integer check below.
						String strType=(fod.get("type")!=null && ((String)fod.get("type")).trim().length()>0?((String)fod.get("type")).trim():"0");
						String strThumb=(fod.get("thumb")!=null?((String)fod.get("thumb")).trim():"");
						String strPath=(fod.get("path")!=null?((String)fod.get("path")).trim():"");
						String strNumCTypes=(fod.get("num_ctypes")!=null && ((String)fod.get("num_ctypes")).trim().length()>0?((String)fod.get("num_ctypes")).trim():"0");
						// Un alias senza nome e' uno slot vuoto della form, o un alias da cancellare.
						Vector<TPAlias> arrAlias=new Vector<TPAlias>();
						TPAliasMetadata objAliasMD=new TPAliasMetadata();
						Integer numAls=CMSUtilities.getInteger((String)fod.get("num_als"));
						// A num_als that is missing or not an integer gives an empty alias list.
						for(int i=0;numAls!=null && i<numAls.intValue();i++)
						{
							Integer als_id=CMSUtilities.getInteger((String)fod.get("als_id_"+i));
							Integer als_type=CMSUtilities.getInteger((String)fod.get("als_type_"+i));
							String als_name=(fod.get("als_name_"+i)!=null?((String)fod.get("als_name_"+i)).trim():"");
							TPAlias objAlias=new TPAlias(als_id!=null?als_id.intValue():0, als_name, als_type!=null?als_type.intValue():0);
							objAlias.setDeleted(fod.get("als_del_"+i)!=null || als_name.length()==0);
							// A kept alias whose type has no name in the metadata sets the
							// warning; a later such alias overwrites it, and any check in the
							// chain below overwrites both.
							if(!objAlias.isDeleted() && "".equals(objAliasMD.getName(objAlias.getType())))
								strWarning=bundle.getString("msgWRNAliasType")+" "+als_name;
							arrAlias.add(objAlias);
						}

						// Delete skips the name and path requirements, but the name length and
						// integer checks still apply to what the form sends.
						if(!"delete".equals(action) && strName.trim().length()==0)
							strWarning=bundle.getString("msgMFName");//"Inserire il nome."
						else if(strName.length()>50)
							strWarning=bundle.getString("msgWRNNameLength");
						else if(!"delete".equals(action) && strPath.length()==0)
							strWarning=bundle.getString("msgMFTemplatePath");
						else if(!CMSUtilities.isIntValue(strType))
							strWarning=bundle.getString("msgWRNNotNumber")+" "+strType;
						else if(!CMSUtilities.isIntValue(strNumCTypes))
							strWarning=bundle.getString("msgWRNNotNumber")+" "+strNumCTypes;
						else if("".equals(strWarning))
						{
							// The template is built from the form values; delete passes only the
							// id to fn_DeleteTemplate.
							objTemplate=new Template(id, strName, strDescr, Integer.parseInt(strType), strThumb, strPath, Integer.parseInt(strNumCTypes));
							Connection conn=null;
							try
							{
								conn=DatabaseManager.getInstance().getConnection();
								// With autocommit off, the template and its aliases are committed
								// or rolled back together.
								conn.setAutoCommit(false);
								if("new".equals(action))
									id=Template_mgr.fn_CreateTemplate(conn, objTemplate, arrAlias, logger);
								else if("edit".equals(action))
									Template_mgr.fn_UpdateTemplate(conn, objTemplate, arrAlias, logger);
								else
									Template_mgr.fn_DeleteTemplate(conn, id, logger);
								conn.commit();
								fod.put(result, "ok");
								// The id goes back into the fod so that, after an insert, the view
								// gets the new template's id.
								fod.put("id", String.valueOf(id));
							}
							catch(Exception e)
							{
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

			// The list is read after any change, so it already shows the insert, edit or delete
			// just made.
			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put("arrTemplates", Template_mgr.fn_GetTemplates());
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}
}
