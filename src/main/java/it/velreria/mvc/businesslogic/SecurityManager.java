package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.exceptions.AuthorizationException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Metodi di accesso alle funzioni di aunentificazione ed autorizzazione dei servizi dell'applicativo
 *
 */
public interface SecurityManager {



	/**
	 * Effettua l'autorizzazione di un utente ad eseguire un identificativo
	 * di servizio.
	 * @param request contenitore della richiesta
	 * @param response contenitore della risposta
	 * @param fod l'insieme di parametri ricevuti
	 * @param session sessione dell'utente
	 * @return true se è permessa l'esecuzione, false altrimenti
	 * @throws AuthorizationException
	 */
	boolean checkAuthorization(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthorizationException; 


	/**
	 * Effettua l'aunentificazione delle credenziali passate (solitamente password e nome utente). Quando
	 * funziona allora genera l'oggetto di dominio individualeObject e lo posiziona sulla
	 * sessione. Quando non funziona allora ritorna una Exception
	 * @param request contenitore della richiesta
	 * @param response contenitore della risposta
	 * @param fod l'insieme di parametri ricevuti
	 * @param session la sessione dell'utente
	 * @return true se l'utente é correttamente autenticato, false altrimenti
	 * @throws AuthenticationException
	 */
	boolean login(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthenticationException;

}
