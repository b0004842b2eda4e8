/*
 * Exercises the channel, page and upload services of the admin area through a running web server.
 * It logs in as an ADMIN user, an ANON guest and an editor whose profile RED9 has only the
 * admin-area policy. Setup records the highest channel and page ids before any test runs, and
 * teardown deletes every channel, page and link row above them, whatever the tests named them.
 * Most tests check the HTML answer and then the stored rows through TestDatabase.query, whose text
 * separates columns with commas and ends each row with a semicolon.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.TestDatabase;
import it.velreria.WebServer;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The admin services of channels, pages and file upload, as web.xml joins them. */
public class AdminChannelsPagesUploadTest {

	static WebServer server;
	/**
	 * Highest ids present before the tests; anything above them counts as created here.
	 */
	static String maxChannel, maxPage;
	/**
	 * Expected warnings are built from this Italian bundle's keys rather than written out.
	 */
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle("jwebber_dictionary", new Locale("it", "IT"));

	@BeforeClass
	public static void start() throws Exception {
		// The single value comes back ending with a semicolon, which is stripped to leave the bare
		// number for later SQL.
		maxChannel = TestDatabase.query("SELECT MAX(n09_cha_oid) FROM cms_09_canali").replace(";", "");
		maxPage = TestDatabase.query("SELECT MAX(n07_pag_oid) FROM cms_07_pagine").replace(";", "");
		// RED9 gets the admin-area policy but no channel rights; the tests give it rights on
		// single channels.
		TestDatabase.execute("INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES ('RED9', 'Redattori')",
				"INSERT INTO cms_32_prof_policy (id_profilo, id_policy) VALUES ('RED9', 'ADMIN_AREA_ACCESS')");
		TestDatabase.user(910, "admin9", "ADMIN");
		TestDatabase.user(911, "ospite9", "ANON");
		TestDatabase.user(912, "redattore9", "RED9");
		server = new WebServer("timertask.enable=false").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Link rows go before the channels and pages they point to. The last statement puts back
		// both flags of channel type it, since one test sets n20_cha_type_created to 0.
		TestDatabase.execute("DELETE FROM cms_01_profilo_canali WHERE n01_cha_oid > " + maxChannel + " OR id_profilo = 'RED9'",
				"DELETE FROM cms_09_canali WHERE n09_cha_oid > " + maxChannel,
				"DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid > " + maxPage,
				"DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid > " + maxPage,
				"DELETE FROM cms_02_profilo_pagine WHERE n02_pag_oid > " + maxPage,
				"DELETE FROM cms_07_pagine WHERE n07_pag_oid > " + maxPage,
				"DELETE FROM cms_32_prof_policy WHERE id_profilo = 'RED9'", "DELETE FROM cms_30_profilo WHERE id_profilo = 'RED9'",
				"DELETE FROM cms_33_utente WHERE userid BETWEEN 910 AND 919",
				"UPDATE cms_20_tipo_canale SET n20_cha_type_default = 1, n20_cha_type_created = 1 WHERE v20_cha_type = 'it'");
	}

	/**
	 * A new client logged in as the given user; each call gives a separate client.
	 */
	static WebServer.Client login(String username) throws Exception {
		WebServer.Client client = server.new Client();
		client.login(username);
		return client;
	}

	/**
	 * The whole warning paragraph holding the bundle's text for key, so a page must match both the
	 * message and its markup.
	 */
	static String warning(String key) {
		return "<p class=\"warning\" id=\"WARNING_MESSAGE\">" + BUNDLE.getString(key) + "</p>";
	}

	/** A new channel's form under the parent, with the extra fields. */
	static String newChannel(WebServer.Client client, String parent, String name, String... extra) throws Exception {
		// Base form: a channel of type it at the top position, order 1, with its description equal
		// to its name and no bookmark.
		String[] form = { "action", "new", "chkForm", "1", "parent_id", parent, "name", name, "descr", name, "bookmark", "", "order", "1",
				"cha_type", "it", "cha_pos", "top" };
		// Extra pairs go after the base form. With 18 base strings and 2 extras, the array grows
		// to 20 and the extras land at 18 and 19.
		form = Arrays.copyOf(form, form.length + extra.length);
		System.arraycopy(extra, 0, form, form.length - extra.length, extra.length);
		return client.post("/admin/channels", form);
	}

