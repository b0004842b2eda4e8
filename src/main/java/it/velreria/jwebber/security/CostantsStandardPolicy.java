/*
 * Declares two string constants that name the SA and ADMIN policy keys.
 */
package it.velreria.jwebber.security;

public interface CostantsStandardPolicy {
	
	public static final String SA = "policy.SA";
	
	public static final String ADMIN = "policy.ADMIN";


}
