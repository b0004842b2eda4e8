/*
 * Maps a CMS user row of cms_33_utente to an object and back, and logs users in by username with
 * or without password, or by a daily token. Reads share one shape: columns from getSqlStarForJoin,
 * tables from getTableNameForJoin and the profile join condition from getClausolaForJoin, all
 * driven by a join depth. getFromResultSet then fills the fields and, when the depth is above
 * zero, a Profilo from the same row. The depth is stored on the instance, so a read changes it for
 * later reads and for instances made by getIstance. Methods given a Connection close only the
 * statements and result sets they open, never the connection.
 */
package it.velreria.jwebber.bo;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.frameworkImpl.bo.Profilo;
import it.velreria.jwebber.frameworkImpl.security.CMSAdminImplSecurityManager;
import it.velreria.kahuna.sql.QueryFormatter;
import it.velreria.kahuna.util.calendar.EnterpriseCalendar;
import it.velreria.mvc.businesslogic.Paginatore;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.businessobject.DbGeneric;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.utils.SecurityUtils;
import it.velreria.portal.Bundle;
import it.velreria.portal.KeyStorage;
import it.velreria.portal.Parameters;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * User del CMS.
 */
public class Utente extends User implements DbGeneric, Serializable {
    /**
     * Soft-deleted state: deleteSoft writes it as a literal and retrieveAll excludes rows holding
     * it.
     */
    public static final String STATO_DELETED = "D";

    /**
     * Password login returns true for users in this state as well as for active ones, and
     * loginWithToken matches both in its SQL.
     */
    public static final String STATO_CHANGE_PASSWORD = "CP";

    /**
     * Active state; together with STATO_CHANGE_PASSWORD it is the only state that lets login
     * return true.
     */
    public static final String STATO_ATTIVO = "A";

    public static final String I18N_DISCRIMINATOR = "999";

    /**
     * Each alias is read back by name in getFromResultSet, e.g. stato as UTENTE_0013;
     * can_see_preview has no alias and is read by its column name. The join builders append
     * Profilo's columns after this list, separated by a comma.
     */
    public static final String SQL_STAR = "cms_33_utente.userid as UTENTE_0000, cms_33_utente.username as UTENTE_0001, "
            + "cms_33_utente.password as UTENTE_0002, cms_33_utente.id_profilo as UTENTE_0003, "
            + "cms_33_utente.nome as UTENTE_0004, "
            + "cms_33_utente.cognome as UTENTE_0005, cms_33_utente.stato as UTENTE_0013, cms_33_utente.can_see_preview ";

    private String nome;

    private String cognome;

    private Profilo profilo;

    private boolean canSeePreview;

    /**
     * True only for the object built by getUtenteAnonimo; both password login and token login
     * reset it to false.
     */
    private boolean anonimo;

    /**
     * Join depth: 0 reads only the user columns, while above 0 the profile table is also joined
     * and profilo is filled at depth minus one. retrieveByKey, retrieveAll and the login methods
     * overwrite it with 99, 1 or 2, and getIstance copies it.
     */
    private int livelloRicorsione = 0;

    private Logger logSQL = DatabaseStatement.getLoggerSQL();

    /**
     * Costruttore
     */
    public Utente() {

    }

    /**
     * Used by getIstance, so new instances read rows at the same join depth.
     */
    public Utente(int livelloRicorsione) {
        this.livelloRicorsione = livelloRicorsione;
    }

    /**
     * @return the canSeePreview
     */
    public boolean isCanSeePreview() {
        return canSeePreview;
    }

    /**
     * @param canSeePreview
     *            the canSeePreview to set
     */
    public void setCanSeePreview(boolean canSeePreview) {
        this.canSeePreview = canSeePreview;
    }

    /**
     *
     * permette di impostare la password dell'utente
     *
     * @param value
     *            password in chiaro
     *
     * @throws Exception
     */
    @Override
    public void setPassword(String value) throws Exception {
        // Stores the encrypted form, which is what insert writes and what login compares in SQL.
        this.password = CMSAdminImplSecurityManager.criptaPassword(value);
    }

