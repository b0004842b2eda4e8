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
 * Chooses the next view index for content-type requests from the flags the action layer left in
 * fod; 0 is returned unless a branch below picks 1, 2 or 3.
 */
public class CMSCTypesRC extends RequestController{
	
	
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		 
		 
		int index=0;
		String action=(String) fod.get("action");
		Utente utente=(Utente)session.getUser();
		
		// Multilingua Start
		ResourceBundle bundle=null;
						
		// A user with no language gets the messages of the default language.
		if (utente.getLanguage()!=null) {						
			// The country is the language upper-cased, so "it" gives the locale it_IT.
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()),Thread.currentThread().getContextClassLoader());
		} else {
			bundle = Bundle.getInstance().getBundle();
		}
		// Multilingua End
		
		if ("new".equals(action)) {
			// ###############
			// Provenienza dalla jsp di input del nuovo Content type
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				index=0;					
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				// Il tipo contenuto e' stato inserito
				index=0;					
			} else{					
				index=1;
			}	
		} else if ("edit".equals(action)) {
			// ###############
			// Provenienza dalla jsp di modifica del Content type
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				// The result of hasPolicy is not used here, so this branch returns 0 whatever the
				// policy says.
				utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS);
				index=0;					
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))){
				// Il tipo contenuto e' stato modificato
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// Il tipo contenuto selezionato e' stato (da altri) cancellato		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNContentTypeNotExist"));
				index=0;
			} else{
				// Il tipo contenuto deve essere modificato
				index=2;
			}
		} else if ("delete".equals(action)) {
			// ###############
			// Provenienza dalla jsp di cancellazione del Content type
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				index=0;						
			} else if ("ok".equals(fod.get(CMSConstants.DELETE))){
				// Il tipo contenuto e' stato eliminato
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// Il tipo contenuto selezionato e' stato (da altri) cancellato		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNContentTypeNotExist"));
				index=0;
			} else if(!"".equals(fod.get(CMSConstants.WARNING_MESSAGE)))	{
				// Il tipo contenuto NON e' stato eliminato poiche' esistono dei contenuti
				// collegati s esso
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				index=0;
			} else{
				// L'utente deve confermare o meno l'eliminazione
				index=3;
			}
		} else { //Default action (listaction)
			// Unknown or missing actions keep index 0; the policy result is not used.
			utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS);
		}
		return index;
	}
}
