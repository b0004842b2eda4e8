package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

/**
 * Request controller for policy pages: reads the action from the request data and returns an index
 * choosing the next step; 0 for the "ko" gate, completed or missing-resource cases, 1 for new, 2
 * for edit, 3 for delete, and 0 for any other or absent action.
 */
public class CMSPoliciesRC extends RequestController{
	
	/**
	* @param fod it is the Hashtable <key, value> of the request data*/
	@Override
	public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{

		int index = 0;
		/***IMPORTANTE!!: non utilizzare questo metodo quando il fod è inizializzato a null.
		 * Oppure mostrare un messaggio d'errore generico e chiudere la sessione*/	
		String action = (String) fod.get("action");
		
		Utente utente = (Utente) session.getUser();
		
		
		ResourceBundle bundle = null;
		
		// The bundle stays null when the user has no language, so any later bundle.getString call
		// then throws a NullPointerException.
		if(utente.getLanguage() != null){
			
			// Language and country come from the same code, e.g. "it" gives the locale it_IT.
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

		}

		if("new".equals( action )) {

			// A "ko" flag is turned to "ok" only for users with the admin area policy; either way
			// the result is 0, so the flag written into fod, not the index, carries the decision.
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
					
				}
			
				index = 0;
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))) {
				index = 0;
			} else {
				index = 1;
			}

		}
		else if("edit".equals(action)) {

			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
					
				}
				
				index = 0;
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))) {
				index = 0;
			}else if((CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE)))){
				
				// The marker value in the warning is replaced by the localized "policy not exist"
				// text before returning 0.
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNPolicyNotExist"));
				
				index=0;
				
			} else {
				index = 2;
			}

		}
		else if("delete".equals(action)){
			
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) {
				
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					//L'utente ha una policy che gli permette di procedere
					fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
					
				}
	
				index = 0;
			}
			else if ("ok".equals( fod.get(CMSConstants.DELETE)) ) {
				index = 0;
				// Resets chkForm to "0" after a completed delete.
				fod.put("chkForm","0");
			}else if((CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE)))){
				
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNPolicyNotExist"));
				
				index=0;
				
			}else if(!"".equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				
				fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				index=0;
			}else {
				index = 3;
			}
		}
		
		return index;
	}
	
	

}