    /**
     *
     * permette di impostare la password dell'utente
     *
     * @param cryptedvalue
     *            password gia' criptata
     */
    public void setUncryptedPassword(String cryptedvalue) {
        // Stored unchanged, so the value must already be encrypted for login and verificaPassword
        // to match.
        this.password = cryptedvalue;
    }

    /**
     * permette di impostare il profilo associato all'utente
     *
     *
     * @param profilo
     *            <code>Profilo</code>
     */
    public void setProfilo(Profilo profilo) {
        // idProfilo is copied only while it is still null. A later profile with another id leaves
        // idProfilo at the old value, while updateByKey and insert write profilo's id.
        this.profilo = profilo;
        if (idProfilo == null && profilo != null)
            idProfilo = profilo.getIdProfilo();
    }

    /**
     * restituisce il profilo associato all'utente
     *
     *
     * @return <code>Profilo</code>
     */
    public Profilo getProfilo() {
        return profilo;
    }

    /**
     * permette di recuperare il profilo associato all'utente valorizzando il
     * valore di <code>idProfilo</code>
     *
     *
     * @return <code>Profilo</code>
     */
    public Profilo getProfilo(boolean retrieveIfNull) throws Exception {
        // Loads lazily by idProfilo with a connection of its own, which is closed in finally. When
        // profilo is already set or retrieveIfNull is false, no query runs.
        if (this.profilo == null && retrieveIfNull) {
            Connection conn = null;
            try {
                conn = DatabaseManager.getInstance().getConnection();
                this.profilo = new Profilo();
                this.profilo.setIdProfilo(idProfilo);
                this.profilo.retrieveByKey(conn);
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                DatabaseManager.closeConnection(conn);
            }
        }
        return this.profilo;
    }

    /**
     * setta il nome dell'utente
     *
     *
     * @param nome
     *            <code>String</code>
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * restituisce il nome dell'utente
     *
     *
     * @return <code>String</code>
     */
    public String getNome() {
        return nome;
    }

    /**
     * setta il cognome dell'utente
     *
     *
     * @param cognome
     *            <code>String</code>
     */
    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    /**
     * restituisce il cognome dell'utente
     *
     *
     * @return <code>String</code>
     */
    public String getCognome() {
        return cognome;
    }

    /**
     * seta lo stato dell'utente
     *
     *
     * @param stato
     *            <code>Stringa</code>
     */
    public void setStato(String stato) {
        this.stato = stato;
    }

    /**
     * Valorizza L'oggetto <code>Utente (this)</code> con i dati della riga
     * corrente del ResultSet passato
     *
     * @throws SQLException
     */

    public void getFromResultSet(ResultSet r) throws SQLException {
        // Columns are read by the aliases of SQL_STAR, so the select must have used that list.
        this.idUtente = r.getInt("UTENTE_0000");
        this.username = r.getString("UTENTE_0001");
        this.password = r.getString("UTENTE_0002");
        this.idProfilo = r.getString("UTENTE_0003");
        this.nome = r.getString("UTENTE_0004");
        this.cognome = r.getString("UTENTE_0005");
        this.stato = r.getString("UTENTE_0013");
        // Only 1 maps to true; 0, any other number, or SQL NULL (which getInt returns as 0) give
        // false.
        this.canSeePreview = (r.getInt("CAN_SEE_PREVIEW") == 1);

        // With depth 2 the Profilo reads its own columns from the same row at depth 1, so the
        // select must contain Profilo's columns for that depth, as getSqlStarForJoin builds them.
        if (livelloRicorsione > 0) {
            this.profilo = new Profilo();
            this.profilo.getFromResultSet(r, livelloRicorsione - 1);
        }
    }

    /**
     * Valorizza L'oggetto <code>Utente (this)</code> con i dati della riga
     * corrente del ResultSet passato con livello di ricorsività: il
     * livellorecorsione è quello associato all'oggetto <code>Utente</code>
     *
     * @throws SQLException
     */

    public void getFromResultSet(ResultSet r, int livello) throws SQLException {
        // Overwrites the stored depth before reading, so it stays set on the object afterwards.
        this.livelloRicorsione = livello;
        getFromResultSet(r);

    }

