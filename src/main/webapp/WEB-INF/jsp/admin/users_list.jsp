<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, java.util.List, it.velreria.jwebber.bo.Utente" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/users";
%><!DOCTYPE html>
<html>
<head><title>jwebber - users</title></head>
<body>
<h1>Users</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE"))) { %>
<p><a href="<%= base %>?action=new">New user</a></p>
<table id="users">
<tr><th>Username</th><th>Name</th><th>Profile</th><th>State</th><th></th></tr>
<% for (Object o : (List) fod.get("utenti")) { Utente u = (Utente) o; %>
<tr><td><%= u.getUserName() %></td><td><%= u.getDenominazione() %></td><td><%= u.getProfilo().getDenominazione() %></td><td><%= u.getStato() %></td>
<td><a href="<%= base %>?action=edit&amp;id=<%= u.getIdUtente() %>">Edit</a> <a href="<%= base %>?action=delete&amp;id=<%= u.getIdUtente() %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
