/*
 * Serves a monitoring endpoint. Each GET or POST is parsed into a RequestParameter, and doPost
 * serves one answer: the first option present, in the order nagios, xml, xml-full, log, category,
 * or else a plain OK/KO database probe. checkDatabase opens a connection on each pooled data
 * source and sets X-datasource-N headers, so it runs before response writes the body. The XML and
 * Nagios answers read c3p0 pool counters through the DatabaseManager data source map, and the full
 * XML answer adds a recursive dump of thread groups. Log requests either reload the log4j
 * configuration file named in Parameters or set and report the level of one category.
 */
package it.velreria.portal;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;
import it.velreria.kahuna.util.http.RequestParameterException;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.businessobject.StandardConnectionManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * The <code>Monitor</code> servlet reports the state of the application
 * (database, data sources, runtime, threads) and manages the log levels.
 * 
 * <p>
 * 
 */
public class Monitor extends HttpServlet { 

	/**
	 * Severity of a Nagios answer. responseNAGIOS keeps the highest ordinal it sees, so the
	 * constants must stay in ascending order of gravity. A data source that is not c3p0 yields
	 * UNKNOWN, which never rises above the starting OK.
	 */
	private static enum Weight {
		UNKNOWN,
		OK,
		WARNING,
		CRITICAL		
	}

	Logger log = Logger.getLogger(Monitor.class);
	
	/**
	 * Fetched when the servlet object is built. Its getChannelInfo stays null until
	 * Parameters.initialize has run, and responseXML dereferences it.
	 */
	Parameters parameters = Parameters.getInstance();
	
	
	/**
	 * Name of all parameters possible passed to the servlet
	 *
	 */
	public class RequestParameter extends it.velreria.kahuna.util.http.RequestParameter {
		
		/** parameter name for format response in XML format */
		public static final String XML				  	= "xml";					/** parameter name for format response in XML format with thread information */
		public static final String XML_FULL				= "xml-full";
		/** parameter name for format response in Nagios format */
		public static final String NAGIOS				= "nagios";
		/** parameter name for the log action */
		public static final String LOG_STATEMENT		= "log";
		/** parameter name for the category of the log */
		public static final String CATEGORY				= "category";
		/** parameter name for the level of the log */
		public static final String LEVEL				= "level";

		/**
		 * These fields are set only by validate. Until it runs, the flags read false and the
		 * strings null, which doPost treats as a request for the plain database check.
		 */
		private boolean bXML;
		private boolean bXML_full;
		private boolean bNAGIOS;
		private String logStatement;		
		private String category;
		private String level;
		
		/**
		 * Construct the request parameter read from the source HttpServletRequest.
		 * 
		 * Validate the parameter.
		 * 
		 * @param request source request
		 * @throws RequestParameterException error in reading or validate some parameter
		 */
		public RequestParameter (HttpServletRequest request) throws RequestParameterException {
			// Reading the request is left to the parent class. A RequestParameterException thrown
			// here makes doPost answer KO.
			super(request);										
		}


		/**
		 * Flag parameters are read through is and value parameters through getRequest as strings.
		 * doPost treats a null log or category value as not requested.
		 */
		public void validate() throws RequestParameterException {
			
			setXML(is(XML));
			setXMLfull(is(XML_FULL));
			setNAGIOS(is(NAGIOS));
			setLogStatement((String) getRequest(LOG_STATEMENT, String.class));
			setCategory((String) getRequest(CATEGORY, String.class));
			setLevel((String) getRequest(LEVEL, String.class));
		}	


		public boolean isXML() {
			return bXML;
		}


		private void setXML(boolean bXML) {
			this.bXML = bXML;
		}


		public boolean isXMLfull() {
			return bXML_full;
		}


		private void setXMLfull(boolean bXML_full) {
			this.bXML_full = bXML_full;
		}


		public boolean isNAGIOS() {
			return bNAGIOS;
		}