	static String channel(String name) throws Exception {
		// Only channels above maxChannel are searched, so an older channel with the same name is
		// not returned; no match gives the empty string.
		return TestDatabase.query("SELECT n09_cha_oid FROM cms_09_canali WHERE v09_cha_nome = '" + name + "' AND n09_cha_oid > " + maxChannel).replace(";", "");
	}

	@Test
	public void channelsAreCreatedListedEditedAndSwitchedFromTheHome() throws Exception {
		WebServer.Client client = login("admin9");
		String home = client.get("/admin");
		for (String service : new String[] { "channels", "pages", "upload" }) assertTrue(home.contains("href=\"/admin/" + service + "\""));

		// An empty name draws the missing-name warning.
		assertTrue(newChannel(client, "0", "").contains(warning("msgMFChannelName")));
		// chk_view_ and chk_edit_ followed by a profile set that profile's view and edit right;
		// the answer is the new channel's page with those boxes checked.
		String page = newChannel(client, "0", "T9 Sezione", "online_preview", "on", "chk_view_ANON", "on", "chk_edit_RED9", "on");
		String id = channel("T9 Sezione");
		assertTrue(page, page.contains("<h1>Channel " + id + "</h1>") && page.contains("name=\"chk_view_ANON\" checked"));
		newChannel(client, id, "T9 Figlio");
		String child = channel("T9 Figlio");
		// The root-level channel has parent 0 and level 0, and its child has that channel as
		// parent and level 1.
		assertEquals("0,0;" + id + ",1;", TestDatabase.query("SELECT n09_cha_parent_oid, n09_cha_level FROM cms_09_canali WHERE n09_cha_oid IN (" + id + ", " + child + ") ORDER BY n09_cha_oid"));
		client.post("/admin/channels", "action", "edit", "chkForm", "1", "id", child, "parent_id", id, "cha_level", "1", "name", "T9 Figlio nuovo",
				"descr", "T9 Figlio", "bookmark", "", "order", "1", "cha_type", "it", "cha_pos", "top", "page_id", "0", "link", "0", "cha_link", "", "redir_book", "");
		// One rights row per profile. Only the boxes sent were set, so ANON may view, RED9 may
		// edit and ADMIN has neither.
		assertEquals("ADMIN,0,0;ANON,1,0;RED9,0,1;", TestDatabase.query("SELECT id_profilo, n01_cha_visible, n01_cha_editable FROM cms_01_profilo_canali WHERE n01_cha_oid = " + id + " ORDER BY id_profilo"));
		assertTrue(client.get("/admin/channels").contains(">T9 Sezione</a>"));
		page = client.get("/admin/channels?parent_id=" + id);
		// Listing under a parent shows its children but not the parent itself as a row.
		assertTrue(page.contains(">T9 Figlio nuovo</a>") && !page.contains(">T9 Sezione</a></td>"));

		// With link set to 1, the stored link gets ?channel_id= and the channel's id appended.
		// Only ADMIN keeps rights, because the boxes for ANON and RED9 are not sent.
		page = client.post("/admin/channels", "action", "edit", "chkForm", "1", "id", id, "parent_id", "0", "cha_level", "0", "name", "T9 Sezione",
				"descr", "Nuovo titolo", "bookmark", "T9SEZ", "order", "2", "cha_type", "it", "cha_pos", "sx", "page_id", "0", "link", "1",
				"cha_link", "http://example.org/t9", "redir_book", "", "chk_view_ADMIN", "on", "chk_edit_ADMIN", "on");
		assertTrue(page, page.contains(">T9 Sezione</a>"));
		assertEquals("Nuovo titolo,T9SEZ,sx,http://example.org/t9?channel_id=" + id + ",1;",
				TestDatabase.query("SELECT v09_cha_descr, v09_cha_book, v09_cha_position, v09_cha_link, n09_cha_islink FROM cms_09_canali WHERE n09_cha_oid = " + id));
		assertEquals("ADMIN,1,1;ANON,0,0;RED9,0,0;", TestDatabase.query("SELECT id_profilo, n01_cha_visible, n01_cha_editable FROM cms_01_profilo_canali WHERE n01_cha_oid = " + id + " ORDER BY id_profilo"));

		// Flags are switched by GET, and ishome=1 sets n09_cha_isroot.
		client.get("/admin/channels?action=updateflags&online_preview=1&online_produz=1&id=" + id);
		client.get("/admin/channels?action=updateflags&ishome=1&id=" + id);
		assertEquals("1,1,1;", TestDatabase.query("SELECT n09_cha_online_preview, n09_cha_online_produz, n09_cha_isroot FROM cms_09_canali WHERE n09_cha_oid = " + id));
	}

