/*
 * Security manager whose login never authenticates anyone: it returns false for every request,
 * form data and session, and never throws AuthenticationException.
 */
package it.velreria.jwebber.frameworkImpl.security;

import it.velreria.mvc.businesslogic.StandardSecurityManager;
import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DummySecurityManager extends StandardSecurityManager {
	
	public boolean login(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthenticationException{
		return false;
	}


}
