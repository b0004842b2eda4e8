/*
 * Runs FwGenericServlet in an embedded web server to test the admin login flow and the generic
 * chain that the servlet builds from its init parameters. The class setup inserts two users, an
 * admin who must choose a new password and a user with the ANON profile, and maps a /chain servlet
 * onto the ChainSteps classes. The class teardown stops the server and removes every user with an
 * id above 900. Each test uses its own WebServer.Client, and the chain tests steer each step
 * through request parameters.
 */
package it.velreria.mvc;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FwGenericServletTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Passwords are stored as TestDatabase.hash of the plain text, so the tests log in with
		// the plain strings.
		TestDatabase.execute("INSERT INTO cms_33_utente (userid, username, password, id_profilo, nome, cognome, stato) VALUES "
				+ "(901, 'nuovo', '" + TestDatabase.hash("vecchia1") + "', 'ADMIN', 'Nuovo', 'Redattore', 'CP'), "
				+ "(902, 'ospite', '" + TestDatabase.hash("ospite12") + "', 'ANON', 'Ospite', '', 'A')");
		// Scheduled tasks are turned off, so only requests touch the database.
		server = new WebServer("timertask.enable=false");
		ServletHolder chain = server.webapp.addServlet("it.velreria.mvc.FwGenericServlet", "/chain");
		chain.setInitParameter("securityManager", ChainSteps.Guard.class.getName());
		chain.setInitParameter("inputValidator", ChainSteps.Validator.class.getName());
		chain.setInitParameter("requestController", ChainSteps.Index.class.getName());
		chain.setInitParameter("processRequest", ChainSteps.Process.class.getName());
		// A comma-separated view list: the controller's return value indexes into it, with 0 for
		// login.jsp and 1 for password.jsp.
		chain.setInitParameter("view", "/WEB-INF/jsp/admin/login.jsp, /WEB-INF/jsp/admin/password.jsp");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		TestDatabase.execute("DELETE FROM cms_33_utente WHERE userid > 900");
	}

	@Test
	public void anAdministratorLogsInAndChangesThePasswordFirst() throws Exception {
		WebServer.Client client = server.new Client();
		assertTrue(client.get("/admin").contains("name=\"Login_USERNAME\""));
		assertTrue(client.post("/admin", "Login_USERNAME", "nuovo", "Login_PASSWORD", "sbagliata").contains("id=\"LOGIN_KO\""));

		// The state of user 901 sends a correct login to the new-password form instead of the
		// welcome page.
		String page = client.post("/admin", "Login_USERNAME", "nuovo", "Login_PASSWORD", "vecchia1");
		assertTrue(page, page.contains("Scegliere una nuova password.") && page.contains("action=\"/admin\""));
		// Each change request resends the old password; "corta" has five characters, under the
		// minimum of eight.
		page = client.post("/admin", "Login_PASSWORD", "vecchia1", "chPwd_NEW_PASSWORD", "corta", "chPwd_CONFIRM_PASSWORD", "corta");
		assertTrue(page, page.contains("La nuova password deve avere almeno 8 caratteri."));
		page = client.post("/admin", "Login_PASSWORD", "vecchia1", "chPwd_NEW_PASSWORD", "nuova1234", "chPwd_CONFIRM_PASSWORD", "nuova999");
		assertTrue(page, page.contains("la nuova password e la conferma non coincidono"));
		assertTrue(client.post("/admin", "Login_PASSWORD", "vecchia1", "chPwd_NEW_PASSWORD", "nuova1234", "chPwd_CONFIRM_PASSWORD", "nuova1234")
				.contains("Welcome, Nuovo Redattore."));
		// A later GET on the same client still sees the welcome, so the login is held between
		// requests.
		assertTrue(client.get("/admin").contains("Welcome, Nuovo Redattore."));

		// A second client has no session from the first, so this login succeeds only on the stored
		// new password.
		WebServer.Client again = server.new Client();
		assertTrue(again.post("/admin", "Login_USERNAME", "nuovo", "Login_PASSWORD", "nuova1234").contains("Welcome, Nuovo Redattore."));
	}

	@Test
	public void aUserWithoutTheAdminPolicyStaysOnTheLoginPage() throws Exception {
		WebServer.Client client = server.new Client();
		// The credentials are correct, but the ANON profile lacks the admin policy, so the page
		// shows the refusal marker and no login is kept.
		String page = client.post("/admin", "Login_USERNAME", "ospite", "Login_PASSWORD", "ospite12");
		assertTrue(page, page.contains("id=\"NON_AREA_ADMIN_USER\""));
		assertTrue(client.get("/admin").contains("name=\"Login_USERNAME\""));
	}

	@Test
	public void theControllersIndexPicksTheViewAfterTheProcessing() throws Exception {
		WebServer.Client client = server.new Client();
		assertTrue(client.get("/chain?index=0").contains("name=\"Login_USERNAME\""));
		// Guard and Validator let the request pass, Index returns 1, and Process writes its
		// message where password.jsp shows errors; the anonymous session's profile is ANON.
		String page = client.get("/chain?index=1");
		assertTrue(page, page.contains("processed for ANON") && page.contains("chPwd_NEW_PASSWORD"));
	}

	@Test
	public void aRefusedAuthorizationIsForbidden() throws Exception {
		WebServer.Client client = server.new Client();
		// Guard throws on deny before the controller runs, and the servlet answers 403.
		client.get("/chain?deny=1&index=1");
		assertEquals(403, client.status);
	}

	@Test
	public void aValidatorsErrorStopsTheChain() throws Exception {
		WebServer.Client client = server.new Client();
		// Validator throws on fail; the 500 status and the missing message show that Process never
		// ran.
		String page = client.get("/chain?fail=1&index=1");
		assertEquals(500, client.status);
		assertFalse(page.contains("processed"));
	}
}
