/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.util.http;

/**
 * A request parameter that cannot be read or is not valid.
 */
public class RequestParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
