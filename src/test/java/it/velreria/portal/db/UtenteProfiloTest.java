package it.velreria.portal.db;

import static org.junit.Assert.*;

import it.velreria.TestApplication;
import it.velreria.TestDatabase;
import it.velreria.database.dbconnect.NoRecordFoundException;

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
		TestDatabase.execute("DELETE FROM cms_30_profilo WHERE id_profilo LIKE 'T_%'");
	}

	@Test
	public void readsOneProfileAndAllProfilesInNameOrder() throws Exception {
		assertEquals("Administrators", new UtenteProfilo("ADMIN").getDenominazione());
		assertEquals("ADMIN", new UtenteProfilo("admin").getIdProfilo());

		UtenteProfilo[] all = UtenteProfilo.getAllProfili();
		assertEquals(UtenteProfilo[].class, all.getClass());
		assertEquals("ADMIN", all[0].getIdProfilo());
		assertEquals("ANON", all[1].getIdProfilo());
	}

	@Test
	public void aValueWithQuotesAndBackslashesIsALiteral() throws Exception {
		TestDatabase.execute("INSERT INTO cms_30_profilo VALUES ('T_O''B\\\\r', 'quoted')");
		assertEquals("quoted", new UtenteProfilo("T_O'B\\r").getDenominazione());
		try {
			new UtenteProfilo("x' OR '1'='1");
			fail();
		} catch (NoRecordFoundException e) {
		}
	}

	@Test(expected = NoRecordFoundException.class)
	public void aMissingProfileIsNoRecord() throws Exception {
		new UtenteProfilo("NOBODY");
	}
}
