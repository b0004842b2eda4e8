package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.common.classes.TPAlias;
import it.velreria.jwebber.common.classes.Template;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Template_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di lettura dei template (cms_04_template) e dei loro alias (cms_05_template_alias)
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
		Integer tplOid = CMSUtilities.getInteger(strTemplateRef);
		if (tplOid == null) return arrAlias;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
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
		Template objTemplate = (tplOid == null) ? null : fn_GetTemplate(tplOid.intValue());
		return (objTemplate == null) ? "" : objTemplate.getName();
	}
}
