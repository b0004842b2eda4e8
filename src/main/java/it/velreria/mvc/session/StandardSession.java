package it.velreria.mvc.session;

import it.velreria.mvc.businessobject.User;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The framework's session of one client: its attributes, its user (none until a security
 * manager or a factory sets one) and a random security key.
 */
public class StandardSession implements Session {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	private User user;
	private String securityKey;
	private String servletCode;
	private String language;

	/**
	 * A failed key leaves securityKey null; the session is still built.
	 */
	public StandardSession() {
		try {
			initSecurityKey();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Security key not initialized", e);
		}
		servletCode = "";
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public Iterator getAttributeNames() {
		return attributes.keySet().iterator();
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void initSecurityKey() throws Exception {
		// 130 random bits in base 32 give at most 26 characters (130 / 5). Leading zero digits are
		// dropped, so a key can be shorter.
		securityKey = new BigInteger(130, SecureRandom.getInstance("SHA1PRNG")).toString(32);
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setServletCode(String servletCode) {
		this.servletCode = servletCode;
	}

	public String getServletCode() {
		return servletCode;
	}

	/**
	 * Drops the attributes and the user, before another user takes the session.
	 */
	public void cleanAll() {
		attributes.clear();
		user = null;
	}

	/**
	 * Only the attributes and the user count; the key and language are ignored.
	 */
	public boolean isEmpty() {
		return attributes.isEmpty() && user == null;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
