/*
 * Handles login, password change and the authorization hook for the CMS admin area, reading inputs
 * from the fod table under the Login_ and chPwd_ keys. login delegates to myLogin, which checks a
 * Utente against the database, clears the session and stores the user. Afterwards login puts in an
 * anonymous user and error messages when there is no user or the profile id is empty.
 * changePassword checks the current password, that the new one matches its confirmation and its
 * length, then saves it and commits. Failures are reported as fod message keys or as
 * AuthenticationException and ChangePasswordException.
 */
package it.velreria.jwebber.frameworkImpl.security;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.frameworkImpl.AppCostanti;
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

public class CMSAdminImplSecurityManager extends StandardSecurityManager {

	/**
	 * Login outcomes are written at INFO level to the logger named "access".
	 */
	private static Logger accessLogger= Logger.getLogger("access");  ;

	
	/**
	 * Keys looked up in fod, whose values are cast to String.
	 */
	public static String REQUEST_PARAM_USERNAME = "Login_USERNAME" ;
    public static String REQUEST_PARAM_PASSWORD = "Login_PASSWORD" ;
    public static String REQUEST_PARAM_LANGUAGE = "Login_LANGUAGE" ;
    public static String REQUEST_PARAM_OTP      = "Login_OTP" ;
    public static String REQUEST_PARAM_OTP_URL_CHECK_ID = "Login_OTP_URL_CHECK_ID" ;
    public static String REQUEST_PARAM_NEW_PASSWORD      = "chPwd_NEW_PASSWORD" ;
    public static String REQUEST_PARAM_CONFIRM_PASSWORD = "chPwd_CONFIRM_PASSWORD" ;
	
    
    
	@Override
	public boolean checkAuthorization(HttpServletRequest request,
									  HttpServletResponse response,
									  Hashtable<String, Object> fod, Session session)
			throws AuthorizationException {

		boolean authorized=false;
		session.getUser();
		
		return authorized;
	}

