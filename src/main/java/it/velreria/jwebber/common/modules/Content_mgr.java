/*
 * Static helpers that read and write CMS content rows spread over a content table, a metadata
 * table (online flag, validity window, approval and soft-delete dates), a content-type table and a
 * profile link table. Most list readers build a WHERE fragment and hand it to
 * fn_ContentsByCondition or fn_ContentsByConditionCount, which append it to one of the SQL view
 * strings below. A content type labels generic slot columns (numbered per category through
 * CntAliasMetadata), so sorting and filtering first look up which slot carries a given label.
 * Readers get their own connection from DatabaseManager and close it in finally; the writers use
 * the caller's connection, and only fn_CreateContent commits.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.database.dbconnect.Query;
import it.velreria.jwebber.DateUtil;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.classes.CntAliasMetadata;
import it.velreria.jwebber.common.classes.CntFilter;
import it.velreria.jwebber.common.classes.Content;
import it.velreria.jwebber.common.classes.ContentType;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.mvc.utils.RewriteUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Has no instance state: every member is static, and the only fields are the fixed SQL prefixes
 * that the query methods extend with " AND ..." clauses.
 */
public class Content_mgr
{
	/**
	 * Row-count prefix with no profile restriction. It ends with the join conditions, so callers
	 * can append further predicates directly with " AND ...".
	 */
	private static String v11_vista_contenuti_count = "SELECT COUNT(T11.n11_cnt_oid) AS num_contents FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10 WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid";
	/**
	 * Row-count prefix that also joins the profile link table, which gives one row per
	 * content-profile link. Callers pair it with an id_profilo predicate so each content is
	 * counted once for that profile.
	 */
	private static String v11_vista_contenuti_profili_count = "SELECT COUNT(T11.n11_cnt_oid) AS num_contents FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10, cms_14_profilo_contenuti AS T14 WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid AND T11.n11_cnt_oid=T14.n14_cnt_oid";
	/**
	 * Basic row view: all content columns plus the type's name, workflow flag and max count, and
	 * the metadata columns renamed to 11-style aliases. Readers such as fn_GetContent and
	 * fn_GetContents can then read one set of column names whichever table a value came from.
	 */
	private static String v11_vista_contenuti = "SELECT T11.*, T10.v10_tic_nome AS v11_tic_nome, T10.n10_tic_workflow AS n11_tic_workflow, T10.n10_tic_max_cnt AS n11_tic_max_cnt, T12.n12_cmd_online AS n11_cnt_online, T12.d12_cmd_dat_creaz AS d11_cnt_dat_creaz, T12.d12_cmd_dat_iniz AS d11_cnt_dat_iniz, T12.d12_cmd_dat_fine AS d11_cnt_dat_fine, T12.d12_cmd_dat_mod AS d11_cnt_dat_mod, T12.d12_cmd_approved AS d11_cnt_approved, T12.d12_cmd_deleted AS d11_cnt_deleted, T12.v12_cmd_descr AS v11_cnt_descr FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10 WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid";
	/**
	 * Same column list as v11_vista_contenuti, with the profile link table joined so that callers
	 * can add visibility and id_profilo predicates.
	 */
	private static String v11_vista_contenuti_profili = "SELECT T11.*, T10.v10_tic_nome AS v11_tic_nome, T10.n10_tic_workflow AS n11_tic_workflow, T10.n10_tic_max_cnt AS n11_tic_max_cnt, T12.n12_cmd_online AS n11_cnt_online, T12.d12_cmd_dat_creaz AS d11_cnt_dat_creaz, T12.d12_cmd_dat_iniz AS d11_cnt_dat_iniz, T12.d12_cmd_dat_fine AS d11_cnt_dat_fine, T12.d12_cmd_dat_mod AS d11_cnt_dat_mod, T12.d12_cmd_approved AS d11_cnt_approved, T12.d12_cmd_deleted AS d11_cnt_deleted, T12.v12_cmd_descr AS v11_cnt_descr FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10, cms_14_profilo_contenuti AS T14 WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid AND T11.n11_cnt_oid=T14.n14_cnt_oid";
	/**
	 * Extended view that also returns the type's per-slot labels as v11_tic_<column><n>.
	 * fn_ContentsByCondition reads these labels to decide which content slots the type actually
	 * uses, so each slot column listed here must follow that naming.
	 */
	private static String v11_vista_contenuti_ext = "SELECT T11.*, T10.v10_tic_nome AS v11_tic_nome, T10.n10_tic_workflow AS n11_tic_workflow, " +
			" T10.n10_tic_max_cnt AS n11_tic_max_cnt, " +
			"T10.v10_tic_descr AS v11_tic_descr, " +
			"T10.v10_tic_testo1 AS v11_tic_testo1, " +
			"T10.v10_tic_testo2 AS v11_tic_testo2, " +
			"T10.v10_tic_testo3 AS v11_tic_testo3, " +
			"T10.v10_tic_testo4 AS v11_tic_testo4, " +
			"T10.v10_tic_testo5 AS v11_tic_testo5, " +
			"T10.v10_tic_testo6 AS v11_tic_testo6, " +
			"T10.v10_tic_testo7 AS v11_tic_testo7, " +
			"T10.v10_tic_testo8 AS v11_tic_testo8, " +
			"T10.v10_tic_testo9 AS v11_tic_testo9, " +
			"T10.v10_tic_testo10 AS v11_tic_testo10, " +
			"T10.v10_tic_float1 AS v11_tic_float1, " +
			"T10.v10_tic_float2 AS v11_tic_float2, " +
			"T10.v10_tic_intero1 AS v11_tic_intero1, " +
			"T10.v10_tic_intero2 AS v11_tic_intero2, " +
			"T10.v10_tic_link1 AS v11_tic_link1, " +
			"T10.v10_tic_link2 AS v11_tic_link2, " +
			"T10.v10_tic_link3 AS v11_tic_link3, " +
			"T10.v10_tic_link4 AS v11_tic_link4, " +
			"T10.v10_tic_link5 AS v11_tic_link5, " +
			"T10.v10_tic_image1 AS v11_tic_image1, " +
			"T10.v10_tic_image2 AS v11_tic_image2, " +
			"T10.v10_tic_image3 AS v11_tic_image3, " +
			"T10.v10_tic_image4 AS v11_tic_image4, " +
			"T10.v10_tic_image5 AS v11_tic_image5, " +
			"T10.v10_tic_data1 AS v11_tic_data1, " +
			"T10.v10_tic_data2 AS v11_tic_data2, " +
			"T10.v10_tic_data3 AS v11_tic_data3, " +
			"T10.v10_tic_data4 AS v11_tic_data4, " +
			"T10.v10_tic_data5 AS v11_tic_data5, " +
			"T10.v10_tic_attach1 AS v11_tic_attach1, " +
			"T10.v10_tic_attach2 AS v11_tic_attach2, " +
			"T10.v10_tic_attach3 AS v11_tic_attach3, " +
			"T10.v10_tic_attach4 AS v11_tic_attach4, " +
			"T10.v10_tic_attach5 AS v11_tic_attach5, " +
			"T10.v10_tic_attach6 AS v11_tic_attach6, " +
			"T10.v10_tic_attach7 AS v11_tic_attach7, " +
			"T10.v10_tic_attach8 AS v11_tic_attach8, " +
			"T10.v10_tic_attach9 AS v11_tic_attach9, " +
			"T10.v10_tic_attach10 AS v11_tic_attach10, " +
			"T10.v10_tic_selection1 AS v11_tic_selection1, " +
			"T10.v10_tic_selection2 AS v11_tic_selection2, " +
			"T10.v10_tic_selection3 AS v11_tic_selection3, " +
			"T10.v10_tic_selection4 AS v11_tic_selection4, " +
			"T10.v10_tic_selection5 AS v11_tic_selection5, " +
			"T12.n12_cmd_online AS n11_cnt_online, " +
			"T12.d12_cmd_dat_creaz AS d11_cnt_dat_creaz, " +
			"T12.d12_cmd_dat_iniz AS d11_cnt_dat_iniz, " +
			"T12.d12_cmd_dat_fine AS d11_cnt_dat_fine, " +
			"T12.d12_cmd_dat_mod AS d11_cnt_dat_mod, " +
			"T12.d12_cmd_approved AS d11_cnt_approved, " +
			"T12.d12_cmd_deleted AS d11_cnt_deleted, " +
			"T12.v12_cmd_descr AS v11_cnt_descr " +
			"FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10 " +
			"WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid";
	/**
	 * Profile-joined version of the extended view, chosen by fn_ContentsByCondition whenever
	 * id_profilo is not the empty string.
	 */
	private static String v11_vista_contenuti_ext_profili = "SELECT T11.*, T10.v10_tic_nome AS v11_tic_nome, T10.n10_tic_workflow AS n11_tic_workflow, " +
			"T10.n10_tic_max_cnt AS n11_tic_max_cnt," +
			"T10.v10_tic_descr AS v11_tic_descr, " +
			"T10.v10_tic_testo1 AS v11_tic_testo1, " +
			"T10.v10_tic_testo2 AS v11_tic_testo2, " +
			"T10.v10_tic_testo3 AS v11_tic_testo3, " +
			"T10.v10_tic_testo4 AS v11_tic_testo4, " +
			"T10.v10_tic_testo5 AS v11_tic_testo5, " +
			"T10.v10_tic_testo6 AS v11_tic_testo6, " +
			"T10.v10_tic_testo7 AS v11_tic_testo7, " +
			"T10.v10_tic_testo8 AS v11_tic_testo8, " +
			"T10.v10_tic_testo9 AS v11_tic_testo9, " +
			"T10.v10_tic_testo10 AS v11_tic_testo10, " +
			"T10.v10_tic_float1 AS v11_tic_float1, " +
			"T10.v10_tic_float2 AS v11_tic_float2, " +
			"T10.v10_tic_intero1 AS v11_tic_intero1, " +
			"T10.v10_tic_intero2 AS v11_tic_intero2, " +
			"T10.v10_tic_link1 AS v11_tic_link1, " +
			"T10.v10_tic_link2 AS v11_tic_link2, " +
			"T10.v10_tic_link3 AS v11_tic_link3, " +
			"T10.v10_tic_link4 AS v11_tic_link4, " +
			"T10.v10_tic_link5 AS v11_tic_link5, " +
			"T10.v10_tic_image1 AS v11_tic_image1, " +
			"T10.v10_tic_image2 AS v11_tic_image2, " +
			"T10.v10_tic_image3 AS v11_tic_image3, " +
			"T10.v10_tic_image4 AS v11_tic_image4, " +
			"T10.v10_tic_image5 AS v11_tic_image5, " +
			"T10.v10_tic_data1 AS v11_tic_data1, " +
			"T10.v10_tic_data2 AS v11_tic_data2, " +
			"T10.v10_tic_data3 AS v11_tic_data3, " +
			"T10.v10_tic_data4 AS v11_tic_data4, " +
			"T10.v10_tic_data5 AS v11_tic_data5, " +
			"T10.v10_tic_attach1 AS v11_tic_attach1, " +
			"T10.v10_tic_attach2 AS v11_tic_attach2, " +
			"T10.v10_tic_attach3 AS v11_tic_attach3, " +
			"T10.v10_tic_attach4 AS v11_tic_attach4, " +
			"T10.v10_tic_attach5 AS v11_tic_attach5, " +
			"T10.v10_tic_attach6 AS v11_tic_attach6, " +
			"T10.v10_tic_attach7 AS v11_tic_attach7, " +
			"T10.v10_tic_attach8 AS v11_tic_attach8, " +
			"T10.v10_tic_attach9 AS v11_tic_attach9, " +
			"T10.v10_tic_attach10 AS v11_tic_attach10, " +
			"T10.v10_tic_selection1 AS v11_tic_selection1, " +
			"T10.v10_tic_selection2 AS v11_tic_selection2, " +
			"T10.v10_tic_selection3 AS v11_tic_selection3, " +
			"T10.v10_tic_selection4 AS v11_tic_selection4, " +
			"T10.v10_tic_selection5 AS v11_tic_selection5, " +
			"T12.n12_cmd_online AS n11_cnt_online, " +
			"T12.d12_cmd_dat_creaz AS d11_cnt_dat_creaz, " +
			"T12.d12_cmd_dat_iniz AS d11_cnt_dat_iniz, " +
			"T12.d12_cmd_dat_fine AS d11_cnt_dat_fine, " +
			"T12.d12_cmd_dat_mod AS d11_cnt_dat_mod, " +
			"T12.d12_cmd_approved AS d11_cnt_approved, " +
			"T12.d12_cmd_deleted AS d11_cnt_deleted, " +
			"T12.v12_cmd_descr AS v11_cnt_descr " +
			"FROM cms_12_contenuti_metadata AS T12, cms_11_contenuti AS T11, cms_10_tipi_contenuto AS T10, cms_14_profilo_contenuti AS T14 " +
			"WHERE T10.n10_tic_oid=T11.n11_tic_oid AND T12.n12_cnt_oid=T11.n11_cnt_oid AND T11.n11_cnt_oid=T14.n14_cnt_oid";

