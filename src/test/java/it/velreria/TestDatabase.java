package it.velreria;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test database that .ci/run creates and loads with the schema; the tests add their own
 * rows and clean them up.
 */
public class TestDatabase {

	public static final String URL = System.getProperty("jwebber.test.db", "jdbc:mariadb://127.0.0.1:3306/jwebber_test");

	/** Runs the statements, each committed. */
	public static void execute(String... sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
			Statement stmt = conn.createStatement();
			for (String s : sql) stmt.executeUpdate(s);
		}
	}

	/** The rows of the query, their columns joined by "," and each ended by ";". */
	public static String query(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) rows.append(i > 1 ? "," : "").append(rs.getString(i));
				rows.append(';');
			}
			return rows.toString();
		}
	}
}
