/*
 * Checks Channel_mgr against a small tree rebuilt before each test and deleted after it. Root 9100
 * has children 9101-9103 in order 1-3 and grandchild 9104 under 9101, all of type tt. Profile rows
 * give T_ANON and T_EDIT their visible and editable channels. Because the tree is rebuilt every
 * time, the order changes made by the create/delete test do not reach the others. Results are
 * compared as comma-joined ids built by ids.
 */
package it.velreria.jwebber.common.modules;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.portal.Parameters;

import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Who sees and edits a channel, the channel tree and the order of siblings.
 */
public class ChannelMgrTest {

	@BeforeClass
	public static void start() throws Exception {
		TestApplication.start();
	}

	@Before
	public void tree() throws Exception {
		// Positions are top for 9101 and 9104, sx for 9102 and '---' for 9103. Only 9100 has
		// keywords. T_EDIT may edit 9101 and 9102 but may see only 9101.
		TestDatabase.execute("INSERT INTO cms_20_tipo_canale (v20_cha_type, v20_cha_type_descr) VALUES ('tt', 'Test')",
				"INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, n09_cha_parent_oid, n09_cha_order, v09_cha_type, v09_cha_position, n09_cha_level, n09_cha_keywords, v09_cha_link) VALUES "
						+ "(9100, 'Radice', 0, 1, 'tt', 'top', 0, 'radice', 'web?channel_id=9100'), (9101, 'Uno', 9100, 1, 'tt', 'top', 1, NULL, 'web?channel_id=9101'), "
						+ "(9102, 'Due', 9100, 2, 'tt', 'sx', 1, '', 'web?channel_id=9102'), (9103, 'Tre', 9100, 3, 'tt', '---', 1, NULL, 'web?channel_id=9103'), "
						+ "(9104, 'Quattro', 9101, 1, 'tt', 'top', 2, NULL, 'web?channel_id=9104')",
				"INSERT INTO cms_01_profilo_canali (id_profilo, n01_cha_oid, n01_cha_visible, n01_cha_editable) VALUES "
						+ "('T_ANON', 9100, 1, 0), ('T_ANON', 9101, 1, 0), ('T_ANON', 9103, 1, 0), ('T_EDIT', 9101, 1, 1), ('T_EDIT', 9102, 0, 1)");
	}

	@After
	public void cleanup() throws Exception {
		TestDatabase.execute("DELETE FROM cms_09_canali WHERE v09_cha_type = 'tt'", "DELETE FROM cms_01_profilo_canali WHERE id_profilo LIKE 'T_%'",
				"DELETE FROM cms_20_tipo_canale WHERE v20_cha_type = 'tt'");
	}

	private static String ids(List<?> channels) {
		StringBuilder ids = new StringBuilder();
		// Each element is cast to Channel because the managers return untyped lists.
		for (Object channel : channels) ids.append(ids.length() > 0 ? "," : "").append(((Channel) channel).getDBIndex());
		return ids.toString();
	}

	@Test
	public void aProfileSeesTheVisibleChannelsAndEditsTheEditableOnes() throws Exception {
		assertTrue(Channel_mgr.canSeeChannel("9101", "T_ANON"));
		assertFalse(Channel_mgr.canSeeChannel("9102", "T_ANON"));
		assertFalse(Channel_mgr.canEditChannel("9101", "T_ANON"));
		assertTrue(Channel_mgr.canEditChannel("9102", "T_EDIT"));
		assertFalse(Channel_mgr.canSeeChannel("9102", "T_EDIT"));

		// "view" keeps the channels the profile sees and "edit" the ones it edits, whatever their
		// visibility. An empty profile applies no grant filter and returns all three children.
		assertEquals("9101,9103", ids(Channel_mgr.fn_GetChildrens(9100, false, false, "T_ANON", "", "", "view")));
		assertEquals("9101,9102", ids(Channel_mgr.fn_GetChildrens(9100, false, false, "T_EDIT", "", "", "edit")));
		assertEquals("9101,9102,9103", ids(Channel_mgr.fn_GetChildrens(9100, false, false, "", "", "", "view")));
	}

