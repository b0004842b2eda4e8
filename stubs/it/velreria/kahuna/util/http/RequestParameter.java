/*
 * Replacement of the maker's library it.velreria.kahuna (not served by any registry):
 * only the members that jwebber calls.
 */
package it.velreria.kahuna.util.http;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a request: a subclass reads them in validate(), which the constructor runs.
 */
public abstract class RequestParameter {

	private final HttpServletRequest request;

	public RequestParameter(HttpServletRequest request) throws RequestParameterException {
		this.request = request;
		validate();
	}

	public abstract void validate() throws RequestParameterException;

	/** True when the request carries the parameter, with any value, an empty one too. */
	public boolean is(String name) {
		return request.getParameter(name) != null;
	}

	/**
	 * The parameter converted to the type (String, or a class with a static valueOf(String)),
	 * or null when the request does not carry it.
	 */
	public Object getRequest(String name, Class<?> type) throws RequestParameterException {
		String value = request.getParameter(name);
		if (value == null || type == String.class) return value;
		try {
			return type.getMethod("valueOf", String.class).invoke(null, value.trim());
		} catch (Exception e) {
			throw new RequestParameterException("Parameter '" + name + "' is not a valid " + type.getSimpleName() + ": '" + value + "'", e);
		}
	}
}
