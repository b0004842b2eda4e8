/*
 * Maps rows of cms_34_estensioni, joined with their type row in cms_35_tipo_ext, to and from
 * Extension objects. A slot's column name is a prefix from ExtAliasMetadata plus a 1-based number.
 * fn_GetExtension walks type index, then slot number, while fn_CreateExtension and
 * fn_UpdateExtension count aliases per type to rebuild the same names. fn_GetExtension opens and
 * closes its own connection. The create and update methods run on the caller's connection and
 * leave closing it to the caller, and only fn_CreateExtension commits. SQL text is built by
 * concatenation, with dates passed as dd/MM/yyyy HH:mm:ss strings and numbers passed through
 * toSQLNumber.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.database.dbconnect.Query;
import it.velreria.jwebber.DateUtil;
import it.velreria.jwebber.common.classes.ExtAliasMetadata;
import it.velreria.jwebber.common.classes.Extension;
import it.velreria.jwebber.common.classes.ExtensionType;
import it.velreria.mvc.businessobject.DatabaseManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/*
 * Classe di utilità per la gestione del Db per l'oggetto Contenuto
 */
public class Extension_mgr {
	
    /**
     * The whole statement is lowercased, so columns are looked up by lowercase names, such as
     * "testo1" and "id_t_tipo_ext" below.
     */
    private static String vista_estensioni = "SELECT T11.*, T10.*, T10.NOME AS V_EXT_NOME ".toLowerCase() + "FROM cms_34_estensioni AS T11, cms_35_tipo_ext AS T10 ".toLowerCase() + "WHERE T10.ID_T_TIPO_EXT=T11.ID_T_TIPO_EXT".toLowerCase(); 
    /**
     * Same join as vista_estensioni, but from the type table it takes only the name, the
     * description and the slot columns, each renamed to an alias, so the type's columns come back
     * under their own names beside T11.*.
     */
    private static String vista_estensioni_ext = "SELECT T11.*, T10.NOME AS V_EXT_NOME, ".toLowerCase() + "T10.DESCR AS V_EXT_DESCR, T10.TB_TESTO1 AS V_EXT_TESTO1, ".toLowerCase() + "T10.TB_TESTO2 AS V_EXT_TESTO2, T10.TB_TESTO3 AS V_EXT_TESTO3, ".toLowerCase() + "T10.TB_TESTO4 AS V_EXT_TESTO4, T10.TB_TESTO5 AS V_EXT_TESTO5, ".toLowerCase() +"T10.TB_TESTO6 AS V_EXT_TESTO6, T10.TB_TESTO7 AS V_EXT_TESTO7, ".toLowerCase() +"T10.TB_TESTO8 AS V_EXT_TESTO8, T10.TB_TESTO9 AS V_EXT_TESTO9, ".toLowerCase() +"T10.TB_TESTO10 AS V_EXT_TESTO10, T10.TB_FLOAT1 AS v11_tic_float1, ".toLowerCase() +"T10.TB_FLOAT2 AS V_EXT_FLOAT2, T10.TB_FLOAT3 AS V_EXT_FLOAT3, ".toLowerCase() +"T10.TB_FLOAT4 AS V_EXT_FLOAT4, T10.TB_FLOAT5 AS V_EXT_FLOAT5, ".toLowerCase() +"T10.TB_INTERO1 AS v11_tic_intero1, T10.TB_INTERO2 AS V_EXT_INTERO2, ".toLowerCase() +"T10.TB_INTERO3 AS v11_tic_intero3, T10.TB_INTERO4 AS V_EXT_INTERO4, ".toLowerCase() +"T10.TB_INTERO5 AS v11_tic_intero5, T10.TB_LINK1 AS T_EXT_LINK1, ".toLowerCase() +"T10.TB_LINK2 AS T_EXT_LINK2, T10.TB_LINK3 AS T_EXT_LINK3, ".toLowerCase() +"T10.TB_LINK4 AS T_EXT_LINK4, T10.TB_LINK5 AS T_EXT_LINK5, ".toLowerCase() +"T10.TB_IMAGE1 AS V_EXT_IMAGE1, T10.TB_IMAGE2 AS V_EXT_IMAGE2, ".toLowerCase() +"T10.TB_IMAGE3 AS V_EXT_IMAGE3, T10.TB_IMAGE4 AS V_EXT_IMAGE4, ".toLowerCase() +"T10.TB_IMAGE5 AS V_EXT_IMAGE5, T10.TB_IMAGE6 AS V_EXT_IMAGE6, ".toLowerCase() +"T10.TB_IMAGE7 AS V_EXT_IMAGE7, T10.TB_IMAGE8 AS V_EXT_IMAGE8, ".toLowerCase() +"T10.TB_IMAGE9 AS V_EXT_IMAGE9, T10.TB_IMAGE10 AS V_EXT_IMAGE10, ".toLowerCase() +"T10.TB_DATA1 AS V_EXT_DATA1, ".toLowerCase() +"T10.TB_DATA2 AS V_EXT_DATA2, T10.TB_DATA3 AS V_EXT_DATA3, ".toLowerCase() +"T10.TB_DATA4 AS V_EXT_DATA4, T10.TB_DATA5 AS V_EXT_DATA5, ".toLowerCase() +"T10.TB_ATTACH1 AS V_EXT_ATTACH1, T10.TB_ATTACH2 AS V_EXT_ATTACH2, ".toLowerCase() + "T10.TB_ATTACH3 AS V_EXT_ATTACH3, T10.TB_ATTACH4 AS V_EXT_ATTACH4, ".toLowerCase() +"T10.TB_ATTACH5 AS V_EXT_ATTACH5, T10.TB_ATTACH6 AS V_EXT_ATTACH6, ".toLowerCase() +"T10.TB_ATTACH7 AS V_EXT_ATTACH7, T10.TB_ATTACH8 AS V_EXT_ATTACH8, ".toLowerCase() +"T10.TB_ATTACH9 AS V_EXT_ATTACH9, T10.TB_ATTACH10 AS V_EXT_ATTACH10, ".toLowerCase() +"T10.TB_SELECTION1 AS V_EXT_SELECTION1, ".toLowerCase() +"T10.TB_SELECTION2 AS V_EXT_SELECTION2, T10.TB_SELECTION3 AS V_EXT_SELECTION3, ".toLowerCase() +"T10.TB_SELECTION4 AS V_EXT_SELECTION4, T10.TB_SELECTION5 AS V_EXT_SELECTION5 ".toLowerCase() +"FROM cms_34_estensioni AS T11, cms_35_tipo_ext AS T10 ".toLowerCase() + "WHERE T10.ID_T_TIPO_EXT=T11.ID_T_TIPO_EXT".toLowerCase();
    
