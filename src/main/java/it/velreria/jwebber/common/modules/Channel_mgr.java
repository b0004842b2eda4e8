/*
 * Reads and writes channel rows, joining the channel table with the channel-type table and, when a
 * profile is given, with the profile-permission table, and builds Channel objects, trees and
 * breadcrumb lists from them. Most lookups build a condition fragment and pass it to
 * fn_ChannelsByConditionAndOrder, which adds the permission and type-group filters and maps each
 * row to a Channel. Read methods take a connection from DatabaseManager and close it in finally.
 * The ordering, position, create and update writers use the caller's Connection and leave commit
 * and closing to the caller, while the delete method opens its own connection, turns autocommit
 * off and commits. Sibling order values are shifted by fn_UpdateChannelsOrdering before a channel
 * is inserted, moved or deleted.
 */
package it.velreria.jwebber.common.modules;

import it.velreria.database.dbconnect.Query;
import it.velreria.jwebber.common.classes.Channel;
import it.velreria.jwebber.common.classes.ChannelPosition;
import it.velreria.jwebber.common.classes.ChannelType;
import it.velreria.jwebber.common.classes.Page;
import it.velreria.kahuna.lang.XString;
import it.velreria.mvc.businessobject.DatabaseManager;
import it.velreria.portal.Parameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <b>Titolo:</b><br>
 * Classe <code>Channel_mgr</code>
 * <p>
 * <b>Descrizione:</b><br>
 * Classe gestione dei canali
 * </p>
 */

public class Channel_mgr {
	/**
	 * Shared singleton handed to every Channel built here, including the synthetic Root in the
	 * breadcrumbs.
	 */
	private static Parameters parameters = Parameters.getInstance();
	
	/**
	 * Risale l'albero dei canali fino al primo canale che ha delle keywords
	 */
	public static Channel getKeywordsChannel(int numDBIndex) throws Exception {
		
		Channel channel;
		
		// The channel is loaded directly, so no profile permission is checked on the way up the
		// tree.
		channel = Channel_mgr.fn_GetChannel(numDBIndex);
		
		if (channel != null) {
			if (!channel.hasKeywords()) {
				// Recurses on the parent id; the walk ends at the first channel with keywords, or
				// returns null once an id has no row.
				channel = Channel_mgr.getKeywordsChannel(channel.getParentChannelID()); 
			}
		}
		
		return channel;
	}
	
