/*
 * Holds the string keys and codes shared across the CMS: policy names, login outcome codes,
 * form-data keys, profile names, operation names, menu positions, and names for configured roots
 * and servlets. Each field is public static but not final, so any code can reassign it at runtime,
 * and every reader then sees the new value.
 */
package it.velreria.jwebber;

/**
 * <p>Title: CMSConstants.java</p>
 * <p>Description: Classe di costanti relative al sistema</p>
 */

public class CMSConstants {

	/**
	 * Policy identifiers, here and below; each value equals its field name without the POLICY_
	 * prefix.
	 */
	public static String POLICY_ADMIN_SUPERADMIN = "ADMIN_SUPERADMIN";
	public static String POLICY_ADMIN_AREA_ACCESS = "ADMIN_AREA_ACCESS";

	public static String POLICY_ADMIN_POLICIES = "ADMIN_POLICIES";
	public static String POLICY_ADMIN_PROFILES = "ADMIN_PROFILES";
	public static String POLICY_ADMIN_USERS = "ADMIN_USERS";

	public static String POLICY_ADMIN_CHANNEL_TYPE = "ADMIN_CHANNEL_TYPE";
	public static String POLICY_ADMIN_CHANNELS_AND_PAGES = "ADMIN_CHANNELS_AND_PAGES";

	public static String POLICY_ADMIN_CONTENT_TYPES = "ADMIN_CONTENT_TYPES";
	public static String POLICY_ADMIN_TEMPLATES = "ADMIN_TEMPLATES";


	public static String POLICY_ADMIN_CONTENTS_EDITING = "ADMIN_CONTENTS_EDITING";
	public static String POLICY_ADMIN_CONTENTS_PUBLISHING = "ADMIN_CONTENTS_PUBLISHING";

	public static String POLICY_ADMIN_SITE_STATISTICS = "ADMIN_SITE_STATISTICS";
	public static String POLICY_ADMIN_NEWSLETTER = "ADMIN_NEWSLETTER";
	public static String POLICY_ADMIN_TASK_MANAGER = "ADMIN_TASK_MANAGER";

	  // Costanti KO Login
  public static String LOGIN_KO = "LOGIN_KO";
  /**
   * Login outcome codes; each value equals its field name.
   */
  public static String LOGIN_KO_DATI_ERRATI = "LOGIN_KO_DATI_ERRATI";
  public static String NON_AUTORIZZATO = "NON_AUTORIZZATO";
  public static String NON_AREA_ADMIN_USER = "NON_AREA_ADMIN_USER";
  public static String USER_CAN_PROCEDE = "USER_CAN_PROCEDE";

  /**
   * Key into the request form data; ReportAnalyzerRC treats only an empty string under it as no
   * warning.
   */
  public static String WARNING_MESSAGE = "WARNING_MESSAGE";

  public static String RISORSA_INESISTENTE = "RISORSA_INESISTENTE";

  /**
   * permette di definire il profilo pubblico
   */
  public static String PROFILO_ANONIMO = "ANON";
  /**
   * permette di definire il profilo dell'amministratore
   */
  public static String PROFILO_ADMIN = "ADMIN";

  /**
   * Operation names, spelled as the matching SQL verbs.
   */
  public static String INSERT = "INSERT";
  public static String UPDATE = "UPDATE";
  public static String DELETE = "DELETE";

  public static String CHANNEL_TYPE_FUN = "FUN";

  public static String MENU_HEADER = "top";
  public static String MENU_SX = "sx";
  public static String MENU_FOOTER = "inf";
  public static String MENU_HIDDEN = "hd";

  public static String CHANNEL_TO_COPY_OR_MOVE = "channel_to_copy_or_move";
  public static String CHANNEL_TO_COPY_OR_MOVE_ACTION = "channel_to_copy_or_move_action";


  /**
   * LANGUAGE and LANGUAGE_DEFAULT4LOCATE hold the same string, so both reach the same entry
   * wherever they are used as a key.
   */
  public static String LANGUAGE = "navigationLangage";
  public static String LANGUAGE_DEFAULT4LOCATE = "navigationLangage";
  public static String FILTER_CONTENTS = "filterContents";

  /**
   * These hold names, not paths; the paths themselves do not appear in this class.
   */
  public static String CMS_ADMIN_ROOT = "CMSAdminRoot";
  public static String CMS_WEB_ROOT = "CMSWebRoot";
  public static String CMS_IMAGES_ROOT = "CMSImageRoot";
  public static String CMS_ATTACH_ROOT = "CMSAttachRoot";
  public static String CMS_TMPLT_ROOT = "CMSTmpltRoot";
  public static String CMS_OBJECT_ROOT = "CMSObjectRoot";
  public static String CMS_THUMB_ROOT = "CMSThumbRoot";

  public static String CMS_SERVLET_WEB = "CMSServletWeb";
  public static String CMS_SERVLET_WEBADMIN = "CMSServletWebAdmin";

  public static String WEB_APP_NAME = "WEB_APP_NAME";

  public static String CMS_CONTENTS_RXP = "10";
  
  /**
   * Contains HTML &nbsp; entities, so it displays as intended only when written into HTML without
   * escaping.
   */
  public static String CMS_VERSION = "Ver.&nbsp;2.2"
          + "&nbsp;-&nbsp;build " + "20071108";




}
