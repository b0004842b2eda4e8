package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione del template.
 * 
 * Descrive le tipologie disponibili per gli alias di template.
 *
 */
public class TPAliasMetadata {
    
	/** Costante dichiarante il limite di elementi disponibili per il scontenuto del template */
    static final int MAX_SIZE = 3;
    
    /** contiene la lista dei possibili attributi dell'oggetto */
    private String[] mNames = null;
    /** valore massimo consentito */
    private int[] mMaxCounts = null;
    
    /** valore attuale */
    private int[] mCounts = null;
    
    /** indica la tipologia per gli oggetti */
    private int[] mTypes = null;
    
    /** Costruttore che si occupa di riempire i campi
     * 
     */
    public TPAliasMetadata() {
        // All arrays share MAX_SIZE, so index i holds the name, type, max count and count of one
        // kind. An index outside 0-2 throws ArrayIndexOutOfBoundsException.
        mNames = new String[MAX_SIZE];
        mMaxCounts = new int[MAX_SIZE];
        mCounts = new int[MAX_SIZE];
        mTypes = new int[MAX_SIZE];
        mNames[0] = "Testo";
        mNames[1] = "InsiteEditor";
        mNames[2] = "Immagine";
        mTypes[0] = 1;
        mTypes[1] = 4;
        mTypes[2] = 2;
        
        // mMaxCounts is never filled, so every maximum is 0 and the counts start at 0 as well.
        for(int numI = 0; numI < MAX_SIZE; numI++) {
            mCounts[numI] = mMaxCounts[numI];
        }
    }
    
    /** Restituisce il nome associato alla tipologia indicata
     * 
     * @param p_numType interno contenente la tipologia .
     */
    public String getName(int p_numType) {
        String ret = "";
        
        // The loop does not stop early; if two entries shared a type the last one would win. An
        // unknown type returns "".
        for(int i = 0; i < MAX_SIZE; i++) {
            if(mTypes[i] == p_numType) {
                ret = mNames[i];
            }
        }
        return ret;
    }
    
    /** 
     * @return valore massimo relativo ad un alias
     */
    public int getMaxCount(int p_numIndex) {
        return mMaxCounts[p_numIndex];
    }
    
    /** 
     * @return il valore attuale
     */
    public int getCount(int p_numIndex) {
        return mCounts[p_numIndex];
    }
    
    /** 
     * @return il valore della tipologia in posizione indicata
     */        
    public int getType(int p_numIndex) {
        return mTypes[p_numIndex];
    }
    
    /** 
     * Azzera un elemento sulla base dell'indice specificato
     */
    public void clearCount(int p_numIndex) {
        mCounts[p_numIndex] = 0;
    }
    
    /** 
     * Azzera tutti gli elementi.
     */    
    public void clearCounts() {
    	for(int numI = 0; numI < MAX_SIZE; numI++) {
            mCounts[numI] = 0;
        }
    }
    
    /** 
     * imposta un elemento con il valore massimo sulla base dell'indice indicato.
     * 
     */    
    public void refillCount(int p_numIndex) {
        mCounts[p_numIndex] = mMaxCounts[p_numIndex];
    }
    
    /** 
     * Imposta tutti gli elementi con il valore massimo
     */    
    public void refillCounts() {
        for(int numI = 0; numI < MAX_SIZE; numI++) {
            mCounts[numI] = mMaxCounts[numI];
        }
    }
    
    /** 
     * Incrementa l'elemento in posizione indicare
     */    
    public void incrementCount(int p_numIndex) {
        // There is no upper or lower bound check, so counts can go above the maximum or below
        // zero.
        mCounts[p_numIndex]++;
    }
    
    /** 
     * Decrementa l'attributo in posizione indicata
     */
    public void decrementCount(int p_numIndex) {
        mCounts[p_numIndex]--;
    }
    
    /** 
     * @return il numero di elementi nell'oggetto, specificato dalla costante MAX_SIZE.
     */
    public int getMaxSize() {
        return MAX_SIZE;
    }
}
