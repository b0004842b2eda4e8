<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
%><!DOCTYPE html>
<html>
<head><title>jwebber - password</title></head>
<body>
<h1>jwebber</h1>
<p class="error"><%= fod.get("ERROR_MESSAGE") %></p>
<form method="post" action="<%= fod.get("ch_password_targetPage") %>">
  <label>Password <input type="password" name="Login_PASSWORD"></label>
  <label>New password <input type="password" name="chPwd_NEW_PASSWORD"></label>
  <label>Confirm the new password <input type="password" name="chPwd_CONFIRM_PASSWORD"></label>
  <input type="submit" value="Change">
</form>
</body>
</html>
