/*
 * Performs login through an external SSO server using HttpSsoController. login reads sso_status
 * and access_token from the request. When there is no user, the user is anonymous, or a logout is
 * requested, it builds a controller, replaces the ${autourl} placeholder in its URIs with the
 * request URL, and stores those URIs in the HTTP session. It then validates the token, runs the
 * access check (which may redirect to the SSO server), or revokes the token. A logged-in SSO name
 * is matched to a local user without a password. The instance field autocensus_permitted links the
 * private login and autocensus: when an AuthenticationException leaves the local login with it
 * still set, a new local user can be created from SSO user info.
 */
package it.velreria.jwebber.frameworkImpl.security;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.CMSUser;
import it.velreria.jwebber.common.modules.Users_mgr;
import it.velreria.kahuna.lang.XString;
import it.velreria.mvc.businesslogic.StandardSecurityManager;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.DMSsoClientSettings;
import it.velreria.portal.Parameters;
import it.velreria.sso.client.AuthStatus;
import it.velreria.sso.client.HttpSsoController;
import it.velreria.sso.common.SsoException;
import it.velreria.sso.common.UserInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DMSsoSecurityManager extends StandardSecurityManager{

	/**
	 * Keys under which SSO data is attached to the user through addCustomInfo after a successful
	 * login.
	 */
	public final static  String KEY_SSO_USER_INFO = "sso.userInfo";
	public final static  String KEY_SSO_TOKEN_INFO = "sso.tokenInfo";
	public static final  String KEY_SSO_ACCESS_TOKEN = "sso.accessToken";
	public static final  String KEY_SSO_REFRESH_TOKEN = "sso.refreshToken";

	/** Name of query parameter containing SSO authentication status
	 *  (ERROR, LOGOUT) */
	public final static String PARAMETER_SSO_STATUS = "sso_status";

	/** Name of query parameter containing SSO authentication access token */
	public final static String PARAMETER_ACCESS_TOKEN = "access_token";

	/** Name of query parameter containing the request organization
	 *  (where the business is prerformed) */
	public final static String PARAMETER_ORGANIZATION = "organization";

	private Parameters parameters = Parameters.getInstance();
	/**
	 * Placeholder name, matched in URIs as the literal text ${autourl}.
	 */
	private final String AUTOURL = "autourl";

	/** Used only if is '${autourl}' contained in dynamic url */
	public final static String SSO_REDIRECT_URL = "sso.redirect.url";
	public final static String SSO_LOGOUT_URL = "sso.logout.url";
	public final static String SSO_ERROR_URL = "sso.error.url";

	/** During login phases, it indicate if autocensus are still permitted */
	private boolean autocensus_permitted;


	/**
	 * Normalize server URL path.
	 *
	 * Sostituisce il segnaposto '${autourl}' nelle URL di redirect, logout
	 * ed errore del controller con l'URL della richiesta corrente.
	 *
	 * @param controller SSO HTTP client controller
	 * @param servlet current servlet
	 */
	private void normalizeServerUrl(HttpSsoController controller, StringBuffer servlet) {
		if (log.isDebugEnabled()) {
			log.debug("Normalize SSO redirect URL");
		}

		// With no request URL the controller URIs stay as configured.
		if (servlet == null) {
			return;
		}

		String autourl = Matcher.quoteReplacement(servlet.toString());

		Matcher matcher = Pattern.compile("(\\$\\{" + AUTOURL + "\\})").matcher(controller.getUsedRedirectURI());

		boolean found = matcher.find();
		if (found) {
			controller.changeRedirectURI(matcher.replaceAll(autourl));
		}

		matcher = Pattern.compile("(\\$\\{" + AUTOURL + "\\})").matcher(controller.getUsedLogoutURI());
		found = matcher.find();
		if (found) {
			controller.changeLogoutURI(matcher.replaceAll(autourl));
		}

		matcher = Pattern.compile("(\\$\\{" + AUTOURL + "\\})").matcher(controller.getUsedErrorURI());
		found = matcher.find();
		if (found) {
			controller.changeErrorURI(matcher.replaceAll(autourl));
		}
	}


	/**
	 * Archive SSO server redirect url to session.
	 *
	 * @param session
	 * @param controller
	 */
	public void archiveSsoRedirectUrl(HttpSession session, HttpSsoController controller) {
		// The caller passes getSession(false), so no HTTP session may exist yet; then nothing is
		// stored.
		if (session == null) {
			log.warn("Session is null, do not archive SSO redirect url");
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Archive SSO redirect url to session");
		}
		session.setAttribute(SSO_REDIRECT_URL, controller.getUsedRedirectURI());
		session.setAttribute(SSO_LOGOUT_URL, controller.getUsedLogoutURI());
		session.setAttribute(SSO_ERROR_URL, controller.getUsedErrorURI());
	}


	@Override
	public boolean login(
			HttpServletRequest request,
			HttpServletResponse response,
			Hashtable<String, Object> fod,
			Session session)
	throws AuthenticationException {
		// The session language is always reset to language.default, "en" when unset, before any
		// other step.
		String language = parameters.get("language.default", "en");
		session.setAttribute(CMSConstants.LANGUAGE, language);


		Utente utente = (Utente) session.getUser();

		//Posso entrare dal logout
		boolean logout = false;

		//Posso entrare con un token come credenziale
		String token = null;

		// ERROR aborts at once, LOGOUT sets the logout flag, other values are ignored;
		// access_token is read only when sso_status is blank.
		String sso_status = request.getParameter(PARAMETER_SSO_STATUS);
		if (XString.isNotBlankNullTrim(sso_status)) {

			if (log.isDebugEnabled()) {
				log.debug("Call with parameter sso = '" + sso_status + "'");
			}

			if ("ERROR".equalsIgnoreCase(sso_status)) {
				log.warn("SSO/Authentication error request income; throw exception");
				throw new AuthenticationException("Exception in in SSO authentication (redirect)");
			}
			else if ("LOGOUT".equalsIgnoreCase(sso_status)) {
				log.info("SSO/Authentication logout request income; invalidate user");
				logout = true;
			}
		}
		else {
			//Proviamo la autenticazione con un token
			token = request.getParameter(PARAMETER_ACCESS_TOKEN);
			// A token forces the anonymous user, so a token request always reaches the SSO block
			// even if someone was logged in.
			if (XString.isNotBlankNullTrim(token)) {
				utente = Utente.getUtenteAnonimo();
				session.setUser(utente);
			}
		}

		//SSO activation
		if (utente == null || utente.isAnonimo() || logout) {
			try {
				HttpSsoController controller = new HttpSsoController(DMSsoClientSettings.getInstance().getSettings());
				normalizeServerUrl(controller, request.getRequestURL());
				archiveSsoRedirectUrl(request.getSession(false), controller);

				String organization = (String)fod.get(PARAMETER_ORGANIZATION);
				if (XString.isNotBlankNullTrim(organization)) {
					if (log.isDebugEnabled()) {
						log.debug("Found '" + PARAMETER_ORGANIZATION + "' parameter in request call");
					}
					controller.presetOrganization(organization);
				}

				if (!logout) {
					if (XString.isNotBlankNullTrim(token)) {

						AuthStatus status = controller.validateAccessToken(request, response);
						// The token's organization must equal the configured default organization,
						// ignoring case; a null organization is refused.
						if (status.getOrganization() == null || !status.getOrganization().equalsIgnoreCase(controller.getConfig().getDefaultOrganization())) {
							throw new AuthenticationException("Token organization do not match with required [" + status.getOrganization() + " vs " + controller.getConfig().getDefaultOrganization() + "]");
						}
					}
					else {
						controller.accessCheck(request, response);
					}
				}
				else {
					// Logout revokes the token and resets the session to the anonymous user; the
					// redirect and login checks below still run.
					controller.revokeToken(request, response);
					session.cleanAll();
					session.setUser(Utente.getUtenteAnonimo());
				}

				// Redirected to SSO server?
				if (controller.isRedirected()) {
					// Keep session and user altered
					return true;
				}

				// Is user login OK?
				if (!controller.isLogged()) {
					if (log.isDebugEnabled()) {
						log.debug("Not logged!");
					}
					return false;
				}

				// OK, user logged
				AuthStatus authStatus = controller.getAuthStatus();
				if (log.isDebugEnabled()) {
					log.debug("User '" + authStatus.getToken().getName() + "' logged");
				}

				Connection connection = null;
				try {
					connection = DatabaseManager.getInstance().getConnection();
					connection.setAutoCommit(false);

					// Autocensus is allowed at first; the local login clears it when it rejects
					// the user, and a null user becomes the anonymous object renamed to the SSO
					// name.
					this.autocensus_permitted = true;
					if (utente == null) {
						utente = Utente.getUtenteAnonimo();
					}
					utente.setUserName(authStatus.getToken().getName());
					login(connection, fod, utente);

				} catch (AuthenticationException e) {
					// An existing user without rights is rethrown; otherwise autocensus is tried,
					// and its refusal rethrows the original exception.
					if (e.userExist()){
						//user exist, but no enough right to login, rethrow
						throw e;
					}
					if (!autocensus(connection, fod, utente, controller)){
						// no autocensus
						throw e;
					}

				} finally {
					DatabaseManager.closeConnection(connection);
				}

				//Arricchiamo con le informazioni aggiuntive
				try {
					// User info is optional: an SsoException while fetching it is only logged.
					UserInfo userInfo = controller.acquireUserInfo();
					if (userInfo != null) {
						utente.addCustomInfo(KEY_SSO_USER_INFO, userInfo);
					}
				} catch (SsoException e) {
					log.warn("SSO remote user info not found:" + e);
				}
				utente.addCustomInfo(KEY_SSO_TOKEN_INFO, authStatus.getTokenInfo());
				utente.addCustomInfo(KEY_SSO_ACCESS_TOKEN, authStatus.getToken().getValue());
				utente.addCustomInfo(KEY_SSO_REFRESH_TOKEN, "?");

			} catch (SsoException e) {
				// SSO and unexpected errors reset the session to anonymous; an
				// AuthenticationException is wrapped without touching the session.
				session.cleanAll();
				session.setUser(Utente.getUtenteAnonimo());
				throw new AuthenticationException("Error in SSO authentication", e);
			} catch (AuthenticationException e) {
				throw new AuthenticationException("Error authentication", e);
			} catch (Exception e) {
				session.cleanAll();
				session.setUser(Utente.getUtenteAnonimo());
				throw new AuthenticationException("Unhandled exception in in SSO authentication", e);
			}

			// The resulting user replaces the session content; if it is still anonymous, LOGIN_KO
			// is thrown.
			session.cleanAll();
			session.setUser(utente);
			if (utente.isAnonimo()) {
				throw new AuthenticationException(CMSConstants.LOGIN_KO);
			}
		}

		return false;
	}

	/**
	 * Check authentication.
	 *
	 * @param connection
	 * @param fod
	 * @param utente
	 * @throws SQLException
	 * @throws AuthenticationException
	 */
	private void login(Connection connection, Hashtable<String, Object> fod, Utente utente) throws SQLException, AuthenticationException {
		// Both rejections clear autocensus_permitted, so autocensus can go ahead only when
		// loginWithoutPassword or hasPolicy itself throws an AuthenticationException.
		if (!utente.loginWithoutPassword(connection)) {
			this.autocensus_permitted = false;
			utente = Utente.getUtenteAnonimo();
			throw new AuthenticationException(CMSConstants.LOGIN_KO);
		}
		if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)) {
			this.autocensus_permitted = false;
			log.warn("User do not have granted " + CMSConstants.POLICY_ADMIN_AREA_ACCESS);
			utente = Utente.getUtenteAnonimo();
			fod.put("MsgErroreCMS", CMSConstants.NON_AREA_ADMIN_USER);
			throw new AuthenticationException(CMSConstants.NON_AREA_ADMIN_USER);
		}
	}

	/**
	 * Autocensus handler (if no previous census).
	 * @param connection
	 * @param fod
	 * @param utente
	 * @param controller
	 * @return true if the user was created and logged in
	 * @throws SsoException
	 * @throws SQLException
	 * @throws AuthenticationException
	 */
	private boolean autocensus(Connection connection, Hashtable<String, Object> fod, Utente utente, HttpSsoController controller) throws SsoException, SQLException, AuthenticationException {
		// Gates, in order: the permitted flag, autocensus.login true (default false), a non-blank
		// autocensus.profile, and available SSO user info.
		if (!this.autocensus_permitted){
			return false;
		}
		if (!this.parameters.getBoolean("autocensus.login", false)){
			return false;

		}
		String default_profile = this.parameters.get("autocensus.profile");
		if (XString.isBlankNull(default_profile)) {
			return false;
		}
		log.info("Autocensus for username '" + utente.getUserName() + "' with profile '" + default_profile + "'");

		// ok autocensus
		UserInfo userInfo = controller.acquireUserInfo();
		if (userInfo == null) {
			return false;
		}
		CMSUser user = new CMSUser(0, userInfo.getGivenName(), userInfo.getFamilyName(), userInfo.getUsername(), "???", default_profile, userInfo.getEmail(), "A", true);
		try {
			// An insert failure is logged and rolled back, yet the login below still runs; if the
			// user then cannot be found, its exception leaves this method instead of returning
			// true.
			Users_mgr.fn_CreateUser(connection, user, this.log);
			connection.commit();
		} catch (Exception e) {
			this.log.error("Error insert new user in database (autocensus)", e);
			connection.rollback();
		}
		login(connection, fod, utente);
		return true;

	}
}
