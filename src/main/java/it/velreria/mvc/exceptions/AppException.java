/*
 * Base MVC exception: a ServletException holding a message and optionally its root cause.
 */
package it.velreria.mvc.exceptions;

import javax.servlet.ServletException;

public class AppException extends ServletException {
	
	public AppException(String s){
		super(s);
	}
	
	public AppException(String message, Throwable rootCause) {
	    super(message, rootCause);
	}
}