    public Extension_mgr() {
    }
/*
 * fn_GetExtension(): ritorna l'oggetto Extension corrispondente all'id dell'Extension 
 */
	public static Extension fn_GetExtension(int numDBIndex, Logger logger) throws Exception{
	
	    // Stays null when no row matches numDBIndex, and the method then returns null.
	    Extension objExt = null;
	    String strQuery = "";
	    Connection conn = null;	
	
	    try {
	        //Apertura connessione al Database
	        conn = DatabaseManager.getInstance().getConnection();
	        /*
	         * Query per ottenere l'oggetto Extension
	         */
	        strQuery = vista_estensioni + " AND id_t_estensioni = " + numDBIndex;
	        if (logger != null) logger.info("fn_GetContent::Query=" + strQuery);
	        //Esecuzione Query
	        Statement stmt = conn.createStatement();
	        ResultSet rs = stmt.executeQuery(strQuery);
	        // Only the first matching row is read.
	        if (rs.next()){
	            //Creo l'oggetto Contenuto
	            objExt = new Extension(numDBIndex, rs.getString("testo1"));
	            //Creo l'oggetto ExtensionType
	            ExtensionType objExtType = ExtType_mgr.fn_GetExtensionType(rs.getInt("id_t_tipo_ext"));
	            //Creo la matrice di Stringhe con i valori
	            String[][] arrValues = new String[2][objExtType.getAliasListSize()];
	            // A fresh ExtAliasMetadata supplies, per type index, the column prefix and how
	            // many numbered slots that type has.
	            ExtAliasMetadata objAliasMD  = new ExtAliasMetadata();
	            // index is the next array position and advances once per slot visited, used or
	            // not, so the length from getAliasListSize has to cover the sum of getMaxCount
	            // over all types.
	            int index = 0;
	            String strColumn = null;
	            String strValue = null;
	            int i;
	            // Outer index i is the type index and inner j counts slots of that type. This
	            // visiting order fixes where each value lands in the array, and fn_CreateExtension
	            // relies on the same order to pick columns.
	            for(i = 0; i < objAliasMD.getMaxSize(); i++){
	                for(int j = 0; j < objAliasMD.getMaxCount(i); j++){
	                    // The tb_ column comes from the type row, and a null or empty value there
	                    // means the type does not use this slot; e.g. if getSQLColumn(1) gave
	                    // "float", j = 1 would check tb_float2 and then read float2 from the
	                    // extension row.
	                    strColumn = "tb_" + objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
	                    strValue = rs.getString(strColumn);
	                    if(strValue == null || strValue.length() <= 0){
	                        // Unused slots get a null type marker and keep a null value in row 0,
	                        // but they still take a position.
	                        arrValues[1][index] = null;
	                        index++;
	                    }
	                    else{
	                        strColumn = objAliasMD.getSQLColumn(i) + String.valueOf(j + 1);
	                        switch(i)
	                        {
	                        case 0:
	                        case 3:
	                        case 4:
	                        case 6:
	                        case 7:
	                            arrValues[0][index] = rs.getString(strColumn);
	                            break;

	                        case 1:
	                            // The double is turned into text with Java's formatting, so a
	                            // stored 3 comes back as "3.0".
	                            arrValues[0][index] = String.valueOf(rs.getDouble(strColumn));
	                            break;

	                        case 2:
	                            // getInt reads SQL NULL as 0, so an empty integer column comes
	                            // back as "0".
	                            arrValues[0][index] = String.valueOf(rs.getInt(strColumn));
	                            break;

	                        case 5:
	                            // Dates are stored as "dd/MM/yyyy HH:mm:ss". fn_CreateExtension and
	                            // fn_UpdateExtension parse that same pattern back.
	                            arrValues[0][index] = DateUtil.date2String(rs.getTimestamp(strColumn), "dd/MM/yyyy HH:mm:ss");
	                            break;
	                        }
	                        // Row 1 holds the type index as text, which tells readers of the array
	                        // how to interpret the value in row 0.
	                        arrValues[1][index] = String.valueOf(i);
	                        index++;
	                    }
	                }

	            }
	            objExt.setValueList(arrValues);
	            objExt.setExtensionType(objExtType);
	            return objExt;
	        }
	    }
	    catch (Exception e) {
	        if(logger != null) logger.error("fn_GetContents", e);
	        // The error is logged and rethrown unchanged, so callers see the original exception.
	        throw e;
	    }finally{
	        // This runs on every path, including the early return inside the try, so the
	        // connection opened above is always released here.
	        if (conn != null && !conn.isClosed()) DatabaseManager.closeConnection(conn);
	    }
	    
	    return objExt;
	}

