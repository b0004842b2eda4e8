/*
 * Drives the public site, /sso and /search on one server over the shared test database. start
 * seeds channels 9440-9444, a page with its alias value, a content type and two contents with
 * their profile grants, plus user 940. It then starts the server with login and sign-in token
 * properties. stop removes those rows and any account whose name starts with "web.". The search
 * test writes files under the root that stay there after it ends.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The public site /web on the seed's home and the channels, page and contents added here; the
 * sign-in entry /sso in front of the admin home; the text search /search.
 */
public class PublicSiteTest {

	static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Channel 9441 is online only in preview (n09_cha_online_produz 0). 9442 is granted only
		// to ADMIN. 9443 has the https flag. 9444 is the root of channel type w2, used for the
		// language switch. Content 9441 is offline and unapproved.
		TestDatabase.execute("INSERT INTO cms_20_tipo_canale (v20_cha_type, v20_cha_type_descr, n20_cha_type_created) VALUES ('w2', 'Lingua due', 1)",
				"INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, v09_cha_descr, n09_cha_parent_oid, n09_pag_oid, n09_cha_online_preview, n09_cha_online_produz, "
						+ "n09_cha_order, v09_cha_type, v09_cha_link, n09_cha_isroot, n09_cha_ishttps, v09_cha_book) VALUES "
						+ "(9440, 'Notizie', 'Notizie del giorno', 1, 9440, 1, 1, 1, 'it', 'web?channel_id=9440', 0, 0, ''), "
						+ "(9441, 'Bozze', 'Bozze', 1, 0, 1, 0, 2, 'it', 'web?channel_id=9441', 0, 0, ''), "
						+ "(9442, 'Riservato', 'Riservato', 1, 0, 1, 1, 3, 'it', 'web?channel_id=9442', 0, 0, ''), "
						+ "(9443, 'Sicuro', 'Sicuro', 1, 0, 1, 1, 4, 'it', 'web?channel_id=9443', 0, 1, ''), "
						+ "(9444, 'Home due', 'Home due', 0, 0, 1, 1, 1, 'w2', 'web?channel_id=9444', 1, 0, 'BOOK_HOME')",
				"INSERT INTO cms_01_profilo_canali (id_profilo, n01_cha_oid, n01_cha_visible) VALUES "
						+ "('ANON', 9440, 1), ('ANON', 9441, 1), ('ANON', 9443, 1), ('ANON', 9444, 1), ('ADMIN', 9442, 1)",
				"INSERT INTO cms_07_pagine (n07_pag_oid, v07_pag_nome, n07_tpl_oid) VALUES (9440, 'Notizie 9440', 1)",
				"INSERT INTO cms_08_pagine_valori (n08_pag_oid, n08_als_oid, v08_val_valore) VALUES (9440, 1, 'Le notizie')",
				"INSERT INTO cms_06_pagine_tic (n06_pag_oid, n06_tic_pos, n06_tic_oid) VALUES (9440, 0, 9440)",
				"INSERT INTO cms_10_tipi_contenuto (n10_tic_oid, v10_tic_nome, v10_tic_testo1, v10_tic_testo2) VALUES (9440, 'Avvisi', 'Titolo', 'Testo')",
				"INSERT INTO cms_11_contenuti (n11_cnt_oid, n11_tic_oid, v11_cnt_testo1, v11_cnt_testo2) VALUES (9440, 9440, 'Nuovo bando', 'Scade a maggio'), "
						+ "(9441, 9440, 'Avviso in bozza', '')",
				"INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online, d12_cmd_dat_creaz, d12_cmd_approved, v12_cmd_descr) VALUES "
						+ "(9440, 1, NOW(), NOW(), 'Il bando'), (9441, 0, NOW(), NULL, 'La bozza')",
				"INSERT INTO cms_14_profilo_contenuti (id_profilo, n14_cnt_oid, n14_cnt_visible) VALUES ('ANON', 9440, 1), ('ANON', 9441, 1)");
		TestDatabase.user(940, "web.rossi", "ADMIN");
		// autocensus.login and autocensus.profile make a user unknown to the database, signed in
		// by token, get created with profile ADMIN, as the query in the sign-in test shows. Each
		// sso.token entry maps a token sent by the tests to the account details it yields.
		server = new WebServer("timertask.enable=false\nautocensus.login=true\nautocensus.profile=ADMIN\nsso.login.url=http://sso.localhost/login\n"
				+ "sso.token.t-known=web.rossi\nsso.token.t-new=web.nuovo,Anna,Bianchi,anna@localhost\nsso.token.t-other=web.altro,,,,altrove").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The username pattern also removes the accounts the /sso tests create.
		TestDatabase.execute("DELETE FROM cms_09_canali WHERE n09_cha_oid BETWEEN 9440 AND 9444", "DELETE FROM cms_01_profilo_canali WHERE n01_cha_oid BETWEEN 9440 AND 9444",
				"DELETE FROM cms_20_tipo_canale WHERE v20_cha_type = 'w2'", "DELETE FROM cms_07_pagine WHERE n07_pag_oid = 9440",
				"DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid = 9440", "DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid = 9440",
				"DELETE FROM cms_10_tipi_contenuto WHERE n10_tic_oid = 9440", "DELETE FROM cms_11_contenuti WHERE n11_tic_oid = 9440",
				"DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid IN (9440, 9441)", "DELETE FROM cms_14_profilo_contenuti WHERE n14_cnt_oid IN (9440, 9441)",
				"DELETE FROM cms_33_utente WHERE userid = 940 OR username LIKE 'web.%'");
	}

	@Test
	public void theSiteShowsTheHomeAChannelItsPageAndContentsAndAContentByItsLink() throws Exception {
		WebServer.Client client = server.new Client();
		// With no channel_id the seed's home is shown, whose Titolo alias holds the welcome text.
		assertTrue(client.get("/web").contains("<div class=\"alias\" id=\"alias_Titolo\">Benvenuti</div>"));
		String channel = client.get("/web?channel_id=9440");
		// The menu nests Notizie under Home, and the next check finds Home as the first breadcrumb
		// step.
		assertTrue(channel, channel.contains("<a href=\"web?channel_id=1\">Home</a><ul><li><a href=\"web?channel_id=9440\">Notizie</a>"));
		assertTrue(channel.contains("<a href=\"web?channel_id=1\">Home</a> &gt;"));
		assertTrue(channel.contains("id=\"alias_Titolo\">Le notizie</div>"));
		// The content link is the slug of the channel description plus its id, an underscore, then
		// the slug of the content title plus its id, with ".htm": "Notizie del giorno" 9440 and
		// "Nuovo bando" 9440 give notizie-del-giorno-9440_nuovo-bando-9440.htm.
		assertTrue(channel.contains("<a href=\"notizie-del-giorno-9440_nuovo-bando-9440.htm\">Nuovo bando</a> Il bando"));
		assertFalse(channel.contains("Avviso in bozza"));
		String content = client.get("/notizie-del-giorno-9440_nuovo-bando-9440.htm");
		assertTrue(content, content.contains("<h2>Nuovo bando</h2>") && content.contains("<dt>Testo</dt><dd>Scade a maggio</dd>"));
	}

	@Test
	public void anUnknownChannelFallsBackTo0AndAnUnseenOrHttpsChannelIsRefused() throws Exception {
		WebServer.Client client = server.new Client();
		// An id with no channel still renders a page, with channel_id 0 in its form field.
		assertTrue(client.get("/web?channel_id=99999").contains("name=\"channel_id\" value=\"0\""));
		// 9442 is visible only to ADMIN and this session is anonymous. 9443 has the https flag and
		// the request is plain http. Both get 403.
		client.get("/web?channel_id=9442");
		assertEquals(403, client.status);
		client.get("/web?channel_id=9443");
		assertEquals(403, client.status);
	}

	@Test
	public void previewShowsWhatIsOnlineInPreviewOnlyAndAChannelWithoutAPage() throws Exception {
		WebServer.Client client = server.new Client();
		String production = client.get("/web?channel_id=9440");
		// 9441 is online in preview only, so the production menu leaves it out.
		assertFalse(production.contains("Bozze"));
		String preview = client.get("/web?channel_id=9440&preview=true");
		assertTrue(preview.contains("<a href=\"web?channel_id=9441&preview=true\">Bozze</a>"));
		assertTrue(preview.contains(">Avviso in bozza</a>"));
		// In preview a channel with no page (n09_pag_oid 0) still renders with its name in the
		// title and status 200.
		assertTrue(client.get("/web?channel_id=9441&preview=true").contains("<title>jwebber - Bozze</title>"));
		assertEquals(200, client.status);
		// Outside preview the title falls back to the bare site name.
		assertTrue(client.get("/web?channel_id=9441").contains("<title>jwebber</title>"));
	}

	@Test
	public void changeLanguageMovesToThatLanguagesHome() throws Exception {
		WebServer.Client client = server.new Client();
		// The same client is used next, so a plain /web afterwards opening the w2 home shows the
		// language choice stays with the session.
		assertTrue(client.get("/web?action=changeLanguage&changeLanguage=w2").contains("<title>jwebber - Home due</title>"));
		assertTrue(client.get("/web").contains("<title>jwebber - Home due</title>"));
	}

	@Test
	public void aUserLogsInWithPasswordOrTokenAndAWrongOneIsShown() throws Exception {
		WebServer.Client client = server.new Client();
		// Password login as web.rossi, whose ADMIN profile then lets the same session open channel
		// 9442.
		assertTrue(client.post("/web", "Login_USERNAME", "web.rossi", "Login_PASSWORD", "web.rossi1234").contains("<p id=\"user\">Logged in as web.rossi Test.</p>"));
		client.get("/web?channel_id=9442");
		assertEquals(200, client.status);

		Properties keys = new Properties();
		keys.load(new FileInputStream("target/classes/conf/keystore.properties"));
		// The token is the MD5 of the username, ".desktopmate.", today's yyyyMMdd date and the
		// chiaveCifraturaPassword key, in hex. %032x pads to 32 digits, so a digest whose first
		// byte is 0x0a gives "0a…" rather than "a…".
		String unkeyed = "web.rossi.desktopmate." + new SimpleDateFormat("yyyyMMdd").format(new Date());
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String token = String.format("%032x", new BigInteger(1, md5.digest((unkeyed + keys.getProperty("chiaveCifraturaPassword")).getBytes("UTF-8"))));
		assertTrue(server.new Client().get("/web?Login_TOKEN=" + token).contains("Logged in as web.rossi Test."));
		// The same digest computed without the key must be refused.
		String withoutKey = String.format("%032x", new BigInteger(1, md5.digest(unkeyed.getBytes("UTF-8"))));
		assertTrue(server.new Client().get("/web?Login_TOKEN=" + withoutKey).contains("id=\"LOGIN_KO_DATI_ERRATI\""));

		assertTrue(server.new Client().post("/web", "Login_USERNAME", "web.rossi", "Login_PASSWORD", "wrong").contains("id=\"LOGIN_KO_DATI_ERRATI\""));
		assertTrue(server.new Client().get("/web?Login_TOKEN=wrong").contains("id=\"LOGIN_KO_DATI_ERRATI\""));
	}

	@Test
	public void theSignInEntryRedirectsLogsInCreatesAndLogsOut() throws Exception {
		WebServer.Client client = server.new Client();
		// A fresh session at /sso is redirected to the configured login URL, with the /sso URL
		// encoded as redirect_uri.
		client.get("/sso");
		assertEquals(302, client.status);
		assertEquals("http://sso.localhost/login?redirect_uri=" + URLEncoder.encode(server.url("/sso"), "UTF-8"), client.header("Location"));
		assertTrue(client.get("/sso?access_token=t-known").contains("Welcome, web.rossi Test."));
		// LOGOUT shows the login form and drops the sign-in, so the next /sso redirects again.
		assertTrue(client.get("/sso?sso_status=LOGOUT").contains("name=\"Login_USERNAME\""));
		client.get("/sso");
		assertEquals(302, client.status);

		// t-new names a user absent from the database, who is created with the autocensus profile
		// and the token's email. The query joins column values with commas and ends each row with
		// ";".
		assertTrue(server.new Client().get("/sso?access_token=t-new").contains("Welcome, Anna Bianchi."));
		assertEquals("ADMIN,anna@localhost;", TestDatabase.query("SELECT id_profilo, email FROM cms_33_utente WHERE username = 'web.nuovo'"));
	}

	@Test
	public void theSignInEntryRefusesAnErrorAnUnknownTokenAndAnotherOrganization() throws Exception {
		WebServer.Client client = server.new Client();
		// An ERROR status, a token missing from the properties and the t-other token all get 401,
		// and t-other leaves no account behind.
		client.get("/sso?sso_status=ERROR");
		assertEquals(401, client.status);
		client.get("/sso?access_token=t-unknown");
		assertEquals(401, client.status);
		client.get("/sso?access_token=t-other");
		assertEquals(401, client.status);
		assertEquals("", TestDatabase.query("SELECT * FROM cms_33_utente WHERE username = 'web.altro'"));
	}

	@Test
	public void theSearchFindsTheFilesWithTotalsPagingAndSummariesAndRefusesAnEmptyQuery() throws Exception {
		new File(server.root, "files/news").mkdirs();
		Files.write(new File(server.root, "files/bando.txt").toPath(), "Il bando di Roma: Roma & il bando.".getBytes("UTF-8"));
		Files.write(new File(server.root, "files/news/roma.txt").toPath(), "Da Roma il bando.".getBytes("UTF-8"));
		Files.write(new File(server.root, "files/news/milano.txt").toPath(), "Da Milano.".getBytes("UTF-8"));
		WebServer.Client client = server.new Client();
		String first = client.get("/search?query=roma+bando&hitsPerPage=1");
		// bando.txt and news/roma.txt hold both words and milano.txt holds neither. With
		// hitsPerPage=1 the first page shows one of the two hits and links to start=1.
		assertTrue(first, first.contains("2 files hold &quot;roma bando&quot;, 1 to 1 shown."));
		// The summary bolds every match regardless of case and escapes "&" as "&amp;".
		assertTrue(first.contains("<a href=\"files/bando.txt\">bando.txt</a><p>Il <b>bando</b> di <b>Roma</b>: <b>Roma</b> &amp; il <b>bando</b>.</p>"));
		assertTrue(first.contains("<a href=\"search?query=roma+bando&hitsPerPage=1&start=1\">Next</a>"));
		String second = client.get("/search?query=roma+bando&hitsPerPage=1&start=1");
		// Two hits at one per page leave the second page with a Previous link and no Next.
		assertTrue(second.contains("<a href=\"files/news/roma.txt\">") && second.contains(">Previous</a>") && !second.contains(">Next</a>"));

		Files.write(new File(server.root, "files/news/roma2.txt").toPath(), "Roma.".getBytes("UTF-8"));
		Files.write(new File(server.root, "files/news/roma3.txt").toPath(), "Roma.".getBytes("UTF-8"));
		// Four files now hold "roma" but only three are shown. The link carries hitsPerSite=0,
		// which the next request shows lifts that cap to all four.
		String held = client.get("/search?query=roma");
		assertTrue(held, held.contains("4 files hold &quot;roma&quot;, 1 to 3 shown.") && held.contains("<a href=\"search?query=roma&hitsPerPage=10&hitsPerSite=0&start=0\">"));
		assertTrue(client.get("/search?query=roma&hitsPerSite=0").contains("1 to 4 shown."));
		assertTrue(client.get("/search?query=roma&hitsPerPage=1&hitsPerSite=0").contains("<a href=\"search?query=roma&hitsPerPage=1&hitsPerSite=0&start=1\">Next</a>"));

		// "+" decodes to a space, so the query is blank and only the error is rendered, without
		// totals.
		String empty = client.get("/search?query=+");
		assertTrue(empty.contains("id=\"TEXT_SEARCH_ERROR\"") && !empty.contains("totHits"));
	}
}