	@Test
	public void copyAndMoveStayOutOfTheirOwnSubtreeAndAChannelWithChildrenStays() throws Exception {
		WebServer.Client client = login("admin9");
		newChannel(client, "0", "T9 Origine");
		String source = channel("T9 Origine");
		newChannel(client, source, "T9 Ramo");
		String branch = channel("T9 Ramo");
		newChannel(client, "0", "T9 Meta");
		String target = channel("T9 Meta");

		// A GET with action=copy or move picks the channel, and the following saveCopyMove post
		// carries only the target parent.
		client.get("/admin/channels?action=copy&id=" + source);
		// Copying a channel under its own child is refused.
		assertTrue(client.post("/admin/channels", "action", "saveCopyMove", "parent_id", branch).contains(warning("msgChannelCopyUnderItself")));
		assertTrue(client.post("/admin/channels", "action", "saveCopyMove", "parent_id", target).contains(">" + BUNDLE.getString("lblPrefixCopy") + " T9 Origine</a>"));
		String copy = TestDatabase.query("SELECT n09_cha_oid FROM cms_09_canali WHERE n09_cha_parent_oid = " + target).replace(";", "");
		// The copy sits at level 1 under the target, which is at level 0, so the copied child
		// lands at level 2.
		assertEquals("T9 Ramo,2;", TestDatabase.query("SELECT v09_cha_nome, n09_cha_level FROM cms_09_canali WHERE n09_cha_parent_oid = " + copy));

		// A channel that still has a child cannot be deleted; once the child is moved away, the
		// same GET offers the confirmation page.
		assertTrue(client.get("/admin/channels?action=delete&id=" + source).contains(warning("msgWRNChannelNotRemove")));
		client.get("/admin/channels?action=move&id=" + source);
		assertTrue(client.post("/admin/channels", "action", "saveCopyMove", "parent_id", branch).contains(warning("msgChannelMoveUnderItself")));
		client.get("/admin/channels?action=move&id=" + branch);
		client.post("/admin/channels", "action", "saveCopyMove", "parent_id", target);
		assertEquals(target + ",1;", TestDatabase.query("SELECT n09_cha_parent_oid, n09_cha_level FROM cms_09_canali WHERE n09_cha_oid = " + branch));
		assertTrue(client.get("/admin/channels?action=delete&id=" + source).contains("<h1>Delete the channel T9 Origine?</h1>"));
		client.post("/admin/channels", "action", "delete", "chkForm", "1", "id", source, "parent_id", "0");
		assertEquals("", TestDatabase.query("SELECT * FROM cms_09_canali WHERE n09_cha_oid = " + source));

		// moved under the root, the channel marks its type as one with a root channel
		TestDatabase.execute("UPDATE cms_20_tipo_canale SET n20_cha_type_created = 0 WHERE v20_cha_type = 'it'");
		client.get("/admin/channels?action=move&id=" + branch);
		client.post("/admin/channels", "action", "saveCopyMove", "parent_id", "0", "cha_type", "it");
		// Two query results joined: parent 0 and level 0 for the moved channel, then the type's
		// created flag back at 1.
		assertEquals("0,0;1;", TestDatabase.query("SELECT n09_cha_parent_oid, n09_cha_level FROM cms_09_canali WHERE n09_cha_oid = " + branch)
				+ TestDatabase.query("SELECT n20_cha_type_created FROM cms_20_tipo_canale WHERE v20_cha_type = 'it'"));
	}

