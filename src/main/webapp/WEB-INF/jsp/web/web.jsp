<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*, it.velreria.database.dbconnect.Query, it.velreria.jwebber.bo.Utente, it.velreria.jwebber.common.classes.*, it.velreria.jwebber.common.modules.*" %><%!
	// the tree of Channel_mgr (row 0 the channels, row 1 their subtrees) as nested lists
	void tree(Object[][] arrTree, String previewParam, JspWriter out) throws java.io.IOException {
		if (arrTree == null) return;
		out.print("<ul>");
		for (int i = 0; i < arrTree[0].length; i++) {
			Channel chan = (Channel) arrTree[0][i];
			out.print("<li><a href=\"" + chan.getChaLinkRelative() + previewParam + "\">" + chan.getName() + "</a>");
			tree((Object[][]) arrTree[1][i], previewParam, out);
			out.print("</li>");
		}
		out.print("</ul>");
	}
%><%
	// The public site: the channel that CMSImplSecurityManager let through (channel_id, 0 when none),
	// its page through the page's template under CMSWebRoot, or the content that a content link opens.
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Utente user = (Utente) ((it.velreria.mvc.session.Session) session.getAttribute(it.velreria.mvc.FwGenericServlet.SESSION)).getUser();
	boolean preview = "true".equals(fod.get("preview"));
	String previewParam = preview ? "&preview=true" : "";
	int channelId = Integer.parseInt((String) fod.get("channel_id"));
	Channel channel = Channel_mgr.fn_GetChannel(channelId);
	// a channel shows only where it is online: in preview, or in production
	if (channel != null && !(preview ? channel.isMIsOnlinePreview() : channel.isMIsOnlineProduz())) channel = null;

	Page objPage = null;
	Template objTemplate = null;
	Content objContent = null;
	if (channel != null && it.velreria.jwebber.CMSUtilities.isIntValue((String) fod.get("content_id"))) {
		objContent = Content_mgr.fn_GetContentWithAlias(Integer.parseInt((String) fod.get("content_id")), false, null, preview);
	} else if (channel != null) {
		int pageId = Channel_mgr.fn_GetChannelPageID(channelId, preview);
		if (pageId > 0) objPage = Page_mgr.fn_GetPageWithAlias(pageId);
		if (objPage != null) objTemplate = Template_mgr.fn_GetTemplate(objPage.getTemplateStaticID());
	}
	request.setAttribute("objChannel", channel);
	request.setAttribute("objPage", objPage);
	boolean tried = fod.get("Login_USERNAME") != null || fod.get("Login_TOKEN") != null;
%><!DOCTYPE html>
<html>
<head><title>jwebber<%= channel == null ? "" : " - " + channel.getName() %></title></head>
<body>
<ul id="languages">
<% for (Object o : ChanType_mgr.fn_GetChannelTypesCreated()) { ChannelType type = (ChannelType) o; %>
  <li><a href="web?action=changeLanguage&changeLanguage=<%= type.getChaType() %><%= previewParam %>"><%= type.getChaTypeDescr() %></a></li>
<% } %>
</ul>
<div id="tree"><% tree(Channel_mgr.fn_GetRootTree(-1, preview, !preview, user.getIdProfilo(), Query.toSQL(user.getLanguage()), "", "view"), previewParam, out); %></div>
<p id="breadcrumbs">
<% Vector crumbs = Channel_mgr.fn_GetBreadcrumbs(channelId);
   for (int i = 1; i < crumbs.size(); i++) { Channel crumb = (Channel) crumbs.get(i); %>
  <a href="<%= crumb.getChaLinkRelative() %><%= previewParam %>"><%= crumb.getName() %></a><%= i < crumbs.size() - 1 ? " &gt;" : "" %>
<% } %>
</p>
<% if (objContent != null) { %>
<div id="content">
<h2><%= objContent.getName() %></h2>
<p><%= objContent.getDescr() %></p>
<dl>
<% for (int i = 0; i < objContent.getValueListSize(); i++) if (!"".equals(objContent.getContentType().getAlias(i).getValue())) { %>
  <dt><%= objContent.getContentType().getAlias(i).getValue() %></dt><dd><%= objContent.getValue(i) %></dd>
<% } %>
</dl>
</div>
<% } else if (objTemplate != null) { %>
<jsp:include page='<%= objTemplate.getPath().startsWith("/") ? objTemplate.getPath() : fod.get("CMSWebRoot") + "/" + objTemplate.getPath() %>' />
<% } else { %>
<p id="empty">Nothing to show here.</p>
<% } %>
<form method="get" action="search">
  <input type="text" name="query"> <input type="submit" value="Search">
</form>
<% if (user.isAnonimo()) { %>
<% if (tried && fod.get("ERROR_MESSAGE") != null) { %>
<p class="error" id="<%= fod.get("ERROR_MESSAGE") %>">Wrong username or password.</p>
<% } %>
<form method="post" action="web?channel_id=<%= channelId %><%= objContent == null ? "" : "&amp;content_id=" + objContent.getDBIndex() %>">
  <input type="hidden" name="channel_id" value="<%= channelId %>">
  <label>Username <input type="text" name="Login_USERNAME"></label>
  <label>Password <input type="password" name="Login_PASSWORD"></label>
  <input type="submit" value="Login">
</form>
<% } else { %>
<p id="user">Logged in as <%= user.getDenominazione() %>.</p>
<% } %>
</body>
</html>
