package it.velreria.jwebber.common.classes;

/**
 * Classe di utilita' per l'amministrazione dei template
 * 
 * Mantiene le informazioni relative al template.
 *
 */
public class Template {
    
	/** Variabile di istanza contenente l'indice del template all'interno del DB*/
    private int mDBIndex = 0;
    /** Variabile di istanza contenente il nome di questo Template */
    private String mName = "";
    /** Descrizione assegnata al template */
    private String mDescription = "";
    /** Contiene il percorso dell'icona assegnata al template  */
    private String mThumbnail = "";
    /** percorso relativo a questo template*/
    private String mPath = "";
    /** valore relativo al tipo di template */
    private int mType = 0;
    /** Numero di tipi di contenuto associati al template */
    private int numCTypes = 0;
    
    /**
     * Costruttore per l'oggetto
     */
    public Template(int p_numDBIndex, String p_strName, String p_strDescr, int p_numType, String p_strThumb, String p_strPath, int p_numCTypes) {
        // The argument order differs from the field order: the type comes before the thumbnail and
        // the path.
        mDBIndex = p_numDBIndex;
        mName = p_strName;
        mDescription = p_strDescr;
        mThumbnail = p_strThumb;
        mPath = p_strPath;
        mType = p_numType;
        numCTypes = p_numCTypes;
    }
    
    /** 
     * @return indice del template all'interno del DB 
     */
    public int getDBIndex() {
        return mDBIndex;
    }
    
    /** 
     * @return nome del template
     */
    public String getName() {
        return mName;
    }
    
    /** 
     * @param p_strName Permette di impostare un nuovo nome al template
     */
    public void setName(String p_strName) {
        mName = p_strName;
    }
    
    /** 
     * @return descrizione del template 
     */
    public String getDescription() {
        return mDescription;
    }
    
    /** 
     * Assegna al template una nuova descrizione
     * 
     * @param p_strDescr nuova descrizione da applicare
     */
    public void setDescription(String p_strDescr) {
        mDescription = p_strDescr;
    }
    
    /** 
     * @return percorso dell'icona relativa al template 
     */
    public String getThumbnail() {
        return mThumbnail;
    }
    
    /** 
     * @param p_strThumb Imposta un nuovo percorso ad una icona e lo associa al template
     */
    public void setThumbnail(String p_strThumb) {
        mThumbnail = p_strThumb;
    }
    
    /** 
     * @return il percorso del template.
     */
    public String getPath() {
        return mPath;
    }
       
    /** 
     * Permette di impostare un nuovo percorso per il template
     * 
     * @param p_strPath nuovo percorso da applicare
     */
    public void setPath(String p_strPath) {
        mPath = p_strPath;
    }
    
    /** 
     * @return tipo di template
     */        
    public int getType() {
        // The type can only be set through the constructor; there is no setter.
        return mType;
    }
        
    /** 
     * Recupera il numero di tipi di contenuti associati al template
     * 
     */        
    public int getNumCTypes(){
    	return numCTypes;
    }
    
    /** 
     * Permette di impostare il numero di tipi di contenuti associati al template.
     * 
     * @param p_numCTypes nuovo valore da impostare
     */        
    public void setNumCTypes(int p_numCTypes) {
        // The count is stored without any check against the actual associations.
        numCTypes = p_numCTypes;
    }
}
