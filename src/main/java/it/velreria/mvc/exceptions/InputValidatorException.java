package it.velreria.mvc.exceptions;

/**
 * tipo di eccezione da lanciare per il motivo passato in parametro
 */
public class InputValidatorException extends AppException {
	/**
	 * Can be built with or without a root cause.
	 */
	public InputValidatorException(String s, Throwable rootCause){
		super(s, rootCause);
	}
	
	public InputValidatorException(String s){
		super(s);
	}
}
