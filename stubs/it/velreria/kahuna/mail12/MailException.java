/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.mail12;

/**
 * A mail that could not be sent.
 */
public class MailException extends Exception {

	private static final long serialVersionUID = 1L;

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}
}
