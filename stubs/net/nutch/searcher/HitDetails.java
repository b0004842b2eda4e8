/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.searcher;

import java.io.File;

/**
 * The fields of a hit that a view shows.
 */
public class HitDetails {

	final File file;
	private final String url;
	private final String title;

	HitDetails(File file, String url, String title) {
		this.file = file;
		this.url = url;
		this.title = title;
	}

	/**
	 * "url": the path of the file relative to the searched folder, with / between the names;
	 * "title": the file name; null for any other field.
	 */
	public String getValue(String field) {
		if ("url".equals(field)) return url;
		if ("title".equals(field)) return title;
		return null;
	}
}
