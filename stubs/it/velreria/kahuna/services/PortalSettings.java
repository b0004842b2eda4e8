/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.services;

/**
 * The settings that the services read.
 */
public interface PortalSettings {

	String get(String key);

	String get(String key, String dflt);

	boolean getBoolean(String key, boolean dflt);
}
