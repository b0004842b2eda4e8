package it.velreria.mvc.businessobject;

import it.velreria.database.dbconnect.NoRecordFoundException;
import it.velreria.kahuna.lang.XString;
import it.velreria.mvc.exceptions.AppSecurityException;
import it.velreria.portal.Parameters;
import it.velreria.portal.db.AbstractUtentePortale;
import it.velreria.portal.db.UtentePolicies;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for logged-in and anonymous users; policies are loaded lazily once and the superadmin flag
 * is derived from them.
 */
public abstract class User {
	protected Logger logger = Logger.getLogger(this.getClass());
	public static final String ANON_PROFILE	= "ANON";
	public static final String UNKNOWN_USERNAME = "unknwown";

	protected int idUtente;
	protected String username;
	protected String password;
	protected String idProfilo;
	protected String stato;
	protected HashMap<String, Object> customInfo;
	protected List<String> policies;
	protected String language;
	protected Locale locale;
	private Boolean sa;

	public static final String UTENTE_PORTALE = "utente.portale.cache";

	protected User() {
	}

	/**
	 * Set idUtente della classe
	 * 
	 * @param idUtente id utente
	 */
	public void setIdUtente(String idUtente){
		// Throws NumberFormatException on null or non-numeric text, leaving the old id unchanged.
		this.idUtente = Integer.parseInt(idUtente);
	}


	/**
	 * Ritorna idUtente della classe
	 * 
	 * @return idUtente
	 */
	public int getIdUtente(){
		return this.idUtente;
	}


	/**
	 * Ritorna idUtente della classe
	 * 
	 * @return idUtente
	 */
	public String getIdUtenteAsString(){
		return Integer.toString(this.idUtente);
	}



	/**
	 * imposta la lingua preferita e il relativo oggetto Locale<br>
	 * se <i>language</i> e' vuoto vengono usati lingua e Locale di default del canale
	 * @param language
	 */
	public void setLanguage(String language){
		this.language = language;
		// Blank or null input falls back to the channel defaults, so language and locale are never
		// left blank here.
		if(XString.isNotBlankNull(language)){
			this.language = this.language.trim();
			// Uses the code for both language and country, e.g. "it" gives Locale it_IT.
			this.locale = new Locale(this.language, this.language.toUpperCase());
		}
		else{
			this.language = Parameters.getInstance().getChannelInfo().getDefaultLanguage();
			this.locale = Parameters.getInstance().getChannelInfo().getDefaultLocale();
		}
	}

	/**
	 * ritorna la lingua preferita dall'utente
	 * @return
	 */
	public String getLanguage(){
		return this.language;
	}

	/**
	 * ritorna il {@link Locale} impostato insieme alla lingua preferita
	 * 
	 * @return
	 */
	public Locale getLocale(){
		return this.locale;
	}

	/**
	 * Set password della classe. l'eccezione è da implementare nel caso di algoritmo di cifratura errato o impossibile 
	 * da contattare.
	 * 
	 * @param password
	 * <ul>
	 * <li>se <i>password</i> è null, allora <i>password</i> è impostata a <i>null</i></li>
	 * <li>se <i>password</i> è una Stringa non vuota, allora <i>password</i> è impostata alla Stringa calcolata dall'algoritmo di cifratura, se l'algoritmo di cifratura genera un eccezione ritorna la password impostata in questo oggetto.
	 * <li>se <i>password</i> è una Stringa vuota, allora <i>password</i> è impostata a <i>null</i></li>
	 * </ul>
	 * 
	 * 
	 * @throws Exception
	 */
	public abstract void setPassword(String password)throws Exception;

	/**
	 * Ritorna password della classe
	 * 
	 * @return password
	 */
	public String getPassword(){
		return this.password;
	}


	/**
	 * Set userName della classe
	 * 
	 * @param userName
	 */
	public void setUserName(String userName){
		this.username = userName;
	}


	/**
	 * Ritorna userName della classe
	 * 
	 * @return userName
	 */
	public String getUserName(){
		return this.username;
	}


	/**
	 * Ritorna idProfilo della classe
	 * 
	 * @return idProfilo
	 */
	public String getIdProfilo(){
		return this.idProfilo;
	}


	/**
	 * Ritorna denominazione della classe
	 * 
	 * @return denominazione
	 */
	public abstract String getDenominazione();


	/**
	 * Ritorna stato della classe
	 * 
	 * @return stato
	 */
	public String getStato(){
		return this.stato;
	}


	/**
	 * controlla se <i>policy</i> rappresenta un permesso dell'Utente<br>
	 * 
	 * @param policy
	 * @return <i>policy</i> se l'utente la possiede, altrimenti null
	 */
	public String getPolicy(String policy){
		return (hasPolicy(policy) ? policy : null);
	}

