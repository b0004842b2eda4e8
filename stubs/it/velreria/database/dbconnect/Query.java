/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

/**
 * Writes values as SQL literals for MariaDB.
 */
public class Query {

	/** An SQL function, written as it is. */
	public static final class Function {

		private final String sql;

		private Function(String sql) {
			this.sql = sql;
		}
	}

	private static final Function CURRENT_DATE_TIME = new Function("NOW()");

	/** The quoted literal of the value, or NULL for null. */
	public static String toSQL(String value) {
		if (value == null) return "NULL";
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	public static String toSQL(Function function) {
		return function.sql;
	}

	public static Function getFunCurrentDateTime() {
		return CURRENT_DATE_TIME;
	}
}
