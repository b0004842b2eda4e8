/*
 * Queries the /monitor servlet of an embedded server in each of its output forms and checks its
 * log-level controls. The class shares one server started with default settings, and the last test
 * starts a second server whose database does not answer, to see the KO report.
 */
package it.velreria.portal;

import static org.junit.Assert.*;

import it.velreria.WebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer("").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void noParameterChecksEveryDataSource() throws Exception {
		WebServer.Client client = server.new Client();
		// A plain GET answers OK in the body and reports each data source in numbered headers,
		// starting from 1.
		assertEquals("OK", client.get("/monitor"));
		assertEquals("jdbc/cms", client.header("X-datasource-1-name"));
		// The timestamp header uses a day name, dd-Mon-yy, and GMT.
		assertTrue(client.header("X-datasource-1-timestamp"), client.header("X-datasource-1-timestamp").matches("[A-Z][a-z]+day, \\d\\d-[A-Z][a-z]{2}-\\d\\d \\d\\d:\\d\\d:\\d\\d GMT"));
		assertTrue(client.header("X-server-version").matches("\\d+(\\.\\d+)* build \\d+"));
	}

	@Test
	public void reportsInXmlAndForNagios() throws Exception {
		WebServer.Client client = server.new Client();
		String xml = client.get("/monitor?xml");
		assertTrue(xml, xml.startsWith("<MONITOR status=\"OK\"><APPLICATION version=\"" + client.header("X-server-version") + "\" title=\"jwebber CMS\""));
		assertTrue(xml, xml.contains("<DATABASE>OK</DATABASE><DATASOURCES><DATASOURCE type=\"c3p0\" name=\"jdbc/cms\""));
		assertTrue(xml, xml.matches(".*<TIMESTAMP>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</TIMESTAMP>.*<MEMORY total=\"[0-9.]+ [KMG]?B\".*"));
		// Thread details appear only with xml-full.
		assertFalse(xml.contains("<THREADS>"));
		assertTrue(client.get("/monitor?xml-full").contains("<THREADS><THREAD-GROUP name=\"system\" >"));
		// A one-line status form that begins with the state, the pool's type and name and its
		// maximum.
		assertTrue(client.get("/monitor?nagios").startsWith("OK - DataSource type:c3p0 name:jdbc/cms max:20 "));
	}

	@Test
	public void changesALogLevelUntilTheLogFileIsReloaded() throws Exception {
		WebServer.Client client = server.new Client();
		// Setting a level answers with the logger's XML, and a later read without a level shows
		// that the level was kept.
		assertTrue(client.get("/monitor?category=access&level=DEBUG").startsWith("<LOGGER><CATEGORY name='access' additivity='true'><PRIORITY value='DEBUG' />"));
		assertTrue(client.get("/monitor?category=access").contains("<PRIORITY value='DEBUG' />"));
		// Reloading the log configuration file puts the access category back to INFO.
		assertTrue(client.get("/monitor?log=reset").endsWith("conf/log4j.xml' reloaded!"));
		assertTrue(client.get("/monitor?category=access").contains("<PRIORITY value='INFO' />"));
		// An unknown category is answered with the root logger's configuration.
		assertTrue(client.get("/monitor?category=no.such.logger").startsWith("<LOGGER><ROOT><PRIORITY value='INFO'/><APPENDER-REF ref='console'/>"));
		assertEquals("Specify valid value for statement 'log' ('reset')", client.get("/monitor?log=other"));
	}

	@Test
	public void aDatabaseThatDoesNotAnswerIsKO() throws Exception {
		// This second server's database address gets no answer, and its tasks are off.
		WebServer down = new WebServer("jdbc:mariadb://127.0.0.1:1/jwebber_test", "timertask.enable=false").start();
		try {
			WebServer.Client client = down.new Client();
			assertEquals("KO", client.get("/monitor"));
			assertNotNull(client.header("X-datasource-1-error"));
			assertTrue(client.get("/monitor?xml").contains("<DATABASE>ERROR</DATABASE>"));
		} finally {
			// Stopped in finally, so the second server goes away even if an assertion fails.
			down.stop();
		}
	}
}
