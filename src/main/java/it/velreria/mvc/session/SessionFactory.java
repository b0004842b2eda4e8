package it.velreria.mvc.session;

import it.velreria.mvc.exceptions.AppException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Interfaccia per costruire l'oggetto {@link Session} che l'MVC utilizzerà per eseguire le attività.<br>
 * L'oggetto infatti potrà avere i comportamenti di cui tu hai bisogno nella tua specifica implementazione, ma dovrà essere una <i>implementazione dell'oggetto {@link Session}</i>.
 * </p><br>
 *<strong>INFORMAZIONE SU COME L'OGGETTO {@link Session} DEVE ESSERE COSTRUITO</strong><br>
 *Ogni costruttore del bean {@link Session} prevede al suo interno:</br>
 * <ol>
 * <li>una chiamata esplicita a {@link Session#initSecurityKey()  initSecurityKey} (vedi descrizione del metodo per il significato)</li>
 * <li>l'inizializzazione del valore del servletCode che verrà utilizzato dal controller per chiamare la Servlet giusta per l'applicazione</li>
 * <li>l'inizializzazione del valore dell'utente <i>anonimo</i> per la sessione</li>
 * </ol>
 * 
 * 
 ***/
public interface SessionFactory {
	/**
	 * restituisce il Session per il client con alla sessione<br>
	 * 
	 * 
	 *@param request : l'oggeto request di ogni chiamata, da cui estrarre la sessione 
	 * 
	 * @return Session per gestire la sessione utente del profilo utente 
	 ***/
	
	public Session createSession(HttpServletRequest request) throws AppException;

}
