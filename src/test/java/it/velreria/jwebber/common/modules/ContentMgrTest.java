/*
 * Checks Ctype_mgr and Content_mgr on content type 9400 and three contents seeded once for the
 * class. 9401 is online and approved, 9402 offline and unapproved, and 9403 online but marked
 * deleted. T_RED is granted 9401 and 9402, T_ALTRO only 9402. The type's filter ties the Autore
 * alias to a query on the user id. list builds a filter for type 9400 from state flags, a profile
 * and alias conditions, and returns the matching ids. The creation test deletes the content it
 * adds.
 */
package it.velreria.jwebber.common.modules;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.jwebber.common.classes.CntAlias;
import it.velreria.jwebber.common.classes.CntFilter;
import it.velreria.jwebber.common.classes.CntWhereCondition;
import it.velreria.jwebber.common.classes.Content;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Content types, the content list and its filters, and the filter on who may edit a content.
 */
public class ContentMgrTest {

	static ContentType type;

	@BeforeClass
	public static void contents() throws Exception {
		TestApplication.start();
		// The filter row gives the Autore alias a query returning the username for @userid, which
		// canEditContent uses when its filter flag is set.
		TestDatabase.execute("INSERT INTO cms_10_tipi_contenuto (n10_tic_oid, v10_tic_nome, v10_tic_testo1, v10_tic_testo2, v10_tic_intero1, v10_tic_data1) VALUES "
						+ "(9400, 'Notizie', 'Titolo', 'Autore', 'Anno', 'Data')",
				"INSERT INTO cms_13_filtro_tipi_contenuto (n13_tic_oid, v13_flt_alias, v13_flt_query) VALUES (9400, 'Autore', 'SELECT username FROM cms_33_utente WHERE userid = @userid')",
				"INSERT INTO cms_11_contenuti (n11_cnt_oid, n11_tic_oid, v11_cnt_testo1, v11_cnt_testo2, n11_cnt_intero1) VALUES "
						+ "(9401, 9400, 'Primo', 'admin', 2020), (9402, 9400, 'Secondo', 'mrossi', 2021), (9403, 9400, 'Terzo', 'admin', 2022)",
				"INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online, d12_cmd_dat_creaz, d12_cmd_approved, d12_cmd_deleted, v12_cmd_descr) VALUES "
						+ "(9401, 1, '2020-01-01', '2020-01-02', NULL, 'uno'), (9402, 0, '2020-01-03', NULL, NULL, 'due'), (9403, 1, '2020-01-04', '2020-01-04', NOW(), 'tre')",
				"INSERT INTO cms_14_profilo_contenuti (id_profilo, n14_cnt_oid, n14_cnt_visible) VALUES ('T_RED', 9401, 1), ('T_RED', 9402, 1), ('T_ALTRO', 9402, 1)");
		// Read once and shared by every test, which all treat it as read-only.
		type = Ctype_mgr.fn_GetContentType(9400);
	}

	@AfterClass
	public static void cleanup() throws Exception {
		TestDatabase.execute("DELETE FROM cms_10_tipi_contenuto WHERE n10_tic_oid = 9400", "DELETE FROM cms_13_filtro_tipi_contenuto WHERE n13_tic_oid = 9400",
				"DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid IN (SELECT n11_cnt_oid FROM cms_11_contenuti WHERE n11_tic_oid = 9400)",
				"DELETE FROM cms_11_contenuti WHERE n11_tic_oid = 9400", "DELETE FROM cms_14_profilo_contenuti WHERE id_profilo LIKE 'T_%'");
	}

	private static String ids(List<?> contents) {
		StringBuilder ids = new StringBuilder();
		for (Object content : contents) ids.append(ids.length() > 0 ? "," : "").append(((Content) content).getDBIndex());
		return ids.toString();
	}

