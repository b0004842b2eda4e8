<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.CMSConstants, it.velreria.jwebber.common.classes.*, it.velreria.jwebber.common.modules.*" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	it.velreria.mvc.session.Session fwSession = (it.velreria.mvc.session.Session) session.getAttribute(it.velreria.mvc.FwGenericServlet.SESSION);
	String url = request.getContextPath() + "/admin/channels";
	String warning = (String) fod.get(CMSConstants.WARNING_MESSAGE);
	String parentId = fod.get("parent_id") != null ? (String) fod.get("parent_id") : "0";
	Channel pending = (Channel) fwSession.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE);
%><!DOCTYPE html>
<html>
<head><title>jwebber - channels</title></head>
<body>
<h1>Channels</h1>
<p><a href="<%= request.getContextPath() %>/admin">Home</a></p>
<% if (warning != null && warning.length() > 0) { %>
<p class="warning" id="WARNING_MESSAGE"><%= warning %></p>
<% } %>
<% if (!"ok".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) { %>
<p class="error" id="USER_CAN_PROCEDE">This user may not enter the admin area.</p>
<% } else { %>
<p id="breadcrumbs"><% for (Object o : Channel_mgr.fn_GetBreadcrumbs(Integer.parseInt(parentId))) { Channel c = (Channel) o; %>
 / <a href="<%= url %>?parent_id=<%= c.getDBIndex() %>"><%= c.getName() %></a><% } %></p>
<table id="channels">
<tr><th>Id</th><th>Name</th><th>Type</th><th>Preview</th><th>Production</th><th>Home</th><th>Page</th><th></th></tr>
<% for (Object o : Channel_mgr.fn_GetChildrens(Integer.parseInt(parentId), false, false, "", "", "", "")) {
	Channel c = (Channel) o;
	String q = "id=" + c.getDBIndex() + "&amp;parent_id=" + parentId; %>
<tr>
<td><%= c.getDBIndex() %></td>
<td><a href="<%= url %>?parent_id=<%= c.getDBIndex() %>"><%= c.getName() %></a></td>
<td><%= c.getChaType() %></td>
<td><a href="<%= url %>?action=updateflags&amp;online_preview=1&amp;<%= q %>"><%= c.isMIsOnlinePreview() ? "on" : "off" %></a></td>
<td><a href="<%= url %>?action=updateflags&amp;online_produz=1&amp;<%= q %>"><%= c.isMIsOnlineProduz() ? "on" : "off" %></a></td>
<td><%= c.isHome() ? "home" : "<a href=\"" + url + "?action=updateflags&amp;ishome=1&amp;" + q + "\">make home</a>" %></td>
<td><% if (c.getPageID() > 0) { %><a href="<%= request.getContextPath() %>/admin/pages?action=edit&amp;id=<%= c.getPageID() %>">page <%= c.getPageID() %></a><% } else { %><a href="<%= request.getContextPath() %>/admin/pages?action=createintochannel&amp;channel_id=<%= c.getDBIndex() %>">new page</a><% } %></td>
<td><a href="<%= url %>?action=edit&amp;<%= q %>">edit</a>
 <a href="<%= url %>?action=copy&amp;<%= q %>">copy</a>
 <a href="<%= url %>?action=move&amp;<%= q %>">move</a>
 <a href="<%= url %>?action=delete&amp;<%= q %>">delete</a></td>
</tr>
<% } %>
</table>
<p><a href="<%= url %>?action=new&amp;parent_id=<%= parentId %>">New channel here</a></p>
<% if (pending != null) { %>
<form method="post" action="<%= url %>">
  <input type="hidden" name="action" value="saveCopyMove">
  <input type="hidden" name="parent_id" value="<%= parentId %>">
  <%= fwSession.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION) %> "<%= pending.getName() %>" here
  <% if ("0".equals(parentId)) { %><select name="cha_type"><% for (Object o : ChanType_mgr.fn_GetChannelTypesAll()) { ChannelType t = (ChannelType) o; %><option value="<%= t.getChaType() %>"><%= t.getChaTypeDescr() %></option><% } %></select><% } %>
  <input type="submit" value="Paste">
</form>
<p><a href="<%= url %>?action=cancel&amp;parent_id=<%= parentId %>">Cancel the <%= fwSession.getAttribute(CMSConstants.CHANNEL_TO_COPY_OR_MOVE_ACTION) %></a></p>
<% } %>
<% } %>
</body>
</html>
