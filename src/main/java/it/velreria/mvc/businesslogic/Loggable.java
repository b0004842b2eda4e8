package it.velreria.mvc.businesslogic;

import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businessobject.User;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Metodi di gestione del log di accesso.<br>
 * 
 * 
 */
public interface Loggable {
	/**
	 * Inizializza la classe di gestione del log.<br>
	 * sostanzialmente viene creata la stringa che vergra' impressa sul gile di accesso
	 * @param tipo tipo di macchina che ha fatto la richiesta
	 * @throws Exception se cio' che e' stato passato non e' stato riconosciuto
	 * 		viene sollevata un'eccezione con procedura di log di errori
	 */
	void initAccessLog(String tipo) throws Exception;

	/**
	 * More log method, use instead the message in parameter.
	 */
	void log(User utente, HttpServletRequest request,
			FwGenericServlet pagina, String tipoOperazione);

	/**
	 * Scrive in log usanto il messaggio contenuto nell'array
	 * @param utente utente connesso con il momento di generazione log
	 * @param request oggeto java per ottenere l'ip internet (se connesso ad internet)
	 * @param pagina pagina che ha eseguito l'operazione
	 * @param message array contenente stringhe da aggiungere a query string
	 */
	void log(User utente, HttpServletRequest request,
			FwGenericServlet pagina, Hashtable message);

	/**
	 * Imposta un messaggio aggiuntivo per il log.<br>
	 * @param message array contenente le stringhe da aggiungere a querystring
	 * @param queryString stringa da aggiungere a querystring
	 */
	public void setCustomMessage(Hashtable message, String queryString);
	
	/**
	 * Restituisce il messaggio custom, aggiunto precedentemente all'array
	 * destinato al log
	 * @param message array contenente il messaggio aggiunto da {@link #setCustomMessage(Hashtable, String)}
	 * @return stringa contenente il messaggio aggiuntivo
	 */
	public String getCustomMessage(Hashtable message);
	
	/**
	 * Resetta il messaggio custom
	 */
	public void resetCustomMessage(Hashtable message);
	

	/**
	 * Scrive in log l'operazione (stringa di query) e la pagina in cui viene
	 * te richiesta
	 * @param utente utente connesso richiedente l'operazione
	 * @param request oggetto java richiedente l'ip
	 * @param pagina nome (case sensitive) della jsp che ha ricevuto la richiesta
	 */
	void log(User utente, HttpServletRequest request, FwGenericServlet pagina);
}
