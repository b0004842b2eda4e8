/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.clustering;

/**
 * A clusterer of hits. The CMS only checks whether one is there; the stand-in has none.
 */
public interface OnlineClusterer {
}
