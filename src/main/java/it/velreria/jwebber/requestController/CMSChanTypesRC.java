package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Chooses the next view for channel-type requests; unlike the content-type controller it sets
 * USER_CAN_PROCEDE to "ok" when a refused user holds the admin policy.
 */
public class CMSChanTypesRC extends RequestController{
	
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		int index=0;
		
		String action=(String) fod.get("action");
		User utente=session.getUser();
		
		if ("new".equals(action)) {				
			// Provenienza dalla jsp di inserimento di un nuovo Canale del CMS
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				// The refused branch still returns 0; only the flag in fod changes for admin
				// users.
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				index=0;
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
			} else{
				index=3;
			}
		}
		// Any action other than new, edit or delete returns 0 with fod untouched.
		return index;
	}
}
