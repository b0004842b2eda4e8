package it.velreria.mvc.exceptions;

/**
 * tipo di eccezione da lanciare in caso di errori
 *  nella ricerca di dati per la PagineView<br>
*/

public class DataTransformerException extends AppException {
	/**
	 * Always requires a root cause.
	 */
	public DataTransformerException(String s, Throwable rootCause){
		super(s, rootCause);
	}
}
