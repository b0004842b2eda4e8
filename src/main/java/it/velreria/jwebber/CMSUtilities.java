package it.velreria.jwebber;

/**
 * <p>Title: CMSUtilities.java</p>
 * <p>Description: Metodi di utilita' per la validazione dei valori</p>
 */
public class CMSUtilities {

	/**
	 * True only when Integer.parseInt accepts the value: false for null, "" and any other text.
	 */
	public static boolean isIntValue(String value) {
		return getInteger(value) != null;
	}

	/**
	 * The integer of the value, or null when Integer.parseInt does not accept it.
	 */
	public static Integer getInteger(String value) {
		// There is no trimming, so " 7" gives null, and so does "2147483648", which overflows int.
		if (value == null) return null;
		try {
			return Integer.valueOf(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
