/*
 * Declares an abstract subtype of UpdatableRow that adds no members of its own.
 */
package it.velreria.portal.db;

import it.velreria.database.dbconnect.UpdatableRow;

public abstract class AbstractUtentePortale extends UpdatableRow {
	
}
