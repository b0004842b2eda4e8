/*
 * Records this web application node in a database table keyed by host name and context, and reads
 * back the other nodes registered there. The singleton's init takes the web app directory and
 * context name from the servlet config, builds public and backplane host names by applying masks
 * to the local host name, and loads any stored row through the inner manager. It then compares
 * that row's version with the running one and writes the row back with a fresh start time. endLife
 * stamps the stop time, and getOtherActiveCluster lists other hosts in the same context, so init
 * must run before either does anything.
 */
package it.velreria.portal;

import it.velreria.database.dbconnect.Query;
import it.velreria.kahuna.io.File;
import it.velreria.kahuna.lang.XString;
import it.velreria.kahuna.sql.QueryFormatter;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.utils.StringSplitter;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

/**
 * <b>ApplicationClusterInfo</b> obtain and save in database (in {@code cms_00_cluster_info} table) cluster info.
 * 
 */
public class ApplicationClusterInfo {

    /**
     * Per-instance logger, also used by the inner classes through their enclosing instance.
     */
    Logger log = Logger.getLogger(getClass());
    
    /**
     * Holds one table row's values. Being a non-static inner class, each instance belongs to an
     * ApplicationClusterInfo. backplane_hostname and doNotUse are never filled from the table,
     * only through their setters.
     */
    public class ClusterInfo {
        public static final String NAME = "cms_00_cluster_info";
        protected String backplane_hostname;
        protected String public_hostname;
        protected String address;
        protected String context;
        protected EnterpriseCalendar lifeStart;
        protected EnterpriseCalendar lifeStop;
        protected Boolean doNotUse;
        protected String version;

        /**
         * Copies one row into the fields, taking the public host name from v00_clu_hostname. The
         * column names must appear in the select lists of both select and selectOther, or
         * getString fails.
         */
        protected void readRow(ResultSet res) throws SQLException {
            public_hostname = res.getString("v00_clu_hostname");
            context = res.getString("v00_clu_webapp");
            address = res.getString("v00_clu_address");
            lifeStart = EnterpriseCalendar.newInstance(res.getTimestamp("d00_clu_life_start"));
            lifeStop = EnterpriseCalendar.newInstance(res.getTimestamp("d00_clu_life_stop"));
            version = res.getString("v00_clu_version");
        }

        /**
         * Compatibilità con il vecchio mondo, ora si chiama pubblicHostname
         * @return
         */
        public String getHostname() {
            return public_hostname;
        }
        
        public String getPublicHostname() {
            return public_hostname;
        }

        public void setPublicHostname(String hostname) {
            this.public_hostname = hostname;
        }

        public String getBackplaneHostname() {
            return backplane_hostname;
        }
        
        public void setBackplaneHostname(String backplane_hostname) {
            this.backplane_hostname = backplane_hostname;
        }
        
        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public EnterpriseCalendar getLifeStart() {
            return lifeStart;
        }

        public void setLifeStart(EnterpriseCalendar lifeStart) {
            this.lifeStart = lifeStart;
        }

        public EnterpriseCalendar getLifeStop() {
            return lifeStop;
        }

        public void setLifeStop(EnterpriseCalendar lifeStop) {
            this.lifeStop = lifeStop;
        }

        public Boolean getDoNotUse() {
            return doNotUse;
        }

        public void setDoNotUse(Boolean doNotUse) {
            this.doNotUse = doNotUse;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }
    
    /**
     * Adds the database operations, using its own inherited fields as the row to read, write or
     * exclude.
     */
    class ClusterInfo_mgr extends ClusterInfo {

        public ClusterInfo_mgr() throws SQLException {
            super();
        }

        /**
         * Loads the row for this host and context. When no row exists, every field stays null, so
         * getVersion returns null.
         */
        private ClusterInfo_mgr(String hostname, String context) throws SQLException {
            this();
            select(hostname, context);
        }

