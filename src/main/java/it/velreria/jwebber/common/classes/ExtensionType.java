package it.velreria.jwebber.common.classes;

import java.util.Vector;

/**
 * Classe di utilità per l'amministrazione dei tipi di estensione.
 * 
 * Mantiene un tipo di estensione (cms_35_tipo_ext): un alias per ciascuno degli slot descritti
 * da ExtAliasMetadata, in ordine di tipologia e di posizione; uno slot non usato ha tipologia
 * -1 ed etichetta "".
 */
public class ExtensionType {

	private int mDBIndex = 0;
	private String mName = "";
	private String mDescr = "";
	private Vector<ExtAlias> mAlias = new Vector<ExtAlias>();

	public ExtensionType(int p_numDBIndex, String p_strName, String p_strDescr) {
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

	public String getDescr() {
		return mDescr;
	}

	/**
	 * Aggiunge l'alias dello slot successivo.
	 */
	public void addAlias(ExtAlias p_objAlias) {
		// A slot's position is the call order, which must follow the ExtAliasMetadata tipologies
		// and their positions.
		mAlias.add(p_objAlias);
	}

	public int getAliasListSize() {
		return mAlias.size();
	}

	public ExtAlias getAlias(int p_numSlot) {
		// Throws for a slot outside 0..getAliasListSize()-1.
		return mAlias.get(p_numSlot);
	}
}
