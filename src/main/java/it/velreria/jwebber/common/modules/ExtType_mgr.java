package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.common.classes.ExtAlias;
import it.velreria.jwebber.common.classes.ExtAliasMetadata;
import it.velreria.jwebber.common.classes.ExtensionType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <b>Titolo:</b><br>
 * Classe <code>ExtType_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di lettura dei tipi di estensione (cms_35_tipo_ext)
 * </p>
 */
public class ExtType_mgr {

	/**
	 * Restituisce il tipo di estensione con tutti i suoi slot, o null se non esiste
	 */
	public static ExtensionType fn_GetExtensionType(int numDBIndex) throws Exception {
		ExtensionType objExtType = null;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			PreparedStatement stmt = conn.prepareStatement("SELECT * FROM cms_35_tipo_ext WHERE id_t_tipo_ext = ?");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				objExtType = new ExtensionType(rs.getInt("id_t_tipo_ext"), rs.getString("nome"), rs.getString("descr"));
				ExtAliasMetadata objAliasMD = new ExtAliasMetadata();
				int order = 0;
				for (int i = 0; i < objAliasMD.getMaxSize(); i++) {
					for (int j = 0; j < objAliasMD.getMaxCount(i); j++) {
						String strLabel = rs.getString("tb_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1));
						order++;
						if (strLabel == null || strLabel.trim().length() == 0)
							objExtType.addAlias(new ExtAlias(-1, "", "", order, false));
						else
							objExtType.addAlias(new ExtAlias(i, objAliasMD.getName(i), strLabel, order, false));
					}
				}
			}
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objExtType;
	}
}
