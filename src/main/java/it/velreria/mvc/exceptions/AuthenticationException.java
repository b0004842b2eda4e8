/*
 * AppException for failed authentication, optionally flagging that the user does not exist.
 */
package it.velreria.mvc.exceptions;

public class AuthenticationException extends AppException{
	/**
	 * Stays false unless the constructor taking a boolean sets it.
	 */
	private boolean not_exist;
	public AuthenticationException(String s){
		super(s);
	}
	
	public AuthenticationException(String s, boolean not_exist){
		super(s);
		this.not_exist = not_exist;
	}
	
	public AuthenticationException(String s, Throwable e){
		super(s, e);
	}
	
	public boolean userNotExist(){
		return this.not_exist;
	}
	
	public boolean userExist(){
		return !this.not_exist;
	}
	
}
