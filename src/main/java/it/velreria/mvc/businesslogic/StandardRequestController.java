package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Le elaborazioni standard non si occupano della sicurezza verso
 * risorse negate.
 *
 */
public class StandardRequestController extends RequestController {

	/**
	 * Always returns 0 with no security checks, whatever fod or the session contain.
	 */
	public int doControl(Hashtable fod, HttpServletResponse response, Session session) throws	ProcessingException {
		return 0;
	}
	
}
