/*
 * Validates and carries out page actions in the CMS admin area, chosen by the "action" entry of
 * fod: creating a page (also inside a channel), editing it through a temporary working copy,
 * deleting it, discarding pending edits and accepting (publishing) them. Branches read their input
 * from fod and write their results back into it, above all USER_CAN_PROCEDE ("ok" or "ko"), the
 * INSERT, UPDATE or DELETE outcome and a warning text. Writes go through Page_mgr, Template_mgr
 * and Channel_mgr on connections with auto-commit off, committed on success and rolled back on an
 * exception. A page points to its pending working copy through oid_pag_mod.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.jwebber.common.classes.Template;
import it.velreria.jwebber.common.modules.Channel_mgr;
import it.velreria.jwebber.common.modules.Page_mgr;
import it.velreria.jwebber.common.modules.Template_mgr;
import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Bundle;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Input validator for the page-management screens; all of its work happens in doValidate.
 */
public class CMSPagesIV extends InputValidator 
{
	/**
	 * Reads the session user, picks the message bundle, then branches on action; within each
	 * branch chkForm separates a form submission from a first load of the screen. An action that
	 * matches no named branch only gets the admin-area access check.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public void doValidate(HttpServletRequest request,
	        				  Session session,
						 	  Hashtable<String, Object>fod
	    					 ) throws InputValidatorException
	{
		try
		{
			// The user drives both the message language and every policy check below.
			Utente utente = (Utente)session.getUser();
			
			ResourceBundle bundle = null;
			// The bundle is of the user's language, or of the default one when the user has none;
			// the locale uses it as both language and upper-cased country, e.g. "it" gives it_IT.
			if (utente.getLanguage() != null)
			{
				bundle = ResourceBundle.getBundle("jwebber_dictionary", 
						   						  new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), 
						   						  Thread.currentThread().getContextClassLoader());				
			}
			else
				bundle = Bundle.getInstance().getBundle();
			
			// A missing action becomes the empty string, which matches no named branch and falls
			// through to the final access check.
			String action = (String)fod.get("action");
			if(action == null)
			{
				action = ""; 
			}
			
			// chkForm is true only for the exact string "1"; any other value, or none, means the
			// screen is being loaded and the branches only fill fod with the data to show.
			boolean chkForm = "1".equals(fod.get("chkForm")) ? true : false;
			// parent_id defaults to "0"; for createintochannel "0" means it is taken from the
			// channel, and the accept branch echoes it back into fod.
			String parent_id = fod.get("parent_id") != null ? (String)fod.get("parent_id") : "0";
			// Holds the last warning set by a branch; an empty string means no warning.
			String strWarning = "";
			
			// oggetto template corrente
			Template objTemplate = null;
			// new and createintochannel share one flow; the second also resolves the parent first
			// and, after the page is inserted, ties the page to the channel.
			if ("new".equals(action) || "createintochannel".equals(action))
			{
				if ("createintochannel".equals(action))
				{
					// When no parent was passed, the channel's own parent id is used, e.g.
					// channel_id "12" whose parent channel is 3 sets parent_id to "3". A
					// non-numeric channel_id throws and ends up in the outer catch.
					if ("0".equals(parent_id))
					{
						//recupero il parent_id del channel
						Channel objChannel = Channel_mgr.fn_GetChannel(Integer.parseInt((String)fod.get("channel_id")));
						parent_id = objChannel.getParentChannelID() + "";
					}
					// Stored back so the following screens see the resolved parent.
					fod.put("parent_id", parent_id);
				}

				// Creating pages needs the channels-and-pages admin policy or superadmin;
				// otherwise the branch ends with "ko" and an authorization warning.
				if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && 
					!utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning = bundle.getString("msgAuthorizationErrorOperation");
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					
					// Defaults used when the form has not been submitted yet: empty name and
					// description, template "0" meaning none chosen, preview id "0" meaning no
					// preview page has been saved.
					String strName 				= "";
					String strDescr 			= "";
					String strTmplRef			= "0";
					String strTmplDescr 		= "";
					String id_preview 			= "0";	
					Vector<TPAlias> arrItems 	= null;
					
					if (chkForm)
					{
						// prendo i parametri della form
						strName 	= (String)fod.get("name");
						strDescr	= (String)fod.get("descr");
						strTmplRef 	= (String)fod.get("tmpl_ref");
						strTmplDescr = (String)fod.get("tmpl_descr");
						// id_preview comes back from the form after an earlier preview, so
						// repeated previews keep writing the same row.
						id_preview 	= (String)fod.get("id_preview");
						
						// An empty template selection is normalized to "0" so the later checks
						// compare against a single value.
						if ("".equals(strTmplRef))
						{
							strTmplRef = "0";
						}
						//recupero l'oggetto template corrente
						if (!"0".equals(strTmplRef))
						{
							// Only a real template id is loaded; its number of content types
							// decides how many ctype_id_ fields are read later.
							objTemplate = Template_mgr.fn_GetTemplate(Integer.parseInt(strTmplRef));
							fod.put("objTmp", objTemplate);
						}
						//template alias
						arrItems = Template_mgr.fn_GetTemplateAliasByRef(strTmplRef);

						//controllo se l'utente è in fase di preview
						String chkEvent = (String)fod.get("chkEvent");
						// chkEvent picks one of three submits: "preview" saves a temporary preview
						// page, "tmplSel" resets the per-template fields after a template change,
						// and anything else validates the form and creates the page.
						if ("preview".equals(chkEvent))
						{
							//gestione evento preview
							//prelevo i valori dei parametri "item_"
							Enumeration en = request.getParameterNames();
							while(en.hasMoreElements())
							{
								String elem = (String)en.nextElement();
								// Only parameters named item_<n> are used: the text after the
								// five-character prefix is the index of the template alias to
								// fill, e.g. item_2 sets the trimmed value of arrItems element 2.
								// The length check guarantees at least one character after the
								// prefix; a non-numeric suffix throws and surfaces as
								// InputValidatorException.
								if(elem.length() >= 6)
								{
								  	if ("item_".equals(elem.substring(0, 5)))
								  	{
										int numItemIdx = Integer.parseInt(elem.substring(5));
										arrItems.get(numItemIdx).setValue(request.getParameter(elem).trim());
								  	}
								}
							}
							//condizioni di errore silenzioso
							Page objPageAnt = new Page(Integer.parseInt(id_preview), "", strDescr, strTmplRef, 0);
							// The preview page carries the submitted alias values and is flagged
							// temporary; its id is id_preview, so "0" leads to an insert and any
							// other id to an update of the same preview row.
							objPageAnt.setAlias(arrItems);
							objPageAnt.setTmp(true);
							
							Connection conn = null;
							try
							{
								conn = DatabaseManager.getInstance().getConnection();
								// Auto-commit is off so the page row and its content-type rows are
								// committed or rolled back together.
								conn.setAutoCommit(false);
								
								if ("0".equals(id_preview))
								{
									// The id returned by the insert replaces id_preview so the
									// next preview and the final creation refer to this row.
									id_preview = Page_mgr.fn_CreatePage(conn, objPageAnt, logger) + "";
								}
								else
								{
									Page_mgr.fn_UpdatePage(conn, objPageAnt, logger);
								}
								// One ctype_id_<i> form value is collected per content type of the
								// template, in index order, e.g. a template with 2 types reads
								// ctype_id_0 and ctype_id_1; setSize pre-fills the vector with
								// nulls so set(i) does not go out of range.
								if (objTemplate.getNumCTypes() > 0)
								{
									Vector<String> arrTic = new Vector<String>();
									arrTic.setSize(objTemplate.getNumCTypes());
									for (int i=0; i < objTemplate.getNumCTypes(); i++)
									{
										arrTic.set(i, (String)fod.get("ctype_id_" + String.valueOf(i)));
									}
									Page_mgr.fn_SetPageTic(conn, Integer.parseInt(id_preview), arrTic, logger);
								}
								conn.commit();
								// Published back into fod so the form resubmits the same preview
								// id.
								fod.put("id_preview", String.valueOf(id_preview));
							}
							catch(Exception e)
							{
								// A failed preview only sets a warning; the request still carries
								// on to the final warning write.
								conn.rollback();
								strWarning = bundle.getString("msgWRNCreatePreviewPage");
							}
							finally
							{
								// The connection is closed only if one was obtained and it is
								// still open.
								if(conn != null && !conn.isClosed())
									DatabaseManager.closeConnection(conn);
							}
						}
						else if("tmplSel".equals(chkEvent))
						{
							//gestione evento selezione template
							objTemplate = Template_mgr.fn_GetTemplate(Integer.parseInt(strTmplRef));
							// After a template change the template is reloaded and each ctype_id_
							// field is reset to empty, one per content type of the newly chosen
							// template.
							fod.put("objTmp", objTemplate);
							// inizializzo la parte di form relativa ai ctype_id_
							for(int i=0; i < objTemplate.getNumCTypes(); i++)
							{
								fod.put("ctype_id_" + String.valueOf(i), "");
							}
						}
						else
						{
							//Formattazione valori da form
							Enumeration en = request.getParameterNames();
							while(en.hasMoreElements())
							{
								String elem = (String)en.nextElement();
								if(elem.length() >= 6)
								{
								  	if("item_".equals(elem.substring(0, 5)))
								  	{
										int numItemIdx = Integer.parseInt(elem.substring(5));
										arrItems.get(numItemIdx).setValue(request.getParameter(elem).trim());
								  	}
								}
							}
							//Inizio controlli di validità
							if(strName.length() == 0)
							{
								// Checks run in order and stop at the first failure: empty name,
								// name over 50 characters, a name already used by another page,
								// description over 255 characters, then no template chosen.
								strWarning = bundle.getString("msgMFPageName");
							}					
							else if(strName.length() > 50)
							{
								strWarning = bundle.getString("msgWRNPageNameLength");
							}
							else if(Page_mgr.fn_PageExists("", strName))
							{
								strWarning = bundle.getString("msgWRNPageNameExist");
							}
							else if(strDescr.length() > 255)
							{
								strWarning = bundle.getString("msgWRNPageDescrLength");
							}
							else if(strTmplRef == null || "0".equals(strTmplRef.trim()))
							{
								strWarning = bundle.getString("msgMFTemplate");
							}
							//nessun errore?
							else
							{
								//Costruisco l'oggetto
								Page objPage = new Page(0,
														strName,
														strDescr,
														strTmplRef,
														-1);
								// The new page is saved as temporary, so it stays unpublished
								// until the accept action clears the flag.
								objPage.setAlias(arrItems);
								objPage.setTmp(true);
								Connection conn = null;
								try
								{
									conn = DatabaseManager.getInstance().getConnection();
									conn.setAutoCommit(false);
									
									// The returned id is reused for the page's content types, for
									// linking the preview page and for the channel.
									int new_id = Page_mgr.fn_CreatePage(conn, objPage, logger);
									
									// gestione tic pagina
									if (objTemplate.getNumCTypes() > 0)
									{
										Vector<String> arrTic = new Vector<String>();
										arrTic.setSize(objTemplate.getNumCTypes());
										for(int i=0; i < objTemplate.getNumCTypes(); i++)
										{
											arrTic.set(i, (String)fod.get("ctype_id_" + String.valueOf(i)));
										}
										Page_mgr.fn_SetPageTic(conn, new_id, arrTic, logger);
									}
									// When a preview page was saved earlier, it is pointed at the
									// new page through oid_pag_mod, inside the same transaction.
									if(!"0".equals(id_preview))
									{
										//recupero la pagina di preview
										//setto il riferimento al nuovo id
										Page objPageAnt = Page_mgr.fn_GetPage(Integer.parseInt(id_preview));
										objPageAnt.setOid_pag_mod(new_id);
										Page_mgr.fn_UpdatePage(conn, objPageAnt, logger);
									}					

									conn.commit();
									// INSERT is marked ok once the page transaction has committed
									// and before the channel step, so a later channel failure
									// leaves INSERT ok and UPDATE ko.
									fod.put(CMSConstants.INSERT, "ok");

									if ("createintochannel".equals(action))
									{
										//estraggo il channel_id
										int channel_id = Integer.parseInt((String)fod.get("channel_id"));
										//controllo se l'utente può effettivamente modificare quel canale
										if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && 
											!utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN) &&
											!Channel_mgr.canEditChannel((String)fod.get("channel_id"), utente.getIdProfilo()))
										{
											fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
											strWarning = bundle.getString("msgAuthorizationErrorOperation");
										}
										else
										{
											fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
											//recupero il channel e lo aggiorno
											Channel objChannel = Channel_mgr.fn_GetChannel(channel_id);
											objChannel.setPageID(new_id);
											objChannel.setLink(false);
											// The servlet instance is read from fod under the
											// framework key; its context init parameter gives the
											// base address of the public CMS servlet.
											FwGenericServlet servlet = (FwGenericServlet)fod.get("_fw_servletIstance_fw_");
											String CMSServletWeb = servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_SERVLET_WEB);
											objChannel.setChaLink(CMSServletWeb + "?channel_id=" + channel_id, parameters);
											try
											{
												// The channel update uses a fresh connection and a
												// separate transaction; a failure here does not undo
												// the page already created, whose connection is closed.
												DatabaseManager.closeConnection(conn);
												conn = DatabaseManager.getInstance().getConnection();
												conn.setAutoCommit(false);
												// aggiorno il canale
												Channel_mgr.fn_UpdateChannel(conn, objChannel, logger);
												conn.commit();
												fod.put(CMSConstants.UPDATE, "ok");
												// The updated channel's id is handed back in fod
												// under "id".
												fod.put("id", String.valueOf(objChannel.getDBIndex()));
											}
											catch(Exception e)
											{
												conn.rollback();
												fod.put(CMSConstants.UPDATE, "ko");
												strWarning = bundle.getString("msgSavingDataError");
											}
											finally
											{
												if(conn != null && !conn.isClosed())
													DatabaseManager.closeConnection(conn);
											}
										}
									}
								}
								catch(Exception e)
								{
									// A failure in the page transaction undoes the insert, the
									// content types and the preview link, marks INSERT ko and
									// shows a generic save error.
									conn.rollback();
									fod.put(CMSConstants.INSERT, "ko");
									strWarning = bundle.getString("msgSavingDataError");
								}
								finally
								{
									if(conn != null && !conn.isClosed())
										DatabaseManager.closeConnection(conn);
								}
							}
						}
						// Guards against a null alias list so the view always receives a vector.
						if (arrItems == null)
						{
							arrItems = new Vector<TPAlias>();
						}
						fod.put("arrItems", arrItems);
					}
					else
					{
						// Initial load: the empty defaults are placed in fod so the creation form
						// starts blank.
						fod.put("name", strName);
						fod.put("descr", strDescr);
						fod.put("tmpl_ref", strTmplRef);
						fod.put("tmpl_descr", strDescr);
						if (arrItems == null)
						{
							arrItems = new Vector<TPAlias>();
						}
						fod.put("arrItems", arrItems);
					}
				}
			}
			else if("edit".equals(action))
			{
				//Recupero dal parametro del DB l'id della risorsa da recuperare
				String id_page = (String)fod.get("id");
				int id = 0;
				Page objPage = null;
				// The id must be an integer; otherwise, or if no page exists with it, the branch
				// ends with "ko" and the missing-resource message.
				if(!CMSUtilities.isIntValue(id_page))
				{
					//non intero: errore -> uscita dall'input validator
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
					return;
				}
				else
				{
					id = Integer.parseInt(id_page);
					// The lookup with aliases is tried first and the plain lookup is the fallback,
					// so a page whose alias lookup returns null can still be loaded.
					objPage = Page_mgr.fn_GetPageWithAlias(id);
					if (objPage == null)
					{
						objPage = Page_mgr.fn_GetPage(id);
						if (objPage == null)
						{
							//risorsa non recuperabile
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
							return;
						}
					}
				}
				
				/**
				 * controllo sull'utente permesso operare sulla pagina
				 * se utente admin_channels -> procedo
				 * 
				 */
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) &&
				   !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN) &&
				   !Page_mgr.canEditPage(id_page, utente.getIdProfilo()))
				{
					//non ho l'ok per l'operazione
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, bundle.getString("msgAuthorizationErrorOperation"));
					return;
				}
				else
				{
					// Editing is allowed to holders of either admin policy and to users whose
					// profile canEditPage allows for this id; the loaded page is handed to the
					// view.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					fod.put("objPage", objPage);
					
					//recupero la pagina
					int oid_pag_mod = 0;
					Page objPageTmp = null;
					//se la pagina non e' in modifica, non e' stata mai modificata e non è di preview, allora ne preparo una copia temporanea
					if (objPage.getOid_pag_mod() == 0 && !objPage.isTmp())
					{
						// Three cases choose the working copy: a published page with no pending
						// edit is cloned and flagged temporary; a new, still temporary page
						// (oid_pag_mod -1) is edited in place; otherwise oid_pag_mod is the id of
						// the existing working copy, which is loaded with its aliases.
						try
						{
							objPageTmp = (Page)objPage.clone();
							// A DB index of 0 is what the save step later reads as "not stored
							// yet", so the clone is inserted as a new row rather than overwriting
							// the page.
							objPageTmp.setMDBIndex(0);
							objPageTmp.setTmp(true);
						}
						catch(Exception e)
						{
							fod.put(CMSConstants.UPDATE, "ko");
							strWarning = bundle.getString("msgWRNCreateTempPage");
							return;
						}
					}
					else
					{
						if (objPage.getOid_pag_mod() == -1 && objPage.isTmp())
						{
							objPageTmp = objPage;
						}
						else
						{
							//se invece è presente un campo per la modifica in page_ant, allora ne prendo l'id
							oid_pag_mod = objPage.getOid_pag_mod();
							objPageTmp = Page_mgr.fn_GetPageWithAlias(oid_pag_mod);
						}
						
					}
					
					//recupero l'ID della pagina di preview
					String id_preview = "0";
					// A value of "0" makes the preview step insert a new preview row; any other
					// value updates that row.
					id_preview = String.valueOf(Page_mgr.fn_GetPageAntID(id));
					
					if(chkForm)
					{
						// prendo i parametri della form
						String strName = (String)fod.get("name");
						String strDescr = (String)fod.get("descr");
						String strTmplRef = (String)fod.get("tmpl_ref");
						String strTmplDescr = (String)fod.get("tmpl_descr");
						
						// The template is loaded only in the else-if, so an empty selection
						// becomes "0" and loads nothing.
						if ("".equals(strTmplRef))
						{
							strTmplRef = "0";
						}
						else if (!"0".equals(strTmplRef))
						{
							//recupero l'oggetto template corrente
							objTemplate = Template_mgr.fn_GetTemplate(Integer.parseInt(strTmplRef));
							fod.put("objTmp", objTemplate);
						}
						//template alias
						Vector<TPAlias> arrItems = Template_mgr.fn_GetTemplateAliasByRef(strTmplRef);
						
						//controllo se l'utente è in fase di preview
						String chkEvent = (String)fod.get("chkEvent");
						
						if("preview".equals(chkEvent))
						{
							//gestione evento preview
							//Formattazione valori da form
							Enumeration en = request.getParameterNames();
							while(en.hasMoreElements())
							{
								String elem = (String)en.nextElement();
								if (elem.length() >= 6)
								{
									if ("item_".equals(elem.substring(0, 5)))
									{
										int numItemIdx = Integer.parseInt(elem.substring(5));
										arrItems.get(numItemIdx).setValue(request.getParameter(elem).trim());
									}
								}
							}
							//condizioni di errore silenzioso
							Page objPageAnt = new Page(Integer.parseInt(id_preview), "", strDescr, strTmplRef, id);
							// The preview page is built with the edited page's id as its last
							// constructor argument, where the creation flow passes 0.
							objPageAnt.setAlias(arrItems);
							objPageAnt.setTmp(true);
							
							Connection conn = null;
							try
							{
								conn = DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);
								
								if ("0".equals(id_preview))
								{
									id_preview = String.valueOf(Page_mgr.fn_CreatePage(conn, objPageAnt, logger));
								}
								else
								{
									Page_mgr.fn_UpdatePage(conn, objPageAnt, logger);
								}
								if (objTemplate.getNumCTypes() > 0)
								{
									Vector<String> arrTic = new Vector<String>();
									arrTic.setSize(objTemplate.getNumCTypes());
									for (int i=0; i < objTemplate.getNumCTypes(); i++)
									{
										arrTic.set(i, (String)fod.get("ctype_id_" + String.valueOf(i)));
									}
									Page_mgr.fn_SetPageTic(conn, Integer.parseInt(id_preview), arrTic, logger);
								}
								conn.commit();
								fod.put("id_preview", String.valueOf(id_preview));
							}
							catch(Exception e)
							{
								conn.rollback();
								strWarning = bundle.getString("msgWRNCreateTempPage");
							}
							finally
							{
								if(conn != null && !conn.isClosed())
									DatabaseManager.closeConnection(conn);
							}
						}
						else if("tmplSel".equals(chkEvent))
						{
							//gestione evento selezione template
							
							// inizializzo la parte di form relativa ai ctype_id_
							for(int i=0; i<objTemplate.getNumCTypes(); i++)
							{
								// Uses the template loaded from tmpl_ref above; unlike the
								// creation flow, the template is not reloaded here.
								fod.put("ctype_id_"+String.valueOf(i), "");
							}
						}
						else
						{
							//Formattazione valori da form
							Enumeration en = request.getParameterNames();
							while(en.hasMoreElements())
							{
								String elem = (String)en.nextElement();
								if (elem.length() >= 6)
								{
									if ("item_".equals(elem.substring(0, 5)))
									{
										int numItemIdx = Integer.parseInt(elem.substring(5));
										arrItems.get(numItemIdx).setValue(request.getParameter(elem).trim());
									}
								}
							}
							//Inizio controlli di validità
							if (strName.length() == 0)
							{
								//Controllo la validità del nome (non vuoto)
								strWarning = bundle.getString("msgMFPageName");
							}					
							else if (strName.length() > 50)
							{
								// Same checks and order as on creation, except there is no lookup
								// for an existing page name.
								strWarning = bundle.getString("msgWRNPageNameLength");
							}
							else if (strDescr.length() > 255)
							{
								strWarning = bundle.getString("msgWRNPageDescrLength");
							}
							else if (strTmplRef == null || "0".equals(strTmplRef.trim()))
							{
								strWarning = bundle.getString("msgMFTemplate");
							}
							//nessun errore?
							else
							{
								//Costruisco l'oggetto
								objPageTmp.setName(strName);
								// Only the working copy receives the new values; the page row
								// itself only gets its oid_pag_mod link below.
								objPageTmp.setDescription(strDescr);
								objPageTmp.setTemplateRef(strTmplRef);
								objPageTmp.setAlias(arrItems);

								Connection conn = null;
								try
								{
									conn = DatabaseManager.getInstance().getConnection();
									conn.setAutoCommit(false);
									//se la pagina temporanea non esiste ancora la creo, altrimenti la aggiorno
									if(objPageTmp.getDBIndex() == 0)
									{
										// A DB index of 0 means the copy was just cloned, so it is
										// inserted and its new id becomes oid_pag_mod; otherwise
										// its existing id is kept and the row is updated.
										oid_pag_mod = Page_mgr.fn_CreatePage(conn, objPageTmp, logger);
									}
									else
									{
										oid_pag_mod = objPageTmp.getDBIndex();
										Page_mgr.fn_UpdatePage(conn, objPageTmp, logger);
									}
									
									// gestione tic pagina
									if (objTemplate.getNumCTypes() > 0)
									{
										Vector<String> arrTic = new Vector<String>();
										arrTic.setSize(objTemplate.getNumCTypes());
										for(int i=0; i < objTemplate.getNumCTypes(); i++)
										{
											arrTic.set(i, (String)fod.get("ctype_id_"+String.valueOf(i)));
										}
										Page_mgr.fn_SetPageTic(conn, oid_pag_mod, arrTic, logger);
									}
									
									//gestione aggiornamento pagina
									if (objPage.getOid_pag_mod() != -1)
									{
										// The page is pointed at its working copy unless it is
										// itself a new page (oid_pag_mod -1), where the copy is
										// the page and the marker must stay.
										objPage.setOid_pag_mod(oid_pag_mod);
									}
									// The page row is written in the same transaction as the copy,
									// so the link and the copy are committed together.
									Page_mgr.fn_UpdatePage(conn, objPage, logger);

									conn.commit();
									fod.put(CMSConstants.UPDATE, "ok");
								}
								catch(Exception e)
								{
									conn.rollback();
									fod.put(CMSConstants.UPDATE, "ko");
									strWarning = bundle.getString("msgSavingDataError");
								}
								finally
								{
									if(conn != null && !conn.isClosed())
										DatabaseManager.closeConnection(conn);
								}
							}
						}
						fod.put("arrItems", arrItems);
					}
					else
					{
						// prendo l'oggetto template corrente
						objTemplate = Template_mgr.fn_GetTemplate(objPage.getTemplateStaticID());
						// Initial load of the edit form: template from the page, content-type
						// choices from the working copy when one was loaded, else from the page
						// itself.
						fod.put("objTmp", objTemplate);
						// caso caricamento dati
						// inizializzo la parte di form relativa ai ctype_id_
						if (objTemplate != null && objTemplate.getNumCTypes() > 0)
						{
							if(oid_pag_mod == 0)
							{
								// oid_pag_mod is still 0 here for a freshly cloned copy or a page
								// edited in place, so the page's own content types are read, e.g.
								// page 7 with no pending edit reads fn_GetPageTic(7).
								oid_pag_mod = id;
							}
							Vector<String> arrTic = Page_mgr.fn_GetPageTic(oid_pag_mod);
							for(int i=0; i < objTemplate.getNumCTypes(); i++)
							{
								// arrTic must hold at least as many entries as the template has
								// content types, or get(i) throws.
								fod.put("ctype_id_"+String.valueOf(i), arrTic.get(i));
							}
						}
						// Name, description, template and aliases shown come from the working
						// copy, so pending edits are displayed instead of the published values.
						fod.put("name", objPageTmp.getName());
						fod.put("descr", objPageTmp.getDescription());
						fod.put("tmpl_ref", objPageTmp.getTemplateRef());
						fod.put("tmpl_descr", Template_mgr.fn_GetTemplateNameById(objPageTmp.getTemplateRef()));

						fod.put("arrItems", objPageTmp.getAlias());
					}
				}
			}
			else if("delete".equals(action))
			{
				//Recupero dal parametro del DB l'id della risorsa da recuperare
				String id = (String)fod.get("id");
				int numDBIndex = 0;
				Page objPage = null;
				if(!CMSUtilities.isIntValue(id))
				{
					//non intero: errore -> uscita dall'input validator
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
					return;
				}
				else
				{
					numDBIndex = Integer.parseInt(id);
					objPage = Page_mgr.fn_GetPageWithAlias(numDBIndex);
					if (objPage == null)
					{
						objPage = Page_mgr.fn_GetPage(numDBIndex);
						if (objPage == null)
						{
							//risorsa non recuperabile
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
							return;
						}
					}
				}
				//metto nel fod l'id della pagina da eliminare
				fod.put("numDBIndex", id);

				/**
				 * controllo sull'utente
				 * se utente admin_channels -> procedo
				 * 
				 */
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) &&
				   !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					//non ho l'ok per l'operazione
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, bundle.getString("msgAuthorizationErrorOperation"));
					return;
				}
				else
				{
					// Deletion requires one of the two admin policies; page-level edit rights are
					// not consulted here.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					
					if(chkForm)
					{
						Connection conn = null;
						
						//tento la cancellazione
						try
						{
							conn = DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);
							
							// fn_DeletePage reports failure by returning false, which gives a
							// warning and "ko" but still commits; an exception instead rolls back.
							if(Page_mgr.fn_DeletePage(conn, objPage, logger))
							{
								fod.put(CMSConstants.DELETE, "ok");
							}
							else
							{
								strWarning = bundle.getString("msgDeletePageError");
								fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							}

							conn.commit();
						}
						catch(Exception e)
						{
							conn.rollback();
							strWarning = bundle.getString("msgSavingDataError");
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						}
						finally
						{
							if(conn != null && !conn.isClosed())
								DatabaseManager.closeConnection(conn);
						}
					}
					else
					{
						// Without a submitted form, the page is handed to the confirmation view.
						fod.put("objPage", objPage);
					}
				}
			}
			else if("discard".equals(action))
			{
				//la pagina è in stato "in modifica", devo cancellare la riga puntata da page_ant.oid_pag_mod

				//Recupero dal parametro del DB l'id della risorsa da recuperare
				String id_page = (String)fod.get("id");
				int id = 0;
				Page objPage = null;
				if(!CMSUtilities.isIntValue(id_page))
				{
					//non intero: errore -> uscita dall'input validator
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
					return;
				}
				else
				{
					id = Integer.parseInt(id_page);
					objPage = Page_mgr.fn_GetPageWithAlias(id);
					if (objPage == null)
					{
						objPage = Page_mgr.fn_GetPage(id);
						if (objPage == null)
						{
							//risorsa non recuperabile
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
							return;
						}
					}
				}
				
				/**
				 * controllo sull'utente permesso operare sulla pagina
				 * se utente admin_channels -> procedo
				 * 
				 */
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) &&
				   !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN) &&
				   !Page_mgr.canEditPage(id_page, utente.getIdProfilo()))
				{
					//non ho l'ok per l'operazione
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, bundle.getString("msgAuthorizationErrorOperation"));
					return;
				}
				else
				{
					// Discard writes only when oid_pag_mod is non-zero: the referenced working
					// copy is deleted and the page's link reset to 0 in one transaction; with 0
					// nothing changes.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					
					//se la pagina è stata modificata ma non ancora pubblicata
					if(objPage.getOid_pag_mod() != 0)
					{
						//recupero la pagina
						Page objPageTmp = Page_mgr.fn_GetPage(objPage.getOid_pag_mod());
						Connection conn = null;
						
						//tento la cancellazione
						try
						{
							conn = DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);
							
							// The link is cleared only when the delete succeeds, so a failed
							// delete leaves the page still pointing at its copy.
							if(Page_mgr.fn_DeletePage(conn, objPageTmp, logger))
							{
								objPage.setOid_pag_mod(0);
								Page_mgr.fn_UpdatePage(conn, objPage, logger);
								fod.put(CMSConstants.DELETE, "ok");
							}

							conn.commit();
						}
						catch(Exception e)
						{
							conn.rollback();
							strWarning = bundle.getString("msgTempPageError");
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						}
						finally
						{
							if(conn != null && !conn.isClosed())
								DatabaseManager.closeConnection(conn);
						}
					}
				}
			}
			else if("accept".equals(action))
			{
				//la pagina è in stato "in modifica", devo pubblicare la nuova pagina
				//mantenendo gli stessi id di pagina e canale
				
				//Recupero dal parametro del DB l'id della risorsa da recuperare
				String id_page = (String)fod.get("id");
				int id = 0;
				Page objPage = null;
				if(!CMSUtilities.isIntValue(id_page))
				{
					//non intero: errore -> uscita dall'input validator
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
					return;
				}
				else
				{
					id = Integer.parseInt(id_page);
					objPage = Page_mgr.fn_GetPageWithAlias(id);
					if (objPage == null)
					{
						objPage = Page_mgr.fn_GetPage(id);
						if (objPage == null)
						{
							//risorsa non recuperabile
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
							return;
						}
					}
				}

				/**
				 * controllo sull'utente
				 * se utente admin_channels -> procedo
				 * 
				 */
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) &&
				   !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					//non ho l'ok per l'operazione
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					fod.put(CMSConstants.WARNING_MESSAGE, bundle.getString("msgAuthorizationErrorOperation"));
					return;
				}
				else
				{
					// Accept has three cases by oid_pag_mod: positive means a working copy
					// replaces the published page, -1 means a new page is published, and any other
					// value only clears the temporary flag and the link.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					//se la pagina è stata modificata
					if(objPage.getOid_pag_mod() > 0)
					{
						//recupero la pagina
						int oid_pag_mod = objPage.getOid_pag_mod(); 
						Page objPageTmp = Page_mgr.fn_GetPageWithAlias(objPage.getOid_pag_mod());
						// The working copy is cloned and given the published page's id and tmp
						// false, so the update overwrites the published row with the copy's
						// content, e.g. copy 42 of page 7 is written as page 7 and row 42 is then
						// deleted.
						objPage = (Page)objPageTmp.clone();
						objPage.setMDBIndex(id);
						objPage.setTmp(false);

						Connection conn = null;
						
						//tento la pubblicazione
						try
						{
							conn = DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);
							
							Page_mgr.fn_UpdatePage(conn, objPage, logger);
							// Content types are copied from the working copy to the page before
							// the copy is deleted, all inside one transaction.
							Page_mgr.fn_SetPageTic(conn, id, Page_mgr.fn_GetPageTic(oid_pag_mod), logger);
							Page_mgr.fn_DeletePage(conn, objPageTmp, logger);
							// DELETE ok doubles as the success flag for publishing, together with
							// the parent_id echo.
							fod.put(CMSConstants.DELETE, "ok");
							fod.put("parent_id", String.valueOf(parent_id));
							conn.commit();
						}
						catch(Exception e)
						{
							conn.rollback();
							strWarning = bundle.getString("mshPublishingPageError");
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						}
						finally
						{
							if(conn != null && !conn.isClosed())
								DatabaseManager.closeConnection(conn);
						}
					}
					else if (objPage.getOid_pag_mod() == -1)
					{
						//pagina nuova da accettare
						objPage.setTmp(false);
						objPage.setOid_pag_mod(0);
						Connection conn = null;
						try
						{
							conn = DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);
							Page_mgr.fn_UpdatePage(conn, objPage, logger);
							fod.put(CMSConstants.DELETE, "ok");
							fod.put("parent_id", String.valueOf(parent_id));
							conn.commit();
						}
						catch(Exception e)
						{
							conn.rollback();
							strWarning = bundle.getString("mshPublishingPageError");
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						}
						finally
						{
							if(conn != null && !conn.isClosed())
								DatabaseManager.closeConnection(conn);
						}
					}
					else
					{
						//la pagina non ha contenuti modificati, metto a false il flag tmp e azzero l'oid_pag_mod
						Connection conn = null;
						try
						{
							conn = DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);
							objPage.setTmp(false);
							objPage.setOid_pag_mod(0);
							Page_mgr.fn_UpdatePage(conn, objPage, logger);
							fod.put(CMSConstants.DELETE, "ok");
							fod.put("parent_id", String.valueOf(parent_id));
							conn.commit();
						}
						catch(Exception e)
						{
							conn.rollback();
							strWarning = bundle.getString("mshPublishingPageError");
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						}
						finally
						{
							if(conn != null && !conn.isClosed())
								DatabaseManager.closeConnection(conn);
						}
					}
				}
			}
			else
			{
				//controllo sull'utente per gli altri eventi
				if (utente == null || !utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				{
					// Other actions only need admin-area access; a null user is refused as well.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				}			
			}
			
			// The warning is written here for each path that did not return early; an empty string
			// means no message.
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);

		}
		catch(Exception e)
		{
			// Any exception not handled inside a branch, such as a non-numeric id or channel_id,
			// reaches the caller as an InputValidatorException with an empty message and the cause
			// attached.
			throw new InputValidatorException("", e);
		}
	}
	

}
