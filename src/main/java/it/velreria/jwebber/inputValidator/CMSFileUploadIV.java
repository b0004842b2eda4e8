/*
 * Input validator that checks nothing: it only stores the raw servlet request in the fod under
 * "request", so a later processing step can parse the multipart body itself.
 */
package it.velreria.jwebber.inputValidator;

import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Jwebber
 * <p/>
 * Torna noto il possesso della richiesta alla prossima ProcessRequest
 * 
 * @see ProcessRequest
 */
public class CMSFileUploadIV extends InputValidator{

	@Override
	public void doValidate(HttpServletRequest request, Session session,
			Hashtable<String, Object> fod) throws InputValidatorException {
		
		try{
			// A null request makes Hashtable.put throw NullPointerException, which is rewrapped as
			// an InputValidatorException with an empty message.
			fod.put("request", request);
			return;
		}
		catch(Exception e){
			throw new InputValidatorException("", e);
		}
		
	}
}
