/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.util.calendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date-time with the formats the application writes.
 */
public class EnterpriseCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public EnterpriseCalendar(Date date) {
		setTime(date);
	}

	public static EnterpriseCalendar now() {
		return new EnterpriseCalendar(new Date());
	}

	/** The calendar of the given date, or null for null. */
	public static EnterpriseCalendar newInstance(Date date) {
		return date == null ? null : new EnterpriseCalendar(date);
	}

	/** Formats with a SimpleDateFormat pattern in the local time zone. */
	public String format(String pattern) {
		return new SimpleDateFormat(pattern).format(getTime());
	}

	/** e.g. 2026-12-12T08:30:00Z */
	public String formatISO8601zulu() {
		return format("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	}

	/** e.g. Saturday, 12-Dec-26 08:30:00 GMT */
	public String formatRFC1036() {
		SimpleDateFormat format = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(getTime());
	}

	/** e.g. 2026-12-12 08:30:00 UTC */
	public String toStringUTC() {
		return format("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
	}

	private String format(String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(UTC);
		return format.format(getTime());
	}
}
