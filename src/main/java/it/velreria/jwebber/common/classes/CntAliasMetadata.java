package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione dei contenuti.
 * 
 * Descrive le tipologie di alias dei tipi di contenuto: per la tipologia i, le colonne
 * v10_tic_&lt;colonna&gt;N di cms_10_tipi_contenuto ne contengono le etichette e le colonne
 * &lt;prefisso&gt;11_cnt_&lt;colonna&gt;N di cms_11_contenuti i valori, con N da 1 al massimo.
 */
public class CntAliasMetadata {
	/** Numero delle tipologie */
	static final int MAX_SIZE = 8;
	/** nomi delle tipologie */
	private static final String[] NAMES = { "cntTesto", "cntNumeroFloat", "cntNumeroIntero", "cntLink", "cntImmagine", "cntData", "cntAllegato", "cntSelezione" };
	/** colonne delle tipologie */
	private static final String[] COLUMNS = { "testo", "float", "intero", "link", "image", "data", "attach", "selection" };
	/** prefissi delle colonne dei valori: v testo, n numero, d data */
	private static final String[] PREFIXES = { "v", "n", "n", "v", "v", "d", "v", "v" };
	/** numero massimo di alias per tipologia */
	private static final int[] MAX_COUNTS = { 10, 2, 2, 5, 5, 5, 10, 5 };
	/** alias contati per tipologia */
	private int[] mCounts = new int[MAX_SIZE];

	/**
	 * @return il numero delle tipologie.
	 */
	public int getMaxSize() {
		return MAX_SIZE;
	}

	/**
	 * @return il numero massimo di alias della tipologia; 0 per un indice che non indica una
	 * tipologia, così che una ricerca che oltrepassa l'ultima non trovi colonne.
	 */
	public int getMaxCount(int p_numIndex) {
		// This is the only bounds-checked getter. The others throw ArrayIndexOutOfBoundsException
		// for an index outside 0..7.
		return (p_numIndex >= 0 && p_numIndex < MAX_SIZE) ? MAX_COUNTS[p_numIndex] : 0;
	}

	/**
	 * @return il nome della tipologia, ad esempio cntNumeroFloat.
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
	 * @return il prefisso delle colonne dei valori della tipologia.
	 */
	public String getSQLPrefix(int p_numIndex) {
		// For example, tipology 1 slot 2 keeps its values in column n11_cnt_float2.
		return PREFIXES[p_numIndex];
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
		// This is not capped at getMaxCount, so the count can exceed the tipology's maximum.
		mCounts[p_numIndex]++;
	}

	/**
	 * @return il conteggio della tipologia indicata.
	 */
	public int getCount(int p_numIndex) {
		return mCounts[p_numIndex];
	}
}
