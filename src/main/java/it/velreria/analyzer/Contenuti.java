package it.velreria.analyzer;

import it.velreria.database.dbconnect.Row;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Contenuti extends Row {

	private String codice = "";
	private String descrizione = "";
	private boolean onLine = false;
	private boolean delete = false;
	
	/**
	 * tipoCont is concatenated into the SQL text, so it must be a plain int; rows without a
	 * metadata record are dropped by the inner join.
	 */
	public static Contenuti[] getContenuti (int tipoCont) throws SQLException {
		String sql;
		
		sql =  "SELECT n11_cnt_oid, v11_cnt_testo1, n12_cmd_online, d12_cmd_deleted FROM cms_11_contenuti " + 
			    "INNER JOIN cms_12_contenuti_metadata " +
			    "ON cms_11_contenuti.n11_cnt_oid = cms_12_contenuti_metadata.n12_cnt_oid " +
			    "WHERE n11_tic_oid=" + tipoCont + " ORDER BY d12_cmd_dat_creaz";
		
		return (Contenuti []) (new Contenuti ().getRows (sql));
	}
	
    /**
     * delete is derived from the deletion timestamp column: any non-null value marks the content
     * as deleted, regardless of its date.
     */
    protected void readRow (ResultSet rs) throws SQLException {
    	this.codice = rs.getString ("n11_cnt_oid");
    	this.descrizione = rs.getString ("v11_cnt_testo1");
    	this.onLine  = (rs.getInt ("n12_cmd_online") == 1);
    	this.delete  = (rs.getString ("d12_cmd_deleted") != null);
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
	/**
	 * @return Returns the delete.
	 */
	public boolean isDelete() {
		return this.delete;
	}
	/**
	 * @param delete The delete to set.
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