    /**
     * Effettua la retrieveByKey dell'oggetto <code>Utente</code> nel DB,
     * includendo il profilo associato.
     *
     * @return true se l'utente e' stato trovato
     *
     * @throws SQLException
     */
    public boolean retrieveByKey(Connection conn) throws SQLException {

        boolean found = false;
        // Depth 99 makes the joins include Profilo and pass 98 down to it; the value stays on the
        // instance.
        livelloRicorsione = 99;

        // The join clause appends 'AND' plus ' cms_33_utente.id_profilo=cms_30_profilo.id_profilo'
        // after 'userid=? ', giving 'WHERE userid=? AND cms_33_utente.id_profilo=...'. A user
        // without a matching profile row is therefore not found.
        String query = new StringBuilder("select ").append(
                getSqlStarForJoin(livelloRicorsione)).append(" from ").append(
                getTableNameForJoin(livelloRicorsione)).append(" WHERE userid=? ").append(
                getClausolaForJoin(livelloRicorsione, "AND")).toString();

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        ResultSet r = null;

        try {
            pstm = conn.prepareStatement(query);
            pstm.setInt(1, this.idUtente);
            r = pstm.executeQuery();
            // Only the first row is read; with no row the fields are left untouched and false is
            // returned.
            if (r.next()) {
                getFromResultSet(r);
                found = true;
            }
        }
        finally {
            DatabaseManager.closeResultSet(r);
            DatabaseManager.closeStatement(pstm);
        }

        return found;

    }

    /**
     * effettua l' <code>updateByKey</code> sulla tabella <code>Utente</code>
     *
     * @throws SQLException
     */
    public int updateByKey(Connection conn) throws SQLException {
        // The password is not written here; updatePasswd handles it. userid is set to its own
        // current value.
        String query = "update cms_33_utente set userid=?, username=?,id_profilo=?,nome=?,"
                + "cognome=?,stato=?,can_see_preview=? where userid=?";

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        int updated = 0;

        try {
            pstm = conn.prepareStatement(query);

            pstm.setInt(1, this.idUtente);
            pstm.setString(2, this.username);
            // The id is read from profilo, not idProfilo, so profilo must be set beforehand or a
            // NullPointerException is thrown.
            pstm.setString(3, this.profilo.getIdProfilo());
            pstm.setString(4, this.nome);
            pstm.setString(5, this.cognome);
            pstm.setString(6, this.stato);

            pstm.setInt(7, (this.canSeePreview) ? 1 : 0);
            pstm.setInt(8, this.idUtente);
            updated = pstm.executeUpdate();

            return updated;
        }
        finally {
            DatabaseManager.closeStatement(pstm);
        }
    }

    /**
     * effettua il <code>deleteByKey</code> sulla tabella <code>Utente</code>
     *
     * @return numero di righe cancellate
     *
     * @throws SQLException
     */
    public int deleteByKey(Connection conn) throws SQLException {
        // Removes the row physically; deleteSoft instead keeps it with state D.
        String query = "delete from cms_33_utente where userid=?";

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        int deleted = 0;

        try {
            pstm = conn.prepareStatement(query);
            pstm.setInt(1, this.idUtente);
            deleted = pstm.executeUpdate();

            return deleted;
        }
        finally {
            DatabaseManager.closeStatement(pstm);
        }
    }

    /**
     * effettua il <code>deleteSoft</code> sulla tabella <code>Utente</code>
     *
     * @return numero di righe aggiornate
     *
     * @throws SQLException
     */
    public int deleteSoft(Connection conn) throws SQLException {
        // 'D' is the value of STATO_DELETED. The row stays, but retrieveAll skips it, and password
        // login returns false for it.
        String query = "update cms_33_utente set stato = 'D' where userid=?";

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        int updated = 0;

        try {
            pstm = conn.prepareStatement(query);
            pstm.setInt(1, this.idUtente);
            updated = pstm.executeUpdate();
            return updated;
        }
        finally {
            DatabaseManager.closeStatement(pstm);
        }
    }

