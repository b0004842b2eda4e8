<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, java.util.List, it.velreria.jwebber.common.classes.Policy" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/policies";
%><!DOCTYPE html>
<html>
<head><title>jwebber - policies</title></head>
<body>
<h1>Policies</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE"))) { %>
<p><a href="<%= base %>?action=new">New policy</a></p>
<table id="policies">
<tr><th>Policy</th><th>Description</th><th></th></tr>
<% for (Object o : (List) fod.get("policies")) { Policy p = (Policy) o; %>
<tr><td><%= p.getPolicy() %></td><td><%= p.getDescr() %></td>
<td><a href="<%= base %>?action=edit&amp;id=<%= p.getPolicy() %>">Edit</a> <a href="<%= base %>?action=delete&amp;id=<%= p.getPolicy() %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
