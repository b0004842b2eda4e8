/*
 * Plain stand-in for the maker's sign-in (SSO) client library it.velreria.sso (not served by any
 * registry): it rebuilds no SSO server and makes no network call; the sso.* settings give all.
 */
package it.velreria.sso.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The status of a login: the access token, naming its user, and its organization.
 */
public class AuthStatus {

	/** An access token: the name of its user and the token itself. */
	public static class Token {

		private final String name;
		private final String value;

		Token(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/** The username of the token's user. */
		public String getName() {
			return name;
		}

		/** The access token as it came in the request. */
		public String getValue() {
			return value;
		}
	}

	private final Token token;
	private final String organization;

	AuthStatus(Token token, String organization) {
		this.token = token;
		this.organization = organization;
	}

	public Token getToken() {
		return token;
	}

	/** The organization of the token, or null when neither the token nor the controller has one. */
	public String getOrganization() {
		return organization;
	}

	/** A description of the token: its "name" and "organization". */
	public Map<String, String> getTokenInfo() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("name", token.getName());
		info.put("organization", organization);
		return info;
	}
}
