/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.services;

import it.velreria.kahuna.mail12.Lettera;

import org.apache.log4j.Logger;

/**
 * A notice to the administrator, the comma list of addresses in the setting mail.admin,
 * sent through the PostOffice. A failure is logged, never thrown.
 */
public class PostmanPat {

	private static final Logger log = Logger.getLogger(PostmanPat.class);

	private String subject;
	private final StringBuilder text = new StringBuilder();

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** Adds one line to the text. */
	public void addMessage(String line) {
		text.append(line).append('\n');
	}

	public void send() {
		PostOffice office = PostOffice.getInstance();
		PortalSettings settings = office.getSettings();
		String admin = settings == null ? null : settings.get("mail.admin");
		if (admin == null) {
			log.warn("Mail '" + subject + "' not sent: no PostOffice setup or no mail.admin");
			return;
		}
		try {
			Lettera lettera = new Lettera();
			if (settings.get("mail.from") != null) lettera.setMittente(settings.get("mail.from"));
			for (String to : admin.split(",")) lettera.addDestinatario(to);
			lettera.setOggetto(subject);
			lettera.setTesto(text.toString());
			office.spedisci(lettera);
		} catch (Exception e) {
			log.error("Mail '" + subject + "' not sent", e);
		}
	}
}