		private void setNAGIOS(boolean bNAGIOS) {
			this.bNAGIOS = bNAGIOS;
		}


		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getLevel() {
			return level;
		}

		private void setLevel(String level) {
			this.level = level;
		}

		public String getLogStatement() {
			return logStatement;
		}

		private void setLogStatement(String statement) {
			this.logStatement = statement;
		}


	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		// GET and POST share one handler, so the same query parameters work for both methods.
		doPost(request, response);
	}

	/**
	 * Return a String with the XML representation of the specified thread group starting with the specified indenting level.
	 * 
	 * <p>
	 * Increment the indenting level when the method calls itself recursively.
	 * 
     * @param group the thread group
     * @param indentingLevel the indenting level
     * @return string containing XML
     */
    public String visit(ThreadGroup group, int indentingLevel) {
        // Get threads in 'group'
        String xml = new StringBuilder("<THREAD-GROUP name=\"").append(group.getName()).append("\" >").toString();
        // activeCount is only an estimate and threads may start in the meantime, so the array gets
        // twice that room. enumerate then returns how many threads it really stored (direct
        // members only), and that count bounds the loop.
        int numThreads = group.activeCount();
        Thread[] threads = new Thread[numThreads*2];
        numThreads = group.enumerate(threads, false);

        // Enumerate each thread in 'group'
        for (int i=0; i<numThreads; i++) {
            // Get thread
            Thread thread = threads[i];
    		
            xml += new StringBuilder("<THREAD id=\"").append(thread.getId()).append("\"")
            	.append(" state=\"").append(thread.getState()).append("\"")
            	.append(" priority=\"").append(thread.getPriority()).append("\"")
            	.append(" is-alive=\"").append(thread.isAlive()).append("\"")
            	.append(" is-daemon=\"").append(thread.isDaemon()).append("\"")
            	.append(" >").append(thread.getName()).append("</THREAD>")
            	.toString();
        }

        // Get thread subgroups of 'group'
        int numGroups = group.activeGroupCount();
        // Subgroups get the same doubled buffer. false limits enumerate to direct children,
        // because the recursion below descends one level at a time.
        ThreadGroup[] groups = new ThreadGroup[numGroups*2];
        numGroups = group.enumerate(groups, false);

        // Recursively visit each subgroup
        for (int i=0; i<numGroups; i++) {
            // Each subgroup's element nests inside its parent's element. For example, main holding
            // a worker group gives a worker THREAD-GROUP inside the main THREAD-GROUP, after
            // main's own THREAD elements.
            xml += visit(groups[i], indentingLevel + 1);
        }
        
        xml += "</THREAD-GROUP>";
        
        return xml;
        
    }


