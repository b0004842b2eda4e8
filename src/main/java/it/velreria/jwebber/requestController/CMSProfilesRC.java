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
 * Request controller for profile pages, same flow as the policy one: returns 1 for new, 2 for
 * edit, 3 for delete, 0 for the "ko" gate, completed or missing-resource cases and for unknown or
 * absent actions.
 */
public class CMSProfilesRC extends RequestController{
	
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
		
		// Without a user language the bundle stays null and the "not exist" branches below would
		// throw a NullPointerException.
		if(utente.getLanguage() != null){
			
			// Country is the upper-cased language, e.g. "en" becomes en_EN.
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

		}
		//Se azione è New
		if("new".equals( action )) {

			// Users holding the admin area policy get the flag flipped to "ok"; the returned index
			// is 0 in both cases.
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
		//Se azione è Edit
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
				
				// Swaps the marker value for the localized "profile not exist" message.
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNProfileNotExist"));
				
				index=0;
				
			} else {
				index = 2;
			}

		}
		//Se azione è Delete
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
				// Resets chkForm to "0" once the delete is done.
				fod.put("chkForm","0");
			}else if((CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE)))){
				
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNProfileNotExist"));
				
				index=0;
				
			}else if(!"".equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				
				fod.put(CMSConstants.USER_CAN_PROCEDE,"ok");
				
				index=0;
			}
			else {
				index = 3;
			}
		}
		
		return index;
	}
	
	

}
