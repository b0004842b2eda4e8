package it.velreria.indexer.inputValidator;

import it.velreria.kahuna.lang.XString;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Controllo della ricerca testuale: una ricerca senza parole imposta TEXT_SEARCH_ERROR
 * (il nome del campo), e TextSearchPR non la esegue.
 */
public class TextSearchIV extends InputValidator {

	/**
	 * A blank query sets TEXT_SEARCH_ERROR. A valid one leaves fod untouched, so the key's absence
	 * means the search may run.
	 */
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException {
		if (XString.isBlankNullTrim((String) fod.get("query"))) {
			fod.put("TEXT_SEARCH_ERROR", "query");
		}
	}
}
