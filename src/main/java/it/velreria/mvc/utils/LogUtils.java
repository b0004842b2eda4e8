package it.velreria.mvc.utils;

import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businessobject.User;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Lines of the access log.
 */
public class LogUtils {

	private LogUtils() {
	}

	/**
	 * One access line: the user and profile, the client address, the page that handled the
	 * request and the URI with its query string (the channel_id of a page of the public site,
	 * which the site statistics count). The posted form data is not written, since it may hold
	 * passwords.
	 */
	public static String getMessage(User user, HttpServletRequest request, FwGenericServlet page, Hashtable fod) {
		// A null user or page is written as "null". The query string is added with its "?" only
		// when there is one.
		return new StringBuilder("user=").append(user == null ? null : user.getUserName())
				.append(" profile=").append(user == null ? null : user.getIdProfilo())
				.append(" ip=").append(request.getRemoteAddr())
				.append(" page=").append(page == null ? null : page.getServletName())
				.append(" uri=").append(request.getRequestURI())
				.append(request.getQueryString() == null ? "" : "?" + request.getQueryString())
				.toString();
	}
}
