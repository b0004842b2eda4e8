/*
 * Exercises the admin services of channel types, content types, extension types, templates and
 * contents, both through the embedded web server and by calling the managers and controllers
 * directly. Setup adds a viewer profile and an editor profile with their policies, seeds one user
 * for each plus an admin, and logs the shared client in as that admin. Tests post forms, read the
 * stored columns back as comma-joined values, and check the pages that follow. All created rows
 * carry T11 or t11 names or ids in the 930 range, which is what the class cleanup deletes by.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.WebServer;
import it.velreria.jwebber.bo.Utente;
import it.velreria.jwebber.common.classes.Extension;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.jwebber.common.modules.ExtType_mgr;
import it.velreria.jwebber.common.modules.Extension_mgr;
import it.velreria.jwebber.common.modules.Page_mgr;
import it.velreria.jwebber.common.modules.Template_mgr;
import it.velreria.jwebber.frameworkImpl.bo.Profilo;
import it.velreria.jwebber.frameworkImpl.session.CMSImplSession;
import it.velreria.jwebber.inputValidator.CMSPagesIV;
import it.velreria.jwebber.requestController.CMSCTypesRC;
import it.velreria.jwebber.requestController.CMSContentsRC;
import it.velreria.jwebber.requestController.CMSTemplatesRC;
import it.velreria.jwebber.requestController.CMSUsersRC;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.session.Session;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin services of channel types, content types, extension types, templates and contents.
 */
public class AdminTypesContentsTest {

	static WebServer server;
	static WebServer.Client admin;

	@BeforeClass
	public static void start() throws Exception {
		// T11_VIEW only enters the admin area, while T11_ED may also edit contents.
		TestDatabase.execute("INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES ('T11_VIEW', 'Viewers'), ('T11_ED', 'Editors')",
				"INSERT INTO cms_32_prof_policy (id_profilo, id_policy) VALUES ('T11_VIEW', 'ADMIN_AREA_ACCESS'), ('T11_ED', 'ADMIN_AREA_ACCESS'), ('T11_ED', 'ADMIN_CONTENTS_EDITING')");
		TestDatabase.user(930, "t11admin", "ADMIN");
		TestDatabase.user(931, "t11view", "T11_VIEW");
		TestDatabase.user(932, "t11ed", "T11_ED");
		server = new WebServer("timertask.enable=false").start();
		admin = server.new Client();
		admin.login("t11admin");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The ids of every content whose type has a T11 name; it is reused in the deletes that
		// follow.
		String contents = "SELECT n11_cnt_oid FROM cms_11_contenuti WHERE n11_tic_oid IN (SELECT n10_tic_oid FROM cms_10_tipi_contenuto WHERE v10_tic_nome LIKE 'T11%')";
		// Metadata and profile links are deleted before contents. The content delete wraps the
		// subquery in the derived table c so that the statement can read the table it deletes
		// from. The channel type it is made default again, because the channel type test made
		// t11en the default.
		TestDatabase.execute("DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid IN (" + contents + ")", "DELETE FROM cms_14_profilo_contenuti WHERE n14_cnt_oid IN (" + contents + ")",
				"DELETE FROM cms_11_contenuti WHERE n11_cnt_oid IN (SELECT * FROM (" + contents + ") AS c)",
				"DELETE FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_oid IN (SELECT n10_tic_oid FROM cms_10_tipi_contenuto WHERE v10_tic_nome LIKE 'T11%')",
				"DELETE FROM cms_10_tipi_contenuto WHERE v10_tic_nome LIKE 'T11%'", "DELETE FROM cms_35_tipo_ext WHERE nome LIKE 'T11%'",
				"DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid IN (SELECT n07_pag_oid FROM cms_07_pagine WHERE v07_pag_nome LIKE 'T11%')",
				"DELETE FROM cms_07_pagine WHERE v07_pag_nome LIKE 'T11%'",
				"DELETE FROM cms_05_template_alias WHERE n05_tpl_oid IN (SELECT n04_tpl_oid FROM cms_04_template WHERE v04_tpl_nome LIKE 'T11%')",
				"DELETE FROM cms_04_template WHERE v04_tpl_nome LIKE 'T11%'", "DELETE FROM cms_20_tipo_canale WHERE v20_cha_type LIKE 't11%'",
				"UPDATE cms_20_tipo_canale SET n20_cha_type_default = 1 WHERE v20_cha_type = 'it'", "DELETE FROM cms_33_utente WHERE userid BETWEEN 930 AND 939",
				"DELETE FROM cms_32_prof_policy WHERE id_profilo LIKE 'T11%'", "DELETE FROM cms_30_profilo WHERE id_profilo LIKE 'T11%'");
	}

