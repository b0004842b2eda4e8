package it.velreria.jwebber.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Bundle;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

/**
 * Chooses the next view for content requests; after a successful insert or update it may also
 * redirect to a caller-supplied back URL.
 */
public class CMSContentsRC extends RequestController{
	
	 @Override
	 public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException{
		 
		int index=0;
		String action=(String) fod.get("action");
		Utente utente=(Utente)session.getUser();
		
		// Multilingua Start
		ResourceBundle bundle=null;
						
		if (utente.getLanguage()!=null) {						
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(),utente.getLanguage().toUpperCase()),Thread.currentThread().getContextClassLoader());
		} else {
			bundle = Bundle.getInstance().getBundle();
		}
		// Multilingua End
		
				
		String backUrl = (fod.get("urlback") != null) ? (String)fod.get("urlback") : "";
		boolean chkForm = "1".equals(fod.get("chkForm"));
		boolean back = false;
		// The URL is decoded once, then accepted only if it is relative, so a redirect never
		// leaves for another host.
		if (!"".equals(backUrl)) {
			backUrl = URLDecoder.decode(backUrl);
			back = isRelativeUrl(backUrl);
		}
		
		if ("search".equals(action)) {
			// ###############
			// Richiesta di ricerca dei Files
			if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
			}
			// chkForm "1" means the search form was submitted, so go to view 0; anything else
			// shows the search form at index 4.
			if (chkForm) {
				index=0;
			}
			else {
				index=4;
			}
		} else if ("new".equals(action)) {
			// ###############
			// Richiesta di inserimento di un nuovo Contenuto (File)
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.INSERT))){
				// vado al back
				try{
					// Redirect failures are swallowed so the index below is still returned.
					if (back) response.sendRedirect(backUrl);
				}catch(Exception e){}
				index=0;
			} else if (      ( (String)fod.get(CMSConstants.WARNING_MESSAGE) ).indexOf("Il Tipo contenuto '")>=0){
				index=0;
			} else{						
				index=1;
			}	
		} else if ("edit".equals(action)) {
			// ###############
			// Richiesta di modifica del Contenuto selezionato
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.UPDATE))){
				// vado al back
				try{
					if (back) response.sendRedirect(backUrl);
				}catch(Exception e){}
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// Il contenuto selezionato e' stato (da altri) cancellato		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNContentNotExist"));
				index=0;
			} else{
				// Il contenuto deve essere modificato
				index=2;
			}
		} else if ("delete".equals(action)) {
			// ###############
			// Richiesta di eliminazione del Contenuto selezionato
			if ("ko".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))){
				if (utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)){
					fod.put(CMSConstants.USER_CAN_PROCEDE, "ok"); // yes, user can come on !
				}
				index=0;
			} else if ("ok".equals(fod.get(CMSConstants.DELETE))){
				// Il contenuto e' stato eliminato
				index=0;
			} else if (CMSConstants.RISORSA_INESISTENTE.equals(fod.get(CMSConstants.WARNING_MESSAGE))){
				// Il contenuto selezionato e' stato (da altri) cancellato		
				fod.put(CMSConstants.WARNING_MESSAGE,bundle.getString("msgWRNContentNotExist"));
				index=0;
			} else{
				// L'utente deve confermare o meno l'eliminazione
				index=3;
			}
		}
		return index;
	}

	/**
	 * Accepts a URL only if it has no scheme and cannot be read as host-relative. Control
	 * characters are rejected before trimming so "\njavascript:x" cannot slip past. "//h", "/\h"
	 * and "\h" are refused since browsers treat them as another host. A colon counts as a scheme
	 * only before the first '/', '?' or '#': "a/b:c" passes, "http:x" does not.
	 */
	private static boolean isRelativeUrl(String url) {
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) < 0x20 || url.charAt(i) == 0x7f) return false;
		}
		String u = url.trim();
		if (u.startsWith("//") || u.startsWith("/\\") || u.startsWith("\\")) return false;
		int end = u.length();
		for (char c : new char[] {'/', '?', '#'}) {
			int pos = u.indexOf(c);
			if (pos >= 0 && pos < end) end = pos;
		}
		int colon = u.indexOf(':');
		// No colon, or a colon after the path start, means no scheme.
		return colon < 0 || colon > end;
	}
}
