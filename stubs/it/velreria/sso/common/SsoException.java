/*
 * Plain stand-in for the maker's sign-in (SSO) client library it.velreria.sso (not served by any
 * registry): it rebuilds no SSO server and makes no network call; the sso.* settings give all.
 */
package it.velreria.sso.common;

/**
 * The sign-in cannot go on: a token the settings do not name, nobody logged, a missing setting.
 */
public class SsoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SsoException(String message) {
		super(message);
	}
}
