/*
 * AppException for denied authorization, with message and optional root cause.
 */
package it.velreria.mvc.exceptions;

public class AuthorizationException extends AppException{
	public AuthorizationException(String s){
		super(s);
	}
	
	public AuthorizationException(String s, Throwable e){
		super(s, e);
	}
}
