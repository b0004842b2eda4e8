package it.velreria.mvc.session;

import it.velreria.mvc.businessobject.StandardUser;
import it.velreria.mvc.exceptions.AppException;

import javax.servlet.http.HttpServletRequest;

public class StandardSessionFactory implements SessionFactory {

	/**
	 * costruisce la sessione standard di questa applicazione al primo accesso, 
	 * settandola anonima 
	 * @param request La request da cui estrarre la session
	 * @return Session per estrarre l'object User<br>
	 * Otteniamo la sessione in formato StandardSession, che ha i seguenti metodi privilegiati:<br>
	 * <ul>
	 * <li><b>getUser()</b>: ritorna l'oggetto User</li>
	 * </ul>
	 **/
	
	public Session createSession(HttpServletRequest request) throws AppException {
		StandardSession session;
		
		// Returns a new session on every call; nothing is read from the request.
		session = new StandardSession();
		// Each session starts with a fresh StandardUser as its anonymous user.
		session.setUser(new StandardUser());
		
		return session;
	}

}
