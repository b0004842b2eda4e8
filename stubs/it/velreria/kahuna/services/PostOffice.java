/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.services;

import it.velreria.kahuna.mail12.Lettera;
import it.velreria.kahuna.mail12.MailException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The mail service: sends letters through JavaMail to the SMTP server that the settings
 * name (mail.smtp.host, default localhost; mail.smtp.port, default 25; mail.from, the
 * sender of a letter that names none).
 */
public class PostOffice {

	private static final PostOffice instance = new PostOffice();

	private PortalSettings settings;
	private Session session;

	public static PostOffice getInstance() {
		return instance;
	}

	public synchronized void setup(PortalSettings settings) {
		Properties mail = new Properties();
		mail.setProperty("mail.smtp.host", settings.get("mail.smtp.host", "localhost"));
		mail.setProperty("mail.smtp.port", settings.get("mail.smtp.port", "25"));
		if (settings.get("mail.from") != null) mail.setProperty("mail.from", settings.get("mail.from"));
		this.settings = settings;
		this.session = Session.getInstance(mail);
	}

	/** The settings given to setup, or null before it. */
	public synchronized PortalSettings getSettings() {
		return settings;
	}

	public void spedisci(Lettera lettera) throws MailException {
		Session current;
		synchronized (this) {
			current = session;
		}
		if (current == null) throw new MailException("PostOffice is not configured", null);
		try {
			MimeMessage message = new MimeMessage(current);
			if (lettera.getMittente() != null) message.setFrom(lettera.getMittente());
			else message.setFrom();
			message.setRecipients(Message.RecipientType.TO, lettera.getDestinatari().toArray(new InternetAddress[0]));
			message.setSubject(lettera.getOggetto(), "UTF-8");
			message.setText(lettera.getTesto() == null ? "" : lettera.getTesto(), "UTF-8");
			Transport.send(message);
		} catch (MessagingException e) {
			throw new MailException("Mail not sent: " + e.getMessage(), e);
		}
	}
}
