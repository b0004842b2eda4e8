package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * The processing step of a request: it fills the fod with the data of the view. The servlet
 * builds one for each request and hands it the user's session first.
 */
public abstract class ProcessRequest {

	/**
	 * Null until the servlet calls setSession, so doProcess can rely on it only in that order.
	 */
	protected Session session;

	/**
	 * Named after the subclass that runs, not after ProcessRequest.
	 */
	protected Logger logger = Logger.getLogger(getClass());

	public void setSession(Session session) {
		this.session = session;
	}

	public abstract void doProcess(Hashtable<String, Object> fod) throws ProcessingException;
}