    /*
     * fn_GetAliasValueFromRequest(): Normalizza i valori ricevuti dall'oggetto request con i valori corretti per il database
     */
	public static String fn_GetAliasValueFromRequest(String strTag, int numTypeIndex){

		String retStr = (strTag != null) ? strTag : "";
		switch(numTypeIndex){
			case 1:
			case 2:
				if(strTag == null || strTag.length() == 0)
				retStr = "0";
				break;

			case 3:
				if(strTag == null || strTag.length() == 0)
				retStr = "http://";
				break;
		}
		
		return retStr;
		
	}

    /*
     * fn_GetAliasValueFromContent(): reperisce il valore corrispondente all'indice numIndex
     */
	public static String fn_GetAliasValueFromContent(Extension objExt, int numIndex){

		// The type comes from the alias at the same index as the value, and the defaults match
		// fn_GetAliasValueFromRequest; any other type, -1 included, returns the stored value as it
		// is, null included.
		String str = objExt.getValue(numIndex);
		switch(objExt.getExtensionType().getAlias(numIndex).getTypeIndex())
		{
			case 1:
			case 2:
				if(str == null || str.length() == 0)
				str = "0";
				break;

			case 3:
				if(str == null || str.length() == 0)
				str = "http://";
				break;

		}

        return str;

	}
/*
 * fn_CreateExtension(): crea un record nel database corrispondente all'oggetto Extension 
 */
	public static int fn_CreateExtension(Connection conn, Extension objExt, Logger logger) throws Exception{
		int new_id = 0;
		try{
			ExtAliasMetadata objAliasMD = new ExtAliasMetadata();
			// Counts start at zero, so the first alias of each type maps to slot 1; e.g. aliases
			// typed 0, 1, 0 number their columns 1, 1 and 2.
			objAliasMD.clearCounts();
			String strCmd = "";
			String strColumns = "";
			String strValues = "";
			for(int i = 0; i < objExt.getValueListSize(); i++){
				String strValue = objExt.getValue(i);
				int numType = objExt.getExtensionType().getAlias(i).getTypeIndex();
				// Aliases with type -1 get no column and no value.
				if(numType != -1){
					objAliasMD.incrementCount(numType);
					// Each column and each value starts with ", " because both lists are appended
					// after id_t_tipo_ext and the type index.
					strColumns = strColumns + ", " + objAliasMD.getSQLColumn(numType) + String.valueOf(objAliasMD.getCount(numType));
					switch(numType)
					{
						case 0:
						case 3:
						case 4:
						case 6:
						case 7:
							strValues = strValues + ", " + Query.toSQL(strValue);
							break;

						case 1:
						case 2:
							// Whitespace-only text becomes NULL, and null becomes NULL inside
							// toSQLNumber; anything else has to parse as a BigDecimal, or a
							// NumberFormatException ends the insert.
							strValues = strValues + ", " + ((strValue != null && "".equals(strValue.trim())) ? "NULL" : toSQLNumber(strValue));
							break;

						case 5:
							// Text is parsed with the same dd/MM/yyyy HH:mm:ss pattern that
							// fn_GetExtension writes, then quoted in date2String's default format;
							// empty or null text gives NULL.
							String data = "NULL";
							if(strValue != null && !"".equals(strValue))
								data = "'" + DateUtil.date2String(DateUtil.string2Date(strValue, "dd/MM/yyyy HH:mm:ss")) + "'";
							strValues = strValues + ", " + data;
							break;
					}
				}
			}

			strCmd = "INSERT INTO cms_34_estensioni (id_t_tipo_ext" + strColumns + ") VALUES (" + objExt.getExtTypeDBIndex() + strValues + ")";
			if(logger != null) logger.info("fn_CreateContent::Cmd = " + strCmd);

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();


			// The new id is the one that the insert generated on this connection.
			String strQuery =  "SELECT LAST_INSERT_ID() AS idMax"; 				
			if(logger != null) logger.info("fn_CreateContent::Query = " + strQuery);

			stmt = conn.createStatement();
			stmt.executeQuery(strQuery);
			ResultSet rs = stmt.executeQuery(strQuery);
			// new_id stays 0 if the query returns no row.
			if(rs.next())
				new_id = rs.getInt("idMax");
			rs.close();
			stmt.close();
			
			// JDBC commit() throws on a connection in auto-commit mode, so the caller's connection
			// has auto-commit off; nothing is rolled back here when a step fails.
			conn.commit();

		}
		catch(Exception e)
		{
			if(logger != null) logger.error("fn_CreateContents", e);
			throw e;
		}

		return new_id;

	}

