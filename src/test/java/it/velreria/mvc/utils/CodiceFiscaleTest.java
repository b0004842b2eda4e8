/*
 * Tests CodiceFiscale, which builds the Italian tax code from surname, name, birth date, sex and a
 * town code, and verifies its check character. One helper sets all five inputs with a fixed town
 * code, and each test reads the code or a part of it.
 */
package it.velreria.mvc.utils;

import static org.junit.Assert.*;

import java.util.GregorianCalendar;

import org.junit.Test;

public class CodiceFiscaleTest {

	private static CodiceFiscale codice(String cognome, String nome, int anno, int mese, int giorno, String sesso) throws Exception {
		CodiceFiscale cf = new CodiceFiscale();
		cf.setCognome(cognome);
		cf.setNome(nome);
		// GregorianCalendar months start at 0, so the helper takes months from 1 and subtracts
		// one.
		cf.setDataNascita(new GregorianCalendar(anno, mese - 1, giorno));
		cf.setSesso(sesso);
		cf.setCodiceComune("H501");
		return cf;
	}

	@Test
	public void computesTheCodeFromSurnameNameDateSexAndTown() throws Exception {
		String cf = codice("rossi", "mario", 1980, 1, 1, "M").getCodiceFiscale();
		// rossi gives RSS; mario has only M and R, so it adds its first vowel for MRA; then come
		// 80, A for January, day 01, the town code and the check character U.
		assertEquals("RSSMRA80A01H501U", cf.toUpperCase());
		assertTrue(new CodiceFiscale().checkCodiceControllo(cf));
		assertTrue(CodiceFiscale.isMaschio(cf));
	}

	@Test
	public void womenGetFortyAddedToTheDayAndNamesWithFourConsonantsSkipTheSecond() throws Exception {
		String cf = codice("bianchi", "giancarla", 1975, 6, 5, "F").getCodiceFiscale().toUpperCase();
		// giancarla has the consonants G, N, C, R, L, and with four or more the first, third and
		// fourth are used, giving GCR; June is H, and the day 5 becomes 45 for a woman.
		assertEquals("BNCGCR75H45", cf.substring(0, 11));
		assertFalse(CodiceFiscale.isMaschio(cf));
		assertTrue(new CodiceFiscale().checkCodiceControllo(cf));
		// Replacing the last character with a different letter must fail the check.
		assertFalse(new CodiceFiscale().checkCodiceControllo(cf.substring(0, 15) + (cf.charAt(15) == 'A' ? 'B' : 'A')));
	}

	@Test
	public void shortNamesArePaddedAndIncompleteDataGivesNull() throws Exception {
		assertEquals("PO", codice("po", "ua", 2001, 12, 31, "M").getCodiceFiscale().substring(0, 2).toUpperCase());
		// po and ua have too few letters and are filled out with X, giving POX and UAX; December
		// is T.
		assertTrue(codice("po", "ua", 2001, 12, 31, "M").getCodiceFiscale().toUpperCase().startsWith("POXUAX01T31"));
		CodiceFiscale incompleto = new CodiceFiscale();
		incompleto.setCognome("rossi");
		// With only a surname set, the code cannot be built and the result is null.
		assertNull(incompleto.getCodiceFiscale());
	}

	@Test(expected = Exception.class)
	public void rejectsASexOtherThanMOrF() throws Exception {
		new CodiceFiscale().setSesso("m");
	}
}