	@Test
	public void aPageIsEditedOnACopyThatIsAcceptedOrDiscarded() throws Exception {
		WebServer.Client client = login("admin9");
		newChannel(client, "0", "T9 Pagine");
		String cha = channel("T9 Pagine");
		// The create form for a channel carries that channel's id as channel_id.
		assertTrue(client.get("/admin/pages?action=createintochannel&channel_id=" + cha).contains("name=\"channel_id\" value=\"" + cha + "\""));
		String[] form = { "chkForm", "1", "id_preview", "0", "name", "T9 Pagina", "descr", "Prima", "tmpl_ref", "1", "item_0", "Titolo", "item_1", "Testo" };
		// the pool's busy connections, read again while the pool takes back those of the request
		String busy = "(?s).* busy=\"(\\d+)\".*";
		// before holds the current busy count. after starts one higher only so that the loop below
		// runs at least once.
		int before = Integer.parseInt(server.new Client().get("/monitor?xml").replaceAll(busy, "$1")), after = before + 1;
		String page = client.post("/admin/pages", concat(form, "action", "createintochannel", "channel_id", cha));
		// Re-reads the count up to 50 times, 100 ms apart, about 5 seconds in all, until it is
		// back to before or lower.
		for (int i = 0; i < 50 && after > before; i++, Thread.sleep(100)) after = Integer.parseInt(server.new Client().get("/monitor?xml").replaceAll(busy, "$1"));
		assertTrue("no connection is kept", after <= before);
		// Creating into a channel links the new page to it through n09_pag_oid.
		String pag = TestDatabase.query("SELECT n09_pag_oid FROM cms_09_canali WHERE n09_cha_oid = " + cha).replace(";", "");
		assertTrue(page, page.contains("<h1>Channel " + cha + "</h1>") && page.contains("name=\"page_id\" value=\"" + pag + "\""));
		// Until it is accepted, the new page has n07_pag_oid_mod -1 and n07_pag_tmp 1.
		assertEquals("T9 Pagina,-1,1;", TestDatabase.query("SELECT v07_pag_nome, n07_pag_oid_mod, n07_pag_tmp FROM cms_07_pagine WHERE n07_pag_oid = " + pag));
		client.get("/admin/pages?action=accept&id=" + pag);

		form = new String[] { "action", "edit", "chkForm", "1", "id", pag, "name", "T9 Pagina", "descr", "Seconda", "tmpl_ref", "1", "item_0", "Nuovo", "item_1", "Testo" };
		assertTrue(client.get("/admin/pages?action=edit&id=" + pag).contains(">Titolo</textarea>"));
		// A preview saves the edits into a separate row whose n07_pag_oid_mod points at the page
		// and whose tmp flag is 1.
		assertTrue(client.post("/admin/pages", concat(form, "chkEvent", "preview")).contains("<p id=\"preview\">"));
		assertEquals("Seconda,1;", TestDatabase.query("SELECT v07_pag_descr, n07_pag_tmp FROM cms_07_pagine WHERE n07_pag_oid_mod = " + pag));
		assertTrue(client.post("/admin/pages", form).contains("<p class=\"done\" id=\"UPDATE\">"));
		// After the save, the page's own n07_pag_oid_mod holds the id of the row carrying the
		// edits.
		String copy = TestDatabase.query("SELECT n07_pag_oid_mod FROM cms_07_pagine WHERE n07_pag_oid = " + pag).replace(";", "");
		// The page still reads Prima. The copy holds Seconda and, in its value row with
		// n08_als_oid 1, the new item_0 text.
		assertEquals("Prima;Seconda,Nuovo;", TestDatabase.query("SELECT v07_pag_descr FROM cms_07_pagine WHERE n07_pag_oid = " + pag)
				+ TestDatabase.query("SELECT v07_pag_descr, v08_val_valore FROM cms_07_pagine, cms_08_pagine_valori WHERE n07_pag_oid = n08_pag_oid AND n08_als_oid = 1 AND n07_pag_oid = " + copy));
		// Accepting moves the copy's description and values onto the page, sets both markers to 0
		// and deletes the copy.
		client.get("/admin/pages?action=accept&id=" + pag);
		assertEquals("Seconda,0,0,Nuovo;", TestDatabase.query("SELECT v07_pag_descr, n07_pag_oid_mod, n07_pag_tmp, v08_val_valore FROM cms_07_pagine, cms_08_pagine_valori "
				+ "WHERE n07_pag_oid = n08_pag_oid AND n08_als_oid = 1 AND n07_pag_oid = " + pag));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_07_pagine WHERE n07_pag_oid = " + copy));

		// Another edit makes a new copy; discard deletes it and leaves the page as it was last
		// accepted.
		client.post("/admin/pages", concat(form, "descr", "Terza"));
		copy = TestDatabase.query("SELECT n07_pag_oid_mod FROM cms_07_pagine WHERE n07_pag_oid = " + pag).replace(";", "");
		client.get("/admin/pages?action=discard&id=" + pag);
		assertEquals("Seconda,0;", TestDatabase.query("SELECT v07_pag_descr, n07_pag_oid_mod FROM cms_07_pagine WHERE n07_pag_oid = " + pag));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_07_pagine WHERE n07_pag_oid = " + copy));

		form = new String[] { "action", "new", "chkForm", "1", "id_preview", "0", "name", "T9 Sola", "descr", "", "tmpl_ref", "0" };
		// tmpl_ref 0 draws the missing-template warning.
		assertTrue(client.post("/admin/pages", form).contains(warning("msgMFTemplate")));
		page = client.post("/admin/pages", concat(form, "tmpl_ref", "1"));
		assertTrue(page, page.contains("<p class=\"done\" id=\"INSERT\">"));
		String alone = TestDatabase.query("SELECT n07_pag_oid FROM cms_07_pagine WHERE v07_pag_nome = 'T9 Sola'").replace(";", "");
		assertTrue(client.get("/admin/pages?action=delete&id=" + pag).contains("<h1>Delete the page T9 Pagina?</h1>"));
		// Deleting pag, still the page of channel cha, is refused; the page made outside any
		// channel is deleted.
		assertTrue(client.post("/admin/pages", "action", "delete", "chkForm", "1", "id", pag).contains(warning("msgDeletePageError")));
		assertTrue(client.post("/admin/pages", "action", "delete", "chkForm", "1", "id", alone).contains("<p class=\"done\" id=\"DELETE\">"));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_07_pagine WHERE n07_pag_oid = " + alone));
	}

