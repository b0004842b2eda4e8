/*
 * Plain stand-in for the maker's storage and lock engine it.velreria.s4fs (not served by any
 * registry): it keeps no storage and runs no cleaner; it only lets WebApp start and stop.
 */
package it.velreria.s4fs;

/**
 * The engine: configured once with its settings.
 */
public class S4Engine {

	/** A background cleaner of the storage. */
	public interface Cleaner {
		void stop();
	}

	private static final S4Engine instance = new S4Engine();

	private S4Config config;

	public static S4Engine getInstance() {
		return instance;
	}

	public static synchronized S4Engine getInstance(S4Config config) throws S4Exception {
		instance.config = config;
		return instance;
	}

	public boolean isConfigured() {
		return config != null;
	}

	/** The stand-in runs no cleaner. */
	public Cleaner getCleaner() {
		return null;
	}
}
