/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.lang;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * String checks and conversions.
 */
public class XString {

	/** True when the value is null or empty. */
	public static boolean isBlankNull(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotBlankNull(String value) {
		return !isBlankNull(value);
	}

	/** True when the value is null or empty once trimmed. */
	public static boolean isBlankNullTrim(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlankNullTrim(String value) {
		return !isBlankNullTrim(value);
	}

	/** The value, or dflt when the value is null. */
	public static String toString(String value, String dflt) {
		return value != null ? value : dflt;
	}

	/** A readable size, e.g. "512.0 MB". */
	public static String formatByte(long bytes) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(java.util.Locale.US, "%.1f %s", size, units[unit]);
	}

	/**
	 * Turns the %XX escapes of a URL path (UTF-8 octets) back into characters; '+' and
	 * every other character are kept as they are.
	 */
	public static String convertFromUnicode(String value) {
		if (value == null || value.indexOf('%') < 0) return value;
		StringBuilder out = new StringBuilder();
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			if (c == '%' && isHex(value, i + 1) && isHex(value, i + 2)) {
				octets.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			flush(octets, out);
			out.append(c);
			i++;
		}
		flush(octets, out);
		return out.toString();
	}

	private static boolean isHex(String value, int index) {
		return index < value.length() && Character.digit(value.charAt(index), 16) >= 0;
	}

	private static void flush(ByteArrayOutputStream octets, StringBuilder out) {
		if (octets.size() == 0) return;
		try {
			out.append(octets.toString("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		octets.reset();
	}
}
