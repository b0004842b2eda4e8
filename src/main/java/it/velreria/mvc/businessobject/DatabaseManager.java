/*
 * Keeps one process-wide registry of named connection managers, one per JNDI data source, and
 * hands out connections or managers by role. inizialize reads datasource.cms,
 * datasource.cms.readonly, datasource.application and datasource.application.readonly in that
 * order and registers each name through addDataSource. The first source registered among the CMS
 * entries and the first application entry becomes the default. Every later lookup reads the shared
 * pooledDataSource map, so inizialize must run before any getter. unregisterPooledDataSource tears
 * down the c3p0 pools, and the static close and rollback helpers log failures instead of throwing.
 */
package it.velreria.mvc.businessobject;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;
import com.mchange.v2.c3p0.management.ActiveManagementCoordinator;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.kahuna.lang.XString;
import it.velreria.portal.Parameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DatabaseManager {

	private static Logger log = Logger.getLogger(DatabaseManager.class);

	/**
	 * Set by the first constructor call and never replaced afterwards.
	 */
	private static DatabaseManager instance;

	/**
	 * Maps each data source name to its manager; every inizialize call assigns a new empty map,
	 * dropping managers registered earlier.
	 */
	private Map<String, StandardConnectionManager> pooledDataSource;

	private DataSource defaultDataSource;

	private String defaultDataSourceName;

	private String cmsDataSourceName;

	private String cmsReadonlyDataSourceName;

	/**
	 * Created on the first entry, so it stays null rather than empty when nothing is configured;
	 * positions follow the comma order of the parameter and are the index used by
	 * getApplicationConnectionManager.
	 */
	private List<String> applicationDataSourceName;

	private List<String> applicationReadonlyDataSourceName;

	/**
	 * Registers itself only if no instance exists yet; getInstance calls it for that side effect
	 * and discards the reference.
	 */
	private DatabaseManager() {
		synchronized (DatabaseManager.class) {
			if (instance==null) {
				instance = this;
			}
		}
	}

	/**
	 * The constructor's check runs under the same class lock, so concurrent first calls produce a
	 * single instance.
	 */
	public static DatabaseManager getInstance() {
	    synchronized (DatabaseManager.class) {
	      if (instance == null) {
	        new DatabaseManager();
	      }
	    }
	    return instance;
	}

	public void inizialize(Parameters parameters) throws Exception {
		// Starts true and is cleared after the first registration, so only the first source can
		// become default.
		boolean setupdefault = true;
		this.pooledDataSource = new HashMap<String, StandardConnectionManager>();
		String dsCMS = parameters.get("datasource.cms");
		if (XString.isNotBlankNullTrim(dsCMS)) {
			StandardDataSourceConfig sdsc = new StandardDataSourceConfig(dsCMS,false);
			addDataSource(sdsc, setupdefault);
			cmsDataSourceName = sdsc.getName();
			setupdefault=false;
			log.info("* add datasource '" + sdsc + "' as cms WRITABLE");
		}

		String dsCMS_readonly = parameters.get("datasource.cms.readonly");
		// Only a null value skips this entry.
		if (dsCMS_readonly!=null) {
			StandardDataSourceConfig sdsc = new StandardDataSourceConfig(dsCMS_readonly,true);
			addDataSource(sdsc, setupdefault);
			cmsReadonlyDataSourceName = sdsc.getName();
			setupdefault=false;
			log.info("* add datasource '" + sdsc + "' as cms READONLY");
		}

		String dsApplication = parameters.get("datasource.application");
		if (XString.isNotBlankNullTrim(dsApplication)) {
			// For example, "a,b" registers a and then b; only the whole value is trimmed, and each
			// element is passed as is.
			String[] lista = dsApplication.trim().split(",");
			for (String elemento: lista) {
				StandardDataSourceConfig sdsc = new StandardDataSourceConfig(elemento,false);
				addDataSource(sdsc, setupdefault);
				if (applicationDataSourceName==null) applicationDataSourceName = new ArrayList<String>();
				applicationDataSourceName.add(sdsc.getName());
				setupdefault=false;
				log.info("* add datasource '" + sdsc + "' as application WRITABLE");
			}
		}
		String dsApplication_readonly = parameters.get("datasource.application.readonly");
		if (XString.isNotBlankNullTrim(dsApplication_readonly)) {
			String[] lista = dsApplication_readonly.trim().split(",");
			for (String elemento: lista) {
				StandardDataSourceConfig sdsc = new StandardDataSourceConfig(elemento,true);
				// Read-only application sources never become default, even when nothing else was
				// configured.
				addDataSource(sdsc, false);
				if (applicationReadonlyDataSourceName==null) applicationReadonlyDataSourceName = new ArrayList<String>();
				applicationReadonlyDataSourceName.add(sdsc.getName());
				log.info("* add datasource '" + sdsc + "' as application READONLY");
			}
		}

		log.info("* datasource '" + defaultDataSourceName + "' used as default");
	}

	/**
	 * Performs the same registration as addDataSource but is public; it records no CMS name, so
	 * getCMSConnectionManager does not return this source. The map exists only after inizialize.
	 */
	public void addCMSDataSource(StandardDataSourceConfig sdsConfig, boolean useAsDefault) throws Exception {
		if (!pooledDataSource.containsKey(sdsConfig.getName())) {
			StandardConnectionManager scm = new StandardConnectionManager(sdsConfig.getName(), sdsConfig.getDbms());
			pooledDataSource.put(sdsConfig.getName(), scm);
			if (useAsDefault) { defaultDataSourceName = sdsConfig.getName(); defaultDataSource = scm.getDataSource(); }
		}
	}

	/**
	 * A name already in the map is ignored entirely, including the default request, so the first
	 * registration of a name wins. A failed JNDI lookup in StandardConnectionManager propagates
	 * out of inizialize.
	 */
	private void addDataSource(StandardDataSourceConfig sdsConfig, boolean useAsDefault) throws Exception {
		if (!pooledDataSource.containsKey(sdsConfig.getName())) {
			StandardConnectionManager scm = new StandardConnectionManager(sdsConfig.getName() , sdsConfig.getDbms());
			pooledDataSource.put(sdsConfig.getName(), scm);
			if (useAsDefault) { defaultDataSourceName = sdsConfig.getName(); defaultDataSource = scm.getDataSource(); }
		}
	}



	public Connection getConnection () throws SQLException {
		return getConnection(defaultDataSourceName);
	}

	public Connection getConnection(String dbName) throws SQLException{
		// The name must already be registered, because the map result is used directly.
		// Connections come back with auto-commit off, so callers must commit or call
		// rollbackConnection.
		Connection conn = pooledDataSource.get(dbName).getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Accepts null; any Throwable from close is logged at warn level and not rethrown, as in the
	 * other close helpers.
	 */
	public static void closeConnection(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Throwable t) {
			log.warn("Errore di chiusura connessione", t);
		}
	}


	public static void closeStatement(PreparedStatement pstmt) {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (Throwable t) {
			log.warn("Errore di chiusura PreparedStatement", t);
		}
	}

	public static void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Throwable t) {
			log.warn("Errore di chiusura Statement", t);
		}
	}

	public static void closeResultSet(ResultSet res) {
		try {
			if (res != null) {
				res.close();
			}
		} catch (Throwable t) {
			log.warn("Errore di chiusura ResultSet", t);
		}
	}

	/**
	 * Accepts null; a failed rollback is only logged, so the caller is not told that it failed.
	 */
	public static void rollbackConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (Throwable e) {
			log.warn("Errore di rollback della connessione", e);
		}
	}

	public Map <String, StandardConnectionManager> getDataSourcePool() {
		return this.pooledDataSource;
	}

	public DataSource getDefaultDataSource() {
		return defaultDataSource;
	}

	public String getDefaultDataSourceName() {
		return this.defaultDataSourceName;
	}

	public ConnectionManager getDefaultConnectionManager() {
		return this.pooledDataSource.get(this.defaultDataSourceName);
	}

	public ConnectionManager getConnectionManager(String dbName) {
		return this.pooledDataSource.get(dbName);
	}

	public ConnectionManager getCMSConnectionManager(boolean readonly) {
		// Falls back to the writable CMS manager when no read-only name is recorded; returns null
		// if neither was configured.
		if (readonly && cmsReadonlyDataSourceName!=null) {
			return this.pooledDataSource.get(cmsReadonlyDataSourceName);
		}
		return this.pooledDataSource.get(cmsDataSourceName);
	}

	public ConnectionManager getCMSConnectionManagerREADONLY() {
		return this.getCMSConnectionManager(true);
	}

	public ConnectionManager getCMSConnectionManager() {
		return this.getCMSConnectionManager(false);
	}

	/**
	 * Uses the read-only list only if it holds the index; otherwise it returns the writable entry
	 * at that index. For example, with two writable sources, one read-only source, index 1 and
	 * readonly true, it returns the second writable source. The writable list must hold the index.
	 */
	public ConnectionManager getApplicationConnectionManager(int index, boolean readonly) {
		if (readonly &&
				applicationReadonlyDataSourceName!=null &&
				applicationReadonlyDataSourceName.size()>index &&
				applicationReadonlyDataSourceName.get(index)!=null) {
			return this.pooledDataSource.get(applicationReadonlyDataSourceName.get(index));
		}
		return this.pooledDataSource.get(this.applicationDataSourceName.get(index));
	}

	public ConnectionManager getApplicationConnectionManager(boolean readonly) {
		return this.getApplicationConnectionManager(0, readonly);
	}

	public ConnectionManager getApplicationConnectionManagerREADONLY() {
		return this.getApplicationConnectionManager(0, true);
	}

	public ConnectionManager getApplicationConnectionManager() {
		return this.getApplicationConnectionManager(0, false);
	}

	/**
	 * For each registered c3p0 pool, unregisters its management bean and then destroys the pool.
	 * Each step logs its own failure and moves on, so one failing pool does not stop the rest.
	 * Nothing happens if the coordinator cannot be built or the map was never created.
	 */
	public synchronized void unregisterPooledDataSource() {

		ActiveManagementCoordinator amc = null;
        try{
            log.info("Unregister C3P0Registry ComboPooledDataSource mbean");
            amc = new ActiveManagementCoordinator();
        } catch (Exception e) {
            log.error("Problem in costructor of ActiveManagementCoordinator", e);
        }

        if (amc!=null && pooledDataSource !=null) {
        	Iterator<String> keys = pooledDataSource.keySet().iterator();
        	while (keys.hasNext()) {
        		String key = keys.next();
        		DataSource ds = pooledDataSource.get(key).getDataSource();
        		if (ds instanceof PooledDataSource || ds instanceof ComboPooledDataSource) {
        			log.info("Found c3p0 ComboPooledDataSource with name '"+key+"' to unregister!");
            		PooledDataSource pds = (PooledDataSource) ds;
        			try {
        				amc.attemptUnmanagePooledDataSource(pds);
        			} catch(Exception e) {
        				log.error("Problem call attemptUnmanagePooledDataSource('"+key+"')", e);
        			}
        			try {
        				log.info("Destroy ComboPooledDataSource!");
						DataSources.destroy(ds);
					} catch (SQLException e) {
						log.error("Problem destroing ComboPooledDataSource", e);
					}
        		}
        		else log.info("DataSource '"+key+"' is not c3p0 PooledDataSource!");
        	}
        }
	}
}
