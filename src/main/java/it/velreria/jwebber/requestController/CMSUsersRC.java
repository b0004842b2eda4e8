package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Bundle;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

/**
 * Request controller for user pages: returns 1 for new, 2 for edit, 3 for delete, 0 for the "ko"
 * gate, completed or missing-resource cases and for unknown or absent actions.
 */
public class CMSUsersRC extends RequestController{
	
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
		
		// A user with no language gets the messages of the default language.
		if(utente.getLanguage() != null){
			
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());

		} else {
			bundle = Bundle.getInstance().getBundle();
		}
	
		if("new".equals( action )) {

			// The flag becomes "ok" only for admin area policy holders; the index is 0 whatever
			// the outcome.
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
				
				// Marker value swapped for the localized "user not exist" text.
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNUserNotExist"));
				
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
				// Resets chkForm to "0" after the delete succeeds.
				fod.put("chkForm","0");
			}
			else if((CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE)))){
				
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNUserNotExist"));
				
				index=0;
				
			}
			else {
				index = 3;
			}
		}
		
		return index;
	}
	
	

}