	private static String list(String online, String toApprove, String profile, CntWhereCondition... conditions) throws Exception {
		// Unused filter parts are null. online and toApprove take "" for any state, "1" or "0".
		CntFilter filter = new CntFilter(Arrays.asList(conditions), "9400", null, null, online, toApprove, null, null);
		return ids(Content_mgr.fn_GetContents(filter, new Vector<ContentType>(Arrays.asList(type)), profile, null));
	}

	@Test
	public void aContentTypeHasASlotForEveryAliasOfEveryKind() {
		// The type has 44 alias slots. A slot with no alias holds "" and type index -1, slot 12
		// maps to the first integer column and slot 24 to the first date column. getFilterOn is
		// empty on this plain fetch.
		assertEquals(44, type.getAliasListSize());
		assertEquals("Titolo", type.getAlias(0).getValue());
		assertEquals("v11_cnt_testo2", type.getAlias(1).getContentColumnName());
		assertEquals(-1, type.getAlias(2).getTypeIndex());
		assertEquals("", type.getAlias(10).getValue());
		assertEquals("cntNumeroIntero", type.getAlias(12).getTypeName());
		assertEquals("n11_cnt_intero1", type.getAlias(12).getContentColumnName());
		assertEquals("d11_cnt_data1", type.getAlias(24).getContentColumnName());
		assertEquals("", type.getFilterOn());
	}

	@Test
	public void theListFiltersByStateAliasesAndProfile() throws Exception {
		// 9403 is deleted and never listed. toApprove "1" gives the unapproved 9402, and "0" the
		// approved 9401.
		assertEquals("9401,9402", list("", "", ""));
		assertEquals("9401", list("1", "", ""));
		assertEquals("9402", list("", "1", ""));
		assertEquals("9401", list("", "0", ""));
		// LIKE "CON" matches "Secondo" regardless of case, while "Primo" does not.
		assertEquals("9402", list("", "", "", new CntWhereCondition(type.getAlias(0), CntWhereCondition.OPERATOR_LIKE, "CON")));
		// Only 9402's Anno of 2021 is above 2020, since 9403 is deleted.
		assertEquals("9402", list("", "", "", new CntWhereCondition(type.getAlias(12), CntWhereCondition.OPERATOR_GREATER_THEN, "2020")));
		// The quoted value is compared as literal text, so no Autore equals it.
		assertEquals("", list("", "", "", new CntWhereCondition(type.getAlias(1), CntWhereCondition.OPERATOR_EQUAL, "x' OR '1'='1")));
		assertEquals("9402", list("", "", "T_ALTRO"));
		assertEquals("9401,9402", list("", "", "T_RED"));
	}

	@Test
	public void theSiteShowsOnlyApprovedOnlineContentsInTheirAliasOrder() throws Exception {
		// The site lists only online, approved, undeleted contents: 9401. The last argument set to
		// true also admits 9402. Descending by Anno gives 2021 then 2020.
		assertEquals("9401", ids(Content_mgr.fn_ContentsByTypeOrdered(9400, "", "", "", 0, null, false)));
		assertEquals("9402,9401", ids(Content_mgr.fn_ContentsByTypeOrdered(9400, "Anno", "D", "", 0, null, true)));
		// An alias name the type lacks leaves the list in 9401,9402 order.
		assertEquals("9401,9402", ids(Content_mgr.fn_ContentsByTypeOrdered(9400, "nessuno", "D", "", 0, null, true)));
		assertEquals("9401", ids(Content_mgr.fn_ContentsByTypeOrderedLimit(9400, "nessuno", "", "", 0, 0, 10, null)));
		// Autore = admin keeps 9401, because 9403 shares that author but is deleted.
		assertEquals("9401", ids(Content_mgr.fn_ContentsByTypeAndFieldOrderedLimit(9400, "", "", "Autore", " = ", "admin", "", 0, 0, 10, null)));
		Content content = Content_mgr.fn_GetContentWithAlias(9401, false, null, false);
		assertEquals("admin", content.getElement("Autore"));
		assertEquals("2020", content.getValue(12));
		// 9402 is offline, so it cannot be read this way.
		assertNull(Content_mgr.fn_GetContentWithAlias(9402, false, null, false));
	}