    /**
     * Ritorna una stinga che rappresenta la tableClassName per la classe
     * <code>Utente</code>
     *
     *
     *
     * @return <code>String</code> stringa con TableClassName
     */
    public static String getTableNameForJoin(int livello) {
        // Costruisco le table del join con eventuale livello di ricorsione
        String tableNames = "cms_33_utente";
        // E.g. depth 1 gives 'cms_33_utente,' followed by Profilo's tables for depth 0, while
        // depth 0 gives the user table alone.
        if (livello > 0) {
            livello--;
            tableNames = new StringBuilder(tableNames).append(",").append(
                    Profilo.getTableNameForJoin(livello)).toString();
        }
        return tableNames;
    }

    /**
     * Ritorna una stinga che rappresenta lista di campi della table della
     * classe <code>Utente</code> da utilizzare nella clausola select
     *
     *
     *
     * @return <code>String</code> stringa contenente l'SQL_STYLE per la
     *         proiezione dei campi della <code>Utente</code>
     */
    public static String getSqlStarForJoin(int livello) {
        // Costruisco i campi del join con eventuale livello di ricorsione
        String sqlStar = SQL_STAR;
        // Same depth rule as the table list, so the columns match the joined tables; livello is a
        // local copy and the caller's value does not change.
        if (livello > 0) {
            livello--;
            sqlStar = new StringBuilder(sqlStar).append(",").append(
                    Profilo.getSql_starForJoin(livello)).toString();
        }
        return sqlStar;

    }

    /**
     * Ritorna una stinga che rappresenta la clausola per la classe
     * <code>Utente</code>
     *
     *
     *
     * @return <code>String</code> stringa con clausole per l' eventuale JOIN
     */
    public static String getClausolaForJoin(int livello, String clausolaAnd) {
        // Costruisco le clausole del join con eventuale livello di ricorsione
        String joinClausole = "";
        // Only the user-to-profile condition is produced, prefixed by clausolaAnd with no space
        // added; depth 0 gives an empty string. E.g. (2, " AND ") gives ' AND
        // cms_33_utente.id_profilo=cms_30_profilo.id_profilo'.
        if (livello > 0) {
            livello--;
            joinClausole = new StringBuilder(joinClausole).append(clausolaAnd)
                    .toString();
            joinClausole = new StringBuilder(joinClausole).append(
                    " cms_33_utente.id_profilo=cms_30_profilo.id_profilo")
                    .toString();
        }
        return joinClausole;
    }

    /**
     *
     * Ritorna la lista di istanze della classe
     * <code>Utente</code> non cancellate, valorizzate leggendo dal DB con
     * opzionale order by e approfittando del <code>Paginatore</code>
     *
     *
     * @param orderBy
     * @param paginatore
     * @return lista degli utenti
     * @throws Exception
     */
    public ArrayList retrieveAll(Connection conn, String orderBy,
            Paginatore paginatore, String iso639) throws Exception {

        // Depth 1 joins the profile; getIstance copies this value into the instances it creates.
        livelloRicorsione = 1;

        // The join clause takes ' where ' as its prefix, so the state filter below can follow with
        // AND.
        String query = new StringBuilder("select ").append(
                getSqlStarForJoin(this.livelloRicorsione)).append(" from ").append(
                getTableNameForJoin(this.livelloRicorsione)).append(
                getClausolaForJoin(this.livelloRicorsione, " where ")).toString();

        query = new StringBuilder(query).append(" AND cms_33_utente.stato != ?").toString();

        // orderBy is appended as SQL text rather than bound, so it must be valid ORDER BY syntax
        // for the selected columns.
        if (orderBy != null) {
            query = new StringBuilder(query).append(" order by ").append(
                    orderBy).toString();
        }

        PreparedStatement pstm = null;
        ResultSet r = null;

        try {
            pstm = conn.prepareStatement(query);
            pstm.setString(1, STATO_DELETED);
            r = pstm.executeQuery();

            // Paging and object creation are left to the Paginatore, which receives this instance;
            // the list it holds is returned after the statement is closed.
            paginatore.getFromQuery(r, this);
        }
        finally {
            DatabaseManager.closeResultSet(r);
            DatabaseManager.closeStatement(pstm);
        }

        return paginatore.getVBusinessObj();

    }

