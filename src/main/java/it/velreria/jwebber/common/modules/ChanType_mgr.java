/*
 * Reads and writes channel type rows in cms_20_tipo_canale, turning each row's five columns into a
 * ChannelType whose two integer flag columns become booleans. The four read methods and the delete
 * open their own connection from DatabaseManager and close it in a finally block. The create and
 * both update methods instead run on a connection the caller passes in and neither commit nor
 * close it, so the caller owns that connection and its transaction. Only the delete turns off
 * auto-commit and commits by itself.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.database.dbconnect.Query;
import it.velreria.jwebber.common.classes.ChannelType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ChanType_mgr {
	
	/**
	 * When isDefault is true the clause is n20_cha_type_default=1, whatever the created flag. When
	 * it is false the appended text makes it n20_cha_type_default=0 AND n20_cha_type_created=0, so
	 * only non-default types not yet marked created come back. If no row matches, the returned
	 * Vector is empty.
	 */
	public static Vector fn_GetChannelTypes(boolean isDefault) throws Exception{
		Vector arrChaType = new Vector();

		String strQuery = "";

		Statement  stmt;
		ResultSet   rs;
		Connection conn = null;
		
		try{			
			conn = DatabaseManager.getInstance().getConnection();
			
			strQuery = "SELECT v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created"+
			           " FROM cms_20_tipo_canale"+
			           " WHERE n20_cha_type_default="+(isDefault ? "1" : "0 AND n20_cha_type_created=0");

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);

			while(rs.next()){
				// Each flag is compared with 1, so any other stored value, such as 0 or 2, maps to
				// false.
				ChannelType objChaType = new ChannelType(rs.getString("v20_cha_type"),
						rs.getString("v20_cha_type_descr"), rs.getInt("n20_cha_type_default") == 1,
						rs.getString("v20_cha_container"), rs.getInt("n20_cha_type_created") == 1);
				arrChaType.add(objChaType);
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			// Because this runs in finally, the connection is released both when the query
			// succeeds and when the exception is rethrown.
			if( conn!=null && !conn.isClosed() ) DatabaseManager.closeConnection(conn);
		}
		return arrChaType;
	}
	
	/**
	 * Uses the same row mapping as above but has no WHERE clause, so every row in the table is
	 * returned.
	 */
	public static Vector fn_GetChannelTypesAll() throws Exception{
		Vector arrChaType = new Vector();

		String strQuery = "";

		Statement  stmt;
		ResultSet   rs;
		Connection conn = null;
		
		try{			
			conn = DatabaseManager.getInstance().getConnection();
			
			strQuery = "SELECT v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created"+
			           " FROM cms_20_tipo_canale";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);

			while(rs.next()){
				ChannelType objChaType = new ChannelType(rs.getString("v20_cha_type"),
						rs.getString("v20_cha_type_descr"), rs.getInt("n20_cha_type_default") == 1,
						rs.getString("v20_cha_container"), rs.getInt("n20_cha_type_created") == 1);
				arrChaType.add(objChaType);
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			if( conn!=null && !conn.isClosed() ) DatabaseManager.closeConnection(conn);
		}
		return arrChaType;
	}
	
	//recupero i tipi canale con n20_cha_type_created = 1
	public static Vector fn_GetChannelTypesCreated() throws Exception{
		Vector arrChaType = new Vector();

		String strQuery = "";

		Statement  stmt;
		ResultSet   rs;
		Connection conn = null;
		
		try{			
			conn = DatabaseManager.getInstance().getConnection();
			
			strQuery = "SELECT v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created"+
			           " FROM cms_20_tipo_canale"+
			           " WHERE n20_cha_type_created=1";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);

			while(rs.next()){
				ChannelType objChaType = new ChannelType(rs.getString("v20_cha_type"),
						rs.getString("v20_cha_type_descr"), rs.getInt("n20_cha_type_default") == 1,
						rs.getString("v20_cha_container"), rs.getInt("n20_cha_type_created") == 1);
				arrChaType.add(objChaType);
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			if( conn!=null && !conn.isClosed() ) DatabaseManager.closeConnection(conn);
		}
		return arrChaType;
	}
	
	/**
	 * Looks up a single type by its key through a bound parameter, and returns null when no row
	 * matches.
	 */
	public static ChannelType fn_GetChannelTypes(String type) throws Exception{
		ChannelType objChaType = null;

		String strQuery = "";

		PreparedStatement  stmt;
		ResultSet   rs;
		Connection conn = null;
		
		try{			
			conn = DatabaseManager.getInstance().getConnection();
			
			strQuery = "SELECT v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created"+
            " FROM cms_20_tipo_canale"+
            " WHERE v20_cha_type=?";

			stmt = conn.prepareStatement(strQuery);
			stmt.setString(1, type);
			rs = stmt.executeQuery();

			// Each pass replaces objChaType, so if several rows share the same type value, the
			// last row read is the one returned.
			while(rs.next()){
				objChaType = new ChannelType(rs.getString("v20_cha_type"), rs.getString("v20_cha_type_descr"),
						rs.getInt("n20_cha_type_default") == 1, rs.getString("v20_cha_container"),
						rs.getInt("n20_cha_type_created") == 1);
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			if( conn!=null && !conn.isClosed() ) DatabaseManager.closeConnection(conn);
		}
		return objChaType;
	}
	
	/**
	 * Lists the VALUES in the same order as the column list, and writes each boolean as a literal
	 * 1 or 0. It runs on the caller's connection, so the caller must commit, if auto-commit is
	 * off, and close it.
	 */
	public static int fn_CreateChannelTypes(Connection conn,ChannelType objChanType,Logger logger) throws Exception
	{
		int newID = 0;
		String strCmd = "";
		
		try{
			strCmd = "INSERT INTO cms_20_tipo_canale (v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created) VALUES ("
						+Query.toSQL(objChanType.getChaType())+", "+Query.toSQL(objChanType.getChaTypeDescr());
			// For example, default true and created false give "..., 1, <container>, 0)".
			if( objChanType.isDefault() )	strCmd += ", 1";
			else 							strCmd += ", 0";
			
			strCmd += ", "+Query.toSQL(objChanType.getContainer());
			
			if( objChanType.isChaTypeCrea() ) strCmd += ", 1)";
			else                               strCmd += ", 0)";
			
			// The logger may be null, so it is checked before every use.
			if(logger != null && logger.isDebugEnabled()){
				logger.debug("fn_CreateChannel::Cmd = "+strCmd);
			}

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
		}
		catch(Exception e){
			if(logger != null) logger.error("fn_CreateChannel",e);
			throw e;
		}
		
		return newID;
		
	}
	
	//libero un channel type impostando n20_cha_type_created = 0
	public static void fn_UpdateChanTypeFree(Connection conn,String oldChaType,Logger logger) throws Exception{
		// Resets only the created flag; the description, the default flag and the container stay
		// as they were. It runs on the caller's connection with no commit.
		try{
				String strCmd = "UPDATE cms_20_tipo_canale SET n20_cha_type_created = 0 WHERE v20_cha_type = ?";
			
			if(logger != null && logger.isDebugEnabled()){
				logger.debug("fn_UpdateChannel::Cmd = "+strCmd);
			}

			PreparedStatement stmt = conn.prepareStatement(strCmd);
			stmt.setString(1, oldChaType);
			stmt.executeUpdate();
			stmt.close();
		}
		catch(Exception e){
			if(logger != null) logger.error("fn_UpdateChannel",e);
			throw e;
		}
	}
	/**
	 * Overwrites the description, the default flag, the container and the created flag of the row
	 * whose v20_cha_type matches. The type value is the key and is never changed.
	 */
	public static void fn_UpdateChanType(Connection conn,ChannelType objChanType,Logger logger) throws Exception{
		
		try{
			String strCmd = "";
					
			strCmd = "UPDATE cms_20_tipo_canale SET v20_cha_type_descr = "+Query.toSQL(objChanType.getChaTypeDescr());
			
			if( objChanType.isDefault() )	strCmd += ", n20_cha_type_default = 1";
			else 							strCmd += ", n20_cha_type_default = 0";
			
			strCmd += ", v20_cha_container = "+Query.toSQL(objChanType.getContainer());
			
			if( objChanType.isChaTypeCrea() ) strCmd += ", n20_cha_type_created = 1";
			else                               strCmd += ", n20_cha_type_created = 0";
			
			strCmd +=	" WHERE v20_cha_type = "+Query.toSQL(objChanType.getChaType());
			
			if(logger != null && logger.isDebugEnabled()){
				logger.debug("fn_UpdateChannel::Cmd = "+strCmd);
			}

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
			
			//ora imposto tutti gli altri channeltypes a default = 0
			if(objChanType.isDefault()){
				// Runs only when this type is the default. It clears the flag on every other row
				// so this type ends up as the sole default. The two updates are atomic only if the
				// caller has auto-commit off and commits. When isDefault is false, no other row is
				// touched.
				strCmd = "UPDATE cms_20_tipo_canale SET n20_cha_type_default = 0";
				strCmd +=" WHERE v20_cha_type != "+Query.toSQL(objChanType.getChaType());
				
				if(logger != null && logger.isDebugEnabled()){
					logger.debug("fn_UpdateChannel::Cmd = "+strCmd);
				}
	
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}	
		}
		catch(Exception e){
			// Logs and rethrows without rolling back, which leaves recovery to the caller that
			// owns the connection.
			if(logger != null) logger.error("fn_UpdateChannel",e);
			throw e;
		}		
	}
	
	public static void fn_DeleteChanType(String type) throws Exception{
		
		Connection conn = null;
		
		try{
			conn = DatabaseManager.getInstance().getConnection();
			// With auto-commit off, the delete takes effect only at the explicit commit below, so
			// a failure can still be rolled back.
			conn.setAutoCommit(false);
			
			String strCmd = "DELETE FROM cms_20_tipo_canale WHERE v20_cha_type = ?";
			
			PreparedStatement stmt = conn.prepareStatement(strCmd);
			stmt.setString(1, type);
			stmt.executeUpdate();
			stmt.close();
			
			conn.commit();
		}
		catch(Exception e){
			// A failed delete is rolled back and passed on to the caller.
			if( conn!=null ) conn.rollback();
			throw e;
		}
		finally{
			if( conn!=null && !conn.isClosed() ) DatabaseManager.closeConnection(conn);
		}
	}
}
