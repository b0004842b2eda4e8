/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.searcher;

import java.io.File;

/**
 * One matching file and its score. It carries the file itself rather than an index, since
 * the files are read again at each search.
 */
public class Hit {

	final File file;
	/** The path relative to the searched folder, with / between the names. */
	final String path;
	private final int score;

	Hit(File file, String path, int score) {
		this.file = file;
		this.path = path;
		this.score = score;
	}

	/** How many times the terms occur in the file. */
	public int getScore() {
		return score;
	}
}