    /*
     * fn_UpdateExtension(): Aggiorna il record corrispondente all'oggetto con id = dbIndex
     */
	public static void fn_UpdateExtension(Connection conn, Extension objExt, Logger logger) throws Exception{
		
	    try{
			ExtAliasMetadata objAliasMD = new ExtAliasMetadata();
			objAliasMD.clearCounts();
			String strColumns = "";
			ExtensionType objExtType = objExt.getExtensionType();
			
			for(int i = 0; i < objExt.getValueListSize(); i++){
				// Only aliases whose own value is not the empty string are written, and only they
				// advance the per-type count, so slot numbers follow the aliases kept here.
				if(!"".equals(objExtType.getAlias(i).getValue())){
					String strValue = objExt.getValue(i);
					int numType = objExt.getExtensionType().getAlias(i).getTypeIndex();
					objAliasMD.incrementCount(numType);
					if(strColumns.length() > 0)
						strColumns = strColumns + ", ";
					strColumns = strColumns + objAliasMD.getSQLColumn(numType) + String.valueOf(objAliasMD.getCount(numType));
					switch(numType)
					{
						case 0:
						case 3:
						case 4:
						case 6:
						case 7:
							strColumns = strColumns + "= " + Query.toSQL(strValue);
							break;

						case 1:
						case 2:
							// Unlike fn_CreateExtension, blank text is not checked here: null
							// gives NULL, but an empty or blank string reaches BigDecimal and
							// throws NumberFormatException.
							strColumns = strColumns + "= " + toSQLNumber(strValue);
							break;

						case 5:
							String data = "NULL";
							if(strValue != null && !"".equals(strValue))
								data = "'" + DateUtil.date2String(DateUtil.string2Date(strValue, "dd/MM/yyyy HH:mm:ss")) + "'";
							strColumns = strColumns + " = " + data;
							break;
					}
				}
			}

			// If no alias is kept, the SET list is empty and the database rejects the statement.
			String strCmd = "UPDATE cms_34_estensioni SET " + strColumns + " WHERE id_t_estensioni = " + objExt.getDBIndex();
			if(logger != null) logger.info("fn_UpdateExtension::Cmd = " + strCmd);

			Statement stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			// Nothing is committed here; the caller decides when the update becomes permanent.
			stmt.close();
		}
		catch(Exception e)
		{
			if(logger != null) logger.error("fn_UpdateExtension", e);
			throw e;
		}
	}

	public static void fn_DeleteExtension(Connection conn, int numDBIndex, Logger logger) throws Exception{
		
	}

	/**
	 * The text is trimmed and reformatted through BigDecimal, so " 1E+2 " becomes "100" and null
	 * becomes the literal NULL; text that is not a number throws NumberFormatException.
	 */
	private static String toSQLNumber(String strValue) {
		if (strValue == null)
			return "NULL";
		return new BigDecimal(strValue.trim()).toPlainString();
	}

	
}
