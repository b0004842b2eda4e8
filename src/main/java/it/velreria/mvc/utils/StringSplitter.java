package it.velreria.mvc.utils;

/**
 * Splits a text on a delimiter string, one token at a time. Unlike StringTokenizer it keeps
 * empty tokens: "a,,b" gives "a", "" and "b".
 */
public class StringSplitter {

	private final String text;
	private final String delimiter;
	private int position = 0;

	public StringSplitter(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
	}

	public boolean hasMoreElements() {
		// True once more after the last delimiter, so "a," gives "a" and then "". An empty text
		// gives one empty token.
		return position <= text.length();
	}

	public String nextToken() {
		int end = text.indexOf(delimiter, position);
		String token;
		if (end < 0) {
			token = text.substring(position);
			// One past the end marks that the last token has been handed out.
			position = text.length() + 1;
		} else {
			token = text.substring(position, end);
			// Skips the whole delimiter, not just one character.
			position = end + delimiter.length();
		}
		return token;
	}
}