	/**
	 * Ritorna la lista delle policy del ruolo<br>
	 * se non è possibile contattare il database ritorna null. 
	 * @return
	 */
	public List<String> getPolicies(){
		// Only loads while the list is still null, so a failed load is retried on the next call.
		if (this.policies == null){
			Connection db = null;
			try {
				db = DatabaseManager.getInstance().getConnection();
				loadUserPolicy(db);
			} catch (NoRecordFoundException e) {
				logger.warn("No record found for profile '" + this.idProfilo + "'");
				// Returns before the superadmin flag is set; the flag stays null.
				return null;
			}
			catch (Exception e) {
				logger.warn("Unhandled exception in check policy", e);
			}
			finally{
				DatabaseManager.closeConnection(db);
			}
			// Any other load failure is only logged, and null here tells hasPolicy to use the
			// per-policy lookup.
			if (this.policies == null)
				return null;
			if (logger.isDebugEnabled())
				logger.debug("Utente con " + this.policies.size() + " policy");
			// The superadmin flag is derived only after a successful load, and is false when
			// "policy.SA" is blank.
			Parameters param = Parameters.getInstance();
			// inizializzo lo stato di SA a partire dalle policy
			if (XString.isNotBlankNull(param.get("policy.SA")))
				sa = (this.policies.contains(param.get("policy.SA")) ? true : false);
			else
				sa = false;
		}
		return this.policies;
	}

