package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione delle estensioni.
 * 
 * Descrive le tipologie di alias dei tipi di estensione: per la tipologia i, le colonne
 * tb_&lt;colonna&gt;N di cms_35_tipo_ext ne contengono le etichette e le colonne &lt;colonna&gt;N
 * di cms_34_estensioni i valori, con N da 1 al massimo.
 */
public class ExtAliasMetadata {
	/** Numero delle tipologie */
	static final int MAX_SIZE = 8;
	/** nomi delle tipologie */
	private static final String[] NAMES = { "extTesto", "extNumeroFloat", "extNumeroIntero", "extLink", "extImmagine", "extData", "extAllegato", "extSelezione" };
	/** colonne delle tipologie */
	private static final String[] COLUMNS = { "testo", "float", "intero", "link", "image", "data", "attach", "selection" };
	/** numero massimo di alias per tipologia */
	private static final int[] MAX_COUNTS = { 10, 5, 5, 5, 10, 5, 10, 5 };
	/** alias contati per tipologia */
	private int[] mCounts = new int[MAX_SIZE];

	/**
	 * @return il numero delle tipologie.
	 */
	public int getMaxSize() {
		return MAX_SIZE;
	}

	/**
	 * @return il numero massimo di alias della tipologia.
	 */
	public int getMaxCount(int p_numIndex) {
		// This is not bounds-checked, unlike CntAliasMetadata. An index outside 0..7 throws, so
		// loops must stop at getMaxSize.
		return MAX_COUNTS[p_numIndex];
	}

	/**
	 * @return il nome della tipologia, ad esempio extNumeroFloat.
	 */
	public String getName(int p_numIndex) {
		return NAMES[p_numIndex];
	}

	/**
	 * @return la parte comune delle colonne della tipologia, ad esempio "testo".
	 */
	public String getSQLColumn(int p_numIndex) {
		return COLUMNS[p_numIndex];
	}

	/**
	 * Azzera tutti i conteggi.
	 */
	public void clearCounts() {
		mCounts = new int[MAX_SIZE];
	}

	/**
	 * Incrementa il conteggio della tipologia indicata.
	 */
	public void incrementCount(int p_numIndex) {
		// This is not capped at getMaxCount.
		mCounts[p_numIndex]++;
	}

	/**
	 * @return il conteggio della tipologia indicata.
	 */
	public int getCount(int p_numIndex) {
		return mCounts[p_numIndex];
	}
}
