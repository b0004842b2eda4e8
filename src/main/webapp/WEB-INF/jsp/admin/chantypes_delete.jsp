<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
%><!DOCTYPE html>
<html>
<head><title>jwebber - channel type</title></head>
<body>
<h1>Delete the channel type <%= fod.get("cha_type") %>?</h1>
<form method="post" action="<%= request.getContextPath() %>/admin/chantypes">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="cha_type" value="<%= fod.get("cha_type") %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/chantypes">Back to the list</a></p>
</body>
</html>