        /**
         * Reads only the first matching row; host and context form the table's primary key, so
         * there is at most one. The method does not pass on errors from the query or the
         * connection: they are logged together with the query text and the fields are left as they
         * were.
         */
        private void select(String hostname, String context) throws SQLException {
            Connection connection = null;
            Statement stmt = null;
            ResultSet res = null;
            String query = null;
            try {
                connection = DatabaseManager.getInstance().getConnection();
                query = new StringBuilder(
                        "SELECT v00_clu_hostname, v00_clu_webapp, v00_clu_address, d00_clu_life_start, d00_clu_life_stop, v00_clu_version FROM ")
                        .append(ClusterInfo.NAME)
                        .append(" WHERE v00_clu_hostname = '")
                        .append(hostname)
                        .append("'")
                        .append(" AND v00_clu_webapp = '")
                        .append(context)
                        .append("'")
                        .toString();
                stmt = connection.createStatement();
                try {
                    res = stmt.executeQuery(query);
                    if (res.next()) {
                        readRow(res);
                    }
                } catch (SQLException e1) {
                    // A missing table is created here and the row simply stays empty. Any other
                    // error is rethrown to the outer catch, which logs it.
                    checkAndCreate(stmt, e1);
                }
            } catch (SQLException e) {
                QueryFormatter.logError(log, query, e);
            } finally {
                DatabaseManager.closeResultSet(res);
                DatabaseManager.closeStatement(stmt);
                DatabaseManager.closeConnection(connection);
            }
        }

        /**
         * Lists rows in the same context whose host name differs from this row's public host name.
         * With active true it also requires f00_clu_do_not_use = 0. Example: hosts a, b and c
         * registered under "/" with this node as a, and c flagged, gives just b. If the table was
         * missing it is created and the list comes back empty.
         */
        private List<ClusterInfo> selectOther(boolean active) throws SQLException {
            Connection connection = null;
            Statement stmt = null;
            ResultSet res = null;
            String query = null;
            List<ClusterInfo> list = new ArrayList<ClusterInfo>();
            try {
                connection = DatabaseManager.getInstance().getConnection();
                query = new StringBuilder(
                        "SELECT v00_clu_hostname, v00_clu_webapp, v00_clu_address, d00_clu_life_start, d00_clu_life_stop, v00_clu_version FROM ")
                        .append(ClusterInfo.NAME)
                        .append(" WHERE v00_clu_hostname <> '")
                        .append(public_hostname)
                        .append("'")
                        .append(" AND v00_clu_webapp = '")
                        .append(context)
                        .append("'")
                        .append(active?" AND f00_clu_do_not_use = 0":"")
                        .toString();
                stmt = connection.createStatement();
                try {
                    res = stmt.executeQuery(query);
                    while (res.next()) {
                        // Each row gets its own manager object, so list entries do not share
                        // fields with this one or with each other.
                        ClusterInfo_mgr row = new ClusterInfo_mgr();
                        row.readRow(res);
                        list.add(row);
                    }
                    return list;
                } catch (SQLException e1) {
                    checkAndCreate(stmt, e1);
                }
            } catch (SQLException e) {
                QueryFormatter.logError(log, query, e);
            } finally {
                DatabaseManager.closeResultSet(res);
                DatabaseManager.closeStatement(stmt);
                DatabaseManager.closeConnection(connection);
            }
            // Reached only when the query failed, so the list is empty.
            return list;
        }
        
        /**
         * Sets the stop time on rows matching the public host name alone, without the context
         * condition used by the other queries. SQL errors propagate to the caller.
         */
        public void lifeStop() throws SQLException {
            Connection connection = null;
            Statement stmt = null;
            try {
                connection = DatabaseManager.getInstance().getConnection();
                // Auto-commit makes the update take effect without an explicit commit on the
                // pooled connection.
                connection.setAutoCommit(true);
                String query = new StringBuilder("UPDATE ")
                        .append(ClusterInfo.NAME)
                        .append(" SET d00_clu_life_stop = ")
                        .append(Query.toSQL(Query.getFunCurrentDateTime()))
                        .append(" WHERE v00_clu_hostname = '")
                        .append(public_hostname)
                        .append("'")
                        .toString();
                stmt = connection.createStatement();
                stmt.executeUpdate(query);
                log.info(new StringBuilder("Cluster '").append(getPublicHostname()).append("' deregistered!").toString());
            } finally {
                DatabaseManager.closeStatement(stmt);
                DatabaseManager.closeConnection(connection);
            }
        }

