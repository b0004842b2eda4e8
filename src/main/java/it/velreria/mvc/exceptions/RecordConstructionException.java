package it.velreria.mvc.exceptions;

import javax.servlet.ServletException;

/**
 * utilizzata per generare una eccezione in fase di costruzione del bean dei dati per la pagina con cui vogliamo visualizzare dei dati estratti dal database (un RecordInterface).
 *
 */
public class RecordConstructionException extends ServletException {

	public RecordConstructionException(String s){
		super(s);
	}
	
	public RecordConstructionException(String s, Throwable e){
		super(s, e);
	}


}
