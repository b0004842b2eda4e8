package it.velreria.jwebber.common.classes;

/**
 * Classe di utilità per l'amministrazione delle policy.
 * 
 * Mantiene una riga di cms_31_policies.
 */
public class Policy {
	/** identificativo della policy */
	private String mPolicy = "";
	/** descrizione della policy */
	private String mDescr = "";

	/**
	 * There are no setters, so a Policy keeps the values it was built with.
	 */
	public Policy(String p_strPolicy, String p_strDescr) {
		mPolicy = p_strPolicy;
		mDescr = p_strDescr;
	}

	public String getPolicy() {
		return mPolicy;
	}

	public String getDescr() {
		return mDescr;
	}
}
