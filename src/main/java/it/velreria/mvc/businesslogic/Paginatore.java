package it.velreria.mvc.businesslogic;

import it.velreria.mvc.businessobject.DbGeneric;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Collects the business objects of a query, one a row.
 */
public class Paginatore {

	/**
	 * Grows across calls to getFromQuery; nothing here empties it.
	 */
	private ArrayList<DbGeneric> vBusinessObj = new ArrayList<DbGeneric>();

	/**
	 * Builds one object a row from the prototype's factory and fills it from the row.
	 */
	public void getFromQuery(ResultSet r, DbGeneric prototype) throws Exception {
		while (r.next()) {
			// A fresh instance for every row. Refilling the prototype would put the same object in
			// the list once per row.
			DbGeneric object = prototype.getIstance();
			object.getFromResultSet(r);
			vBusinessObj.add(object);
		}
	}

	/**
	 * The live list, not a copy, so changes made by a caller show here.
	 */
	public ArrayList<DbGeneric> getVBusinessObj() {
		return vBusinessObj;
	}
}
