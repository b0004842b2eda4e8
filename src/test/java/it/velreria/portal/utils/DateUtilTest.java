/*
 * Checks that DateUtil formats a date with its default pattern and with a given one, parses
 * strings back to the same instant, and gives an empty string or null on bad input instead of
 * throwing.
 */
package it.velreria.portal.utils;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * Calendar months count from zero, so 2 is March; the time is local.
	 */
	private final Date date = new GregorianCalendar(2021, 2, 5, 14, 30, 0).getTime();

	@Test
	public void formatsAndParsesDates() {
		assertEquals("2021-03-05 14:30:00", DateUtil.date2String(date));
		assertEquals("05/03/2021", DateUtil.date2String(date, "dd/MM/yyyy"));
		// The one-argument parse reads day-month-year order, unlike the year-first default output.
		assertEquals(date, DateUtil.string2Date("05-03-2021 14:30:00"));
		assertEquals(date, DateUtil.string2Date("2021-03-05 14:30", "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void badInputGivesEmptyStringOrNull() {
		assertEquals("", DateUtil.date2String(null));
		assertEquals("", DateUtil.date2String(date, "not a pattern q"));
		assertNull(DateUtil.string2Date(""));
		assertNull(DateUtil.string2Date("5 marzo 2021"));
		assertNull(DateUtil.string2Date(null, "yyyy"));
	}
}