	/**
	 * Create the XML element for the data source informations.
	 * 
	 * @return the XML code
	 */
	private String datasourceXML() {
		
		// XML
		String xml = "";
		
		// Get DataSourceManager
		DatabaseManager dbManager = DatabaseManager.getInstance();
		
		// Get the pool
		Map<String, StandardConnectionManager> pooledDataSource = dbManager.getDataSourcePool(); 
		
		if (pooledDataSource != null) {
			
			xml += "<DATASOURCES>";
			
			Iterator<String> keys = pooledDataSource.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				// Each map value is a connection manager, and only its underlying DataSource is
				// inspected here.
				DataSource ds = pooledDataSource.get(key).getDataSource();
				
				// Only c3p0 pools expose the counters read below. Any other type gets an empty
				// element carrying its simple class name.
				if (ds instanceof ComboPooledDataSource) {
					
					// c3p0 
					ComboPooledDataSource pds = (ComboPooledDataSource) ds;
					
					// The c3p0 counter getters can throw SQLException. A failure drops every
					// counter for this source and records the exception text instead, inside a
					// DATASOURCE element that is closed below.
					try {
						
						xml += new StringBuilder("<DATASOURCE type=\"c3p0\" name=\"").append(key).append("\"")
							.append(" identity-token=\"").append(pds.getIdentityToken()).append("\"").append(" >")
							
							// Pool info
							.append("<CONNETIONS max=\"").append(pds.getMaxPoolSize())
									.append("\" increment=\"").append(pds.getAcquireIncrement())
									.append("\" used=\"").append(pds.getNumConnectionsAllUsers()).append("\"")
									.append(" busy=\"").append(pds.getNumBusyConnectionsAllUsers()).append("\"")
									.append(" idle=\"").append(pds.getNumIdleConnectionsAllUsers()).append("\"")
									.append(" orphan=\"").append(pds.getNumUnclosedOrphanedConnectionsAllUsers()).append("\"")
									.append(" />")
								
							// Statement	
							.append("<STATEMENT-CACHE")
									.append(" number=\"").append(pds.getStatementCacheNumStatementsAllUsers()).append("\"")
									.append(" connection-with=\"").append(pds.getStatementCacheNumConnectionsWithCachedStatementsAllUsers()).append("\"")
									.append(" checked-out=\"").append(pds.getStatementCacheNumCheckedOutStatementsAllUsers()).append("\"")
									.append(" />")
									
							// Thread pool
							.append("<THREADS-POOL size=\"").append(pds.getThreadPoolSize()).append("\"")
									.append(" active=\"").append(pds.getThreadPoolNumActiveThreads()).append("\"")
									.append(" idle=\"").append(pds.getThreadPoolNumIdleThreads()).append("\"")
									.append(" pending=\"").append(pds.getThreadPoolNumTasksPending()).append("\"")
									.append(" />")
									
									
						.toString();
						
					} catch (SQLException e) {
						
						xml += new StringBuilder("<DATASOURCE type=\"c3p0\" name=\"").append(key).append("\">")
							.append("<EXCEPTION value=\"").append(e.toString()).append("\" />")
								.toString();
								
					}
					
					// Closes the element opened by either the success branch or the exception
					// branch.
					xml += "</DATASOURCE>";
					
				} else {
					// Other data source types
					xml += new StringBuilder("<DATASOURCE type=\"").append(ds.getClass().getSimpleName()).append("\"")
						.append(" name=\"").append(key).append("\"")
						.append(" />").toString();
				}

				
			}			
			
		}

		xml += "</DATASOURCES>";	
		
		return xml;		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		
		// If parsing fails, input stays null and the request is answered with a bare KO.
		RequestParameter input = null;
		try {
			input = new RequestParameter(request);
		} catch (RequestParameterException e) {
		}

