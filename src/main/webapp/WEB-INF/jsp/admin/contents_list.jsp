<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, java.net.URLEncoder, it.velreria.jwebber.common.classes.Content" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/contents";
	// the filters of the search, repeated by the paging links
	String query = "";
	for (String key : new String[] { "s_tic", "s_dat", "s_op", "s_online", "s_approve", "order_by", "order_dir", "rxp" })
		if (fod.get(key) != null) query += "&amp;" + key + "=" + URLEncoder.encode((String) fod.get(key), "UTF-8");
	int pag = Integer.parseInt((String) fod.get("pag"));
%><!DOCTYPE html>
<html>
<head><title>jwebber - contents</title></head>
<body>
<h1>Contents</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE")) && fod.get("arrContents") != null) { Vector list = (Vector) fod.get("arrContents"); %>
<p><a href="<%= base %>?action=new">New content</a> <a href="<%= base %>?action=search">Search</a></p>
<table id="list">
<tr><th>Id</th><th>Name</th><th>Type</th><th>Created</th><th>Online</th><th>Approved</th><th></th></tr>
<% for (Object o : list) { Content c = (Content) o; %>
<tr><td><%= c.getDBIndex() %></td><td><%= c.getName() %></td><td><%= c.getContentType().getName() %></td><td><%= c.getCreateDate() %></td>
<td><%= c.isOnline() ? "online" : "" %></td><td><%= c.getApproveDate() != null ? "approved" : "" %></td>
<td><a href="<%= base %>?action=edit&amp;id=<%= c.getDBIndex() %>&amp;urlback=<%= URLEncoder.encode("contents?pag=" + pag, "UTF-8") %>">Edit</a> <a href="<%= base %>?action=delete&amp;id=<%= c.getDBIndex() %>">Delete</a></td></tr>
<% } %>
</table>
<p><% if (pag > 0) { %><a id="previous" href="<%= base %>?pag=<%= pag - 1 %><%= query %>">Previous</a> <% } %>
<% if (list.size() == Integer.parseInt((String) fod.get("rxp"))) { %><a id="next" href="<%= base %>?pag=<%= pag + 1 %><%= query %>">Next</a><% } %></p>
<% } %>
</body>
</html>
