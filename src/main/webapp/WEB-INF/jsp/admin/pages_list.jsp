<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.CMSConstants, it.velreria.jwebber.CMSUtilities, it.velreria.jwebber.common.classes.Page, it.velreria.jwebber.common.modules.Page_mgr" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String url = request.getContextPath() + "/admin/pages";
	String warning = (String) fod.get(CMSConstants.WARNING_MESSAGE);
	String id = (String) fod.get("id");
	Page pg = CMSUtilities.isIntValue(id) ? Page_mgr.fn_GetPage(Integer.parseInt(id)) : null;
%><!DOCTYPE html>
<html>
<head><title>jwebber - pages</title></head>
<body>
<h1>Pages</h1>
<p><a href="<%= request.getContextPath() %>/admin">Home</a> <a href="<%= request.getContextPath() %>/admin/channels">Channels</a></p>
<% if (warning != null && warning.length() > 0) { %>
<p class="warning" id="WARNING_MESSAGE"><%= warning %></p>
<% } %>
<% if (!"ok".equals(fod.get(CMSConstants.USER_CAN_PROCEDE))) { %>
<p class="error" id="USER_CAN_PROCEDE">This user may not enter the admin area.</p>
<% } else { %>
<% for (String flag : new String[] { CMSConstants.INSERT, CMSConstants.UPDATE, CMSConstants.DELETE }) if ("ok".equals(fod.get(flag))) { %>
<p class="done" id="<%= flag %>">Done: <%= fod.get("action") %>.</p>
<% } %>
<% if (pg != null) { %>
<table id="page">
<tr><th>Id</th><th>Name</th><th>Description</th><th>Template</th><th>State</th><th></th></tr>
<tr><td><%= pg.getDBIndex() %></td><td><%= pg.getName() %></td><td><%= pg.getDescription() %></td><td><%= pg.getTemplateRef() %></td>
<td><%= pg.getOid_pag_mod() > 0 ? "changed in the copy " + pg.getOid_pag_mod() : pg.getOid_pag_mod() == -1 ? "new, not accepted" : "published" %></td>
<td><a href="<%= url %>?action=edit&amp;id=<%= id %>">edit</a>
 <a href="<%= url %>?action=accept&amp;id=<%= id %>">accept</a>
 <a href="<%= url %>?action=discard&amp;id=<%= id %>">discard</a>
 <a href="<%= url %>?action=delete&amp;id=<%= id %>">delete</a></td></tr>
</table>
<% } %>
<form method="get" action="<%= url %>">
  <label>Page (id) <input type="text" name="id"></label>
  <input type="submit" value="Open">
</form>
<p><a href="<%= url %>?action=new">New page</a></p>
<% } %>
</body>
</html>
