/*
 * Reads and writes user profiles, policies and per-profile permissions. These live in
 * cms_30_profilo, cms_31_policies and cms_32_prof_policy and in the channel, page, content-type
 * and content link tables (cms_01, cms_02, cms_03, cms_14). Every read method opens its own
 * connection from DatabaseManager and closes it in finally. Every write method runs on a
 * Connection handed in by the caller and neither closes nor commits it, so several writes can
 * share one connection. Permission maps travel as Hashtables keyed by profile or policy id, with
 * "true"/"false" strings as values: readers turn a stored 1 into "true", and writers treat only
 * the exact string "true" as set.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.database.dbconnect.Query;
import it.velreria.jwebber.common.classes.Policy;
import it.velreria.jwebber.common.classes.ProfiloUtente;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds only static methods and no fields, so calls share nothing but the database and, for
 * writes, the caller's connection.
 */
public class Group_mgr {
	
	/**
	 * Returns the id_profilo of every cms_30_profilo row as a String, sorted by id; an empty table
	 * gives an empty Vector, never null.
	 */
	public static Vector fn_GetProfili() throws Exception
    {
        Vector arrGroup = new Vector();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection = null;

        try
        {
            // Each read method takes a fresh connection here and gives it back in finally, so
            // callers pass nothing in and hold nothing afterwards.
            objConnection = DatabaseManager.getInstance().getConnection();
            
            strQuery = "SELECT id_profilo FROM cms_30_profilo ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
            
            
            while (objRS.next()) 
            {
            	// Vector accepts nulls, so a NULL id would be added as a null element rather than
            	// skipped.
            	arrGroup.add(objRS.getString("id_profilo"));
            }
            
           return arrGroup;
        }
        catch (Exception ex)
        {
            // Rethrown unchanged; the finally block below still runs and releases the connection
            // on both the success and the failure path.
            throw ex;
        }
        finally
        {
        	// If getConnection itself threw, objConnection is still null and the close is skipped;
        	// the isClosed check avoids calling closeConnection on a connection that is already
        	// closed.
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Runs the same query as fn_GetProfili but also reads denominazione and wraps each row in a
     * ProfiloUtente, so the Vector holds objects rather than bare id Strings.
     */
    public static Vector fn_GetProfiliObj() throws Exception
    {
    	Vector arrGroup = new Vector();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection= null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            
            strQuery = "SELECT id_profilo, denominazione FROM cms_30_profilo ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
           
            ProfiloUtente objProfilo;
            
            while (objRS.next()) 
            {
            	objProfilo = new ProfiloUtente(objRS.getString("id_profilo"), objRS.getString("denominazione"));
            	arrGroup.add(objProfilo);
            }
            
            return arrGroup;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }
    
    /**
     * Looks up one profile by id and returns null when no row matches; the return sits after
     * finally, so the not-found case falls through to it with objProfile still null.
     */
    public static ProfiloUtente fn_GetProfilo(String id_profilo) throws Exception
    {
    	ProfiloUtente objProfile= null;
    	Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;
        
        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            // The id is passed through Query.toSQL and spliced into the SQL text rather than bound
            // as a parameter, so its form in the query depends on that helper.
            strQuery = "SELECT id_profilo, denominazione FROM cms_30_profilo " +
            	       "WHERE id_profilo = " + Query.toSQL(id_profilo);
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
            
            // Only the first row is read, since id_profilo is the lookup key and at most one match
            // is expected.
            if (objRS.next()) 
            	objProfile = new ProfiloUtente(objRS.getString("id_profilo"), objRS.getString("denominazione"));
            
            
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
        
        return objProfile;
    }

    /**
     * Lists every policy in cms_31_policies, sorted by name, with no is_admin filter, unlike
     * fn_GetPolicy which only sees policies whose is_admin is 0.
     */
    public static Vector fn_GetPolicies() throws Exception
    {
         Vector vecPolicies = new Vector();
         Statement objStatement = null;
         ResultSet objRS = null;
         String strQuery = "";
         Connection objConnection=null;

         try
         {
             objConnection = DatabaseManager.getInstance().getConnection();

             strQuery = "SELECT policy, descr FROM cms_31_policies ORDER BY policy";
             objStatement = objConnection.createStatement();
             objRS = objStatement.executeQuery(strQuery);

             Policy p;
             while (objRS.next())
             {
                 p = new Policy(objRS.getString("policy"), objRS.getString("descr"));
                 vecPolicies.add(p);
             }

             return vecPolicies;
         }
         catch (Exception ex)
         {
             throw ex;
         }
         finally
         {
        	 if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
         }
    }

    /**
     * Returns the policy with the given name only if its is_admin is 0, otherwise null; a name
     * stored solely with another is_admin value also yields null.
     */
    public static Policy fn_GetPolicy(String policy) throws Exception
    {
        Policy p = null;
        PreparedStatement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT policy, descr FROM cms_31_policies " +
                       "WHERE policy = ? AND is_admin = 0 " +
                       "ORDER BY policy";
            objStatement = objConnection.prepareStatement(strQuery);
            // The name is bound as a parameter here, unlike the profile lookups that splice ids in
            // through Query.toSQL.
            objStatement.setString(1, policy);
            objRS = objStatement.executeQuery();

            // The loop overwrites p on each row, so if several rows ever matched, the last one in
            // policy order would be returned.
            while (objRS.next())
                p = new Policy(objRS.getString("policy"), objRS.getString("descr"));

            return p;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Inserts a policy with is_admin fixed at 0, so every policy created here is one that
     * fn_GetPolicy can find; the caller's connection is neither committed nor closed.
     */
    public static void fn_CreatePolicy(Connection objConnection, String policy, String description, Logger objLogger) throws Exception
    {
        String strCmd;
        try
        {
            strCmd = "INSERT INTO cms_31_policies (policy, descr, is_admin) " +
                     "VALUES (?, ?, 0)";
            
            // Only the SQL template with its placeholders is logged; the bound policy and
            // description values do not appear in the log.
            if (objLogger != null) objLogger.info("fn_CreatePolicy::Cmd = " + strCmd);
            
            PreparedStatement stmt=objConnection.prepareStatement(strCmd);
            stmt.setString(1, policy);
            stmt.setString(2, description);
            stmt.executeUpdate();
            stmt.close();
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_CreatePolicy", ex);
            throw ex;
        }
    }

    /**
     * Renames a policy from policy to newPolicy and replaces its description in one UPDATE;
     * passing the same value for both names keeps the name and changes only descr.
     */
    public static void fn_UpdatePolicy(Connection objConnection, String policy, String newPolicy, String description, Logger objLogger) throws Exception
    {
        String strCmd;

        try
        {
            strCmd = "UPDATE cms_31_policies " +
                     "SET policy = ?, " +
                     "descr = ? " +
                     "WHERE policy = ?";
            if (objLogger != null) objLogger.info("fn_UpdatePolicy::Cmd = " + strCmd);
            
            PreparedStatement stmt=objConnection.prepareStatement(strCmd);
            stmt.setString(1, newPolicy);
            stmt.setString(2, description);
            // Parameter 3 is the old name used in WHERE, while parameters 1 and 2 are the new
            // values; swapping them would target the wrong row or none at all.
            stmt.setString(3, policy);
            stmt.executeUpdate();
            stmt.close();
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_UpdatePolicy", ex);
            throw ex;
        }
    }

    /**
     * Removes the policy row and then every profile link to it, both on the caller's connection;
     * if the second delete fails, the first has already run and its fate rests with the caller's
     * commit or rollback.
     */
    public static void fn_DeletePolicy(Connection objConnection, String policy, Logger objLogger) throws Exception
    {
        String strCmd;

        try
        {
            strCmd = "DELETE FROM cms_31_policies " +
                     "WHERE policy = ?";
            if (objLogger != null) objLogger.info("fn_DeletePolicy::Cmd = " + strCmd);
            
            PreparedStatement stmt=objConnection.prepareStatement(strCmd);
            stmt.setString(1, policy);
            stmt.executeUpdate();
            stmt.close();

            // Links are matched by id_policy against the same name just deleted, so once both
            // statements succeed no profile keeps a link to the removed policy.
            strCmd = "DELETE FROM cms_32_prof_policy " +
            		 "WHERE id_policy = ?";
            if (objLogger != null) objLogger.info("fn_DeletePolicy::Cmd = " + strCmd);
            
            stmt=objConnection.prepareStatement(strCmd);
            stmt.setString(1, policy);
            stmt.executeUpdate();
            stmt.close();
            
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_DeletePolicy", ex);
            throw ex;
        }
    }

    /**
     * Builds a map from each profile id linked to the channel to "true" or "false" for its visible
     * flag; a channel with no link rows gives an empty map, and profiles without a row are simply
     * absent.
     */
    public static Hashtable fn_GetProfiliCanaleView(int cha_oid) throws Exception
    {
        Hashtable profili = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo, n01_cha_visible " +
                       "FROM cms_01_profilo_canali " +
                       "WHERE n01_cha_oid=" + cha_oid + " ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);

            String profilo, visible;
            while (objRS.next())
            {
            	profilo = objRS.getString("id_profilo");
                // Only a stored value of exactly 1 becomes "true"; 0, 2 or a NULL column (for
                // which getInt returns 0) all map to "false".
                visible = (objRS.getInt("n01_cha_visible") == 1) ? "true" : "false";
                // Hashtable rejects null keys, so a row with a NULL id_profilo would make this put
                // throw NullPointerException.
                profili.put(profilo, visible);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Same shape as fn_GetProfiliCanaleView, but reads the editable flag.
     */
    public static Hashtable fn_GetProfiliCanaleEdit(int cha_oid) throws Exception
    {
        Hashtable profili = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            // Same table and filter as the view query with only the column read changed, so for a
            // given channel both maps carry the same profile keys.
            strQuery = "SELECT id_profilo, n01_cha_editable " +
                       "FROM cms_01_profilo_canali " +
                       "WHERE n01_cha_oid=" + cha_oid + " ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);

            String profilo, editable;
            while (objRS.next())
            {
            	profilo = objRS.getString("id_profilo");
                editable = (objRS.getInt("n01_cha_editable") == 1) ? "true" : "false";
                profili.put(profilo, editable);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Returns a map from policy id to "true" for each policy linked to the profile; unlinked
     * policies are absent rather than "false", which is the map shape the policy-link writers
     * below read.
     */
    public static Hashtable fn_GetProfilePolicies(String id_profilo) throws Exception
    {
        Hashtable policies = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            // The profile id goes through Query.toSQL into the query text; policies found become
            // keys, so a duplicated link row would just overwrite the same key.
            strQuery = "SELECT id_policy FROM cms_32_prof_policy WHERE id_profilo = " + Query.toSQL(id_profilo);
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);

            String policy;
            while (objRS.next())
            {
                policy = objRS.getString("id_policy");
                policies.put(policy,"true");
            }

            return policies;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Reverse lookup that returns the profile ids linked to one policy; with no ORDER BY, the
     * Vector order is whatever the database returns.
     */
    public static Vector fn_GetPoliciesProfile(String id_policy) throws Exception
    {
        Vector profili = new Vector();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo FROM cms_32_prof_policy WHERE id_policy = " + Query.toSQL(id_policy);
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);

            String profilo;
            while (objRS.next())
            {
                profilo = objRS.getString("id_profilo");
                profili.add(profilo);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Inserts one cms_01_profilo_canali row per key of profiliView, taking each editable flag from
     * profiliEdit by the same key. A profile present only in profiliEdit gets no row, and one
     * missing from profiliEdit is stored as not editable.
     */
    public static void fn_CreateProfiliCanale(Connection objConnection, int cha_oid, Hashtable profiliView, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
    	try
        {
            String strCmd;
			String visible, editable, profilo;

            Enumeration en = profiliView.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                visible = ("true".equals(profiliView.get(profilo))) ? "1" : "0";
                // profiliEdit.get returns null for a missing key and "true".equals(null) is false,
                // so a view map {A:"true"} with an empty edit map inserts A with visible 1 and
                // editable 0.
                editable = ("true".equals(profiliEdit.get(profilo))) ? "1" : "0";

                strCmd = "INSERT INTO cms_01_profilo_canali (id_profilo, n01_cha_oid, n01_cha_visible, n01_cha_editable) " +
                         "VALUES (?, " + String.valueOf(cha_oid) + ", " + visible + ", " + editable + ")";
                if (objLogger != null) objLogger.info("fn_CreateProfiliCanale::Cmd = " + strCmd);
                
                // A new statement is prepared for each key because the SQL text changes with that
                // row's flags.
                PreparedStatement stmt=objConnection.prepareStatement(strCmd);
                stmt.setString(1, profilo);
                stmt.executeUpdate();
                stmt.close();
            }
          
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_CreateProfiliCanale", ex);
            throw ex;
        }
    }

    /**
     * For each key of profiliView, checks whether the profile already has a row for the channel,
     * then updates its flags if so and inserts one otherwise; link rows for profiles absent from
     * profiliView are left untouched.
     */
    public static void fn_UpdateProfiliCanale(Connection objConnection, int cha_oid, Hashtable profiliView, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
        String strQuery = "";
        String strCmd = "";
        Statement objStatement = null;
        ResultSet objRS = null;
		String visible, editable, profilo;
        boolean update;

        try
        {
            Enumeration en = profiliView.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                visible = "true".equals(profiliView.get(profilo)) ? "1" : "0";
                editable = "true".equals(profiliEdit.get(profilo)) ? "1" : "0";

                update = false;
                strQuery = "SELECT id_profilo FROM cms_01_profilo_canali WHERE id_profilo = " + Query.toSQL(profilo) +
                           " AND n01_cha_oid = " + String.valueOf(cha_oid);
                if (objLogger != null) objLogger.info("fn_UpdateProfiliCanale::Cmd = " + strQuery);
                objStatement = objConnection.createStatement();
                objRS = objStatement.executeQuery(strQuery);
                // Only the existence of a row matters, so one next() call is enough to choose
                // between UPDATE and INSERT.
                if (objRS.next()) update=true;

                // The probe's result set and statement are closed before objStatement is
                // reassigned for the write below and again on the next iteration.
                objRS.close();
                objStatement.close();

                if (update)
                {
                    strCmd = "UPDATE cms_01_profilo_canali SET n01_cha_visible=" + visible + ", n01_cha_editable=" + editable +
                             " WHERE id_profilo = " + Query.toSQL(profilo) +
                             " AND n01_cha_oid = " + String.valueOf(cha_oid);
                    if (objLogger != null) objLogger.info("fn_UpdateProfiliCanale::Cmd = " + strCmd);
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();
                }
                else
                {
                    strCmd = "INSERT INTO cms_01_profilo_canali (id_profilo, n01_cha_oid, n01_cha_visible, n01_cha_editable) " +
                             "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(cha_oid) + ", " +
                             visible + ", " + editable + ")";
                    if (objLogger != null) objLogger.info("fn_UpdateProfiliCanale::Cmd = " + strCmd);
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();
                }
            }
        }
        catch (Exception ex)
        {
            if (objLogger != null) objLogger.error("fn_UpdateProfiliCanale", ex);
            throw ex;
        }
    }

    /**
     * Inserts one cms_02_profilo_pagine row per key of profiliEdit for the page, with editable 1
     * only for the value "true"; the profile id is formatted by Query.toSQL and spliced into the
     * text, not bound.
     */
    public static void fn_CreateProfiliPagina(Connection objConnection, int pag_oid, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
        try
        {
            String strCmd;
    		String editable, profilo;

            Enumeration en = profiliEdit.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                editable = "true".equals(profiliEdit.get(profilo)) ? "1" : "0";

                // pag_oid is an int and editable is "1" or "0", so only the profile id goes
                // through Query.toSQL.
                strCmd = "INSERT INTO cms_02_profilo_pagine (id_profilo, n02_pag_oid, n02_pag_editable) " +
                         "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(pag_oid) +
                         ", " + editable + ")";
                if (objLogger != null) objLogger.info("fn_CreateProfiliPagina::Cmd = " + strCmd);
                
                Statement stmt=objConnection.createStatement();
                stmt.executeUpdate(strCmd);
                stmt.close();
                
            }
           
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_CreateProfiliPagina", ex);
            throw ex;
        }
    }

    /**
     * Runs an upsert per profile for page links: an existing (profile, page) row has its editable
     * flag overwritten, a missing one is inserted, and profiles not in profiliEdit keep their
     * rows.
     */
    public static void fn_UpdateProfiliPagina(Connection objConnection, int pag_oid, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
        String strQuery = "";
        String strCmd = "";
        ResultSet objRS = null;
		String editable;
        boolean update;

        try
        {
            Enumeration en = profiliEdit.keys();
            while (en.hasMoreElements())
            {
                String profilo = (String)en.nextElement();
                editable = "true".equals(profiliEdit.get(profilo)) ? "1" : "0";

                update = false;
                strQuery = "SELECT id_profilo FROM cms_02_profilo_pagine WHERE id_profilo = " + Query.toSQL(profilo) +
                           " AND n02_pag_oid=" + String.valueOf(pag_oid);
                if (objLogger != null) objLogger.info("fn_UpdateProfiliPagina::Cmd = " + strQuery);
                
                Statement stmt=objConnection.createStatement();
                objRS = stmt.executeQuery(strQuery);
                // With profiliEdit {A:"true"} and an existing row for A on page 7, the UPDATE
                // branch sets n02_pag_editable=1; with no such row, the INSERT adds (A, 7, 1).
                if (objRS.next()) update=true;
                objRS.close();
                stmt.close();

                if (update)
                {
                    strCmd = "UPDATE cms_02_profilo_pagine SET n02_pag_editable=" + editable +
                             " WHERE id_profilo = " + Query.toSQL(profilo) +
                             " AND n02_pag_oid=" + String.valueOf(pag_oid);
                    if (objLogger != null) objLogger.info("fn_UpdateProfiliPagina::Cmd = " + strCmd);
                    
                    stmt=objConnection.createStatement();
                    stmt.executeUpdate(strCmd);
                    stmt.close();
                }
                else
                {
                    strCmd = "INSERT INTO cms_02_profilo_pagine (id_profilo, n02_pag_oid, n02_pag_editable) " +
                             "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(pag_oid) + ", " +
                             editable + ")";
                    if (objLogger != null) objLogger.info("fn_UpdateProfiliPagina::Cmd = " + strCmd);
                    
                    stmt=objConnection.createStatement();
                    stmt.executeUpdate(strCmd);
                    stmt.close();
                    
                }
            }
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_UpdateProfiliPagina", ex);
            throw ex;
        }
    }

    /**
     * Reads the editable flag of every profile linked to the page into the same profile-id to
     * "true"/"false" map that fn_UpdateProfiliPagina accepts, so a read, edit and write round trip
     * keeps the shape.
     */
    public static Hashtable fn_GetProfiliPaginaEdit(int pag_oid) throws Exception
    {
        Hashtable profili = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo, n02_pag_editable " +
                       "FROM cms_02_profilo_pagine " +
                   "WHERE n02_pag_oid=" + pag_oid + " ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
			String profilo, editable;

            while (objRS.next())
            {
                profilo = objRS.getString("id_profilo");
                editable = (objRS.getInt("n02_pag_editable") == 1) ? "true" : "false";
                profili.put(profilo, editable);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Inserts one cms_03_profilo_tipi_contenuto row per key of profiliEdit for the content type,
     * with editable 1 only for the value "true"; any failure is rethrown to the caller, who owns
     * the connection.
     */
    public static void fn_CreateProfiliTipoContenuto(Connection objConnection, int ctype_oid, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
    	try
        {
            String strCmd, editable, profilo;

            Enumeration en = profiliEdit.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                editable = "true".equals(profiliEdit.get(profilo)) ? "1" : "0";
                strCmd = "INSERT INTO cms_03_profilo_tipi_contenuto (id_profilo, n03_tic_oid, n03_tic_editable) " +
                         "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(ctype_oid) + ", " + editable + ")";
                Statement stmt=objConnection.createStatement();
                stmt.executeUpdate(strCmd);
                stmt.close();
            }
            
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Follows the same upsert pattern as the page version, for content-type links; the existence
     * probe binds the profile id as a parameter, while the UPDATE and INSERT splice it in through
     * Query.toSQL.
     */
    public static void fn_UpdateProfiliTipoContenuto(Connection objConnection, int ctype_oid, Hashtable profiliEdit, Logger objLogger) throws Exception
    {
		String strQuery, strCmd = "";
        Statement objStatement = null;
        ResultSet objRS = null;
		String editable;
        boolean update;

        try
        {
            Enumeration en = profiliEdit.keys();
            while (en.hasMoreElements())
            {
                String profilo = (String)en.nextElement();
                editable = "true".equals(profiliEdit.get(profilo)) ? "1" : "0";

                update = false;
                strQuery = "SELECT id_profilo FROM cms_03_profilo_tipi_contenuto WHERE id_profilo=?" +
                           " AND n03_tic_oid=" + String.valueOf(ctype_oid);
                PreparedStatement selectStatement = objConnection.prepareStatement(strQuery);
                selectStatement.setString(1, profilo);
                objRS = selectStatement.executeQuery();
                if (objRS.next()) update=true;
                objRS.close();
                // selectStatement is created and closed within each iteration, so no probe
                // statement stays open while the write below runs on the same connection.
                selectStatement.close();

                if (update)
                {
                    strCmd = "UPDATE cms_03_profilo_tipi_contenuto SET n03_tic_editable=" + editable +
                             " WHERE id_profilo=" + Query.toSQL(profilo) +
                             " AND n03_tic_oid=" + String.valueOf(ctype_oid);
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();
                    
                }
                else
                {
                    strCmd = "INSERT INTO cms_03_profilo_tipi_contenuto (id_profilo, n03_tic_oid, n03_tic_editable) " +
                             "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(ctype_oid) + ", " +
                             editable + ")";
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();                    
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Maps each profile linked to the content type to "true" when n03_tic_editable is 1 and to
     * "false" for any other value.
     */
    public static Hashtable fn_GetProfiliTipoContenutoEdit(int ctype_oid) throws Exception
    {
        Hashtable profili = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo, n03_tic_editable " +
                       "FROM cms_03_profilo_tipi_contenuto " +
                       "WHERE n03_tic_oid=" + String.valueOf(ctype_oid) + " ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
			String profilo, editable;

            while (objRS.next())
            {
                profilo = objRS.getString("id_profilo");
                editable = (objRS.getInt("n03_tic_editable") == 1) ? "true" : "false";
                profili.put(profilo, editable);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /**
     * Inserts a cms_32_prof_policy link for each policy whose value is exactly "true" and skips
     * keys with any other value; unlike fn_UpdatePoliciesProfile, it neither checks for existing
     * links nor removes any.
     */
    public static void fn_CreatePoliciesProfile(Connection objConnection, String id_profilo, Hashtable policies, Logger objLogger) throws Exception
    {
    	try
        {
            String strCmd;
            String policy;

            Enumeration en = policies.keys();
            while (en.hasMoreElements())
            {
                policy = (String)en.nextElement();
                if ("true".equals(policies.get(policy)))
                {
                    strCmd = "INSERT INTO cms_32_prof_policy (id_profilo, id_policy) " +
                             "VALUES (?, ?)";

                    
                    PreparedStatement stmt=objConnection.prepareStatement(strCmd);
                    stmt.setString(1, id_profilo);
                    stmt.setString(2, policy);
                    stmt.executeUpdate();
                    stmt.close();
                }
            }
            
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Brings the profile's links in line with the map: a "true" policy is inserted when no link
     * exists yet, any other value deletes the link, and policies missing from the map keep
     * whatever link they have.
     */
    public static void fn_UpdatePoliciesProfile(Connection objConnection, String id_profilo, Hashtable policies, Logger objLogger) throws Exception
    {
        String strQuery = "";
        String strCmd = "";
        PreparedStatement objStatement = null;
        ResultSet objRS = null;
        String policy;
        boolean insert;

        try
        {
            Enumeration en = policies.keys();
            while (en.hasMoreElements())
            {
                policy = (String)en.nextElement();
                // For profile X, {P1:"true", P2:"false"} inserts (X, P1) only if absent and
                // deletes (X, P2) whether or not it existed; a DELETE that matches nothing is not
                // an error.
                if ("true".equals(policies.get(policy)))
                {
                    insert = false;
                    strQuery = "SELECT id_policy FROM cms_32_prof_policy WHERE id_policy=" + Query.toSQL(policy) +
                               " AND id_profilo=?";
                    objStatement = objConnection.prepareStatement(strQuery);
                    objStatement.setString(1, id_profilo);
                    objRS = objStatement.executeQuery();
                    // The flag is inverted compared with the other upserts: a found row means
                    // nothing to do, and only a missing one leads to the INSERT.
                    if (!objRS.next()) insert=true;

                    objRS.close();
                    objStatement.close();

                    if (insert)
                    {
                        strCmd = "INSERT INTO cms_32_prof_policy (id_profilo, id_policy) " +
                                 "VALUES (?, " + Query.toSQL(policy) + ")";
                        objStatement = objConnection.prepareStatement(strCmd);
                        objStatement.setString(1, id_profilo);
                        objStatement.executeUpdate();
                        objStatement.close();

                    }
                }
                else
                {
                    strCmd = "DELETE FROM cms_32_prof_policy WHERE id_profilo=?" +
                             " AND id_policy=?";
                    objStatement = objConnection.prepareStatement(strCmd);
                    objStatement.setString(1, id_profilo);
                    objStatement.setString(2, policy);
                    objStatement.executeUpdate();
                    objStatement.close();
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Inserts one cms_14_profilo_contenuti row per key of profiliView for the content, with
     * visible 1 only for the value "true".
     */
    public static void fn_CreateProfiliContenuto(Connection objConnection, int cnt_oid, Hashtable profiliView, Logger objLogger) throws Exception
    {
    	try
        {
            String strCmd, visible, profilo;

            Enumeration en = profiliView.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                visible = ("true".equals(profiliView.get(profilo))) ? "1" : "0";
                strCmd = "INSERT INTO cms_14_profilo_contenuti (id_profilo, n14_cnt_oid, n14_cnt_visible) " +
                         "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(cnt_oid) + ", " + visible + ")";
                if (objLogger != null) objLogger.info("fn_CreateProfiliContenuto::Cmd = " + strCmd);
                
                Statement stmt=objConnection.createStatement();
                stmt.executeUpdate(strCmd);
                stmt.close();
            }
         
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_CreateProfiliContenuto", ex);
            throw ex;
        }
    }

    /**
     * Runs an upsert per profile for content visibility: n14_cnt_visible is overwritten on an
     * existing row, otherwise a new row is inserted, and profiles not in profiliView are left as
     * they are.
     */
    public static void fn_UpdateProfiliContenuto(Connection objConnection, int cnt_oid, Hashtable profiliView, Logger objLogger) throws Exception
    {
        String strQuery = "";
        String strCmd = "";
        Statement objStatement = null;
        ResultSet objRS = null;
        String profilo, visible;
        boolean update;

        try
        {
            Enumeration en = profiliView.keys();
            while (en.hasMoreElements())
            {
                profilo = (String)en.nextElement();
                visible = "true".equals(profiliView.get(profilo)) ? "1" : "0";

                update = false;
                strQuery = "SELECT id_profilo FROM cms_14_profilo_contenuti WHERE id_profilo=" + Query.toSQL(profilo) +
                           " AND n14_cnt_oid=" + String.valueOf(cnt_oid);
                if (objLogger != null) objLogger.info("fn_CreateUpdateContenuto::Cmd = " + strQuery);
                objStatement = objConnection.createStatement();
                objRS = objStatement.executeQuery(strQuery);
                if (objRS.next()) update=true;
                objRS.close();
                objStatement.close();

                if (update)
                {
                    strCmd = "UPDATE cms_14_profilo_contenuti SET n14_cnt_visible=" + visible +
                             " WHERE id_profilo=" + Query.toSQL(profilo) +
                             " AND n14_cnt_oid=" + String.valueOf(cnt_oid);
                    if (objLogger != null) objLogger.info("fn_UpdateProfiliContenuto::Cmd = " + strCmd);
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();
                }
                else
                {
                    strCmd = "INSERT INTO cms_14_profilo_contenuti (id_profilo, n14_cnt_oid, n14_cnt_visible) " +
                             "VALUES (" + Query.toSQL(profilo) + ", " + String.valueOf(cnt_oid) + ", " +
                             visible + ")";
                    if (objLogger != null) objLogger.info("fn_CreateUpdateContenuto::Cmd = " + strCmd);
                    objStatement = objConnection.createStatement();
                    objStatement.executeUpdate(strCmd);
                    objStatement.close();
                }
            }
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_UpdateProfiliContenuto", ex);
            throw ex;
        }
    }

    /**
     * Reads every profile's visibility for one content into a profile-id to "true"/"false" map,
     * the shape fn_UpdateProfiliContenuto consumes.
     */
    public static Hashtable fn_GetProfiliContenutoView(int cnt_oid) throws Exception
    {
        Hashtable profili = new Hashtable();
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo, n14_cnt_visible " +
                       "FROM cms_14_profilo_contenuti " +
                       "WHERE n14_cnt_oid=" + String.valueOf(cnt_oid) + " ORDER BY id_profilo";
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);

            String profilo;
            String visible;

            while (objRS.next())
            {
                profilo = objRS.getString("id_profilo");
                visible = (objRS.getInt("n14_cnt_visible") == 1) ? "true" : "false";
                profili.put(profilo, visible);
            }

            return profili;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }
    }

    /* -- Metodi che gestiscono i profili -- */

    public static boolean fn_ExistsProfile(String id_profilo) throws Exception
    {
        // The method returns true only when a cms_30_profilo row with this id is found.
        Statement objStatement = null;
        ResultSet objRS = null;
        String strQuery = "";
        boolean ret = false;
        Connection objConnection=null;

        try
        {
            objConnection = DatabaseManager.getInstance().getConnection();
            strQuery = "SELECT id_profilo FROM cms_30_profilo WHERE id_profilo=" + Query.toSQL(id_profilo);
            objStatement = objConnection.createStatement();
            objRS = objStatement.executeQuery(strQuery);
            if (objRS.next()) ret = true;
        }
        catch (Exception ex)
        {
            // Any failure, a database error included, is swallowed and reported as false, so
            // callers cannot tell a missing profile from a failed lookup.
            ret=false;
        }
        finally
        {
        	if (objConnection!=null && !objConnection.isClosed()) DatabaseManager.closeConnection(objConnection);
        }

        return ret;
    }

    /**
     * Inserts the profile's id and description and returns the id taken from objProfile, not one
     * generated by the database; on failure the exception propagates and nothing is returned.
     */
    public static String fn_CreateProfile(Connection objConnection, ProfiloUtente objProfile, Logger objLogger) throws Exception
    {
        String strCmd;

        try
        {
            strCmd = "INSERT INTO cms_30_profilo (id_profilo, denominazione) " +
                     "VALUES (" + Query.toSQL(objProfile.getIdProfilo()) + ", " +
                     Query.toSQL(objProfile.getDescr()) + ")";
            if (objLogger != null) objLogger.info("fn_CreateProfile::Cmd = " + strCmd);
            
            Statement stmt=objConnection.createStatement();
            stmt.executeUpdate(strCmd);
            stmt.close();
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_CreateProfile", ex);
            throw ex;
        }

        return objProfile.getIdProfilo();
    }

    /**
     * Only denominazione changes, since the id is the lookup key and cannot be renamed through
     * this method; an id that matches no row updates nothing and raises no error.
     */
    public static void fn_UpdateProfile(Connection objConnection, ProfiloUtente objProfile, Logger objLogger) throws Exception
    {
        String strCmd;

        try
        {
            strCmd = "UPDATE cms_30_profilo SET denominazione=" + Query.toSQL(objProfile.getDescr()) +
                     " WHERE id_profilo=" + Query.toSQL(objProfile.getIdProfilo());
            if (objLogger != null) objLogger.info("fn_UpdateProfile::Cmd = " + strCmd);
            
            Statement stmt=objConnection.createStatement();
            stmt.executeUpdate(strCmd);
            stmt.close();

        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_UpdateProfile", ex);
            throw ex;
        }
    }

    // Deletes the profile and its permissions only if no user is assigned to it
    public static boolean fn_DeleteProfile(Connection objConnection, ProfiloUtente objProfile, Logger objLogger) throws Exception
    {
        String strCmd;
        // ret stays false when users still reference the profile, which is how callers learn that
        // nothing was deleted.
        boolean ret = false;
        Statement objStatement = null;
        int numResult = 0;

        try
        {
            ResultSet objRS;
            // Counts the users assigned to the profile; one or more makes the method refuse the
            // delete.
            String strQuery = "SELECT Count(userid) AS totItems FROM cms_33_utente WHERE id_profilo = ?";
            PreparedStatement countStatement = objConnection.prepareStatement(strQuery);
            countStatement.setString(1, objProfile.getIdProfilo());
            objRS = countStatement.executeQuery();

            	// A COUNT query yields one row, but if none came back, numResult would stay 0 and
            	// the delete would proceed.
            	if (objRS.next()) numResult = objRS.getInt("totItems");

            	countStatement.close();
            	objRS.close();

            	// The five link tables are cleared before cms_30_profilo, so when the profile row
            	// goes, none of them still names it; a failure midway leaves the earlier deletes
            	// to the caller's commit or rollback.
            	if (numResult == 0)
            	{
            		strCmd = "DELETE FROM cms_32_prof_policy WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
            		if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);
            		objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();

            		strCmd = "DELETE FROM cms_01_profilo_canali WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
            		if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);

            		objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();

            		strCmd = "DELETE FROM cms_02_profilo_pagine WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
            		if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);

            		objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();
            		
            		strCmd = "DELETE FROM cms_03_profilo_tipi_contenuto WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
            		if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);

            		objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();
            		
            		strCmd = "DELETE FROM cms_14_profilo_contenuti WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
            		if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);
            		
            		objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();

		            strCmd = "DELETE FROM cms_30_profilo WHERE id_profilo = " + Query.toSQL(objProfile.getIdProfilo());
		            if (objLogger != null) objLogger.info("fn_DeleteProfile::Cmd = " + strCmd);

		            objStatement = objConnection.createStatement();
            		objStatement.execute(strCmd);
            		objStatement.close();

		            // Set only after all six deletes have succeeded; any exception skips this line
		            // and is rethrown.
		            ret = true;
            	}

            return ret;
        }
        catch (Exception ex)
        {
        	if (objLogger != null) objLogger.error("fn_UpdateProfile", ex);
            throw ex;
        }
    }

}