	/**
	 * Columns come back joined by "," and rows by ";". Only the last ";" is removed, so a query of
	 * several rows stays split by ";", as the template test splits it.
	 */
	private static String value(String sql) throws Exception {
		return TestDatabase.query(sql).replaceAll(";$", "");
	}

	/** The ids in the first column of the list, in its order. */
	private static String ids(String page) {
		StringBuilder ids = new StringBuilder();
		Matcher m = Pattern.compile("<tr><td>(\\d+)</td>").matcher(page);
		while (m.find()) ids.append(ids.length() > 0 ? "," : "").append(m.group(1));
		return ids.toString();
	}

	/**
	 * The form is the fixed six entries (action, chkForm, name) followed by the caller's
	 * name/value pairs; with one pair, for example, the array holds 8 entries. The type's id is
	 * then looked up by its name.
	 */
	private static String newContentType(String name, String... fields) throws Exception {
		String[] form = new String[fields.length + 6];
		System.arraycopy(new String[] { "action", "new", "chkForm", "1", "name", name }, 0, form, 0, 6);
		System.arraycopy(fields, 0, form, 6, fields.length);
		admin.post("/admin/ctypes", form);
		return value("SELECT n10_tic_oid FROM cms_10_tipi_contenuto WHERE v10_tic_nome = '" + name + "'");
	}

	@Test
	public void channelTypesAreCreatedEditedMadeDefaultAndDeleted() throws Exception {
		assertTrue(admin.get("/admin/chantypes").contains("<td>it</td>"));
		assertTrue(admin.post("/admin/chantypes", "action", "new", "chkForm", "1", "cha_type", "t11en", "descr", "English").contains("<td>t11en</td><td>English</td>"));
		assertTrue(admin.get("/admin/chantypes?action=edit&cha_type=t11en").contains("value=\"English\""));
		// Setting default on t11en takes the flag away from it, as the next query shows (0 for it,
		// 1 for t11en).
		admin.post("/admin/chantypes", "action", "edit", "chkForm", "1", "cha_type", "t11en", "descr", "Inglese", "default", "on");
		assertEquals("it,Italiano,0;t11en,Inglese,1;", TestDatabase.query("SELECT v20_cha_type, v20_cha_type_descr, n20_cha_type_default FROM cms_20_tipo_canale WHERE v20_cha_type IN ('it', 't11en') ORDER BY 1"));
		// A GET of delete only asks for confirmation, and the POST that follows deletes the type.
		assertTrue(admin.get("/admin/chantypes?action=delete&cha_type=t11en").contains("Delete the channel type t11en?"));
		assertFalse(admin.post("/admin/chantypes", "action", "delete", "chkForm", "1", "cha_type", "t11en").contains("t11en"));
	}

