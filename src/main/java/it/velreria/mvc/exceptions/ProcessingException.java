/*
 * AppException for processing failures, built from a message and optionally a root cause.
 */
package it.velreria.mvc.exceptions;

public class ProcessingException extends AppException{

	public ProcessingException(String message) {
		super(message);
	}

	public ProcessingException(String message, Throwable rootCause) {
		super(message, rootCause);
	}
}
