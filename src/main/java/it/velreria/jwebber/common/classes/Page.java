package it.velreria.jwebber.common.classes;

import java.util.Vector;

/**
 * Classe di utilita' per l'amministrazione delle pagine
 * 
 * Mantiene le informazioni di una pagina (cms_07_pagine) e i valori degli alias del suo
 * template. oid_pag_mod vale 0 per una pagina non in modifica, -1 per una pagina nuova mai
 * pubblicata e, per una pagina pubblicata, l'id della sua copia di lavoro; per una pagina di
 * anteprima e' l'id della pagina di cui e' l'anteprima. Le copie e le anteprime sono
 * temporanee (tmp).
 */
public class Page implements Cloneable {

	private int mDBIndex = 0;
	private String mName = "";
	private String mDescription = "";
	/** id del template, in forma di testo; "0" per nessuno */
	private String mTemplateRef = "0";
	private int oid_pag_mod = 0;
	private boolean tmp = false;
	/** alias del template con i valori della pagina */
	private Vector<TPAlias> mAlias = null;

	public Page(int p_numDBIndex, String p_strName, String p_strDescr, String p_strTemplateRef, int p_numOidPagMod) {
		mDBIndex = p_numDBIndex;
		mName = p_strName;
		mDescription = p_strDescr;
		mTemplateRef = p_strTemplateRef;
		oid_pag_mod = p_numOidPagMod;
	}

	public int getDBIndex() {
		return mDBIndex;
	}

	public void setMDBIndex(int p_numDBIndex) {
		mDBIndex = p_numDBIndex;
	}

	public String getName() {
		return mName;
	}

	public void setName(String p_strName) {
		mName = p_strName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String p_strDescr) {
		mDescription = p_strDescr;
	}

	public String getTemplateRef() {
		return mTemplateRef;
	}

	public void setTemplateRef(String p_strTemplateRef) {
		mTemplateRef = p_strTemplateRef;
	}

	/**
	 * @return l'id del template; 0 se il riferimento non e' un numero
	 */
	public int getTemplateStaticID() {
		// Spaces are ignored, so " 12 " gives 12. A null or non-numeric reference gives 0, the
		// same as no template.
		try {
			return Integer.parseInt(mTemplateRef.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public Vector<TPAlias> getAlias() {
		return mAlias;
	}

	public void setAlias(Vector<TPAlias> p_arrAlias) {
		mAlias = p_arrAlias;
	}

	public boolean isTmp() {
		return tmp;
	}

	public void setTmp(boolean p_bolTmp) {
		tmp = p_bolTmp;
	}

	public int getOid_pag_mod() {
		return oid_pag_mod;
	}

	public void setOid_pag_mod(int p_numOidPagMod) {
		oid_pag_mod = p_numOidPagMod;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields only, so the clone shares the same alias Vector with this
		// page.
		return super.clone();
	}
}
