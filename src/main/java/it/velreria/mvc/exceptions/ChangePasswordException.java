package it.velreria.mvc.exceptions;

/**
 * Eccezione che l'action può lanciare in caso di problemi nel cambiamento di password
 *
 */
public class ChangePasswordException extends AuthenticationException{
	/**
	 * An AuthenticationException, so its flag is always false here.
	 */
	public ChangePasswordException(String s){
		super(s);
	}
	
	public ChangePasswordException(String s, Throwable e){
		super(s, e);
	}
}
