/*
 * AppException signalling an empty session, with message and optional root cause.
 */
package it.velreria.mvc.exceptions;

public class SessionEmptyException extends AppException{
	public SessionEmptyException(String s){
		super(s);
	}

	public SessionEmptyException(String s, Throwable e){
		super(s, e);
	}
}
