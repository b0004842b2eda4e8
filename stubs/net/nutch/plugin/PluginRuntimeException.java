/*
 * Small replacement of the old search library net.nutch (Nutch 0.6 era, not served by any
 * registry): only the members that the CMS calls (TextSearchPR). It searches for real the
 * text of the files under the folder that the setting searcher.dir names.
 */
package net.nutch.plugin;

/**
 * A plugin cannot be loaded. The stand-in has no plugins, so it never throws it.
 */
public class PluginRuntimeException extends Exception {

	private static final long serialVersionUID = 1L;
}