	@Test
	public void theTypesFilterLimitsWhoEditsAContent() throws Exception {
		// With the type filter on, user 1 passes it for 9401, whose Autore is admin, but not for
		// 9402, whose Autore is mrossi. With the filter off only the profile grants decide, and
		// T_ALTRO has none for 9401.
		assertTrue(Content_mgr.canEditContent("9401", "T_RED", "1", true, null));
		assertFalse(Content_mgr.canEditContent("9402", "T_RED", "1", true, null));
		assertTrue(Content_mgr.canEditContent("9402", "T_RED", "1", false, null));
		assertFalse(Content_mgr.canEditContent("9401", "T_ALTRO", "1", false, null));
		// The joined fetch fills the alias the filter applies to, which the plain fetch leaves
		// empty.
		assertEquals("Autore", Ctype_mgr.fn_GetContentTypeJoin(9400).getFilterOn());
	}

	@Test
	public void aNewContentGetsItsValuesAndMetadata() throws Exception {
		Content content = new Content(0, "Quarto", "quattro");
		content.setContentType(type);
		// Each row is as wide as the alias list, and only row 0 is filled here.
		String[][] values = new String[2][type.getAliasListSize()];
		values[0][0] = "Quarto";
		values[0][1] = "mrossi";
		values[0][12] = "2023";
		// Dates go in as dd/MM/yyyy: this is stored as 2023-03-05 at midnight and read back as
		// "05/03/2023 00:00:00".
		values[0][24] = "05/03/2023";
		content.setValueList(values);
		content.setOnline(true);
		// another session creates a content between the insert and the reading of its id
		Logger meanwhile = new Logger("meanwhile") {
			@Override
			public void info(Object message) {
				try {
					if (message.toString().startsWith("fn_CreateContent::Query"))
						TestDatabase.execute("INSERT INTO cms_11_contenuti (n11_tic_oid, v11_cnt_testo1) VALUES (9400, 'Altro')");
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		};
		Connection conn = DatabaseManager.getInstance().getConnection();
		int id;
		try {
			id = Content_mgr.fn_CreateContent(conn, content, meanwhile);
		} finally {
			conn.close();
		}
		try {
			assertEquals("Quarto,mrossi,2023,2023-03-05 00:00:00.0;", TestDatabase.query("SELECT v11_cnt_testo1, v11_cnt_testo2, n11_cnt_intero1, d11_cnt_data1 FROM cms_11_contenuti WHERE n11_cnt_oid = " + id));
			Content read = Content_mgr.fn_GetContentWithAlias(id, false, null, false);
			assertEquals("quattro", read.getDescr());
			assertEquals("05/03/2023 00:00:00", read.getValue(24));
			// Channel 1 gives the "home-1" part and the title "Quarto" gives "quarto-" plus the
			// new id.
			assertEquals("home-1_quarto-" + id + ".htm", Content_mgr.getLinkContent(Channel_mgr.fn_GetChannel(1), read));
			// a decimal field keeps its fraction
			ContentType priced = new ContentType(0, "Listino", "", false, 0);
			priced.addAlias(new CntAlias(1, "cntNumeroFloat", "Prezzo", 1, false, false, "n11_cnt_float1"));
			read.setContentType(priced);
			// Slot 0 holds "2.5", and the value read back must not be cut to an integer.
			read.setValueList(new String[][] { { "2.5" }, { "1" } });
			assertEquals("2.5", Content_mgr.fn_GetAliasValueFromContent(read, 0));
		} finally {
			// Runs in finally so a failed check still removes the new content. The 'Altro' row
			// from the hook belongs to type 9400 and goes with the class cleanup.
			TestDatabase.execute("DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid = " + id, "DELETE FROM cms_11_contenuti WHERE n11_cnt_oid = " + id);
		}
	}
}
