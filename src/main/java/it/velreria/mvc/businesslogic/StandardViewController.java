package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.AppException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * le clip standard non fanno controlli, restituiscono sempre la risorsa di view
 *
 */
public class StandardViewController implements ViewController {

	String viewResource = null;
	
	
	/**
	 * Stores the view once; every later doControl returns it.
	 */
	public void init(String viewResource) throws Exception {
		this.viewResource = viewResource;
	}
	
	/**
	 * No checks are made; it returns null if init was never called.
	 */
	public String doControl(Hashtable fod, HttpServletResponse response, Session session) throws AppException {
		return viewResource;
	}

}
