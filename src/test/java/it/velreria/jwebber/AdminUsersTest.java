/*
 * Covers users, profiles and policies of the admin area, both through the embedded web server and
 * with two direct checks on the business objects. Setup adds a profile that holds only the admin
 * area, seeds the users the tests change, starts the server and logs the shared client in as the
 * ADMIN user. Tests post forms, then confirm the result in the returned page, in the database, or
 * by logging in with a fresh client. Cleanup deletes by ids 920 to 929 and by T10 or t10 names,
 * which also covers users created through the forms.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.frameworkImpl.bo.Profilo;
import it.velreria.mvc.businesslogic.Paginatore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, profiles and policies of the admin area, through /admin/users, /admin/profiles and
 * /admin/policies, as the seeded superadmin profile and as a profile with the admin area alone.
 */
public class AdminUsersTest {

	static WebServer server;
	static WebServer.Client admin;

	@BeforeClass
	public static void start() throws Exception {
		// T10AREA holds ADMIN_AREA_ACCESS and no other policy.
		TestDatabase.execute("INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES ('T10AREA', 'Area only')",
				"INSERT INTO cms_32_prof_policy (id_profilo, id_policy) VALUES ('T10AREA', 'ADMIN_AREA_ACCESS')");
		TestDatabase.user(920, "t10admin", "ADMIN");
		TestDatabase.user(921, "t10area", "T10AREA");
		// Users that the tests change; the users created through the forms take the next ids.
		TestDatabase.user(922, "t10edit", "T10AREA");
		TestDatabase.user(923, "t10gone", "T10AREA");
		// t10holder holds T10NEW before that profile exists, so the profile test's delete is
		// refused until user 924 is removed.
		TestDatabase.user(924, "t10holder", "T10NEW");
		server = new WebServer("timertask.enable=false").start();
		admin = server.new Client();
		admin.login("t10admin");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		TestDatabase.execute("DELETE FROM cms_33_utente WHERE userid BETWEEN 920 AND 929 OR username LIKE 't10%'",
				"DELETE FROM cms_32_prof_policy WHERE id_profilo LIKE 'T10%' OR id_policy LIKE 'T10%'",
				"DELETE FROM cms_30_profilo WHERE id_profilo LIKE 'T10%'", "DELETE FROM cms_31_policies WHERE policy LIKE 'T10%'");
	}

	/**
	 * The surname is the username and the first name is always Nome, so the list shows "Nome
	 * <username>". The returned page is the service's response.
	 */
	private static String newUser(String username, String password, String profile) throws Exception {
		return admin.post("/admin/users", "action", "new", "chkForm", "1", "username", username, "password", password, "nome", "Nome",
				"cognome", username, "id_profilo", profile, "stato", "A");
	}

	@Test
	public void aNewUserLogsInOnlyWhenItsProfileHoldsTheAdminArea() throws Exception {
		assertTrue(admin.get("/admin").contains("/admin/users\">Users"));
		assertTrue(admin.get("/admin/users").contains("<td>t10area</td>"));
		// A blank username is refused.
		assertTrue(newUser(" ", "t10mario1", "ADMIN").contains("Inserire lo username."));
		// T10AREA differs from the seeded t10area only in case and is still refused, so the
		// username check ignores case.
		assertTrue(newUser("T10AREA", "t10mario1", "ADMIN").contains("Un altro utente ha già questo username."));

		assertTrue(newUser("t10mario", "t10mario1", "ADMIN").contains("<td>t10mario</td><td>Nome t10mario</td><td>Administrators</td>"));
		newUser("t10luigi", "t10luigi1", "ANON");
		assertTrue(server.new Client().post("/admin", "Login_USERNAME", "t10mario", "Login_PASSWORD", "t10mario1").contains("Welcome, Nome t10mario."));
		// ANON does not hold the admin area, so the login is turned away with NON_AREA_ADMIN_USER.
		assertTrue(server.new Client().post("/admin", "Login_USERNAME", "t10luigi", "Login_PASSWORD", "t10luigi1").contains("id=\"NON_AREA_ADMIN_USER\""));
	}

	@Test
	public void anEditChangesTheStateAndThePassword() throws Exception {
		String form = admin.get("/admin/users?action=edit&id=922");
		assertTrue(form, form.contains("name=\"username\" value=\"t10edit\"") && form.contains("value=\"T10AREA\" selected"));
		// Setting state CP makes the next login ask for a new password, as the login below checks.
		admin.post("/admin/users", "action", "edit", "chkForm", "1", "id", "922", "username", "t10edited", "password", "nuova1234", "nome", "Ed",
				"cognome", "It", "id_profilo", "ADMIN", "stato", "CP");
		assertEquals("t10edited,ADMIN,Ed,CP;", TestDatabase.query("SELECT username, id_profilo, nome, stato FROM cms_33_utente WHERE userid=922"));
		assertTrue(server.new Client().post("/admin", "Login_USERNAME", "t10edited", "Login_PASSWORD", "nuova1234").contains("chPwd_NEW_PASSWORD"));
	}

	@Test
	public void aDeletedUserStaysAsDeletedAndCannotLogIn() throws Exception {
		assertTrue(admin.get("/admin/users?action=delete&id=923").contains("Delete the user t10gone"));
		assertFalse(admin.post("/admin/users", "action", "delete", "chkForm", "1", "id", "923").contains("t10gone"));
		// The user row stays, with state D.
		assertEquals("D;", TestDatabase.query("SELECT stato FROM cms_33_utente WHERE userid=923"));
		assertTrue(server.new Client().login("t10gone").contains("id=\"LOGIN_KO\""));
	}

