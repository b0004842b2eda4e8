/*
 * AppException signalling a missing session, with message and optional root cause.
 */
package it.velreria.mvc.exceptions;

public class NoSessionException extends AppException{
	public NoSessionException(String s){
		super(s);
	}
	
	public NoSessionException(String s, Throwable e){
		super(s, e);
	}
}
