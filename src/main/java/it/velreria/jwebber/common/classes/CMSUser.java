package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione degli utenti.
 * 
 * Mantiene i dati di un utente da registrare in cms_33_utente.
 */
public class CMSUser {
	private int mDBIndex = 0;
	private String mNome = "";
	private String mCognome = "";
	private String mUsername = "";
	private String mPassword = "";
	private String mIdProfilo = "";
	private String mEmail = "";
	private String mStato = "";
	private boolean mCanSeePreview = false;

	/**
	 * Each field takes its argument as given, null included, so the "" initial values never
	 * survive. With no setters, a CMSUser cannot change after creation.
	 */
	public CMSUser(int p_numDBIndex, String p_strNome, String p_strCognome, String p_strUsername, String p_strPassword,
			String p_strIdProfilo, String p_strEmail, String p_strStato, boolean p_bolCanSeePreview) {
		mDBIndex = p_numDBIndex;
		mNome = p_strNome;
		mCognome = p_strCognome;
		mUsername = p_strUsername;
		mPassword = p_strPassword;
		mIdProfilo = p_strIdProfilo;
		mEmail = p_strEmail;
		mStato = p_strStato;
		mCanSeePreview = p_bolCanSeePreview;
	}

	/** @return l'identificativo, 0 per un utente non ancora registrato */
	public int getDBIndex() {
		return mDBIndex;
	}

	public String getNome() {
		return mNome;
	}

	public String getCognome() {
		return mCognome;
	}

	public String getUsername() {
		return mUsername;
	}

	/** @return la password, come va registrata */
	public String getPassword() {
		return mPassword;
	}

	public String getIdProfilo() {
		return mIdProfilo;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getStato() {
		return mStato;
	}

	public boolean canSeePreview() {
		return mCanSeePreview;
	}
}
