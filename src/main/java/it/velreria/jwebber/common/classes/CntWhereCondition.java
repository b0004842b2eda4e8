package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione dei contenuti.
 * 
 * Mantiene le informazioni relative alla condizione di ricerca. 
 *
 */
public class CntWhereCondition
{
	/** Costante per identificare l'operatore = */
	public static final String OPERATOR_EQUAL = "=";
	/** Costante per identificare l'operatore LIKE */
	public static final String OPERATOR_LIKE = "LIKE";
	/** Costante per identificare l'operatore > */
	public static final String OPERATOR_GREATER_THEN = ">";
	/** Costante per identificare l'operatore < */
	public static final String OPERATOR_SMALLER_THEN = "<";
	/** Costante per identificare l'operatore >= */
	public static final String OPERATOR_GREATER_EQUAL_THEN = ">=";
	/** Costante per identificare l'operatore <= */
	public static final String OPERATOR_SMALLER_EQUAL_THEN = "<=";
	
	/** Alias a cui appartiene la condizione */
	private CntAlias alias = null;
	/** Operatore della condizione */
	private String operator = null;
	/** Valore dei questa condizione */
	private String value = null;

	/** Costruttore che valorizza l'oggetto
	 * 
	 * @param alias Alias a cui appartiene la conndizione
	 * @param operator Variabile di tipo operatore 
	 * @param value Valore dell'attributo nella condizione
	 */
	public CntWhereCondition(CntAlias alias, String operator, String value)
	{
		// No check is made here; getFilter later dereferences the alias and replaces an unknown
		// operator with "=".
		this.alias = alias;
		this.operator = operator;
		this.value = value;
	}

	public CntAlias getAlias()
	{
		return this.alias;
	}

	public void setAlias(CntAlias alias)
	{
		this.alias = alias;
	}

	public String getOperator()
	{
		return this.operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}	
}
