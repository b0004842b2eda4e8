/*
 * Plain stand-in for the maker's storage and lock engine it.velreria.s4fs (not served by any
 * registry): it keeps no storage and runs no cleaner; it only lets WebApp start and stop.
 */
package it.velreria.s4fs;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.kahuna.services.PortalSettings;

/**
 * The engine's settings (the s4.* keys) and the database it would use.
 */
public class S4Config {

	public S4Config(PortalSettings settings, ConnectionManager cm) {
	}
}
