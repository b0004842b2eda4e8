/*
 * Reads and writes templates in cms_04_template and their aliases in cms_05_template_alias. Reads
 * open a connection through DatabaseManager and close it in finally; writes use the caller's
 * connection and log a failure before rethrowing it. Create and update bind the six template
 * fields through fn_SetTemplate, then pass the alias list to fn_SaveAlias, which chooses insert,
 * update or delete for each alias from its id and its deleted flag. String template references are
 * parsed with CMSUtilities.getInteger.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.jwebber.common.classes.Template;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Template_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di gestione dei template (cms_04_template) e dei loro alias (cms_05_template_alias). I
 * metodi di scrittura usano la connessione del chiamante, che ne fa il commit.
 * </p>
 */
public class Template_mgr {

	/**
	 * Restituisce il template, o null se non esiste
	 */
	public static Template fn_GetTemplate(int numDBIndex) throws Exception {
		Template objTemplate = null;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT n04_tpl_oid, v04_tpl_nome, v04_tpl_descr, n04_tpl_type, v04_tpl_thumb, v04_tpl_path, n04_tpl_num_ctypes FROM cms_04_template WHERE n04_tpl_oid = ?");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				objTemplate = new Template(rs.getInt("n04_tpl_oid"), rs.getString("v04_tpl_nome"), rs.getString("v04_tpl_descr"),
						rs.getInt("n04_tpl_type"), rs.getString("v04_tpl_thumb"), rs.getString("v04_tpl_path"), rs.getInt("n04_tpl_num_ctypes"));
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objTemplate;
	}

	/**
	 * Restituisce gli alias del template in ordine di id, con valore vuoto; nessuno per un
	 * riferimento che non indica un template
	 */
	public static Vector<TPAlias> fn_GetTemplateAliasByRef(String strTemplateRef) throws Exception {
		Vector<TPAlias> arrAlias = new Vector<TPAlias>();
		// A reference that does not parse returns the empty list before any connection is opened.
		Integer tplOid = CMSUtilities.getInteger(strTemplateRef);
		if (tplOid == null) return arrAlias;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Ordering by alias id keeps the list in the same order on every call.
			PreparedStatement stmt = conn.prepareStatement("SELECT n05_als_oid, v05_als_alias, n05_als_type FROM cms_05_template_alias WHERE n05_tpl_oid = ? ORDER BY n05_als_oid");
			stmt.setInt(1, tplOid.intValue());
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				arrAlias.add(new TPAlias(rs.getInt("n05_als_oid"), rs.getString("v05_als_alias"), rs.getInt("n05_als_type")));
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrAlias;
	}

	/**
	 * Restituisce il nome del template, o "" se non esiste
	 */
	public static String fn_GetTemplateNameById(String strTemplateRef) throws Exception {
		Integer tplOid = CMSUtilities.getInteger(strTemplateRef);
		// An unparsable reference and a missing row both end as an empty name.
		Template objTemplate = (tplOid == null) ? null : fn_GetTemplate(tplOid.intValue());
		return (objTemplate == null) ? "" : objTemplate.getName();
	}

	/**
	 * Restituisce i template in ordine di nome
	 */
	public static Vector<Template> fn_GetTemplates() throws Exception {
		Vector<Template> arrTemplates = new Vector<Template>();
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			ResultSet rs = conn.prepareStatement("SELECT n04_tpl_oid, v04_tpl_nome, v04_tpl_descr, n04_tpl_type, v04_tpl_thumb, v04_tpl_path, n04_tpl_num_ctypes FROM cms_04_template ORDER BY v04_tpl_nome").executeQuery();
			while (rs.next())
				arrTemplates.add(new Template(rs.getInt("n04_tpl_oid"), rs.getString("v04_tpl_nome"), rs.getString("v04_tpl_descr"),
						rs.getInt("n04_tpl_type"), rs.getString("v04_tpl_thumb"), rs.getString("v04_tpl_path"), rs.getInt("n04_tpl_num_ctypes")));
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrTemplates;
	}

	/**
	 * Crea il template con i suoi alias e ne restituisce l'id
	 */
	public static int fn_CreateTemplate(Connection conn, Template objTemplate, Vector<TPAlias> arrAlias, Logger logger) throws Exception {
		// Stays 0 if the driver returns no generated key.
		int newID = 0;
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_04_template (v04_tpl_nome, v04_tpl_descr, n04_tpl_type, v04_tpl_thumb, v04_tpl_path, n04_tpl_num_ctypes) VALUES (?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			fn_SetTemplate(stmt, objTemplate);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			if (rs.next()) newID = rs.getInt(1);
			stmt.close();
			// Aliases are saved only after the new id is known, because each alias row stores it.
			// arrAlias must not be null, since fn_SaveAlias iterates over it directly.
			fn_SaveAlias(conn, newID, arrAlias);
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_CreateTemplate", ex);
			throw ex;
		}
		return newID;
	}

	/**
	 * Aggiorna il template; degli alias aggiorna quelli con un id, aggiunge quelli senza e
	 * cancella quelli segnati come cancellati
	 */
	public static void fn_UpdateTemplate(Connection conn, Template objTemplate, Vector<TPAlias> arrAlias, Logger logger) throws Exception {
		try {
			PreparedStatement stmt = conn.prepareStatement("UPDATE cms_04_template SET v04_tpl_nome = ?, v04_tpl_descr = ?, n04_tpl_type = ?, v04_tpl_thumb = ?, v04_tpl_path = ?, n04_tpl_num_ctypes = ? WHERE n04_tpl_oid = ?");
			fn_SetTemplate(stmt, objTemplate);
			// Parameter 7 is the WHERE id, placed after the six fields that fn_SetTemplate binds.
			stmt.setInt(7, objTemplate.getDBIndex());
			stmt.executeUpdate();
			stmt.close();
			// Runs on the same connection, so template and alias changes fall in one caller
			// transaction.
			fn_SaveAlias(conn, objTemplate.getDBIndex(), arrAlias);
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_UpdateTemplate", ex);
			throw ex;
		}
	}

	/**
	 * Cancella il template con i suoi alias
	 */
	public static void fn_DeleteTemplate(Connection conn, int numDBIndex, Logger logger) throws Exception {
		try {
			// Aliases are deleted first and the template row second, so no alias rows remain for
			// the removed template. Both statements run in the caller's transaction.
			String[] arrCmd = { "DELETE FROM cms_05_template_alias WHERE n05_tpl_oid = ?", "DELETE FROM cms_04_template WHERE n04_tpl_oid = ?" };
			for (String strCmd : arrCmd) {
				PreparedStatement stmt = conn.prepareStatement(strCmd);
				stmt.setInt(1, numDBIndex);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_DeleteTemplate", ex);
			throw ex;
		}
	}

	/**
	 * Binds parameters 1 to 6 in the column order shared by the INSERT and the UPDATE. Both
	 * statements must keep their first six columns in exactly this order.
	 */
	private static void fn_SetTemplate(PreparedStatement stmt, Template objTemplate) throws Exception {
		stmt.setString(1, objTemplate.getName());
		stmt.setString(2, objTemplate.getDescription());
		stmt.setInt(3, objTemplate.getType());
		stmt.setString(4, objTemplate.getThumbnail());
		stmt.setString(5, objTemplate.getPath());
		stmt.setInt(6, objTemplate.getNumCTypes());
	}

	/**
	 * Id 0 marks an alias that is not stored yet: it is inserted, or skipped if it is already
	 * marked deleted, since there is no row to remove. A stored alias marked deleted is removed,
	 * and any other stored alias is updated. Example: ids 0, 5 (deleted) and 7 give an insert, a
	 * delete of 5 and an update of 7.
	 */
	private static void fn_SaveAlias(Connection conn, int numTplOid, Vector<TPAlias> arrAlias) throws Exception {
		for (TPAlias objAlias : arrAlias) {
			PreparedStatement stmt;
			if (objAlias.getDBIndex() == 0) {
				if (objAlias.isDeleted()) continue;
				stmt = conn.prepareStatement("INSERT INTO cms_05_template_alias (v05_als_alias, n05_als_type, n05_tpl_oid) VALUES (?, ?, ?)");
			} else if (objAlias.isDeleted()) {
				// The template id in the WHERE clause keeps an alias id belonging to another
				// template from being removed.
				stmt = conn.prepareStatement("DELETE FROM cms_05_template_alias WHERE n05_als_oid = ? AND n05_tpl_oid = ?");
				stmt.setInt(1, objAlias.getDBIndex());
				stmt.setInt(2, numTplOid);
				stmt.executeUpdate();
				stmt.close();
				continue;
			} else {
				stmt = conn.prepareStatement("UPDATE cms_05_template_alias SET v05_als_alias = ?, n05_als_type = ? WHERE n05_tpl_oid = ? AND n05_als_oid = ?");
				// Parameter 4 is set here because the shared code below binds only 1 to 3.
				// Parameter 3 is the template id in both statements: a column value in the INSERT
				// and a WHERE condition in the UPDATE.
				stmt.setInt(4, objAlias.getDBIndex());
			}
			stmt.setString(1, objAlias.getAlias());
			stmt.setInt(2, objAlias.getType());
			stmt.setInt(3, numTplOid);
			stmt.executeUpdate();
			stmt.close();
		}
	}
}