    /**
     * effettua la insert dell'oggetto nel DB
     *
     * @throws SQLException
     */
    public int insert(Connection conn) throws SQLException {

        String query = "insert into cms_33_utente ( userid,username,"
                + "password,id_profilo,nome,cognome,stato,can_see_preview) values (?,?,?,?,?,?,?,?)";

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        int inseriti = 0;

        try {
            pstm = conn.prepareStatement(query);
            pstm.setInt(1, this.idUtente);
            pstm.setString(2, this.username);
            // Written as held, normally the encrypted value from setPassword.
            pstm.setString(3, this.password);
            // As in updateByKey, the profile id comes from profilo, which must therefore be set.
            pstm.setString(4, this.profilo.getIdProfilo());
            pstm.setString(5, this.nome);
            pstm.setString(6, this.cognome);
            pstm.setString(7, this.stato);
            pstm.setInt(8, (this.canSeePreview) ? 1 : 0);
            inseriti = pstm.executeUpdate();

            return inseriti;
        }
        finally {
            DatabaseManager.closeStatement(pstm);
        }
    }

    /**
     * restituisce la chiave primaria
     *
     * @throws Exception
     */
    public String getPrimaryKey() throws Exception {
        return String.valueOf(this.idUtente);
    }

    /**
     * setta la chiave primaria
     *
     * @param pk
     * @throws Exception
     */
    public void setPrimaryKey(String pk) throws Exception {
        // Only the text before the first '-' is used, e.g. "42-7" sets id 42. An empty key makes
        // nextToken throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(pk, "-");
        setIdUtente(st.nextToken());
    }

