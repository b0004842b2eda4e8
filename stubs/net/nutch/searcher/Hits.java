/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.searcher;

import java.util.Arrays;

/**
 * The hits that a search kept, best first, and the count of all matching files.
 */
public class Hits {

	private final Hit[] hits;
	private final long total;

	Hits(Hit[] hits, long total) {
		this.hits = hits;
		this.total = total;
	}

	/** The number of all matching files, before the limits of the search. */
	public long getTotal() {
		return total;
	}

	/** The number of hits held. */
	public int getLength() {
		return hits.length;
	}

	/**
	 * The held hits from start, at most length of them; the slice is cut to the hits held, so
	 * it is empty when start is past them or length is not positive.
	 */
	public Hit[] getHits(int start, int length) {
		int from = Math.max(0, Math.min(start, hits.length));
		int to = from + Math.max(0, Math.min(length, hits.length - from));
		return Arrays.copyOfRange(hits, from, to);
	}
}