    public void myLogin(Hashtable fod, HttpServletRequest request, Session session)
                throws AuthenticationException {
        // The attribute is set to "Y" after the first attempt, so a second call in the same
        // request does nothing.
        if (request.getAttribute("appenaLoggato") == null) {
            String language;            
            // Work happens only with a username plus either a password or an OTP. Otherwise the
            // session is left untouched.
            if (fod.get(REQUEST_PARAM_USERNAME) != null && (fod.get(REQUEST_PARAM_PASSWORD) != null || fod.get(REQUEST_PARAM_OTP) != null)) {
                
            	Connection conn = null;
                try {
                    Utente utente = new Utente();
                    utente.setUserName((String) fod.get(REQUEST_PARAM_USERNAME));
                    utente.setPassword((String) fod.get(REQUEST_PARAM_PASSWORD));
                    language = (String) fod.get(REQUEST_PARAM_LANGUAGE);
                    utente.setLanguage(language);
                    // The language is read back from utente, so the session stores the value
                    // Utente returns rather than the raw parameter.
                    language = utente.getLanguage();
                    session.setAttribute(CMSConstants.LANGUAGE, language);
                    conn = DatabaseManager.getInstance().getConnection();
                    // Only the password path calls utente.login. On a false result or an
                    // AuthenticationException, the user becomes the anonymous one and fod gets
                    // LOGIN_KO.
                    if (fod.get(REQUEST_PARAM_PASSWORD) != null) {
                        try {
                            if (!utente.login(conn)) {
                                utente = Utente.getUtenteAnonimo();
                                fod.put(FwGenericServlet.ERROR_MESSAGE,CMSConstants.LOGIN_KO);
                            } else {
                            	// A valid login without the admin-area policy still stores the
                            	// user, but MsgErroreCMS is set to NON_AREA_ADMIN_USER.
                            	if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)) {
                            		fod.put("MsgErroreCMS",CMSConstants.NON_AREA_ADMIN_USER);
                            	}
							}
                        } catch (AuthenticationException e) {
                            utente = Utente.getUtenteAnonimo();
                            fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO);
                        }
                    } 
                    session.cleanAll();
                    session.setUser(utente);
                    request.setAttribute("appenaLoggato", "Y");
                    if(accessLogger.isInfoEnabled()){
                    	// The servlet is taken from fod under "_fw_servletIstance_fw_". A value of
                    	// another type throws ClassCastException, which the catch below wraps.
                    	accessLogger.info(LogUtils.getMessage(session.getUser(),request, (FwGenericServlet) fod.get("_fw_servletIstance_fw_"), fod));
                    }
                }catch (Exception e) {
                    // Any failure, including getting the connection, surfaces as
                    // AuthenticationException with an empty message and the cause attached.
                    throw new AuthenticationException("", e);
                }finally {
                    // conn is still null here if getConnection failed.
                    DatabaseManager.closeConnection(conn);
                }
            }
        }
    }
    
    public void changePassword(Hashtable fod, HttpServletRequest request, Session session) throws AuthenticationException, ChangePasswordException {
    	ResourceBundle bundle = null;
    	try {
    		Utente utente= (Utente)session.getUser();
    		bundle = Bundle.getInstance().getBundle(utente);
    		// Set before any check, so the target page is recorded even when validation fails.
    		fod.put("ch_password_targetPage", request.getRequestURI()) ;
            // All three fields are required, and any missing one gives msgModifyPwd.
            if (fod.get(REQUEST_PARAM_PASSWORD) == null || fod.get(REQUEST_PARAM_NEW_PASSWORD) == null || fod.get(REQUEST_PARAM_CONFIRM_PASSWORD) == null) {
                    throw new ChangePasswordException(bundle.getString("msgModifyPwd"));
            } else {
                    // A wrong current password and a confirmation that differs from the new
                    // password both give the same msgInsertingPwdError.
                    if (!(utente.verificaPassword((String) fod.get(REQUEST_PARAM_PASSWORD))) || !(((String) fod.get(REQUEST_PARAM_NEW_PASSWORD)).equals(fod.get(REQUEST_PARAM_CONFIRM_PASSWORD)))) {
                            throw new ChangePasswordException(bundle.getString("msgInsertingPwdError"));
                    } else {
                    	// For example, a 7-character password is rejected here while an
                    	// 8-character one passes.
                    	if (!CMSAdminImplSecurityManager.checkLunghezzaPassword((String) fod.get(REQUEST_PARAM_NEW_PASSWORD))) {
                    	    throw new ChangePasswordException(bundle.getString("msgLengthPwdError"));
						}else{
	                            utente.setPassword((String) fod.get(REQUEST_PARAM_NEW_PASSWORD));
	                            utente.setStato(AppCostanti.STATO_ATTIVO);
	                            Connection conn= null;
	                            try {
	                            	    conn= DatabaseManager.getInstance().getConnection();
	                                    utente.updatePasswd(conn,true);
	                                    // Commits explicitly after updatePasswd. Any exception
	                                    // from either becomes AuthenticationException with
	                                    // msgChangePwdError.
	                                    conn.commit();

	                            } catch (Exception sqlEx) {
	                                    throw new AuthenticationException(bundle.getString("msgChangePwdError"), sqlEx);
	                            }finally{
	                            	DatabaseManager.closeConnection(conn);
	                            }
                        }
                    }
            }
		}catch (ChangePasswordException cpe){
			// Validation errors pass through unchanged instead of being wrapped by the generic
			// catch below.
			throw cpe;
    	}catch (Exception e) {
    		// bundle is still null when the failure came before the user's bundle was obtained, so
    		// the default bundle supplies the message.
    		if (bundle == null) {
    			bundle= Bundle.getInstance().getBundle();
    		}
			throw new AuthenticationException(bundle.getString("msgChangePwdError"), e);
		}
    }
    
    
    
    
	@Override
	public boolean login(HttpServletRequest request, HttpServletResponse response, Hashtable fod, Session session)
			throws AuthenticationException {

		myLogin(fod, request, session); 

		// A null user or an empty profile id leads to the anonymous fallback with both error
		// messages.
		if (session.getUser()==null || session.getUser().getIdProfilo().equals("")) {

			fod.put(FwGenericServlet.ERROR_MESSAGE, CMSConstants.LOGIN_KO);
			Utente utente= Utente.getUtenteAnonimo();
			// Uses the language.default parameter, or "it" when that parameter is not set.
			utente.setLanguage(Parameters.getInstance().get("language.default", "it"));
			session.setUser(utente);
			fod.put("MsgErroreCMS", CMSConstants.NON_AREA_ADMIN_USER);
		}

		return false;
	}
	

    public static String criptaPassword(String passwordInChiaro) throws Exception
    {
    	// The stored key "chiaveCifraturaPassword" is appended to the plain password before
    	// hashing, so the same password hashes differently under another key.
    	return SecurityUtils.criptaPasswordInStringaByHash( passwordInChiaro +KeyStorage.getInstance().getKeyStore().getKey("chiaveCifraturaPassword"));
    }

	public static boolean checkLunghezzaPassword(String password) throws AppException{
		// Length counts UTF-16 chars, and a null password throws NullPointerException.
		if(password.length()<8){
			return false;
			
		}else {
			return true;
		}
	}    
}
