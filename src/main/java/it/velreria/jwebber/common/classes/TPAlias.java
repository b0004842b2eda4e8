package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione dei template.
 * 
 * Permette di mantenere le informazioni relative al tipo di template,
 * inidicate nelle tabella del db.
 *
 */
public class TPAlias {
	
	/** Indica l'indice del campo all'interno del DB*/
    private int mDBIndex = 0;
    /**Rappresenta il valore del campo in forma testuale*/
    private String mAlias = "";
    /** Indica il tipo del campo */
    private int mType = 0;
    /** Contiene il valore dell'attributo del campo */
    private String mValue = "";
    /** identica se il campo e' stato cancellato */
    private boolean deleted = false;
    
    /**
     * Costruttore con parametri.
     * 
     * @param p_numDBIndex indice del campo all'interno del DB.
     * @param p_strAlias Rappresenta il valore del campo in forma testuale.
     * @param p_numType Indica il tipo del campo.
     */
    public TPAlias(int p_numDBIndex, String p_strAlias, int p_numType) {
        // The value always starts as "" and the deleted flag as false; setters change them later.
        mDBIndex = p_numDBIndex;
        mAlias = p_strAlias;
        mType = p_numType;
        mValue = "";
    }
    
    /** 
     * @return indice del campo all'interno del DB.
     */
    public int getDBIndex() {
        return mDBIndex;
    }
    
    /** 
     * @return variabile di tipo String. Rappresenta il valore del campo in forma testuale.
     */
    public String getAlias() {
        return mAlias;
    }
    
    /** 
     * Imposta il valore del campo in forma testuale
     * 
     * @param p_strAlias variabile di tipo String.
     */    
    public void setAlias(String p_strAlias) {
        mAlias = p_strAlias;
    }
    
    /** 
     * @return Indice indicante il tipo del campo
     */
    public int getType() {
        return mType;
    }
    
    /** 
     * @return il valore dell'attributo del campo
     */
    public String getValue() {
        return mValue;
    }
    
    /** 
     * Imposta il valore dell'attributo del campo
     * 
     * @param p_strValue il valore da asseggnare al'attributo nel campo
     */
    public void setValue(String p_strValue) {
        mValue = p_strValue;
    }

	public boolean isDeleted()
	{
		return this.deleted;
	}

	/**
	 * This only sets a flag; no record is removed by this object.
	 */
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
}