	@Test
	public void contentTypesKeepTheirFieldsAndProfilesAndAreDeleted() throws Exception {
		// the labels of a kind fill its slots from the first
		String id = newContentType("T11 Notizie", "lbl_testo1", "Titolo", "lbl_testo3", "Corpo", "lbl_intero2", "Anno", "lbl_data1", "Data", "chk_edit_T11_ED", "on");
		// lbl_testo1 and lbl_testo3 land in testo1 and testo2, leaving testo3 null, and
		// lbl_intero2 lands in intero1.
		assertEquals("Titolo,Corpo,null,Anno,Data", value("SELECT v10_tic_testo1, v10_tic_testo2, v10_tic_testo3, v10_tic_intero1, v10_tic_data1 FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + id));
		assertEquals("T11_ED", value("SELECT id_profilo FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_editable = 1 AND n03_tic_oid = " + id));
		String form = admin.get("/admin/ctypes?action=edit&id=" + id);
		// The edit form shows Corpo under lbl_testo2, its stored slot, and keeps T11_ED checked.
		assertTrue(form.contains("name=\"lbl_testo2\" value=\"Corpo\"") && form.contains("name=\"chk_edit_T11_ED\" checked"));
		// The edit sends only testo1, so testo2 is cleared. Checking ADMIN alone makes ADMIN the
		// only editing profile in place of T11_ED.
		admin.post("/admin/ctypes", "action", "edit", "id", id, "chkForm", "1", "name", "T11 News", "lbl_testo1", "Titolo", "workflow", "on", "chk_edit_ADMIN", "on");
		assertEquals("T11 News,1,Titolo,null", value("SELECT v10_tic_nome, n10_tic_workflow, v10_tic_testo1, v10_tic_testo2 FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + id));
		assertEquals("ADMIN", value("SELECT id_profilo FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_editable = 1 AND n03_tic_oid = " + id));
		assertTrue(admin.get("/admin/ctypes?action=delete&id=" + id).contains("Delete the content type T11 News?"));
		admin.post("/admin/ctypes", "action", "delete", "chkForm", "1", "id", id);
		// Deleting the type also removes its profile rows.
		assertEquals("", TestDatabase.query("SELECT * FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_oid = " + id));
		assertFalse(admin.get("/admin/ctypes").contains("T11 News"));
	}

	@Test
	public void extensionTypesAreCreatedEditedAndDeleted() throws Exception {
		// lbl_image2 is the only image label, so it is stored in tb_image1, as the next query
		// checks.
		assertTrue(admin.post("/admin/exttypes", "action", "new", "chkForm", "1", "name", "T11 Galleria", "lbl_image2", "Foto", "lbl_float1", "Peso",
				"lbl_testo1", "Titolo", "lbl_data1", "Scatto").contains("T11 Galleria"));
		String id = value("SELECT id_t_tipo_ext FROM cms_35_tipo_ext WHERE nome = 'T11 Galleria'");
		assertEquals("Foto,Peso", value("SELECT tb_image1, tb_float1 FROM cms_35_tipo_ext WHERE id_t_tipo_ext = " + id));
		// an extension of the type, with an empty date, is saved and read back
		TestApplication.start();
		Extension ext = new Extension(0, "");
		ext.setExtensionType(ExtType_mgr.fn_GetExtensionType(Integer.parseInt(id)));
		// Values of row 0 are indexed by slot: the assertion below reads index 0 as the name, 10
		// as the float, 25 as the image and 35 as the date.
		String[][] values = new String[2][ext.getExtensionType().getAliasListSize()];
		values[0][0] = "Tramonto";
		values[0][10] = "1.5";
		values[0][25] = "tramonto.jpg";
		values[0][35] = "";
		ext.setValueList(values);
		Connection conn = DatabaseManager.getInstance().getConnection();
		try {
			// The new extension's id goes straight into a read-back. The finally block always
			// closes the connection and removes the extensions of the type before the type is
			// deleted later.
			ext = Extension_mgr.fn_GetExtension(Extension_mgr.fn_CreateExtension(conn, ext, null), null);
		} finally {
			DatabaseManager.closeConnection(conn);
			TestDatabase.execute("DELETE FROM cms_34_estensioni WHERE id_t_tipo_ext = " + id);
		}
		// An empty date comes back as an empty string.
		assertEquals("Tramonto,1.5,tramonto.jpg,", ext.getName() + "," + ext.getValue(10) + "," + ext.getValue(25) + "," + ext.getValue(35));
		assertTrue(admin.get("/admin/exttypes?action=edit&id=" + id).contains("name=\"lbl_image1\" value=\"Foto\""));
		// The edit sends no image label, so tb_image1 becomes null.
		admin.post("/admin/exttypes", "action", "edit", "id", id, "chkForm", "1", "name", "T11 Foto", "lbl_testo1", "Didascalia");
		assertEquals("T11 Foto,Didascalia,null", value("SELECT nome, tb_testo1, tb_image1 FROM cms_35_tipo_ext WHERE id_t_tipo_ext = " + id));
		admin.post("/admin/exttypes", "action", "delete", "chkForm", "1", "id", id);
		assertEquals("", TestDatabase.query("SELECT * FROM cms_35_tipo_ext WHERE id_t_tipo_ext = " + id));
	}

	@Test
	public void templatesKeepTheirFilesAndAliasesAndAPageOnThemOffersThem() throws Exception {
		// Three alias rows are sent, and the third has an empty name.
		admin.post("/admin/templates", "action", "new", "chkForm", "1", "name", "T11 News", "path", "/files/templates/news.jsp", "thumb", "/files/thumbs/news.png",
				"num_ctypes", "2", "num_als", "3", "als_name_0", "Titolo", "als_type_0", "1", "als_name_1", "Corpo", "als_type_1", "4", "als_name_2", "", "als_type_2", "1");
		String id = value("SELECT n04_tpl_oid FROM cms_04_template WHERE v04_tpl_nome = 'T11 News'");
		assertEquals("/files/templates/news.jsp,/files/thumbs/news.png,2", value("SELECT v04_tpl_path, v04_tpl_thumb, n04_tpl_num_ctypes FROM cms_04_template WHERE n04_tpl_oid = " + id));
		// als[0] and als[1] hold the ids of the first two aliases in id order.
		String[] als = value("SELECT n05_als_oid FROM cms_05_template_alias WHERE n05_tpl_oid = " + id + " ORDER BY 1").split(";");
		assertTrue(admin.get("/admin/templates?action=edit&id=" + id).contains("name=\"als_name_1\" value=\"Corpo\""));
		// renames the first alias, deletes the second, adds an image
		admin.post("/admin/templates", "action", "edit", "id", id, "chkForm", "1", "name", "T11 News", "path", "/files/templates/news2.jsp", "num_als", "3", "als_id_0", als[0],
				"als_name_0", "Titolone", "als_type_0", "1", "als_id_1", als[1], "als_name_1", "Corpo", "als_type_1", "4", "als_del_1", "on", "als_name_2", "Foto", "als_type_2", "2");
		// The IF turns any id above als[1], which is the alias added by the edit and so has an id
		// not known here, into 1. The second alias is absent, the first keeps its id, and the new
		// image alias follows.
		assertEquals(als[0] + ",Titolone,1;1,Foto,2;", TestDatabase.query("SELECT IF(n05_als_oid > " + als[1] + ", 1, n05_als_oid), v05_als_alias, n05_als_type FROM cms_05_template_alias WHERE n05_tpl_oid = " + id + " ORDER BY n05_als_oid"));

		// a page made on the template offers its aliases, with the page's values
		TestApplication.start();
		// The aliases come in template order, so index 0 is the renamed Titolone.
		Vector<TPAlias> aliases = Template_mgr.fn_GetTemplateAliasByRef(id);
		aliases.get(0).setValue("Benvenuti");
		Page page = new Page(0, "T11 Pagina", "", id, -1);
		page.setAlias(aliases);
		Connection conn = DatabaseManager.getInstance().getConnection();
		int pageId = Page_mgr.fn_CreatePage(conn, page, null);
		// The page is committed here, before Page_mgr reads it back without this connection.
		conn.commit();
		DatabaseManager.closeConnection(conn);
		Vector<TPAlias> offered = Page_mgr.fn_GetPageWithAlias(pageId).getAlias();
		// The Foto alias was given no value and is offered with an empty one.
		assertEquals("Titolone=Benvenuti, Foto=", offered.get(0).getAlias() + "=" + offered.get(0).getValue() + ", " + offered.get(1).getAlias() + "=" + offered.get(1).getValue());

		admin.post("/admin/templates", "action", "delete", "chkForm", "1", "id", id);
		// Both queries must come back empty, so the template and its aliases are gone together.
		assertEquals("", TestDatabase.query("SELECT * FROM cms_05_template_alias WHERE n05_tpl_oid = " + id) + TestDatabase.query("SELECT * FROM cms_04_template WHERE n04_tpl_oid = " + id));
	}

	@Test
	public void contentsAreCreatedEditedPublishedAndDeleted() throws Exception {
		String tic = newContentType("T11 Articoli", "lbl_testo1", "Titolo", "lbl_float1", "Prezzo", "lbl_data1", "Data", "chk_edit_ADMIN", "on");
		// The form slots follow the order used below: item_0 for the first text, item_10 for the
		// first float, item_14 for the first link and item_24 for the first date.
		assertTrue(admin.get("/admin/contents?action=new&tic=" + tic).contains("name=\"item_24\""));
		// the title, first slot of the type, is required
		assertTrue(admin.post("/admin/contents", "action", "new", "tic", tic, "chkForm", "1", "item_0", "", "item_10", "2.5").contains("id=\"warning\""));
		// urlback makes the service answer with a redirect, which the next line reads from the
		// Location header.
		admin.post("/admin/contents", "action", "new", "tic", tic, "chkForm", "1", "item_0", "Primo", "item_10", "2.5", "item_24", "01/02/2024", "descr", "uno", "urlback", "contents?pag=0");
		assertTrue(admin.header("Location").endsWith("/admin/contents?pag=0"));
		String id = value("SELECT n11_cnt_oid FROM cms_11_contenuti WHERE n11_tic_oid = " + tic);
		// A day/month/year date is stored as a timestamp at midnight, and a new content starts
		// offline (0).
		assertEquals("Primo,2.5,2024-02-01 00:00:00.0,0,uno", value("SELECT v11_cnt_testo1, n11_cnt_float1, d11_cnt_data1, n12_cmd_online, v12_cmd_descr FROM cms_11_contenuti, cms_12_contenuti_metadata WHERE n12_cnt_oid = n11_cnt_oid AND n11_cnt_oid = " + id));
		assertTrue(admin.get("/admin/contents").contains("<tr><td>" + id + "</td><td>Primo</td>"));
		assertTrue(admin.get("/admin/contents?action=edit&id=" + id).contains("name=\"item_24\" value=\"01/02/2024 00:00:00\""));
		// An empty item_24 clears the date to null, and online on stores 1.
		admin.post("/admin/contents", "action", "edit", "id", id, "chkForm", "1", "item_0", "Primo!", "item_10", "3.75", "item_24", "", "online", "on", "approved", "on");
		assertEquals("Primo!,3.75,null,1", value("SELECT v11_cnt_testo1, n11_cnt_float1, d11_cnt_data1, n12_cmd_online FROM cms_11_contenuti, cms_12_contenuti_metadata WHERE n12_cnt_oid = n11_cnt_oid AND n11_cnt_oid = " + id));
		assertTrue(admin.get("/admin/contents?action=delete&id=" + id).contains("Delete the content " + id + "?"));
		// Wrapping the id list in commas makes the match exact, so id 12 is not found inside 112.
		assertFalse(("," + ids(admin.post("/admin/contents", "action", "delete", "chkForm", "1", "id", id)) + ",").contains("," + id + ","));
		// The content row stays, and its metadata gets a deletion timestamp.
		assertEquals("1", value("SELECT d12_cmd_deleted IS NOT NULL FROM cms_12_contenuti_metadata WHERE n12_cnt_oid = " + id));

		// a type whose first slot is unused: its contents are saved too
		String links = newContentType("T11 Collegamenti", "lbl_link1", "Url", "chk_edit_ADMIN", "on");
		// Only item_14, the link slot, is sent.
		admin.post("/admin/contents", "action", "new", "tic", links, "chkForm", "1", "item_14", "http://a.it");
		String link = value("SELECT n11_cnt_oid FROM cms_11_contenuti WHERE n11_tic_oid = " + links);
		// The edit sends no item_0 and still gets no warning, because this type has no first text
		// slot to require.
		assertFalse(admin.post("/admin/contents", "action", "edit", "id", link, "chkForm", "1", "item_14", "http://b.it").contains("id=\"warning\""));
		assertEquals("http://b.it", value("SELECT v11_cnt_link1 FROM cms_11_contenuti WHERE n11_cnt_oid = " + link));
	}

	@Test
	public void theRightsOfEachServiceAreChecked() throws Exception {
		WebServer.Client viewer = server.new Client();
		viewer.login("t11view");
		assertTrue(viewer.get("/admin/ctypes").contains("id=\"list\""));
		// Every service gets the same field set and each reads only the fields it knows. A viewer
		// has no editing policy, so every post must warn.
		for (String service : new String[] { "chantypes", "ctypes", "exttypes", "templates", "contents" })
			assertTrue(service, viewer.post("/admin/" + service, "action", "new", "chkForm", "1", "name", "T11 No", "cha_type", "t11no", "descr", "x", "path", "x").contains("id=\"warning\""));
		// Neither the channel type nor the content type may have been stored.
		assertEquals("", TestDatabase.query("SELECT * FROM cms_20_tipo_canale WHERE v20_cha_type = 't11no'") + TestDatabase.query("SELECT * FROM cms_10_tipi_contenuto WHERE v10_tic_nome = 'T11 No'"));
		// A client without a login gets no list.
		assertFalse(server.new Client().get("/admin/templates").contains("id=\"list\""));

		// an editor uses the types of the profile, may not publish, and edits only what the profile sees
		String usable = newContentType("T11 Redazione", "lbl_testo1", "Titolo", "workflow", "on", "chk_edit_T11_ED", "on");
		String other = newContentType("T11 Altro", "lbl_testo1", "Titolo", "chk_edit_ADMIN", "on");
		WebServer.Client editor = server.new Client();
		editor.login("t11ed");
		// The other type is editable only by ADMIN, so the editor is refused.
		assertTrue(editor.post("/admin/contents", "action", "new", "tic", other, "chkForm", "1", "item_0", "No").contains("id=\"warning\""));
		editor.post("/admin/contents", "action", "new", "tic", usable, "chkForm", "1", "item_0", "Bozza", "online", "on", "approved", "on");
		// Although online and approved were sent, the editor's content is stored offline and
		// unapproved, and is visible to T11_ED.
		assertEquals("0,null,T11_ED", value("SELECT n12_cmd_online, d12_cmd_approved, id_profilo FROM cms_11_contenuti, cms_12_contenuti_metadata, cms_14_profilo_contenuti "
				+ "WHERE n12_cnt_oid = n11_cnt_oid AND n14_cnt_oid = n11_cnt_oid AND n14_cnt_visible = 1 AND n11_tic_oid = " + usable));
		admin.post("/admin/contents", "action", "new", "tic", other, "chkForm", "1", "item_0", "Riservato");
		String hidden = value("SELECT n11_cnt_oid FROM cms_11_contenuti WHERE n11_tic_oid = " + other);
		assertTrue(editor.get("/admin/contents?action=edit&id=" + hidden).contains("id=\"warning\""));
		// The greedy leading .* makes the capture the title of the last listed row; with the
		// admin's Riservato content hidden from the editor, that title is Bozza.
		assertEquals("Bozza", editor.get("/admin/contents").replaceAll("(?s).*<tr><td>\\d+</td><td>([^<]*)</td>.*", "$1"));
	}

	@Test
	public void theContentListFiltersByTypeDateStateAndPagesInOrder() throws Exception {
		String tic = newContentType("T11 Filtri", "lbl_testo1", "Titolo", "chk_edit_ADMIN", "on");
		// The three contents are written with fixed ids, creation days and approvals: 9312 is
		// offline and unapproved, while 9311 and 9313 are online and approved.
		TestDatabase.execute("INSERT INTO cms_11_contenuti (n11_cnt_oid, n11_tic_oid, v11_cnt_testo1) VALUES (9311, " + tic + ", 'a'), (9312, " + tic + ", 'b'), (9313, " + tic + ", 'c')",
				"INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online, d12_cmd_dat_creaz, d12_cmd_approved) VALUES "
						+ "(9311, 1, '2020-01-01 10:00', '2020-01-02'), (9312, 0, '2020-01-03 10:00', NULL), (9313, 1, '2020-01-04 10:00', '2020-01-04')");
		String list = "/admin/contents?action=search&chkForm=1&s_tic=" + tic;
		assertEquals("9311,9312,9313", ids(admin.get(list)));
		assertEquals("9311,9313", ids(admin.get(list + "&s_online=1")));
		// s_approve=1 lists contents still waiting for approval, which here is 9312 alone, the one
		// with no approval date.
		assertEquals("9312", ids(admin.get(list + "&s_approve=1")));
		// s_dat matches the creation day, and 9312 was created on the third day.
		assertEquals("9312", ids(admin.get(list + "&s_dat=03/01/2020")));
		// %3E is ">" encoded, so the filter keeps contents created after the second day: 9312 and
		// 9313.
		assertEquals("9312,9313", ids(admin.get(list + "&s_dat=02/01/2020&s_op=%3E")));
		// Descending by title a, b, c gives 9313, 9312, 9311.
		assertEquals("9313,9312,9311", ids(admin.get(list + "&order_by=v11_cnt_testo1&order_dir=DESC")));
		// rxp=2 puts two rows on each page and pag=1 is the second page, so only the third row is
		// on it, with a previous link and no next link.
		String second = admin.get(list + "&rxp=2&pag=1");
		assertEquals("9313", ids(second));
		assertTrue(second.contains("id=\"previous\"") && !second.contains("id=\"next\""));
	}

	@Test
	public void deletesAreRefusedForTypesInUseAndMissingItems() throws Exception {
		String tic = newContentType("T11 Usato", "lbl_testo1", "Titolo", "chk_edit_ADMIN", "on");
		admin.post("/admin/contents", "action", "new", "tic", tic, "chkForm", "1", "item_0", "Uno");
		// The type already holds a content, so the delete warns and the type stays.
		assertTrue(admin.post("/admin/ctypes", "action", "delete", "chkForm", "1", "id", tic).contains("id=\"warning\""));
		assertEquals("T11 Usato", value("SELECT v10_tic_nome FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + tic));
		for (String service : new String[] { "ctypes", "exttypes", "templates", "contents" }) {
			String page = admin.get("/admin/" + service + "?action=delete&id=999999");
			// For an unknown id the service warns, and the page must show a message rather than
			// the raw RISORSA_INESISTENTE constant.
			assertTrue(service, page.contains("id=\"warning\"") && !page.contains(CMSConstants.RISORSA_INESISTENTE));
		}

		// a user without a language is warned in the default one
		TestApplication.start();
		Utente utente = new Utente();
		// The user has an empty profile and no language set.
		utente.setProfilo(new Profilo());
		Session session = new CMSImplSession();
		session.setUser(utente);
		// Each controller gets the constant as its warning for edit and for delete, and doControl
		// must replace it with a message ending in " non esiste.".
		for (RequestController rc : new RequestController[] { new CMSCTypesRC(), new CMSTemplatesRC(), new CMSContentsRC(), new CMSUsersRC() })
			for (String action : new String[] { "edit", "delete" }) {
				Hashtable<String, Object> fod = new Hashtable<String, Object>();
				fod.put("action", action);
				fod.put(CMSConstants.WARNING_MESSAGE, CMSConstants.RISORSA_INESISTENTE);
				rc.doControl(fod, null, session);
				assertTrue(rc + " " + action, ((String) fod.get(CMSConstants.WARNING_MESSAGE)).endsWith(" non esiste."));
			}
		Hashtable<String, Object> fod = new Hashtable<String, Object>();
		fod.put("action", "new");
		// Validation runs with a null request. The user holds no policy, so the page creation is
		// refused with "ko" and a warning in the default language.
		new CMSPagesIV().doValidate(null, session, fod);
		assertEquals("ko", fod.get(CMSConstants.USER_CAN_PROCEDE));
		assertTrue(((String) fod.get(CMSConstants.WARNING_MESSAGE)).startsWith("Per procedere"));
	}
}
