<%@ page import="java.util.regex.Matcher, java.util.regex.Pattern" %><%
	// <channel>-<id>.htm opens the channel, <channel>-<id>_<content>-<id>.htm the content on it (Content_mgr.getLinkContent)
	Matcher link = Pattern.compile("/[^/_]*-(\\d+)(_[^/]*-(\\d+))?\\.htm").matcher(request.getServletPath());
	if (!link.matches()) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	request.getRequestDispatcher("/" + application.getInitParameter("CMSServletWeb") + "?channel_id=" + link.group(1)
			+ (link.group(3) == null ? "" : "&content_id=" + link.group(3))).forward(request, response);
%>