	/**
	 * Restituisce TRUE o FALSE se l'utente può accedere a quel canale
	 * 
	 * @param oid_canale
	 * @param id_profilo
	 * @return
	 * @throws Exception
	 */
	public static boolean canSeeChannel(String oid_canale, String id_profilo) throws Exception {
		Connection conn = null;
		String strQuery;
		PreparedStatement stmt;
		ResultSet rs;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// A row exists only when this profile has the visibility flag set to exactly 1 on this
			// channel.
			strQuery = 	"SELECT n01_cha_oid FROM cms_01_profilo_canali WHERE n01_cha_oid = ? AND id_profilo = ? AND n01_cha_visible = 1";
			stmt = conn.prepareStatement(strQuery);
			stmt.setString(1, oid_canale);
			stmt.setString(2, id_profilo);
			rs = stmt.executeQuery();
			// Returning here still runs the finally block, so the connection is closed on both the
			// false and the true path.
			if(!rs.next()) return false;
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Restituisce TRUE o FALSE se l'utente può editare quel canale
	 * 
	 * @param oid_canale
	 * @param id_profilo
	 * @return
	 * @throws Exception
	 */
	public static boolean canEditChannel(String oid_canale, String id_profilo) throws Exception {
		Connection conn = null;
		String strQuery;
		PreparedStatement stmt;
		ResultSet rs;	
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Same check as canSeeChannel but on the editable flag, so a profile can see a channel
			// without being able to edit it.
			strQuery = "SELECT n01_cha_oid FROM cms_01_profilo_canali WHERE n01_cha_oid = ? AND id_profilo=? AND n01_cha_editable = 1";
			stmt = conn.prepareStatement(strQuery);
			stmt.setString(1, oid_canale);
			stmt.setString(2, id_profilo);
			rs = stmt.executeQuery();
			if(!rs.next()) return false;
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return true;
	}

	/**
	 * Restituisce un vettore di canali secondo data condizione
	 * 
	 * @param strCondition
	 * @param id_profilo
	 * @param gruppo_canale
	 * @param action
	 * @return
	 * @throws Exception
	 */
	public static Vector fn_GetChannelsByCondition(String strCondition, String id_profilo, String gruppo_canale, String action) throws Exception {
		// The column is already the primary sort key, so the resulting clause reads "ORDER BY
		// n09_cha_order , n09_cha_order ASC".
		return Channel_mgr.fn_ChannelsByConditionAndOrder(strCondition, "n09_cha_order ASC", id_profilo, gruppo_canale, action);
	}
	
	/**
	 * Restituisce un vettore di canali secondo data condizione e dovine di visualizzazione
	 * 
	 * @param strCondition
	 * @param strOrderBy
	 * @param id_profilo
	 * @param gruppo_canale
	 * @param action
	 * @return
	 * @throws Exception
	 */
	public static Vector fn_ChannelsByConditionAndOrder(String strCondition, String strOrderBy, String id_profilo, String gruppo_canale, String action) throws Exception {
		Vector channelVect = new Vector();
		Connection conn = null;
		Statement stmt;
		ResultSet rs;
		String strQuery=null;
		Channel objChannel;
		int order;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// A blank or null profile skips the permission join, so every channel matching the
			// condition is returned and the action argument has no effect.
			if (XString.isBlankNull(id_profilo)) {
				strQuery = "SELECT n09_cha_oid, v09_cha_nome, v09_cha_descr, "; 
				strQuery += "n09_cha_parent_oid, n09_cha_online_preview, ";
				strQuery += "n09_cha_online_produz, n09_cha_workflow, "; 
				strQuery += "n09_cha_order, v09_cha_usertypes, ";
				strQuery += "v09_cha_type, v09_cha_link, ";
				strQuery += "n09_cha_islink, n09_cha_isroot, ";
				strQuery += "n09_cha_ishttps, v09_cha_position, ";
				strQuery += "v09_cha_book, n09_pag_oid, ";
				strQuery += "n09_cha_no_map, n09_cha_level, ";
				strQuery += "n09_cha_keywords, n09_cha_key_desc ";
				strQuery += "FROM cms_09_canali, cms_20_tipo_canale ";
				strQuery += "WHERE cms_09_canali.v09_cha_type = cms_20_tipo_canale.v20_cha_type";
				// strCondition, gruppo_canale and strOrderBy must be non-null because length() is
				// called on them; an empty string simply drops that filter.
				if (strCondition.length() > 0) {
					strQuery += " AND " + strCondition.trim();
				}
				if (gruppo_canale.length()>0) {
					// gruppo_canale goes into the IN list as given, so the caller must pass
					// already quoted values, as fn_GetRootChannel does with Query.toSQL.
					strQuery += " AND v09_cha_type IN ("+gruppo_canale+")";
				}
				// The order column is always the first sort key; a caller's strOrderBy only breaks
				// ties among equal order values.
				strQuery += " ORDER BY n09_cha_order";
				if (strOrderBy.length() > 0) {
					strQuery += " , " + strOrderBy.trim();
				}
			} else {
				strQuery = "SELECT n09_cha_oid, v09_cha_nome, v09_cha_descr, ";
				strQuery += "n09_cha_parent_oid, n09_cha_online_preview, ";
				strQuery += "n09_cha_online_produz, n09_cha_workflow, ";
				strQuery += "n09_cha_order, v09_cha_usertypes, ";
				strQuery += "v09_cha_type, v09_cha_link, ";
				strQuery += "n09_cha_islink, n09_cha_isroot, "; 
				strQuery += "n09_cha_ishttps, v09_cha_position, ";
				strQuery += "v09_cha_book, n09_pag_oid, ";
				strQuery += "n09_cha_no_map, n09_cha_level, ";
				strQuery += "n09_cha_keywords, n09_cha_key_desc ";
				strQuery += "FROM cms_09_canali, cms_01_profilo_canali, cms_20_tipo_canale ";
				strQuery += "WHERE cms_09_canali.n09_cha_oid = cms_01_profilo_canali.n01_cha_oid AND cms_09_canali.v09_cha_type = cms_20_tipo_canale.v20_cha_type ";
				// The profile id is quoted by Query.toSQL, unlike the condition and group
				// fragments, which are appended raw.
				strQuery += "AND cms_01_profilo_canali.ID_PROFILO =" + Query.toSQL(id_profilo);
				
				// Only the exact action "edit" requires the editable flag; any other value,
				// including null, filters on the visible flag.
				if ("edit".equals(action)) {
					strQuery += " AND cms_01_profilo_canali.n01_cha_editable=1";	
				} else {
					strQuery += " AND cms_01_profilo_canali.n01_cha_visible=1";
				}
					
				if (strCondition.length() > 0) {
					strQuery += " AND " + strCondition.trim();
				}
				if (gruppo_canale.length()>0) {
					strQuery += " AND v09_cha_type IN ("+gruppo_canale+")";
				}
				strQuery += " ORDER BY n09_cha_order";
				if (strOrderBy.length() > 0) {
					strQuery += " , " + strOrderBy.trim();
				}
			}
			// A plain Statement is used because the whole query, values included, is already built
			// as text.
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			while (rs.next()) {
				// The is-link, is-root and https columns count as true only when exactly 1, while
				// preview, production and workflow are read with getBoolean.
				objChannel = new Channel(rs.getInt("n09_cha_oid"), rs.getString("v09_cha_nome"), 
										rs.getString("v09_cha_descr"), rs.getBoolean("n09_cha_online_preview"),
										rs.getBoolean("n09_cha_online_produz"), rs.getBoolean("n09_cha_workflow"), 
										rs.getString("v09_cha_type"), rs.getString("v09_cha_link"),
										(rs.getInt("n09_cha_islink") == 1) ? true : false, (rs.getInt("n09_cha_isroot") == 1) ? true : false, 
										(rs.getInt("n09_cha_ishttps") == 1) ? true : false, rs.getString("v09_cha_position"),
										rs.getString("v09_cha_book"), rs.getInt("n09_cha_level"),
										rs.getString("n09_cha_keywords"), rs.getString("n09_cha_key_desc"), parameters);

				// The order is applied only when the column is not NULL; otherwise the Channel
				// keeps whatever the constructor set.
				order = rs.getInt("n09_cha_order");
				if (!rs.wasNull()) {
					objChannel.setOrder(order);
				}
				
				objChannel.setNotInMap((rs.getInt("n09_cha_no_map") == 1) ? true : false);
				// getInt returns 0 for SQL NULL, so a missing page or parent becomes 0 here.
				objChannel.setPageID(rs.getInt("n09_pag_oid"));
				objChannel.setParentChannelID(rs.getInt("n09_cha_parent_oid"));
				
				// The vector keeps the query's row order, so index 0 is the channel with the
				// lowest order value.
				channelVect.add(objChannel);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return channelVect;
	}
	
	public static Channel fn_GetHomeChannel(String strName, String id_profilo, String gruppo_canale, String action, boolean preview) throws Exception {
		Channel objChannel=null;
		Vector arrChannels = null;
  		// Only top-level channels (parent 0) with this exact name are matched.
  		String strCondition = "(v09_cha_nome = " + Query.toSQL(strName) + ") AND (n09_cha_parent_oid=0) ";
  		// Preview requires the preview-online flag; otherwise the production-online flag is
  		// required.
  		if (preview) {
  			strCondition += " AND (n09_cha_online_preview=1) ";
  		} else {
  			strCondition += " AND (n09_cha_online_produz=1) ";
  		}
  		arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition, id_profilo, gruppo_canale, action);
  		// Only the first match is returned, which is the lowest order value; no match yields null.
  		if (!arrChannels.isEmpty()) {
  			objChannel = (Channel) arrChannels.elementAt(0);
  		}
  		
  		return objChannel;
	}
	
	public static Channel fn_GetHomeChannel(boolean preview, String cha_type) throws Exception {
		Channel objChannel=null;
		Vector arrChannels = null;
		// Selects by the is-root flag instead of by parent id, and filters on the channel type
		// rather than the name.
		String strCondition = "(n09_cha_isroot=1) ";
		
		if (preview) {
			strCondition += " AND (n09_cha_online_preview=1) ";
		} else{
			strCondition += " AND (n09_cha_online_produz=1) ";
		}
		strCondition += " AND v09_cha_type=" + Query.toSQL(cha_type);
		
		// The empty profile removes the permission filter, so "view" here has no effect on the
		// query.
		arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition,"","","view");
		if (!arrChannels.isEmpty()) {
			objChannel = (Channel) arrChannels.elementAt(0);
		}
		return objChannel;
	}
	
