/*
 * Maps rows of table cms_30_profilo to read-only objects holding an id and a name. The id
 * constructor loads one row through a quoted WHERE clause, getAllProfili loads every row ordered
 * by name, and updateRecord writes nothing.
 */
package it.velreria.portal.db;

import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.Query;
import it.velreria.database.dbconnect.UpdatableRow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UtenteProfilo extends UpdatableRow {

	private String id_profilo = "";
	private String denominazione = "";
	
	
	
	/**
	 * The trailing space lets a clause be appended directly, giving "... FROM cms_30_profilo WHERE
	 * id_profilo=...".
	 */
	private static String select_all = "SELECT id_profilo, denominazione " + 
										"FROM cms_30_profilo ";
	
	public UtenteProfilo(){
		
	}
	
	public UtenteProfilo(String id_profilo) throws SQLException {
		super();
		StringBuilder select_profilo = new StringBuilder(select_all);
		select_profilo.append("WHERE id_profilo=")
							.append(Query.toSQL(id_profilo));
			
		readRow(select_profilo.toString());
	}

	/**
	 * @param rs Il record set contenente gli attributi di un singolo ruolo da assegnare ad un utente
	 * @throws SQLException 
	 */
	protected void readRow(ResultSet rs) throws SQLException {
		// Copies both columns from the current row; a NULL column sets the field to null,
		// replacing the "" default.
		id_profilo = rs.getString("id_profilo");
		denominazione = rs.getString("denominazione");
	}
	
	


	/** 
	*  non è possibile salvare o modificare i ruoli	  
	*/
	public int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws SQLException {
		// Reports zero changed rows without touching the database, so profiles cannot be saved
		// through this class.
		return 0;
	}

	/**
	 * Returns the same array as getAllProfili.
	 */
	public static UtenteProfilo[] getAllUtenti() throws SQLException{
		return getAllProfili();
	}
	
	public static UtenteProfilo[] getAllProfili() throws SQLException{
		StringBuilder select_profili = new StringBuilder(select_all);
		select_profili.append("ORDER BY denominazione");
		return (UtenteProfilo[]) new UtenteProfilo().getRows(select_profili.toString());
	}
	
	public String getDenominazione(){
		return denominazione;
	}

	public String getIdProfilo(){
		return id_profilo;
	}

	
	
}
