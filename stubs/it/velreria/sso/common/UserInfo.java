/*
 * Plain stand-in for the maker's sign-in (SSO) client library it.velreria.sso (not served by any
 * registry): it rebuilds no SSO server and makes no network call; the sso.* settings give all.
 */
package it.velreria.sso.common;

import java.io.Serializable;

/**
 * The profile of the logged user, as the token's setting gives it (a missing field is null).
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;
	private final String givenName;
	private final String familyName;
	private final String email;

	public UserInfo(String username, String givenName, String familyName, String email) {
		this.username = username;
		this.givenName = givenName;
		this.familyName = familyName;
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getEmail() {
		return email;
	}
}
