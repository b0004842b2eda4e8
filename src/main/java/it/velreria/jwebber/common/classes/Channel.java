package it.velreria.jwebber.common.classes;

import it.velreria.portal.Parameters;

import java.io.Serializable;

/**
 * Classe di utilita' per l'amministrazione dei canali
 * 
 * Mantiene le informazioni di un canale (cms_09_canali). Il link e' registrato relativo al
 * contesto (ad esempio "web?channel_id=7"); quello assoluto si ricava dai parametri
 * dell'applicazione.
 */
public class Channel implements Serializable {

	/**
	 * Order, page, parent and the map flag are not constructor arguments. They start at 0 or false
	 * until their setters run.
	 */
	private static final long serialVersionUID = 1L;

	/** indice del canale all'interno del DB */
	private int mDBIndex = 0;
	private String mName = "";
	private String mDescription = "";
	private boolean mIsOnlinePreview = false;
	private boolean mIsOnlineProduz = false;
	private boolean mWorkflow = false;
	/** tipo del canale, cioe' la lingua */
	private String mChaType = "";
	/** link relativo al contesto */
	private String mChaLinkRelative = "";
	/** link assoluto */
	private String mChaLink = "";
	private boolean mIsLink = false;
	private boolean mIsHome = false;
	private boolean mIsHttps = false;
	private String mChaPosition = "";
	private String mBookmark = "";
	private int mChaLevel = 0;
	private String mKeywords = "";
	private String mKeyDesc = "";
	/** ordine tra i fratelli; 0 se non ancora collocato */
	private int mOrder = 0;
	private int mPageID = 0;
	private int mParentChannelID = 0;
	private boolean mNotInMap = false;

	public Channel(int p_numDBIndex, String p_strName, String p_strDescr, boolean p_bolOnlinePreview, boolean p_bolOnlineProduz,
			boolean p_bolWorkflow, String p_strChaType, String p_strChaLink, boolean p_bolIsLink, boolean p_bolIsHome,
			boolean p_bolIsHttps, String p_strChaPosition, String p_strBookmark, int p_numChaLevel, String p_strKeywords,
			String p_strKeyDesc, Parameters parameters) {
		mDBIndex = p_numDBIndex;
		// Only the constructor maps null to "". The setters store what they receive, null
		// included.
		mName = text(p_strName);
		mDescription = text(p_strDescr);
		mIsOnlinePreview = p_bolOnlinePreview;
		mIsOnlineProduz = p_bolOnlineProduz;
		mWorkflow = p_bolWorkflow;
		mChaType = text(p_strChaType);
		mIsLink = p_bolIsLink;
		mIsHome = p_bolIsHome;
		mIsHttps = p_bolIsHttps;
		mChaPosition = text(p_strChaPosition);
		mBookmark = text(p_strBookmark);
		mChaLevel = p_numChaLevel;
		mKeywords = text(p_strKeywords);
		mKeyDesc = text(p_strKeyDesc);
		// This must stay after mIsHttps is assigned, because the link's scheme and port are chosen
		// from it. Called earlier, it would always build an http link.
		setChaLink(p_strChaLink, parameters);
	}

	/** Un valore nullo del DB diventa "", perche' i valori finiscono nel fod. */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	public int getDBIndex() {
		return mDBIndex;
	}

	public void setDBIndex(int p_numDBIndex) {
		mDBIndex = p_numDBIndex;
	}

	public String getName() {
		return mName;
	}

	public void setName(String p_strName) {
		mName = p_strName;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean isMIsOnlinePreview() {
		return mIsOnlinePreview;
	}

	public void setMIsOnlinePreview(boolean p_bolOnlinePreview) {
		mIsOnlinePreview = p_bolOnlinePreview;
	}

	public boolean isMIsOnlineProduz() {
		return mIsOnlineProduz;
	}

	public void setMIsOnlineProduz(boolean p_bolOnlineProduz) {
		mIsOnlineProduz = p_bolOnlineProduz;
	}

	public boolean hasWorkflow() {
		return mWorkflow;
	}

	public String getChaType() {
		return mChaType;
	}

	public void setChaType(String p_strChaType) {
		mChaType = p_strChaType;
	}

	/**
	 * @return il link come registrato, relativo al contesto
	 */
	public String getChaLinkRelative() {
		return mChaLinkRelative;
	}

	/**
	 * @return il link assoluto: http (o https per un canale sicuro), dominio, porta e contesto
	 * dei parametri, seguiti dal link relativo; un link che ha gia' uno schema resta com'e'.
	 */
	public String getChaLink() {
		return mChaLink;
	}

	/**
	 * Imposta il link relativo e ne ricava quello assoluto dai parametri; senza parametri
	 * inizializzati il link assoluto e' quello relativo.
	 */
	public void setChaLink(String p_strChaLink, Parameters parameters) {
		mChaLinkRelative = text(p_strChaLink);
		// Without parameters or channel info, the absolute link is just the relative one.
		Parameters.ContextBean info = parameters == null ? null : parameters.getChannelInfo();
		// "://" is looked for anywhere in the link, so a link carrying its own scheme is never
		// prefixed.
		if (info == null || mChaLinkRelative.indexOf("://") >= 0) {
			mChaLink = mChaLinkRelative;
		} else {
			// The port value goes directly after the domain, and a "/" always separates the
			// context name from the relative link.
			mChaLink = (mIsHttps ? "https://" : "http://") + info.getDomainName() + (mIsHttps ? info.getPortHTTPS() : info.getPortHTTP())
					+ info.getContextName() + "/" + mChaLinkRelative;
		}
	}

	public boolean isLink() {
		return mIsLink;
	}

	public void setLink(boolean p_bolIsLink) {
		mIsLink = p_bolIsLink;
	}

	public boolean isHome() {
		return mIsHome;
	}

	public void setHome(boolean p_bolIsHome) {
		mIsHome = p_bolIsHome;
	}

	public boolean isHttps() {
		return mIsHttps;
	}

	public String getChaPosition() {
		return mChaPosition;
	}

	public void setChaPosition(String p_strChaPosition) {
		mChaPosition = p_strChaPosition;
	}

	public String getBookmark() {
		return mBookmark;
	}

	public void setBookmark(String p_strBookmark) {
		mBookmark = p_strBookmark;
	}

	public int getChaLevel() {
		return mChaLevel;
	}

	public void setChaLevel(int p_numChaLevel) {
		mChaLevel = p_numChaLevel;
	}

	public String getKeywords() {
		return mKeywords;
	}

	/**
	 * @return true se il canale ha delle keywords
	 */
	public boolean hasKeywords() {
		// Keywords made only of spaces count as none.
		return mKeywords.trim().length() > 0;
	}

	public String getKeyDesc() {
		return mKeyDesc;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int p_numOrder) {
		mOrder = p_numOrder;
	}

	public int getPageID() {
		return mPageID;
	}

	public void setPageID(int p_numPageID) {
		mPageID = p_numPageID;
	}

	/**
	 * @return true se al canale e' associata una pagina
	 */
	public boolean hasPage() {
		// Any ID of 0 or below means no page.
		return mPageID > 0;
	}

	public int getParentChannelID() {
		return mParentChannelID;
	}

	public void setParentChannelID(int p_numParentChannelID) {
		mParentChannelID = p_numParentChannelID;
	}

	/**
	 * @return true se il canale non compare nella mappa del sito
	 */
	public boolean notInMap() {
		return mNotInMap;
	}

	public void setNotInMap(boolean p_bolNotInMap) {
		mNotInMap = p_bolNotInMap;
	}
}
