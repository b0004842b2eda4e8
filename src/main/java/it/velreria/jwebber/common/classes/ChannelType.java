package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione dei canali.
 * 
 * Mantiene le informazioni relative al tipo di canale
 *
 */
public class ChannelType
{
	/** Variabile di istanza contenente il tipo del canale. */
	private String chaType = "";
	/** Variabile di istanza contenente la descrizione del tipo di canale. */
	private String chaTypeDescr = "";
	/** Variabile di istanza che indica se il tipo di canale e' default. */
	private boolean isDefault = false;
	/** Variabile di istanza contenente il container del tipo di canale. */
	private String container = ""; 	
	/** Variabile contenente il flag di creazione */
	private boolean chaTypeCrea = false;
	
	/**
	 * All five fields are taken as given; a null container or description overrides the
	 * empty-string default.
	 */
	public ChannelType(String chaType, String chaTypeDescr, boolean isDefault, String container, boolean chaTypeCrea)
	{
		this.chaType = chaType;
		this.chaTypeDescr = chaTypeDescr;
		this.isDefault = isDefault;
		this.container = container;
		this.chaTypeCrea = chaTypeCrea;		
	}
	
	public String getChaType()
	{
		return chaType;
	}

	public void setChaType(String chaType)
	{
		this.chaType = chaType;
	}

	public String getChaTypeDescr()
	{
		return chaTypeDescr;
	}

	public void setChaTypeDescr(String chaTypeDescr)
	{
		this.chaTypeDescr = chaTypeDescr;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	/**
	 * Because the field is named isDefault, the accessor pair is isDefault/setDefault rather than
	 * getIsDefault.
	 */
	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public String getContainer()
	{
		return container;
	}

	public void setContainer(String container)
	{
		this.container = container;
	}

	public boolean isChaTypeCrea()
	{
		return chaTypeCrea;
	}

	public void setChaTypeCrea(boolean chaTypeCrea)
	{
		this.chaTypeCrea = chaTypeCrea;
	}
}
