package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione delle estensioni.
 * 
 * Mantiene un'estensione (cms_34_estensioni): per ogni slot del suo tipo, nella riga 0 della
 * lista dei valori il valore e nella riga 1 l'indice della tipologia (null per uno slot vuoto).
 */
public class Extension {

	private int mDBIndex = 0;
	private String mName = "";
	/**
	 * The list starts as 2×0, so the size is 0 until setValueList.
	 */
	private String[][] mValueList = new String[2][0];
	private ExtensionType mExtensionType = null;

	public Extension(int p_numDBIndex, String p_strName) {
		mDBIndex = p_numDBIndex;
		mName = p_strName;
	}

	public int getDBIndex() {
		return mDBIndex;
	}

	public String getName() {
		return mName;
	}

	public void setValueList(String[][] p_arrValues) {
		// The caller's array is kept itself; its row 0 length is the size.
		mValueList = p_arrValues;
	}

	public int getValueListSize() {
		return mValueList[0].length;
	}

	public String getValue(int p_numIndex) {
		return mValueList[0][p_numIndex];
	}

	public ExtensionType getExtensionType() {
		return mExtensionType;
	}

	public void setExtensionType(ExtensionType p_objExtensionType) {
		mExtensionType = p_objExtensionType;
	}

	/**
	 * @return l'id del tipo dell'estensione
	 */
	public int getExtTypeDBIndex() {
		// Throws when no extension type has been set.
		return mExtensionType.getDBIndex();
	}
}
