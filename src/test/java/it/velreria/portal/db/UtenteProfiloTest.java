/*
 * Tests the profile, user, portal user and sequence classes against the test database.
 * TestApplication.start is called once for the class. Each test's rows use ids starting with T_,
 * which the @After method deletes from the profile, policy and sequence tables.
 */
package it.velreria.portal.db;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.NoRecordFoundException;
import it.velreria.mvc.businessobject.Sequence;
import it.velreria.mvc.businessobject.StandardUser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class UtenteProfiloTest {

	@BeforeClass
	public static void database() throws Exception {
		TestApplication.start();
	}

	@After
	public void cleanup() throws Exception {
		TestDatabase.execute("DELETE FROM cms_30_profilo WHERE id_profilo LIKE 'T_%'", "DELETE FROM cms_32_prof_policy WHERE id_profilo LIKE 'T_%'",
				"DELETE FROM cms_41_sequence WHERE seq LIKE 'T_%'");
	}

	@Test
	public void readsOneProfileAndAllProfilesInNameOrder() throws Exception {
		assertEquals("Administrators", new UtenteProfilo("ADMIN").getDenominazione());
		// The lookup ignores case: "admin" finds the row whose id is ADMIN.
		assertEquals("ADMIN", new UtenteProfilo("admin").getIdProfilo());

		UtenteProfilo[] all = UtenteProfilo.getAllProfili();
		// getAllProfili returns a real UtenteProfilo array, ordered by name, so Administrators
		// comes before the ANON profile.
		assertEquals(UtenteProfilo[].class, all.getClass());
		assertEquals("ADMIN", all[0].getIdProfilo());
		assertEquals("ANON", all[1].getIdProfilo());
	}

	@Test
	public void aValueWithQuotesAndBackslashesIsALiteral() throws Exception {
		// In the SQL text, the doubled quote and the doubled backslash each stand for one
		// character, so the stored id matches the Java string on the next line.
		TestDatabase.execute("INSERT INTO cms_30_profilo VALUES ('T_O''B\\\\r', 'quoted')");
		assertEquals("quoted", new UtenteProfilo("T_O'B\\r").getDenominazione());
		try {
			// The quotes and the OR clause are taken as part of the id value, which matches no
			// row, so the constructor throws NoRecordFoundException.
			new UtenteProfilo("x' OR '1'='1");
			fail();
		} catch (NoRecordFoundException e) {
		}
	}

	@Test(expected = NoRecordFoundException.class)
	public void aMissingProfileIsNoRecord() throws Exception {
		new UtenteProfilo("NOBODY");
	}

	@Test
	public void aLaterPolicyOfTheProfileCountsWhenTheListFailsToLoad() throws Exception {
		TestDatabase.execute("INSERT INTO cms_32_prof_policy VALUES ('T_P', 'ADMIN_USERS')");
		// loadUserPolicy is made to fail, so hasPolicy must still find the grant for T_P some
		// other way.
		StandardUser user = new StandardUser() {
			protected void loadUserPolicy(Connection db) throws SQLException {
				throw new SQLException("not loaded");
			}
		};
		user.setIdProfilo("T_P");
		// True when any listed policy is granted; here it is ADMIN_USERS, the second in the list.
		assertTrue(user.hasPolicy("ADMIN_PROFILES", "ADMIN_USERS"));
		assertFalse(user.hasPolicy("ADMIN_PROFILES", "ADMIN_POLICIES"));
	}

	/** A portal user read by the id of the user, given as text. */
	public static class PortalUser extends AbstractUtentePortale {
		/**
		 * Filled from column 1 of the row read by the constructor.
		 */
		String username;

		public PortalUser(String userid) throws SQLException {
			// The id is bound as a query parameter.
			readRow("SELECT username FROM cms_33_utente WHERE userid = ?", userid);
		}

		protected void readRow(ResultSet rs) throws SQLException {
			username = rs.getString(1);
		}

		/**
		 * Returns 0 and writes nothing, since the tests only read.
		 */
		protected int updateRecord(UpdateType updateType, DatabaseStatement dbs) {
			return 0;
		}
	}

	@Test
	public void thePortalUserIsBuiltByItsStringIdConstructor() throws Exception {
		StandardUser user = new StandardUser();
		user.setIdUtente("1");
		// getUtentePortale builds PortalUser through its String constructor from the user's id,
		// and user 1 has the username admin.
		assertEquals("admin", user.getUtentePortale(PortalUser.class).username);
	}

	@Test
	public void concurrentCallsTakeEachIdOnceFromTheirOwnSequence() throws Exception {
		TestDatabase.execute("INSERT INTO cms_41_sequence VALUES ('T_A', 0), ('T_B', 0)");
		// A local Sequence subclass, so that each task can call getNextId on its own sequence
		// name.
		class Taker extends Sequence implements Callable<List<Integer>> {
			final String seq;

			Taker(String seq) {
				this.seq = seq;
			}

			public List<Integer> call() throws Exception {
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < 30; i++) ids.add(getNextId(seq));
				return ids;
			}
		}
		// Three threads, one per task, so all three take ids at the same time.
		ExecutorService pool = Executors.newFixedThreadPool(3);
		List<Future<List<Integer>>> taken = pool.invokeAll(Arrays.asList(new Taker("T_A"), new Taker("T_A"), new Taker("T_B")));
		pool.shutdown();
		// The two T_A lists together hold 60 distinct ids, so no id was handed out twice, while
		// T_B runs alongside on its own counter.
		HashSet<Integer> ids = new HashSet<Integer>(taken.get(0).get());
		ids.addAll(taken.get(1).get());
		assertEquals(60, ids.size());
		// Both counters end at the number of ids taken: 60 for T_A and 30 for T_B.
		assertEquals("T_A,60;T_B,30;", TestDatabase.query("SELECT seq, next_id FROM cms_41_sequence WHERE seq LIKE 'T_%' ORDER BY seq"));
	}
}
