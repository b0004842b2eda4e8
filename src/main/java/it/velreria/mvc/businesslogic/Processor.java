package it.velreria.mvc.businesslogic;

import it.velreria.mvc.businessobject.Risultato;

/**
 * Implementations take a JSON string and return a Risultato, which callers place in fod under
 * "risultato".
 */
public interface Processor {
	/**
	 * Processa il parametro ricevuto
	 * @param jsonInput String La stringa in formato JSON da insersire nei parametri
	 * @return Risultato ritorna l'opzbetto generico Risultato ({ fod.put("risultato", object) }
	 * @throws Exception
	 */
	Risultato calculate(String jsonInput) throws Exception;
}
