package it.velreria.jwebber.common.classes;

import it.velreria.mvc.utils.RewriteUtils;

import java.util.Date;

/**
 * Classe di utilità per l'amministrazione dei contenuti.
 * 
 * Mantiene un contenuto (cms_11_contenuti e cms_12_contenuti_metadata): per ogni slot del suo
 * tipo, nella riga 0 della lista dei valori il valore e nella riga 1 l'indice della tipologia
 * (null per uno slot vuoto).
 */
public class Content {

	private int mDBIndex = 0;
	private String mName = "";
	private String mDescr = "";
	private boolean mOnline = false;
	private Date mCreateDate = null;
	private Date mValidFromDate = null;
	private Date mExpiryDate = null;
	private Date mLastModifyDate = null;
	private Date mApproveDate = null;
	private Date mDeleteDate = null;
	/**
	 * The list starts as 2×0, so the size is 0 until setValueList and getElement then returns null
	 * without using the content type.
	 */
	private String[][] mValueList = new String[2][0];
	private ContentType mContentType = null;

	public Content(int p_numDBIndex, String p_strName, String p_strDescr) {
		mDBIndex = p_numDBIndex;
		mName = p_strName;
		mDescr = p_strDescr;
	}

	public int getDBIndex() {
		return mDBIndex;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return il nome nella forma usata negli indirizzi delle pagine
	 */
	public String getName4Rewrite() {
		// A null name is rewritten as "".
		return RewriteUtils.rewriteCMSWeb(mName == null ? "" : mName);
	}

	public String getDescr() {
		return mDescr;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean p_bolOnline) {
		mOnline = p_bolOnline;
	}

	public Date getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(Date p_datCreate) {
		mCreateDate = p_datCreate;
	}

	public Date getValidFromDate() {
		return mValidFromDate;
	}

	public void setValidFromDate(Date p_datValidFrom) {
		mValidFromDate = p_datValidFrom;
	}

	public Date getExpiryDate() {
		return mExpiryDate;
	}

	public void setExpiryDate(Date p_datExpiry) {
		mExpiryDate = p_datExpiry;
	}

	public Date getLastModifyDate() {
		return mLastModifyDate;
	}

	public void setLastModifyDate(Date p_datLastModify) {
		mLastModifyDate = p_datLastModify;
	}

	public Date getApproveDate() {
		return mApproveDate;
	}

	public void setApproveDate(Date p_datApprove) {
		mApproveDate = p_datApprove;
	}

	public Date getDeleteDate() {
		return mDeleteDate;
	}

	public void setDeleteDate(Date p_datDelete) {
		mDeleteDate = p_datDelete;
	}

	public void setValueList(String[][] p_arrValues) {
		// The caller's array is kept itself, so later changes to it show here.
		mValueList = p_arrValues;
	}

	public int getValueListSize() {
		// Only row 0 sets the size; row 1 must be at least as long for each slot to have its
		// tipology.
		return mValueList[0].length;
	}

	public String getValue(int p_numIndex) {
		return mValueList[0][p_numIndex];
	}

	/**
	 * @return il valore dello slot con l'etichetta indicata; null se nessuno slot la porta
	 */
	public String getElement(String p_strAlias) {
		// Value i pairs with alias i of the type. With a non-empty list, the content type must be
		// set and hold at least as many aliases.
		for (int i = 0; i < getValueListSize(); i++)
			if (mContentType.getAlias(i).getValue().equals(p_strAlias)) return getValue(i);
		return null;
	}

	public ContentType getContentType() {
		return mContentType;
	}

	public void setContentType(ContentType p_objContentType) {
		mContentType = p_objContentType;
	}

	/**
	 * @return l'id del tipo del contenuto
	 */
	public int getCTypeDBIndex() {
		// Throws when no content type has been set.
		return mContentType.getDBIndex();
	}
}
