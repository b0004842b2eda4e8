/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.mail12;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * One plain-text mail: sender, recipients, subject and text.
 */
public class Lettera {

	private InternetAddress mittente;
	private final List<InternetAddress> destinatari = new ArrayList<InternetAddress>();
	private String oggetto;
	private String testo;

	/** The sender, as "address" or "Name&lt;address&gt;". */
	public void setMittente(String from) throws AddressException {
		mittente = new InternetAddress(from, true);
	}

	public void addDestinatario(String to) throws AddressException {
		destinatari.add(new InternetAddress(to.trim(), true));
	}

	public void setOggetto(String subject) {
		oggetto = subject;
	}

	public void setTesto(String text) {
		testo = text;
	}

	public InternetAddress getMittente() {
		return mittente;
	}

	public List<InternetAddress> getDestinatari() {
		return destinatari;
	}

	public String getOggetto() {
		return oggetto;
	}

	public String getTesto() {
		return testo;
	}
}
