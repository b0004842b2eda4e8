/*
 * Carries one content field alias: type index, type name and value, fixed at construction, plus an
 * order number, requested and in-list flags, and the content column it maps to, which have
 * setters. The constructor stores every argument as passed.
 */
package it.velreria.jwebber.common.classes;

/**
 * Classe di utilit&agrave; per l'amministrazione dei contenuti.
 * 
 * Fornisce le informazioni indicate nella tabella del database.
 *
 */
public class CntAlias {
	
    private int mTypeIndex = 0;
    private String mTypeName = "";
    private String mValue = "";
    private int order = 0;
    private boolean requested = false;
    private boolean inList = false;
    private String contentColumnName = "";
    public CntAlias(int p_numIndex, String p_strName, String p_strValue, int order, boolean requested, boolean inList, String contentColumnName) {
        mTypeIndex = p_numIndex;
        mTypeName = p_strName;
        mValue = p_strValue;
		this.order = order;
		this.requested = requested;
		this.inList = inList;
		this.contentColumnName = contentColumnName;
    }
    
    public int getTypeIndex() {
        return mTypeIndex;
    }
    
    /**
     * CntFilter.getFilter compares this with cntNumeroFloat and cntNumeroIntero to decide whether
     * a condition value that looks numeric is written unquoted.
     */
    public String getTypeName() {
        return mTypeName;
    }
    
    public String getValue() {
        return mValue;
    }

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}

	public boolean isInList() {
		return inList;
	}

	public void setInList(boolean inList) {
		this.inList = inList;
	}

	/**
	 * CntFilter.getFilter wraps this name in lower() as the left side of each WHERE condition
	 * built for this alias.
	 */
	public String getContentColumnName() {
		return contentColumnName;
	}

	public void setContentColumnName(String contentColumnName) {
		this.contentColumnName = contentColumnName;
	}
}