	/**
	 * ritorna true se l'utente ha almeno una delle policy caricate<br>
	 * @param policy lista delle policy da controllare
	 * @return
	 */
	public boolean hasPolicy(String ...policy){
		// controllo permessi in base alle policy di questo utente
		getPolicies();
		// With policies loaded, the superadmin flag short-circuits every check and any single
		// match among the arguments is enough.
		if(this.policies != null){
			// se invoco questa funzione senza aver precedentemente impostato il valore di sa attraverso le policy allora lo inizializzo a false
			if(sa == null)
				sa = false;

			// With no arguments and no superadmin flag, this returns false.
			if (sa)
				return true;
			for(String p: policy)
				if(this.policies.contains(p))
					return true;
			return false;
		}
		else{// se ho problemi di connessione effettuo la ricerca con il sistema secondario
			// Fallback lookup, one UtentePolicies construction per policy, used when the list
			// could not be loaded.
			logger.error("Check policy with backup system");

			// The superadmin lookup runs once; its result, true or false, is cached in sa for
			// later calls.
			if(sa == null){// se non ho mai eseguito il controllo delle policy di default_superadmin allora lo faccio ora
				Parameters param = Parameters.getInstance();
				//controllo se sono root user
				if (XString.isNotBlankNull(param.get("policy.SA"))) {
					try {
						// Construction succeeding means the profile holds the superadmin policy;
						// NoRecordFoundException means it does not.
						new UtentePolicies(this.idProfilo, param.get("policy.SA"));
						this.sa = true; // assegno l'utente come superadmin
						if(sa) return true;
					} catch (NoRecordFoundException e) {
						logger.warn("No record found for profile '" + this.idProfilo + "', policy '" + param.get("policy.SA") + "'");
						this.sa = false;
					}
					catch (Exception e) {
						logger.error("Unhandled exception in check policy", e);
						this.sa = false;
					}
				}
				else
					this.sa = false;
			}

			// A cached superadmin result skips the per-policy lookups.
			if (sa) return true; // fa un check con caching


			// se policy è abilitata per l'utente rendo il controllo affermativo e ritorno al chiamante
			// controllo se ho la policy impostata
			for(String p : policy){
				// The first policy found returns true; one not found, or not read, goes on to the next.
				try {
					new UtentePolicies(this.idProfilo, p);
					return true;
				} catch (NoRecordFoundException e) {
					logger.warn("No record found for profile '" + this.idProfilo + "', policy '" + p + "'");
					continue;
				}
				catch (Exception e) {
					logger.error("Unhandled exception in check policy", e);
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * inizializza la lista di policy dell'utente a partire dall'id_profilo<br>
	 * @param db la connessione al database
	 * @throws SQLException 
	 */
	protected abstract void loadUserPolicy(Connection db) throws SQLException;

	/**
	 * Add ad un elemento custom dell'oggetto Utente
	 * 
	 * @param key chiave
	 * @param value valore
	 */
	public void addCustomInfo(String key, Object value) {
		// Goes through the lazy getter so the map exists before the put.
		this.getCustomInfoList().put(key, value);
	}
	
	/**
	 * Ritorna un'informazioni aggiuntive non presenti nelle properties di
	 * default ma relative all'utente. 
	 * 
	 * @param key chiave
	 * 
	 * @return l'oggeto senza un cast (sarà la Servlet/Action ma eventualmente anche i workflow a conoscere il tipo di dato)
	 */
	public Object getCustomInfo(String key) {
		return this.getCustomInfoList().get(key);
	}

	/**
	 * ritorna una HashMap contenente le informazioni aggiuntive dell'utente, non presenti nelle properties di
	 * default ma relative all'utente<br>
	 * 
	 * @return HashMap se non presenti informazioni aggiuntive ritorna una HashMap vuota
	 */
	public Map<String, Object> getCustomInfoList() {
		// Created on first use, so callers never get null; the live map is returned, not a copy.
		if(this.customInfo == null) this.customInfo = new HashMap<String, Object>();
		return this.customInfo;
	}


	/**
	 * ritorna una istanza di {@link AbstractUtentePortale} valorizzata 
	 * @param cls classe dell'utente portale da ritornare
	 * 
	 * @return un istanza dell'utente in quella classe
	 * 
	 * @throws AppSecurityException nel caso non si possa costruire una istanza della classe
	 * @throws SQLException
	 */
	public <K extends AbstractUtentePortale> K getUtentePortale(Class<K> cls)throws AppSecurityException, SQLException{
		// Uses the cached instance when present.
		return getUtentePortale(cls, false);
	}

	/**
	 * ritorna una istanza di {@link AbstractUtentePortale} valorizzata 
	 * @param cls classe dell'utente portale da ritornare
	 * 
	 * @return un istanza dell'utente in quella classe
	 * @param forcereload - true se si vuole rieseguire la query con interrogazione a database, false se si vuole recuperare l'oggetto dalla cache se presente
	 * 
	 * @throws AppSecurityException nel caso non si possa costruire una istanza della classe
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public <K extends AbstractUtentePortale> K getUtentePortale(Class<K> cls, boolean forcereload)throws AppSecurityException, SQLException{
		K utente_portale = null;

		// Dropping the cached entry forces the lookup below to miss.
		if(forcereload) this.getCustomInfoList().remove(UTENTE_PORTALE);

		// The cache holds one entry under a fixed key; an entry of another class is built again
		// for cls and replaced.
		if( (utente_portale = (K) this.getCustomInfo(UTENTE_PORTALE)) != null && cls.isInstance(utente_portale))
			return utente_portale;

		utente_portale = getActiveInstance(cls);

		// A null result is not cached, so the next call builds it again.
		if(utente_portale == null) return null;

		this.addCustomInfo(UTENTE_PORTALE, utente_portale);

		return utente_portale;
	}
	
	
	/**
	 * recupera una sottoclasse di AbstractUtentePortale costruendola a partire da uno dei contruttori conosciuti<br>
	 * Questo metodo non utilizza la cache, ma ritorna la classe recuperata a partire da un costruttore, cercato in quest'ordine
	 * <ol>
	 * <li><code>(int id_utente)</code></li>
	 * <li><code>(Integer id_utente)</code></li>
	 * <li><code>(String id_utente)</code></li>
	 * </ol>
	 * 
	 * @param cls
	 * @return
	 * @throws AppSecurityException se nessun costruttore è disponibile o la costruzione fallisce
	 * @throws SQLException
	 */
	public <K extends AbstractUtentePortale> K getActiveInstance(Class<K> cls)throws SQLException, AppSecurityException{
		if (logger.isDebugEnabled())
			logger.debug("Create istance of " + cls);

		Integer id = null;
		try{
			// Wrapping an int cannot throw NumberFormatException, so the -1 branch below is never
			// reached.
			id = new Integer(this.getIdUtente());
		}
		catch(NumberFormatException nfe){
			id = new Integer(-1);
		}

		Constructor<?> costructor = null;
		// Lookup order is int, then Integer, then String; the first found wins.
		costructor = findCostructor(cls, int.class);
		if(costructor == null)
			costructor = findCostructor(cls, Integer.class);
		if(costructor == null)
			costructor = findCostructor(cls, String.class);

		if(costructor == null)
			throw new AppSecurityException("Nessun costruttore trovato per estrarre UtentePortale");

		K utente = null;
		try {
			// Passes the id as text to a String constructor, else as the Integer.
			utente = (K) costructor.newInstance(costructor.getParameterTypes()[0] == String.class ? id.toString() : id);
		} 
		catch (Exception e) {
			// Reflection wraps constructor failures, so the cause is checked to tell a missing
			// user apart from other errors.
			if(e.getCause() instanceof NoRecordFoundException)// l'utente non esiste
				throw new AppSecurityException("Utente non valido o non trovato");
			throw new AppSecurityException("Exception with class costructor ", e);
		}		

		return utente;
	}

	/**
	 * Ritorna un costruttore della classe <i>cls</i> con il solo parametro di tipo <i>entrypoint</i>
	 * @param cls
	 * @param entrypoint
	 * @return il costruttore, oppure null se non trovato o non accessibile
	 */
	private Constructor<?> findCostructor(Class<?> cls, Class<?> entrypoint){
		try {
			// Finds only a constructor taking exactly that one parameter type, including
			// non-public ones.
			return cls.getDeclaredConstructor(entrypoint);
		} catch (SecurityException e) {
			logger.warn("Errore in accesso al costruttore " + cls + "(" + entrypoint + " id)", e);
		} catch (NoSuchMethodException e) {
			logger.warn("Costruttore non trovato:  " + cls + "(" + entrypoint + " id)", e);
		}
		// Null tells the caller to try the next parameter type.
		return null;
	}
}