        /**
         * Writes the current address, version and start time and clears the stop time, updating
         * the existing row or inserting a new one.
         */
        public void lifeStart() throws SQLException {
            Connection connection = null;
            Statement stmt = null;
            try {
                connection = DatabaseManager.getInstance().getConnection();
                connection.setAutoCommit(true);
                String query = new StringBuilder("UPDATE ")
                        .append(ClusterInfo.NAME)
                        .append(" SET v00_clu_address = '")
                        .append(address)
                        .append("'")
                        .append(", d00_clu_life_start = ")
                        .append(Query.toSQL(Query.getFunCurrentDateTime()))
                        .append(", d00_clu_life_stop = null")
                        .append(", v00_clu_version = '")
                        .append(version)
                        .append("'")
                        .append(" WHERE v00_clu_hostname = '")
                        .append(public_hostname)
                        .append("'")
                        .append(" AND v00_clu_webapp = '")
                        .append(context)
                        .append("'")
                        .toString();
                stmt = connection.createStatement();
                // aggiorno o creo la riga
                int ret = 0;
                // If the update fails, checkAndCreate creates a missing table and the update is
                // tried once more. If the retry also fails, the first error is thrown. An error
                // that is not about a missing table propagates straight from checkAndCreate.
                try {
                    ret = stmt.executeUpdate(query); 
                } catch (SQLException e1) {
                    checkAndCreate(stmt, e1);
                    try {
                        ret = stmt.executeUpdate(query); 
                    } catch (SQLException e2) {
                        throw e1;
                    }
                }
                // Zero affected rows means no row exists yet for this host and context, as on a
                // node's first start, so one is inserted. The do-not-use flag takes its default of
                // 0.
                if (ret == 0) {
                    query = new StringBuilder("INSERT INTO ")
                            .append(ClusterInfo.NAME)
                            .append(" (v00_clu_hostname, v00_clu_webapp, v00_clu_address, d00_clu_life_start, d00_clu_life_stop, v00_clu_version)")
                            .append(" VALUES ('")
                            .append(public_hostname)
                            .append("'")
                            .append(", '")
                            .append(context)
                            .append("'")
                            .append(", '")
                            .append(address)
                            .append("'")
                            .append(", ")
                            .append(Query.toSQL(Query.getFunCurrentDateTime()))
                            .append(", null")
                            .append(", '")
                            .append(version)
                            .append("')")
                            .toString();
                    stmt.executeUpdate(query);
                }
                log.info(new StringBuilder("Cluster '").append(getPublicHostname()).append("' registered with success!").toString());
            } finally {
                DatabaseManager.closeStatement(stmt);
                DatabaseManager.closeConnection(connection);
            }
        }

        /**
         * Create table if not exists, otherwise rethrow the SQLException
         * @param stmt
         * @param e
         * @throws SQLException
         */
        private void checkAndCreate(Statement stmt, SQLException e) throws SQLException {
            // Recognises the missing-table case only by this text in the database's error message;
            // an error worded any other way is treated as some other error and rethrown.
            if (e.getMessage().contains("cms_00_cluster_info' doesn't exist")) {
                // The primary key on host and webapp lets each host register once per context. The
                // do-not-use flag defaults to 0, so new rows count as active in selectOther.
                String create = new StringBuilder("CREATE TABLE ")
                        .append(ClusterInfo.NAME)
                        .append(" (v00_clu_hostname Varchar(100) NOT NULL,")
                        .append("v00_clu_webapp Varchar(100) NOT NULL DEFAULT '/',")
                        .append("v00_clu_address Varchar(20),")
                        .append("d00_clu_life_start Datetime NOT NULL COMMENT 'Inizio sessione di vita',")
                        .append("d00_clu_life_stop Datetime,")
                        .append("f00_clu_do_not_use Bool NOT NULL DEFAULT 0,")
                        .append("v00_clu_version Varchar(50),")
                        .append("Primary Key (v00_clu_hostname, v00_clu_webapp)) ENGINE = MyISAM ")
                        .append("COMMENT = 'Autorilevamento cluster attivi';")
                        .toString();
                try {
                    stmt.executeUpdate(create);
                    log.info("New table 'cms_00_cluster_info' created");
                } catch (SQLException ec) {
                    log.fatal("Problem in create table 'cms_00_cluster_info'", ec);
                    throw ec;
                }
            } else {
                throw e;
            }
        }

    }
    /**
     * The singleton, set by the constructor under the class lock.
     */
    private static ApplicationClusterInfo instance;
    /**
     * Null until init runs; the getters below then return "?".
     */
    private ClusterInfo_mgr manager;
    private String webAppRootDirRealPath;
    private String webAppContextName;
    private String hostname;
    private String hostname_address;
    /**
     * Set by init. True when the stored version differs from the running one, which includes the
     * case where no row was found.
     */
    private boolean changedVersion;

