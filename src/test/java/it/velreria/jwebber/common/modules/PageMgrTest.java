/*
 * Tests how Page_mgr, Template_mgr and Channel_mgr keep a live page, its temporary working copy
 * and the channel's preview in step, against rows that each test inserts and removes. The @Before
 * method seeds one template with two aliases, two pages on it with values, a channel showing the
 * first page, and editable and view-only profile rows. The @After method deletes them by template
 * id or profile prefix, which also takes any page a test creates on the template. Edits go through
 * one JDBC connection that is committed at the end and closed in a finally block, and reads after
 * the commit go through the managers.
 */
package it.velreria.jwebber.common.modules;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A page, its working copy and its preview, as the page editor drives them.
 */
public class PageMgrTest {

	@BeforeClass
	public static void start() throws Exception {
		TestApplication.start();
	}

	@Before
	public void page() throws Exception {
		// Page 9300 is the channel's page and so cannot be deleted, while page 9301 has no channel
		// and serves the delete test; alias 9201 holds Titolo and alias 9202 holds Immagine.
		TestDatabase.execute("INSERT INTO cms_04_template (n04_tpl_oid, v04_tpl_nome, n04_tpl_num_ctypes) VALUES (9200, 'Tpl test', 2)",
				"INSERT INTO cms_05_template_alias (n05_als_oid, n05_tpl_oid, v05_als_alias, n05_als_type) VALUES (9202, 9200, 'Immagine', 2), (9201, 9200, 'Titolo', 1)",
				"INSERT INTO cms_07_pagine (n07_pag_oid, v07_pag_nome, n07_tpl_oid) VALUES (9300, 'Pagina test', 9200), (9301, 'Libera', 9200)",
				"INSERT INTO cms_08_pagine_valori (n08_pag_oid, n08_als_oid, v08_val_valore) VALUES (9300, 9201, 'Ciao'), (9300, 9202, 'a.png'), (9301, 9201, 'x')",
				"INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, n09_pag_oid, v09_cha_type) VALUES (9300, 'Canale test', 9300, 'it')",
				"INSERT INTO cms_02_profilo_pagine (id_profilo, n02_pag_oid, n02_pag_editable) VALUES ('T_EDIT', 9300, 1), ('T_VIEW', 9300, 0), ('T_EDIT', 9301, 1)");
	}

	@After
	public void cleanup() throws Exception {
		// The value and tic rows are found through the pages of template 9200, so those deletes
		// must run before the page rows go; deleting pages by template also removes any copy or
		// extra page a test made on it.
		TestDatabase.execute("DELETE FROM cms_04_template WHERE n04_tpl_oid = 9200", "DELETE FROM cms_05_template_alias WHERE n05_tpl_oid = 9200",
				"DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid IN (SELECT n07_pag_oid FROM cms_07_pagine WHERE n07_tpl_oid = 9200)",
				"DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid IN (SELECT n07_pag_oid FROM cms_07_pagine WHERE n07_tpl_oid = 9200)",
				"DELETE FROM cms_07_pagine WHERE n07_tpl_oid = 9200", "DELETE FROM cms_09_canali WHERE n09_cha_oid = 9300",
				"DELETE FROM cms_02_profilo_pagine WHERE id_profilo LIKE 'T_%'");
	}

	private static String values(Page page) {
		// Joins each alias as name=value; in getAlias order, and the expected strings fix that
		// order as Titolo before Immagine, even though Immagine's row is inserted first.
		StringBuilder values = new StringBuilder();
		for (TPAlias alias : page.getAlias()) values.append(alias.getAlias()).append('=').append(alias.getValue()).append(';');
		return values.toString();
	}