	@Test
	public void theTreeFollowsTheParentsPositionsAndDepth() throws Exception {
		// The position filter keeps 9102 (sx), and 9103, whose '---' position passes both the sx
		// and the top filter. The type argument is a quoted SQL list.
		assertEquals("9102,9103", ids(Channel_mgr.fn_GetChildrens(9100, false, false, "", "", "sx", "view")));
		assertEquals("9101,9103", ids(Channel_mgr.fn_GetChildrens(9100, false, false, "", "'tt'", "top", "view")));

		// Depth -1 sets no limit. tree[0] holds the three children and tree[1][i] is the subtree
		// of child i, or null when it has none. Depth 1 stops before 9104.
		Object[][] tree = Channel_mgr.fn_GetChannelTree(9100, -1, false, false, "", "", "", "view");
		assertEquals(3, tree[0].length);
		assertEquals(9104, ((Channel) ((Object[][]) tree[1][0])[0][0]).getDBIndex());
		assertNull(tree[1][1]);
		assertNull(Channel_mgr.fn_GetChannelTree(9100, 1, false, false, "", "", "", "view")[1][0]);

		List<?> crumbs = Channel_mgr.fn_GetBreadcrumbs(9104);
		// Breadcrumbs start from a channel 0 named Root and follow the parents down to 9104.
		assertEquals("0,9100,9101,9104", ids(crumbs));
		assertEquals("Root", ((Channel) crumbs.get(0)).getName());
		// 9104 and 9101 have NULL keywords, so the lookup climbs to 9100, whose keywords are set.
		assertEquals(9100, Channel_mgr.getKeywordsChannel(9104).getDBIndex());
		assertEquals(9101, Channel_mgr.fn_GetParent(9104, "", "", "view").getDBIndex());
	}

	@Test
	public void siblingsMakeRoomForANewChannelAndCloseUpAfterADeletion() throws Exception {
		// A new channel with id 0 and order 2 under 9100. Creating it pushes 9102 and 9103 down
		// one place, as the next query shows.
		Channel channel = new Channel(0, "Nuovo", "Nuovo canale", true, false, false, "tt", "web?channel_id=", false, false, false, "top", "", 1, "", "", Parameters.getInstance());
		channel.setParentChannelID(9100);
		channel.setOrder(2);
		Connection conn = DatabaseManager.getInstance().getConnection();
		int id;
		try {
			// The caller owns the connection: it commits, then closes in finally even if creation
			// fails.
			id = Channel_mgr.fn_CreateChannel(conn, channel, null, false);
			conn.commit();
		} finally {
			conn.close();
		}
		assertEquals("9101,1;" + id + ",2;9102,3;9103,4;", TestDatabase.query("SELECT n09_cha_oid, n09_cha_order FROM cms_09_canali WHERE n09_cha_parent_oid = 9100 ORDER BY n09_cha_order"));
		Channel created = Channel_mgr.fn_GetChannel(id);
		// The relative link is "web?channel_id=" with the new id appended, and the absolute one
		// prefixes the server's base URL.
		assertEquals("web?channel_id=" + id, created.getChaLinkRelative());
		assertEquals("http://localhost:8080/web?channel_id=" + id, created.getChaLink());
		assertEquals(9100, created.getParentChannelID());

		// Moving the new channel from 2 to 4 shifts 9102 and 9103 back up one place each.
		created.setOrder(4);
		conn = DatabaseManager.getInstance().getConnection();
		try {
			Channel_mgr.fn_UpdateChannel(conn, created, null);
			conn.commit();
		} finally {
			conn.close();
		}
		assertEquals("9101,1;9102,2;9103,3;" + id + ",4;", TestDatabase.query("SELECT n09_cha_oid, n09_cha_order FROM cms_09_canali WHERE n09_cha_parent_oid = 9100 ORDER BY n09_cha_order"));

		// Deleting 9102 closes the gap in the order and removes its profile rows.
		Channel_mgr.fn_DeleteChannel(9102);
		assertEquals("9101,1;9103,2;" + id + ",3;", TestDatabase.query("SELECT n09_cha_oid, n09_cha_order FROM cms_09_canali WHERE n09_cha_parent_oid = 9100 ORDER BY n09_cha_order"));
		assertEquals("", TestDatabase.query("SELECT * FROM cms_01_profilo_canali WHERE n01_cha_oid = 9102"));
	}
}
