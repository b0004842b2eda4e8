package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione del profilo.
 * 
 * Mantiene le informazioni relative l'id ed il nome del propfilo.
 *
 */ 
public class ProfiloUtente
{
	/** Variabile di istanza contenente l'id del profilo. */
	private String id_profilo = "";
	
	/** Variabili di istanza contenente il nome del profilo. */
	private String descr = "";

	/** Costruttore.
	 * 
	 * @param id_profilo id del profilo.
	 * @param descr Nome del profilo.
	 */
	public ProfiloUtente (String id_profilo,String descr) {
		// Both values are stored as passed.
		this.id_profilo = id_profilo;
		this.descr = descr;
	}

	/** Restituisce il nome del profilo
	 * 
	 * @return Nome del profilo.
	 */
	public String getDescr()
	{
		return this.descr;
	}

	/** Permette di impostare il nome di un profilo utente.
	 * 
	 * @param descr nome del profilo da impostare.
	 */
	public void setDescr(String descr)
	{
		this.descr = descr;
	}

	/** Restituisce l'id del profilo.
	 * 
	 * @return id del profilo.
	 */
	public String getIdProfilo()
	{
		return this.id_profilo;
	}
}
