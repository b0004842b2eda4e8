/*
 * Lazily creates one Version, shared through getInstance under a class lock.
 */
package it.velreria.portal;

import it.velreria.kahuna.util.AbstractVersion;

public class Version extends AbstractVersion {
	
	/**
	 * The singleton instance
	 */
	private static Version instance;
	
	/**
	 * Constructor
	 */
	private Version() {
		
		super();
		
		synchronized (Version.class) {
			if (instance == null) {
				instance = this;
			}
		}
	}
	
	
	
	public static Version getInstance() {

		/* defensive programming for singleton pattern */
		synchronized (Version.class) {
			if (instance == null) {
				new Version();
			}
		}
		
		return instance;
		
	}



	/**
	 * Returns whatever the parent's get provides.
	 */
	public String getVersion() {
		return super.get();
	}

}
