package it.velreria.mvc.businesslogic;

/**
 * <p>
 * L'applicativo può avere la necessità di applicare delle chiavi di cifratura 
 * per cifrare le password dei tablespace, le chiave simmetriche...
 * possono essere debitamente salvate la chiave simmetrica e la password (non cifrate).
 * La classe che riceve questi parametri può salvare in privato la chiave e fornire i metodi
 * per eseguire la cifratura/decifratura delle password senza esporre le chiave simmetriche 
 * e la password in chiaro.
 * </p><p>
 * Queste chiavi possono essere dichiarare nelle costanti e poi salvate in memoria da una
 * classe applicativa apposita a cui attingono le classi quando servono.
 * Questa interfaccia impone di dichiarare due chiavi con due nomi standard.
 * </p>
 * 
 *
 */
public interface KeyStore {
	/**
	 * The two label values are the standard names under which the keys are stored and looked up.
	 */
	public static final String CHIAVE_SIMMETRICA_LABEL = "chiaveCifraturaSimmetrica";
	
	/**
	 * getKey returns null for a label that does not exist.
	 */
	public static final String CHIAVE_PASSWORD_LABEL = "chiaveCifraturaPassword";
	
	/**
	 * 
	 * @param label , nome della chiave contenuta nel keystore
	 * @return String , valore della chiave, nullo se non esiste label
	 */
	String getKey(String label); 
}
