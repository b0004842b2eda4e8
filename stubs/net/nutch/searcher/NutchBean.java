/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.searcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import net.nutch.util.NutchConf;

/**
 * Searches the text of the files under the folder that searcher.dir names (a relative value
 * is resolved against the root of the web application). The files are read at each search;
 * there is no index. A file is searched when it is at most 1 MB and holds no NUL byte; it is
 * read as UTF-8 text.
 */
public class NutchBean {

	private static final long MAX_FILE_SIZE = 1024 * 1024;
	/** Characters of text shown before the first term in a summary, and in all. */
	private static final int SUMMARY_BEFORE = 60;
	private static final int SUMMARY_LENGTH = 200;

	private final File dir;
	private final String profile;

	private NutchBean(File dir, String profile) {
		this.dir = dir;
		this.profile = profile;
	}

	/**
	 * The bean of the profile, kept in the attributes of app. It searches the sub-folder of
	 * searcher.dir named after the profile when that exists, else searcher.dir itself.
	 *
	 * @param s ignored
	 * @throws IOException when searcher.dir is not set, or is relative and app has no real root
	 */
	public static NutchBean get(ServletContext app, String s, String profile) throws IOException {
		String key = NutchBean.class.getName() + "." + profile;
		synchronized (NutchBean.class) {
			NutchBean bean = (NutchBean) app.getAttribute(key);
			if (bean == null) {
				bean = new NutchBean(searcherDir(app), profile);
				app.setAttribute(key, bean);
			}
			return bean;
		}
	}

	private static File searcherDir(ServletContext app) throws IOException {
		String value = NutchConf.get("searcher.dir");
		if (value == null || value.isEmpty()) throw new IOException("searcher.dir is not set");
		File dir = new File(value);
		if (dir.isAbsolute()) return dir;
		String root = app.getRealPath("/");
		if (root == null) throw new IOException("no real root to resolve searcher.dir " + value);
		return new File(root, value);
	}

	/**
	 * Finds the files that contain every term of the query as a whole word, in any case. The
	 * score of a file is the number of occurrences of the terms; the best come first, then by
	 * path. At most maxHitsPerSite hits are kept from one site, the sub-folder of the searched
	 * folder that a file is in (the files directly in it are one site; a value of 0 or less
	 * means no limit), and at most numHits in all.
	 */
	public Hits search(Query query, int numHits, int maxHitsPerSite) throws IOException {
		List<Hit> matches = new ArrayList<Hit>();
		collect(searchedDir(), "", query.terms, matches);
		matches.sort(Comparator.comparingInt(Hit::getScore).reversed().thenComparing(h -> h.path));
		List<Hit> kept = new ArrayList<Hit>();
		Map<String, Integer> perSite = new HashMap<String, Integer>();
		for (Hit hit : matches) {
			if (kept.size() >= numHits) break;
			if (maxHitsPerSite > 0 && perSite.merge(site(hit.path), 1, Integer::sum) > maxHitsPerSite) continue;
			kept.add(hit);
		}
		return new Hits(kept.toArray(new Hit[0]), matches.size());
	}

	/** The url (path relative to the searched folder) and the title (file name) of each hit. */
	public HitDetails[] getDetails(Hit[] hits) throws IOException {
		HitDetails[] details = new HitDetails[hits.length];
		for (int i = 0; i < hits.length; i++) details[i] = new HitDetails(hits[i].file, hits[i].path, hits[i].file.getName());
		return details;
	}

	/**
	 * For each hit, an HTML snippet of the text around the first term, with the terms in
	 * &lt;b&gt; and the rest escaped; empty when the file can no longer be read.
	 */
	public String[] getSummary(HitDetails[] details, Query query) throws IOException {
		String[] summaries = new String[details.length];
		for (int i = 0; i < details.length; i++) {
			String text = read(details[i].file);
			summaries[i] = text == null ? "" : summary(text, query.terms);
		}
		return summaries;
	}

	private File searchedDir() {
		File sub = new File(dir, profile);
		return sub.isDirectory() ? sub : dir;
	}

	private static void collect(File folder, String prefix, Set<String> terms, List<Hit> matches) {
		File[] files = folder.listFiles();
		if (files == null) return;
		for (File file : files) {
			String path = prefix + file.getName();
			if (Files.isDirectory(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
				collect(file, path + "/", terms, matches);
				continue;
			}
			String text = read(file);
			int score = text == null ? 0 : score(text, terms);
			if (score > 0) matches.add(new Hit(file, path, score));
		}
	}

	/** The text of a searchable file, or null when it is not one or cannot be read. */
	private static String read(File file) {
		if (!file.isFile() || file.length() > MAX_FILE_SIZE) return null;
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
		for (byte b : bytes) {
			if (b == 0) return null;
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** The number of occurrences of the terms, or 0 when one of them is missing. */
	private static int score(String text, Set<String> terms) {
		if (terms.isEmpty()) return 0;
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int[] span : Query.words(text)) {
			String word = Query.word(text, span);
			if (terms.contains(word)) counts.merge(word, 1, Integer::sum);
		}
		if (counts.size() < terms.size()) return 0;
		int score = 0;
		for (int count : counts.values()) score += count;
		return score;
	}

	private static String site(String path) {
		int slash = path.indexOf('/');
		return slash < 0 ? "" : path.substring(0, slash);
	}

	private static String summary(String text, Set<String> terms) {
		int first = 0;
		for (int[] span : Query.words(text)) {
			if (terms.contains(Query.word(text, span))) {
				first = span[0];
				break;
			}
		}
		int from = Math.max(0, first - SUMMARY_BEFORE);
		int to = Math.min(text.length(), from + SUMMARY_LENGTH);
		// Widen the window so that it cuts neither a character nor a word.
		if (from > 0 && Character.isLowSurrogate(text.charAt(from))) from--;
		if (to < text.length() && Character.isLowSurrogate(text.charAt(to))) to++;
		while (from > 0 && Query.isWordChar(text.codePointBefore(from))) from -= Character.charCount(text.codePointBefore(from));
		while (to < text.length() && Query.isWordChar(text.codePointAt(to))) to += Character.charCount(text.codePointAt(to));
		String window = text.substring(from, to).trim();
		StringBuilder out = new StringBuilder();
		if (from > 0) out.append("... ");
		int done = 0;
		for (int[] span : Query.words(window)) {
			if (!terms.contains(Query.word(window, span))) continue;
			out.append(escape(window.substring(done, span[0])));
			out.append("<b>").append(escape(window.substring(span[0], span[1]))).append("</b>");
			done = span[1];
		}
		out.append(escape(window.substring(done)));
		if (to < text.length()) out.append(" ...");
		return out.toString();
	}

	/** The text with runs of white space made one space and the HTML characters escaped. */
	private static String escape(String text) {
		String plain = text.replaceAll("\\s+", " ");
		StringBuilder out = new StringBuilder(plain.length());
		for (int i = 0; i < plain.length(); i++) {
			char c = plain.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
