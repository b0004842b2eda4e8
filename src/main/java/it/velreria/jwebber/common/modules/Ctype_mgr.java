package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.common.classes.CntAlias;
import it.velreria.jwebber.common.classes.CntAliasMetadata;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Ctype_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di lettura dei tipi di contenuto (cms_10_tipi_contenuto) e dei loro filtri
 * (cms_13_filtro_tipi_contenuto)
 * </p>
 */
public class Ctype_mgr {

	/**
	 * Restituisce il tipo di contenuto con tutti i suoi slot, o null se non esiste
	 */
	public static ContentType fn_GetContentType(int numDBIndex) throws Exception {
		return fn_ReadContentType(numDBIndex, false);
	}

	/**
	 * Come fn_GetContentType, con il filtro del tipo
	 */
	public static ContentType fn_GetContentTypeJoin(int numDBIndex) throws Exception {
		return fn_ReadContentType(numDBIndex, true);
	}

	private static ContentType fn_ReadContentType(int numDBIndex, boolean bolFilter) throws Exception {
		ContentType objCType = null;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT T10.*, T13.v13_flt_alias, T13.v13_flt_query FROM cms_10_tipi_contenuto AS T10 "
					+ "LEFT JOIN cms_13_filtro_tipi_contenuto AS T13 ON T13.n13_tic_oid = T10.n10_tic_oid WHERE T10.n10_tic_oid = ?");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				objCType = new ContentType(rs.getInt("n10_tic_oid"), rs.getString("v10_tic_nome"), rs.getString("v10_tic_descr"),
						rs.getInt("n10_tic_workflow") == 1, rs.getInt("n10_tic_max_cnt"));
				CntAliasMetadata objAliasMD = new CntAliasMetadata();
				int order = 0;
				for (int i = 0; i < objAliasMD.getMaxSize(); i++) {
					for (int j = 0; j < objAliasMD.getMaxCount(i); j++) {
						String strColumn = objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						String strLabel = rs.getString("v10_tic_" + strColumn);
						order++;
						if (strLabel == null || strLabel.trim().length() == 0)
							objCType.addAlias(new CntAlias(-1, "", "", order, false, false, ""));
						else
							objCType.addAlias(new CntAlias(i, objAliasMD.getName(i), strLabel, order, false, false, objAliasMD.getSQLPrefix(i) + "11_cnt_" + strColumn));
					}
				}
				if (bolFilter)
					objCType.setFilter(rs.getString("v13_flt_alias"), rs.getString("v13_flt_query"));
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objCType;
	}
}
