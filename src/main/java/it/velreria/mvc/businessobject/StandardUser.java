/*
 * Builds an anonymous guest user whose constructor fills every field with fixed values and the
 * channel's default language and locale; setters replace the name, password and profile.
 */
package it.velreria.mvc.businessobject;

import it.velreria.portal.Parameters;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class StandardUser extends User {

	public static final String STATO_ATTIVO = "A";
	
	private String denominazione;

	public StandardUser() {
		this.idUtente=-1;
		this.username = "unknwown";
		this.password = null;
		this.denominazione="anonim";
		this.idProfilo="ANON";
		this.stato=STATO_ATTIVO;
		// Parameters must already hold channel info before any instance is created.
		this.language = Parameters.getInstance().getChannelInfo().getDefaultLanguage();
		this.locale = Parameters.getInstance().getChannelInfo().getDefaultLocale();
	}

	@Override
	public String getDenominazione() {
		return denominazione;
	}

	public void setDenominazione(String denominazione) {
		this.denominazione = denominazione;
	}

	@Override
	public void setPassword(String password) {
		this.password=password;
	}

	public void setIdProfilo(String idProfilo) {
		this.idProfilo = idProfilo;
	}

	@Override
	protected void loadUserPolicy(Connection connection) throws SQLException {
		if (this.policies == null) {
			this.policies = new ArrayList<>();
		}
	}
}
