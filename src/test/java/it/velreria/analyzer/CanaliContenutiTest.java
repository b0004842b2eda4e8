/*
 * Checks the two readers of channels and contents directly against the database, with no web
 * server. Setup starts the application and inserts channels and contents with ids above 9000, and
 * teardown removes them by that same bound.
 */
package it.velreria.analyzer;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CanaliContenutiTest {

	@BeforeClass
	public static void rows() throws Exception {
		TestApplication.start();
		// 'zz Archivio' sorts just before 'zz Notizie', and the test expects both names to sort
		// after every other channel.
		TestDatabase.execute(
				"INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, n09_cha_online_produz) VALUES (9001, 'zz Notizie', 1), (9002, 'zz Archivio', 0)",
				"INSERT INTO cms_11_contenuti (n11_cnt_oid, n11_tic_oid, v11_cnt_testo1) VALUES (9001, 901, 'primo'), (9002, 901, 'secondo'), (9003, 902, 'altro')",
				"INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online, d12_cmd_dat_creaz, d12_cmd_deleted) VALUES "
						+ "(9001, 1, '2020-01-02', NULL), (9002, 0, '2020-01-01', '2020-02-01'), (9003, 1, '2020-01-01', NULL)");
	}

	@AfterClass
	public static void cleanup() throws Exception {
		TestDatabase.execute("DELETE FROM cms_09_canali WHERE n09_cha_oid > 9000", "DELETE FROM cms_11_contenuti WHERE n11_cnt_oid > 9000",
				"DELETE FROM cms_12_contenuti_metadata WHERE n12_cnt_oid > 9000");
	}

	@Test
	public void channelsAreReadInNameOrderWithTheirOnlineFlag() throws Exception {
		// The result must be typed Canali[], not an Object[] holding channels.
		Canali[] canali = Canali.getCanali();
		assertEquals(Canali[].class, canali.getClass());
		Canali archivio = canali[canali.length - 2], notizie = canali[canali.length - 1];
		assertEquals("9002", archivio.getCodice());
		assertFalse(archivio.isOnLine());
		assertEquals("zz Notizie", notizie.getDescrizione());
		assertTrue(notizie.isOnLine());
	}

	@Test
	public void contentsOfOneTypeAreReadInCreationOrder() throws Exception {
		// Type 901 holds 9001 and 9002 but not 9003. 9002 was created on 2020-01-01 and later
		// deleted, so it comes before 9001, created on 2020-01-02.
		Contenuti[] contenuti = Contenuti.getContenuti(901);
		assertEquals(2, contenuti.length);
		assertEquals("secondo", contenuti[0].getDescrizione());
		assertTrue(contenuti[0].isDelete());
		assertFalse(contenuti[0].isOnLine());
		assertEquals("9001", contenuti[1].getCodice());
		assertTrue(contenuti[1].isOnLine());
		assertFalse(contenuti[1].isDelete());
		// A type with no contents yields an empty Contenuti[] rather than null.
		assertEquals(Contenuti[].class, Contenuti.getContenuti(903).getClass());
		assertEquals(0, Contenuti.getContenuti(903).length);
	}
}