    /**
     * Registers itself as the singleton only if none exists yet. When called from getInstance, the
     * class lock is already held, and the nested synchronized simply re-enters it.
     */
    private ApplicationClusterInfo() {
        synchronized (ApplicationClusterInfo.class) {
            if (instance == null) {
                instance = this;
                log.info(new StringBuilder(ApplicationClusterInfo.class.getSimpleName()).append(" instance is starting!").toString());
            }
        }
    }

    /**
     * @return the instance of the ApplicationClusterInfo class
     */
    public static ApplicationClusterInfo getInstance() {
        // Lock held for check and creation together, so concurrent callers cannot create two
        // instances.
        synchronized (ApplicationClusterInfo.class) {
            if (instance == null)
                new ApplicationClusterInfo();
        }

        return instance;
    }

    /**
     * Builds a host name from a mask containing ${hostname(a,b)}, ${hostname(a)} or ${hostname},
     * tried in that order, with single-digit indices. Example: host "web07.local" and mask
     * "node-${hostname(3,5)}" give substring(3,5) = "07", so the result is "node-07". A null mask
     * returns null, a blank mask returns the full host name, and a mask without a token is
     * returned as is. Indices beyond the host name's length make substring throw. Needs hostname,
     * so it can only run after init has set it.
     */
    private String maskedHostname(String mask) {
        if (mask == null) return null;

        String hostname_key = new String(hostname);
        if (XString.isNotBlankNull(mask)) {
            Matcher matcher = Pattern.compile("(\\$\\{hostname\\([0-9],[0-9]\\)\\})").matcher(mask);
            boolean found = matcher.find();
            if (found) {
                // Re-parses the found token to isolate the digit pair. matches() must run before
                // group(), or group throws IllegalStateException.
                Matcher matcher2 = Pattern.compile("(\\$\\{hostname\\()([0-9],[0-9])\\)(\\})").matcher(matcher.group(1));
                matcher2.matches();
                String[] value = matcher2.group(2).split(",");

                int start = Integer.parseInt(value[0]);
                int stop = Integer.parseInt(value[1]);
                hostname_key = hostname_key.substring(start, stop);
            } else {
                matcher = Pattern.compile("(\\$\\{hostname\\([0-9]\\)\\})").matcher(mask);
                found = matcher.find();
                if (found) {
                    Matcher matcher2 = Pattern.compile("(\\$\\{hostname\\()([0-9])\\)(\\})").matcher(matcher.group(1));
                    matcher2.matches();
                    String value = matcher2.group(2);

                    int start = Integer.parseInt(value);
                    hostname_key = hostname_key.substring(start);
                } else {
                    matcher = Pattern.compile("(\\$\\{hostname\\})").matcher(mask);
                    found = matcher.find();
                }
            }

            // Replaces every occurrence of the chosen token form with the computed key.
            if (found)
                hostname_key = matcher.replaceAll(hostname_key);
            else
                hostname_key = mask;
        }

        return hostname_key;
    }
    
    /**
     * Without a backplane mask, the backplane name falls back to the public one.
     */
    public synchronized ApplicationClusterInfo init(ServletConfig config, String mask) throws Exception {
        return init(config, mask, null);
    }
    
