package it.velreria.portal;

import it.velreria.mvc.businessobject.User;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the application (jwebber_dictionary), in the default language or in a
 * user's language.
 */
public class Bundle {

	public static final String BASE_NAME = "jwebber_dictionary";

	private static final Bundle instance = new Bundle();

	private Bundle() {
	}

	public static Bundle getInstance() {
		return instance;
	}

	/**
	 * The messages in the default language of the settings.
	 */
	public ResourceBundle getBundle() {
		return getBundle(Parameters.getInstance().getChannelInfo().getDefaultLanguage());
	}

	/**
	 * The messages in the user's language, or in the default one when the user has none.
	 */
	public ResourceBundle getBundle(User user) {
		// The user must not be null.
		return user.getLanguage() == null ? getBundle() : getBundle(user.getLanguage());
	}

	private ResourceBundle getBundle(String language) {
		// The country is the language in upper case: "it" gives it_IT. The context class loader
		// finds the web application's bundle. A missing bundle throws MissingResourceException.
		return ResourceBundle.getBundle(BASE_NAME, new Locale(language, language.toUpperCase()), Thread.currentThread().getContextClassLoader());
	}
}
