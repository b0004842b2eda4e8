/*
 * Servlet base class that sets up the whole web application once per loaded WebApp class, the
 * first time any subclass instance is initialised, and tears it down when that same instance is
 * destroyed. Init finds a conf folder on the class path, configures log4j, loads the property file
 * into the Parameters singleton, and then starts the other singletons in order: database managers,
 * key store, log analyzer, cluster info, mail, S4 engine and timer tasks. Most later steps read
 * their settings from Parameters, so it must be initialised first. A static flag shared by all
 * subclasses, plus a per-instance owner flag, decide which servlet does the setup and the matching
 * shutdown.
 */
package it.velreria.mvc;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.kahuna.io.File;
import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.services.PostOffice;
import it.velreria.kahuna.services.PostmanPat;
import it.velreria.kahuna.util.Properties;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.portal.ApplicationClusterInfo;
import it.velreria.portal.KeyStorage;
import it.velreria.portal.LogAnalyzerProperties;
import it.velreria.portal.Parameters;
import it.velreria.portal.Version;
import it.velreria.s4fs.S4Config;
import it.velreria.s4fs.S4Engine;
import it.velreria.s4fs.S4Exception;
import it.velreria.task.TaskManager;

import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public abstract class WebApp extends HttpServlet {

	protected Logger log = Logger.getLogger(WebApp.class);

	/**
	 * The application is set up by the first servlet that starts, and stopped by the same one.
	 */
	private static boolean started;
	/**
	 * True only on the instance that performed setup in init; destroy uses it so that only that
	 * instance runs the shutdown.
	 */
	private boolean starter;

	/**
	 * Calling super.init first stores the config in HttpServlet before any setup step runs.
	 */
	public void init(final ServletConfig config) throws ServletException {

		super.init(config);

		// Locking on the class object means that when two servlets start at once, only one sees
		// started as false. The other returns at once with starter still false, so it neither sets
		// up nor tears down anything.
		synchronized (WebApp.class) {
			if (started) return;
			// Both flags are set before setup runs, so a servlet that starts while setup is still
			// in progress returns immediately instead of waiting for it.
			started = starter = true;
		}

		try {
			String confMessage = null;

			// The class-path resource "conf" is tried first, and "WEB-INF/conf" only when that
			// lookup returns null.
			URL conf = this.getClass().getClassLoader().getResource("conf");

			if (conf == null) {

				conf = this.getClass().getClassLoader().getResource("WEB-INF/conf");
			}

			// Log4j is not configured yet, so the messages go to standard output. The return skips
			// all setup without throwing, and the finally block still logs its closing line.
			if (conf == null) {

				confMessage = "Resources not found!";

				System.out.println("GRAVE: Unable to complete the initialization of the WebApp: " + confMessage);

				System.out.println("Not found folder 'conf' or 'WEB-INF/conf'");

				return;
			}


			confMessage = "Resources found in path '" + conf.getFile() + "'";

			// The resource path plus a trailing slash becomes the base for every configured file
			// name. For example, a conf folder at /app/WEB-INF/conf with logPropertyFile set to
			// log4j.xml gives /app/WEB-INF/conf/log4j.xml.
			String configroot = XString.convertFromUnicode(conf.getFile()) + "/";

			String log4jPropsFileName = configroot + config.getServletContext().getInitParameter("logPropertyFile");

			// Logging is configured before the first log call, so every message after this line
			// uses that configuration.
			DOMConfigurator.configure(log4jPropsFileName );

			log.info("Web application initialization (super)\n-[START]-------------------------------------------------------------------------------");
			log.info(confMessage);


			// Load configuration property file
			String configPropertyFile = config.getServletContext().getInitParameter("constantsFile");
			// A non-blank constantsFile wins and logs a warning, and configPropertyFile is read
			// only when constantsFile is blank.
			if (XString.isBlankNullTrim(configPropertyFile)) configPropertyFile = config.getServletContext().getInitParameter("configPropertyFile");
			else
				log.warn("Found deprecated <param-name>constantsFile</param-name>, change with <param-name>configPropertyFile</param-name>");

			// When neither parameter has a value, the thrown exception reaches the outer catch and
			// is wrapped in a ServletException.
			if (XString.isBlankNullTrim(configPropertyFile)) {
				log.error("Not found <param-name>configPropertyFile</param-name> with valid <param-value>");
				throw new NullPointerException();
			}

			log.info("Loading configuration file '" + configPropertyFile + "'");
			Properties constants = new Properties();
			constants.load(configroot + configPropertyFile);

			log.info("File loading conpleted.");

			// The resolved log4j path is stored in the constants before they reach Parameters, so
			// it can later be read through Parameters.
			constants.put("log4j.xml", log4jPropsFileName);

			log.info("Parameters class initialization");
			Parameters parameters = Parameters.getInstance();
			parameters.initialize(config, constants);
			log.info("Parameters class initialization, completed");


			// ##################################### CONNECTION  #####################################
			log.info("Connections manager initialization");

			DatabaseManager dbmanager = DatabaseManager.getInstance();

			// The managers are set up from the loaded Parameters, and then the default connection
			// manager is made the global default used by ConnectionManager.
			DatabaseManager.getInstance().inizialize(parameters);

			log.info("Default ConnectionManager setup ");

			ConnectionManager.setDefault(dbmanager.getDefaultConnectionManager());

			log.info("Connections manager initialization, completed");

			// ##################################### KEYSTORE   #####################################
			try {

				String keyStore = config.getServletContext().getInitParameter("keyStore");
				if (XString.isNotBlankNullTrim(keyStore)) {
					log.info("KeyStore <" + keyStore + "> initialitation ");
					KeyStorage.getInstance().inizialize(keyStore);
				} else  log.info("KeyStore non initialized, not found web.xml <param-name>keystore</param-name> with valid <param-value>");

			} catch (Exception e) {
				log.error("KeyStore non initialized, exception found: " + e);
			}

			// ##################################### ANALYZER   #####################################
			// Inizializza il log delle richieste
			// Se manca il parametro non segnala errore
			// Se presente, ma sbagliato lo segnala con log.error ma non dà errore di avvio
			try {

				String logAnalyzerFile = config.getServletContext().getInitParameter("logAnalyzerFile");

				if (XString.isNotBlankNullTrim(logAnalyzerFile)) {

					log.info("Analyzer initialization with file '" + logAnalyzerFile + "'");

					// A configured file that does not exist logs an error but does not stop
					// startup.
					if (new File(logAnalyzerFile).exists()) LogAnalyzerProperties.getInstance().initialize(logAnalyzerFile);
					else log.error("No configuration file found for Analyzer: '" + logAnalyzerFile + "'");

				} else {

					log.info("Analyzer not active, not found web.xml <param-name>logAnalyzerFile</param-name> with valid <param-value>");
				}

			} catch (Exception e) {

				log.error("Analyzer non initialized, exception found: " + e);
			}

			// ##################################### CLUSTER INFO   #####################################
			// Initialize base info and network info
			if (log.isDebugEnabled())
				log.debug("Create instance of " + ApplicationClusterInfo.class + " service");

			// Without a cluster.mask setting, "${hostname}" is used as the mask.
			String mask = Parameters.getInstance().get("cluster.mask", "${hostname}");
			String backplane_mask = Parameters.getInstance().get("cluster.backplane.mask");

			// The returned cluster info supplies the host name used as the S4 owner name below.
			ApplicationClusterInfo clusterInfo = ApplicationClusterInfo.getInstance().init(config, mask, backplane_mask);


			// ##################################### POST OFFICE   #####################################
			if (parameters.getBoolean("mail.enable", true)) {

				log.info("Configuration of 'PostOffice' service");

				PostOffice.getInstance().setup(parameters);
			}
			else log.warn("No 'PostOffice' service configurated");

			// ##################################### S4FS   #####################################
			if (parameters.getBoolean("s4.enable", false)) {
				log.info("Module 'S4Engine' is enable, configuration");

				if (parameters.get("s4.context") == null) {
					if (log.isDebugEnabled())
						log.debug(S4Config.class.getSimpleName() + " autoconfigure '" + "s4.context" + "'");
					parameters.put("s4.context", parameters.getChannelInfo().getContextName());
				}

				if (parameters.get("s4.owner.name") == null) {
					if (log.isDebugEnabled())
						log.debug(S4Config.class.getSimpleName() + " autoconfigure '" + "s4.owner.name" + "'");
					parameters.put("s4.owner.name", clusterInfo.getHostName());
				}

				if (parameters.get("s4.bucket") == null) {
					if (log.isDebugEnabled())
						log.debug(S4Config.class.getSimpleName() + " autoconfigure '" + "s4.bucket" + "'");
					parameters.put("s4.bucket", parameters.getChannelInfo().getDomainName());
				}

				S4Config s4config = new S4Config(parameters, DatabaseManager.getInstance()
						.getApplicationConnectionManager());

				try {
					// This call configures the engine singleton. An S4Exception is logged as fatal
					// but does not abort startup.
					S4Engine.getInstance(s4config);

				} catch (S4Exception e) {
					log.fatal("GRAVE: error configuring 'S4Engine'", e);
				}
			}
			else log.info("'S4Engine' is disable (only lock function enabled)");

			// ##################################### TIMER TASK  #####################################
			if (parameters.getBoolean("timertask.enable", true)) {

				log.info("Starting timer-task manager");

				TaskManager.getInstance().startThreadsOnStartup(config);
			}
			else log.info("Timer-task manager disabled");






			// ##################################### END   #####################################

			WebApp.this.log.info("WebApp inizialization completed with success (super)");

			Version versione = Version.getInstance();
			String installation = parameters.get("application.environment");
			String hostname = ApplicationClusterInfo.getInstance().getHostNameAddress();

			WebApp.this.log.info("Start: " + parameters.getChannelInfo().getApplicationTitle() + " - Version " + versione.toString() + " (" + installation + ")" +  (hostname != null ? (" on host " + hostname) : ""));

			// Runs last, after cluster info is set up, because the mail decision depends on its
			// version-change check.
			trackingStartWebservice(hostname);

		} catch (Exception e) {
			if (log == null) {
				System.out.println("GRAVE: Unable to complete the initialization of the WebApp");
				e.printStackTrace(System.out);
			} else {
				log.fatal("GRAVE: Unable to complete the initialization of the WebApp", e);
			}

			// Wrapping the cause tells the container that this servlet failed to start. The
			// started and starter flags stay true.
			throw new ServletException(e);
		} finally {
			// Runs on success, on failure and on the early return when conf is missing, so the
			// startup banner is always closed.
			log.info("--------------------------------------------------------------------------------");
		}

	}


	/**
	 * Servlets that did not perform setup return here. Clearing both flags under the class lock
	 * lets a later init set up the application again.
	 */
	public void destroy() {
		if (!starter) return;
		synchronized (WebApp.class) {
			started = starter = false;
		}
		Parameters parameters = Parameters.getInstance();

		log.info("Destroing " + parameters.getChannelInfo().getApplicationTitle() + "....");

		// Disable application information
		ApplicationClusterInfo.getInstance().endLife();

		// The engine is fetched without a config, so isConfigured guards the cleaner shutdown for
		// the case where s4.enable left it unset.
		S4Engine engine = S4Engine.getInstance();
		if (engine.isConfigured())
			if (engine.getCleaner()!= null) engine.getCleaner().stop();

		// Stop job taks thread
		if (parameters.getBoolean("timertask.enable", true)) {

			log.info("Starting timer-task manager");

			TaskManager.getInstance().stopAllThreads();
		}
		else log.info("Timer-task manager disabled");

		// Remove pooled datasource
		DatabaseManager.getInstance().unregisterPooledDataSource();

		log.info("Application " + Parameters.getInstance().getChannelInfo().getApplicationTitle() + " destroyed!\n" +
				"-[STOP ]-------------------------------------------------------------------------------" + "\n" +
		"\n");


		// The parent destroy is called only after the application resources have been released.
		super.destroy();

	}


	/**
	 * Mail is sent when mail.enable and mail.start.enable are both true (each defaults to false
	 * here), or else when cluster info reports a changed version. For example, mail.enable=true
	 * with mail.start.enable=false and an unchanged version sends nothing, while a changed version
	 * sends even when mail.enable is false.
	 */
	private void trackingStartWebservice(String hostname) {
		// Check if send email....
		Parameters parameters = Parameters.getInstance();
		boolean send = parameters.getBoolean("mail.enable", false);
		if (send) send = parameters.getBoolean("mail.start.enable", false);
		if (!send) {
			send = ApplicationClusterInfo.getInstance().changedVersion();
			if (send) log.warn("Changed version, automatic email send!");
		}
		if (!send) return;

		// Send information mail...
		log.info("Sending information mail for service start");

		EnterpriseCalendar dataSystem = EnterpriseCalendar.now();
		Version version = Version.getInstance();
		String installation = parameters.get("application.environment");
		String domain = parameters.get("application.domain");
		String context = parameters.get("application.context.name");
		String cluster_mask = parameters.get("cluster.mask");
		String base_url = parameters.get("base.url");

		// The message is built line by line, and optional values that are null are left out.
		PostmanPat pat = new PostmanPat();
		pat.setSubject("Start context");
		pat.addMessage("Service is alive");
		pat.addMessage("");
		pat.addMessage("Version: " + version.getVersion() + " (build " + version.getBuild()  + ") " + installation);
		if (hostname != null) pat.addMessage("Host: " + hostname);
		if (domain != null) pat.addMessage("Domain: " + domain);
		if (context != null) pat.addMessage("Context: " + context);
		pat.addMessage("");
		pat.addMessage("Timestamp (system): " + dataSystem.toStringUTC());
		pat.addMessage("");
		if (cluster_mask != null)pat.addMessage("Mask: " + cluster_mask);
		pat.addMessage("Real path:" + parameters.getWebAppRootDirRealPath());
		if (base_url != null) pat.addMessage("Url: " + base_url);
		pat.addMessage("Real path:" + parameters.getWebAppRootDirRealPath());
		pat.addMessage("");

		pat.send();
	}
}
