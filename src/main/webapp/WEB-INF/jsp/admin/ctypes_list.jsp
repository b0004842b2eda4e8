<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.common.classes.ContentType" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/ctypes";
%><!DOCTYPE html>
<html>
<head><title>jwebber - content types</title></head>
<body>
<h1>Content types</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE")) && fod.get("arrCTypes") != null) { %>
<p><a href="<%= base %>?action=new">New content type</a></p>
<table id="list">
<tr><th>Name</th><th>Description</th><th></th></tr>
<% for (Object o : (Vector) fod.get("arrCTypes")) { ContentType t = (ContentType) o; %>
<tr><td><%= t.getName() %></td><td><%= t.getDescr() %></td>
<td><a href="<%= base %>?action=edit&amp;id=<%= t.getDBIndex() %>">Edit</a> <a href="<%= base %>?action=delete&amp;id=<%= t.getDBIndex() %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
