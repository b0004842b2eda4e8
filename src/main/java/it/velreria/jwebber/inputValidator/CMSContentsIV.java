/*
 * Handles the content pages of the admin area. It builds the content types the user may use and
 * checks the right to create, edit or delete a content. It validates the slot values of a
 * submitted form and writes the content with its viewing profiles through save, which runs each
 * write in one transaction. An unsubmitted form is filled from the stored values instead.
 * Afterwards it builds the filtered, paged content list for users with admin-area access. A
 * servlet init parameter switches both the type list and the content query between two variants.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.DateUtil;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.CntAlias;
import it.velreria.jwebber.common.classes.CntFilter;
import it.velreria.jwebber.common.classes.Content;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.jwebber.common.modules.Content_mgr;
import it.velreria.jwebber.common.modules.Ctype_mgr;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Contenuti: ricerca ed elenco filtrato (tipo, data di creazione, online, da approvare, pagina,
 * ordinamento), inserimento di un contenuto di un tipo (campo tic) e modifica con i valori dei
 * suoi slot (item_N), la descrizione, le date di validita' e i profili che lo vedono
 * (chk_view_PROFILO), pubblicazione (online, approved) per chi ne ha il privilegio,
 * cancellazione.
 */
public class CMSContentsIV extends InputValidator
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
			// The servlet instance is stored in fod under this key; filtering is on only when the
			// context init parameter is exactly "true".
			FwGenericServlet servlet=(FwGenericServlet)fod.get("_fw_servletIstance_fw_");
			boolean filterContents="true".equals(servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.FILTER_CONTENTS));

			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";
			// Editing and publishing are separate rights: an editor without publishing saves
			// content but cannot change online or approval.
			boolean canEdit=(utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENTS_EDITING) || utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN));
			boolean canPublish=(utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENTS_PUBLISHING) || utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN));
			// Il superamministratore vede tutti i tipi e tutti i contenuti; gli altri i tipi che il
			// loro profilo puo' usare e i contenuti che il loro profilo vede.
			boolean isSuperAdmin=utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN);
			// The superadmin passes an empty profile id to the type and content queries; everyone
			// else passes their own profile.
			String id_profilo=(isSuperAdmin?"":utente.getIdProfilo());
			Vector arrCTypes=new Vector();
			Vector<ContentType> arrAll=Ctype_mgr.fn_GetContentTypes();
			for(int i=0;i<arrAll.size();i++)
			{
				ContentType objCType=arrAll.get(i);
				// A type is kept when the profile map for that type gives "true" for the user's
				// profile; with filtering on, the joined form of the type is kept instead.
				if(isSuperAdmin || "true".equals(Group_mgr.fn_GetProfiliTipoContenutoEdit(objCType.getDBIndex()).get(id_profilo)))
					arrCTypes.add(filterContents?Ctype_mgr.fn_GetContentTypeJoin(objCType.getDBIndex()):objCType);
			}
			fod.put("arrCTypes", arrCTypes);
			Vector arrProfili=Group_mgr.fn_GetProfili();
			fod.put("profili", arrProfili);

			if("new".equals(action) || "edit".equals(action) || "delete".equals(action))
			{
				Content objCnt=null;
				ContentType objCType=null;
				if("new".equals(action))
				{
					// The loop runs only when tic is present, and it picks a type only if tic
					// matches one in arrCTypes; a new content with no tic is accepted with
					// objCType null, so the page first asks for the type.
					Integer tic=CMSUtilities.getInteger((String)fod.get("tic"));
					for(int i=0;tic!=null && i<arrCTypes.size();i++)
						if(((ContentType)arrCTypes.get(i)).getDBIndex()==tic.intValue())
							objCType=Ctype_mgr.fn_GetContentType(tic.intValue());
					// Un tipo indicato ma non tra quelli del profilo non si usa.
					if(!canEdit || (fod.get("tic")!=null && objCType==null))
					{
						fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
					}
					else
						fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				}
				else
				{
					// parseInt throws on a missing or non-numeric id, and that ends as an
					// InputValidatorException.
					objCnt=Content_mgr.fn_GetContentWithAlias(Integer.parseInt((String)fod.get("id")), false, logger, true);
					if(objCnt!=null)
						objCType=objCnt.getContentType();
					// Non-superadmins must also pass canEditContent for this content; a content
					// that is not found skips that check and gets RISORSA_INESISTENTE instead.
					if(!canEdit || (objCnt!=null && !isSuperAdmin && !Content_mgr.canEditContent((String)fod.get("id"), id_profilo, utente.getIdUtenteAsString(), filterContents, logger)))
					{
						fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						strWarning=bundle.getString("msgAuthorizationErrorOperation");
					}
					else
					{
						fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
						if(objCnt==null)
							strWarning=CMSConstants.RISORSA_INESISTENTE;
					}
				}
				if(objCType!=null)
					fod.put("objCType", objCType);
				if(objCnt!=null)
					fod.put("objCnt", objCnt);

				// Nothing else runs when the user was refused, the content is missing, or no type
				// is chosen yet.
				if(!"ok".equals(fod.get(CMSConstants.USER_CAN_PROCEDE)) || objCType==null)
				{
					// niente da fare: rifiuto, contenuto inesistente o tipo ancora da scegliere
				}
				else if("delete".equals(action))
				{
					// Without chkForm a delete only shows the confirmation; save ignores the
					// content and profiles when deleting.
					if(chkForm)
						strWarning=save(null, objCnt.getDBIndex(), null, fod, bundle, CMSConstants.DELETE);
				}
				else if(chkForm)
				{
					// I valori degli slot usati, normalizzati come li vuole il database.
					String[][] arrValues=new String[2][objCType.getAliasListSize()];
					for(int i=0;i<objCType.getAliasListSize();i++)
					{
						// Each check runs only while strWarning is empty, so the form reports the
						// first problem only. Type 1 must parse as a double and type 2 as an int.
						// Type 5, when not empty, must parse as a date. For example, "abc" in a
						// type-2 slot gives msgWRNFieldNotValid followed by that slot's label.
						CntAlias objAlias=objCType.getAlias(i);
						if(objAlias.getTypeIndex()==-1)
							continue;
						// The normalized value is written back so a redisplayed form shows what
						// would be saved.
						String strValue=Content_mgr.fn_GetAliasValueFromRequest((String)fod.get("item_"+i), objAlias.getTypeIndex());
						fod.put("item_"+i, strValue);
						arrValues[0][i]=strValue;
						arrValues[1][i]=String.valueOf(objAlias.getTypeIndex());
						// A 10-character value is a date without time; adding midnight lets one
						// pattern with seconds parse both forms.
						String strDate=(strValue.length()==10?strValue+" 00:00:00":strValue);
						// Il primo slot e' il nome del contenuto: e' obbligatorio.
						if("".equals(strWarning) && i==0 && strValue.trim().length()==0)
							strWarning=bundle.getString("msgMFField")+" "+objAlias.getValue();
						else if("".equals(strWarning) && ((objAlias.getTypeIndex()==1 && !isDouble(strValue)) || (objAlias.getTypeIndex()==2 && !CMSUtilities.isIntValue(strValue.trim()))
								|| (objAlias.getTypeIndex()==5 && strValue.length()>0 && DateUtil.string2Date(strDate, "dd/MM/yyyy HH:mm:ss")==null)))
							strWarning=bundle.getString("msgWRNFieldNotValid")+" "+objAlias.getValue();
					}
					String strDescr=(fod.get("descr")!=null?(String)fod.get("descr"):"");
					Date datIniz=DateUtil.string2Date((String)fod.get("dat_iniz"), "dd/MM/yyyy");
					Date datFine=DateUtil.string2Date((String)fod.get("dat_fine"), "dd/MM/yyyy");
					// A date counts as invalid only when its field was filled but did not parse;
					// an empty field just leaves that date null.
					if("".equals(strWarning) && (datIniz==null && fod.get("dat_iniz")!=null && ((String)fod.get("dat_iniz")).length()>0
							|| datFine==null && fod.get("dat_fine")!=null && ((String)fod.get("dat_fine")).length()>0))
						strWarning=bundle.getString("msgWRNFieldNotValid")+" "+(datIniz==null?fod.get("dat_iniz"):fod.get("dat_fine"));

					// Every profile gets an explicit "true" or "false", so unticking a profile
					// removes its view on update.
					Hashtable profiliView=new Hashtable();
					for(int i=0;i<arrProfili.size();i++)
					{
						String profilo=(String)arrProfili.get(i);
						// Chi salva continua a vedere il contenuto.
						if(fod.get("chk_view_"+profilo)!=null || profilo.equals(utente.getIdProfilo()))
							fod.put("chk_view_"+profilo, "checked");
						profiliView.put(profilo, (fod.get("chk_view_"+profilo)!=null?"true":"false"));
					}
					if("".equals(strWarning))
					{
						// A new content gets id 0 until save replaces it with the created one; the
						// name is the first slot's value.
						Content objNew=new Content(objCnt!=null?objCnt.getDBIndex():0, arrValues[0][0], strDescr);
						objNew.setContentType(objCType);
						objNew.setValueList(arrValues);
						objNew.setValidFromDate(datIniz);
						objNew.setExpiryDate(datFine);
						// Online e approvazione cambiano solo per chi pubblica; per gli altri restano quelli salvati.
						if(canPublish)
						{
							objNew.setOnline(fod.get("online")!=null);
							// Ticking approved stamps the current time at every save by a
							// publisher, and unticking it clears the date.
							objNew.setApproveDate(fod.get("approved")!=null?new Date():null);
						}
						else if(objCnt!=null)
						{
							objNew.setOnline(objCnt.isOnline());
							objNew.setApproveDate(objCnt.getApproveDate());
						}
						// The operation is chosen from the action alone; the same save path
						// handles both insert and update.
						strWarning=save(objNew, objNew.getDBIndex(), profiliView, fod, bundle, "new".equals(action)?CMSConstants.INSERT:CMSConstants.UPDATE);
					}
				}
				else if(objCnt!=null)
				{
					// Modifica: la form parte dai valori salvati.
					for(int i=0;i<objCType.getAliasListSize();i++)
						if(objCType.getAlias(i).getTypeIndex()!=-1 && objCnt.getValue(i)!=null)
							fod.put("item_"+i, objCnt.getValue(i));
					fod.put("descr", objCnt.getDescr()!=null?objCnt.getDescr():"");
					if(objCnt.getValidFromDate()!=null)
						fod.put("dat_iniz", DateUtil.date2String(objCnt.getValidFromDate(), "dd/MM/yyyy"));
					if(objCnt.getExpiryDate()!=null)
						fod.put("dat_fine", DateUtil.date2String(objCnt.getExpiryDate(), "dd/MM/yyyy"));
					if(objCnt.isOnline())
						fod.put("online", "checked");
					if(objCnt.getApproveDate()!=null)
						fod.put("approved", "checked");
					// Only profiles mapped to "true" get their checkbox ticked.
					Hashtable profiliView=Group_mgr.fn_GetProfiliContenutoView(objCnt.getDBIndex());
					Enumeration en=profiliView.keys();
					while(en.hasMoreElements())
					{
						String profilo=(String)en.nextElement();
						if("true".equals(profiliView.get(profilo)))
							fod.put("chk_view_"+profilo, "checked");
					}
				}
			}
			//ricerca ed elenco: procede solo chi ha accesso all'area di amministrazione
			else if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");

			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
			{
				// L'elenco segue i filtri della ricerca, che la pagina ripete nei suoi collegamenti.
				String pag=(CMSUtilities.isIntValue((String)fod.get("pag"))?(String)fod.get("pag"):"0");
				fod.put("pag", pag);
				CntFilter objFilter=new CntFilter(null, (String)fod.get("s_tic"), (String)fod.get("s_dat"), (String)fod.get("s_op"), (String)fod.get("s_online"), (String)fod.get("s_approve"), pag, (String)fod.get("rxp"));
				objFilter.setOrderBy((String)fod.get("order_by"), (fod.get("order_dir")!=null?(String)fod.get("order_dir"):""));
				// The rows-per-page value the filter settles on is stored back so the links repeat
				// it.
				fod.put("rxp", objFilter.getRxp());
				// Both queries receive only the types allowed to the user; the filtering variant
				// also needs the user's id.
				if(filterContents)
					fod.put("arrContents", Content_mgr.fn_GetContentsByTableCondition(objFilter, arrCTypes, id_profilo, utente.getIdUtenteAsString(), logger));
				else
					fod.put("arrContents", Content_mgr.fn_GetContents(objFilter, arrCTypes, id_profilo, logger));
			}
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			throw new InputValidatorException("", e);
		}
	}

	/**
	 * Salva (INSERT, UPDATE) o cancella (DELETE) il contenuto con i profili che lo vedono; il
	 * risultato va nel fod sotto la chiave dell'operazione. Restituisce il messaggio d'errore, o "".
	 */
	private String save(Content objCnt, int id, Hashtable profiliView, Hashtable<String, Object> fod, ResourceBundle bundle, String result) throws Exception
	{
		// An empty string returned means the operation succeeded.
		String strWarning="";
		Connection conn=null;
		try
		{
			conn=DatabaseManager.getInstance().getConnection();
			// Autocommit is off so the content row and its profile rows are written or undone
			// together.
			conn.setAutoCommit(false);
			if(CMSConstants.INSERT.equals(result))
			{
				// The insert returns the new id, which the profile rows and the id stored in fod
				// then use.
				id=Content_mgr.fn_CreateContent(conn, objCnt, logger);
				Group_mgr.fn_CreateProfiliContenuto(conn, id, profiliView, logger);
			}
			else if(CMSConstants.UPDATE.equals(result))
			{
				Content_mgr.fn_UpdateContent(conn, objCnt, logger);
				Group_mgr.fn_UpdateProfiliContenuto(conn, id, profiliView, logger);
			}
			else
				Content_mgr.fn_DeleteContent(conn, id, logger);
			conn.commit();
			fod.put(result, "ok");
			// The id goes into fod on every success, so the page can open the content just
			// created.
			fod.put("id", String.valueOf(id));
		}
		catch(Exception e)
		{
			// Rollback undoes the partial writes, and the operation key gets "ko".
			conn.rollback();
			fod.put(result, "ko");
			strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
		}
		finally
		{
			if (conn != null && !conn.isClosed())
				DatabaseManager.closeConnection(conn);
		}
		return strWarning;
	}

	/**
	 * The value is trimmed before parsing, so " 3.5 " passes while an empty or blank string throws
	 * NumberFormatException and gives false.
	 */
	private static boolean isDouble(String value)
	{
		try
		{
			Double.parseDouble(value.trim());
			return true;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}
}