    @Override
    public String toString() {
        String out = "";
        out = new StringBuilder(out).append(
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n")
                .toString();
        out = new StringBuilder(out).append("Oggetto: ").append(getClass())
                .append(" - ").append(super.toString()).append("\n").toString();
        out = new StringBuilder(out).append("IdUtente: <").append(idUtente)
                .append(">\n").toString();
        out = new StringBuilder(out).append("Password: <").append(password)
                .append(">\n").toString();
        out = new StringBuilder(out).append("Profilo: <").append(profilo)
                .append(">\n").toString();
        out = new StringBuilder(out).append("Nome: <").append(nome).append(">\n").toString();
        out = new StringBuilder(out).append("Cognome: <").append(cognome)
                .append(">\n").toString();
        out = new StringBuilder(out).append("Stato: <").append(stato).append(">\n").toString();
        out = new StringBuilder(out).append("CanSeePreview: <").append(
                canSeePreview).append(">\n").toString();
        out = new StringBuilder(out).append(
                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n")
                .toString();
        return out;
    }

    /**
     * getIstance
     *
     */
    public DbGeneric getIstance() {
        // The new instance carries only the current join depth, so rows read through it get the
        // same Profilo depth.
        return new Utente(livelloRicorsione);
    }

    @Override
    public String getDenominazione() {
        // A null part prints as "null": the anonymous user, with only cognome set, gives "null
        // Utente anonimo".
        return new StringBuilder(String.valueOf(this.nome)).append(" ").append(this.cognome).toString();
    }

    /**
     * permette il login sul cms tramite user e password.
     *
     *
     * @return <code>boolean</code> true se il login e' avvenuto correttamente
     * @throws AuthenticationException
     */

    public boolean login(Connection conn) throws SQLException,
            AuthenticationException {
        return login(conn, true);
    }

    /**
     * Same as login but without the password condition; a missing user gets the SSO message key
     * instead.
     */
    public boolean loginWithoutPassword(Connection conn) throws SQLException,
            AuthenticationException {
        return login(conn, false);
    }

    /**
     * Reads the user by username, and by stored password when use_password is true, at depth 2
     * joined to its profile. If no row matches, AuthenticationException is thrown. If a row
     * matches, the fields are loaded and the state decides the result.
     */
    private boolean login(Connection conn, boolean use_password)
            throws SQLException, AuthenticationException {
        anonimo = false;

        boolean bStatus = false;
        // Placeholders: 1 is the username and 2 is the password, present only when use_password is
        // true. The join clause comes last with its ' AND ' prefix.
        String query = new StringBuilder("select ").append(
                getSqlStarForJoin(2)).append(" from ").append(
                getTableNameForJoin(2)).append(" WHERE username = ?").append(
                (use_password) ? " AND password = ?" : "").append(
                getClausolaForJoin(2, " AND ")).toString();

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        ResultSet r = null;

        try {
            pstm = conn.prepareStatement(query);

            pstm.setString(1, this.username);
            // Compared as stored text in SQL, so password must hold the encrypted value, as
            // setPassword leaves it.
            if (use_password)
                pstm.setString(2, password);

            r = pstm.executeQuery();

            String messaggio;
            if (r.next()) {
                this.getFromResultSet(r, 2);
                bStatus = true;
            }
            else {
                if (use_password) {
                    messaggio = Bundle.getInstance().getBundle().getString("msgUserNotExist");
                    throw new AuthenticationException(messaggio, true);
                }
                else {
                    messaggio = Bundle.getInstance().getBundle().getString("msgUserNotExistSSO");
                    throw new AuthenticationException(messaggio, true);
                }
            }
        }
        finally {
            DatabaseManager.closeResultSet(r);
            DatabaseManager.closeStatement(pstm);
        }

        // States are compared ignoring case, so "cp" also returns true; "D" or any other value
        // returns false with the fields already loaded.
        if (bStatus) {
            if (STATO_ATTIVO.equalsIgnoreCase(this.stato))
                return true;
            else if (STATO_CHANGE_PASSWORD.equalsIgnoreCase(this.stato))
                return true;
            else
                return false;

        }

        return bStatus;
    }

    /**
     * Matches only users in state A or CP with a non-empty username, and only when the digest of
     * username plus suffix equals the token; the database computes the digest. Fields are loaded
     * at depth 2. No matching row throws AuthenticationException; otherwise true is returned.
     */
    public boolean loginWithToken(Connection conn, String token)
            throws SQLException, AuthenticationException {

        this.anonimo = false;

        boolean bStatus = false;

        String query = new StringBuilder("select ").append(
                getSqlStarForJoin(2)).append(" from ").append(
                getTableNameForJoin(2)).append(" WHERE ( cms_33_utente.stato = ")
                .append("'").append(STATO_ATTIVO).append("' ").append(" OR ")
                .append(" cms_33_utente.stato = ").append("'").append(STATO_CHANGE_PASSWORD).append(
                        "' ) ").append(
                " AND (username is not null AND username <> \"\" AND md5(concat(username,?))=?)").append(
                getClausolaForJoin(2, " AND ")).toString();

        // il token atteso e' l'md5 di username + suffisso con la data del giorno e la chiave delle password
        String aggiunta = new StringBuilder(".desktopmate.").append(
                EnterpriseCalendar.now().format("yyyyMMdd")).append(
                KeyStorage.getInstance().getKeyStore().getKey("chiaveCifraturaPassword")).toString();

        PreparedStatement pstm = null;
        ResultSet r = null;

        try {
            pstm = conn.prepareStatement(query);
            // The suffix uses the date at call time, so a token made for a previous day no longer
            // matches; placeholder 1 is the suffix and 2 is the token.
            pstm.setString(1, aggiunta);
            pstm.setString(2, token);
            r = pstm.executeQuery();

            String messaggio;
            if (r.next()) {
                this.getFromResultSet(r, 2);
                bStatus = true;
            }
            else {
                messaggio = Bundle.getInstance().getBundle().getString("msgUserNotExist");
                throw new AuthenticationException(messaggio);
            }
        }
        finally {
            DatabaseManager.closeResultSet(r);
            DatabaseManager.closeStatement(pstm);
        }

        return bStatus;
    }

    @Override
    protected synchronized void loadUserPolicy(Connection conn)
            throws SQLException {

        // Loads once per instance: an empty result still leaves a non-null empty list, so no
        // second query runs. profilo must be set, as the depth-2 login reads do.
        if (this.policies == null) {

            if (logger.isDebugEnabled())
                logger.debug("Load user policy for profile #" + profilo.getIdProfilo() + " (one shot)");

            this.policies = new ArrayList<>();

            String query = "select id_policy from cms_32_prof_policy where cms_32_prof_policy.id_profilo = ?";

            if (logSQL.isTraceEnabled())
                QueryFormatter.logTrace(logSQL, query);

            PreparedStatement pstm = null;
            ResultSet r = null;

            try {
                pstm = conn.prepareStatement(query);
                pstm.setString(1, profilo.getIdProfilo());
                r = pstm.executeQuery();
                while (r.next())
                    policies.add(r.getString("id_policy"));
            }
            finally {
                DatabaseManager.closeResultSet(r);
                DatabaseManager.closeStatement(pstm);
            }
        }
    }

    private void setPolicyList(List<String> table) {
        policies = table;
    }

    public static Utente getUtenteAnonimo() {
        // Built in memory, not read from the database: id -1, the anonymous profile constant and
        // the channel's default language.
        Utente utente = new Utente();

        utente.setIdUtente("-1");
        utente.setUserName("unknwown");
        utente.setCognome("Utente anonimo");

        Profilo profilo = new Profilo();
        profilo.setIdProfilo(CMSConstants.PROFILO_ANONIMO);

        // idProfilo is still null here, so setProfilo copies the anonymous profile id into it.
        utente.setProfilo(profilo);
        utente.setAnonimo(true);

        utente.setLanguage(Parameters.getInstance().getChannelInfo()
                .getDefaultLanguage());

        return utente;
    }

    /**
     * metodo che verifica la validit della password. La password in chiaro
     * inserita come parametro viene criptata con llo stesso algoritmo della
     * repository dalle utenze. Se la password in chiaro passata corrisponde a
     * quella salvata nei diati utente restituisce <code>true</code>
     *
     * @param passwordInChiaro
     *
     * @return <code>boolean</code> true se password corrette
     */

    public boolean verificaPassword(String passwordInChiaro) throws Exception {
        // Encrypts the given text with the same routine as setPassword and compares the result
        // with the held value.
        if (CMSAdminImplSecurityManager.criptaPassword(passwordInChiaro).equals(
                password))
            return true;
        else
            return false;

    }

    public boolean isProfiloPreferito(String p) {
        boolean granted = false;

        // The policy name is the prefix plus p, e.g. p "3" checks "PROF_PREF_3".
        if (hasPolicy(new StringBuilder("PROF_PREF_").append(p).toString())) {
            granted = true;
        }

        return granted;
    }

    public String getLogin() {
        return Integer.toString(this.idUtente);
    }

    public void setLogin(String login) {
        // login must be decimal text; otherwise Integer.valueOf throws NumberFormatException.
        this.idUtente = Integer.valueOf(login).intValue();

    }

    /**
     *
     * aggiorna la password
     *
     * @param conn
     * @param statoUpdate
     * @return numero di righe aggiornate
     * @throws SQLException
     */
    public int updatePasswd(Connection conn, boolean statoUpdate)
            throws SQLException {

        // Writes the held password unchanged, so it must already be encrypted.
        String query = "update cms_33_utente set password=? ";

        if (statoUpdate)
            query = new StringBuilder(query).append(",stato=?").toString();
        query = new StringBuilder(query).append(" where userid=?").toString();

        if (logSQL.isTraceEnabled())
            QueryFormatter.logTrace(logSQL, query);

        PreparedStatement pstm = null;
        int updated = 0;

        try {
            pstm = conn.prepareStatement(query);

            // A counter numbers the placeholders because the state column is optional: without it,
            // password is 1 and userid 2; with it, password is 1, stato 2 and userid 3.
            int i = 1;
            pstm.setString(i++, password);

            if (statoUpdate)
                pstm.setString(i++, stato);

            pstm.setInt(i++, idUtente);
            updated = pstm.executeUpdate();

            return updated;
        }
        finally {
            DatabaseManager.closeStatement(pstm);
        }
    }

    public boolean isAnonimo() {
        return anonimo;
    }

    private void setAnonimo(boolean value) {
        anonimo = value;
    }

    public final String getCodedName() throws Exception {
        // Hashes the runtime class name, so a subclass yields a different value than Utente.
        return SecurityUtils.criptaInStringaByHash(this.getClass().getName());
    }

}