	/**
	 * Restituisce true  se l'utente con id_profilo specificato puo' editare il contenuto con oid specificato
	 *
	 */
	public static boolean canEditContent(String oid_cnt, String id_profilo, String userid, boolean filterContents, Logger logger) throws Exception
	{
		// Stays false unless the profile check or the type filter below finds a match; any
		// exception also ends in false.
		boolean ret = false;
		String strQuery = "";

		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			//verifico esistenza del contenuto damodificare
			strQuery = "SELECT n11_cnt_oid FROM cms_11_contenuti, cms_14_profilo_contenuti WHERE cms_11_contenuti.n11_cnt_oid = cms_14_profilo_contenuti.n14_cnt_oid AND n11_cnt_oid = ? AND id_profilo = ? AND n14_cnt_visible = 1";
			// Matches the content only if it is linked to the profile with the visible flag set to
			// 1; a link that exists but is hidden does not count.
			PreparedStatement pstmt = conn.prepareStatement(strQuery);
			// A non-numeric oid_cnt makes parseInt throw; the catch below turns that into false.
			pstmt.setInt(1, Integer.parseInt(oid_cnt));
			pstmt.setString(2, id_profilo);
			ResultSet rs = pstmt.executeQuery();
	
			if ( rs.next() )
				ret = true;
	
			rs.close();
			pstmt.close();
			
			// Second stage: the content type may restrict editing further with its own SQL filter,
			// checked against one field of the content.
			if ( filterContents )
			{
				// Loads with preview=true, so offline or unapproved content is still found, but
				// deleted content is not. A null result makes the next line throw, which ends in
				// false.
				Content objCnt = fn_GetContentWithAlias(Integer.parseInt(oid_cnt), false, null, true);
				ContentType objCType = Ctype_mgr.fn_GetContentTypeJoin(objCnt.getCTypeDBIndex());
				String filterOn = objCType.getFilterOn();
				// Types with no filter field keep the result of the profile check alone.
				if ( filterOn != null && !"".equals(filterOn) )
				{
					strQuery = objCType.getFilter();
					// replaceAll reads its replacement as regex replacement text, so a '$' or '\'
					// in userid or id_profilo is taken as a group reference or an escape rather
					// than copied as-is.
					strQuery = strQuery.replaceAll("@userid", userid);
					strQuery = strQuery.replaceAll("@id_profilo", id_profilo);
					String value = objCnt.getElement(filterOn);
					if ( logger != null )
						logger.info("fn_canEditContent:: filtro su'" + filterOn + "' = " + value );
	
					// Only the part before the first '#' is compared; for example the stored value
					// "12#Rome" is compared as "12".
					value = value.split("#")[0];
					// From here on, the earlier profile result is discarded; the outcome rests
					// only on whether some row of the filter query matches the value.
					ret = false;
					Statement stmt = conn.createStatement();
					rs = stmt.executeQuery(strQuery);
					
					while ( rs.next() )
					{
						// Compares the first column of each filter row as text. A row whose first
						// column is SQL NULL makes equals throw, which also yields false.
						if ( rs.getString(1).equals(value) )
						{
							ret = true;
							break;
						}
					}
		
					rs.close();
					stmt.close();
				}
			}
		}
		catch (Exception ex)	{ ret = false; }
		finally	{ if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); }		

		// Also false when the connection could not be opened, since that failure is caught above.
		return ret;
	}

	/**
	 * Restiuisce l'elenco dei contenuti ordinato per strOrderBy
	 */
	public static Vector fn_ContentsByCondition(String strWhere, String strOrderBy, String id_profilo, int numMaxRows, Logger logger)  throws Exception
	{
		// Filled in query order; a fresh Vector is returned even when no rows match.
		Vector arrContents = new Vector();
		
		String strQuery = "";
		Connection conn = null;
		
		
		try
		{
			// This connection is opened per call and closed in finally, also when the query fails.
			conn = DatabaseManager.getInstance().getConnection();

			// Recupero dati del contenuto
			if ( !"".equals(id_profilo) )
				strQuery = v11_vista_contenuti_ext_profili;
			else
				strQuery = v11_vista_contenuti_ext;

			// strWhere is appended verbatim, so callers must pass valid SQL predicates written
			// against the view's column names.
			if ( !"".equals(strWhere) )
				strQuery += " AND " + strWhere;

			// A null id_profilo also counts as non-empty here, because "".equals(null) is false,
			// so null takes the profile branch.
			if ( !"".equals(id_profilo) )
				strQuery += " AND n14_cnt_visible=1 AND id_profilo = " + Query.toSQL(id_profilo);

			// strOrderBy may carry more than column names; the Limit callers pass it with a
			// trailing LIMIT clause, which ends up at the end of the query.
			if ( !"".equals(strOrderBy) )
				strQuery += " ORDER BY " + strOrderBy;

			if ( logger != null )
				logger.info("fn_ContentsByCondition::Query=" + strQuery);

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			// Becomes true once numMaxRows rows are collected; with numMaxRows zero or negative it
			// never does, and every row is read.
			boolean bolDone = false;
			int numRows = 0;
			// One metadata instance serves every row; only its read-only slot lookups are used in
			// this loop.
			CntAliasMetadata objAliasMD = new CntAliasMetadata();

			// rs.next() is evaluated before bolDone, so the cursor advances once more after the
			// last wanted row before the loop exits.
			while ( rs.next() && !bolDone )
			{
				// Recupero dati predefiniti
				Content objCnt = new Content(rs.getInt("n11_cnt_oid"), rs.getString("v11_cnt_testo1"), rs.getString("v11_cnt_descr"));
				// The online flag counts as true only when the stored value is exactly 1.
				objCnt.setOnline(rs.getInt("n11_cnt_online") == 1);
				objCnt.setCreateDate(rs.getDate("d11_cnt_dat_creaz"));
				// Validity dates are read as timestamps so their time of day survives, while the
				// other dates are read with getDate.
				objCnt.setValidFromDate(rs.getTimestamp("d11_cnt_dat_iniz"));
				objCnt.setExpiryDate(rs.getTimestamp("d11_cnt_dat_fine"));
				objCnt.setLastModifyDate(rs.getDate("d11_cnt_dat_mod"));
				objCnt.setApproveDate(rs.getDate("d11_cnt_approved"));
				objCnt.setDeleteDate(rs.getDate("d11_cnt_deleted"));

				// Recupero dati alternativi
				ContentType objCType = Ctype_mgr.fn_GetContentType( rs.getInt("n11_tic_oid") );
				// Row 0 holds each slot's value as text and row 1 its category index as text, or
				// null for a slot the type does not use. The index below walks every slot of every
				// category, so the type's alias list size must be at least the metadata's total
				// slot count.
				String[][] arrValues = new String[2][objCType.getAliasListSize()];

				int index = 0;
			
				// Categories are visited in order and slots within each category by number, so
				// each position in arrValues matches one fixed slot column.
				for (int i=0; i<objAliasMD.getMaxSize(); i++)
				{
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						// The type's label for this slot, for example v11_tic_ + getSQLColumn(i) +
						// "3" for the third slot of category i.
						String strColumn = "v11_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j+1);
						String strValue = rs.getString(strColumn);
						// A slot counts as used only if the type gives it a non-empty label;
						// otherwise the content value is not read at all.
						if ( strValue != null && strValue.length() > 0 )
						{
							// Switches to the content's own column for the same slot, built from
							// the category's prefix, "11_cnt_", the category column and the slot
							// number.
							strColumn = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j+1);
							// Categories 0, 3, 4, 6 and 7 are read as plain text, 1 as a double, 2
							// as an int and 5 as a timestamp; any other category leaves the value
							// null.
							switch (i)
							{
								case 0: case 3: case 4: case 6: case 7:
									arrValues[0][index] = rs.getString(strColumn);
									break;

								case 1:
									// JDBC getDouble returns 0 for SQL NULL, so an empty decimal
									// slot becomes "0.0"; a stored 2.5 becomes "2.5".
									arrValues[0][index] = String.valueOf( rs.getDouble(strColumn) );
									break;

								case 2:
									// getInt likewise turns SQL NULL into 0, so the text is "0".
									arrValues[0][index] = String.valueOf( rs.getInt(strColumn) );
									break;

								case 5:
									// Dates are passed on as dd/MM/yyyy HH:mm:ss text;
									// fn_GetAliasValueFromContent later cuts this to its first ten
									// characters.
									arrValues[0][index] = DateUtil.date2String(rs.getTimestamp(strColumn), "dd/MM/yyyy HH:mm:ss");
									break;
							}
							
							// Records the category so that later readers know how to interpret the
							// value text.
							arrValues[1][index] = String.valueOf(i);
							index++;
						}
						else
						{
							// The unused slot still advances the index so that the positions stay
							// aligned with the slot order.
							arrValues[1][index] = null;
							index++;
						}
					}
				}
			
				// The value matrix and the type are attached together; fn_GetAliasValueFromContent
				// later resolves each index through the type's alias list.
				objCnt.setValueList(arrValues);
				objCnt.setContentType(objCType);

				arrContents.add(objCnt);

				numRows++;

				// Example: numMaxRows=1 sets bolDone after the first row, which is how
				// fn_GetContentWithAlias gets a single item.
				if ( numMaxRows > 0 )
					bolDone = (numRows == numMaxRows);
			}
		}
		catch (Exception e)
		{
			// Errors are logged when a logger is given and rethrown, so callers see the original
			// exception.
			if ( logger != null )
				logger.error("fn_ContentsByCondition", e);
			
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContents;
	}

	/**
	 * Counts what fn_ContentsByCondition would return for the same strWhere and id_profilo, using
	 * the COUNT views. Errors are logged and rethrown, and an empty result gives 0.
	 */
	public static int fn_ContentsByConditionCount(String strWhere, String strOrderBy, String id_profilo, int numMaxRows, Logger logger) throws Exception
	{
		int numContents = 0;
		
		String strQuery = "";
		Connection conn = null;
		
		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// Recupero dati del contenuto
			if ( !"".equals(id_profilo) )
				strQuery = v11_vista_contenuti_profili_count;
			else
				strQuery = v11_vista_contenuti_count;

			// The same verbatim predicate rules as in fn_ContentsByCondition apply.
			if ( !"".equals(strWhere) )
				strQuery += " AND " + strWhere;

			// Without the visibility and id_profilo predicates, the profile count view would count
			// one row per profile link.
			if ( !"".equals(id_profilo) )
				strQuery += " AND n14_cnt_visible=1 AND id_profilo = " + Query.toSQL(id_profilo);

			// The ordering text is appended to the COUNT query too; a callers' LIMIT clause would
			// apply to the single count row, not to the counted contents.
			if ( !"".equals(strOrderBy) )
				strQuery += " ORDER BY " + strOrderBy;

			if ( logger != null )
				logger.info("fn_ContentsByConditionCount::Query=" + strQuery);

			Statement stmt = conn.createStatement();
			// The whole text is lowercased before running, including quoted values that came from
			// strWhere or id_profilo, so those literals are compared in lower case.
			ResultSet rs = stmt.executeQuery(strQuery.toLowerCase());
			if( rs.next()){
				numContents = rs.getInt("num_contents");
			}
			
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_ContentsByConditionCount", e);
			
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return numContents;
	}
	
	/**
	 * Lists contents of one type that are valid now and not deleted, sorted by the slot whose
	 * label matches p_strOrderBy. With preview false, only approved, online contents are returned.
	 * Sorting is descending when strOrderDir is "D".
	 */
	public static Vector fn_ContentsByTypeOrdered(int numDBIndex, String p_strOrderBy, String strOrderDir, String id_profilo, int numMaxRows, Logger logger, boolean preview) throws Exception
	{
		Vector arrContent = new Vector();
		
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// Validity window: content passes if it has no dates, only an end date that is not yet
			// past, only a start date already reached, or both dates around the current time.
			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex) + " AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
						   						  " OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
						   						  " OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
						   						  " OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
						   						  " AND ( d12_cmd_deleted IS NULL )";
		
			// Preview mode skips the approval and online checks so that drafts can be shown; the
			// deleted check stays in either case.
			if ( !preview )
				strWhere += " AND ( d12_cmd_approved IS NOT NULL ) AND n12_cmd_online = 1";
				
			String strOrderBy = "";
			
			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_ContentsByTypeOrdered::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			// Reads the type row, whose slot columns hold the labels searched below.
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			// If the type does not exist, no ordering is resolved and the list comes back
			// unsorted, but it is still filtered by n11_tic_oid.
			if ( rs.next() )
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();

				boolean bolDone = false;
				// Starts at -1 because the loop increments before use, so the first category
				// examined is 0.
				int i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						// The type's label column for slot j+1 of category i.
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);

						strValue = rs.getString(strColumn);
						
						// wasNull guards the trim against unlabeled slots. Labels and p_strOrderBy
						// are compared after trimming, exactly and case-sensitively.
						if ( !rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()) )
						{
							// Example: if slot 3 of category i carries the label, ordering uses
							// getSQLPrefix(i) + "11_cnt_" + getSQLColumn(i) + "3".
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
			}
			
			// Only "D" yields DESC; any other direction value leaves the default ascending order.
			// No DESC is added when no label matched.
			if ( strOrderBy.length() > 0 && strOrderDir.equals("D") )
				strOrderBy += " DESC";

			// The delegate opens its own connection, so two connections are held during this call.
			arrContent = fn_ContentsByCondition(strWhere, strOrderBy, id_profilo, numMaxRows, logger);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContent;
	}
	
	
	/**
	 * Same as fn_ContentsByTypeOrdered but without preview: online and approved are always
	 * required, and the results form one page chosen by start_from and count.
	 */
	public static Vector fn_ContentsByTypeOrderedLimit(int numDBIndex, String p_strOrderBy, String strOrderDir, String id_profilo, int numMaxRows, int start_from, int count, Logger logger) throws Exception
	{
		Vector arrContent = new Vector<>();

		Connection conn = null;
		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// The approval and online checks are built in, unlike the preview-aware variants.
			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex) + " AND n12_cmd_online = 1" +
							   " AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
							   " OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
							   " OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
							   " OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
							   " AND ( d12_cmd_deleted IS NULL )" + " AND ( d12_cmd_approved IS NOT NULL )";

			String strOrderBy = "";

			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = "	+ String.valueOf(numDBIndex);
			if (logger != null)
				logger.info("fn_ContentsByTypeOrderedLimit::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			if (rs.next()) 
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();

				boolean bolDone = false;
				int i = -1;

				// Same label search as in fn_ContentsByTypeOrdered: it stops at the first slot
				// whose trimmed label equals p_strOrderBy.
				while (i < objAliasMD.getMaxSize() && !bolDone)
				{
					i++;
					for (int j = 0; j < objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i)
								+ String.valueOf(j + 1);

						strValue = rs.getString(strColumn);

						if (!rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()))
						{
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_"
									+ objAliasMD.getSQLColumn(i)
									+ String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
			}

			if (strOrderBy.length() > 0 && strOrderDir.equals("D"))
				strOrderBy += " DESC";

			// LIMIT needs an ORDER BY before it, so the content id is used when no label matched.
			// Example: start_from=20 and count=10 give the 21st to 30th rows; numMaxRows can cut
			// the page shorter still.
			strOrderBy = ( (strOrderBy.length() > 0) ? strOrderBy : "n11_cnt_oid" ) + " LIMIT " + start_from + ", " + count;

			// fn_ContentsByCondition appends this text after " ORDER BY ", which places the LIMIT
			// at the very end of the query.
			arrContent = fn_ContentsByCondition(strWhere, strOrderBy, id_profilo,numMaxRows, logger);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (conn != null && !conn.isClosed())
				DatabaseManager.closeConnection(conn);
		}

		return arrContent;
	}
	
	
	/**
	 * Counts the items that fn_ContentsByTypeOrderedLimit would page through for a type; online
	 * and approved are required. Any failure returns 0 instead of throwing.
	 */
	public static int fn_ContentsByTypeOrderedCount(int numDBIndex, String p_strOrderBy, String strOrderDir, String id_profilo, int numMaxRows, Logger logger) throws Exception
	{
		int numContents = 0;
		
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// Must stay in step with the WHERE text in fn_ContentsByTypeOrderedLimit so that page
			// counts match page contents.
			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex) + " AND n12_cmd_online = 1" +
							   	  					 " AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
							   	  					 " OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
							   	  					 " OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
							   	  					 " OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
							   	  					 " AND ( d12_cmd_deleted IS NULL )" +
							   	  					 " AND ( d12_cmd_approved IS NOT NULL )";
				
			String strOrderBy = "";
			
			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_ContentsByTypeOrderedCount::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			if ( rs.next() )
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();

				boolean bolDone = false;
				int i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);

						strValue = rs.getString(strColumn);
						
						if ( !rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()) )
						{
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
			}
			
			if ( strOrderBy.length() > 0 && strOrderDir.equals("D") )
				strOrderBy += " DESC";

			// The resolved order text is also passed on, which only appends an ORDER BY to the
			// single-row COUNT query.
			numContents = fn_ContentsByConditionCount(strWhere, strOrderBy, id_profilo, numMaxRows, logger);
		}
		catch (Exception e)
		{
			// The error is swallowed here, so a database failure looks the same to callers as a
			// type with no contents.
			numContents = 0;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return numContents;
	}
	
	/**
	 * Like fn_ContentsByTypeOrdered, plus one extra predicate on the slot labelled strField.
	 * strFieldCond is SQL operator text placed between the column and strFieldValue; for example "
	 * >= " with "5" on an integer slot yields "<column> >= 5".
	 */
	public static Vector fn_ContentsByTypeAndFieldOrdered(int numDBIndex, String p_strOrderBy, String strOrderDir, String strField, String strFieldCond, String strFieldValue, String id_profilo, int numMaxRows, Logger logger, boolean preview) throws Exception
	{
		Vector arrContent = new Vector();
		
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// The same validity window as fn_ContentsByTypeOrdered; keep the two in step.
			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex) + " AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
						   						" OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
						   						" OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
						   						" OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
												" AND ( d12_cmd_deleted IS NULL )";

			// In preview mode, drafts and offline contents also match the field condition.
			if ( !preview )
				strWhere += " AND ( d12_cmd_approved IS NOT NULL ) AND n12_cmd_online = 1";
			
			String strOrderBy = "";
			
			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_ContentsByTypeAndFieldOrdered::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			if ( rs.next() )
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();

				boolean bolDone = false;
				int i = -1;
				
				// First pass: resolves the ordering slot from p_strOrderBy.
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);
						
						if ( !rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()) )
						{
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
				
				// Resets the search state so that the second pass scans all categories again, this
				// time for strField.
				bolDone = false;
				i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);

						// Only the first slot whose label equals strField is used; if none
						// matches, no field predicate is added.
						if ( !rs.wasNull() && strValue.trim().equals(strField.trim()) )
						{
							// How the value is written depends on the slot's category; a value
							// that fails to parse drops the predicate but still ends the search.
							switch (i)
							{
								// Text categories: the value passes through Query.toSQL before
								// being appended after the operator.
								case 0: case 3: case 4: case 6: case 7:
									strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
									strWhere += Query.toSQL(strFieldValue);
									break;

								case 1:
									try
									{
										// The value is written unquoted, so it is checked as a
										// float first; "abc" throws, the catch skips the predicate
										// and the list is filtered by type only.
										Float.parseFloat(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 2:
									try
									{
										// The same check for integer slots; "3.5" fails parseInt,
										// so no predicate is added.
										Integer.parseInt(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 5:
									// Accepts dd/MM/yyyy first and then dd/MM/yyyy HH:mm:ss; the
									// code treats a null result as a failed parse.
									Date data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy");
									if ( data == null )
										data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy HH:mm:ss");
									
									if ( data != null )
									{
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										// The parsed date is written back with DateUtil's default
										// format inside single quotes.
										strWhere += "'" + DateUtil.date2String(data) + "'";
									}
									break;
							}
							// Stops after the first label match, whatever its category did with
							// the value.
							bolDone = true;
							break;
						}
					}
				}

			}
			
			if ( strOrderBy.length() > 0 && strOrderDir.equals("D") )
				strOrderBy += " DESC";

			// The delegate opens its own connection while this one is still held.
			arrContent = fn_ContentsByCondition(strWhere, strOrderBy, id_profilo, numMaxRows, logger);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContent;
	}
	
	/**
	 * Paged version of fn_ContentsByTypeAndFieldOrdered: online and approved are always required,
	 * and the ordering falls back to the content id so that the LIMIT has an order.
	 */
	public static Vector fn_ContentsByTypeAndFieldOrderedLimit(int numDBIndex, String p_strOrderBy, String strOrderDir, String strField, String strFieldCond, String strFieldValue, String id_profilo, int numMaxRows, int start_from, int count, Logger logger) throws Exception
	{
		Vector arrContent = new Vector();
		
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// There is no preview switch here; drafts never appear in these pages.
			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex) + " AND n12_cmd_online = 1" +
							" AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
							" OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
							" OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
							" OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
							" AND ( d12_cmd_deleted IS NULL )"
				  			+ " AND ( d12_cmd_approved IS NOT NULL )";

			String strOrderBy = "";
			
			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_ContentsByTypeAndFieldOrderedLimit::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			if ( rs.next() )
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();

				boolean bolDone = false;
				int i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);
						
						if ( !rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()) )
						{
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
				
				// Second pass for strField, with the same parse-or-skip rules per category as in
				// fn_ContentsByTypeAndFieldOrdered.
				bolDone = false;
				i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);

						if ( !rs.wasNull() && strValue.trim().equals(strField.trim()) )
						{
							switch (i)
							{
								case 0: case 3: case 4: case 6: case 7:
									strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
									strWhere += Query.toSQL(strFieldValue);
									break;

								case 1:
									try
									{
										Float.parseFloat(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 2:
									try
									{
										Integer.parseInt(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 5:
									Date data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy");
									if ( data == null )
										data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy HH:mm:ss");
									
									if ( data != null )
									{
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += "'" + DateUtil.date2String(data) + "'";
									}
									break;
							}
							bolDone = true;
							break;
						}
					}
				}

			}
			
			if ( strOrderBy.length() > 0 && strOrderDir.equals("D") )
				strOrderBy += " DESC";

			// Example: no matched order label, with start_from=0 and count=5, gives "n11_cnt_oid
			// LIMIT 0, 5".
			strOrderBy = ( (strOrderBy.length() > 0) ? strOrderBy : "n11_cnt_oid" ) + " LIMIT " + start_from + ", " + count;

			arrContent = fn_ContentsByCondition(strWhere, strOrderBy, id_profilo, numMaxRows, logger);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContent;
	}
		
	/**
	 * Counts the rows that fn_ContentsByTypeAndFieldOrderedLimit pages through, using the same
	 * field predicate rules. A failure returns 0.
	 */
	public static int fn_ContentsByTypeAndFieldOrderedCount(int numDBIndex, String p_strOrderBy, String strOrderDir, String strField, String strFieldCond, String strFieldValue, String id_profilo, int numMaxRows, Logger logger) throws Exception
	{
		int numContents = 0;
		
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			String strWhere = "n11_tic_oid = " + String.valueOf(numDBIndex)	+ " AND n12_cmd_online = 1" +
							 " AND ( ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine IS NULL )" +
   	  		    	 		 " OR ( d12_cmd_dat_iniz IS NULL AND d12_cmd_dat_fine >= CURRENT_TIMESTAMP )" +
   	  		    	 		 " OR ( d12_cmd_dat_fine IS NULL AND d12_cmd_dat_iniz <= CURRENT_TIMESTAMP )" +
   	  		    	 		 " OR ( CURRENT_TIMESTAMP BETWEEN d12_cmd_dat_iniz AND d12_cmd_dat_fine ) )" +
  	  		    	 		 " AND ( d12_cmd_deleted IS NULL )" +
  	  		    	 		 " AND ( d12_cmd_approved IS NOT NULL )";
				
			String strOrderBy = "";
			
			// Recupero la traduzione int-string dell'eventuale alias su cui ordinare
			String strQuery = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_ContentsByTypeAndFieldOrderedCount::Query = " + strQuery);

			String strColumn = "";
			String strValue = "";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			if ( rs.next() )
			{
				CntAliasMetadata objAliasMD = new CntAliasMetadata();
				
				boolean bolDone = false;
				int i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);
						
						if ( !rs.wasNull() && strValue.trim().equals(p_strOrderBy.trim()) )
						{
							strOrderBy = objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
							bolDone = true;
							break;
						}
					}
				}
				
				bolDone = false;
				i = -1;
				
				while ( i<objAliasMD.getMaxSize() && !bolDone )
				{
					i++;
					for (int j=0; j<objAliasMD.getMaxCount(i); j++)
					{
						strColumn = "v10_tic_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
						strValue = rs.getString(strColumn);

						if ( !rs.wasNull() && strValue.trim().equals(strField.trim()) )
						{
							switch (i)
							{
								case 0: case 3: case 4: case 6: case 7:
									strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
									strWhere += Query.toSQL(strFieldValue);
									break;

								case 1:
									try
									{
										Float.parseFloat(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 2:
									try
									{
										Integer.parseInt(strFieldValue);
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += strFieldValue;
									}
									catch (Exception ex) {}
									break;

								case 5:
									Date data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy");
									if ( data == null )
										data = DateUtil.string2Date(strFieldValue, "dd/MM/yyyy HH:mm:ss");
									
									if ( data != null )
									{
										strWhere += " AND " + objAliasMD.getSQLPrefix(i) + "11_cnt_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1) + strFieldCond;
										strWhere += "'" + DateUtil.date2String(data) + "'";
									}
									break;
							}
							bolDone = true;
							break;
						}
					}
				}
			}
			
			if ( strOrderBy.length() > 0 && strOrderDir.equals("D") )
				strOrderBy += " DESC";

			// The ordering text reaches the COUNT query but does not change the number.
			numContents = fn_ContentsByConditionCount(strWhere, strOrderBy, id_profilo, numMaxRows, logger);
		}
		catch (Exception e)
		{
			// Errors are swallowed; callers cannot tell a failure from an empty result.
			numContents = 0;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return numContents;
	}
	
	/**
	 * Lists non-deleted contents for the filter, sorted by type name and then by the filter's own
	 * ordering, with the filter's paging clause appended. Items carry only basic fields, not slot
	 * values.
	 */
	public static Vector fn_GetContents(CntFilter objFilter, Vector arrCTypes, String id_profilo, Logger logger) throws Exception
	{
		Vector arrContents = new Vector();
		
		String strQuery = "";
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// An empty id_profilo means no profile restriction; otherwise only contents visible to
			// that profile are listed.
			if ( "".equals(id_profilo) )
			{
				strQuery = v11_vista_contenuti + 
							" AND d12_cmd_deleted IS NULL" +
							objFilter.getFilter(arrCTypes) +
							" ORDER BY v11_tic_nome ASC, " + objFilter.getFilterOrderBy();
			}
			else
			{
				strQuery = v11_vista_contenuti_profili + 
							" AND d12_cmd_deleted IS NULL" +
							objFilter.getFilter(arrCTypes) +
							" AND n14_cnt_visible=1 AND ID_PROFILO = " + Query.toSQL(id_profilo) +
							" ORDER BY v11_tic_nome ASC, " + objFilter.getFilterOrderBy();		
			}

			// The paging text goes after the ORDER BY, so it must be a clause that is valid there.
			strQuery += " " + objFilter.getFilterPage();
			
			if ( logger != null )
				logger.info("fn_GetContents::Query=" + strQuery);

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			while ( rs.next() )
			{
				Content objCnt = new Content(rs.getInt("n11_cnt_oid"), rs.getString("v11_cnt_testo1"), rs.getString("v11_cnt_descr"));
				// The type is rebuilt from the joined row with an empty third argument instead of
				// being loaded through Ctype_mgr, which saves one query per row.
				ContentType objCType = new ContentType(rs.getInt("n11_tic_oid"), rs.getString("v11_tic_nome"), "", rs.getInt("n11_tic_workflow") == 1, rs.getInt("n11_tic_max_cnt"));
				objCnt.setContentType(objCType);
				objCnt.setOnline(rs.getInt("n11_cnt_online") == 1);
				objCnt.setCreateDate(rs.getDate("d11_cnt_dat_creaz"));
				// Validity, modification and deletion dates are not read here; those getters stay
				// at whatever the Content constructor sets.
				objCnt.setApproveDate(rs.getDate("d11_cnt_approved"));
	
				arrContents.add(objCnt);
			}
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_GetContents", e);
			
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContents;
	}

	/**
	 * Like fn_GetContents, but with a profile it builds one SELECT per content type joined by
	 * UNION, each narrowed by that type's row filter. It calls setMCType on the caller's
	 * objFilter, which afterwards holds the last type's index.
	 */
	public static Vector fn_GetContentsByTableCondition(CntFilter objFilter, Vector arrCTypes, String id_profilo, String userid, Logger logger) throws Exception
	{
		Vector arrContents = new Vector();
		
		String strQuery = "";
		Vector arrCTypes1 = null;
		ContentType objCType = null;
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			// Without a profile, the type row filters are not applied at all.
			if ( "".equals(id_profilo) )
			{
				strQuery = v11_vista_contenuti + 
							" AND d12_cmd_deleted IS NULL" +
							objFilter.getFilter(arrCTypes);
			}
			else
			{
				// A non-zero MCType restricts the union to that single type.
				if ( objFilter.getMCType() != 0 )
				{
					// If no entry matches, the loop leaves objCType on the last entry of
					// arrCTypes, and that type is used.
					for (int i=0; i<arrCTypes.size(); i++)
					{
						objCType = (ContentType) arrCTypes.get(i);

						if ( objCType.getDBIndex() == objFilter.getMCType() )
							break;
					}

					arrCTypes1 = new Vector();
					arrCTypes1.add(objCType);
				}
				else
					arrCTypes1 = (Vector) arrCTypes.clone();

				for (int i=0; i<arrCTypes1.size(); i++)
				{
					objCType = (ContentType) arrCTypes1.get(i);
					// getFilter is called after this, so each union branch is filtered for its own
					// type.
					objFilter.setMCType(objCType.getDBIndex());
					
					// The UNION keyword goes only between branches; the ORDER BY added later
					// applies to the union as a whole.
					if ( i>0 )
						strQuery += " UNION ";
					
					strQuery += v11_vista_contenuti_profili + 
							" AND d12_cmd_deleted IS NULL" +
							objFilter.getFilter(arrCTypes1) + 
							" AND n14_cnt_visible = 1 " + 
							" AND id_profilo = " + Query.toSQL(id_profilo);

					
					// A type whose filter field is empty gets no row filter.
					if ( objCType.getFilterOn() != null && !"".equals(objCType.getFilterOn()) )
					{
						String filterOn = objCType.getFilterOn();
						
						String strQueryCType = "SELECT * FROM cms_10_tipi_contenuto WHERE n10_tic_oid = " + String.valueOf(objCType.getDBIndex());
	
						String strColumn = "";
						String strValue = "";
						Statement stmt = conn.createStatement();
						ResultSet rs = stmt.executeQuery(strQueryCType);
						boolean found = false;
						if ( rs.next() )
						{
							CntAliasMetadata objAliasMD = new CntAliasMetadata();
	
							// Maps the type's filter label to its slot column, as the ordering
							// lookups do; the !found test also stops the outer loop after a match.
							for (int ii=0; ii<objAliasMD.getMaxSize() && !found; ii++)
							{
								for (int jj=0; jj<objAliasMD.getMaxCount(ii); jj++)
								{
									strColumn = "v10_tic_" + objAliasMD.getSQLColumn(ii) + String.valueOf(jj + 1);
									strValue = rs.getString(strColumn);
									
									if ( !rs.wasNull() && strValue.trim().equals(filterOn.trim()) )
									{
										// Example: a label found in slot 2 of category ii becomes
										// getSQLPrefix(ii) + "11_cnt_" + getSQLColumn(ii) + "2".
										filterOn = objAliasMD.getSQLPrefix(ii) + "11_cnt_" + objAliasMD.getSQLColumn(ii) + String.valueOf(jj + 1);
										found = true;
										break;
									}
								}
							}
						
						}
						rs.close();
						stmt.close();
						
						// An unmatched label adds no restriction, so that type's contents are
						// listed unfiltered.
						if ( found )
						{
							String filter = objCType.getFilter();
							// Placeholders are replaced as in canEditContent, with the same
							// regex-replacement handling of '$' and '\'.
							filter = filter.replaceAll("@userid", userid);
							filter = filter.replaceAll("@id_profilo", id_profilo);
							// The filter must be a SELECT returning one column, since it is used
							// inside IN (...).
							strQuery += " AND " + filterOn + " IN (" + filter + ") ";
						}
					}
				}
			}

			// Column names here must be ones the UNION result exposes, because the ORDER BY sorts
			// the combined rows.
			strQuery += " ORDER BY v11_tic_nome ASC, " + objFilter.getFilterOrderBy();
			strQuery += " " + objFilter.getFilterPage();
			
			if ( logger != null )
				logger.info("fn_GetContentsByTableCondition::Query=" + strQuery);

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			while ( rs.next() )
			{
				Content objCnt = new Content(rs.getInt("n11_cnt_oid"), rs.getString("v11_cnt_testo1"), rs.getString("v11_cnt_descr"));
				// Reuses objCType as a scratch variable; the per-type loop has finished by this
				// point.
				objCType = new ContentType(rs.getInt("n11_tic_oid"), rs.getString("v11_tic_nome"), "", rs.getInt("n11_tic_workflow") == 1, rs.getInt("n11_tic_max_cnt"));
				objCnt.setContentType(objCType);
				objCnt.setOnline(rs.getInt("n11_cnt_online") == 1);
				objCnt.setCreateDate(rs.getDate("d11_cnt_dat_creaz"));
				objCnt.setApproveDate(rs.getDate("d11_cnt_approved"));
	
				arrContents.add(objCnt);
			}
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_GetContentsByTableCondition", e);
			
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return arrContents;
	}

	/**
	 * Loads one content by id with type and metadata dates but without slot values; returns null
	 * when no row matches. With bolDeleted true, soft-deleted contents are returned as well.
	 */
	public static Content fn_GetContent(int numDBIndex, boolean bolDeleted, Logger logger) throws Exception
	{
		Content objCnt = null;
		
		String strQuery = "";
		Connection conn = null;

		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();

			strQuery = v11_vista_contenuti + " AND n11_cnt_oid = " + String.valueOf(numDBIndex);
			// Leaving out this predicate is what lets bolDeleted=true return soft-deleted rows.
			if ( !bolDeleted )
				strQuery += " AND d12_cmd_deleted IS NULL";

			if ( logger != null )
				logger.info("fn_GetContent::Query=" + strQuery);

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);

			// The id is unique in the content table, so at most one row is read.
			if ( rs.next() )
			{
				objCnt = new Content(numDBIndex, rs.getString("v11_cnt_testo1"), rs.getString("v11_cnt_descr"));
				ContentType objCType = new ContentType(rs.getInt("n11_tic_oid"), rs.getString("v11_tic_nome"), "", rs.getInt("n11_tic_workflow") == 1, rs.getInt("n11_tic_max_cnt"));
				objCnt.setContentType(objCType);
				objCnt.setOnline(rs.getInt("n11_cnt_online") == 1);
				objCnt.setCreateDate(rs.getDate("d11_cnt_dat_creaz"));
				// getDate drops the time of day, unlike fn_ContentsByCondition, which keeps it by
				// reading timestamps.
				objCnt.setValidFromDate(rs.getDate("d11_cnt_dat_iniz"));
				objCnt.setExpiryDate(rs.getDate("d11_cnt_dat_fine"));
				objCnt.setLastModifyDate(rs.getDate("d11_cnt_dat_mod"));
				objCnt.setApproveDate(rs.getDate("d11_cnt_approved"));
				objCnt.setDeleteDate(rs.getDate("d11_cnt_deleted"));
			}
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_GetContents", e);
			
			throw e;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		

		return objCnt;
	}
	
	/**
	 * Loads one content with slot values through fn_ContentsByCondition, without profile
	 * restriction; returns null when no row passes the deleted and preview checks.
	 */
	public static Content fn_GetContentWithAlias(int numDBIndex, boolean bolDeleted, Logger logger, boolean preview) throws Exception
	{
		Content objCnt = null;
		
		String strWhere = "n11_cnt_oid = " + String.valueOf(numDBIndex);
		if ( !bolDeleted )
			strWhere += " AND d12_cmd_deleted IS NULL";

		// Without preview, an unapproved or offline content returns null even though it exists.
		if ( !preview )
			strWhere += " AND ( d12_cmd_approved IS NOT NULL ) AND n12_cmd_online = 1";

		// The empty id_profilo picks the view without profiles, and numMaxRows=1 stops after the
		// first row.
		Vector arrContents = fn_ContentsByCondition(strWhere, "", "", 1, logger);
		if ( arrContents.size() > 0 )
			objCnt = (Content) arrContents.get(0);
		
		return objCnt;
	}

	public static String fn_GetAliasValueFromRequest(String strTag, int numTypeIndex)
	{
		String retStr = (strTag != null) ? strTag : "";

		switch (numTypeIndex)
		{
			case 1: // Decimal
			case 2: // Integer
				// Only empty or null input is replaced; a non-numeric value such as "abc" is
				// returned unchanged.
				if ( strTag == null || strTag.length() == 0 )
					retStr = "0";

				break;

			case 3: // Url
				if ( strTag == null || strTag.length() == 0 )
					retStr = "http://";
				break;
		}

		return retStr;
	}

	/**
	 * Returns the display text of slot numIndex, filling in defaults by the alias's category.
	 * Decimals are normalised to plain notation and dates cut to the date part.
	 */
	public static String fn_GetAliasValueFromContent(Content objCnt, int numIndex)
	{
		// The slot's value text as set by fn_ContentsByCondition; it may be null for unused slots.
		String str = objCnt.getValue(numIndex);

		switch ( objCnt.getContentType().getAlias(numIndex).getTypeIndex() )
		{
			case 1:
				if ( str == null || str.length() == 0 )
					str = "0";
				// BigDecimal drops exponent notation; for example "1.0E3" becomes "1000". Text
				// that is not a number makes the constructor throw, and the exception reaches the
				// caller.
				str = new BigDecimal(str).toPlainString();
				break;

			case 2:
				if ( str == null || str.length() == 0 )
					str = "0";
				break;

			case 3: // Url
				if ( str == null || str.length() == 0 )
					str = "http://";
				break;

			case 5: // Data
				// Keeps the first ten characters, which is the dd/MM/yyyy part of the dd/MM/yyyy
				// HH:mm:ss text produced on read.
				if ( str != null && !"".equals(str) && str.length() > 10)
					str = str.substring(0, 10);
				break;
		}

		return str;
	}

	// Restituisce il numero di contenuti associati ad un tipo di contenuto
	public static int fn_GetNumContents(int ctype_id) throws Exception
	{
		int ret = 0;
		Connection conn = null;
		
		try
		{
			conn = DatabaseManager.getInstance().getConnection();
			// Reads only the content table without the metadata join, so soft-deleted contents are
			// counted too; a failure returns 0.
			String strQuery = "SELECT count(n11_cnt_oid) AS numCnt FROM cms_11_contenuti WHERE n11_tic_oid=" + String.valueOf(ctype_id);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(strQuery);
	
			if (rs.next())
			 	ret = rs.getInt("numCnt");
		}
		catch (Exception e)
		{
			ret = 0;
		}
		finally	
		{ 
			if ( conn != null && !conn.isClosed() ) DatabaseManager.closeConnection(conn); 
		}		
		
		return ret;
	}

	/**
	 * Inserts a content row and its metadata row on the caller's connection, then commits. Returns
	 * the new id, or 0 if the id query gives no row; the caller still owns the connection.
	 */
	public static int fn_CreateContent(Connection conn, Content objCnt, Logger logger) throws Exception
	{
		int new_id = 0;

		try
		{
			CntAliasMetadata objAliasMD = new CntAliasMetadata();
			// Resets the per-category counters that number each alias's target column.
			objAliasMD.clearCounts();

			String strColumns = "";
			String strValues = "";
			Vector<String> arrNumbers = new Vector<String>();
			
			for (int i=0; i<objCnt.getValueListSize(); i++)
			{
				String strValue = objCnt.getValue(i);
				int numType = objCnt.getContentType().getAlias(i).getTypeIndex();
				
				// Aliases of category -1 have no storage column and are skipped.
				if ( numType != -1 )
				{
					// The counter goes up before the column name is built, so the first alias of a
					// category maps to slot 1.
					objAliasMD.incrementCount(numType);
					// Example: aliases of categories 0, 0 and 2 go to slots 1 and 2 of category 0
					// and slot 1 of category 2.
					strColumns += ", " + objAliasMD.getSQLPrefix(numType) + "11_cnt_" + objAliasMD.getSQLColumn(numType) + String.valueOf(objAliasMD.getCount(numType));
        	
					switch (numType)
					{
						case 0: case 3: case 4: case 6: case 7:
							// Text values are appended as SQL text through Query.toSQL.
							strValues += ", " + Query.toSQL(strValue);
							break;

						case 1: case 2:
							// Numbers are bound as ? parameters in the order they appear;
							// arrNumbers must keep that same order for the binding loop below.
							strValues += ", ?";
							// A blank number is stored as SQL NULL. The trim is called on
							// strValue, so these slots need a non-null value.
							arrNumbers.add( ("".equals(strValue.trim())) ? null : strValue );
							break;
							
						case 5:
							String data = "NULL";
							if ( strValue != null && !"".equals(strValue) )
							{
								// A bare dd/MM/yyyy date gets midnight appended so that it matches
								// the single parse pattern below.
								if( strValue.length() == 10)
									strValue += " 00:00:00";
								// Reparsed and written back in DateUtil's default format inside
								// single quotes.
								data = DateUtil.date2String( DateUtil.string2Date(strValue, "dd/MM/yyyy HH:mm:ss") );
								strValues += ", '" + data + "'";
							}
							else
								strValues += ", " + data;
							
							break;
					}
				}
			}
			
			// The type id always comes first, which is why every alias column and value above
			// carries a leading ", ".
			String strCmd = "INSERT INTO cms_11_contenuti (n11_tic_oid" + strColumns + ") VALUES (" + String.valueOf(objCnt.getCTypeDBIndex()) + strValues + ")";
			if ( logger != null )
				logger.info("fn_CreateContent::Cmd = " + strCmd);

			PreparedStatement pstmt = conn.prepareStatement(strCmd);
			// Parameter positions start at 1 and follow arrNumbers, which is filled in slot order.
			for (int k=0; k<arrNumbers.size(); k++)
				pstmt.setString(k + 1, arrNumbers.get(k));
			pstmt.executeUpdate();
			pstmt.close();

			// Recupero id del contenuto appena inserito su questa connessione
			String strQuery = "SELECT LAST_INSERT_ID() AS idMax";
			if ( logger != null )
				logger.info("fn_CreateContent::Query = " + strQuery);
			Statement stmt = conn.createStatement();
			stmt.executeQuery(strQuery);
			ResultSet rs = stmt.executeQuery(strQuery);

			if ( rs.next() )
				new_id = rs.getInt("idMax");

			rs.close();
			stmt.close();

			// Decides below whether the new content starts out approved.
			boolean hasWorkflow = objCnt.getContentType().hasWorkflow();

			strCmd = "INSERT INTO cms_12_contenuti_metadata (n12_cnt_oid, n12_cmd_online, d12_cmd_dat_creaz, d12_cmd_dat_iniz, d12_cmd_dat_fine";
			strCmd += ", d12_cmd_approved, v12_cmd_descr";

			strCmd += ") VALUES (" + String.valueOf(new_id);
			// Creation time comes from the database's CURRENT_TIMESTAMP, not from the Content
			// object.
			strCmd += ", " + ( (objCnt.isOnline()) ? "1" : "0" );
			strCmd += ", CURRENT_TIMESTAMP";
			
			// Validity dates keep minutes but not seconds, because of the yyyy-MM-dd HH:mm
			// pattern.
			if ( objCnt.getValidFromDate() == null )
				strCmd += ", NULL";
			else
				strCmd += ", '" + DateUtil.date2String(objCnt.getValidFromDate(), "yyyy-MM-dd HH:mm") + "'";

			if (objCnt.getExpiryDate() == null)
				strCmd += ", NULL";
			else
				strCmd += ", '" + DateUtil.date2String(objCnt.getExpiryDate(), "yyyy-MM-dd HH:mm") + "'";

			// Workflow types start approved only if the Content already has an approve date; types
			// without workflow are approved at once.
			if ( hasWorkflow )
			{
				if ( objCnt.getApproveDate() != null )
					strCmd += ", CURRENT_TIMESTAMP ";
				else
					strCmd += ", NULL ";
			}
			else
				strCmd += ", CURRENT_TIMESTAMP ";

			strCmd += ", " + Query.toSQL(objCnt.getDescr());

			strCmd += ")";

			if ( logger != null )
				logger.info("fn_CreateContent::Cmd = " + strCmd);

			stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();

			// Both inserts become permanent together here; fn_UpdateContent and fn_DeleteContent
			// leave commit to their callers.
			conn.commit();
			
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_CreateContents", e);

			throw e;
		}

		return new_id;
	}

	/**
	 * Rewrites the slot columns and metadata of an existing content on the caller's connection
	 * without committing. Both updates target the id from objCnt.getDBIndex().
	 */
	public static void fn_UpdateContent(Connection conn, Content objCnt, Logger logger) throws Exception
	{
		try
		{
			CntAliasMetadata objAliasMD = new CntAliasMetadata();
			objAliasMD.clearCounts();
			
			String strColumns = "";
			Vector<String> arrNumbers = new Vector<String>();
			ContentType objCType = objCnt.getContentType();
			
			for (int i=0; i<objCnt.getValueListSize(); i++)
			{
				// Only aliases with a non-empty label are written and counted, so each slot number
				// is the alias's position among labelled aliases of its category.
				if ( !"".equals(objCType.getAlias(i).getValue()) )
				{
					String strValue = objCnt.getValue(i);
	
					int numType = objCnt.getContentType().getAlias(i).getTypeIndex();
					// The counter is not checked against -1 here as it is in fn_CreateContent, so
					// the labelled aliases reaching this point are the ones written.
					objAliasMD.incrementCount(numType);
					
					// Comma separators go only between assignments; SET needs at least one
					// labelled alias.
					if ( strColumns.length() > 0 )
						strColumns += ", ";
					
					strColumns += objAliasMD.getSQLPrefix(numType) + "11_cnt_" + objAliasMD.getSQLColumn(numType) + String.valueOf(objAliasMD.getCount(numType));
        	
					switch (numType)
					{
						case 0: case 3: case 4: case 6: case 7:
							strColumns += "= " + Query.toSQL( strValue );
							break;
	
						case 1: case 2:
							strColumns += "= ?";
							// Unlike fn_CreateContent, a blank number is bound as it is instead of
							// being turned into NULL.
							arrNumbers.add(strValue);
							break;
	
						case 5:
							String data = "NULL";
							if ( strValue != null && !"".equals(strValue) )
							{
								if( strValue.length() == 10)
									strValue += " 00:00:00";
								data = "'" + DateUtil.date2String( DateUtil.string2Date(strValue, "dd/MM/yyyy HH:mm:ss") ) + "'";
							}
							strColumns += " = " + data;
							
							break;
					}
				}
			}
			
			// The numeric placeholders in strColumns appear in the same order as arrNumbers.
			String strCmd = "UPDATE cms_11_contenuti SET " + strColumns + " WHERE n11_cnt_oid = " + String.valueOf(objCnt.getDBIndex());
			if ( logger != null )
				logger.info("fn_UpdateContent::Cmd = " + strCmd);

			// The binding loop relies on arrNumbers keeping the slot order of the ? markers.
			PreparedStatement pstmt = conn.prepareStatement(strCmd);
			for (int k=0; k<arrNumbers.size(); k++)
				pstmt.setString(k + 1, arrNumbers.get(k));
			pstmt.executeUpdate();
			pstmt.close();

			boolean hasWorkflow = objCnt.getContentType().hasWorkflow();

			strCmd = "UPDATE cms_12_contenuti_metadata SET";
			strCmd += " n12_cmd_online = " + ( (objCnt.isOnline()) ? "1" : "0" );

			if ( objCnt.getValidFromDate() == null )
				strCmd += ", d12_cmd_dat_iniz = NULL";
			else
				strCmd += ", d12_cmd_dat_iniz = '" + DateUtil.date2String(objCnt.getValidFromDate(), "yyyy-MM-dd HH:mm") + "'";

			if ( objCnt.getExpiryDate() == null )
				strCmd += ", d12_cmd_dat_fine = NULL";
			else
				strCmd += ", d12_cmd_dat_fine = '" + DateUtil.date2String(objCnt.getExpiryDate(), "yyyy-MM-dd HH:mm") + "'";

			// The approval time is set to now again on every save of an approved or non-workflow
			// content, and cleared when a workflow content has no approve date.
			if ( hasWorkflow )
			{
				if (objCnt.getApproveDate() == null)
					strCmd += ", d12_cmd_approved = NULL";
				else
					strCmd += ", d12_cmd_approved = CURRENT_TIMESTAMP";
			}
			else
				strCmd += ", d12_cmd_approved = CURRENT_TIMESTAMP";
			
			// The modification time is always the database's current time.
			strCmd += ", d12_cmd_dat_mod = CURRENT_TIMESTAMP";
			strCmd += ", v12_cmd_descr = " + Query.toSQL(objCnt.getDescr());
			
			// The creation date, deletion date and type are not touched by this update.
			strCmd += " WHERE n12_cnt_oid = " + String.valueOf(objCnt.getDBIndex());

			if ( logger != null )
				logger.info("fn_UpdateContent::Cmd = " + strCmd);

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);

			stmt.close();
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_UpdateContents", e);
			
			throw e;
		}
	}

	/**
	 * Soft-deletes a content by stamping its deletion time on the caller's connection, without
	 * commit. The content row and its slot values stay; readers skip it through their
	 * d12_cmd_deleted IS NULL checks.
	 */
	public static void fn_DeleteContent(Connection conn, int numDBIndex, Logger logger) throws Exception
	{
		try
		{
			// Running it again moves the deletion time to now; it does not fail for a content that
			// is already deleted.
			String strCmd = "UPDATE cms_12_contenuti_metadata SET d12_cmd_deleted = CURRENT_TIMESTAMP WHERE n12_cnt_oid = " + String.valueOf(numDBIndex);
			if ( logger != null )
				logger.info("fn_DeleteContent::Cmd = " + strCmd);

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
		}
		catch (Exception e)
		{
			if ( logger != null )
				logger.error("fn_UpdateContents", e);

			throw e;
		}
	}
	
	
	/**
	 * Builds a rewritten page link: rewritten channel description, "-", channel id, then
	 * optionally "_" + content rewrite name + "-" + content id, and ".htm". For example, channel 7
	 * with content 42 gives "X-7_Y-42.htm", where X and Y stand for the rewritten texts.
	 */
	public static String getLinkContent(Channel objChannel, Content objContent) {
		StringBuffer ris=new StringBuffer();
		// Without a channel there is no link target, so the placeholder "#" is returned even if a
		// content is given.
		if (objChannel!=null) {
			ris.append(RewriteUtils.rewriteCMSWeb(objChannel.getDescription()));
			ris.append("-");
			ris.append(objChannel.getDBIndex());
			// A null content gives a channel-only link such as "X-7.htm".
			if (objContent!=null) {
				ris.append("_");
				ris.append(objContent.getName4Rewrite());
				ris.append("-");
				ris.append(objContent.getDBIndex());
			}
			// The suffix is added in both cases, after the optional content part.
			ris.append(".htm");
			return ris.toString();
		}else {
			return "#";
		}

	}
}
