package it.velreria.jwebber.common.classes;

import java.util.Vector;

/**
 * Classe di utilità per l'amministrazione dei tipi di contenuto.
 * 
 * Mantiene le informazioni di un tipo di contenuto (cms_10_tipi_contenuto): un alias per
 * ciascuno degli slot descritti da CntAliasMetadata, in ordine di tipologia e di posizione;
 * uno slot non usato ha tipologia -1 ed etichetta "". Il filtro, se presente, limita i
 * contenuti modificabili a quelli il cui alias filterOn ha un valore tra quelli restituiti
 * dalla query filter (con i segnaposto @userid e @id_profilo).
 */
public class ContentType {

	private int mDBIndex = 0;
	private String mName = "";
	private String mDescr = "";
	private boolean mWorkflow = false;
	private int mMaxCnt = 0;
	private Vector<CntAlias> mAlias = new Vector<CntAlias>();
	private String mFilterOn = "";
	private String mFilter = "";

	public ContentType(int p_numDBIndex, String p_strName, String p_strDescr, boolean p_bolWorkflow, int p_numMaxCnt) {
		mDBIndex = p_numDBIndex;
		mName = p_strName;
		mDescr = p_strDescr;
		mWorkflow = p_bolWorkflow;
		mMaxCnt = p_numMaxCnt;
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

	public boolean hasWorkflow() {
		return mWorkflow;
	}

	/**
	 * @return il numero massimo di contenuti del tipo
	 */
	public int getMaxCnt() {
		return mMaxCnt;
	}

	/**
	 * Aggiunge l'alias dello slot successivo.
	 */
	public void addAlias(CntAlias p_objAlias) {
		// A slot's position is the call order. Ctype_mgr binds alias i to the column at position i
		// of fn_SlotColumns, so aliases must follow that order.
		mAlias.add(p_objAlias);
	}

	public int getAliasListSize() {
		return mAlias.size();
	}

	public CntAlias getAlias(int p_numSlot) {
		return mAlias.get(p_numSlot);
	}

	public String getFilterOn() {
		return mFilterOn;
	}

	public String getFilter() {
		return mFilter;
	}

	public void setFilter(String p_strFilterOn, String p_strFilter) {
		// Null becomes "", so neither getter ever returns null.
		mFilterOn = p_strFilterOn == null ? "" : p_strFilterOn;
		mFilter = p_strFilter == null ? "" : p_strFilter;
	}
}