	@Test
	public void aProfileIsCreatedAndEditedWithItsPoliciesAndDeletedOnceNoUserHoldsIt() throws Exception {
		assertTrue(admin.get("/admin/profiles").contains("<td>T10AREA</td><td>Area only</td>"));
		// The profile id is already taken, so the creation is refused.
		assertTrue(admin.post("/admin/profiles", "action", "new", "chkForm", "1", "id", "T10AREA", "descr", "Again").contains("Esiste già un profilo con questo id."));
		assertTrue(admin.post("/admin/profiles", "action", "new", "chkForm", "1", "id", "T10NEW", "descr", "New", "chk_ADMIN_NEWSLETTER", "on")
				.contains("<td>T10NEW</td><td>New</td>"));
		assertTrue(admin.get("/admin/profiles?action=edit&id=T10NEW").contains("name=\"chk_ADMIN_NEWSLETTER\" checked"));
		// Only ADMIN_USERS is sent, so it replaces ADMIN_NEWSLETTER and the profile ends with one
		// policy.
		admin.post("/admin/profiles", "action", "edit", "chkForm", "1", "id", "T10NEW", "descr", "Renamed", "chk_ADMIN_USERS", "on");
		assertEquals("ADMIN_USERS;", TestDatabase.query("SELECT id_policy FROM cms_32_prof_policy WHERE id_profilo='T10NEW'"));

		// User 924 still holds T10NEW, so the delete is refused.
		assertTrue(admin.post("/admin/profiles", "action", "delete", "chkForm", "1", "id", "T10NEW").contains("non può essere cancellato"));
		TestDatabase.execute("DELETE FROM cms_33_utente WHERE userid=924");
		assertFalse(admin.post("/admin/profiles", "action", "delete", "chkForm", "1", "id", "T10NEW").contains("T10NEW"));
		// Deleting the profile also removes its policy rows.
		assertEquals("", TestDatabase.query("SELECT * FROM cms_32_prof_policy WHERE id_profilo='T10NEW'"));
	}

	@Test
	public void aProfileIsSerialized() throws Exception {
		Profilo profile = new Profilo(true);
		profile.setIdProfilo("ADMIN");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(profile);
		// A Java serialization round trip must keep the profile id.
		assertEquals("ADMIN", ((Profilo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getIdProfilo());
	}

	@Test
	public void theUserListClosesItsStatement() throws Exception {
		List<Statement> opened = new ArrayList<Statement>();
		try (Connection real = DriverManager.getConnection(TestDatabase.URL, "root", "")) {
			// The proxy forwards every call to the real connection and records each Statement it
			// returns.
			Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
				Object result = method.invoke(real, args);
				if (result instanceof Statement) opened.add((Statement) result);
				return result;
			});
			assertFalse(new Utente().retrieveAll(conn, "username", new Paginatore(), null).isEmpty());
			// The first statement the list opened must be closed by the time retrieveAll returns.
			assertTrue(opened.get(0).isClosed());
		}
	}

	@Test
	public void aPolicyIsCreatedAndEditedAndDeletedOnceNoProfileHoldsIt() throws Exception {
		// admin_users differs from the existing ADMIN_USERS only in case and is refused, so the
		// policy check ignores case.
		assertTrue(admin.post("/admin/policies", "action", "new", "chkForm", "1", "id", "admin_users", "descr", "").contains("La policy esiste già."));
		assertTrue(admin.post("/admin/policies", "action", "new", "chkForm", "1", "id", "T10_POLICY", "descr", "First")
				.contains("<td>T10_POLICY</td><td>First</td>"));
		assertTrue(admin.get("/admin/policies?action=edit&id=T10_POLICY").contains("name=\"descr\" value=\"First\""));
		assertTrue(admin.post("/admin/policies", "action", "edit", "chkForm", "1", "id", "T10_POLICY", "descr", "Second")
				.contains("<td>T10_POLICY</td><td>Second</td>"));

		// Linking the policy to T10AREA makes the next delete request refuse it.
		TestDatabase.execute("INSERT INTO cms_32_prof_policy (id_profilo, id_policy) VALUES ('T10AREA', 'T10_POLICY')");
		assertTrue(admin.get("/admin/policies?action=delete&id=T10_POLICY").contains("non può essere cancellata"));
		TestDatabase.execute("DELETE FROM cms_32_prof_policy WHERE id_policy='T10_POLICY'");
		assertTrue(admin.get("/admin/policies?action=delete&id=T10_POLICY").contains("Delete the policy T10_POLICY"));
		admin.post("/admin/policies", "action", "delete", "chkForm", "1", "id", "T10_POLICY");
		assertEquals("", TestDatabase.query("SELECT * FROM cms_31_policies WHERE policy='T10_POLICY'"));
	}

	@Test
	public void changesNeedTheirPolicyAndUnknownItemsAreReported() throws Exception {
		WebServer.Client area = server.new Client();
		area.login("t10area");
		// Each GET of a change is refused for lack of privileges, yet the page still shows its
		// list table.
		for (String path : new String[] { "/admin/users?action=new", "/admin/profiles?action=edit&id=T10AREA", "/admin/policies?action=delete&id=X" }) {
			String page = area.get(path);
			assertTrue(page, page.contains("Per procedere con l'operazione sono richiesti i privilegi opportuni.") && page.contains("<table"));
		}
		// A client without a login gets no table.
		assertFalse(server.new Client().get("/admin/users").contains("<table"));

		// An unknown id on edit or delete is reported as not existing.
		assertTrue(admin.get("/admin/users?action=edit&id=9999").contains("L'utente non esiste."));
		assertTrue(admin.get("/admin/profiles?action=delete&id=T10NONE").contains("Il profilo non esiste."));
		assertTrue(admin.get("/admin/policies?action=edit&id=ADMIN_USERS").contains("La policy non esiste."));
	}
}
