<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.ExtensionType" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	ExtensionType t = (ExtensionType) fod.get("objExtType");
%><!DOCTYPE html>
<html>
<head><title>jwebber - extension type</title></head>
<body>
<h1>Delete the extension type <%= t.getName() %>?</h1>
<form method="post" action="<%= request.getContextPath() %>/admin/exttypes">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= t.getDBIndex() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/exttypes">Back to the list</a></p>
</body>
</html>
