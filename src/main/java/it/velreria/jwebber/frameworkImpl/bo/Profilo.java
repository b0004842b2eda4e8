/*
 * Maps one row of the cms_30_profilo table, an id and a name, onto an object and runs keyed
 * select, insert, update and delete on it through JDBC prepared statements. Selects read columns
 * through the SQL_STAR aliases PROFILO_0000 and PROFILO_0001, so getFromResultSet works only on
 * result sets built with that select list. Each method takes a caller-owned Connection, closes its
 * own statement and result set, and never calls commit. retrieveAll hands the result set and this
 * object to a Paginatore and returns the list it collects.
 */
package it.velreria.jwebber.frameworkImpl.bo;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.jwebber.frameworkImpl.AppCostanti;
import it.velreria.mvc.businesslogic.Paginatore;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.businessobject.DbGeneric;
import it.velreria.mvc.utils.SecurityUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Profilo implements DbGeneric, Serializable {

	/**
	 * The SQL text is built and logged only when TRACE is enabled on this logger.
	 */
	private static Logger    logSQL = DatabaseStatement.getLoggerSQL() ;

    /**
     * The aliases are the column labels read by getFromResultSet, so a query selecting other names
     * fails there with SQLException.
     */
    public static final String SQL_STAR = "cms_30_profilo.id_profilo as PROFILO_0000, cms_30_profilo.denominazione as PROFILO_0001" ;

	private String idProfilo;
	private String denominazione;
	/**
	 * Join depth: retrieveByKey sets it to 99 and retrieveAll to 1, the join helpers ignore it,
	 * and getIstance passes it to new instances.
	 */
	private int livelloRicorsione=0;
	
	public Profilo() {
		
	}
	
	public Profilo(int livelloRicorsione) {
		this.livelloRicorsione=livelloRicorsione;
	}
	
	/**
	 * With init true, both fields start as empty strings instead of null.
	 */
	public Profilo(boolean init) {
		if (init) inizializza();
	}

	public void setIdProfilo(String idProfilo) {
		this.idProfilo=idProfilo;
	}
	
	public String getIdProfilo() {
		return idProfilo;
	}
	
	public void setDenominazione(String denominazione) {
		this.denominazione=denominazione;
	}
	
	public String getDenominazione() {
		return denominazione;
	}
	
	public void getFromResultSet(ResultSet r) throws SQLException {
		idProfilo = r.getString("PROFILO_0000");
		denominazione = r.getString("PROFILO_0001");		
	}

	/**
	 * Records the depth before reading, so later getIstance calls carry it over.
	 */
	public void getFromResultSet(ResultSet r, int livello) throws SQLException {
		livelloRicorsione=livello;
		getFromResultSet(r);
	}
	
	public boolean retrieveByKey(Connection conn) throws SQLException
	{
		boolean found = false ;
		String query ;
		ResultSet r = null ;
	    PreparedStatement pstm ;
	    livelloRicorsione=99;


	    // Produces "select <SQL_STAR> from cms_30_profilo where cms_30_profilo.id_profilo=?", and
	    // the id is bound as a parameter below.
	    query = "select "+getSql_starForJoin(livelloRicorsione)+" from "+getTableNameForJoin(livelloRicorsione)+" where cms_30_profilo.id_profilo=?" ;

	    if (logSQL.isTraceEnabled())
             logSQL.trace("PreparedStatement SQL: \n\n"+query) ;

	    pstm = conn.prepareStatement(query) ;

	    pstm.setString(1, idProfilo);
        
        try
        {
            r = pstm.executeQuery() ;

            // Only the first row is read. If none matches, found stays false and the fields keep
            // their previous values.
            if (r.next())
            {
                getFromResultSet(r) ;
                found = true ;
            }
        }
        finally
        {
         	// Runs even when the query throws, in which case r is still null.
         	DatabaseManager.closeResultSet(r);
         	DatabaseManager.closeStatement(pstm);
        }

	    return found ;
	}

	public int updateByKey(Connection conn) throws SQLException
	{
        String query ;
        int updated;


        // idProfilo is bound both as the new value and in the WHERE clause, so only denominazione
        // can change. The result is the updated row count, 0 when no row has that id.
        query = "update cms_30_profilo set id_profilo=?, denominazione=? where id_profilo=?" ;

    	if (logSQL.isTraceEnabled())
             logSQL.trace("PreparedStatement SQL: \n\n"+query) ;

        PreparedStatement pstm = conn.prepareStatement(query) ;

        pstm.setString(1, idProfilo);
		pstm.setString(2, denominazione);
		pstm.setString(3, idProfilo);

		try
		{
			updated = pstm.executeUpdate();
		}
		finally
		{
			DatabaseManager.closeStatement(pstm) ;
		}

        return updated;
	}
	
	public int deleteByKey(Connection conn) throws SQLException
	{
        String query ;
        int deleted;


        query = "delete from cms_30_profilo where id_profilo=?" ;

    	if (logSQL.isTraceEnabled())
             logSQL.trace("PreparedStatement SQL: \n\n"+query) ;

        PreparedStatement pstm = conn.prepareStatement(query) ;

        pstm.setString(1, idProfilo);
		
		try
		{
			// Returns the number of rows removed, 0 when the id is absent.
			deleted = pstm.executeUpdate();
		}
		finally
		{
			DatabaseManager.closeStatement(pstm) ;
		}

        return deleted;
	}

	
	/**
	 * The level is ignored, so the result is always this one table name, and getClausolaForJoin
	 * adds no condition.
	 */
	public static String getTableNameForJoin(int livello) {
		
		return "cms_30_profilo";
	}

	public static String getSql_starForJoin(int livello) {
		return SQL_STAR ;
	}

	
	public static String getClausolaForJoin(int livello, String clausolaAnd) {
		return "";
	}
	
	public List retrieveAll(Connection conn, String orderBy, Paginatore paginatore) throws Exception {

		livelloRicorsione=1;
        String query = "select "+getSql_starForJoin(livelloRicorsione)+" from "+getTableNameForJoin(livelloRicorsione);

        // orderBy is appended as raw text after ORDER BY, e.g. "cms_30_profilo.denominazione", and
        // null leaves the rows unordered.
        if(orderBy != null)
            query += " order by "+orderBy;

        if (logSQL.isTraceEnabled())
             logSQL.trace("PreparedStatement SQL: \n\n"+query) ;

        PreparedStatement pstm = conn.prepareStatement(query) ;
        ResultSet r = null;
        try
        {
            r = pstm.executeQuery();
            // The Paginatore reads the rows with this object as template, and its list is returned
            // after the result set is closed.
            paginatore.getFromQuery(r, this);
        }
        finally
        {
            DatabaseManager.closeResultSet(r) ;
            DatabaseManager.closeStatement(pstm) ;
        }

        return paginatore.getVBusinessObj();
    }
	
	public int insert(Connection conn) throws SQLException
	{
        String query ;
        int inseriti;


        query = "insert into cms_30_profilo ( id_profilo,denominazione ) values (?,?)" ;

        if (logSQL.isTraceEnabled())
             logSQL.trace("PreparedStatement SQL: \n\n"+query) ;

        PreparedStatement pstm = conn.prepareStatement(query) ;

        pstm.setString(1, idProfilo);
		pstm.setString(2, denominazione);

		try
		{
			inseriti = pstm.executeUpdate();
		}
		finally
		{
			DatabaseManager.closeStatement(pstm) ;
		}

        return inseriti;

	}

	public String getPrimaryKey() throws Exception {
		
		// String.valueOf turns a null id into the text "null".
		return String.valueOf(idProfilo);

	}

	public void setPrimaryKey(String pk)  throws Exception
	{
		// Only the text before the first "-" is kept, so "12-x" sets id "12". An empty pk, or one
		// made only of "-", makes nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(pk, AppCostanti.PK_DB_GEN_SEPARATOR);

		setIdProfilo(st.nextToken());

	}

	public String toString()
	{
		String out ="";
		out += ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
		out += "Oggetto: "+getClass()+" - "+super.toString()+"\n";
		out += "Idprofilo: <"+idProfilo+">\n";
		out += "Denominazione: <"+denominazione+">\n";
		out += ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";

		return out;
	}
	
	public void inizializza() {
		idProfilo = new String();
		denominazione = new String();
	}

	
	public DbGeneric getIstance() {
		// New empty instance at the same recursion level, produced through the DbGeneric
		// interface.
		return new Profilo(livelloRicorsione);
	}	

	public Object clone() {
		// The copy starts from empty strings, then takes both field values. livelloRicorsione is
		// not copied and stays 0.
		Profilo profilo = new Profilo(true) ;
		profilo.setIdProfilo(idProfilo);
		profilo.setDenominazione(denominazione);
		return profilo;
	}
	
    public final String getCodedName()  throws Exception {
        // Hashes the runtime class name, so a subclass gets a different code.
        return SecurityUtils.criptaInStringaByHash(getClass().getName()) ;
    }

	
}
