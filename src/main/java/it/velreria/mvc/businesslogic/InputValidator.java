package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Parameters;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Classe di controllo dei parametri di input. Vengono effettuati:
 * <ul>
 * 	<li>i controlli sul formato dei dati ricevuti.</li>
 * 	<li>i controlli sull superamento di eventuali limiti di elaborazione.</li>
 * 	<li>i controlli di esistenza di riferimenti di input - archiviati
 * 	sulle sessioni - in caso di richiesta di modifiche/interrogazioni.</li>
 * </ul>
 * Si deve sempre assicurare che la persenza dell'oggetto sia
 * non null. Quando il valore del campo Html e' "" (test di isBlankNullTrim(String)), assicurarsi che l'oggetto sia valorizzato
 * a null.
 * L'elenco dei controlli effettuati deve essere racchiuso in un catch(Exception) e
 * gestiti sollevando una {@link InputValidatorException}.
 *
 */
public abstract class InputValidator{
	/**
	 * Parameters is fetched when each validator is created, so it must already be initialized by
	 * WebApp.init.
	 */
	protected Parameters parameters = Parameters.getInstance();
	protected Logger logger = Logger.getLogger(getClass());


	/**
	 * Per the class contract, blank HTML fields should become null in fod and any failure should
	 * surface as InputValidatorException.
	 */
	public abstract void doValidate(HttpServletRequest richiesta, Session sessione, Hashtable<String, Object> fod) throws InputValidatorException;

}
