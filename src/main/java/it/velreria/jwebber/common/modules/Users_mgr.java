package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.common.classes.CMSUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Users_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di registrazione degli utenti (cms_33_utente)
 * </p>
 */
public class Users_mgr {

	/**
	 * Registra l'utente sulla connessione del chiamante, che ne fa il commit; un id 0 lascia
	 * scegliere l'id al database. Restituisce l'id dell'utente.
	 */
	public static int fn_CreateUser(Connection conn, CMSUser objUser, Logger logger) throws Exception {
		int newID = objUser.getDBIndex();
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_33_utente (userid, username, password, id_profilo, nome, cognome, email, stato, can_see_preview) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, objUser.getDBIndex());
			stmt.setString(2, objUser.getUsername());
			stmt.setString(3, objUser.getPassword());
			stmt.setString(4, objUser.getIdProfilo());
			stmt.setString(5, objUser.getNome());
			stmt.setString(6, objUser.getCognome());
			stmt.setString(7, objUser.getEmail());
			stmt.setString(8, objUser.getStato());
			stmt.setInt(9, objUser.canSeePreview() ? 1 : 0);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			if (newID == 0 && rs.next()) newID = rs.getInt(1);
			stmt.close();
			if (logger != null) logger.info("fn_CreateUser::user '" + objUser.getUsername() + "' with id " + newID);
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_CreateUser", ex);
			throw ex;
		}
		return newID;
	}
}
