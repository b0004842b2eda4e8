package it.velreria;

import it.velreria.mvc.utils.SecurityUtils;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The test database that .ci/run creates and loads with the schema; the tests add their own
 * rows and clean them up.
 */
public class TestDatabase {

	/**
	 * The system property jwebber.test.db overrides the default URL.
	 */
	public static final String URL = System.getProperty("jwebber.test.db", "jdbc:mariadb://127.0.0.1:3306/jwebber_test");

	/** Runs the statements, each committed. */
	public static void execute(String... sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
			Statement stmt = conn.createStatement();
			// Autocommit is on, so a failing statement leaves the ones before it committed.
			for (String s : sql) stmt.executeUpdate(s);
		}
	}

	/** The rows of the query, their columns joined by "," and each ended by ";". */
	public static String query(String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, "root", "")) {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				// Null columns appear as "null". Two rows of two columns give "1,a;2,b;".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) rows.append(i > 1 ? "," : "").append(rs.getString(i));
				rows.append(';');
			}
			return rows.toString();
		}
	}

	/** The stored form of a password. */
	public static String hash(String password) throws Exception {
		Properties keys = new Properties();
		// Read from the build output, so the resources must be built first.
		keys.load(new FileInputStream("target/classes/conf/keystore.properties"));
		// The key is appended to the password before hashing, so it must match the application's
		// key.
		return SecurityUtils.criptaPasswordInStringaByHash(password + keys.getProperty("chiaveCifraturaPassword"));
	}

	/** Adds an active user of the profile, whose password is its username followed by "1234". */
	public static void user(int userid, String username, String profile) throws Exception {
		// The password is username + "1234", the one Client.login sends.
		execute("INSERT INTO cms_33_utente (userid, username, password, id_profilo, nome, cognome, stato) VALUES (" + userid + ", '"
				+ username + "', '" + hash(username + "1234") + "', '" + profile + "', '" + username + "', 'Test', 'A')");
	}
}
