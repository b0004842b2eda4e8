package it.velreria.mvc.utils;

public class GenericUtils {

	private GenericUtils() {
	}

	/**
	 * Replaces every occurrence of find in src with repl, as plain text.
	 */
	public static String rimpiazzaStringa(String src, String find, String repl) {
		// A literal match, not a regular expression. An empty find puts repl between every
		// character, e.g. "ab" gives "-a-b-".
		return src.replace(find, repl);
	}
}
