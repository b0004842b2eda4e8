package it.velreria.jwebber.frameworkImpl.security;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin area behind the sign-in service, whose stand-in takes its tokens from the settings.
 */
public class DMSsoSecurityManagerTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer("timertask.enable=false\nautocensus.login=true\nautocensus.profile=ADMIN\n"
				+ "sso.login.url=http://sso.localhost/login\nsso.organization=velreria\n"
				+ "sso.token.t-new=sso.nuovo,Anna,Bianchi,anna@localhost\nsso.token.t-other=sso.altro,,,,altrove");
		ServletHolder sso = server.webapp.addServlet("it.velreria.mvc.FwGenericServlet", "/sso");
		sso.setInitParameter("securityManager", DMSsoSecurityManager.class.getName());
		sso.setInitParameter("session", "it.velreria.jwebber.frameworkImpl.session.CMSImplSession");
		sso.setInitParameter("requestController", "it.velreria.jwebber.requestController.CMSWebAdminRC");
		sso.setInitParameter("view", "/WEB-INF/jsp/admin/login.jsp, /WEB-INF/jsp/admin/home.jsp");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		TestDatabase.execute("DELETE FROM cms_33_utente WHERE username LIKE 'sso.%'");
	}

	@Test
	public void nobodyLoggedIsSentToTheSignInService() throws Exception {
		WebServer.Client client = server.new Client();
		client.get("/sso");
		assertEquals(302, client.status);
		assertEquals("http://sso.localhost/login?redirect_uri=" + java.net.URLEncoder.encode(server.url("/sso"), "UTF-8"), client.header("Location"));
	}

	@Test
	public void aTokenLogsInItsUserCreatedOnFirstSightUntilTheLogout() throws Exception {
		WebServer.Client client = server.new Client();
		assertTrue(client.get("/sso?access_token=t-new").contains("Welcome, Anna Bianchi."));
		assertEquals("sso.nuovo,???,ADMIN,Anna,Bianchi,anna@localhost,A;",
				TestDatabase.query("SELECT username, password, id_profilo, nome, cognome, email, stato FROM cms_33_utente WHERE username = 'sso.nuovo'"));
		assertTrue(client.get("/sso").contains("Welcome, Anna Bianchi."));

		assertTrue(client.get("/sso?sso_status=LOGOUT").contains("name=\"Login_USERNAME\""));
		client.get("/sso");
		assertEquals(302, client.status);

		assertTrue(server.new Client().get("/sso?access_token=t-new").contains("Welcome, Anna Bianchi."));
		assertEquals("1;", TestDatabase.query("SELECT COUNT(*) FROM cms_33_utente WHERE username = 'sso.nuovo'"));
	}

	@Test
	public void anUnknownTokenAnotherOrganizationOrAnErrorFailTheLogin() throws Exception {
		WebServer.Client client = server.new Client();
		client.get("/sso?access_token=t-unknown");
		assertEquals(500, client.status);
		client.get("/sso?access_token=t-other");
		assertEquals(500, client.status);
		assertEquals("", TestDatabase.query("SELECT * FROM cms_33_utente WHERE username = 'sso.altro'"));
		client.get("/sso?sso_status=ERROR");
		assertEquals(500, client.status);
	}
}