	/**
	 * Restituisce il canale RADICE
	 * del Tipo canale 
	 * specificato dal parametro
	 * se non viene trovato nessun canale radice si restituisce NULL
	 * @param strChaGroup
	 * @return
	 * @throws Exception 
	 */
	public static Channel fn_GetRootChannel(String strChaGroup) throws Exception {
		Channel channel_ret = null;
  		Vector arrChannels = null;
  		String strCondition= "";
  		
   		strCondition = "(n09_cha_parent_oid=0)"; //full tree
  		
  		// The single group is quoted so it forms a one-value IN list; the result is the
  		// lowest-ordered top-level channel of that type, or null.
  		arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition, "", Query.toSQL(strChaGroup), "view");
  		if (!arrChannels.isEmpty()) {
  			channel_ret = (Channel) arrChannels.elementAt(0);
  		}
  		return channel_ret;		
	}

	public static Channel fn_GetChannelByBookmark(String strBookmark, String id_profilo,
			String cha_type, boolean preview) throws Exception {
		Channel channel_ret = null;
  		Vector arrChannels = null;
  		// Bookmarks are looked up within one channel type and one online state, with the profile's
  		// visibility applied when a profile is given.
  		String strCondition = "(v09_cha_book = " + Query.toSQL(strBookmark) + ") ";
  		if (preview) {
  			strCondition += " AND (n09_cha_online_preview=1) ";
  		} else {
  			strCondition += " AND (n09_cha_online_produz=1) ";
  		}
  		strCondition += " AND v09_cha_type=" + Query.toSQL(cha_type);
  		arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition, id_profilo, "", "view");
  		if (!arrChannels.isEmpty()) {
  			channel_ret = (Channel) arrChannels.elementAt(0);
  		}
  		
  		return channel_ret;
	}

	public static Channel fn_GetChannel(int numDBIndex) throws Exception {
		Channel objChannel = null;
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;
		int parent_oid, page_oid, order;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			strQuery = 	"SELECT v09_cha_nome, v09_cha_descr, n09_cha_parent_oid, n09_pag_oid, ";
			strQuery += "n09_cha_online_preview, n09_cha_online_produz, n09_cha_workflow, ";
			strQuery += "n09_cha_order, v09_cha_usertypes, v09_cha_type, v09_cha_link, ";
			strQuery += "n09_cha_islink, n09_cha_isroot, n09_cha_ishttps, v09_cha_position, ";
			strQuery += "v09_cha_book, n09_cha_no_map, n09_cha_level, n09_cha_keywords, n09_cha_key_desc ";
			// The index is an int, so concatenating it yields only digits.
			strQuery += "FROM cms_09_canali WHERE n09_cha_oid = " + String.valueOf(numDBIndex);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			
			// No row yields null, which getKeywordsChannel, fn_GetParent and fn_DeleteChannel rely
			// on or pass on.
			if (rs.next()) {
				objChannel = new Channel(numDBIndex,rs.getString("v09_cha_nome"), rs.getString("v09_cha_descr"),
										rs.getBoolean("n09_cha_online_preview"),rs.getBoolean("n09_cha_online_produz"),
										rs.getBoolean("n09_cha_workflow"),rs.getString("v09_cha_type"),
										rs.getString("v09_cha_link"),(rs.getInt("n09_cha_islink")==1)?true : false,
										(rs.getInt("n09_cha_isroot")==1)?true : false, (rs.getInt("n09_cha_ishttps")==1)?true : false,
										rs.getString("v09_cha_position"),rs.getString("v09_cha_book"), rs.getInt("n09_cha_level"),
										rs.getString("n09_cha_keywords"), rs.getString("n09_cha_key_desc"), parameters);
				
				// A NULL parent or page is stored as 0, so a top-level channel reports parent 0.
				parent_oid = rs.getInt("n09_cha_parent_oid");
				if (rs.wasNull()) {
					objChannel.setParentChannelID(0);
				} else {
					objChannel.setParentChannelID(parent_oid);
				}
				page_oid = rs.getInt("n09_pag_oid");
				if (rs.wasNull()) {
					objChannel.setPageID(0);
				} else {
					objChannel.setPageID(page_oid);
				}
				order = rs.getInt("n09_cha_order");
				if (!rs.wasNull()) {
					objChannel.setOrder(order);
				}
				
				objChannel.setNotInMap((rs.getInt("n09_cha_no_map") == 1) ? true : false);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objChannel;
	}
	
	public static String fn_GetChannelName(int numDBIndex) throws Exception {
		// Converts the index to its decimal text and reuses the String overload.
		return Channel_mgr.fn_GetChannelName(numDBIndex+"");
	}
	
	public static String fn_GetChannelName(String numDBIndex) throws Exception {
		Connection conn = null;
		String strQuery;
		PreparedStatement stmt;
		ResultSet rs;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			strQuery = 	"SELECT v09_cha_nome FROM cms_09_canali WHERE n09_cha_oid = ?";
			stmt = conn.prepareStatement(strQuery);
			// The id is bound as a string parameter to be compared against the channel id column.
			stmt.setString(1, numDBIndex);
			rs = stmt.executeQuery();
			// A missing row returns the fixed text "Uncknown" instead of null.
			if(!rs.next()) return "Uncknown";
			else return rs.getString("v09_cha_nome");
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}
	
	public static boolean fn_ChannelExists(int numDBIndex, String strName, String strChaType) throws Exception {
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// A name counts as taken only among channels of the same type.
			strQuery = 	"SELECT n09_cha_oid FROM cms_09_canali WHERE v09_cha_nome = " + Query.toSQL(strName) + " AND v09_cha_type = " + Query.toSQL(strChaType);
			// A positive index excludes that channel itself, so re-saving channel 5 under its own
			// name is not reported as a clash; 0 or less checks every row, as for a new channel.
			if (numDBIndex > 0) {
				strQuery += " AND n09_cha_oid NOT IN ("+String.valueOf(numDBIndex)+")";
			}	
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			// Any single matching row is enough to report true.
			if(!rs.next()) return false;
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return true;
	}
	
	public static boolean fn_BookmarkExists(int numDBIndex, String strBook, String strChaType) throws Exception {
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;

		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Same rule as fn_ChannelExists, applied to the bookmark column: unique per type, with
			// the channel's own row excluded when its index is positive.
			strQuery = 	"SELECT n09_cha_oid FROM cms_09_canali WHERE v09_cha_book = " + Query.toSQL(strBook) + " AND v09_cha_type = " + Query.toSQL(strChaType);
			if (numDBIndex > 0) {
				strQuery += " AND n09_cha_oid NOT IN ("+String.valueOf(numDBIndex)+")";
			}	
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			if(!rs.next()) return false;
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return true;
	}
	
	public static int fn_GetChildrensMaxOrder(int numDBIndex) throws Exception {
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			strQuery = 	"SELECT Max( n09_cha_order ) AS maxOrder FROM cms_09_canali WHERE n09_cha_parent_oid ";
			// Any index of 0 or less is treated as 0, so it reads the top-level channels.
			if (numDBIndex > 0) {
				strQuery += "= " + String.valueOf(numDBIndex);
			} else {
				strQuery += "= 0";
			}
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			// MAX over no rows still returns one NULL row, which getInt turns into 0; children
			// with orders 1, 2 and 3 give 3.
			if(!rs.next()) return 0;
			else return rs.getInt("maxOrder");
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}
	
	/**
	 * In anteprima restituisce la pagina in modifica, se presente;
	 * in produzione restituisce 0 se la pagina ha un riferimento negativo
	 */
	public static int fn_GetChannelPageID(int numDBIndex, boolean preview) throws Exception {
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;
		int page_id;
		Page objPage;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			strQuery = 	"SELECT n09_pag_oid FROM cms_09_canali WHERE n09_cha_oid=" + String.valueOf(numDBIndex);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			if (!rs.next()) return 0;
			else {
				page_id = rs.getInt("n09_pag_oid");
				// A NULL or zero page reference means the channel has no page, and 0 is returned
				// without calling Page_mgr.
				if (rs.wasNull() || page_id == 0) {
					return 0;
				}
				// The page's modified-copy id drives the choice below; fn_GetPage is expected to
				// return a page for any stored non-zero id.
				objPage = Page_mgr.fn_GetPage(page_id);
				
				if (preview) {
					// In preview a modified-copy id of 0 or less means there is no pending copy,
					// so the live page is shown; for page 12 with copy 40 the result is 40.
					if (objPage.getOid_pag_mod() <= 0) {
						return page_id;
					}
					return objPage.getOid_pag_mod();
				} else {
					// In production a negative copy id hides the page (returns 0), while 0 or a
					// positive copy id still returns the live page; page 12 with copy -1 gives 12
					// in preview and 0 in production.
					if (objPage.getOid_pag_mod() < 0) {
						return 0;
					}
					return page_id;
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}
	
	public static Vector fn_GetChildrens(int numDBIndex, boolean bolOnlinePreview, boolean bolOnlineProduz, String id_profilo, String gruppo_canale, String pos_canale, String action) throws Exception {
		// Children are matched by parent id; passing 0 returns the top-level channels.
		String strCondition = "n09_cha_parent_oid = " + String.valueOf(numDBIndex);
		// An empty position or "---" disables the position filter; any other position matches
		// channels in that position plus those marked "---".
		if (!"".equals(pos_canale) && !"---".equals(pos_canale)) {
			strCondition += " AND v09_cha_position IN ('---',"+Query.toSQL(pos_canale)+")";
		}	
		// Preview takes precedence over production; when both flags are false, no online filter is
		// applied.
		if (bolOnlinePreview) {
			strCondition += " AND n09_cha_online_preview=1";
		} else if (bolOnlineProduz) {
			strCondition += " AND n09_cha_online_produz=1";
		}
		return Channel_mgr.fn_GetChannelsByCondition(strCondition, id_profilo, gruppo_canale, action);
	}	
	
	public static Channel fn_GetParent(int numDBIndex, String id_profilo, String gruppo_canale, String action) throws Exception {
		Vector arrChannels = null;
		Channel chan ;
		// The child is loaded without permission checks; only the parent lookup below applies the
		// profile and type group.
		chan=fn_GetChannel(numDBIndex);
		if (chan!=null){
			// A top-level channel has parent 0, which normally has no row, so the result is null.
			String strCondition = "n09_cha_oid IN (" + String.valueOf(chan.getParentChannelID()) + ")";
			arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition, id_profilo, gruppo_canale, action);
			if (!arrChannels.isEmpty()) {
				return (Channel) arrChannels.get(0);
			} else {
				return null;
			}
		}else
			return null;
	}
	
	public static Object[][] fn_GetRootTree(int numDepth, boolean bolOnlinePreview, boolean bolOnlineProduz, String id_profilo, String gruppo_canale, String pos_canale, String action) throws Exception {
		// Builds the tree starting from parent 0, the top-level channels.
		return Channel_mgr.fn_GetChannelTree(0, numDepth, bolOnlinePreview, bolOnlineProduz, id_profilo, gruppo_canale, pos_canale, action);
	}
	
	public static Channel fn_GetTreeChannel(Object[][] arrList, int numIndex) {
		// arrList must be non-null with a first row; an index outside that row yields null.
		if (numIndex<0 || numIndex>=arrList[0].length) {
			return null;
		}
		return (Channel) arrList[0][numIndex];
	}
	
	/**
	 * Restituisce l'albero dei figli: riga 0 i canali, riga 1 i rispettivi sottoalberi.
	 * Una profondità di -1 indica nessun limite.
	 */
	public static Object[][] fn_GetChannelTree(int numDBIndex, int numDepth, boolean bolOnlinePreview, boolean bolOnlineProduz, String id_profilo, String gruppo_canale, String pos_canale, String action) throws Exception {
		// -1 is kept as is so the depth never reaches 0; any other value drops by one per level,
		// and other negative values also never reach 0.
		int numNewDepth = (numDepth==-1)?numDepth:numDepth-1;
		Object[][] arrSubTree;
		Channel chan;
	
		// Depth 0 stops the recursion, so depth 1 returns the children with null subtrees, and
		// depth 2 from the root returns two levels.
		if (numDepth==0) {
			return null;
		}

		Vector arrChilds = Channel_mgr.fn_GetChildrens(numDBIndex, bolOnlinePreview, bolOnlineProduz, id_profilo, gruppo_canale, pos_canale, action);
		if (!arrChilds.isEmpty()) {
			// Row 0 holds the children and row 1 holds each child's subtree at the same column
			// index.
			arrSubTree = new Object[2][arrChilds.size()];
			for (int i=0; i<arrChilds.size(); i++) {
				chan = (Channel) arrChilds.get(i);
				arrSubTree[0][i] = chan;
				arrSubTree[1][i] = Channel_mgr.fn_GetChannelTree(chan.getDBIndex(), numNewDepth, bolOnlinePreview, bolOnlineProduz, id_profilo, gruppo_canale, pos_canale, action);
			}
		} else {
			// A leaf yields null rather than an empty array, so callers must test each row-1 entry
			// before indexing it.
			return null;
		}
		return arrSubTree;
	}
	
	public static Vector fn_GetBreadcrumbs(int numDBIndex) throws Exception {
		Vector arrIdx = new Vector();
		Vector arrOrdered = new Vector();
		Vector arrChannels = new Vector();
		Connection conn = null;
		Statement stmt;
		ResultSet rs;
		String strQuery = "";
		String strCondition = "";
		Channel objRoot;
		String numIdx;
		Hashtable hash_cha_oid;
		boolean found=true;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// The whole id-to-parent table is loaded in one query, so walking up to the root costs
			// no further queries.
			strQuery = "SELECT n09_cha_oid, n09_cha_parent_oid FROM cms_09_canali";
			hash_cha_oid = new Hashtable();
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			while (rs.next()) {
				// Keys and values are strings; a NULL parent becomes the text "null", which is
				// never an id key, so the walk stops there.
				hash_cha_oid.put(String.valueOf(rs.getInt("n09_cha_oid")),String.valueOf(rs.getString("n09_cha_parent_oid")));
			}
			
			// risale dal canale corrente fino alla radice
			numIdx = String.valueOf(numDBIndex);
			// Each pass records the current id and moves to its parent, stopping at the first id
			// with no row; for 7 with parent 3 whose parent is 0, arrIdx becomes [7, 3] and the
			// condition "7,3".
			while (found) {
				found=false;
				if (hash_cha_oid.get(numIdx)!=null) {
					found=true;
					if (!"".equals(strCondition)) {
						strCondition += ",";
					}
					strCondition += numIdx;
					arrIdx.add(numIdx);
					
					numIdx = (String) hash_cha_oid.get(numIdx);
				}
			}
			
			if (!"".equals(strCondition)) {
				strCondition = "n09_cha_oid IN (" + strCondition + ")";
				// With a blank profile no permission filter applies, so "edit" does not restrict
				// the channels returned.
				arrChannels = Channel_mgr.fn_GetChannelsByCondition(strCondition, "", "", "edit");
			}
			
			// A synthetic Root with index 0 always heads the list, even when the start id has no
			// row.
			objRoot = new Channel(0, "Root", "Root", true, false, false, "", "",false, false, false, "", "", -1, "","", parameters);
			arrOrdered.add(objRoot);
			
			// arrIdx is read backwards so the result runs from the root down: Root, 3, 7 for the
			// example above; ids missing from the query result are skipped.
			for (int i=0; i<arrIdx.size(); i++) {
				for(int j= 0; j<arrChannels.size(); j++) {
					if(((Channel)arrChannels.get(j)).getDBIndex() == Integer.parseInt((String)arrIdx.get(arrIdx.size()-i-1))) {
						arrOrdered.add(arrChannels.get(j));
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrOrdered;
	}
	
	public static ChannelType fn_GetChannelType(String cha_type)  throws Exception {
		ChannelType objChaType = null;
		Connection conn = null;
		String strQuery;
		Statement stmt;
		ResultSet rs;
			
		try {	
			conn = DatabaseManager.getInstance().getConnection();
			
			strQuery = 	"SELECT v20_cha_type, v20_cha_type_descr, ";
			strQuery += "n20_cha_type_default, v20_cha_container, ";
			strQuery += "n20_cha_type_created ";
			// The type code is quoted by Query.toSQL; an unknown code returns null.
			strQuery += "FROM cms_20_tipo_canale WHERE v20_cha_type=" + Query.toSQL(cha_type);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			if(rs.next()) {
				objChaType = new ChannelType(rs.getString("v20_cha_type"), rs.getString("v20_cha_type_descr"), 
						  				    (rs.getInt("n20_cha_type_default") == 1) ? true : false,
						  				    rs.getString("v20_cha_container"),
						  				    (rs.getInt("n20_cha_type_created") == 1) ? true : false);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objChaType;
	}
	
	public static Vector fn_GetChannelPositions() throws Exception {
		Vector arrChaPos = new Vector();
		Connection conn = null;
		String strQuery = "";
		Statement stmt;
		ResultSet rs;
		ChannelPosition objChaPos;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Every position row is returned in the database's own order, since no ORDER BY is
			// given.
			strQuery = "SELECT v21_pos_code, v21_pos_descr FROM cms_21_posizione_canale";
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			while (rs.next()) {
				objChaPos = new ChannelPosition(rs.getString("v21_pos_code"), rs.getString("v21_pos_descr"));
				
				arrChaPos.add(objChaPos);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return arrChaPos;
	}
	
	public static ChannelPosition fn_GetChannelPosition(String cha_pos) throws Exception {
		ChannelPosition objChaPos = null;
		String strQuery = "";
		Connection conn = null;
		Statement stmt;
		ResultSet rs;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Returns null when the code has no row.
			strQuery = "SELECT v21_pos_code, v21_pos_descr FROM cms_21_posizione_canale WHERE v21_pos_code=" + Query.toSQL(cha_pos);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			if(rs.next()) {
				objChaPos = new ChannelPosition(rs.getString("v21_pos_code"), rs.getString("v21_pos_descr"));
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
		return objChaPos;
	}
	
	/**
	 * Sposta l'ordine dei canali fratelli per far posto al nuovo ordine del canale.
	 * Un ordine precedente pari a 0 indica un canale non ancora presente.
	 */
	public static void fn_UpdateChannelsOrdering(Channel objChannel, Connection conn) throws Exception {
		String strQuery = "";
		Statement stmt;
		ResultSet rs;
		int new_cha_order, old_cha_order, new_order, cha_order, cha_oid;
		Vector arrOrder = new Vector();
		String order, strUpdate, arr[];
		try {
			// An old order of 0 means the channel was not found among the siblings, which the last
			// branch treats as a new channel.
			old_cha_order = 0;
			new_cha_order = objChannel.getOrder();
			
			// Siblings are read under the parent id held by objChannel, which for a moved channel
			// is its new parent.
			strQuery = "SELECT n09_cha_oid, n09_cha_order FROM cms_09_canali WHERE n09_cha_parent_oid = " + String.valueOf(objChannel.getParentChannelID()) + " ORDER BY n09_cha_order";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			while (rs.next()) {
				cha_oid = rs.getInt("n09_cha_oid");
				cha_order = rs.getInt("n09_cha_order");
				
				// The channel's own stored order becomes the old value, and only the other
				// siblings are queued as "oid-order" strings.
				if (cha_oid == objChannel.getDBIndex()) {
					old_cha_order = cha_order;
				} else {
					order = String.valueOf(rs.getInt("n09_cha_oid")) + "-" + String.valueOf(rs.getInt("n09_cha_order"));
					arrOrder.add(order);
				}
			}
			// The read is closed before the updates issue new statements on the same connection.
			rs.close();
			stmt.close();
			
			for (int i=0; i<arrOrder.size(); i++) {
				arr = ((String)arrOrder.get(i)).split("-");
				cha_oid = Integer.parseInt(arr[0]);
				cha_order = Integer.parseInt(arr[1]);
				
				// Moving up shifts the siblings in the range [new, old) down by one place; old 5
				// and new 2 turn orders 2, 3, 4 into 3, 4, 5.
				if (new_cha_order < old_cha_order) {
					if (cha_order >= new_cha_order && cha_order < old_cha_order) {
						new_order = cha_order + 1;
						strUpdate = "UPDATE cms_09_canali SET n09_cha_order="+String.valueOf(new_order)+" WHERE n09_cha_oid="+String.valueOf(cha_oid);
						stmt = conn.createStatement();
						stmt.executeUpdate(strUpdate);
						stmt.close();
					}
				} else if (new_cha_order > old_cha_order && old_cha_order != 0) {
					if (cha_order > old_cha_order && cha_order <= new_cha_order) {
						new_order = cha_order - 1;
						strUpdate = "UPDATE cms_09_canali SET n09_cha_order="+String.valueOf(new_order)+" WHERE n09_cha_oid="+String.valueOf(cha_oid);
						stmt = conn.createStatement();
						stmt.executeUpdate(strUpdate);
						stmt.close();
					}
				} else if (old_cha_order == 0){
					if (cha_order >= new_cha_order) {
						new_order = cha_order + 1;
						strUpdate = "UPDATE cms_09_canali SET n09_cha_order="+String.valueOf(new_order)+" WHERE n09_cha_oid="+String.valueOf(cha_oid);
						stmt = conn.createStatement();
						stmt.executeUpdate(strUpdate);
						stmt.close();
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public static void fn_UpdateChannelsPosition(Channel objChannel, String position, Connection conn) throws Exception {
		Statement stmt;

		try {
			stmt = conn.createStatement();
			
			// Only the position column changes, and nothing is committed here.
			String  strUpdate = "UPDATE cms_09_canali SET v09_cha_position="+Query.toSQL(position)+" WHERE n09_cha_oid="+String.valueOf(objChannel.getDBIndex());
			stmt = conn.createStatement();
			stmt.executeUpdate(strUpdate);
			stmt.close();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public static int fn_CreateChannel(Connection conn, Channel objChannel, Logger logger, boolean orderSet) throws Exception {
		int newID=0;
		String chaLink;
		String strQuery,strCmd="";
		Statement stmt;
		ResultSet rs;
		String cnl="channel_id=";
		try{
			// With orderSet false, siblings are shifted first; a channel with no row yet keeps old
			// order 0, so each sibling at or after its order moves back one.
			if (!orderSet) {
				fn_UpdateChannelsOrdering(objChannel, conn);
			}
			
			strCmd = "INSERT INTO cms_09_canali ";
			strCmd += "(v09_cha_nome, v09_cha_descr, ";
			strCmd += "n09_cha_parent_oid, n09_pag_oid, n09_cha_online_preview, ";
			strCmd += "n09_cha_online_produz, n09_cha_workflow, ";
			strCmd += "n09_cha_order, v09_cha_userTypes, v09_cha_type, ";
			strCmd += "v09_cha_link, n09_cha_islink, n09_cha_isroot, ";
			strCmd += "n09_cha_ishttps, v09_cha_position, ";
			strCmd += "v09_cha_book, n09_cha_no_map, n09_cha_level, ";
			strCmd += "n09_cha_keywords, n09_cha_key_desc) VALUES (";
			strCmd += Query.toSQL(objChannel.getName()) + ", ";
			strCmd += Query.toSQL(objChannel.getDescription()) + ", ";
			strCmd += String.valueOf(objChannel.getParentChannelID()) + ", ";
			strCmd += String.valueOf(objChannel.getPageID());
			if (objChannel.isMIsOnlinePreview()) {
				strCmd += ", 1";
			} else {
				strCmd += ", 0";
			}
			if (objChannel.isMIsOnlineProduz()) {
				strCmd += ", 1";
			} else {
				strCmd += ", 0";
			}
			if (objChannel.hasWorkflow()) {
				strCmd += ", 1";
			} else {
				strCmd += ", 0";
			}
			// The user-types column is always written as an empty string.
			strCmd += ", "+ String.valueOf(objChannel.getOrder()) + ", ''";
			strCmd += ", "+ Query.toSQL(objChannel.getChaType());
			strCmd += ", "+ Query.toSQL(objChannel.getChaLinkRelative());
			strCmd += ", "+ ((objChannel.isLink()) ? "1" : "0");
			strCmd += ", "+ ((objChannel.isHome()) ? "1" : "0");
			strCmd += ", "+ ((objChannel.isHttps()) ? "1" : "0");
			strCmd += ", "+ Query.toSQL(objChannel.getChaPosition());
			strCmd += ", "+ Query.toSQL(objChannel.getBookmark());
			if (objChannel.notInMap()) {
				strCmd += ", 1";
			} else {
				strCmd += ", 0";
			}
			strCmd += ", "+ String.valueOf(objChannel.getChaLevel());
			strCmd += ", "+ Query.toSQL(objChannel.getKeywords());
			strCmd += ", "+ Query.toSQL(objChannel.getKeyDesc());
			strCmd +=  ")";
			

			if ((logger != null) && (logger.isDebugEnabled())) {
				logger.debug("fn_CreateChannel::Cmd = "+strCmd);
			}
			stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
			// LAST_INSERT_ID is scoped to the connection in MySQL, so it must run on this same
			// connection right after the insert.
			strQuery = "SELECT LAST_INSERT_ID() AS MAX_ID";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			if(rs.next()) {
				newID = rs.getInt("MAX_ID");
			}
			
			rs.close();
			stmt.close();
			
			// Creating a top-level channel marks its type as created; fn_DeleteChannel clears the
			// flag again.
			if (objChannel.getParentChannelID() == 0) {
				strCmd = "UPDATE cms_20_tipo_canale SET n20_cha_type_created = 1 WHERE v20_cha_type = "+Query.toSQL(objChannel.getChaType());
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}
			
			//update link
			
			chaLink=objChannel.getChaLinkRelative();
			
			// tronca il link subito dopo "channel_id=" per accodare il nuovo id
			if(chaLink.lastIndexOf("channel_id=")>-1)
				chaLink=chaLink.substring(0,chaLink.lastIndexOf(cnl)+cnl.length());

			// Link channels and links with '?' after position 0 get the truncated link plus the
			// new id; "page.jsp?channel_id=0" with id 57 becomes "page.jsp?channel_id=57".
			if (objChannel.isLink()) {
				strCmd = "UPDATE cms_09_canali SET v09_cha_link = "+Query.toSQL(chaLink+String.valueOf(newID)); 
				strCmd += " WHERE n09_cha_oid = "+String.valueOf(newID);
				if ((logger != null) && (logger.isDebugEnabled())) {
					logger.debug("fn_CreateChannel::Cmd = "+strCmd);
				}
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}else if (chaLink.indexOf("?")>0) {
				strCmd = "UPDATE cms_09_canali SET v09_cha_link = "+Query.toSQL(chaLink+String.valueOf(newID)); 
				strCmd += " WHERE n09_cha_oid = "+String.valueOf(newID);
				if ((logger != null) && (logger.isDebugEnabled())) {
					logger.debug("fn_CreateChannel::Cmd = "+strCmd);
				}
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}else {
				// Other links get the new id appended to the untruncated relative link, so "abc"
				// with id 57 becomes "abc57".
				strCmd = "UPDATE cms_09_canali SET v09_cha_link = "+Query.toSQL(objChannel.getChaLinkRelative()+String.valueOf(newID));
				strCmd += " WHERE n09_cha_oid = "+String.valueOf(newID);
				if ((logger != null) && (logger.isDebugEnabled())) {
					logger.debug("fn_CreateChannel::Cmd = "+strCmd);
				}
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}
			
		} catch (Exception ex) {
			// The error is logged and rethrown without rollback; the caller owns the transaction
			// on conn.
			if (logger != null) {
				logger.error("fn_CreateChannel", ex);
			}
			throw ex;
		}
		return newID;
	}
	
	public static void fn_UpdateChannel(Connection conn, Channel objChannel, Logger logger) throws Exception {
		Statement stmt;
		String strCmd = "";
		try {
			// Ordering runs before the UPDATE because it reads the channel's stored order as the
			// old value; writing the new order first would make both values equal and shift
			// nothing.
			fn_UpdateChannelsOrdering(objChannel, conn);
			strCmd = "UPDATE cms_09_canali ";
			strCmd += "SET v09_cha_nome = "+Query.toSQL(objChannel.getName())+ ", ";
			strCmd += "v09_cha_descr = "+Query.toSQL(objChannel.getDescription())+ ", ";
			strCmd += "n09_cha_parent_oid = "+String.valueOf(objChannel.getParentChannelID())+ ", ";
			strCmd += "n09_pag_oid = "+String.valueOf(objChannel.getPageID());
			if (objChannel.isMIsOnlinePreview()) {
				strCmd += ", n09_cha_online_preview = 1";
			} else {
				strCmd += ", n09_cha_online_preview = 0";
			}
			if (objChannel.isMIsOnlineProduz()) {
				strCmd += ", n09_cha_online_produz = 1";
			} else {
				strCmd += ", n09_cha_online_produz = 0";	
			}
			if (objChannel.hasWorkflow()) {
				strCmd += ", n09_cha_workflow = 1";
			} else {
				strCmd += ", n09_cha_workflow = 0";
			}
			strCmd += ", n09_cha_order = "+String.valueOf(objChannel.getOrder());
			strCmd += ", v09_cha_type = "+Query.toSQL(objChannel.getChaType());
			strCmd += ", v09_cha_link = "+Query.toSQL(objChannel.getChaLinkRelative());
			strCmd += ", n09_cha_islink = "+((objChannel.isLink()) ? "1" : "0");
			strCmd += ", n09_cha_isroot = "+((objChannel.isHome()) ? "1" : "0");
			strCmd += ", n09_cha_ishttps = "+((objChannel.isHttps()) ? "1" : "0");
			strCmd += ", v09_cha_position = "+Query.toSQL(objChannel.getChaPosition());
			strCmd += ", v09_cha_book = "+Query.toSQL(objChannel.getBookmark());
			strCmd += ", n09_cha_no_map = "+((objChannel.notInMap()) ? "1" : "0");
			strCmd += ", n09_cha_level = "+String.valueOf(objChannel.getChaLevel());
			strCmd += ", n09_cha_keywords = "+Query.toSQL(objChannel.getKeywords());
			strCmd += ", n09_cha_key_desc = "+Query.toSQL(objChannel.getKeyDesc());
			// Every column is rewritten from the object, so fields not set on objChannel overwrite
			// the stored values.
			strCmd += " WHERE n09_cha_oid = "+String.valueOf(objChannel.getDBIndex());
			if ((logger != null) && (logger.isDebugEnabled())) {
				logger.debug("fn_UpdateChannel::Cmd = "+strCmd);
			}
			stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
		} catch (Exception ex) {
			if (logger != null) {
				logger.error("fn_UpdateChannel", ex);
			}
			throw ex;
		}
	}
	
	public static void fn_DeleteChannel(int numDBIndex) throws Exception {
		Statement stmt;
		Connection conn = null;
		Channel objChannel;
		String strCmd;
		
		try {
			conn = DatabaseManager.getInstance().getConnection();
			// Autocommit is off so the order shift and all deletes are made permanent together at
			// the commit below.
			conn.setAutoCommit(false);
			// The channel is read on a separate connection from fn_GetChannel, before any change
			// is made on this one.
			objChannel = Channel_mgr.fn_GetChannel(numDBIndex);
			// porta il canale in fondo così i fratelli successivi scalano di una posizione
			objChannel.setOrder(10000);
			// With old order 2 among 1 to 4, siblings 3 and 4 become 2 and 3, closing the gap left
			// by the deleted row.
			fn_UpdateChannelsOrdering(objChannel, conn);
			
			// Permission rows are removed before the channel row they refer to.
			strCmd = "DELETE FROM cms_01_profilo_canali WHERE n01_cha_oid = " + String.valueOf(numDBIndex);
			stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
			
			strCmd = "DELETE FROM cms_09_canali WHERE n09_cha_oid = " + String.valueOf(numDBIndex);
			stmt = conn.createStatement();
			stmt.executeUpdate(strCmd);
			stmt.close();
			
			// The page owned by the channel is deleted together with it.
			if (objChannel.hasPage()) {
				strCmd = "DELETE FROM cms_07_pagine WHERE n07_pag_oid = " + String.valueOf(objChannel.getPageID());
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}
			
			// Deleting a top-level channel clears its type's created flag.
			if (objChannel.getParentChannelID() == 0) {
				strCmd = "UPDATE cms_20_tipo_canale SET n20_cha_type_created = 0 WHERE v20_cha_type = "+Query.toSQL(objChannel.getChaType());
				stmt = conn.createStatement();
				stmt.executeUpdate(strCmd);
				stmt.close();
			}
			// Reached only when every statement succeeded; on an exception no commit is issued.
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			DatabaseManager.closeConnection(conn);
		}
	}
}
