package it.velreria.portal;

import it.velreria.mvc.businesslogic.KeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Keeps the application's keys, read from the .properties resource that the web.xml parameter
 * "keyStore" names on the class path (e.g. conf/keystore.properties), and hands them out
 * through a KeyStore.
 */
public class KeyStorage {

	private static final KeyStorage instance = new KeyStorage();

	private Logger log = Logger.getLogger(getClass());

	private KeyStore keyStore;

	private KeyStorage() {
	}

	public static KeyStorage getInstance() {
		return instance;
	}

	public synchronized void inizialize(String keyStore) throws IOException {
		// The context class loader comes first; the class's own loader is tried only when it finds
		// nothing.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStore);
		if (in == null) in = getClass().getClassLoader().getResourceAsStream(keyStore);
		// On any failure the keys loaded before are kept, since keyStore is assigned only at the
		// end.
		if (in == null) throw new IOException("KeyStore '" + keyStore + "' not found on the class path");
		final Properties keys = new Properties();
		try {
			keys.load(in);
		} finally {
			in.close();
		}
		// A label that is not in the file gives null.
		this.keyStore = new KeyStore() {
			public String getKey(String label) {
				return keys.getProperty(label);
			}
		};
		log.info("KeyStore '" + keyStore + "' loaded with " + keys.size() + " keys");
	}

	/**
	 * The keys, or null before inizialize.
	 */
	public synchronized KeyStore getKeyStore() {
		return keyStore;
	}
}
