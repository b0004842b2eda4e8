/*
 * AppException subtype for security failures, with message and optional root cause.
 */
package it.velreria.mvc.exceptions;

public class AppSecurityException extends AppException {
	public AppSecurityException(String msg){
		super(msg);
	}
	
	public AppSecurityException(String msg, Throwable rootCause){
		super(msg, rootCause);
	}
	
}
