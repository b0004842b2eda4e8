/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.searcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A query: the lower-case terms that a file must all contain.
 */
public class Query {

	/** The distinct terms, in the order of the query. */
	final Set<String> terms;

	private Query(Set<String> terms) {
		this.terms = Collections.unmodifiableSet(terms);
	}

	/**
	 * Splits the text into lower-case terms: the words of letters and digits; every other
	 * character only separates them (no phrases, no operators). A null or blank text gives a
	 * query without terms, which matches no file.
	 *
	 * @throws IOException never; declared as the caller expects
	 */
	public static Query parse(String text) throws IOException {
		// Nutch's own parser also keeps quoted phrases and terms excluded with a minus sign; this
		// stub drops those marks and keeps only the words.
		Set<String> terms = new LinkedHashSet<String>();
		if (text != null) {
			for (int[] span : words(text)) terms.add(word(text, span));
		}
		return new Query(terms);
	}

	/** The spans {start, end} of the words of letters and digits in text. */
	static List<int[]> words(String text) {
		List<int[]> spans = new ArrayList<int[]>();
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			if (!isWordChar(cp)) {
				i += Character.charCount(cp);
				continue;
			}
			int start = i;
			while (i < text.length() && isWordChar(text.codePointAt(i))) i += Character.charCount(text.codePointAt(i));
			spans.add(new int[] { start, i });
		}
		return spans;
	}

	/** The word at span, in lower case. */
	static String word(String text, int[] span) {
		return text.substring(span[0], span[1]).toLowerCase(Locale.ROOT);
	}

	static boolean isWordChar(int codePoint) {
		return Character.isLetterOrDigit(codePoint);
	}
}
