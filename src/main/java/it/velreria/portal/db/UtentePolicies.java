package it.velreria.portal.db;

import it.velreria.database.dbconnect.Row;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A policy of a profile: building it succeeds only when the profile holds the policy, and
 * throws NoRecordFoundException otherwise.
 */
public class UtentePolicies extends Row {

	public UtentePolicies(String idProfilo, String policy) throws SQLException {
		// Both keys are bound as parameters of the query.
		readRow("SELECT id_profilo, id_policy FROM cms_32_prof_policy WHERE id_profilo = ? AND id_policy = ?", idProfilo, policy);
	}

	/**
	 * The row holds nothing more than the two keys.
	 */
	protected void readRow(ResultSet rs) throws SQLException {
	}
}
