/*
 * Handles the channel administration form. The action field of the form-data table fod selects one
 * of several operations: toggling flags, creating, editing, deleting, and copying or moving
 * channels through a two-step session handshake. Each branch checks the user's policies, validates
 * the submitted fields, and writes channel, page and profile changes through a pooled JDBC
 * connection with autocommit off. Results go back into fod as ok/ko markers plus one localized
 * warning for the view. The copy and move code walks channel trees given as Object[][], where row
 * 0 holds the channels of one level and row 1 holds nested subtrees.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.classes.ChannelType;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.jwebber.common.modules.ChanType_mgr;
import it.velreria.jwebber.common.modules.Channel_mgr;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.jwebber.common.modules.Page_mgr;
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
 * Keeps no state of its own. All input and output go through fod and the session, and it uses the
 * logger and parameters members it inherits rather than declares.
 */
public class CMSChannelsIV extends InputValidator
{
	/**
	 * Runs a single if/else chain on action, so exactly one branch handles a request. Any
	 * exception thrown anywhere in it is wrapped in an InputValidatorException at the end.
	 * Branches that return early write WARNING_MESSAGE themselves, because they skip the shared
	 * write at the bottom.
	 */
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			// The session user is dereferenced straight away for its language. A missing user
			// therefore ends in the outer catch.
			Utente utente=(Utente)session.getUser();
			ResourceBundle bundle=null;
			if(utente.getLanguage()!=null)
			{
				// The user's language code is used for both language and country, so "it" gives
				// the locale it_IT. Without a language the default one's messages are used.
				bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());
			}
			else
				bundle = Bundle.getInstance().getBundle();
			// The framework stores its servlet instance in fod under this key. The servlet context
			// init parameter CMS_SERVLET_WEB is the base used later to build channel links. It is
			// also copied into fod for the view.
			FwGenericServlet servlet=(FwGenericServlet)fod.get("_fw_servletIstance_fw_");
			String CMSServletWeb=servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_SERVLET_WEB);
			fod.put(CMSConstants.CMS_SERVLET_WEB, CMSServletWeb);

			// chkForm is true only when the field equals "1", meaning the form was submitted.
			// Otherwise the new and edit branches just prefill fields and delete only prepares the
			// confirmation.
			String action=(String)fod.get("action");
			boolean chkForm=("1".equals(fod.get("chkForm")));
			String strWarning="";
			// A missing parent_id becomes "0", which every branch treats as the root.
			String parent_id=(fod.get("parent_id")!=null?(String)fod.get("parent_id"):"0");
			Channel objParentChannel=null;
			int chaParentLevel=-1;
			// For a non-root parent, its level is read from the stored channel. Integer.parseInt
			// throws on a non-numeric value here, so that case reaches the outer catch before the
			// later isIntValue checks run.
			if((!"0".equals(parent_id)))
			{
				objParentChannel=Channel_mgr.fn_GetChannel(Integer.parseInt(parent_id));
				chaParentLevel=objParentChannel.getChaLevel(); 
			}
			else
				chaParentLevel=0;

			String channel_id=(String)fod.get("id");
			// The profile list feeds both the view and the chk_view_/chk_edit_ checkbox loops
			// below. The object list is only passed on to the view.
			Vector arrProfili=Group_mgr.fn_GetProfili();
			fod.put("profili", arrProfili);
			Vector arrProfiliObj=Group_mgr.fn_GetProfiliObj();
			fod.put("profiliObj", arrProfiliObj);

			// Toggles flags on an existing channel. It is allowed for holders of either admin
			// policy, or when canEditChannel accepts this channel for the user's profile.
			if("updateflags".equals(action))
			{
				
				int id=Integer.parseInt(channel_id);
				if((!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN)) && !Channel_mgr.canEditChannel(channel_id, utente.getIdProfilo()))//se non sono superuser o utente con privilegi
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					String onlinePreview=(String)fod.get("online_preview");
					String onlineProduz=(String)fod.get("online_produz");
					String isHome=(String)fod.get("ishome");
					Channel objChannel=Channel_mgr.fn_GetChannel(id);
					// The mere presence of a field inverts the stored flag rather than setting it.
					// For example, online_preview present on a channel stored as online in preview
					// makes it offline.
					if(onlinePreview!=null)
						objChannel.setMIsOnlinePreview(!objChannel.isMIsOnlinePreview());
					if(onlineProduz!=null)
						objChannel.setMIsOnlineProduz(!objChannel.isMIsOnlineProduz());
					
					Connection conn=null;
					try 
					{
						conn=DatabaseManager.getInstance().getConnection();
						// Autocommit is off so the optional channel type update and the channel
						// update are committed or rolled back as one unit.
						conn.setAutoCommit(false);
						// Marking the channel as home also sets the default flag of its channel
						// type and saves that type on the same connection.
						if(isHome!=null)
						{
							ChannelType chTypes=ChanType_mgr.fn_GetChannelTypes(objChannel.getChaType());
							objChannel.setHome(true);
							chTypes.setDefault(objChannel.isHome());
							ChanType_mgr.fn_UpdateChanType(conn, chTypes, logger);
						}
						Channel_mgr.fn_UpdateChannel(conn,objChannel,logger);					
						conn.commit();
						fod.put(CMSConstants.UPDATE, "ok");
						fod.put("parent_id", String.valueOf(parent_id));
					}
					catch(Exception e)
					{
						// Any failure in either update rolls both back and reports UPDATE as ko
						// with the saving-error message.
						conn.rollback();
						fod.put(CMSConstants.UPDATE, "ko");
						strWarning=bundle.getString("msgSavingDataError");//"Errore nel salvataggio dei dati."
					}
					finally
					{
				        // The connection is handed back to DatabaseManager only when it is still
				        // open.
				        if (conn != null && !conn.isClosed())
						{
				        	DatabaseManager.closeConnection(conn);
						}			    
					}
				}
			}
			else if("new".equals(action))
			{
				// Creating a channel needs one of the two admin policies. canEditChannel is not
				// consulted, since the channel does not exist yet.
				if((!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN)))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
				}
				else
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					if(chkForm)
					{
						String strName=(String)fod.get("name");
						String strDescr=(String)fod.get("descr");
						String strBookmark=(String)fod.get("bookmark");
						String pageID=(String)fod.get("page_id");
						String onlinePreview=(String)fod.get("online_preview");
						String onlineProduz=(String)fod.get("online_produz");
						// Each checkbox counts as ticked when its field is present at all,
						// whatever its value.
						boolean bolOnlinePreview=(onlinePreview!=null);
						boolean bolOnlineProduz=(onlineProduz!=null);
						boolean isHome=(fod.get("root")!=null);
						boolean isHttps=(fod.get("https")!=null);
						boolean notInMap=(fod.get("notinmap")!=null);
						boolean bolWorkflow=false;//workflow di default non è selezionato
						// getInteger gives null for a non-numeric order. The validation chain
						// below turns that into msgWRNIDNotNumber.
						Integer order=CMSUtilities.getInteger((String)fod.get("order"));
						String chaType=(String)fod.get("cha_type");
						String chaPosition=(String)fod.get("cha_pos");
						String keywords=(String)fod.get("keywords");
						String key_desc=(String)fod.get("key_desc");						
						
						// Builds a "true"/"false" string entry for every known profile. A ticked
						// checkbox is also rewritten to "checked" in fod, so the form redisplays
						// the tick if validation fails and the page is shown again.
						Hashtable profiliView=new Hashtable();
						for(int i=0;i<arrProfili.size();i++)
						{
							String profilo=(String)arrProfili.get(i);
							String checkName="chk_view_"+profilo;
							if(fod.get(checkName)!=null)
							{
								fod.put(checkName, "checked");
								profiliView.put(profilo, "true");
							}
							else
								profiliView.put(profilo, "false");
						}
						Hashtable profiliEdit=new Hashtable();
						for(int i=0;i<arrProfili.size();i++)
						{
							String profilo=(String)arrProfili.get(i);
							String checkName="chk_edit_"+profilo;
							if(fod.get(checkName)!=null)
							{
								fod.put(checkName, "checked");
								profiliEdit.put(profilo, "true");
							}
							else
								profiliEdit.put(profilo, "false");
						}
						// Only the first failing check sets strWarning, so the user sees one
						// message at a time. The order is: empty name, empty title, name over 50
						// characters, description over 255, bookmark already used (checked only
						// when non-blank), type "0" (none selected), position "0", non-numeric
						// order, order below 1, and non-numeric parent. For example, order "0"
						// passes the number check and stops at msgWRNIDNotValid.
						if(strName.trim().length()==0)
							strWarning=bundle.getString("msgMFChannelName");//"Inserire il nome del canale."
						else if(strDescr.trim().length()==0)
							strWarning=bundle.getString("msgMFChannelTitle");//"Inserire il tile del canale."
						else if(strName.length()>50)
							strWarning=bundle.getString("msgWRNChannelNameLength");
						else if(strDescr.length()>255)
							strWarning=bundle.getString("msgWRNChannelDescrLength");
						else if(!"".equals(strBookmark.trim()) && Channel_mgr.fn_BookmarkExists(0,strBookmark, chaType))
							strWarning=bundle.getString("msgWRNBookmarkExist");				
						else if("0".equals(chaType))
							strWarning=bundle.getString("msgMFChannelGroup");//"Selezionare il gruppo di appartenenza del canale."
						else if("0".equals(chaPosition))
							strWarning=bundle.getString("msgMFChannelPosition");//"Selezionare la posizione del canale."
						else if(order==null)
							strWarning=bundle.getString("msgWRNIDNotNumber");//"L ID deve essere un numero intero"
						else if(order.intValue()<1)
							strWarning=bundle.getString("msgWRNIDNotValid");//"L ID deve essere non negativo"
						else if(!CMSUtilities.isIntValue(parent_id))
							strWarning=bundle.getString("msgWRNParentIDNotValid");//"L ID padre deve essere un numero"
						else
						{
							//chaLevel se è zero sta sotto alla root altrimenti tiene conto del padre
							Channel objChannel=new Channel(0,strName,strDescr,bolOnlinePreview,bolOnlineProduz,bolWorkflow,chaType,"",false,isHome,isHttps, chaPosition, strBookmark,("0".equals(parent_id)?0:chaParentLevel+1),keywords,key_desc,parameters);
							// The level passed above is 0 when the parent is the root, and the
							// parent level + 1 otherwise. For example, a parent at level 2 gives
							// level 3.
							objChannel.setParentChannelID(Integer.parseInt(parent_id));
							// The order accepted by validation is at least 1.
							objChannel.setOrder(order);
							objChannel.setNotInMap(notInMap);
							Connection conn=null;
							try 
							{
								conn=DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);
								// Channel creation and the profile rows share one transaction. The
								// id returned by fn_CreateChannel keys the profile records, so a
								// failure in either rolls both back and reports INSERT as ko.
								int new_id=Channel_mgr.fn_CreateChannel(conn,objChannel,logger,false);
								Group_mgr.fn_CreateProfiliCanale(conn, new_id, profiliView, profiliEdit, logger);
								conn.commit();
								fod.put(CMSConstants.INSERT, "ok");
								// The new id and the parent are written back so the following view
								// refers to the channel just created.
								fod.put("id", String.valueOf(new_id));
								fod.put("parent_id", String.valueOf(parent_id));
							}
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.INSERT, "ko");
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
					else
					{
						// Prefills the order as one past the highest order among the parent's
						// children. For example, children ordered up to 4 give "5".
						fod.put("order", String.valueOf((Channel_mgr.fn_GetChildrensMaxOrder(Integer.parseInt(parent_id)))+1));
					}
				}
			}
			else if("edit".equals(action))
			{
				// channel_id must be numeric here, otherwise parseInt throws into the outer catch.
				int id=Integer.parseInt(channel_id);
				// Edit access uses the same rule as updateflags: either admin policy, or
				// canEditChannel for the user's profile.
				if((utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) || utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN)) || Channel_mgr.canEditChannel(channel_id, utente.getIdProfilo()))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					if(chkForm)
					{
						String strName=(String)fod.get("name");
						String strDescr=(String)fod.get("descr");
						String strBookmark=(String)fod.get("bookmark");
						String pageID=(String)fod.get("page_id");
						String onlinePreview=(String)fod.get("online_preview");
						String onlineProduz=(String)fod.get("online_produz");
						boolean bolOnlinePreview=(onlinePreview!=null);
						boolean bolOnlineProduz=(onlineProduz!=null);
						boolean bolWorkflow=false;//workflow di default non è selezionato
						// For non-admin editors, the page and parent used in the checks and saves
						// below are those already stored, whatever the form sent.
						if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
						{
							//chi può modificare solo questo canale mantiene la pagina e il padre già associati
							Channel storedChannel=Channel_mgr.fn_GetChannel(id);
							pageID=String.valueOf(storedChannel.getPageID());
							parent_id=String.valueOf(storedChannel.getParentChannelID());
						}
						// The redirect target is looked up by its bookmark on every submission.
						// Its result is only consulted when the link field is "2".
						Integer order=CMSUtilities.getInteger((String)fod.get("order"));
						String chaType=(String)fod.get("cha_type");
						String chaLink=(String)fod.get("cha_link");
						String chaRedirBook=(String)fod.get("redir_book");
						Channel cnlRedirBook=Channel_mgr.fn_GetChannelByBookmark(chaRedirBook, utente.getIdProfilo(), utente.getLanguage(), (fod.get("preview")!=null));
						
						String chaLevel=(String)fod.get("cha_level");
						// The link field selects the channel kind. "1" is an external link kept as
						// typed, "2" redirects to another channel found by bookmark, and anything
						// else, including a missing field read as "0", is a page channel.
						String stringIsLink=(fod.get("link")!=null?(String)fod.get("link"):"0");
						boolean isLink=stringIsLink.equals("1");

						boolean isHome=(fod.get("root")!=null);
						boolean isHttps=(fod.get("https")!=null);
						boolean notInmap=(fod.get("notinmap")!=null);

						String chaPosition=(String)fod.get("cha_pos");
						String keywords=(fod.get("keywords")!=null? (String)fod.get("keywords") :"");
						String key_desc=(fod.get("key_desc")!=null? (String)fod.get("key_desc") :"");
						Hashtable profiliView=new Hashtable();
						for(int i=0;i<arrProfili.size();i++)
						{
							String profilo=(String)arrProfili.get(i);
							String checkName="chk_view_"+profilo;
							if(fod.get(checkName)!=null)
							{
								fod.put(checkName, "checked");
								profiliView.put(profilo, "true");
							}
							else
								profiliView.put(profilo, "false");
						}
						Hashtable profiliEdit=new Hashtable();
						for(int i=0;i<arrProfili.size();i++)
						{
							String profilo=(String)arrProfili.get(i);
							String checkName="chk_edit_"+profilo;
							if(fod.get(checkName)!=null)
							{
								fod.put(checkName, "checked");
								profiliEdit.put(profilo, "true");
							}
							else
								profiliEdit.put(profilo, "false");
						}
						
						// Same first-failure chain as for new, except the bookmark check passes
						// the channel's own id. It also adds two redirect checks: in mode "2" the
						// target bookmark must be non-blank and must resolve to a channel. It
						// finally checks that the page id is numeric.
						if(strName.trim().length()==0)
							strWarning=bundle.getString("msgMFChannelName");//"Inserire il nome del canale."
						else if(strDescr.trim().length()==0)
							strWarning=bundle.getString("msgMFChannelTitle");//"Inserire il tile del canale."
						else if(strName.length()>50)
							strWarning=bundle.getString("msgWRNChannelNameLength");
						else if(strDescr.length()>255)
							strWarning=bundle.getString("msgWRNChannelDescrLength");
						else if(!"".equals(strBookmark.trim()) && Channel_mgr.fn_BookmarkExists(id,strBookmark, chaType))
							strWarning=bundle.getString("msgWRNBookmarkExist");
						else if("2".equals(fod.get("link")) && chaRedirBook.trim().length()==0)
							strWarning=bundle.getString("msgMFRedirectToBookmark");	
						else if("2".equals(fod.get("link")) && cnlRedirBook==null)
							strWarning=bundle.getString("msgWRNRedirectToBookmarkNotExist");	
						
						else if("0".equals(chaType))
							strWarning=bundle.getString("msgMFChannelGroup");//"Selezionare il gruppo di appartenenza del canale."
						else if("0".equals(chaPosition))
							strWarning=bundle.getString("msgMFChannelPosition");//"Selezionare la posizione del canale."
						else if(order==null)
							strWarning=bundle.getString("msgWRNIDNotNumber");//"L ID deve essere un numero intero"
						else if(order.intValue()<1)
							strWarning=bundle.getString("msgWRNIDNotValid");//"L ID deve essere non negativo"
						else if(!CMSUtilities.isIntValue(parent_id))
							strWarning=bundle.getString("msgWRNParentIDNotValid");//"L ID  padre deve essere un numero"
						else if(!CMSUtilities.isIntValue(pageID))
							strWarning=bundle.getString("msgWRNPageIDNotValid");//"L ID della pagina associata al canale deve essere un numero"
						else
						{
							if(isLink)
							{
								// The channel id is always appended to the link. An existing query
								// string is extended with an &amp; entity, otherwise a new one is
								// started. For example, "a.jsp?x=1" with id 7 becomes
								// "a.jsp?x=1&amp;channel_id=7".
								if(chaLink.indexOf("?")>0)
									chaLink+="&amp;channel_id="+String.valueOf(channel_id);	
								else
									chaLink+="?channel_id="+String.valueOf(channel_id);	
							}
							else
							{
								// In redirect mode the link is built from the servlet base, this
								// channel and the target's database index, and the channel is then
								// flagged as a link. For example, base "/cms", channel 7 and
								// target 12 give "/cms?channel_id=7&cnl_id_redir=12". A page
								// channel gets "/cms?channel_id=7".
								if("2".equals(fod.get("link")))
								{
									chaLink=CMSServletWeb+"?channel_id="+channel_id+"&cnl_id_redir="+cnlRedirBook.getDBIndex();
									isLink=true;
								}
								else
									chaLink=CMSServletWeb+"?channel_id="+channel_id;
								
							}
							// The channel is rebuilt from the form with the id of the one being
							// edited. The update below then overwrites the stored record with
							// these values.
							Channel objChannel=new Channel(id,strName,strDescr,bolOnlinePreview,bolOnlineProduz,bolWorkflow,chaType,chaLink,isLink,isHome,isHttps, chaPosition, strBookmark, (chaParentLevel==0?0:chaParentLevel+1),keywords,key_desc,parameters);
							objChannel.setParentChannelID(Integer.parseInt(parent_id));
							// The stored level comes from the submitted cha_level field and
							// replaces the value given to the constructor. parseInt throws if that
							// field is missing or not numeric.
							objChannel.setChaLevel(Integer.parseInt(chaLevel));
							objChannel.setPageID(Integer.parseInt(pageID));
							objChannel.setOrder(order);
							objChannel.setNotInMap(notInmap);
							Connection conn=null;
							try 
							{
								conn=DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);
								// The channel update, the page rename and the profile update all
								// run on one connection and are committed together at the end.
								Channel_mgr.fn_UpdateChannel(conn,objChannel,logger);	
								
								//aggiornamento pagina associata al canale		
								if(!isLink)
								{
									// For page channels, the linked page takes the new name and
									// description. Nothing is written if no page is found for the
									// id.
									Page objPage=Page_mgr.fn_GetPageWithAlias(Integer.parseInt(pageID));
									if(objPage!=null)
									{
										objPage.setName(strName);
										objPage.setDescription(strDescr);
										Page_mgr.fn_UpdatePage(conn,objPage,logger);
									}
								}
								
								// Profile permissions are rewritten only for admins. An editor
								// allowed through canEditChannel changes the channel but not who
								// may view or edit it.
								if((utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) || utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN)))
								{	
									//aggiornamento profili per il canale
									Group_mgr.fn_UpdateProfiliCanale(conn, id, profiliView, profiliEdit, logger);
								}	
								
								conn.commit();
								fod.put(CMSConstants.UPDATE, "ok");
							}
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.UPDATE, "ko");
								strWarning=bundle.getString("msgSavingDataError");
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
					else
					{
						// Prefill for the edit form: the stored channel's values are copied into
						// the same fod keys the submitted form uses.
						Channel objChannel=Channel_mgr.fn_GetChannel(id);
						fod.put("name", objChannel.getName());
						fod.put("descr", objChannel.getDescription());
						fod.put("bookmark", objChannel.getBookmark());
						fod.put("page_id", String.valueOf(objChannel.getPageID()));
						// Flags are written as "on" only when true, because the branches above
						// test a checkbox by its mere presence.
						if(objChannel.isMIsOnlinePreview())
							fod.put("online_preview", "on");
						if(objChannel.isMIsOnlineProduz())
							fod.put("online_produz", "on");
						fod.put("order", String.valueOf(objChannel.getOrder()));
						fod.put("cha_type", objChannel.getChaType());
						fod.put("keywords", objChannel.getKeywords());
						fod.put("key_desc", objChannel.getKeyDesc());
						// The stored link is split back into what the user typed. A redirect link
						// carries the target id after "&cnl_id_redir=". Everything after that
						// marker is parsed as an id, and the target's bookmark fills redir_book.
						// For example, "/cms?channel_id=7&cnl_id_redir=12" yields channel 12.
						String chaLink=objChannel.getChaLinkRelative();
						int pos=chaLink.indexOf("?channel_id=");
						int redir=chaLink.indexOf("&cnl_id_redir=");
						String chaRedirBook="";
						if(redir>0)
						{
							redir+="&cnl_id_redir=".length();
							chaRedirBook=Channel_mgr.fn_GetChannel(Integer.parseInt(chaLink.substring(redir))).getBookmark();
						}
						
						// The channel_id suffix added when saving is cut off. For example,
						// "/cms?channel_id=7&cnl_id_redir=12" becomes "/cms". A marker at position
						// 0 is not stripped, since pos must be greater than 0.
						if(pos>0)
							chaLink=chaLink.substring(0, pos);
						else
						{
							// Links built with an existing query string carry the id after
							// "&amp;channel_id=", so that suffix is stripped as a second case.
							pos=chaLink.indexOf("&amp;channel_id=");
							if(pos>0)
								chaLink=chaLink.substring(0, pos);
						}
						fod.put("cha_link", chaLink);		
						if(objChannel.isLink())
							fod.put("link", "checked");
						if(objChannel.isHome())
							fod.put("root", "checked");
						if(objChannel.isHttps())
							fod.put("https", "checked");
						if(objChannel.notInMap())
							fod.put("notinmap", "checked");
						fod.put("cha_pos", objChannel.getChaPosition());
						fod.put("redir_book", chaRedirBook);
					    
					    // Only profiles stored as "true" get their checkbox marked. The rest stay
					    // absent and so render unticked.
					    Hashtable profiliView=Group_mgr.fn_GetProfiliCanaleView(id);
					    Enumeration en=profiliView.keys();
					    while (en.hasMoreElements())
					    {
							String profilo=(String)en.nextElement();
							if("true".equals(profiliView.get(profilo)))
								fod.put("chk_view_"+profilo,"checked");//profilo abilitato
						}						  
					    
					    Hashtable profiliEdit=Group_mgr.fn_GetProfiliCanaleEdit(id);
					    en=profiliEdit.keys();
					    while (en.hasMoreElements())
					    {
							String profilo=(String)en.nextElement();
							if("true".equals(profiliEdit.get(profilo)))
								fod.put("chk_edit_"+profilo,"checked");//profilo abilitato
						}
					}										
				}
				else
				{
					
					// Users without either admin policy or canEditChannel approval get ko and the
					// authorization message.
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.	
				}

			}
			else if("delete".equals(action))
			{
				// The channel is loaded before the permission check because it is needed for the
				// confirmation view.
				int id=Integer.parseInt(channel_id);
				Channel objChannel=Channel_mgr.fn_GetChannel(id);
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
					fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
					return;
				}
				else
				{
					// Any child channel blocks deletion. The branch returns early, so it writes
					// its own warning.
					Vector childrens=Channel_mgr.fn_GetChildrens(id, false, false, "", "", "", "");
					if(childrens.size()>0)
					{
						fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
						strWarning=bundle.getString("msgWRNChannelNotRemove");
						fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
						return;
					}
					
					// Without chkForm, this only exposes the channel for the confirmation page.
					// The delete itself runs on the confirmed submission.
					fod.put("objChannel", objChannel);
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
					
					if(chkForm)
					{
						try 
						{
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			    		 	// The delete call receives no connection from here, so it runs outside
			    		 	// the transactions used by the other branches.
			    		 	Channel_mgr.fn_DeleteChannel(id);
			    		 	fod.put(CMSConstants.DELETE, "ok");
						}
						catch (Exception e) 
						{
							// A failed delete flips USER_CAN_PROCEDE back to ko and sets the
							// delete warning.
							fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
							strWarning=bundle.getString("msgWRNChannelDelete");//Impossibile cancellare il gruppo!
						}
					}
				}
			}
			else if("copy".equals(action) || "move".equals(action))
			{
				// First step of copy or move. The channel and the chosen action are stored in the
				// session, and nothing is written to the database. saveCopyMove later reads both
				// attributes, and cancel clears them.
				int id=Integer.parseInt(channel_id);
				Channel ch_to_copy=Channel_mgr.fn_GetChannel(id);

				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
					fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
					return;
				}
				else
				{
					session.setAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE, ch_to_copy);
					session.setAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION, action);
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				}

			}
			else if("saveCopyMove".equals(action))
			{
				// Second step of copy or move. It needs the session attributes set by the copy or
				// move action, and parent_id names the target parent.
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
					fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
					return;
				}
				else
				{
					// The session channel is used only for its id. A fresh copy is loaded so the
					// operation works on the stored values.
					Channel channel=(Channel)session.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE);
					Channel ch_to_move_copy=Channel_mgr.fn_GetChannel(channel.getDBIndex());
					// parent_id must be numeric here. When the lookup gives no channel, the
					// branches below treat the target as the root.
					int pid=Integer.parseInt(parent_id);
					Channel ch_parent=Channel_mgr.fn_GetChannel(pid);  //il canale in cui lo inserisco
					
					if(ch_parent!=null)
					{
						// If the channel being copied or moved appears among the target parent's
						// breadcrumbs, the operation is refused.
						Vector breadcrumbs=Channel_mgr.fn_GetBreadcrumbs(ch_parent.getDBIndex());
					    //tutto il breadcrumb del canale selezionato
					    for(int i=0;i<breadcrumbs.size();i++)
					    {
					    	channel=(Channel)breadcrumbs.get(i);
							if(channel!=null && channel.getDBIndex()==ch_to_move_copy.getDBIndex())
							{
								//se trovo il canale selezionato da spostare/copiare tra i canali del breadcrumb
								if("copy".equals(session.getAttribute( CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION)))
									strWarning=bundle.getString("msgChannelCopyUnderItself");//"Non è possibile copiare un elemento al di sotto di se stesso."
								else
									strWarning=bundle.getString("msgChannelMoveUnderItself");//"Non è possibile spostare un elemento al di sotto di se stesso."
								
								// A refusal still reports ok with a warning and returns before the
								// session attributes are cleared. The pending copy or move
								// therefore stays available for another target.
								fod.put("parent_id", String.valueOf(parent_id));
								fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
								fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
								return;
							}
					    }
					}
				    
					// The action is read from the session, not the request, so it is the one
					// chosen in the first step.
					if("copy".equals(session.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION)))
					{
					    //se non lo trova procede con la copia
					    int cha_level=0;
					    String cha_type="";
					    
					    //calcolo il livello e il tipo di canale
					    if(ch_parent==null)
					    {
					    	//copio il canale sotto la root
					    	cha_level=0;
					    	// A copy under the root takes its type from the form. That type's
					    	// creation flag is set and committed in its own transaction before the
					    	// tree is copied.
					    	cha_type=(String)fod.get("cha_type");
					    	
					    	Connection conn=null;
							try 
							{
								conn=DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);							
								ChannelType chTypes=ChanType_mgr.fn_GetChannelTypes(cha_type);
								chTypes.setChaTypeCrea(true);//poichè lo salvo sotto alla root
								ChanType_mgr.fn_UpdateChanType(conn, chTypes, logger);
								conn.commit();
							} 
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.UPDATE, "ko");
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
					    else
					    {
					    	// Under a real parent, the copy sits one level below it and inherits
					    	// its type. For example, a parent at level 2 gives level 3.
					    	cha_level=ch_parent.getChaLevel()+1;
					    	cha_type=ch_parent.getChaType();
					    }
					    
					    // The loaded channel object itself is modified and used as the template
					    // for the copy. Its stored record is not updated by this branch.
					    Channel root=ch_to_move_copy;
					    
					    root.setChaLevel(cha_level); 
					    root.setChaType(cha_type);	
					    //imposto un nuovo nome per il canale copiato...
				    	root.setName(createLabelCopyNameChannel(bundle, cha_type, root));
					    //altrimenti il canale resta con il nome originale...
					    if(!"".equals(root.getBookmark()))
					    {
					    	root.setBookmark(createLabelCopyBookChannel(bundle, cha_type, root));
					    }
				    	
					    Connection conn=null;
						try 
						{
							conn=DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);							
							// The whole copied subtree is created on one connection. Any failure
							// in the recursion reaches the catch and reports UPDATE as ko.
							createRecursiveChannelType(conn, bundle, root, pid, fod);
							conn.commit();
							fod.put(CMSConstants.UPDATE, "ok");
						} 
						catch(Exception e)
						{
							conn.rollback();
							fod.put(CMSConstants.UPDATE, "ko");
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
					else if("move".equals(session.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION)))
					{
						// Moving computes the target level and type the same way as copying,
						// including the separate channel type update for a move to the root.
						int cha_level=0;
					    String cha_type="";
					    
					    //calcolo il livello e il tipo di canale
					    if(ch_parent==null)
					    {
					    	//sposto il canale sotto la root
					    	cha_level=0;
					    	cha_type=(String)fod.get("cha_type");
					    	
					    	Connection conn=null;
							try 
							{
								conn=DatabaseManager.getInstance().getConnection();
								conn.setAutoCommit(false);							
								ChannelType chTypes=ChanType_mgr.fn_GetChannelTypes(cha_type);
								chTypes.setChaTypeCrea(true);//poichè lo salvo sotto alla root
								ChanType_mgr.fn_UpdateChanType(conn, chTypes, logger);
								conn.commit();
							} 
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.UPDATE, "ko");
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
					    else
					    {
					    	cha_level=ch_parent.getChaLevel()+1;
					    	cha_type=ch_parent.getChaType();
					    	
					    }
					    
					    // Descendants are rewritten only when the type or the level changes. A
					    // move between parents at the same level and of the same type only updates
					    // the channel itself below.
					    if(!cha_type.equals(ch_to_move_copy.getChaType()) || cha_level!=ch_to_move_copy.getChaLevel())
					    {
					    	// se cambio il tipo di canale a cui muovo il canale o il livello
						    // ne cambiare tutti i canali figli (modificando quindi anche il livello e il tipo di canale)
					       	if(!ch_to_move_copy.getChaType().equals(cha_type))
					       	{
					        	//se cambio il tipo di canale al ribbon, devo cambiare le label del canale...
					        	String newName=ch_to_move_copy.getName();
					        	String newBookmark=ch_to_move_copy.getBookmark(); 
					         
					        	// A type change relabels the channel's name and bookmark only when
					        	// it has a bookmark, using the collision-avoiding helpers for the
					        	// new type.
					        	if(!"".equals(newBookmark))
					        	{
					        		newName=createLabelCopyNameChannel(bundle, cha_type, ch_to_move_copy);
					        		if("".equals(ch_to_move_copy.getBookmark()))
								    	newBookmark="";
								    else
								    	newBookmark=createLabelCopyBookChannel(bundle, cha_type, ch_to_move_copy);
					        		
					        		ch_to_move_copy.setName(newName);
					        		ch_to_move_copy.setBookmark(newBookmark);
					        	}
					       	}
				        	ch_to_move_copy.setChaType(cha_type);					        						        	
				        	ch_to_move_copy.setChaLevel(cha_level);	
					        	       	
					        // The subtree is read from the database by id, so it reflects the
					        // stored children. Their new levels start one below the moved channel.
					        Object[][] ch_tree=Channel_mgr.fn_GetChannelTree(ch_to_move_copy.getDBIndex(),-1,false, false,"","","","");
					        
					        Connection conn=null;
					        try 
							{
								conn=DatabaseManager.getInstance().getConnection();
								// The descendants are committed in this transaction, separately
								// from the one below that saves the moved channel itself.
								conn.setAutoCommit(false);	
								//se esistono figli del canale che stò spostando...
								if(ch_tree!=null)
						        	updateRecursiveChannelType(conn, bundle, cha_level+1, ch_tree, cha_type);
					        
					        	conn.commit();
								fod.put(CMSConstants.UPDATE, "ok");
							}
							catch(Exception e)
							{
								conn.rollback();
								fod.put(CMSConstants.UPDATE, "ko");
								strWarning=bundle.getString("msgSavingDataError");
							}
							finally
							{
						        if (conn != null && !conn.isClosed())
								{
						        	DatabaseManager.closeConnection(conn);
								}			    
							}
					       
					    }			      
						    
				       //aggiornamento del padre nel canale spostato
				       //e ordinamento in base al nuovo padre...
				       ch_to_move_copy.setParentChannelID(pid);
				     
				       // The moved channel goes last among its new siblings. For example, siblings
				       // ordered up to 3 give order 4.
				       ch_to_move_copy.setOrder((Channel_mgr.fn_GetChildrensMaxOrder(ch_to_move_copy.getParentChannelID()))+1);
				       // Channels deeper than level 1 take the menu position of their new parent.
				       if(ch_to_move_copy.getChaLevel()>1)
				    	   ch_to_move_copy.setChaPosition(Channel_mgr.fn_GetChannel(pid).getChaPosition());
				    	 
				       //operazioni sul DB
				       Connection conn=null;
						try 
						{
							conn=DatabaseManager.getInstance().getConnection();
							conn.setAutoCommit(false);	
							
							Channel_mgr.fn_UpdateChannel(conn, ch_to_move_copy, logger);
							// A "---" position is resolved through fn_UpdateChannelsPosition with
							// MENU_HIDDEN, on the same connection as the channel update.
							if("---".equals(ch_to_move_copy.getChaPosition()))
			        			Channel_mgr.fn_UpdateChannelsPosition(ch_to_move_copy, CMSConstants.MENU_HIDDEN, conn);
					        
					        conn.commit();
							fod.put(CMSConstants.UPDATE, "ok");
						}
						catch(Exception e)
						{
							conn.rollback();
							fod.put(CMSConstants.UPDATE, "ko");
							strWarning=bundle.getString("msgSavingDataError");
						}
						finally
						{
					        if (conn != null && !conn.isClosed())
							{
					        	DatabaseManager.closeConnection(conn);
							}			    
						}						
				       //****************************** FINE MOVE ***********************************
					}
				    // The pending copy or move is cleared once the save has run, whether or not
				    // its database work succeeded. This is what ends the two-step handshake.
				    session.removeAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE);
				    session.removeAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION);
				    fod.put("parent_id", String.valueOf(parent_id));
				    fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				}
			}
			else if("cancel".equals(action))
			{
				// Cancel clears the pending copy or move for admins and returns to the parent.
				if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_CHANNELS_AND_PAGES) && !utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN))
				{
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
					strWarning=bundle.getString("msgAuthorizationErrorOperation");//Per procedere con l'operazione sono richiesti i privilegi opportuni.
					fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
					return;
				}
				else
				{
					session.removeAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE);
					session.removeAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION);
					fod.put("parent_id", String.valueOf(parent_id));
				    fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				}
			}
			//altre azioni senza modifiche: procede solo chi ha accesso all'area di amministrazione
			else if(utente != null && utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
			else
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
				
			// Branches that completed normally report their warning here. It stays empty when no
			// check or save failed.
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		} 
		catch (Exception e) 
		{

			// The cause is kept, and the message is left empty.
			throw new InputValidatorException("", e);
		}
		
	}
	
	/**
	 * Rewrites every channel in a stored subtree to the given type and level, then saves each one
	 * on the caller's connection. Row 0 holds the channels of the current level. Each non-null
	 * entry in row 1 is a nested tree handled one level deeper. For example, with cha_level 3 the
	 * direct children get level 3 and their children level 4.
	 */
	private void updateRecursiveChannelType(Connection conn, ResourceBundle bundle, int cha_level, Object[][]tree, String cha_type ) throws Exception 
	{
		for(int i=0; i<tree[0].length;i++)
		{
			Channel ch=(Channel)tree[0][i];
			
			// Labels change only when the type differs and the channel has a bookmark. In that
			// case the helpers pick a name and bookmark not already used under the new type.
			if(!ch.getChaType().equals(cha_type))
			{
				String newName=ch.getName();
				String newBookmark=ch.getBookmark(); 				         
			    if(!"".equals(newBookmark))
			    {
				    newName=createLabelCopyNameChannel(bundle, cha_type, ch);
				    if("".equals(ch.getBookmark()))
				    	newBookmark="";
				    else
				    	newBookmark=createLabelCopyBookChannel(bundle, cha_type, ch);
				        		
				    ch.setName(newName);
				    ch.setBookmark(newBookmark);
				}
			}
			
			ch.setChaType(cha_type);	
			ch.setChaLevel(cha_level);
			
			
			/*************************SALVATAGGIO CHANNEL**********************************************/
			Channel_mgr.fn_UpdateChannel(conn, ch, logger);	
			// Each save is logged at info level with the channel id, name and new type.
			if(logger.isInfoEnabled())
				logger.info("AGGIORNO canale id="+ch.getDBIndex()+" ch="+ch.getName()+" type="+ch.getChaType()+"\n");
		}			      
		
		for(int j=0; j<tree[1].length;j++)
		{
			if(tree[1][j]!=null)
			{
				Object[][] subtree=(Object[][])tree[1][j];
				updateRecursiveChannelType(conn, bundle, cha_level+1, subtree, cha_type);
			}			
	    }
	}
	
	/**
	 * Creates a copy of root as a new channel under pid, copies its page and profile permissions,
	 * and then recurses into root's stored children with the new id as their parent. Every write
	 * uses the caller's connection, so the caller commits the whole tree at once.
	 */
	private void createRecursiveChannelType(Connection conn, ResourceBundle bundle, Channel root, int pid, Hashtable fod) throws Exception 
	{
		String cha_type=root.getChaType();
    	
    	//lavoro sulla RADICE:
    	//incomincio a copiare il canale 
    	String strWarning="";
    	String name=root.getName();
	    String bookmark=root.getBookmark(); 
	         
	    if(!"".equals(bookmark))
	    {
	    	name=createLabelCopyNameChannel(bundle, cha_type, root);
		    if("".equals(root.getBookmark()))
		    	bookmark="";
		    else
		    	bookmark=createLabelCopyBookChannel(bundle, cha_type, root);       		
	    }
    	// The copy takes all of root's fields apart from the possibly relabeled name and bookmark,
    	// and the parent passed in as pid.
    	Channel newRoot=new Channel(pid, name, root.getDescription(), root.isMIsOnlinePreview(),  root.isMIsOnlineProduz(), root.hasWorkflow(), root.getChaType(), root.getChaLinkRelative(), root.isLink(), root.isHome(), root.isHttps(), root.getChaPosition(), bookmark, root.getChaLevel(), root.getKeywords(), root.getKeyDesc(), parameters);
    	// After its parent is set, the copy is ordered one past the highest order among pid's
    	// existing children.
    	newRoot.setParentChannelID(pid);
    	if(logger.isInfoEnabled())
    		logger.info("CREO la copia del canale id="+root.getDBIndex()+" ch="+root.getName()+" type="+root.getChaType()+"\n");
	       
    	//setto l'order del canale che ho copiato, come ultimo fra i figli di pid
    	newRoot.setOrder((Channel_mgr.fn_GetChildrensMaxOrder(newRoot.getParentChannelID()))+1);
	       
    	/*************************SALVATAGGIO CHANNEL**********************************************/
    	newRoot.setNotInMap(root.notInMap());
    	// Copies deeper than level 1 get the "---" position, which is resolved to MENU_HIDDEN
    	// right after the channel is created.
    	if(root.getChaLevel()>1)
    		newRoot.setChaPosition("---");
	    // The id returned by creation is stored on the copy. The page link, the profile records
	    // and the children's parent all depend on it.
	    int newIdChannel=Channel_mgr.fn_CreateChannel(conn,newRoot,logger,true);
	    newRoot.setDBIndex(newIdChannel);
	    // è un id di pagina particolare (MENU_HIDDEN) e non ne crea una associata alla root (come se fosse un userpath)
	    // poichè devo copiare tutta la struttura metto una pagina a menu nascosto a tutti quelli che
	    // lo tengono a default, per non creare un menu "fuori controllo".
	    if("---".equals(newRoot.getChaPosition()))
	    {
	    	Channel_mgr.fn_UpdateChannelsPosition(newRoot, CMSConstants.MENU_HIDDEN, conn);
	    	newRoot.setChaPosition(CMSConstants.MENU_HIDDEN);
	    }
	    
	    //se il canale radice non è un link poichè possiede la pagina associata avviene la creazione di tale pagina, dei path/users/profili contenuti nella pagina 
		//e la creazione degli utenti/gruppi associati al canale...           
    	if(!root.isLink())
    	{
    		// Only non-link channels that have a page get a page copy. Links and pageless channels
    		// keep the copied link unchanged.
    		if(root.hasPage())
    		{
    			Page objPage=Page_mgr.fn_GetPageWithAlias(root.getPageID());
    			if(objPage!=null)
    			{
    				objPage.setName(name);			           
    				try 
    				{
    					// The page copy takes the new name and the original page's tic value. The
    					// channel then points to the new page, gets a servlet link built from its
    					// new id, and is saved a second time.
    					int newIdPage=Page_mgr.fn_CreatePage(conn, objPage, logger);
    					Page_mgr.fn_SetPageTic(conn,newIdPage,Page_mgr.fn_GetPageTic(objPage.getDBIndex()),logger);		
    			        newRoot.setPageID(newIdPage);
    			        newRoot.setLink(false); 
    			        // The servlet base is read again from fod, because this helper receives
    			        // only fod, not the value computed in doValidate.
    			        FwGenericServlet servlet=(FwGenericServlet)fod.get("_fw_servletIstance_fw_");
    			 		String CMSServletWeb=servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_SERVLET_WEB);
    			 		newRoot.setChaLink(CMSServletWeb+"?channel_id="+newRoot.getDBIndex(), parameters);
    			 		Channel_mgr.fn_UpdateChannel(conn,newRoot,logger);
    				} 
    				catch (Exception e) 
    				{
    					// A failed page copy rolls back the shared connection and ends the copy,
    					// which the caller reports as failed.
    					conn.rollback();
    					throw e;
    				} 
    				fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
    			}
    		}
    	}   
    	//copio i profili per il nuovo canale dal vecchio...
    	Group_mgr.fn_CreateProfiliCanale(conn, newIdChannel, Group_mgr.fn_GetProfiliCanaleView(root.getDBIndex()), Group_mgr.fn_GetProfiliCanaleEdit(root.getDBIndex()), logger);
	      
    	//copio tutta la struttura sotto alla radice
    	Object[][] tree=Channel_mgr.fn_GetChannelTree(root.getDBIndex(), -1, false, false, "", "", "", "");
    	// Only row 0 of the tree is used here. Each child gets one level below root and root's
    	// type, and the recursive call loads that child's own tree to reach deeper levels.
    	if(tree!=null)
    	{
    		for(int i=0; i<tree[0].length;i++)
    		{
    			Channel ch=(Channel)tree[0][i];
    			ch.setChaLevel(root.getChaLevel()+1);
    			ch.setChaType(root.getChaType());
    		
    			createRecursiveChannelType(conn, bundle, ch, newIdChannel, fod);
    		}			      
    	}
	}
	
	/**
	 * Returns the channel's name unchanged when fn_ChannelExists reports it free for this type.
	 * Otherwise it tries the localized prefix plus the name, then prefix, counter and name. For
	 * example, with prefix P and name "News", the tries are "News", "P News", "P 1 News", "P 2
	 * News", and so on until one is free.
	 */
	private String createLabelCopyNameChannel(ResourceBundle bundle,  String cha_type, Channel cnl) throws Exception
	{
		int i=1;
		String namePrefix=bundle.getString("lblPrefixCopy");//"COPIA DI"		       			
    	String newName=cnl.getName();
	    if(Channel_mgr.fn_ChannelExists(0, newName, cha_type))
	    	newName=namePrefix+" "+cnl.getName();
		    
	    while(Channel_mgr.fn_ChannelExists(0, newName, cha_type))
	    {
	    	newName=namePrefix+" "+i+" "+cnl.getName();
	    	i++;
	    }
		return newName;
	}
	
	/**
	 * Same search as for names, but on bookmarks, with the prefix upper-cased. With prefix P and
	 * bookmark "news", the tries are "news", "P news", "P 1 news", and so on.
	 */
	private String createLabelCopyBookChannel(ResourceBundle bundle,  String cha_type, Channel cnl) throws Exception
	{
		int i=1;
		String bookNamePrefix=bundle.getString("lblPrefixCopy").toUpperCase();//"COPIA DI"
		String newBookmark=cnl.getBookmark();
		if(Channel_mgr.fn_BookmarkExists(0,newBookmark, cha_type))
		    newBookmark=bookNamePrefix+" "+cnl.getBookmark();
		    
		while(Channel_mgr.fn_BookmarkExists(0, newBookmark, cha_type))
		{
			newBookmark=bookNamePrefix+" "+i+" "+cnl.getBookmark();
			i++;
		}
		return newBookmark;
	}
}
