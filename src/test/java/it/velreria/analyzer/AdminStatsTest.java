/*
 * Drives the statistics page of the admin area end to end. Setup seeds a channel and a content of
 * type 950, starts a report HTTP server on a free port, and writes access logs and a settings file
 * into a temporary folder. It then points the web server's web.xml at those settings before
 * starting the server. The tests log in through the client, read the form's channel and content
 * lists, and post period and day requests whose counts follow from the log lines written here.
 * Teardown stops both servers and deletes the seeded rows and users.
 */
package it.velreria.analyzer;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import reportserver.ReportServer;

/**
 * The site statistics, /admin/stats, over access logs of the public site and the report server's
 * stand-in.
 */
public class AdminStatsTest {

	/**
	 * Started on port 0 so the system picks a free port; the real port is then written into
	 * report.url.
	 */
	static HttpServer reports;
	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		// One user with the ADMIN profile who may see the statistics, and one with ANON who must
		// be refused.
		TestDatabase.user(952, "stats13", "ADMIN");
		TestDatabase.user(953, "guest13", "ANON");
		// The content's type 950 matches content.type in the settings, so the content shows up in
		// the form's content list.
		TestDatabase.execute("INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, n09_cha_online_produz) VALUES (9501, 'zz13 Sport', 1)",
				"INSERT INTO cms_11_contenuti (n11_cnt_oid, n11_tic_oid, v11_cnt_testo1) VALUES (9501, 950, 'zz13 Partita')",
				"INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online) VALUES (9501, 1)");
		reports = ReportServer.start(0);
		File logs = Files.createTempDirectory("logs13").toFile();
		// Two of these lines hit channel 9501 on 1 May, and only the 09:50 one also has
		// cnt_id=9501. The third hits channel 1 at 17:00. So channel 9501 counts 2 that day, and
		// with no channel all 3 count.
		Files.write(new File(logs, "access-1.log").toPath(), ("2030-05-01 09:10:00 user=anonimo profile=ANON ip=10.0.0.1 page=web uri=/web?channel_id=9501\n"
				+ "2030-05-01 09:50:00 user=anonimo profile=ANON ip=10.0.0.2 page=web uri=/web?channel_id=9501&cnt_id=9501\n"
				+ "2030-05-01 17:00:00 user=anonimo profile=ANON ip=10.0.0.3 page=web uri=/web?channel_id=1\n").getBytes("UTF-8"));
		// A second file that matches the pattern; its one hit on 3 May brings the May total for
		// channel 9501 to 2 + 1 = 3.
		Files.write(new File(logs, "access-2.log").toPath(), "2030-05-03 11:00:00 user=mario profile=ANON ip=10.0.0.4 page=web uri=/web?channel_id=9501\n".getBytes("UTF-8"));
		// This file does not match access*.log, so its 09:00 hit must not be counted; if it were,
		// 1 May would read 3 for channel 9501 and 4 with no channel.
		Files.write(new File(logs, "other.txt").toPath(), "2030-05-01 09:00:00 user=x page=web uri=/web?channel_id=9501\n".getBytes("UTF-8"));
		File settings = new File(logs, "loganalyzer.properties");
		// content.param names the query parameter read as the content id, cnt_id as in the log
		// URIs.
		Files.write(settings.toPath(), ("log.folder=" + logs.getPath() + "\nlog.files=access*.log\ncontent.type=950\ncontent.param=cnt_id\n"
				+ "report.url=http://127.0.0.1:" + reports.getAddress().getPort() + "/report\n").getBytes("UTF-8"));
		server = new WebServer("timertask.enable=false");
		// Rewritten before start() so the application loads the temporary settings instead of the
		// default file under src/main/resources.
		File webXml = new File(server.root, "WEB-INF/web.xml");
		Files.write(webXml.toPath(), new String(Files.readAllBytes(webXml.toPath()), "UTF-8")
				.replace("src/main/resources/conf/loganalyzer.properties", settings.getPath()).getBytes("UTF-8"));
		server.start();
	}

	@AfterClass
	public static void cleanup() throws Exception {
		// Servers stop before the rows are deleted; stop(0) closes the report server without
		// waiting for open exchanges.
		server.stop();
		reports.stop(0);
		TestDatabase.execute("DELETE FROM cms_09_canali WHERE n09_cha_oid = 9501", "DELETE FROM cms_11_contenuti WHERE n11_cnt_oid = 9501",
				"DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid = 9501", "DELETE FROM cms_33_utente WHERE userid IN (952, 953)");
	}

	@Test
	public void theMainFormAPeriodReportAndADayReport() throws Exception {
		WebServer.Client client = server.new Client();
		// Logging in through /admin appends this request to logs/access.log under the working
		// directory, in the same line format the analyzer reads.
		client.post("/admin?channel_id=9501", "Login_USERNAME", "stats13", "Login_PASSWORD", "stats131234");
		assertTrue(new String(Files.readAllBytes(new File("logs/access.log").toPath()), "UTF-8")
				.contains(" user=stats13 profile=ADMIN ip=127.0.0.1 page=admin uri=/admin?channel_id=9501\n"));
		assertTrue(client.get("/admin").contains("/admin/stats\">"));

		String form = client.get("/admin/stats");
		// Both the channel list and the content list offer id 9501, the seeded rows.
		assertTrue(form, form.contains("<option value=\"9501\">zz13 Sport</option>") && form.contains("<option value=\"9501\">zz13 Partita</option>"));

		// Period report for channel 9501 over May: one row per day with hits, in date order, then
		// the total.
		String period = client.post("/admin/stats", "postBack", "1", "action", "print", "group1", "periodo", "dataDa", "01/05/2030", "dataA", "31/05/2030",
				"channel", "9501", "content", "");
		assertTrue(period, period.contains("<tr><td>2030-05-01</td><td>2</td></tr>\n<tr><td>2030-05-03</td><td>1</td></tr>") && period.contains("id=\"total\">3<"));
		// With an empty channel every channel counts, so 1 May gathers all three lines of
		// access-1.log; 3 May falls outside this range.
		assertTrue(client.post("/admin/stats", "postBack", "1", "action", "print", "group1", "periodo", "dataDa", "01/05/2030", "dataA", "02/05/2030",
				"channel", "", "content", "").contains("<tr><td>2030-05-01</td><td>3</td></tr>\n<tr><th>total</th>"));

		// Day report by hour: only the 09:50 line carries cnt_id=9501, so hour 09 holds 1 and the
		// total is 1.
		String day = client.post("/admin/stats", "postBack", "1", "action", "print", "group1", "giorno", "giorno", "01/05/2030", "channel", "9501",
				"content", "9501");
		assertTrue(day, day.contains("<th>hour</th>") && day.contains("<tr><td>09</td><td>1</td></tr>\n<tr><th>total</th><th id=\"total\">1<"));
	}

	@Test
	public void aWrongFormStaysOnTheMainFormWithItsWarning() throws Exception {
		WebServer.Client client = server.new Client();
		client.login("stats13");
		// Each row gives group1, giorno, dataDa and dataA in turn. The rows are an impossible
		// date, a date not written as dd/MM/yyyy, a period whose start follows its end, and no
		// report type at all.
		String[][] forms = { { "giorno", "31/02/2030", "", "" }, { "giorno", "1 maggio", "", "" }, { "periodo", "", "05/05/2030", "01/05/2030" },
				{ "", "01/05/2030", "", "" } };
		for (String[] form : forms) {
			String page = client.post("/admin/stats", "postBack", "1", "action", "print", "group1", form[0], "giorno", form[1], "dataDa", form[2], "dataA", form[3]);
			// A refused form shows a warning and the form again, with dataDa still present, and no
			// result table.
			assertTrue(page, page.contains("class=\"warning\"") && page.contains("name=\"dataDa\"") && !page.contains("total"));
		}

		// An ANON user gets the privileges message instead of the form, even when posting a valid
		// request.
		WebServer.Client guest = server.new Client();
		guest.login("guest13");
		String page = guest.post("/admin/stats", "postBack", "1", "action", "print", "group1", "giorno", "giorno", "01/05/2030");
		assertTrue(page, page.contains("richiesti i privilegi") && !page.contains("<form") && !page.contains("total"));
	}
}