    public synchronized ApplicationClusterInfo init(ServletConfig config, String public_mask, String backplane_mask) throws Exception {
        log.info(new StringBuilder("Initialize ").append(getClass().getSimpleName()).toString());
        // The trailing separator is stripped so the last token taken below is the directory's own
        // name. Example: "/opt/tomcat/webapps/portal/" gives "portal".
        webAppRootDirRealPath = config.getServletContext().getRealPath("/");
        if (webAppRootDirRealPath.endsWith(File.separator))
            webAppRootDirRealPath = webAppRootDirRealPath.substring(0, webAppRootDirRealPath.length() - 1);

        StringSplitter sp = new StringSplitter(webAppRootDirRealPath, File.separator);
        while (sp.hasMoreElements())
            webAppContextName = sp.nextToken();

        // Failure to resolve the local host propagates from init, because it happens outside the
        // try blocks.
        InetAddress addr = InetAddress.getLocalHost();
        hostname = addr.getHostName();

        String public_hostname = maskedHostname(public_mask);
        String backplane_hostname = maskedHostname(backplane_mask);
        if (backplane_hostname == null) backplane_hostname = public_hostname;
        
        // Normalised to start and end with "/". Example: "portal" becomes "/portal/". The default
        // "/" is left unchanged.
        String context = Parameters.getInstance().get("application.context.name", "/");
        if (!context.startsWith("/"))
            context = new StringBuilder("/").append(context).toString();
        if (!context.endsWith("/"))
            context = new StringBuilder(context).append("/").toString();
        
        Version version = Version.getInstance();

        // The inner catch lets a failed read still lead to a write, and the outer catch keeps a
        // failed write from escaping. In both cases init returns this.
        try {
            try {
                manager = new ClusterInfo_mgr(public_hostname, context);
                // A missing stored version is null, so it never equals the running version and
                // counts as changed.
                changedVersion = !version.toString().equals(manager.getVersion());
                if (changedVersion) 
                    log.info(new StringBuilder("Found new version: '")
                            .append(version.toString())
                            .append("' vs '")
                            .append(XString.toString(manager.getVersion(), "?"))
                            .append("'")
                            .toString());
            } catch (Exception e) {
                log.error("Impossible to recover host info from database", e);
                // Only when the loading constructor itself threw; an empty manager still lets the
                // row be written below.
                if (manager == null) manager = new ClusterInfo_mgr();
            }
            // These setters overwrite whatever was loaded, so the write below always stores the
            // current node's values.
            manager.setPublicHostname(public_hostname);
            manager.setBackplaneHostname(backplane_hostname);
            manager.setContext(context);
            manager.setAddress(addr.getHostAddress());
            manager.setLifeStart(EnterpriseCalendar.now());
            manager.setVersion(Version.getInstance().toString());
            manager.lifeStart();
        } catch (Exception e) {
            log.error("Impossible to save host info on database", e);
        }
        return this;
    }

    /**
     * Conclude the instance life. Register in database the end of life
     */
    public void endLife() {
        log.info("Register node life stop");
        // Skipped when init never ran. Errors are logged and not passed on, so shutdown carries
        // on.
        if (manager != null) {
            manager.setLifeStop(EnterpriseCalendar.now());
            try {
                manager.lifeStop();
            } catch (SQLException e) {
                log.warn("Error in register life stop", e);
            }
        }
    }

    /**
     * @return address of the host machine
     */
    public String getHostAddress() {
        // "?" before init.
        return manager!=null? manager.getAddress(): "?";
    }

    /**
     * @return the host name of the host machine
     */
    public String getHostName() {
        return hostname;
    }

    /**
     * @return the masked public host name of the host machine
     */
    public String getHostNameMasked() {
        return manager!=null? manager.getPublicHostname(): "?";
    }
    
    /**
     * @return the masked public host name of the host machine
     */
    public String getPublicHostnameMasked() {
        return manager!=null? manager.getPublicHostname(): "?";
    }
    
    /**
     * @return the masked backplane host name (the public one when no backplane mask is given)
     */
    public String getBackplaneHostnameMasked() {
        return manager!=null? manager.getBackplaneHostname(): "?";
    }
    
    public String getContext() {
        return manager!=null? manager.getContext(): "?";
    }
    
    /**
     * @return host name of the host machine + [ip address]
     */
    public String getHostNameAddress() {
        // The result is cached after the first success. A failed lookup leaves it null, so the
        // next call tries again.
        if (hostname_address != null)
            return hostname_address;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname_address = new StringBuilder(addr.getHostName()).append(" [").append(addr.getHostAddress()).append("]").toString();
        } catch (Exception e) {
            // host unresolvable: leave the value null
        }
        return hostname_address;
    }
    
    /**
     * @return if database has a 'version' different from current application version
     */
    public boolean changedVersion() {
        return changedVersion;
    }

    /**
     * @return the version of the application
     */
    public Version getApplicationVersion() {
        return Version.getInstance();
    }
    
    /**
     * @return the application context as an absolute path on local file system
     */
    public String getWebAppRootDirRealPath() {
        return webAppRootDirRealPath;
    }

    /**
     * @return the application context name; generally is the name of the root directory 
     */
    public String getWebAppContextName() {
        return webAppContextName;
    }

    /**
     * @return a list of the clusters not flagged as "do not use", excluded the current cluster 
     * @throws SQLException
     */
    public List<ClusterInfo> getOtherActiveCluster() throws SQLException {
        // manager is set only by init, so calling this earlier fails. Query errors come back as an
        // empty list rather than an exception.
        return manager.selectOther(true);
    }
    
}
