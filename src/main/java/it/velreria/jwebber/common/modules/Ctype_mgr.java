/*
 * Loads content types and stores them, mapping each type's slot labels to the v10_tic_ label
 * columns. fn_SlotColumns, fn_ReadContentType and fn_SetContentType all walk the same order: each
 * tipologia of CntAliasMetadata in turn, then positions 1 to its maximum. Because of that shared
 * order, alias k of a ContentType, slot column k and statement parameter 5+k refer to the same
 * slot. Reads open and close their own connection. Writes log any failure when a logger is given
 * and then rethrow it.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.jwebber.common.classes.CntAlias;
import it.velreria.jwebber.common.classes.CntAliasMetadata;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Ctype_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe di gestione dei tipi di contenuto (cms_10_tipi_contenuto) e di lettura dei loro filtri
 * (cms_13_filtro_tipi_contenuto). I metodi di scrittura usano la connessione del chiamante,
 * che ne fa il commit.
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

	/**
	 * Returns null when no row has the id. Otherwise it returns one alias per slot column, 44 in
	 * all.
	 */
	private static ContentType fn_ReadContentType(int numDBIndex, boolean bolFilter) throws Exception {
		ContentType objCType = null;
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			// The LEFT JOIN still finds a type that has no filter row; the v13 columns are then
			// null, and setFilter turns null into "".
			PreparedStatement stmt = conn.prepareStatement("SELECT T10.*, T13.v13_flt_alias, T13.v13_flt_query FROM cms_10_tipi_contenuto AS T10 "
					+ "LEFT JOIN cms_13_filtro_tipi_contenuto AS T13 ON T13.n13_tic_oid = T10.n10_tic_oid WHERE T10.n10_tic_oid = ?");
			stmt.setInt(1, numDBIndex);
			ResultSet rs = stmt.executeQuery();
			// Only the first joined row is used, so a type with several filter rows gets the
			// filter of whichever row comes first.
			if (rs.next()) {
				objCType = new ContentType(rs.getInt("n10_tic_oid"), rs.getString("v10_tic_nome"), rs.getString("v10_tic_descr"),
						rs.getInt("n10_tic_workflow") == 1, rs.getInt("n10_tic_max_cnt"));
				CntAliasMetadata objAliasMD = new CntAliasMetadata();
				// order runs across all tipologie, from 1 for testo1 to 44 for selection5. It is
				// not reset for each tipologia.
				int order = 0;
				for (int i = 0; i < objAliasMD.getMaxSize(); i++) {
					for (int j = 0; j < objAliasMD.getMaxCount(i); j++) {
						// For example, i=1 and j=0 give "float1": the label is read from
						// v10_tic_float1, and the value column is n11_cnt_float1.
						String strColumn = objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						String strLabel = rs.getString("v10_tic_" + strColumn);
						order++;
						// A null or blank label still adds a placeholder alias with tipologia -1.
						// This keeps alias positions aligned with the slot columns.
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

	/**
	 * Restituisce i tipi di contenuto, senza slot, in ordine di nome
	 */
	public static Vector<ContentType> fn_GetContentTypes() throws Exception {
		Vector<ContentType> arrCTypes = new Vector<ContentType>();
		Connection conn = null;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			// These types have no aliases, so getAliasListSize is 0 for each one.
			ResultSet rs = conn.prepareStatement("SELECT n10_tic_oid, v10_tic_nome, v10_tic_descr, n10_tic_workflow, n10_tic_max_cnt FROM cms_10_tipi_contenuto ORDER BY v10_tic_nome").executeQuery();
			while (rs.next())
				arrCTypes.add(new ContentType(rs.getInt("n10_tic_oid"), rs.getString("v10_tic_nome"), rs.getString("v10_tic_descr"),
						rs.getInt("n10_tic_workflow") == 1, rs.getInt("n10_tic_max_cnt")));
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrCTypes;
	}

	/**
	 * Crea il tipo di contenuto con le etichette dei suoi slot e ne restituisce l'id
	 */
	public static int fn_CreateContentType(Connection conn, ContentType objCType, Logger logger) throws Exception {
		int newID = 0;
		try {
			String strColumns = "";
			String strValues = "";
			// One label column and one placeholder are added per slot, in the same order in which
			// fn_SetContentType binds the labels.
			for (String strColumn : fn_SlotColumns()) {
				strColumns += ", v10_tic_" + strColumn;
				strValues += ", ?";
			}
			PreparedStatement stmt = conn.prepareStatement("INSERT INTO cms_10_tipi_contenuto (v10_tic_nome, v10_tic_descr, n10_tic_workflow, n10_tic_max_cnt"
					+ strColumns + ") VALUES (?, ?, ?, ?" + strValues + ")", Statement.RETURN_GENERATED_KEYS);
			fn_SetContentType(stmt, objCType);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			// newID stays 0 if the driver returns no generated key.
			if (rs.next()) newID = rs.getInt(1);
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_CreateContentType", ex);
			throw ex;
		}
		return newID;
	}

	/**
	 * Aggiorna il tipo di contenuto e le etichette dei suoi slot
	 */
	public static void fn_UpdateContentType(Connection conn, ContentType objCType, Logger logger) throws Exception {
		try {
			String strColumns = "";
			Vector<String> arrColumns = fn_SlotColumns();
			for (String strColumn : arrColumns)
				strColumns += ", v10_tic_" + strColumn + " = ?";
			PreparedStatement stmt = conn.prepareStatement("UPDATE cms_10_tipi_contenuto SET v10_tic_nome = ?, v10_tic_descr = ?, n10_tic_workflow = ?, n10_tic_max_cnt = ?"
					+ strColumns + " WHERE n10_tic_oid = ?");
			fn_SetContentType(stmt, objCType);
			// With 44 slot columns, parameters 1-4 are the fixed fields, 5-48 are the labels and
			// 49 is the id.
			stmt.setInt(5 + arrColumns.size(), objCType.getDBIndex());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_UpdateContentType", ex);
			throw ex;
		}
	}

	/**
	 * Cancella il tipo di contenuto, il suo filtro e i permessi dei profili
	 */
	public static void fn_DeleteContentType(Connection conn, int numDBIndex, Logger logger) throws Exception {
		try {
			String[] arrCmd = { "DELETE FROM cms_10_tipi_contenuto WHERE n10_tic_oid = ?", "DELETE FROM cms_13_filtro_tipi_contenuto WHERE n13_tic_oid = ?",
					"DELETE FROM cms_03_profilo_tipi_contenuto WHERE n03_tic_oid = ?" };
			// The statements run in sequence on the caller's connection. An exception stops the
			// remaining deletes and is rethrown.
			for (String strCmd : arrCmd) {
				PreparedStatement stmt = conn.prepareStatement(strCmd);
				stmt.setInt(1, numDBIndex);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (Exception ex) {
			if (logger != null) logger.error("fn_DeleteContentType", ex);
			throw ex;
		}
	}

	/**
	 * Le colonne degli slot (testo1, ..., selection5), nell'ordine degli alias del tipo
	 */
	public static Vector<String> fn_SlotColumns() {
		// The column counts come from CntAliasMetadata.getMaxCount: 10+2+2+5+5+5+10+5 gives 44
		// columns.
		Vector<String> arrColumns = new Vector<String>();
		CntAliasMetadata objAliasMD = new CntAliasMetadata();
		for (int i = 0; i < objAliasMD.getMaxSize(); i++)
			for (int j = 0; j < objAliasMD.getMaxCount(i); j++)
				arrColumns.add(objAliasMD.getSQLColumn(i) + String.valueOf(j + 1));
		return arrColumns;
	}

	private static void fn_SetContentType(PreparedStatement stmt, ContentType objCType) throws Exception {
		stmt.setString(1, objCType.getName());
		stmt.setString(2, objCType.getDescr());
		stmt.setInt(3, objCType.hasWorkflow() ? 1 : 0);
		stmt.setInt(4, objCType.getMaxCnt());
		// Labels are bound one per alias, so every slot placeholder is bound only when the alias
		// count equals fn_SlotColumns().size().
		for (int i = 0; i < objCType.getAliasListSize(); i++) {
			String strLabel = objCType.getAlias(i).getValue();
			// An empty label is stored as NULL, which fn_ReadContentType reads back as an unused
			// slot.
			stmt.setString(5 + i, "".equals(strLabel) ? null : strLabel);
		}
	}
}
