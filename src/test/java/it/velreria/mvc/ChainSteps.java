package it.velreria.mvc;

import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businesslogic.StandardSecurityManager;
import it.velreria.mvc.exceptions.AuthorizationException;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The steps of a test servlet's chain, driven by the request parameters.
 */
public class ChainSteps {

	/** Refuses a request with "deny". */
	public static class Guard extends StandardSecurityManager {
		/**
		 * Only the exception refuses the request, which the servlet answers with 403. Returning
		 * false lets the chain go on.
		 */
		public boolean checkAuthorization(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthorizationException {
			if (fod.containsKey("deny")) throw new AuthorizationException("denied");
			return false;
		}
	}

	/** Fails on a request with "fail". */
	public static class Validator extends InputValidator {
		public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException {
			if (fod.containsKey("fail")) throw new InputValidatorException("invalid");
		}
	}

	/** The view of the request's "index". */
	public static class Index extends RequestController {
		public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) {
			// Without "index" the first view, login.jsp, is picked. A non-numeric index makes
			// parseInt throw.
			return fod.containsKey("index") ? Integer.parseInt((String) fod.get("index")) : 0;
		}
	}

	/** Leaves its mark where the password view shows the error. */
	public static class Process extends ProcessRequest {
		public void doProcess(Hashtable<String, Object> fod) {
			// session is inherited. An anonymous request reads as profile ANON, and password.jsp
			// prints this message where it shows errors.
			fod.put(FwGenericServlet.ERROR_MESSAGE, "processed for " + session.getUser().getIdProfilo());
		}
	}
}
