/*
 * Holds one alias entry: type index, type name and value, fixed by the constructor, plus an order
 * number and a requested flag that can be changed later. It has the same first five fields as
 * CntAlias, without the in-list flag or column name.
 */
package it.velreria.jwebber.common.classes;

public class ExtAlias {
	
    private int mTypeIndex = 0;
    private String mTypeName = "";
    private String mValue = "";
    private int order = 0;
    private boolean requested = false;
    public ExtAlias(int p_numIndex, String p_strName, String p_strValue, int order, boolean requested) {
        mTypeIndex = p_numIndex;
        mTypeName = p_strName;
        mValue = p_strValue;
		this.order = order;
		this.requested = requested;
    }
    
    public int getTypeIndex() {
        return mTypeIndex;
    }
    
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

}
