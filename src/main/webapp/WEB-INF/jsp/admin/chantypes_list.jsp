<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.common.classes.ChannelType" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/chantypes";
%><!DOCTYPE html>
<html>
<head><title>jwebber - channel types</title></head>
<body>
<h1>Channel types</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE")) && fod.get("arrChaTypes") != null) { %>
<p><a href="<%= base %>?action=new">New channel type</a></p>
<table id="list">
<tr><th>Code</th><th>Description</th><th>Default</th><th></th></tr>
<% for (Object o : (Vector) fod.get("arrChaTypes")) { ChannelType t = (ChannelType) o; %>
<tr><td><%= t.getChaType() %></td><td><%= t.getChaTypeDescr() %></td><td><%= t.isDefault() ? "default" : "" %></td>
<td><a href="<%= base %>?action=edit&amp;cha_type=<%= t.getChaType() %>">Edit</a> <a href="<%= base %>?action=delete&amp;cha_type=<%= t.getChaType() %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
