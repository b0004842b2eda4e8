/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.clustering;

import net.nutch.plugin.PluginRuntimeException;

/**
 * Gives the clusterer that the clustering plugin provides.
 */
public class OnlineClustererFactory {

	/**
	 * Always null: the stand-in has no clustering plugin, so clustering is unavailable.
	 */
	public static OnlineClusterer getOnlineClusterer() throws PluginRuntimeException {
		return null;
	}
}
