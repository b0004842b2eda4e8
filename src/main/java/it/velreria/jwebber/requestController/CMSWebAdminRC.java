package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Entry check for the admin area: returns 1 when the session user holds the admin area policy,
 * otherwise 0.
 */
public class CMSWebAdminRC extends RequestController{
	
	/**
	* @param fod it is the Hashtable <key, value> of the request data*/
	@Override
	public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{

		int index = 0;
		
		// Expects a logged-in user; a null user would throw a NullPointerException on the policy
		// check.
		User utente = session.getUser();
	
		if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS))
			//L'utente ha una policy che gli permette di accedere all'area di amministrazione
			index = 1;
		
		return index;
	}
	
	

}
