package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione degli editor.
 * 
 * Mantiene le informazioni relative alla posizione nel sito dei canale.
 *
 */
public class ChannelPosition
{
	/** Variabile di istanza contenete il codice della posizione del canale. */
	private String pos_code	= "";
	/** Variabile di istanza contenente la descrizione della posizione del canale. */
	private String pos_descr = "";

	/**
	 * Stores both values exactly as passed; null is not replaced by the empty-string defaults of
	 * the fields.
	 */
	public ChannelPosition(String pos_code, String pos_descr) 
	{
		this.pos_code = pos_code ;
		this.pos_descr = pos_descr ;
	}

	public String getPos_code() 
	{
		return pos_code;
	}

	public void setPos_code(String pos_code) 
	{
		this.pos_code = pos_code;
	}

	public String getPos_descr() 
	{
		return pos_descr;
	}

	public void setPos_descr(String pos_descr) 
	{
		this.pos_descr = pos_descr;
	}
}
