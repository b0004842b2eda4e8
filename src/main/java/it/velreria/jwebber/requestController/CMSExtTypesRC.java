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
 * Chooses the next view for extension requests, with the same branches as the content-type
 * controller.
 */
public class CMSExtTypesRC extends RequestController{
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		 
		int index=0;
		String action=(String) fod.get("action");
		Utente utente=(Utente)session.getUser();
		
		// Multilingua Start
		ResourceBundle bundle=null;
						
		// Without a language bundle stays null and the missing-resource branches below throw
		// NullPointerException.
		if (utente.getLanguage()!=null) {						
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()),Thread.currentThread().getContextClassLoader());
		}
		// Multilingua End
		
		if ("new".equals(action)) {
			// ###############
			// Provenienza dalla jsp di input della nuova Estensione
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				index=0;					
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				// L'Estensione e' stata inserita
				index=0;					
			} else{					
				index=1;
			}	
		} else if ("edit".equals(action)) {
			// ###############
			// Provenienza dalla jsp di modifica dell'Estensione
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				// hasPolicy is called but its result does not change the index.
				utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS);
				index=0;					
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))){
				// L'Estensione e' stata modificata
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// L'Estensione selezionata e' stata (da altri) cancellata		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNExtensionNotExist"));
				index=0;
			} else{
				// L'Estensione deve essere modificata
				index=2;
			}
		} else if ("delete".equals(action)) {
			// ###############
			// Provenienza dalla jsp di cancellazione dell'Estensione
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				index=0;						
			} else if ("ok".equals(fod.get(CMSConstants.DELETE))){
				// L'Estensione e' stata eliminata
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// L'Estensione selezionata e' stata (da altri) cancellata		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNExtensionNotExist"));
				index=0;
			} else if(!"".equals(fod.get(CMSConstants.WARNING_MESSAGE)))	{
				// L'Estensione NON e' stata eliminata poiche' esistono dei contenuti
				// collegati s essa
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				index=0;
			} else{
				// L'utente deve confermare o meno l'eliminazione
				index=3;
			}
		} else { //Default action (listaction)
			// Default action keeps index 0 regardless of the policy result.
			utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS);
		}
		return index;
	}
}
