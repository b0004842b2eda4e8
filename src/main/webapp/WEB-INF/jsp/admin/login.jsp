<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	boolean tried = fod.get("Login_USERNAME") != null;
%><!DOCTYPE html>
<html>
<head><title>jwebber - admin</title></head>
<body>
<h1>jwebber</h1>
<% if (tried && fod.get("ERROR_MESSAGE") != null) { %>
<p class="error" id="<%= fod.get("ERROR_MESSAGE") %>">Wrong username or password.</p>
<% } else if (tried && fod.get("MsgErroreCMS") != null) { %>
<p class="error" id="<%= fod.get("MsgErroreCMS") %>">This user may not enter the admin area.</p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/admin">
  <label>Username <input type="text" name="Login_USERNAME"></label>
  <label>Password <input type="password" name="Login_PASSWORD"></label>
  <input type="submit" value="Login">
</form>
</body>
</html>
