package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.exceptions.AuthorizationException;
import it.velreria.mvc.exceptions.ChangePasswordException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The standard security makes no check and logs nobody in. As the servlet reads them, login and
 * checkAuthorization return true only when they have already answered the request (a
 * redirect), and refuse by throwing.
 */
public class StandardSecurityManager implements SecurityManager {

	protected Logger log = Logger.getLogger(getClass());

	/**
	 * False means "not answered here": the servlet goes on with the request.
	 */
	public boolean checkAuthorization(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthorizationException {
		return false;
	}

	/**
	 * False as well: no login happens and no redirect is sent.
	 */
	public boolean login(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthenticationException {
		return false;
	}

	/**
	 * Called for a user who must change the password; a ChangePasswordException asks for the
	 * change-password view with its message.
	 */
	public void changePassword(Hashtable<String, Object> fod, HttpServletRequest request, Session session) throws AuthenticationException, ChangePasswordException {
	}
}
