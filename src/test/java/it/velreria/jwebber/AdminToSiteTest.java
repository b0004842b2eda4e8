/*
 * Runs end-to-end jobs against an embedded web server and a small report server, both started once
 * for the whole class. Setup seeds three users, copies the log analyzer settings to a temporary
 * file whose report URL points at the report server's chosen port, and rewrites the server's
 * web.xml to read that copy. Each test drives admin forms through the shared logged-in client,
 * reads the new row ids back with TestDatabase.query, and then checks the public site with a fresh
 * client that has no login. Every row the tests create carries an E2E name, which is what cleanup
 * deletes by once all tests are done.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import reportserver.ReportServer;

/**
 * Jobs that go through several admin services and then the public site: the admin home's links
 * after the forced password change, a page on an uploaded template, a published content on a
 * page of the seeded template, and the statistics of the site's logins.
 */
public class AdminToSiteTest {

	/**
	 * Answers the log analyzer's report requests; it is stopped in cleanup after the web server.
	 */
	static HttpServer reports;
	static WebServer server;
	/**
	 * One session shared by every test, so a test must not log it out or change its user.
	 */
	static WebServer.Client admin;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.user(960, "e2e.admin", "ADMIN");
		// State CP on user 960 is what makes its first login ask for a new password, which the
		// first test relies on.
		TestDatabase.execute("UPDATE cms_33_utente SET stato = 'CP' WHERE userid = 960");
		TestDatabase.user(961, "e2e.ospite", "ANON");
		TestDatabase.user(962, "e2e.redattore", "ADMIN");
		// Port 0 lets the system pick a free port, which is read back from getAddress() on the
		// next line.
		reports = ReportServer.start(0);
		File settings = File.createTempFile("loganalyzer", ".properties");
		// The copy replaces the fixed local report URL with the report server's real port, so the
		// resource file itself stays unchanged.
		Files.write(settings.toPath(), new String(Files.readAllBytes(new File("src/main/resources/conf/loganalyzer.properties").toPath()), "UTF-8")
				.replace("http://localhost:8099/", "http://127.0.0.1:" + reports.getAddress().getPort() + "/").getBytes("UTF-8"));
		server = new WebServer("timertask.enable=false");
		File webXml = new File(server.root, "WEB-INF/web.xml");
		// The rewrite happens before start(), so web.xml already names the temporary settings file
		// when the server runs.
		Files.write(webXml.toPath(), new String(Files.readAllBytes(webXml.toPath()), "UTF-8")
				.replace("src/main/resources/conf/loganalyzer.properties", settings.getPath()).getBytes("UTF-8"));
		server.start();
		admin = server.new Client();
		// The shared client uses user 962 rather than 960, whose CP state would hold every admin
		// page on the password change form.
		admin.login("e2e.redattore");
	}

	@AfterClass
	public static void cleanup() throws Exception {
		server.stop();
		reports.stop(0);
		// Rows go in child-before-parent order: aliases before templates, profile links before
		// channels, page values and page types before pages, metadata and profile links before
		// contents, and type profiles before types; the users go last.
		TestDatabase.execute("DELETE FROM cms_05_template_alias WHERE n05_tpl_oid IN (SELECT n04_tpl_oid FROM cms_04_template WHERE v04_tpl_nome = 'E2E')",
				"DELETE FROM cms_04_template WHERE v04_tpl_nome = 'E2E'",
				"DELETE FROM cms_01_profilo_canali WHERE n01_cha_oid IN (SELECT n09_cha_oid FROM cms_09_canali WHERE v09_cha_nome LIKE 'E2E%')",
				"DELETE FROM cms_09_canali WHERE v09_cha_nome LIKE 'E2E%'",
				"DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid IN (SELECT n07_pag_oid FROM cms_07_pagine WHERE v07_pag_nome LIKE 'E2E%')",
				"DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid IN (SELECT n07_pag_oid FROM cms_07_pagine WHERE v07_pag_nome LIKE 'E2E%')",
				"DELETE FROM cms_07_pagine WHERE v07_pag_nome LIKE 'E2E%'",
				"DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid IN (SELECT n11_cnt_oid FROM cms_11_contenuti WHERE v11_cnt_testo1 = 'E2E notizia')",
				"DELETE FROM cms_14_profilo_contenuti WHERE n14_cnt_oid IN (SELECT n11_cnt_oid FROM cms_11_contenuti WHERE v11_cnt_testo1 = 'E2E notizia')",
				"DELETE FROM cms_11_contenuti WHERE v11_cnt_testo1 = 'E2E notizia'",
				"DELETE FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_oid IN (SELECT n10_tic_oid FROM cms_10_tipi_contenuto WHERE v10_tic_nome = 'E2E')",
				"DELETE FROM cms_10_tipi_contenuto WHERE v10_tic_nome = 'E2E'", "DELETE FROM cms_33_utente WHERE userid IN (960, 961, 962)");
	}

	@Test
	public void afterTheForcedPasswordChangeEveryLinkOfTheHomeOpensItsService() throws Exception {
		WebServer.Client client = server.new Client();
		assertTrue(client.login("e2e.admin").contains("chPwd_NEW_PASSWORD"));
		// Until the password is changed, any admin page answers with the change form instead of
		// its service.
		assertTrue(client.get("/admin/stats").contains("chPwd_NEW_PASSWORD"));
		// The old password follows the username-plus-1234 form that the visitor's login below also
		// uses.
		String home = client.post("/admin", "Login_PASSWORD", "e2e.admin1234", "chPwd_NEW_PASSWORD", "e2e.admin5678", "chPwd_CONFIRM_PASSWORD", "e2e.admin5678");
		int links = 0;
		// Each list item linking to /admin/ followed by a single word is fetched and counted. A
		// link with a query string or a deeper path does not match and is not counted.
		for (Matcher link = Pattern.compile("<li><a href=\"(/admin/\\w+)\">").matcher(home); link.find(); links++) {
			String page = client.get(link.group(1));
			// The failure message carries the link and the page, so the failing service is named
			// in the report.
			assertTrue(link.group(1) + ": " + page, client.status == 200 && page.contains("<h1>") && !page.contains("chPwd_NEW_PASSWORD"));
		}
		// The home must offer exactly 13 such links.
		assertEquals(13, links);
	}

	@Test
	public void aPageOnAnUploadedTemplateIsDrawnByThatJspOnTheSite() throws Exception {
		// The uploaded JSP prints the value of the first alias of the page that the request
		// carries as objPage.
		String upload = admin.upload("TMPLT", "", "e2e.jsp", "<%@ page import=\"it.velreria.jwebber.common.classes.*\" %><p id=\"e2e\"><%= "
				+ "((Page) request.getAttribute(\"objPage\")).getAlias().get(0).getValue() %></p>");
		// The group captures the stored path from the upload response, and that path is then used
		// as the template's path.
		Matcher jsp = Pattern.compile("path=(/files/templates/e2e\\.jsp)\"").matcher(upload);
		assertTrue(upload, jsp.find() && admin.upload("THUMB", "", "e2e.png", "PNG").contains("path=/files/thumbs/e2e.png\""));
		// The template gets one alias, Motto, of type 1.
		admin.post("/admin/templates", "action", "new", "chkForm", "1", "name", "E2E", "path", jsp.group(1), "thumb", "/files/thumbs/e2e.png",
				"num_als", "1", "als_name_0", "Motto", "als_type_0", "1");
		// The query joins rows with ";", so removing it leaves the bare id of the single row.
		String template = TestDatabase.query("SELECT n04_tpl_oid FROM cms_04_template WHERE v04_tpl_nome = 'E2E'").replace(";", "");

		String channel = newChannel("E2E Motti");
		// With chkEvent=tmplSel the post redraws the form for the chosen template, with item_0 as
		// the field of its first alias.
		String form = admin.post("/admin/pages", "action", "createintochannel", "chkForm", "1", "channel_id", channel, "id_preview", "0", "name", "E2E Motti",
				"tmpl_ref", template, "chkEvent", "tmplSel");
		assertTrue(form, form.contains("<label>Motto <textarea name=\"item_0\">"));
		// The same post without chkEvent stores the page, with item_0 as the Motto value.
		admin.post("/admin/pages", "action", "createintochannel", "chkForm", "1", "channel_id", channel, "id_preview", "0", "name", "E2E Motti", "descr", "",
				"tmpl_ref", template, "item_0", "Carpe diem");
		publish(channel);
		// The fresh client has no login; the page shows because the channel was created visible to
		// anonymous visitors.
		String site = server.new Client().get("/web?channel_id=" + channel);
		assertTrue(site, site.contains("<p id=\"e2e\">Carpe diem</p>"));
	}

	@Test
	public void aPublishedContentShowsOnAPageOfTheSeededTemplateAndItsLoginsAreCounted() throws Exception {
		// The content type has a Titolo label on its first text slot and can be edited by ADMIN.
		admin.post("/admin/ctypes", "action", "new", "chkForm", "1", "name", "E2E", "lbl_testo1", "Titolo", "chk_edit_ADMIN", "on");
		String type = TestDatabase.query("SELECT n10_tic_oid FROM cms_10_tipi_contenuto WHERE v10_tic_nome = 'E2E'").replace(";", "");
		admin.post("/admin/contents", "action", "new", "tic", type, "chkForm", "1", "item_0", "E2E notizia", "descr", "Nuova", "chk_view_ANON", "on");
		String content = TestDatabase.query("SELECT n11_cnt_oid FROM cms_11_contenuti WHERE v11_cnt_testo1 = 'E2E notizia'").replace(";", "");
		// The content is created first and only this edit sets it online and approved.
		admin.post("/admin/contents", "action", "edit", "id", content, "tic", type, "chkForm", "1", "item_0", "E2E notizia", "descr", "Nuova",
				"chk_view_ANON", "on", "online", "on", "approved", "on");

		String channel = newChannel("E2E Notizie");
		// Template 1 is the seeded template. item_0 and item_1 are its alias values, and
		// ctype_id_0 binds the new type to the page's first content slot.
		admin.post("/admin/pages", "action", "createintochannel", "chkForm", "1", "channel_id", channel, "id_preview", "0", "name", "E2E Notizie", "descr", "",
				"tmpl_ref", "1", "item_0", "Notizie", "item_1", "", "ctype_id_0", type);
		publish(channel);
		WebServer.Client visitor = server.new Client();
		// The channel page links the content by a slug of its title followed by its id, for
		// example a file name ending in _e2e-notizia-42.htm when the id is 42.
		Matcher link = Pattern.compile("href=\"([^\"]+_e2e-notizia-" + content + "\\.htm)\"").matcher(visitor.get("/web?channel_id=" + channel));
		assertTrue(link.find());
		// The captured link is relative, so a slash is prepended.
		String page = visitor.get("/" + link.group(1));
		assertTrue(page, page.contains("<h2>E2E notizia</h2>"));

		// Today in day/month/year form is the day the report filters on.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The report groups by day and is narrowed to this channel and this content.
		String[] report = { "postBack", "1", "action", "print", "group1", "giorno", "giorno", today, "channel", channel, "content", content };
		// A count is taken before the login because the access log also holds lines from earlier
		// runs.
		int before = total(admin.post("/admin/stats", report));
		// The content page carries a login form, and its action is HTML-escaped, so &amp; is
		// turned back into & before posting.
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
		assertTrue(action.find());
		visitor.post("/" + action.group(1).replace("&amp;", "&"), "Login_USERNAME", "e2e.ospite", "Login_PASSWORD", "e2e.ospite1234");
		// The visitor's single login must raise the total by exactly one.
		assertEquals(before + 1, total(admin.post("/admin/stats", report)));
	}

	/** The total of a report (the access log keeps the lines of earlier runs). */
	static int total(String report) {
		// A report without the total element fails the assertion, with the whole report as the
		// message.
		Matcher total = Pattern.compile("id=\"total\">(\\d+)<").matcher(report);
		assertTrue(report, total.find());
		return Integer.parseInt(total.group(1));
	}

	/** A channel under the root that anonymous visitors see; its id. */
	static String newChannel(String name) throws Exception {
		// parent_id 0 puts the channel under the root, and chk_view_ANON lets anonymous visitors
		// see it.
		admin.post("/admin/channels", "action", "new", "chkForm", "1", "parent_id", "0", "name", name, "descr", name, "bookmark", "", "order", "9",
				"cha_type", "it", "cha_pos", "sx", "chk_view_ANON", "on");
		// The id is found by name, so the name must not already belong to another channel.
		return TestDatabase.query("SELECT n09_cha_oid FROM cms_09_canali WHERE v09_cha_nome = '" + name + "'").replace(";", "");
	}

	/** Accepts the channel's new page and puts the channel online. */
	static void publish(String channel) throws Exception {
		// The channel row keeps the id of the page created into it, and that page is the one
		// accepted next.
		String page = TestDatabase.query("SELECT n09_pag_oid FROM cms_09_canali WHERE n09_cha_oid = " + channel).replace(";", "");
		admin.get("/admin/pages?action=accept&id=" + page);
		// The second call sets the channel's online_produz flag, which puts it online.
		admin.get("/admin/channels?action=updateflags&online_produz=1&id=" + channel + "&parent_id=0");
	}
}
