package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Page_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe gestione delle pagine (cms_07_pagine), dei valori degli alias del loro template
 * (cms_08_pagine_valori) e dei tipi di contenuto dei loro slot (cms_06_pagine_tic). I metodi
 * di scrittura usano la connessione del chiamante, che ne fa il commit.
 * </p>
 */
public class Page_mgr {

	private static final String SELECT = "SELECT n07_pag_oid, v07_pag_nome, v07_pag_descr, n07_tpl_oid, n07_pag_oid_mod, n07_pag_tmp FROM cms_07_pagine WHERE n07_pag_oid = ?";

	/**
	 * Restituisce la pagina senza alias, o null se non esiste
	 */
	public static Page fn_GetPage(int numDBIndex) throws Exception {
		Page objPage = null;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement(SELECT);
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				objPage = new Page(rs.getInt("n07_pag_oid"), rs.getString("v07_pag_nome"), rs.getString("v07_pag_descr"),
						String.valueOf(rs.getInt("n07_tpl_oid")), rs.getInt("n07_pag_oid_mod"));
				objPage.setTmp(rs.getInt("n07_pag_tmp") == 1);
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objPage;
	}

	/**
	 * Restituisce la pagina con gli alias del suo template, nell'ordine di
	 * Template_mgr.fn_GetTemplateAliasByRef, ciascuno col valore della pagina; null se la pagina
	 * non esiste
	 */
	public static Page fn_GetPageWithAlias(int numDBIndex) throws Exception {
		Page objPage = fn_GetPage(numDBIndex);
		if (objPage == null) return null;
		Vector<TPAlias> arrAlias = Template_mgr.fn_GetTemplateAliasByRef(objPage.getTemplateRef());
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT v08_val_valore FROM cms_08_pagine_valori WHERE n08_pag_oid = ? AND n08_als_oid = ?");
			for (TPAlias alias : arrAlias) {
				stmt.setInt(1, numDBIndex);
				stmt.setInt(2, alias.getDBIndex());
				ResultSet rs = stmt.executeQuery();
				if (rs.next() && rs.getString("v08_val_valore") != null) alias.setValue(rs.getString("v08_val_valore"));
				rs.close();
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		objPage.setAlias(arrAlias);
		return objPage;
	}

	/**
	 * Crea la pagina con i valori dei suoi alias e ne restituisce l'id
	 */
	public static int fn_CreatePage(Connection conn, Page objPage, Logger logger) throws Exception {
		int newID = 0;
		try {
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_07_pagine (v07_pag_nome, v07_pag_descr, n07_tpl_oid, n07_pag_oid_mod, n07_pag_tmp) VALUES (?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			setPage(stmt, objPage);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			if (rs.next()) newID = rs.getInt(1);
			stmt.close();
			insertValues(conn, newID, objPage.getAlias());
			if ((logger != null) && (logger.isDebugEnabled())) logger.debug("fn_CreatePage::id = " + newID);
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_CreatePage", ex);
			throw ex;
		}
		return newID;
	}

	/**
	 * Aggiorna la pagina e, se la pagina ne porta, sostituisce i valori dei suoi alias
	 */
	public static void fn_UpdatePage(Connection conn, Page objPage, Logger logger) throws Exception {
		try {
			PreparedStatement stmt = conn.prepareStatement("UPDATE cms_07_pagine SET v07_pag_nome = ?, v07_pag_descr = ?, n07_tpl_oid = ?, n07_pag_oid_mod = ?, n07_pag_tmp = ? WHERE n07_pag_oid = ?");
			setPage(stmt, objPage);
			stmt.setInt(6, objPage.getDBIndex());
			stmt.executeUpdate();
			stmt.close();
			if (objPage.getAlias() != null) {
				execute(conn, "DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid = ?", objPage.getDBIndex());
				insertValues(conn, objPage.getDBIndex(), objPage.getAlias());
			}
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_UpdatePage", ex);
			throw ex;
		}
	}

	/**
	 * Cancella la pagina con i suoi valori, i suoi tipi di contenuto e i permessi dei profili;
	 * restituisce false, senza cancellare nulla, se un canale usa la pagina
	 */
	public static boolean fn_DeletePage(Connection conn, Page objPage, Logger logger) throws Exception {
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT n09_cha_oid FROM cms_09_canali WHERE n09_pag_oid = ?");
			stmt.setInt(1, objPage.getDBIndex());
			ResultSet rs = stmt.executeQuery();
			boolean used = rs.next();
			stmt.close();
			if (used) return false;

			execute(conn, "DELETE FROM cms_08_pagine_valori WHERE n08_pag_oid = ?", objPage.getDBIndex());
			execute(conn, "DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid = ?", objPage.getDBIndex());
			execute(conn, "DELETE FROM cms_02_profilo_pagine WHERE n02_pag_oid = ?", objPage.getDBIndex());
			execute(conn, "DELETE FROM cms_07_pagine WHERE n07_pag_oid = ?", objPage.getDBIndex());
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_DeletePage", ex);
			throw ex;
		}
		return true;
	}

	/**
	 * Registra, in ordine di slot, i tipi di contenuto della pagina al posto dei precedenti; uno
	 * slot vuoto o nullo non ne ha
	 */
	public static void fn_SetPageTic(Connection conn, int numDBIndex, Vector<String> arrTic, Logger logger) throws Exception {
		try {
			execute(conn, "DELETE FROM cms_06_pagine_tic WHERE n06_pag_oid = ?", numDBIndex);
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_06_pagine_tic (n06_pag_oid, n06_tic_pos, n06_tic_oid) VALUES (?, ?, ?)");
			for (int i = 0; i < arrTic.size(); i++) {
				Integer ticOid = CMSUtilities.getInteger(arrTic.get(i));
				if (ticOid == null) continue;
				stmt.setInt(1, numDBIndex);
				stmt.setInt(2, i);
				stmt.setInt(3, ticOid.intValue());
				stmt.executeUpdate();
			}
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_SetPageTic", ex);
			throw ex;
		}
	}

	/**
	 * Restituisce i tipi di contenuto della pagina in ordine di slot, almeno quanti gli slot del
	 * suo template; "" per uno slot senza tipo
	 */
	public static Vector<String> fn_GetPageTic(int numDBIndex) throws Exception {
		Vector<String> arrTic = new Vector<String>();
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT n04_tpl_num_ctypes FROM cms_07_pagine, cms_04_template WHERE n07_tpl_oid = n04_tpl_oid AND n07_pag_oid = ?");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) while (arrTic.size() < rs.getInt("n04_tpl_num_ctypes")) arrTic.add("");
			stmt.close();

			stmt = conn.prepareStatement("SELECT n06_tic_pos, n06_tic_oid FROM cms_06_pagine_tic WHERE n06_pag_oid = ?");
			stmt.setInt(1, numDBIndex);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int pos = rs.getInt("n06_tic_pos");
				while (arrTic.size() <= pos) arrTic.add("");
				arrTic.set(pos, String.valueOf(rs.getInt("n06_tic_oid")));
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrTic;
	}

	/**
	 * Restituisce l'id della pagina di anteprima della pagina indicata, o 0 se non ne ha
	 */
	public static int fn_GetPageAntID(int numDBIndex) throws Exception {
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT MAX(n07_pag_oid) AS idAnt FROM cms_07_pagine WHERE n07_pag_oid_mod = ? AND n07_pag_tmp = 1");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getInt("idAnt") : 0;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}

	/**
	 * Restituisce true se un'altra pagina ha gia' il nome indicato; strExclude, se non vuoto, e'
	 * l'id della pagina da non considerare
	 */
	public static boolean fn_PageExists(String strExclude, String strName) throws Exception {
		Connection conn = null;
		Integer excludeOid = CMSUtilities.getInteger(strExclude);

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT n07_pag_oid FROM cms_07_pagine WHERE v07_pag_nome = ? AND n07_pag_oid <> ?");
			stmt.setString(1, strName);
			stmt.setInt(2, (excludeOid == null) ? 0 : excludeOid.intValue());
			return stmt.executeQuery().next();
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}

	/**
	 * Restituisce TRUE o FALSE se il profilo può editare la pagina
	 */
	public static boolean canEditPage(String oid_pagina, String id_profilo) throws Exception {
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT n02_pag_oid FROM cms_02_profilo_pagine WHERE n02_pag_oid = ? AND id_profilo = ? AND n02_pag_editable = 1");
			stmt.setString(1, oid_pagina);
			stmt.setString(2, id_profilo);
			return stmt.executeQuery().next();
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}

	private static void setPage(PreparedStatement stmt, Page objPage) throws Exception {
		stmt.setString(1, objPage.getName());
		stmt.setString(2, objPage.getDescription());
		stmt.setInt(3, objPage.getTemplateStaticID());
		stmt.setInt(4, objPage.getOid_pag_mod());
		stmt.setInt(5, objPage.isTmp() ? 1 : 0);
	}

	private static void insertValues(Connection conn, int numDBIndex, Vector<TPAlias> arrAlias) throws Exception {
		if (arrAlias == null) return;
		PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_08_pagine_valori (n08_pag_oid, n08_als_oid, v08_val_valore) VALUES (?, ?, ?)");
		for (TPAlias alias : arrAlias) {
			stmt.setInt(1, numDBIndex);
			stmt.setInt(2, alias.getDBIndex());
			stmt.setString(3, alias.getValue());
			stmt.executeUpdate();
		}
		stmt.close();
	}

	private static void execute(Connection conn, String strCmd, int numDBIndex) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(strCmd);
		stmt.setInt(1, numDBIndex);
		stmt.executeUpdate();
		stmt.close();
	}
}