		// Monitoring answers must reflect the current state, so both HTTP/1.1 and HTTP/1.0 caches
		// are told not to store them.
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		if (input != null) {
			// Only the first matching option is served, in this order; nagios together with xml
			// gives the Nagios text only. A category without a log statement goes to changeLevel
			// even when level is absent, and then the logger is only reported.
			if (input.isNAGIOS()) {
				responseNAGIOS(response);
			} else if (input.isXML()) {
				responseXML(response, false);
			} else if (input.isXMLfull()) {
				responseXML(response, true);
			} else if (input.getLogStatement() != null) {
				logStatement(response, input.getLogStatement());
			} else if (input.getCategory() != null){
				changeLevel(response, input.getCategory(), input.getLevel());
			} else {
				responseStandard(response);
			
			}
		} else {
			response(response, "KO", "text/html");
		}

	}

	
	private void responseStandard(HttpServletResponse response) {
		
		// The body is OK only when every data source answered the probe. checkDatabase has already
		// set its headers before response writes the body.
		if (checkDatabase(response))
			response(response, "OK", "text/plain");
		else
			response(response, "KO", "text/plain");	
		
	}
	
	/**
	 * Check the database
	 * 
	 * @return result of check
	 */
	private boolean checkDatabase(HttpServletResponse response) {
		
		// Set by the first data source that fails. The loop condition then stops, so sources after
		// it are neither probed nor given headers.
		boolean error = false;	
		
		// Get DataBaseManager
		DatabaseManager dbManager = DatabaseManager.getInstance();
		
		// Headers are numbered from 1 in the map's iteration order. For example, the second source
		// gets X-datasource-2-name plus either -timestamp or -error.
		int i=1;
		Set<String> datasourceNames = dbManager.getDataSourcePool().keySet();
		Iterator<String> iterator = datasourceNames.iterator();
		while (iterator.hasNext() && !error) {
			
			String name = iterator.next();
			if (log.isDebugEnabled()) log.debug(new StringBuilder("Check integrity for datatasource '").append(name).append("'").toString());
			response.setHeader(new StringBuilder("X-datasource-").append(i).append("-name").toString(), name);
			
			Connection connection = null;		
			Statement stmt = null;
			ResultSet res = null;
			
			String query = null;
			try {
				
				connection = dbManager.getConnection(name);
				
				// A trivial query returning the database server's current time. A successful read
				// proves the connection works, and the time is exposed in a header.
				query = "select sysdate() from dual";

				stmt = connection.createStatement();
				res = stmt.executeQuery(query);

				// An empty result still counts as success; only an SQLException marks an error.
				if (res.next()) {
					
					EnterpriseCalendar timestamp = new EnterpriseCalendar(res.getTimestamp(1));
					if (log.isDebugEnabled()) log.debug(new StringBuilder("MONITOR: check integrity for datatasource '").append(name).append("'; server timestamp is ").append(timestamp.formatISO8601zulu()).toString());
					response.setHeader(new StringBuilder("X-datasource-").append(i).append("-timestamp").toString(), timestamp.formatRFC1036());
				
				}
				
			} catch (SQLException e) {
				error = true;
				log.error(new StringBuilder("MONITOR: error in check integrity" +
						"for datatasource '").append(name).append("': ").append(e.toString()).toString());
				response.setHeader(new StringBuilder("X-datasource-").append(i).append("-error").toString(), e.toString());
				
			} finally {
				// Released in reverse order of acquisition on both paths, so a failing probe does
				// not keep a pooled connection.
				DatabaseManager.closeResultSet(res);
				DatabaseManager.closeStatement(stmt);
				DatabaseManager.closeConnection(connection);
			}
			
		
			i++;
		}	

		
		// Also true when there are no data sources at all.
		return !error;
		
	}
	
	
	private void logStatement(HttpServletResponse response, String logStatement) {

		// Only reset, in any letter case, is accepted; any other value gets a usage hint.
		if ("reset".equalsIgnoreCase(logStatement)) {
		
			// The key Parameters.LOG4J looks up the configuration file path in the application
			// properties.
			String file = parameters.get(Parameters.LOG4J);
			
			try {
				// Reapplies the XML configuration to the running log4j setup, so levels set
				// through changeLevel are overwritten wherever the file defines them.
				DOMConfigurator.configure(file);
			} catch (Exception e) {
				// On failure, the exception's message becomes the body and the success log line is
				// skipped.
				response(response, e.getMessage(), "text/html");
				return;
			}
	
			log.warn(new StringBuilder("Logger reset to default value present in file '").append(file).append("'").toString());
			response(response, new StringBuilder("File '").append(file).append("' reloaded!").toString(), "text/html");
		
		} else {
			response(response, "Specify valid value for statement 'log' ('reset')", "text/html");
		}
	}
	
	private void changeLevel(HttpServletResponse response, String _category, String _level){
		
		if(_level != null){
			// Level.toLevel falls back to its second argument for an unknown name. That argument
			// is the current level, so a misspelt level leaves the logger unchanged.
			Level levelNuovo = Level.toLevel(_level.toUpperCase(), Logger.getLogger(_category).getLevel());
			// This local logger shadows the servlet's field, so the warnings below are written to
			// the target category itself.
			Logger log = Logger.getLogger(_category);
			Level level = log.getLevel();
			
			// A category with no level set of its own is not changed. That includes one that
			// log4j's getLogger has just created.
			if(level == null){
				log.warn(new StringBuilder("Logger '").append(log.getName()).append("' do not exists").toString());
				
			} else {				
				log.warn(new StringBuilder("Changing log level for category '").append(log.getName()).append("': ").append(level.toString()).append(" > ").append(levelNuovo.toString()).toString());
				log.setLevel(levelNuovo);
				
			}
			
		}
		
		// The report is built after any change, so it shows the new level.
		Logger log = Logger.getLogger(_category);
		Level level = log.getLevel();
		
		StringBuilder xml = new StringBuilder();
		xml.append("<LOGGER>");
		
		// A category without an explicit level inherits one, so the root logger's level and
		// appenders are reported in its place; an unknown category therefore yields a ROOT
		// element.
		if (level == null) {
			log = Logger.getRootLogger();
			level = log.getLevel();
			xml.append("<ROOT>");
			xml.append("<PRIORITY value='").append(level.toString()).append("'/>");
			Enumeration<Appender> e = log.getAllAppenders();
			while(e.hasMoreElements()){
				Appender appender = e.nextElement();
				xml.append("<APPENDER-REF ref='").append(appender.getName()).append("'/>");
			}
			xml.append("</ROOT>");
			
		} else {
			// Only the category name comes from the request and is escaped; the level and appender
			// names come from log4j.
			xml.append("<CATEGORY name='").append(escapeXml(_category)).append(new StringBuilder("' additivity='").append(log.getAdditivity()).append("'>").toString());
			xml.append("<PRIORITY value='").append(level.toString()).append("' />");
			Enumeration<Appender> e = log.getAllAppenders();
			
			while(e.hasMoreElements()){
				Appender appender = e.nextElement();
				xml.append("<APPENDER-REF ref='").append(appender.getName()).append("'/>");
			}
			
			xml.append("</CATEGORY>");
			
		}		
		
		xml.append("</LOGGER>");
		response(response, xml.toString(), "text/xml");
		
	}

	/**
	 * Escape the XML special characters of a value taken from the request.
	 * 
	 * @param value value to escape
	 * @return escaped value
	 */
	private static String escapeXml(String value) {
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
	
	
	
	private void responseNAGIOS(HttpServletResponse response) {
		
		String text = "";
		// Starts at OK and can only rise, and the final value leads the answer, as in WARNING -
		// DataSource type:c3p0 name:main.
		Weight weight = Weight.OK;
		
		// Get DataSourceManager
		DatabaseManager dbManager = DatabaseManager.getInstance();
		
		// Get the pool
		Map<String, StandardConnectionManager> pooledDataSource = dbManager.getDataSourcePool(); 
		
		if (pooledDataSource != null) {
			
			int size = pooledDataSource.keySet().size();
			
			// One descriptive line and one performance entry per data source, indexed by i in the
			// map's iteration order.
			String[] line = new String[size];
			String[] graph = new String[size];
			int i = 0;
			
			Iterator<String> keys = pooledDataSource.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				DataSource ds = pooledDataSource.get(key).getDataSource();
				
				// Weight UNKNOWN
				Weight weight_n = Weight.UNKNOWN;
				line[i] = "DataSource";
				
				if (ds instanceof ComboPooledDataSource) {
					
					// c3p0 
					ComboPooledDataSource pds = (ComboPooledDataSource) ds;
					
					// busy adds busy and idle connections, which is every connection the pool
					// currently holds. It is compared with thresholds at 75% and 90% of the
					// maximum pool size.
					try {
						
						// Max connection
						int max = pds.getMaxPoolSize();
						
						// Connection used
						int busy = pds.getNumBusyConnectionsAllUsers() + pds.getNumIdleConnectionsAllUsers();
						
						// Connection lock
						int lock = pds.getNumUnclosedOrphanedConnectionsAllUsers();
						
						// Calcolo imposto i due livelli (75% WARNING, 90% CRITICAL)
						int lev_warn = (int)((max / (double)100) * 75);
						// Thresholds are truncated to whole connections. With max 20, warning is
						// 15 and critical is 18, so 16 held connections give WARNING and 18 give
						// CRITICAL.
						int lev_crit = (int)((max / (double)100) * 90);
						
						// Occupancy is checked first. Orphaned unclosed connections raise WARNING
						// only when occupancy is below both thresholds.
						if (busy >= lev_crit) {
							
							weight_n = Weight.CRITICAL;
							
						} else if (busy >= lev_warn){
							
							weight_n = Weight.WARNING;
							
						} else if (lock > 0){
							
							weight_n = Weight.WARNING;
							
						}
							
						// Pool info
						line[i] += new StringBuilder(" type:c3p0 name:").append(key)
							.append(" max:").append(max).append(" inc:").append(pds.getAcquireIncrement())
							.append(" used:").append(pds.getNumBusyConnectionsAllUsers())
							.append(" idle:").append(pds.getNumIdleConnectionsAllUsers())
							.append(" orphan:").append(pds.getNumUnclosedOrphanedConnectionsAllUsers())
							.toString();
							
						// The performance entry reads label=value;warn;crit;min;max, for example
						// c3p0_main=16;15;18;0;20 for a source named main.
						graph[i] = new StringBuilder("c3p0_").append(key)
							.append("=").append(busy).append(";").append(lev_warn).append(";").append(lev_crit).append(";0;").append(max)
							.toString();
						
					} catch (SQLException e) {
						
						line[i] += new StringBuilder(" type:c3p0 name:").append(key)
							.append(" error:").append(e.toString()) 
							.toString();
						
						// A failing pool gets no performance entry and forces CRITICAL.
						graph[i] = "";
						
						// CRITICAL
						weight_n = Weight.CRITICAL;
						
					}
					
				} else {

					// Other data source types
					line[i] += new StringBuilder(" type:").append(ds.getClass().getSimpleName())
						.append(" name:").append(key)
						.toString();

					// Empty performance entry, so this source contributes only its descriptive
					// line.
					graph[i] = "";
						
				}
				
				// Suppongo che gli elementi di weight siono incrementalmente ordinati.
				if (weight_n.ordinal() > weight.ordinal())
					weight = weight_n;

				i++;
			}			
			
			// Scrivo le righe
			if (size >= 1) {
				// The first line holds the first source's text and its performance entry,
				// separated by a pipe as in Nagios plugin output.
				text += new StringBuilder(line[0]).append(" | ").append(graph[0]).toString();
			}
			
			// The other sources follow as extra text lines, then one pipe, then their entries,
			// each ending in a newline. Three sources A, B and C give lineA | graphA, newline,
			// lineB, newline, lineC | graphB, newline, graphC, newline.
			if (i > 1) {
				
				// Scrivo la righe con i nomi relativi ai grafi
				for(int k=1; k < size; k++) {
					text += new StringBuilder("\n").append(line[k]).toString();
				}
				text += " | ";
				
				// Scrivo la righe con i relativi valori
				for(int k=1; k < size; k++) {
					text += new StringBuilder(graph[k]).append("\n").toString();
				}
				
			}
			
		}
		
		// Puts the constant's name in front; when the data source map is null, the whole answer is
		// OK - .
		text = weight + " - " + text;		

		response(response, text, "text/plain");
		
	}

	/**
	 * Write XML response, optionally with thread info
	 * 
	 * @param response response
	 * @param thread true if thread inf must be added
	 */
	private void responseXML(HttpServletResponse response, boolean thread) {
		
		Runtime runtime = Runtime.getRuntime();
		
		// An optional system property; its element is left out when the property is not set.
		String host = System.getProperty("hostname");
		
		ApplicationClusterInfo info = ApplicationClusterInfo.getInstance();
		// Runs before the body is built so its X-datasource headers go out ahead of the output.
		boolean dbok = checkDatabase(response);
		
		// Check for thread information
		ThreadGroup root = null;
		// Climbs from the current thread's group to the topmost group, so the dump covers the
		// whole thread-group tree.
		if (thread) {
			ThreadGroup current = Thread.currentThread().getThreadGroup();
			root = current.getParent();
			while (root.getParent() != null) {
				root = root.getParent();
			}
		}
		
		// The status attribute is always OK; database health is reported in the DATABASE element
		// instead.
		String xml = new StringBuilder("<MONITOR status=\"OK\">")
		
			// Base application	
			.append("<APPLICATION version=\"").append(info.getApplicationVersion()).append("\"")
				.append(" title=\"").append(parameters.getChannelInfo().getApplicationTitle()).append("\"")
				.append(" name=\"").append(parameters.getChannelInfo().getApplicationName()).append("\"")
				.append(" context=\"").append(parameters.getChannelInfo().getContextName()).append("\"")
				.append(" />")
			
			// Host
			.append("<HOST name=\"").append(info.getHostName()).append("\"")
				.append(" address=\"").append(info.getHostAddress()).append("\"")
				.append(" >")
				
				.append("<DOMAIN>").append(parameters.getChannelInfo().getDomainName()).append("</DOMAIN>")
				
				.append("<CONTEXT>").append(info.getContext()).append("</CONTEXT>")
					
				.append("<MASKED>").append(info.getPublicHostnameMasked()).append("</MASKED>")
				
				.append("<BACKPLANE>").append(info.getBackplaneHostnameMasked()).append("</BACKPLANE>")
					
				.append((host != null) ? new StringBuilder("<SYSTEM-PROPERTY>").append(host).append("</SYSTEM-PROPERTY>").toString() : "")
				
				.append("</HOST>")
			
			// Timestamp
			.append("<TIMESTAMP>").append(EnterpriseCalendar.now().formatISO8601zulu()).append("</TIMESTAMP>")
			
			// Runtime
			.append("<RUNTIME processor=\"").append(runtime.availableProcessors()).append("\">")
				.append("<MEMORY total=\"").append(XString.formatByte(runtime.totalMemory())).append("\" ")
				.append(" free=\"").append(XString.formatByte(runtime.freeMemory())).append("\"")
				.append(" max=\"").append(XString.formatByte(runtime.maxMemory())).append("\"")
				.append(" />")
				.append("<DATABASE>").append((dbok) ? "OK" : "ERROR").append("</DATABASE>")
				.append(datasourceXML())
				.append((thread) ? new StringBuilder("<THREADS>").append(visit(root, 0)).append("</THREADS>").toString() : "")
				.append("</RUNTIME>")
			.append("</MONITOR>")
			.toString();
			
		response(response, xml, "text/xml");		
		
	}
	
	/**
	 * Shared writer for every answer. It adds the X-server-version header, sets the content type,
	 * writes the message in the platform default charset and then closes the stream.
	 */
	private void response(HttpServletResponse response, String message, String contentType) {
		try {
			ServletOutputStream out = null;
		
			try {
				
				// Add reference version headers
				response.setHeader("X-server-version", Version.getInstance().toString());
				
				// Set response content type
				response.setContentType(contentType);
				
				out = response.getOutputStream();
				out.write(message.getBytes());			
			
			} catch (IOException e) {
				log.error("Comunication exception", e);
				// IO failures are logged and mapped to status 500; the close in finally runs
				// either way.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				
			} finally {
				try { if (out != null) out.close(); } catch (Exception e) { log.warn("Error closing output stream", e); }
			}
		
		} catch (Exception e) {
			// Catches anything else, such as a runtime failure while building the version header,
			// so a failure during writing does not leave the servlet.
			log.error("Unhandled exception", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}		
	}



	
}
