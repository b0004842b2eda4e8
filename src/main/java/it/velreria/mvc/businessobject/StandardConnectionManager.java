/*
 * Wraps one data source, looked up by name under java:/comp/env, as a ConnectionManager for the
 * given DBMS. getConnection hands out connections with auto-commit off. When acquisition fails, it
 * logs pool statistics for c3p0 pools and always ends in an SQLException, turning a pool timeout
 * into SQLTimeoutException. With trace enabled on the stats category, every acquisition also
 * writes a JSON snapshot of the pool. getDataSource exposes the underlying source, which
 * DatabaseManager uses to shut pools down.
 */
package it.velreria.mvc.businessobject;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.resourcepool.TimeoutException;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;
import it.velreria.database.dbconnect.SQLTimeoutException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class StandardConnectionManager extends ConnectionManager {

	/**
	 * Enabling trace on this category turns on both the JSON line written at each acquisition and
	 * the JSON error line written on failure.
	 */
	public final String C3P0_STATS_LOG_CATEGORY = "it.velreria.database.c3p0.stats";
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private Logger logC3P0Stats = Logger.getLogger(C3P0_STATS_LOG_CATEGORY);
	
	final String CONTEXT_NAME = "java:/comp/env";
	/**
	 * DataSource object.
	 */
	private DataSource datasource = null;
	
	private String name;
	
	/**
	 * Throws if the JNDI lookup fails or the bound object is not a DataSource. A c3p0 pool is
	 * given the JNDI name as its data source name, so it carries the same name as its key in
	 * DatabaseManager.
	 */
	public StandardConnectionManager(String datasourceName, DBMS dbms) throws Exception {
		super(dbms);
		try {
			this.name = datasourceName;
			javax.naming.Context initContext = new InitialContext();
			Context envContext = (Context) initContext.lookup(CONTEXT_NAME);
			log.info("DataSource: <" + CONTEXT_NAME + "/" + datasourceName + "> init... ");
			datasource = (DataSource) envContext.lookup(datasourceName);
			if (datasource instanceof ComboPooledDataSource) {
				log.info("Found c3p0 ComboPooledDataSource, marked with name '"+datasourceName+"'");
				if (logC3P0Stats.isTraceEnabled()) {
					log.info("Found c3p0 ComboPooledDataSource, marked with name '"+ datasourceName+"'");
				}
				((ComboPooledDataSource) datasource).setDataSourceName(datasourceName);
			}
			else log.info("DataSource '"+datasourceName+"' is not c3p0 ComboPooledDataSource!");
		} catch (Exception e) {
			throw e;
		}
	}
	
	public Connection getConnection() throws SQLException {
			try {
				try {
					// Snapshot failures are swallowed, so tracing never prevents a connection from
					// being handed out.
					if (logC3P0Stats.isTraceEnabled()) {
						if (datasource!=null && datasource instanceof ComboPooledDataSource) {
							logC3P0Stats.trace(toJSon((ComboPooledDataSource)datasource, null));
						}
					}
				} catch (Exception cl) {
				}
				Connection conn = datasource.getConnection();
				// Every connection leaves with auto-commit off, so work is kept only after an
				// explicit commit.
				conn.setAutoCommit(false);    
				return  conn;
			} catch (Exception e) {
				// Holding the data source lock makes threads that fail at the same time write
				// their statistics blocks one after another instead of interleaving them.
				if (datasource!=null) synchronized (datasource) {
					if (datasource instanceof ComboPooledDataSource) {
						try {
							log.error(toLog((ComboPooledDataSource)datasource, e));
						} catch (Exception ei) {
							log.warn("Error tracing ComboPooledDataSource statistics: "+ei.toString());
						}
						try {
							if (logC3P0Stats.isTraceEnabled()) {
								logC3P0Stats.error(toJSon((ComboPooledDataSource)datasource, e));
							}
						} catch (Exception ei) {
							log.warn("Error tracing ComboPooledDataSource statistics in logC3P0Stats file: "+ei.toString());
						}
						
					}
					// An SQLException caused by the resource pool's TimeoutException is rethrown
					// as SQLTimeoutException, so callers can catch timeouts separately.
					if (e instanceof SQLException && e.getCause()!=null && e.getCause() instanceof TimeoutException) {
						throw new it.velreria.database.dbconnect.SQLTimeoutException(e.getCause());
					}
				}
				// Other SQLExceptions pass through unchanged. Any other exception, including the
				// one raised when the lookup returned null, becomes a plain SQLException carrying
				// its text.
				if (e instanceof SQLException) throw (SQLException) e;
				throw new SQLException("Connection not acquired: "+e.toString());
			}
	}

	/**
	 * Close connection.
	 */
	public void closeConnection(Connection conn) throws SQLException {
		// Null or already closed connections are skipped; any failure, including one from
		// isClosed, is rethrown as an SQLException that keeps only the original message.
		try {
			if ( conn != null && !conn.isClosed()) {
				 conn.close();
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}
	
	
	public DataSource getDataSource() {
		return this.datasource;
	}
	
	/**
	 * Concatenates one JSON object holding the name, identity token, connection, statement-cache
	 * and thread-pool counts, all as quoted strings, plus an error field when cause is non-null.
	 * If reading a statistic throws, it returns a short object with the name and that exception
	 * instead, so this method never throws.
	 */
	private String toJSon(ComboPooledDataSource pds, Throwable cause) {
		try {
			return "{"
					+ "\"name\":\""+name+"\""
					+ ",\"identity-token\":\""+pds.getIdentityToken()+"\""
					+ ",\"connections\":{"
						+"\"max\":\""+pds.getMaxPoolSize()+"\""
						+",\"number\":\""+pds.getNumConnectionsAllUsers()+"\""
						+",\"busy\":\""+pds.getNumBusyConnectionsAllUsers()+"\""
						+",\"idle\":\""+pds.getNumIdleConnectionsAllUsers()+"\""
						+",\"orphan\":\""+pds.getNumUnclosedOrphanedConnectionsAllUsers()+"\""
					+"}"
					+",\"statement-cache\":{"
						+"\"number\":\""+pds.getStatementCacheNumStatementsAllUsers()+"\""
						+",\"connection-with\":\""+pds.getStatementCacheNumConnectionsWithCachedStatementsAllUsers()+"\""
						+",\"checked-out\":\""+pds.getStatementCacheNumCheckedOutStatementsAllUsers()+"\""
					+"}"
					+",\"threads\":{"
					+"\"size\":\""+pds.getThreadPoolSize()+"\""
					+",\"active\":\""+pds.getThreadPoolNumActiveThreads()+"\""
					+",\"idle\":\""+pds.getThreadPoolNumIdleThreads()+"\""
					+",\"pending\":\""+pds.getThreadPoolNumTasksPending()+"\""
					+"}"
					+ ((cause!=null) ? 
							(",\"error\":\""+cause+"\"")
					: "")
					+ "}"; 
		} catch (Exception e) {
			return "{"
					+ "\"name\":\""+name+"\"" 
					+ ",\"exception\":\""+e.toString()+"\""
					+ ((cause!=null) ? 
							(",\"error\":\""+cause+"\"")
					: "")
					+ "}"; 
		}
	}
	
	/**
	 * Formats the same statistics as a multi-line block framed by dashes and headed by the data
	 * source name and the cause's message; the fallback uses the cause's full toString instead.
	 */
	private String toLog(ComboPooledDataSource pds, Throwable cause) {
		try {
		return "Error getConnection from DataSource '"+name+"'"
				+ ((cause!=null) ? 
						(": "+cause.getMessage()) 
				: "")
				+"\n"
				+"------------------------------------------------------------\n"
				+"Identity-token: '"+pds.getIdentityToken()+"'\n"
				+"Connections max: "+pds.getMaxPoolSize()+"\n"
				+"            number: "+pds.getNumConnectionsAllUsers()+"\n"
				+"            busy: "+pds.getNumBusyConnectionsAllUsers()+"\n"
				+"            idle: "+pds.getNumIdleConnectionsAllUsers()+"\n"
				+"            orphan: "+pds.getNumUnclosedOrphanedConnectionsAllUsers()+"\n"
				+"Statement-cache number : "+pds.getStatementCacheNumStatementsAllUsers()+"\n"
				+"                connection-with: "+pds.getStatementCacheNumConnectionsWithCachedStatementsAllUsers()+"\n"
				+"                checked-out: "+pds.getStatementCacheNumCheckedOutStatementsAllUsers()+"\n"
				+"Threads size: "+pds.getThreadPoolSize()+"\n"
				+"        active: "+pds.getThreadPoolNumActiveThreads()+"\n"
				+"        idle: "+pds.getThreadPoolNumIdleThreads()+"\n"
				+"        pending: "+pds.getThreadPoolNumTasksPending()+"\n"
				+"------------------------------------------------------------";
		} catch (Exception e) {
			return "Error getConnection from DataSource '"+name+"'"
					+ ((cause!=null) ? 
							(": "+cause) 
					: "")
					+"\n"
					+"------------------------------------------------------------\n"
					+ "Exception: "+e.toString()+"\n"
					+"------------------------------------------------------------";
		}
	}
}
