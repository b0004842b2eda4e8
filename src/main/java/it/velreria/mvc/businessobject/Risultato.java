package it.velreria.mvc.businessobject;

import java.math.BigDecimal;

public class Risultato {

	/**
	 * valore del risultato
	 */
	private String valore=null;

	/**
	 * costruttore
	 *
	 */
	public Risultato() {

	}

	/**
	 * restituisce il valore del risultato come String
	 * @return String
	 */
	public String getValore() {
		return this.valore;
	}

	/**
	 * setta il valore del risultato
	 * @param valore
	 */
	public void setValore(String valore) {
		this.valore=valore;
	}

	/**
	 * restituisce il valore del risultato come BigDecimal
	 * @return BigDecimal
	 */
	public BigDecimal getBigDecimal() {
		// Throws if the value is null or not a numeric string, for example "1,5".
		return new BigDecimal(this.valore);
	}

	/**
	 * setta il valore del risultato come BigDecimal
	 * @param valore
	 */
	public void setValore(BigDecimal valore) {
		// A null argument throws here rather than storing null.
		this.valore=valore.toString();
	}


}