	@Test
	public void aWorkingCopyIsShownInPreviewUntilItIsPublished() throws Exception {
		Page page = Page_mgr.fn_GetPageWithAlias(9300);
		assertEquals("Titolo=Ciao;Immagine=a.png;", values(page));

		// edit: a temporary copy with the new values, linked from the page
		Page copy = (Page) page.clone();
		// The clone is taken before the page is linked to it, so the copy keeps an oid_pag_mod of
		// 0; with a zero index, fn_CreatePage inserts it as a new row and returns its id.
		copy.setMDBIndex(0);
		copy.setTmp(true);
		// Fresh alias objects from the template, in the same order as the page's, so index 0 is
		// Titolo and becomes Salve.
		Vector<TPAlias> items = Template_mgr.fn_GetTemplateAliasByRef("9200");
		items.get(0).setValue("Salve");
		items.get(1).setValue("a.png");
		copy.setAlias(items);
		Connection conn = DatabaseManager.getInstance().getConnection();
		int copyId;
		try {
			copyId = Page_mgr.fn_CreatePage(conn, copy, null);
			// The stored list reads back as "7" and the empty string: the null entry is not kept,
			// but the empty one is.
			Page_mgr.fn_SetPageTic(conn, copyId, new Vector<String>(Arrays.asList("7", "", null)), null);
			// Linking the live page to the copy makes the channel's preview resolve to the copy,
			// while the live view and the live values stay as they were.
			page.setOid_pag_mod(copyId);
			Page_mgr.fn_UpdatePage(conn, page, null);
			conn.commit();
		} finally {
			// Closing in finally releases the connection even when a call throws before the
			// commit.
			conn.close();
		}
		assertEquals(copyId, Channel_mgr.fn_GetChannelPageID(9300, true));
		assertEquals(9300, Channel_mgr.fn_GetChannelPageID(9300, false));
		assertEquals("Titolo=Ciao;Immagine=a.png;", values(Page_mgr.fn_GetPageWithAlias(9300)));
		assertEquals(Arrays.asList("7", ""), Page_mgr.fn_GetPageTic(copyId));

		// accept: the copy's values go onto the page, and the copy is deleted
		Page published = (Page) Page_mgr.fn_GetPageWithAlias(copyId).clone();
		// Giving the copy's clone index 9300 makes fn_UpdatePage write the copy's values, its zero
		// oid_pag_mod and its tmp flag onto the live page.
		published.setMDBIndex(9300);
		published.setTmp(false);
		conn = DatabaseManager.getInstance().getConnection();
		try {
			Page_mgr.fn_UpdatePage(conn, published, null);
			Page_mgr.fn_SetPageTic(conn, 9300, Page_mgr.fn_GetPageTic(copyId), null);
			assertTrue(Page_mgr.fn_DeletePage(conn, Page_mgr.fn_GetPage(copyId), null));
			conn.commit();
		} finally {
			conn.close();
		}
		Page accepted = Page_mgr.fn_GetPageWithAlias(9300);
		assertEquals("Titolo=Salve;Immagine=a.png;", values(accepted));
		// 0 because the copy was cloned from the page before the link to it was set.
		assertEquals(0, accepted.getOid_pag_mod());
		assertFalse(accepted.isTmp());
		// With the link gone, the preview resolves to the live page again.
		assertEquals(9300, Channel_mgr.fn_GetChannelPageID(9300, true));
		assertNull(Page_mgr.fn_GetPage(copyId));
		assertEquals(Arrays.asList("7", ""), Page_mgr.fn_GetPageTic(9300));
	}

	@Test
	public void aNewPageIsOnlyInPreviewAndAPreviewPointsAtItsPage() throws Exception {
		// Marks page 9300 with oid_pag_mod -1 and tmp, and adds page 9302 as a temporary page
		// whose oid_pag_mod points back at 9300.
		TestDatabase.execute("UPDATE cms_07_pagine SET n07_pag_oid_mod = -1, n07_pag_tmp = 1 WHERE n07_pag_oid = 9300",
				"INSERT INTO cms_07_pagine (n07_pag_oid, v07_pag_nome, n07_tpl_oid, n07_pag_oid_mod, n07_pag_tmp) VALUES (9302, '', 9200, 9300, 1)");
		// For such a channel the live view gives 0, while the preview still shows 9300.
		assertEquals(0, Channel_mgr.fn_GetChannelPageID(9300, false));
		assertEquals(9300, Channel_mgr.fn_GetChannelPageID(9300, true));
		// fn_GetPageAntID goes from a page to the page whose link points at it, and gives 0 when
		// none does, as for 9301.
		assertEquals(9302, Page_mgr.fn_GetPageAntID(9300));
		assertEquals(0, Page_mgr.fn_GetPageAntID(9301));
	}

	@Test
	public void aPageUsedByAChannelIsNotDeleted() throws Exception {
		Connection conn = DatabaseManager.getInstance().getConnection();
		try {
			// Refused for 9300 because channel 9300 shows it; 9301 first gets a tic, so its delete
			// must also clear the cms_06 rows.
			assertFalse(Page_mgr.fn_DeletePage(conn, Page_mgr.fn_GetPage(9300), null));
			Page_mgr.fn_SetPageTic(conn, 9301, new Vector<String>(Arrays.asList("3")), null);
			assertTrue(Page_mgr.fn_DeletePage(conn, Page_mgr.fn_GetPage(9301), null));
			conn.commit();
		} finally {
			conn.close();
		}
		assertNotNull(Page_mgr.fn_GetPage(9300));
		// TestDatabase.query gives "" when there are no rows, so these lines check that the page
		// and its values, tics and profile rows are all gone.
		assertEquals("", TestDatabase.query("SELECT * FROM cms_07_pagine WHERE n07_pag_oid = 9301"));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_08_pagine_valori WHERE n08_pag_oid = 9301"));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_06_pagine_tic WHERE n06_pag_oid = 9301"));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_02_profilo_pagine WHERE n02_pag_oid = 9301"));
	}

	@Test
	public void namesAreUniqueAndOnlyEditableProfilesEdit() throws Exception {
		// fn_PageExists takes an id to leave out: with "" any page of that name counts, and with
		// "9300" the page is not counted against itself.
		assertTrue(Page_mgr.fn_PageExists("", "Pagina test"));
		assertFalse(Page_mgr.fn_PageExists("9300", "Pagina test"));
		assertFalse(Page_mgr.fn_PageExists("", "Nessuna"));
		// Only a profile whose row has the editable flag set may edit; the view-only row gives
		// false.
		assertTrue(Page_mgr.canEditPage("9300", "T_EDIT"));
		assertFalse(Page_mgr.canEditPage("9300", "T_VIEW"));
		assertEquals("Tpl test", Template_mgr.fn_GetTemplateNameById("9200"));
		// Unknown template id 0 gives an empty name, an empty alias list and a null template
		// rather than an exception.
		assertEquals("", Template_mgr.fn_GetTemplateNameById("0"));
		assertTrue(Template_mgr.fn_GetTemplateAliasByRef("0").isEmpty());
		assertNull(Template_mgr.fn_GetTemplate(0));
	}
}
