package it.velreria.mvc.session;

import it.velreria.mvc.businessobject.User;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Serializable, so stored attributes and the user must be serializable too if the session is
 * persisted or replicated.
 */
public interface Session extends Serializable {

	public abstract Object getAttribute(String key);

	public Iterator getAttributeNames();

	public abstract void removeAttribute(String name);

	public abstract void setAttribute(String name, Object value);

	/**
	 * Return l'utente associato alla sessione<br>
	 * <p>Un'eventuale bisogno di convertire l'oggetto User in alcune sueclassi (ad es. StandardUser) puo' essere soddisfatta con:<br>
	 * <pre>User u = s.getUser();<br>
	 *					if (u instanceof StandardUser){<br>
	 *							StandardUser su;<br>
	 *							su = ((StandardUser) u);} </pre>
	 */
	public User getUser();
	public void setUser(User user);
	/**
	 * Per SessionFactory's contract, every implementation's constructor calls this.
	 */
	public void initSecurityKey() throws Exception;
	public String getSecurityKey();
	public void setServletCode(String servletCode);
	public String getServletCode();
	public void cleanAll();
	public boolean isEmpty();
	public String getLanguage();
	public void setLanguage(String language);

}
