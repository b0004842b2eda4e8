package it.velreria;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test database that .ci/run creates and loads with the schema, as the default
 * ConnectionManager; the tests change rows only through fresh keys or clean them up.
 */
public class TestDatabase extends ConnectionManager {

	public static final String URL = System.getProperty("jwebber.test.db", "jdbc:mariadb://127.0.0.1:3306/jwebber_test");

	private TestDatabase() {
		super(DBMS.MARIADB);
	}

	public static ConnectionManager install() {
		TestDatabase db = new TestDatabase();
		ConnectionManager.setDefault(db);
		return db;
	}

	public Connection getConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(URL, "root", "");
		conn.setAutoCommit(false);
		return conn;
	}

	public void closeConnection(Connection conn) throws SQLException {
		if (conn != null) conn.close();
	}

	/** Runs the statements in one committed transaction. */
	public static void execute(String... sql) throws SQLException {
		Connection conn = DriverManager.getConnection(URL, "root", "");
		try {
			Statement stmt = conn.createStatement();
			for (String s : sql) stmt.executeUpdate(s);
		} finally {
			conn.close();
		}
	}
}
