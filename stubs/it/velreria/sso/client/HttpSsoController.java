/*
 * Plain stand-in for the maker's sign-in (SSO) client library it.velreria.sso (not served by any
 * registry): it rebuilds no SSO server and makes no network call; the sso.* settings give all.
 */
package it.velreria.sso.client;

import it.velreria.kahuna.services.PortalSettings;
import it.velreria.sso.common.SsoException;
import it.velreria.sso.common.UserInfo;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-in client of one request. It keeps no state between requests and reads only these
 * settings:
 * <ul>
 * <li>sso.login.url: where accessCheck redirects the browser, adding the parameter
 * redirect_uri (the redirect URI); no default.</li>
 * <li>sso.redirect.uri: where the server comes back with access_token; default ${autourl}.</li>
 * <li>sso.logout.uri: where the server comes back after a logout; default
 * ${autourl}?sso_status=LOGOUT.</li>
 * <li>sso.error.uri: where the server comes back after an error; default
 * ${autourl}?sso_status=ERROR.</li>
 * <li>sso.organization: the default organization; no default.</li>
 * <li>sso.token.&lt;token&gt;=username,givenName,familyName,email[,organization]: an access token
 * and its user; an empty field is null; a token without organization takes the controller's
 * (presetOrganization, else sso.organization).</li>
 * </ul>
 */
public class HttpSsoController {

	/** Name of the request parameter with the access token. */
	private static final String PARAMETER_ACCESS_TOKEN = "access_token";

	/** The configuration of the controller. */
	public static class Config {

		private String defaultOrganization;

		Config(String defaultOrganization) {
			this.defaultOrganization = defaultOrganization;
		}

		/** sso.organization, or the organization given to presetOrganization. */
		public String getDefaultOrganization() {
			return defaultOrganization;
		}
	}

	private final PortalSettings settings;
	private final Config config;
	private String redirectURI;
	private String logoutURI;
	private String errorURI;
	private boolean redirected;
	private AuthStatus authStatus;
	private UserInfo userInfo;

	public HttpSsoController(PortalSettings settings) {
		this.settings = settings;
		this.config = new Config(settings.get("sso.organization"));
		this.redirectURI = settings.get("sso.redirect.uri", "${autourl}");
		this.logoutURI = settings.get("sso.logout.uri", "${autourl}?sso_status=LOGOUT");
		this.errorURI = settings.get("sso.error.uri", "${autourl}?sso_status=ERROR");
	}

	public Config getConfig() {
		return config;
	}

	public String getUsedRedirectURI() {
		return redirectURI;
	}

	public String getUsedLogoutURI() {
		return logoutURI;
	}

	public String getUsedErrorURI() {
		return errorURI;
	}

	public void changeRedirectURI(String uri) {
		this.redirectURI = uri;
	}

	public void changeLogoutURI(String uri) {
		this.logoutURI = uri;
	}

	public void changeErrorURI(String uri) {
		this.errorURI = uri;
	}

	/** The organization of this request, in place of sso.organization. */
	public void presetOrganization(String organization) {
		config.defaultOrganization = organization;
	}

	/**
	 * Logs in the user that the setting sso.token.&lt;access_token&gt; names.
	 * @throws SsoException when the request has no access_token or no setting names it
	 */
	public AuthStatus validateAccessToken(HttpServletRequest request, HttpServletResponse response) throws SsoException {
		String token = request.getParameter(PARAMETER_ACCESS_TOKEN);
		if (token == null || token.trim().isEmpty()) {
			throw new SsoException("No " + PARAMETER_ACCESS_TOKEN + " in the request");
		}
		String entry = settings.get("sso.token." + token);
		if (entry == null) {
			throw new SsoException("Access token not known");
		}
		String[] fields = entry.split(",", -1);
		String username = field(fields, 0);
		if (username == null) {
			throw new SsoException("Access token names no user");
		}
		String organization = field(fields, 4);
		if (organization == null) {
			organization = config.getDefaultOrganization();
		}
		userInfo = new UserInfo(username, field(fields, 1), field(fields, 2), field(fields, 3));
		authStatus = new AuthStatus(new AuthStatus.Token(username, token), organization);
		return authStatus;
	}

	private static String field(String[] fields, int index) {
		if (index >= fields.length) {
			return null;
		}
		String value = fields[index].trim();
		return value.isEmpty() ? null : value;
	}

	/**
	 * Nobody is logged before validateAccessToken: redirects the browser to sso.login.url with
	 * the redirect URI.
	 * @throws SsoException when sso.login.url is not set
	 */
	public void accessCheck(HttpServletRequest request, HttpServletResponse response) throws SsoException, IOException {
		String loginUrl = settings.get("sso.login.url");
		if (loginUrl == null || loginUrl.trim().isEmpty()) {
			throw new SsoException("sso.login.url is not set");
		}
		loginUrl = loginUrl.trim();
		response.sendRedirect(loginUrl + (loginUrl.indexOf('?') < 0 ? "?" : "&")
				+ "redirect_uri=" + URLEncoder.encode(redirectURI, "UTF-8"));
		redirected = true;
	}

	/** Logout: there is no server to call; afterwards nobody is logged and nothing is redirected. */
	public void revokeToken(HttpServletRequest request, HttpServletResponse response) {
		authStatus = null;
		userInfo = null;
	}

	/** True once accessCheck has redirected the browser. */
	public boolean isRedirected() {
		return redirected;
	}

	public boolean isLogged() {
		return authStatus != null;
	}

	/** The status of the login, or null when nobody is logged. */
	public AuthStatus getAuthStatus() {
		return authStatus;
	}

	/**
	 * The profile of the logged user, from the token's setting.
	 * @throws SsoException when nobody is logged
	 */
	public UserInfo acquireUserInfo() throws SsoException {
		if (userInfo == null) {
			throw new SsoException("Nobody is logged");
		}
		return userInfo;
	}
}
