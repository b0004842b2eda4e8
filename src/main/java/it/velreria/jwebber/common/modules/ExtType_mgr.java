/*
 * Reads and writes extension types in cms_35_tipo_ext, where each row holds a name, a description
 * and one label column per alias slot. The slot columns come from ExtAliasMetadata, walked kind by
 * kind and then by position. fn_SlotColumns, the SQL builders and the reader all use that same
 * walk, so the alias list of an ExtensionType matches the columns by index. Reads open and close
 * their own connection through DatabaseManager; writes run on the caller's connection and log any
 * failure before rethrowing it.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.common.classes.ExtAlias;
import it.velreria.jwebber.common.classes.ExtAliasMetadata;
import it.velreria.jwebber.common.classes.ExtensionType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>ExtType_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di gestione dei tipi di estensione (cms_35_tipo_ext). I metodi di scrittura usano la
 * connessione del chiamante, che ne fa il commit.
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
				// Builds one alias per slot column, in the same order as fn_SlotColumns. For a
				// kind whose getSQLColumn gives x and getMaxCount gives 2, it reads tb_x1 and
				// tb_x2 with order 1 and 2, and order keeps counting across kinds.
				for (int i = 0; i < objAliasMD.getMaxSize(); i++) {
					for (int j = 0; j < objAliasMD.getMaxCount(i); j++) {
						String strLabel = rs.getString("tb_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1));
						order++;
						// A null or blank label still adds a placeholder alias with kind -1 and an
						// empty value, so the list length equals the slot column count, which
						// fn_SetExtensionType depends on.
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

	/**
	 * Restituisce i tipi di estensione, senza slot, in ordine di nome
	 */
	public static Vector<ExtensionType> fn_GetExtensionTypes() throws Exception {
		Vector<ExtensionType> arrExtTypes = new Vector<ExtensionType>();
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			ResultSet rs = conn.prepareStatement("SELECT id_t_tipo_ext, nome, descr FROM cms_35_tipo_ext ORDER BY nome").executeQuery();
			while (rs.next())
				arrExtTypes.add(new ExtensionType(rs.getInt("id_t_tipo_ext"), rs.getString("nome"), rs.getString("descr")));
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrExtTypes;
	}

	/**
	 * Crea il tipo di estensione con le etichette dei suoi slot e ne restituisce l'id
	 */
	public static int fn_CreateExtensionType(Connection conn, ExtensionType objExtType, Logger logger) throws Exception {
		// Stays 0 if the driver returns no generated key.
		int newID = 0;
		try {
			String strColumns = "";
			String strValues = "";
			for (String strColumn : fn_SlotColumns()) {
				strColumns += ", tb_" + strColumn;
				strValues += ", ?";
			}
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_35_tipo_ext (nome, descr" + strColumns + ") VALUES (?, ?" + strValues + ")",
					Statement.RETURN_GENERATED_KEYS);
			fn_SetExtensionType(stmt, objExtType);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			if (rs.next()) newID = rs.getInt(1);
			stmt.close();
		} catch (Exception ex) {
			// The failure is logged and rethrown, so the caller decides what happens to its own
			// transaction.
			if (logger != null) logger.error("fn_CreateExtensionType", ex);
			throw ex;
		}
		return newID;
	}

	/**
	 * Aggiorna il tipo di estensione e le etichette dei suoi slot
	 */
	public static void fn_UpdateExtensionType(Connection conn, ExtensionType objExtType, Logger logger) throws Exception {
		try {
			String strColumns = "";
			Vector<String> arrColumns = fn_SlotColumns();
			for (String strColumn : arrColumns)
				strColumns += ", tb_" + strColumn + " = ?";
			PreparedStatement stmt = conn.prepareStatement("UPDATE cms_35_tipo_ext SET nome = ?, descr = ?" + strColumns + " WHERE id_t_tipo_ext = ?");
			fn_SetExtensionType(stmt, objExtType);
			// The id comes after the slot parameters. Name and description take 1 and 2 and the
			// slots take 3 onward, so with 10 slot columns the id is parameter 13.
			stmt.setInt(3 + arrColumns.size(), objExtType.getDBIndex());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_UpdateExtensionType", ex);
			throw ex;
		}
	}

	/**
	 * Cancella il tipo di estensione
	 */
	public static void fn_DeleteExtensionType(Connection conn, int numDBIndex, Logger logger) throws Exception {
		try {
			// Removes only the type row; no other table is touched here.
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM cms_35_tipo_ext WHERE id_t_tipo_ext = ?");
			stmt.setInt(1, numDBIndex);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_DeleteExtensionType", ex);
			throw ex;
		}
	}

	/**
	 * Le colonne degli slot (testo1, ..., selection5), nell'ordine degli alias del tipo
	 */
	public static Vector<String> fn_SlotColumns() {
		Vector<String> arrColumns = new Vector<String>();
		ExtAliasMetadata objAliasMD = new ExtAliasMetadata();
		// Column names are returned without the tb_ prefix, which each caller adds itself.
		for (int i = 0; i < objAliasMD.getMaxSize(); i++)
			for (int j = 0; j < objAliasMD.getMaxCount(i); j++)
				arrColumns.add(objAliasMD.getSQLColumn(i) + String.valueOf(j + 1));
		return arrColumns;
	}

	/**
	 * Binds name and description to parameters 1 and 2 and alias i to parameter 3 plus i, which
	 * matches the column order of both the INSERT and UPDATE builders. An empty label is stored as
	 * NULL, and fn_GetExtensionType reads that back as an empty placeholder.
	 */
	private static void fn_SetExtensionType(PreparedStatement stmt, ExtensionType objExtType) throws Exception {
		stmt.setString(1, objExtType.getName());
		stmt.setString(2, objExtType.getDescr());
		for (int i = 0; i < objExtType.getAliasListSize(); i++) {
			String strLabel = objExtType.getAlias(i).getValue();
			stmt.setString(3 + i, "".equals(strLabel) ? null : strLabel);
		}
	}
}
