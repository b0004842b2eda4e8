<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.bo.Utente" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Utente u = (Utente) fod.get("objUtente");
%><!DOCTYPE html>
<html>
<head><title>jwebber - user</title></head>
<body>
<h1>Delete the user <%= u.getUserName() %></h1>
<p><a href="<%= request.getContextPath() %>/admin/users">Users</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/users">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= u.getIdUtente() %>">
  <input type="submit" value="Delete">
</form>
</body>
</html>
