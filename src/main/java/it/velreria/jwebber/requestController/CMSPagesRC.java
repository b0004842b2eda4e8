package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.modules.Channel_mgr;
import it.velreria.jwebber.common.modules.Group_mgr;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;


/**
 * Chooses the next view for page and channel requests; index starts at 4, so any action not listed
 * returns 4, not 0.
 */
public class CMSPagesRC extends RequestController{
	
	
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		int index=4;
		
		String action=(String) fod.get("action");
		User utente=session.getUser();
		
		if ("new".equals(action)) {
			
			// Provenienza dalla jsp di inserimento di un nuovo Canale del CMS
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				// Il canale e' stato inserito
				index=0;
			} else{						
				index=1;
			}
			
		} else if ("createintochannel".equals(action)) {
			// Provenienza dalla jsp di creazione canale figlio dal canale principale
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				// Il canale e' stato inserito e renderizzo i dati del parent utilizzando la
				// jsp del channel_edit_CMS
				try{					
					// Recupero tutti i gruppi utente di sistema
					int channel_id = Integer.parseInt((String)fod.get("channel_id"));
					Vector arrProfili = Group_mgr.fn_GetProfili();
					fod.put("profili",arrProfili);				
					Vector arrProfiliObj = Group_mgr.fn_GetProfiliObj();
					fod.put("profiliObj",arrProfiliObj);
					
					// Recupero i campi del canale
					Channel objChannel = Channel_mgr.fn_GetChannel(channel_id);
					
					fod.put("name", objChannel.getName());
					fod.put("descr", objChannel.getDescription());
					fod.put("bookmark", objChannel.getBookmark());
					fod.put("page_id", String.valueOf(objChannel.getPageID()));
								
					if(objChannel.isMIsOnlinePreview())  fod.put("online_preview","on");
					if(objChannel.isMIsOnlineProduz())  fod.put("online_produz", "on");
					
					fod.put("order", String.valueOf(objChannel.getOrder()));
					
					
					fod.put("cha_type", objChannel.getChaType());
					
					// Strips the channel_id query part from the link in its plain or HTML-escaped
					// form; a position of 0 is not treated as a match, e.g. "p.jsp?channel_id=7"
					// becomes "p.jsp".
					String chaLink = objChannel.getChaLink();
					int pos = chaLink.indexOf("?channel_id=");
					if (pos > 0)  chaLink = chaLink.substring(0, pos);
					else {
						pos = chaLink.indexOf("&amp;channel_id=");
						if (pos > 0)  chaLink = chaLink.substring(0, pos);
					}
					fod.put("cha_link", chaLink);
					
					if (objChannel.isLink()) fod.put("link", "checked");
					if (objChannel.isHome()) fod.put("root", "checked");
					if (objChannel.notInMap()) fod.put("notinmap", "checked");
					fod.put("cha_pos", objChannel.getChaPosition());
					
					// Recupero chi puo' vedere il canale
					Hashtable profiliView = Group_mgr.fn_GetProfiliCanaleView(channel_id);
					// Only profiles whose value is the string "true" get a chk_view_ key; the rest
					// stay absent, which the view reads as unchecked.
					Enumeration en = profiliView.keys();
					while (en.hasMoreElements()) {
						String profilo = (String)en.nextElement();
						if ("true".equals(profiliView.get(profilo))) fod.put("chk_view_" + profilo, "checked");
					}
					
					// Recupero chi puo' modificare il canale
					Hashtable profiliEdit = Group_mgr.fn_GetProfiliCanaleEdit(channel_id);
					en = profiliEdit.keys();
					while (en.hasMoreElements()) {
						String profilo = (String)en.nextElement();
						if ("true".equals(profiliEdit.get(profilo))) fod.put("chk_edit_" + profilo, "checked");
					}
					
					// Returning here skips the final return so a failed lookup above can only
					// yield 4.
					index=5;
					return index;
				}catch(Exception e){}
			} else{						
				index=1;
			}
			
		} else if ("edit".equals(action)) {
			// Provenienza dalla jsp di modifica di un Canale del CMS
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))){
				index=4;
			} else{
				index=2;
			}
			
		} else if ("delete".equals(action)) {
			// Provenienza dalla jsp di cancellazione di un Canale del CMS
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0; // azione non possibile
			} else if ("ok".equals(fod.get(CMSConstants.DELETE))){
				index=0;
			}
			else{
				index=3;
			}
			
		} else if ("discard".equals(action)) {
			// Provenienza dalla jsp di confirm
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0; // azione di discard
			}
		} else if ("accept".equals(action)) {
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;	
			} else if ("ok".equals(fod.get(CMSConstants.DELETE))){
				index=4; 
			} else{
				index=3;
			}
		}
		return index;
	}
}
