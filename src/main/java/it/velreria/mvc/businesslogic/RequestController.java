package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Parameters;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * La classe responsabile del controllo tra la pagina invocata e la classe che effettua la elaborazione.
 * Esegue le operazioni di sicurezza - sottoforma di clip - verso la risorsa invocata:
 * <ul>
 * <li>Verifica se esiste un utente che ha effettuato la Login verso l'applicazione.</li>
 * <li>Effettua i controlli su i PUL (Parameter Under Lock) attivi per poterli liberare ecc...</li>
 * <li>Effettua il controllo sul possesso di un PUL in esclusiva per poter accedere esclusivamente
 * all'elaborazione che lo rilascia.</li>
 * </ul>
 * Per implementare ruoli specializzati estendere questa classe e valutare quali route
 * assegnare a ciascun gruppo.
 */
public abstract class RequestController {
	
	/**
	 * Parameters is read when the controller is constructed, so it must already be initialized.
	 */
	protected Parameters parameters = Parameters.getInstance();

	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * The returned int is a control outcome code for the caller; its meaning is set by subclasses.
	 */
	public abstract int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException;
}
