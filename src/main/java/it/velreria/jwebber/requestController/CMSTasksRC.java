package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Request controller for task pages: returns 1 for edit, 2 for new, 3 for delete, 4 for detail,
 * and 0 for the "ko" gate, a checked form with an empty warning, or an unknown action.
 */
public class CMSTasksRC extends RequestController{
	
	/**
	* @param fod it is the Hashtable <key, value> of the request data*/
	@Override
	public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{

		// A missing action becomes "" so the comparisons below fall through to the final return 0.
		String action = (fod.get("action")==null?"": (String) fod.get("action"));
		User utente = session.getUser();
		
		// chkForm counts only when exactly "1".
		boolean chkForm = "1".equals(fod.get("chkForm"));
		// When chkForm is "1" the warning must be present; warning.equals on a null value throws a
		// NullPointerException.
		String warning = (String) fod.get(CMSConstants.WARNING_MESSAGE);
		
		if("edit".equals(action)) {
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				
				return 0;
			} 
			else if (chkForm ) 
				
				if(warning.equals(""))
					
					return 0;
				else 
					return 1;
			
			else {
				
				return 1;
			}
		}
		
		else if("new".equals(action)) {
			
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				
				return 0;
			} 
			else if (chkForm ) 
				
				if(warning.equals(""))
					return 0;
				else 
					return 2;
			else {
				return 2;
			}
		}
		
		else if("delete".equals(action)) {
	
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				
				return 0;
			} 
			else if (chkForm ) {

				if(warning.equals(""))
					return 0;
				else 
					return 3;
			
			} else 
				return 3;
			
			
		}
		
		else if("detail".equals(action)) {
			
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
			
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				
				return 0;
			}else
				return 4;
				
		}
	
	// Reached for any action other than edit, new, delete or detail.
	return 0;
	}
}
