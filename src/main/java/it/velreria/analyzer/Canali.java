package it.velreria.analyzer;

import it.velreria.database.dbconnect.Row;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Canali extends Row {

	private String codice = "";
	private String descrizione = "";
	private boolean onLine = false;
	
	/**
	 * Loads every channel in one query, sorted by name; the cast relies on getRows building its
	 * array from the runtime class of this prototype instance.
	 */
	public static Canali[] getCanali()  throws SQLException {
		String sql;
		
		sql = "SELECT n09_cha_oid, v09_cha_nome, n09_cha_online_produz FROM cms_09_canali ORDER BY v09_cha_nome";
		
		return (Canali []) (new Canali ().getRows (sql));
	}
	
    /**
     * The online flag is true only for the value 1; zero, any other number or SQL NULL (read as 0
     * by getInt) all give false.
     */
    protected void readRow (ResultSet rs) throws SQLException {
    	this.codice = rs.getString ("n09_cha_oid");
    	this.descrizione = rs.getString ("v09_cha_nome");
    	this.onLine  = (rs.getInt ("n09_cha_online_produz") == 1);
    }
	
	/**
	 * @return Returns the codice.
	 */
	public String getCodice() {
		return this.codice;
	}
	/**
	 * @param codice The codice to set.
	 */
	public void setCodice(String codice) {
		this.codice = codice;
	}
	/**
	 * @return Returns the descrizione.
	 */
	public String getDescrizione() {
		return this.descrizione;
	}
	/**
	 * @param descrizione The descrizione to set.
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	/**
	 * @return Returns the onLine.
	 */
	public boolean isOnLine() {
		return this.onLine;
	}
	/**
	 * @param onLine The onLine to set.
	 */
	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}
}
