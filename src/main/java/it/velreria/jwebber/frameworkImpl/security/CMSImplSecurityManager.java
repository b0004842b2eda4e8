/*
 * Implements request authorization, username or token login, and password change for the CMS admin
 * area on top of StandardSecurityManager. checkAuthorization works out the target channel from the
 * fod map: a language switch, an explicit numeric channel_id, or the home channel for the user's
 * language. It writes the resolved id back into fod and the session. It then throws
 * AuthorizationException for an HTTPS-only channel reached over http, a channel the user's profile
 * cannot see, or a servlet path that differs from the channel's link. login runs myLogin, which
 * replaces the session user and marks the request with "appenaLoggato" so a second call in the
 * same request does nothing, then falls back to the anonymous user when no profile resulted.
 */
package it.velreria.jwebber.frameworkImpl.security;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.classes.ChannelType;
import it.velreria.jwebber.common.modules.ChanType_mgr;
import it.velreria.jwebber.common.modules.Channel_mgr;
import it.velreria.kahuna.lang.XString;
import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businesslogic.StandardSecurityManager;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.exceptions.AppException;
import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.exceptions.AuthorizationException;
import it.velreria.mvc.exceptions.ChangePasswordException;
import it.velreria.mvc.session.Session;
import it.velreria.mvc.utils.LogUtils;
import it.velreria.mvc.utils.SecurityUtils;
import it.velreria.portal.Bundle;
import it.velreria.portal.KeyStorage;
import it.velreria.portal.Parameters;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CMSImplSecurityManager extends StandardSecurityManager {
	/**
	 * Separate "access" logger that receives one LogUtils line for each completed login in
	 * myLogin.
	 */
	private static Logger accessLogger = Logger.getLogger("access");

	/**
	 * These constants are the fod keys that the login and change-password forms are read from.
	 */
	public static String REQUEST_PARAM_USERNAME = "Login_USERNAME";
	public static String REQUEST_PARAM_PASSWORD = "Login_PASSWORD";
	public static String REQUEST_PARAM_LANGUAGE = "Login_LANGUAGE";
	public static String REQUEST_PARAM_TOKEN = "Login_TOKEN";
	public static String REQUEST_PARAM_OTP = "Login_OTP";
	public static String REQUEST_PARAM_OTP_URL_CHECK_ID = "Login_OTP_URL_CHECK_ID";
	public static String REQUEST_PARAM_NEW_PASSWORD = "chPwd_NEW_PASSWORD";
	public static String REQUEST_PARAM_CONFIRM_PASSWORD = "chPwd_CONFIRM_PASSWORD";

	@Override
	public boolean checkAuthorization(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthorizationException {
		// Preview only when the fod value is exactly "true"; a missing action becomes "" so the
		// checks below need no null test.
		boolean preview = "true".equals(fod.get("preview"));
		String channel_id = (String) fod.get("channel_id");
		String action = fod.get("action") == null ? "" : (String) fod.get("action");

		// The session is expected to always hold a user here; it is dereferenced without a null
		// check.
		Utente user = (Utente) session.getUser();

		try {
			// A language switch stores the new language and then moves to the BOOK_HOME bookmark
			// channel for the user's profile in that language, overwriting any requested
			// channel_id.
			if ("changeLanguage".equals(action)) {
				user.setLanguage((String) fod.get("changeLanguage"));
				channel_id = String.valueOf(Channel_mgr.fn_GetChannelByBookmark("BOOK_HOME", user.getIdProfilo(), user.getLanguage(), preview).getDBIndex());
				fod.put("channel_id", channel_id);
			}

			// Fallback language is the type of the first entry from fn_GetChannelTypes(true);
			// failures in this block are only logged and processing continues.
			if (user.getLanguage() == null) {
				ChannelType channelRootUsed = (ChannelType) ChanType_mgr.fn_GetChannelTypes(true).get(0);
				user.setLanguage(channelRootUsed.getChaType());
			}
		} catch (Exception e) {
			log.warn("Exception?", e);
		}

		Channel objChannel = null;

		// Abbiamo un channel?
		if (channel_id != null && CMSUtilities.isIntValue(channel_id)) {
			try {
				objChannel = Channel_mgr.fn_GetChannel(Integer.parseInt(channel_id));

				// Il canale è di qualla lingua dell'utente?
				if (!objChannel.getChaType().equals(user.getLanguage())) {
					// allineo la lingua dell'utente al channel
					user.setLanguage(objChannel.getChaType());
				}
			} catch (NumberFormatException e) {
				log.error("Number not valid", e);
			} catch (Exception e) {
				// se non va a buon fine, il channel_id è vecchio o sbagliato...
				// metto il channel_id = 0
				channel_id = "0";
				// Reset to "0" in the local variable, fod and session; if the lookup itself
				// failed, objChannel stays null and all checks below are skipped.
				fod.put("channel_id", "0");
				session.setAttribute("channel_id", "0");
			}
		} else {
			// Se ho il canale di home, memorizzo il suo channel_id

			try {
				// Home channel for the user's current language; it is accepted below only if
				// online in preview or in production.
				objChannel = Channel_mgr.fn_GetHomeChannel(preview, user.getLanguage());
			} catch (Exception e) {
				// se viene qui allora forse è capitato qualcosa al DB...
				// ... o la home di qeul channel type non è online
				// preparo ad affrontare l'exception
				channel_id = "0";
				fod.put("channel_id", "0");
				session.setAttribute("channel_id", "0");
			}

			// The home id is also kept in the session so the home can be found again later;
			// otherwise every copy of channel_id becomes "0".
			if (objChannel != null && (objChannel.isMIsOnlinePreview() || objChannel.isMIsOnlineProduz())) {
				channel_id = String.valueOf(objChannel.getDBIndex());
				fod.put("channel_id",channel_id);

			    //memorizzo il channel_id in modo da ricordarmi la home se succede qualcosa con l'user
			    session.setAttribute("channel_id",channel_id);
			}
			else {
				// se viene qui allora forse è capitato qualcosa al DB...
				// ... o la home di qeul channel type non è online
				// preparo ad affrontare l'exception
				channel_id = "0";
				fod.put("channel_id", "0");
				session.setAttribute("channel_id", "0");
			}
		}

		if (objChannel != null) {
			// The request must come through the servlet named by the channel's relative link: a
			// link "cms/page.jsp?x=1" gives servletChannel "/cms/page.jsp", which must equal
			// getServletPath().
			String servletURL = request.getServletPath();
			String servletChannel = "/";

			int pos = objChannel.getChaLinkRelative().indexOf("?");

			// Facciamo REDIRECT DEL CHANNEL
			int redir = objChannel.getChaLinkRelative().indexOf("&cnl_id_redir=");
			// Redirect: for a link "page.jsp?a=1&cnl_id_redir=42" the text after the marker, "42",
			// becomes channel_id in fod and session, while the local channel_id used by the checks
			// below is unchanged.
			if (redir > 0) {
				redir += "&cnl_id_redir=".length();
				try {
					fod.put("channel_id", objChannel.getChaLinkRelative().substring(redir));
					session.setAttribute("channel_id", objChannel.getChaLinkRelative().substring(redir));
				} catch (Exception e) {
				}
			}
			// Fine REDIRECT

			if (pos > 0) {
				servletChannel += objChannel.getChaLinkRelative().substring(0, pos);
			} else {
				servletChannel += objChannel.getChaLinkRelative();
			}

			String isLogin = (String) fod.get("Login_USERNAME");
			// An HTTPS-only channel requested with scheme "http" is refused before any database
			// check.
			if (objChannel.isHttps() && "http".equals(request.getScheme())) {
				throw new AuthorizationException("Utente non autorizzato");
			}

			try {
				// Visibility and path must both hold; any exception here, including the one thrown
				// inside, ends as the same AuthorizationException.
				if (Channel_mgr.canSeeChannel(channel_id, user.getIdProfilo()) && servletChannel.equals(servletURL)) {
					// OK
				} else {
					// Se arriva qui abbiamo cercato un channel che non appartiene allo stesso utente, quindi evitiamolo
					throw new AuthorizationException("Utente non autorizzato");
				}

			} catch (Exception e) {
				// forse lorsignori del db non sono amichevoli
				throw new AuthorizationException("Utente non autorizzato");
			}

			if (!objChannel.isLink()) {
				try {
					if (Channel_mgr.canSeeChannel(channel_id, user.getIdProfilo())) {
						// OK
					} else {
						// Se arriva qui abbiamo cercato un channel che non appartiene allo stesso utente, quindi evitiamolo
						throw new AuthorizationException("Utente non autorizzato");
					}

				} catch (Exception e) {
					// forse lorsignori del db non sono amichevoli
					throw new AuthorizationException("Utente non autorizzato");
				}
			}
		}

		// Every path that does not throw returns false, so a refusal is signalled only by an
		// exception.
		return false;
	}

	/**
	 * Runs at most once per request: the "appenaLoggato" attribute set after a login makes later
	 * calls skip all work.
	 */
	public void myLogin(Hashtable<String, Object> fod, HttpServletRequest request, Session session) throws AuthenticationException {
		if (request.getAttribute("appenaLoggato") == null) {
			String username = (String) fod.get(REQUEST_PARAM_USERNAME);
			String password = (String) fod.get(REQUEST_PARAM_PASSWORD);
			String otp = (String) fod.get(REQUEST_PARAM_OTP);
			String token = (String) fod.get(REQUEST_PARAM_TOKEN);
			String language = (String) fod.get(REQUEST_PARAM_LANGUAGE);

			// Username branch needs a username plus a password or OTP; the token branch is tried
			// only when this condition fails.
			if (XString.isNotBlankNull(username) && (XString.isNotBlankNull(password) || XString.isNotBlankNull(otp))) {
				log.info("Standard authentication");

				Connection conn = null;
				try {
					Utente utente = new Utente();
					utente.setUserName(username);
					utente.setPassword(password);

					// Language order: the request parameter, then the new Utente's own language,
					// then the language.default parameter with "it" as last resort.
					if (language == null || "".equals(language)) {
						language = utente.getLanguage();
					}

					if (language == null || "".equals(language)) {
						language = Parameters.getInstance().get("language.default", "it");
					}

					utente.setLanguage(language);
					session.setAttribute(CMSConstants.LANGUAGE, language);

					conn = DatabaseManager.getInstance().getConnection();

					// A failed login or an AuthenticationException swaps in the anonymous user
					// with LOGIN_KO_DATI_ERRATI; a valid user lacking POLICY_ADMIN_AREA_ACCESS
					// stays logged in but gets NON_AREA_ADMIN_USER under MsgErroreCMS.
					if (XString.isNotBlankNull(password)) {
						try {
							if (!utente.login(conn)) {
								utente = Utente.getUtenteAnonimo();
								fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO_DATI_ERRATI);
							} else if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)) {
								fod.put("MsgErroreCMS", CMSConstants.NON_AREA_ADMIN_USER);
							}
						} catch (AuthenticationException e) {
							utente = Utente.getUtenteAnonimo();
							fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO_DATI_ERRATI);
						}
					}

					// The session is cleaned and given the resulting user, anonymous on failure,
					// and the request is marked so this method will not run again.
					session.cleanAll();
					session.setUser(utente);
					request.setAttribute("appenaLoggato", "Y");

					// The servlet instance for the access log line is taken from fod under
					// "_fw_servletIstance_fw_".
					accessLogger.info(LogUtils.getMessage(session.getUser(), request, (FwGenericServlet)fod.get("_fw_servletIstance_fw_"), fod));
				} catch (Exception e) {
					// Any other failure, for example getting the connection, becomes an
					// AuthenticationException; the finally block closes the connection in every
					// case.
					throw new AuthenticationException("", e);
				}
				finally {
					DatabaseManager.closeConnection(conn);
				}
			} else if (XString.isNotBlankNull(token)) {
				log.info("Token authentication");

				Connection conn = null;
				try {
					Utente utente = new Utente();

					if (language == null || "".equals(language)) {
						language = utente.getLanguage();
					}

					if (language == null || "".equals(language)) {
						language = Parameters.getInstance().get("language.default", "it");
					}

					utente.setLanguage(language);
					session.setAttribute(CMSConstants.LANGUAGE, language);

					conn = DatabaseManager.getInstance().getConnection();
					try {
						if (!utente.loginWithToken(conn, token)) {
							utente = Utente.getUtenteAnonimo();
							fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO_DATI_ERRATI);
						} else if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)) {
							fod.put("MsgErroreCMS", CMSConstants.NON_AREA_ADMIN_USER);
						}
					} catch (AuthenticationException e) {
						utente = Utente.getUtenteAnonimo();
						fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO_DATI_ERRATI);
					}

					session.cleanAll();
					session.setUser(utente);
					request.setAttribute("appenaLoggato", "Y");

					accessLogger.info(LogUtils.getMessage(session.getUser(), request, (FwGenericServlet) fod.get("_fw_servletIstance_fw_"), fod));
				} catch (Exception e) {
					throw new AuthenticationException("", e);
				}
				finally {
					DatabaseManager.closeConnection(conn);
				}
			}
		}

	}

	/**
	 * Validates the three change-password fields against the session user and saves the new
	 * password through the user's own update method.
	 */
	public void changePassword(Hashtable<String, Object> fod, HttpServletRequest request, Session session) throws AuthenticationException, ChangePasswordException {
		ResourceBundle bundle = null;

		try {
			Utente utente = (Utente) session.getUser();
			bundle = Bundle.getInstance().getBundle(utente);

			// The target page is recorded before validation, so it is present even when a
			// ChangePasswordException follows.
			fod.put("ch_password_targetPage", request.getRequestURI());

			// Checks run in order: any missing field gives msgModifyPwd; a wrong current password
			// or differing confirmation gives msgInsertingPwdError; fewer than 8 characters gives
			// msgLengthPwdError.
			if (fod.get(REQUEST_PARAM_PASSWORD) == null || fod.get(REQUEST_PARAM_NEW_PASSWORD) == null || fod.get(REQUEST_PARAM_CONFIRM_PASSWORD) == null) {
				throw new ChangePasswordException(bundle.getString("msgModifyPwd"));
			} else if (!utente.verificaPassword((String) fod.get(REQUEST_PARAM_PASSWORD)) || !((String) fod.get(REQUEST_PARAM_NEW_PASSWORD)).equals(fod.get(REQUEST_PARAM_CONFIRM_PASSWORD))) {
				throw new ChangePasswordException(bundle.getString("msgInsertingPwdError"));
			} else if (!checkLunghezzaPassword((String) fod.get(REQUEST_PARAM_NEW_PASSWORD))) {
				throw new ChangePasswordException(bundle.getString("msgLengthPwdError"));
			} else {
				// OK
				utente.setPassword((String) fod.get(REQUEST_PARAM_NEW_PASSWORD));
				// A successful change also sets the user's status to "A" before the update is
				// written and committed.
				utente.setStato("A");

				Connection conn = null;
				try {
					conn = DatabaseManager.getInstance().getConnection();

					utente.updatePasswd(conn, true);

					conn.commit();
				} catch (Exception sqlEx) {
					throw new AuthenticationException(bundle.getString("msgChangePwdError"), sqlEx);
				} finally {
					DatabaseManager.closeConnection(conn);
				}
			}
		} catch (ChangePasswordException cpe) {
			// Validation errors pass through unchanged; every other failure, including the
			// AuthenticationException from the save, becomes an AuthenticationException with
			// msgChangePwdError.
			throw cpe;
		} catch (Exception e) {
			if (bundle == null) {
				// If the user's bundle was never loaded, the default bundle supplies the message.
				bundle = Bundle.getInstance().getBundle();
			}
			throw new AuthenticationException(bundle.getString("msgChangePwdError"), e);
		}
	}

	@Override
	public boolean login(HttpServletRequest request, HttpServletResponse response, Hashtable<String, Object> fod, Session session) throws AuthenticationException {
		// LOGIN
		myLogin(fod, request, session);

		// A missing user or empty profile id after myLogin gives the anonymous user with the
		// default language, plus both the LOGIN_KO and NON_AREA_ADMIN_USER messages.
		if (session.getUser() == null || session.getUser().getIdProfilo().equals("")) {
			fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO);
			Utente utente = Utente.getUtenteAnonimo();
			utente.setLanguage(Parameters.getInstance().get("language.default", "it"));
			session.setUser(utente);
			fod.put("MsgErroreCMS", CMSConstants.NON_AREA_ADMIN_USER);
		}

		// Always false; a login failure shows only through fod messages or an
		// AuthenticationException from myLogin.
		return false;
	}

	public static String criptaPassword(String passwordInChiaro) throws Exception{
		// Hashes the plaintext with the keystore entry "chiaveCifraturaPassword" appended after
		// it.
		return SecurityUtils.criptaPasswordInStringaByHash(passwordInChiaro+KeyStorage.getInstance().getKeyStore().getKey("chiaveCifraturaPassword"));
	}

	public static boolean checkLunghezzaPassword(String password) throws AppException {
		// Minimum length 8: "abc12345" passes, "abc1234" fails; callers must not pass null.
		if (password.length()<8){
			return false;
		}
		return true;
	}
}
