/*
 * Gives every subclass a fixed coded name, its runtime class name hashed by SecurityUtils.
 */
package it.velreria.mvc.businessobject;

import it.velreria.mvc.utils.SecurityUtils;

public abstract class DbGenericImpl implements DbGeneric {

	public final String getCodedName() throws Exception{
		return SecurityUtils.criptaInStringaByHash(this.getClass().getName());
	}
}
