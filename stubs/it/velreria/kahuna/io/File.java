/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.io;

/**
 * A file-system path, as java.io.File.
 */
public class File extends java.io.File {

	private static final long serialVersionUID = 1L;

	public File(String path) {
		super(path);
	}
}
