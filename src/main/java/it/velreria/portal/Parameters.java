/*
 * Holds the web application's settings as one shared Properties object. getInstance creates it
 * lazily, and initialize must then be called with the servlet config and the loaded properties.
 * initialize replaces the property set, records the webapp's real root path and builds the
 * ContextBean of derived values. Until initialize runs, getChannelInfo and
 * getWebAppRootDirRealPath return null.
 */
package it.velreria.portal;

import it.velreria.kahuna.io.File;
import it.velreria.kahuna.services.PortalSettings;
import it.velreria.kahuna.util.Properties;

import java.util.Locale;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

/**
 * The <code>Parameters</code> class si occupa di gestire il set dei
 * parametri della webapplication.
 * 
 * 
 */
public class Parameters extends Properties implements PortalSettings {

	/**
	 * Parameters for all contexts
	 */
	public class ContextBean {

		String domainName;								
		String contextName;
		String portHTTP;
		String portHTTPS;
		String applicationName;
		String applicationTitle;
		String redirectTime;
		String defaultLanguage;
				
		Locale defaultLocale;
		
		private ContextBean(Parameters parameters) {
			
			domainName        		= parameters.get("application.domain");
			// Prefixes are added only when the key is present, so the values can be joined
			// directly into URLs. application.context.name portal gives /portal,
			// application.https.port 8443 gives :8443, and a missing key gives an empty string.
			contextName 			= (parameters.get("application.context.name") != null) ? "/" + parameters.get("application.context.name") : "" ;
			portHTTP				= (parameters.get("application.http.port") != null) ? ":" + parameters.get("application.http.port") : "";
			portHTTPS				= (parameters.get("application.https.port") != null) ? ":" + parameters.get("application.https.port") : "";
			applicationName 		= parameters.get("application.name");
			applicationTitle 		= parameters.get("application.title", "I have no name?");
			redirectTime    		= parameters.get("redirect.time", "0");
			defaultLanguage 		= parameters.get(Parameters.LANGUAGE_DEFAULT, "it");
			
			// The country is the upper-cased language, so it gives it_IT.
			defaultLocale			= new Locale(defaultLanguage, defaultLanguage.toUpperCase());
			
			
		}

		public String getDomainName() {
			return domainName;
		}

		public String getContextName() {
			return contextName;
		}

		public String getPortHTTP() {
			return portHTTP;
		}

		public String getPortHTTPS() {
			return portHTTPS;
		}

		public String getApplicationName() {
			return applicationName;
		}

		public String getDefaultLanguage() {
			return defaultLanguage;
		}

		public Locale getDefaultLocale() {
			return defaultLocale;
		}



		public String getRedirectTime() {
			return redirectTime;
		}

		public String getApplicationTitle() {
			return applicationTitle;
		}
		
		
		
	}
	
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * The singleton instance
	 */
	private static Parameters instance;		
	private ContextBean channelInfo;
	
	public static String LOG4J 				 = "log4j.xml";	
	public static String LANGUAGE_DEFAULT    = "language.default";
	public static String DATE_FORMAT         = "standard.date.format";
    public static String DATETIME_FORMAT 	 = "standard.datetime.format";
    /**
     * Page mode codes 0 to 3 for list, new, edit and delete.
     */
    public static int PAGE_LIST     		 = 0;
    public static int PAGE_NEW      		 = 1;
    public static int PAGE_EDIT     		 = 2;
    public static int PAGE_DELETE   		 = 3;
    public static String ID_PROFILO_ADMIN	 = "admin.policy.id";
    
	/**
	 * Actual path of the webapp install dir.
	 */
	private String webAppRootDirRealPath;
	
	/**
	 * Constructor.
	 */
	private Parameters() {
		
		synchronized (Parameters.class) {
			// Registers itself only if no instance exists yet. getInstance takes the same lock, so
			// concurrent first calls still end with one shared instance.
			if (instance == null) {
				instance = this;
			}
		}
		
	}

	/**
	 * Single factory method for
	 * singleton implementation.
	 * @return instance of <code>Parameters</code>
	 */
	public static Parameters getInstance() {

		/* defensive programming for singleton pattern */
		synchronized (Parameters.class) {
			if (instance == null) {
				new Parameters();
			}
		}
		
		return instance;
		
	}
	
	
	/**
	 * Must run before getChannelInfo is used. ContextBean reads the properties just installed, so
	 * it is built last.
	 */
	public synchronized void initialize(ServletConfig config, Properties prop) throws Exception {
		
		super.changeProperties(prop);
		
		webAppRootDirRealPath = config.getServletContext().getRealPath("/");
		// Drops one trailing separator, so /opt/webapp/ becomes /opt/webapp and callers can append
		// their own.
		if (webAppRootDirRealPath.endsWith(File.separator))
			webAppRootDirRealPath = webAppRootDirRealPath.substring(0, webAppRootDirRealPath.length()-1);
		
		log.info("Webapp root (real) path is '" + webAppRootDirRealPath + "'");
		channelInfo = new ContextBean(this);
	}	
	
	public String getWebAppRootDirRealPath() {
		return webAppRootDirRealPath;
	}
	
	
	
	public ContextBean getChannelInfo() {
		return channelInfo;
	}	
	

}
