package it.velreria.portal;

import it.velreria.kahuna.services.PortalSettings;

/**
 * The settings of the sign-in service's client: the sso.* keys of the application settings.
 */
public class DMSsoClientSettings {

	private static final DMSsoClientSettings instance = new DMSsoClientSettings();

	private DMSsoClientSettings() {
	}

	public static DMSsoClientSettings getInstance() {
		return instance;
	}

	public PortalSettings getSettings() {
		// The same Parameters singleton, so it shows the settings as they are now.
		return Parameters.getInstance();
	}
}
