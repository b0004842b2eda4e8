/*
 * Contract for a row object with a string primary key that fills itself from a ResultSet.
 */
package it.velreria.mvc.businessobject;

import java.sql.ResultSet;

public interface DbGeneric {

	public String getPrimaryKey() throws Exception;

	public void setPrimaryKey(String value) throws Exception;

	public DbGeneric getIstance() ;

	public void getFromResultSet(ResultSet rs) throws Exception;

	public String getCodedName() throws Exception;
}
