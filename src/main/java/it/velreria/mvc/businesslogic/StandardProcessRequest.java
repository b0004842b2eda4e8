package it.velreria.mvc.businesslogic;

import it.velreria.mvc.exceptions.ProcessingException;

import java.util.Hashtable;

/**
 * Le elaborazioni standard non fanno niente!
 *
 */
public class StandardProcessRequest extends ProcessRequest {

	/**
	 * A deliberate no-op: the request passes through unchanged.
	 */
	public void doProcess(Hashtable fod) throws ProcessingException {	} 

}
