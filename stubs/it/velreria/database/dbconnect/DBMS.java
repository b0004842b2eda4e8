/*
 * Replacement of the maker's database library it.velreria.database.dbconnect (not served by
 * any registry), over JDBC: only the members that jwebber calls.
 */
package it.velreria.database.dbconnect;

/**
 * The database servers whose SQL the application writes.
 */
public enum DBMS {
	MARIADB
}