	/** The form followed by the pairs, which replace the form's values of the same name. */
	static String[] concat(String[] form, String... pairs) {
		// Works on a copy, so the caller's array keeps its values.
		String[] all = Arrays.copyOf(form, form.length);
		for (int i = 0; i < pairs.length; i += 2) {
			// A match at an even index is a field name and gets its value replaced. A match at an
			// odd index is a value, so the pair is appended instead. Since indexOf returns only
			// the first match, a name that first appears as an earlier value is appended as well.
			// For example, descr, Terza replaces Seconda in the edit form, while chkEvent, preview
			// is absent and grows the array by 2.
			int at = Arrays.asList(all).indexOf(pairs[i]);
			if (at >= 0 && at % 2 == 0) all[at + 1] = pairs[i + 1];
			else {
				all = Arrays.copyOf(all, all.length + 2);
				all[all.length - 2] = pairs[i];
				all[all.length - 1] = pairs[i + 1];
			}
		}
		return all;
	}

	@Test
	public void imagesAndAttachmentsAreUploadedIntoTheirRootsAndDownloaded() throws Exception {
		WebServer.Client admin = login("admin9");
		// As these calls use it: the root, a stored name (empty keeps the uploaded file's name),
		// then file name and content pairs; the answer links each stored file for download.
		String page = admin.upload("IMAGES", "", "logo9.png", "PNG9");
		assertTrue(page, page.contains("href=\"/download?path=/files/images/logo9.png\""));
		page = admin.upload("ATTACH", "listino9.txt", "prezzi.txt", "prezzi 9");
		assertTrue(page, page.contains("href=\"/download?path=/files/attach/listino9.txt\""));
		// A client that is not logged in downloads both files.
		WebServer.Client client = server.new Client();
		assertEquals("PNG9", client.get("/download?path=/files/images/logo9.png"));
		assertEquals("prezzi 9", client.get("/download?path=/files/attach/listino9.txt"));

		// Two name and content pairs upload two files in one request.
		admin.upload("ATTACH", "", "uno9.txt", "uno", "due9.txt", "due");
		assertEquals("uno", client.get("/download?path=/files/attach/uno9.txt"));
		assertEquals("due", client.get("/download?path=/files/attach/due9.txt"));
		// a JSP, which the container would run, is taken only as a template, from who manages the templates
		assertTrue(admin.upload("IMAGES", "", "foto9.jsp", "<p>9</p>").contains("The file was not uploaded."));
		assertTrue(login("redattore9").upload("TMPLT", "", "modello9.jsp", "<p>9</p>").contains("The file was not uploaded."));
		// Neither refused JSP is on disk, under images or under RED9's templates folder.
		assertFalse(new File(server.root, "files/images/foto9.jsp").exists() || new File(server.root, "files/templates/RED9/modello9.jsp").exists());
	}

