package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Chooses the next view for channel requests; after a successful insert it switches to the edit
 * view of the new channel.
 */
public class CMSChannelsRC extends RequestController{
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		 
		int index=0;
		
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
				// ###############
				// Il canale e' stato INSERITO
				// NOTA: fod verra' passato alla doAction della jsp di visualizzazione
				// del canale appena inserito
				index=2;
				// Rewriting action to "edit" makes the view opened at index 2 treat the request as
				// an edit of the channel just inserted.
				fod.put("action", "edit");
				}
			else{						
				index=1;
			}
		} else if ("edit".equals(action)) {
			// ###############
			// Provenienza dalla jsp di modifica di un Canale del CMS
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				// Admin users get USER_CAN_PROCEDE set to "ok" even though index 0 is returned.
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))){
				index=0;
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
		}
		
		// Actions other than new, edit and delete fall through with index 0.
		return index;
	}
}
