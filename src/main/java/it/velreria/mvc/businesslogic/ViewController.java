package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.AppException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Effettua i controlli e le azioni necessarie prima di invocare una view.<br>
 * 
 *
 */
public interface ViewController {
	
	/**
	 * Inizializza la classe con il risource che deve restituire.
	 */
	public void init(String viewResource) throws Exception;
	
    /**
     * Effettua i controlli e le azioni necessarie prima di invocare
     * il path_view sulla base della risposta ottenuta dal metodo.
     * In alcuni casi si potrebbe voler effettuare alcuni controlli per
     * permettere o meno l'elaborazione della richiesta.
     * 
     * @param fod
     *            inputform dei parametri
     * @param response Riferimento dell'ambiente per poter fare operazioni client-side
     * @param session Sessione aperta dall'utente verso l'applicazione
     * @return path_view restituisce il nome della view da invocare
     * @throws AppException
     */
   String doControl(Hashtable fod, HttpServletResponse response, Session session) throws AppException;

}