	@Test
	public void aUserWithoutTheAdminAreaPolicyIsTurnedBack() throws Exception {
		// ANON lacks the admin-area policy, so every service answers with this refusal paragraph.
		WebServer.Client client = login("ospite9");
		String refused = "<p class=\"error\" id=\"USER_CAN_PROCEDE\">";
		assertTrue(client.get("/admin/channels").contains(refused));
		assertTrue(newChannel(client, "0", "T9 Intruso").contains(refused));
		assertEquals("", channel("T9 Intruso"));
		assertTrue(client.get("/admin/pages?action=delete&id=1").contains(refused));
		// Page 1 is still there after the refused delete.
		assertEquals("1;", TestDatabase.query("SELECT n07_pag_oid FROM cms_07_pagine WHERE n07_pag_oid = 1"));
		// Both the guest and a client that is not logged in get the login form instead of an
		// upload.
		for (WebServer.Client visitor : new WebServer.Client[] { client, server.new Client() })
			assertTrue(visitor.upload("IMAGES", "", "ospite9.png", "X").contains("name=\"Login_USERNAME\""));
		assertFalse(new File(server.root, "files/images/ANON/ospite9.png").exists());
	}

	@Test
	public void anEditorOfOneChannelChangesItButNotItsPlaceOrTheRights() throws Exception {
		WebServer.Client admin = login("admin9");
		// Only T9 Redazione gives RED9 the edit right; T9 Altro gives RED9 nothing.
		newChannel(admin, "0", "T9 Redazione", "chk_edit_RED9", "on", "chk_view_ANON", "on");
		String id = channel("T9 Redazione");
		newChannel(admin, "0", "T9 Altro");
		String other = channel("T9 Altro");

		WebServer.Client client = login("redattore9");
		assertTrue(client.get("/admin/channels").contains(">T9 Redazione</a>"));
		// The editor may not create channels at the root.
		assertTrue(newChannel(client, "0", "T9 Nuovo").contains(warning("msgAuthorizationErrorOperation")));
		// The post tries to move the channel under T9 Altro, make it a link and attach page 99.
		// Only the description is stored, and the parent, page and rights stay as they were.
		client.post("/admin/channels", "action", "edit", "chkForm", "1", "id", id, "parent_id", other, "cha_level", "0", "name", "T9 Redazione",
				"descr", "Dalla redazione", "bookmark", "", "order", "1", "cha_type", "it", "cha_pos", "top", "page_id", "99", "link", "1",
				"cha_link", "http://example.org/red", "redir_book", "");
		assertEquals("Dalla redazione,0,0;ADMIN,0,0;ANON,1,0;RED9,0,1;", TestDatabase.query("SELECT v09_cha_descr, n09_cha_parent_oid, n09_pag_oid FROM cms_09_canali WHERE n09_cha_oid = " + id)
				+ TestDatabase.query("SELECT id_profilo, n01_cha_visible, n01_cha_editable FROM cms_01_profilo_canali WHERE n01_cha_oid = " + id + " ORDER BY id_profilo"));
		client.get("/admin/channels?action=updateflags&online_produz=1&id=" + id);
		assertTrue(client.get("/admin/channels?action=updateflags&online_produz=1&id=" + other).contains(warning("msgAuthorizationErrorOperation")));
		// T9 Redazione was created first, so it has the lower id and comes first: online for it,
		// still offline for T9 Altro.
		assertEquals("1;0;", TestDatabase.query("SELECT n09_cha_online_produz FROM cms_09_canali WHERE n09_cha_oid IN (" + id + ", " + other + ") ORDER BY n09_cha_oid"));
		// The edit right allows neither deleting nor copying the channel, nor editing a page.
		for (String action : new String[] { "delete", "copy" })
			assertTrue(client.get("/admin/channels?action=" + action + "&id=" + id).contains(warning("msgAuthorizationErrorOperation")));
		assertTrue(client.get("/admin/pages?action=edit&id=1").contains(warning("msgAuthorizationErrorOperation")));
	}
}
