/*
 * Plain stand-in for the maker's storage and lock engine it.velreria.s4fs (not served by any
 * registry): it keeps no storage and runs no cleaner; it only lets WebApp start and stop.
 */
package it.velreria.s4fs;

/**
 * The engine cannot be configured.
 */
public class S4Exception extends Exception {

	private static final long serialVersionUID = 1L;
}
